/*
 * Reads an XML task file once, in the constructor, into task group configurations, and later turns
 * those into running DMTaskGroup objects. readGroup, readTask and readProcess fill groupConfigs in
 * file order. startScheduler maps each config name to a DMTaskGroup in taskGroupHash, and shutdown
 * stops each group held there. Stopped groups stay in the table, so a later startScheduler
 * restarts those same objects.
 */
package com.adventnet.la.util.dm;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the data management file and schedules its task groups. The file reads:
 * <pre>
 * &lt;DataManagement&gt;
 *   &lt;TaskGroup name="..." scheduleOption="false"&gt;
 *     &lt;property name="tx" value="task"/&gt;
 *     &lt;Task name="..." class="(a DMTask, optional)" type="cyclic|once|never" interval="1"
 *           intervalUnit="SEC|MIN|HOUR|DAY" delayInterval="0" scheduleOnNeed="false"&gt;
 *       &lt;parameter name="..." value="..."/&gt;
 *       &lt;PreProcess|Process|PostProcess name="..." class="(optional)" abort="false"
 *           timeBasedGrouping="false" disableKeys="false"&gt;
 *         &lt;parameter name="..." value="..."/&gt;
 *         &lt;ItHandler class="..." params="min,max"/&gt;
 *         &lt;ItSQL params="a,b"&gt;select ...&lt;/ItSQL&gt;
 *         &lt;SQL params="..."&gt;delete ... where X &lt; $#a#&lt;/SQL&gt;
 *       &lt;/...&gt;
 *     &lt;/Task&gt;
 *   &lt;/TaskGroup&gt;
 * &lt;/DataManagement&gt;
 * </pre>
 * Pre processes run with DMPreProcessHandler (their SQL's first row sets the named parameters),
 * the others with DMProcessHandler, unless a class is given. A task without type and interval is "never":
 * it runs only when asked. A missing file gives no task groups.
 */
public class DMProcessor
{
    private static final Logger LOGGER = Logger.getLogger(DMProcessor.class.getName());

    private final String fileName;
    private final Vector groupConfigs = new Vector();
    private final Hashtable taskGroupHash = new Hashtable();

    public DMProcessor(String fileName)
    {
        this.fileName = fileName;
        try
        {
            File file = new File(fileName);
            // A directory or absent path also lands here; the processor then holds no configs and
            // startScheduler schedules nothing.
            if (!file.isFile())
            {
                LOGGER.log(Level.INFO, "No data management file at {0}: no task groups", fileName);
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any document with a DOCTYPE declaration is rejected, so no entities are declared or
            // expanded; such a file fails to parse and yields no groups.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(file);
            for (Element group : children(doc.getDocumentElement(), "TaskGroup"))
            {
                // If reading a later group throws, the groups already added stay, so a partly bad
                // file still schedules its earlier groups.
                groupConfigs.add(readGroup(group));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "The data management file " + fileName + " cannot be read", e);
        }
    }

    /** Schedules the task groups of the file; groups stopped before start again. */
    public synchronized void startScheduler()
    {
        // One context per call, shared by every group built in this call; groups being restarted
        // are not given it.
        DMContext context = new DMContext("DataManagement");
        for (Iterator it = groupConfigs.iterator(); it.hasNext();)
        {
            DMTaskGroupConfig config = (DMTaskGroupConfig) it.next();
            // Lookup is by the name attribute, so two TaskGroup elements with the same name share
            // one entry: the first builds the group and the second only calls startTaskGroup on
            // it.
            DMTaskGroup group = (DMTaskGroup) taskGroupHash.get(config.getName());
            if (group == null)
            {
                taskGroupHash.put(config.getName(), new DMTaskGroup(config, context));
            }
            else
            {
                group.startTaskGroup();
            }
        }
        LOGGER.log(Level.INFO, "Data management task groups scheduled from {0}: {1}", new Object[] {fileName, taskGroupHash.keySet()});
    }

    public synchronized void shutdown()
    {
        // Groups are stopped but left in the table, which is what lets startScheduler tell a
        // restart from a first start.
        for (Iterator it = taskGroupHash.values().iterator(); it.hasNext();)
        {
            ((DMTaskGroup) it.next()).stopTaskGroup();
        }
    }

    /** The scheduled task groups by name. */
    public Hashtable getTaskGroupHash()
    {
        // The live table, not a copy; callers see groups added by later startScheduler calls.
        return taskGroupHash;
    }

    private DMTaskGroupConfig readGroup(Element element)
    {
        DMTaskGroupConfig config = new DMTaskGroupConfig();
        config.name = element.getAttribute("name");
        // DOM gives an empty string for an absent attribute, and parseBoolean of that is false, so
        // every boolean flag read this way defaults to false.
        config.scheduleOption = Boolean.parseBoolean(element.getAttribute("scheduleOption"));
        for (Element property : children(element, "property"))
        {
            config.setProperty(property.getAttribute("name"), property.getAttribute("value"));
        }
        for (Element task : children(element, "Task"))
        {
            config.addTask(readTask(task));
        }
        return config;
    }

    private DMTaskConfig readTask(Element element)
    {
        DMTaskConfig config = new DMTaskConfig();
        config.setName(element.getAttribute("name"));
        config.setClassName(attribute(element, "class", null));
        // a task without an interval runs only when asked (runTaskGroupNow, executeTaskGroups)
        config.setType(attribute(element, "type", element.hasAttribute("interval") ? "cyclic" : "never"));
        config.setScheduleOnNeed(Boolean.parseBoolean(element.getAttribute("scheduleOnNeed")));
        // interval and delay first: the unit turns them into milliseconds
        config.setInterval(Integer.parseInt(attribute(element, "interval", "0")));
        // A non-numeric interval or delayInterval throws NumberFormatException here, which ends
        // reading of the whole file in the constructor's catch.
        config.setDelayInterval(Long.parseLong(attribute(element, "delayInterval", "0")));
        config.setIntervalUnit(attribute(element, "intervalUnit", "MIN"));
        for (Element parameter : children(element, "parameter"))
        {
            config.setParameter(parameter.getAttribute("name"), parameter.getAttribute("value"));
        }
        for (Element process : children(element, "PreProcess"))
        {
            // Pre processes differ only in their default handler class; a class attribute on the
            // element still overrides it.
            config.addPreProcess(readProcess(process, DMPreProcessHandler.class.getName()));
        }
        for (Element process : children(element, "Process"))
        {
            config.addProcess(readProcess(process, DMProcessHandler.class.getName()));
        }
        for (Element process : children(element, "PostProcess"))
        {
            config.addPostProcess(readProcess(process, DMProcessHandler.class.getName()));
        }
        return config;
    }

    private DMProcessConfig readProcess(Element element, String defaultHandler)
    {
        DMProcessConfig config = new DMProcessConfig();
        config.name = element.getAttribute("name");
        config.className = attribute(element, "class", defaultHandler);
        config.abort = Boolean.parseBoolean(element.getAttribute("abort"));
        config.timeBasedGrouping = Boolean.parseBoolean(element.getAttribute("timeBasedGrouping"));
        config.disableKeys = Boolean.parseBoolean(element.getAttribute("disableKeys"));
        for (Element parameter : children(element, "parameter"))
        {
            config.setParameter(parameter.getAttribute("name"), parameter.getAttribute("value"));
        }
        for (Element handler : children(element, "ItHandler"))
        {
            // With several ItHandler elements the last class is kept here, while each one is still
            // added to itSQL as a key.
            config.itHandler = handler.getAttribute("class");
            // Handlers are added before any ItSQL text, so in the insertion-ordered itSQL map a
            // handler's class name comes ahead of the SQL entries.
            config.addSQL(config.itSQL, config.itHandler, params(handler));
        }
        for (Element sql : children(element, "ItSQL"))
        {
            config.addSQL(config.itSQL, sql.getTextContent().trim(), params(sql));
        }
        for (Element sql : children(element, "SQL"))
        {
            // The SQL text is the map key: two identical statements keep one entry, at the first
            // one's position, with the later params list.
            config.addSQL(config.processSQL, sql.getTextContent().trim(), params(sql));
        }
        return config;
    }

    private static Vector params(Element element)
    {
        Vector params = new Vector();
        // Example: params="min, ,max" gives [min, max]; an absent attribute splits to one empty
        // name, which is dropped, giving an empty Vector.
        for (String name : element.getAttribute("params").split(","))
        {
            if (!name.trim().isEmpty())
            {
                params.add(name.trim());
            }
        }
        return params;
    }

    private static String attribute(Element element, String name, String defaultValue)
    {
        String value = element.getAttribute(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    private static Vector<Element> children(Element parent, String tag)
    {
        Vector<Element> found = new Vector<Element>();
        NodeList nodes = parent.getChildNodes();
        // Only direct children are scanned, in document order, so an element nested deeper is not
        // found and text or comment nodes are skipped.
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && tag.equals(((Element) node).getTagName()))
            {
                found.add((Element) node);
            }
        }
        return found;
    }
}
