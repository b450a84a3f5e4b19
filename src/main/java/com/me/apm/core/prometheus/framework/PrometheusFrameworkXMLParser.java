/*
 * Parses a monitor type's framework XML once and stores the result in PrometheusFrameworkCache,
 * which collection later reads. Only the root's direct children are read: Query text by name,
 * top-level Attribute elements as scalars grouped by their query, Table children grouped by table
 * and then by query, and ReplaceValues pairs by mapping name. Everything is gathered into local
 * maps and stored with a single putFramework call at the end. A file that cannot be read or parsed
 * therefore leaves the type unloaded, and the next call reads it again.
 */
package com.me.apm.core.prometheus.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.apm.core.prometheus.cache.PrometheusFrameworkCache;
import com.me.apm.core.prometheus.model.PrometheusAttribute;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a Prometheus monitor type's framework file, conf/prometheus/&lt;type&gt;.xml under the server home,
 * into PrometheusFrameworkCache, once per type:
 * <pre>
 * &lt;PrometheusFramework&gt;
 *   &lt;Query name="CHECKAUTH_QUERY"&gt;up{APM_QUERY_FILTER}&lt;/Query&gt;
 *   &lt;Attribute name="..." query="..." .../&gt;                  (a scalar attribute)
 *   &lt;Table name="..."&gt;&lt;Attribute name="..." query="..." .../&gt;&lt;/Table&gt;
 *   &lt;ReplaceValues name="..."&gt;&lt;Value from="..." to="..."/&gt;&lt;/ReplaceValues&gt;
 * &lt;/PrometheusFramework&gt;
 * </pre>
 * The settings of an Attribute element are described in PrometheusAttribute.
 */
public class PrometheusFrameworkXMLParser {

    /**
     * Synchronized, so concurrent calls run one at a time; the second call for the same type finds
     * it loaded and returns.
     */
    public static synchronized void parseFrameworkXMLFile(String monitorType) throws Exception {
        if (PrometheusFrameworkCache.isLoaded(monitorType)) {
            return;
        }
        // The monitor type is used as the file name: type X reads conf/prometheus/X.xml.
        File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_TOMCAT_FOLDER, "conf" + File.separator + "prometheus" + File.separator + monitorType + ".xml");//No I18N
        Element root = AMSecurityUtil.getDocumentBuilder(false, false, false, false).parse(file).getDocumentElement();
        Map<String, String> queries = new LinkedHashMap<>();
        Map<String, List<PrometheusAttribute>> scalars = new LinkedHashMap<>();
        Map<String, Map<String, List<PrometheusAttribute>>> tables = new LinkedHashMap<>();
        // Linked maps keep queries, attributes and tables in file order; value mappings are only
        // looked up by name, so a plain HashMap serves.
        Map<String, Map<String, String>> replaceTags = new HashMap<>();
        for (Element element : children(root)) {
            String name = element.getAttribute("name");//No I18N
            // A second Query with the same name replaces the first, while a second Table or
            // ReplaceValues with the same name adds to the first through computeIfAbsent.
            switch (element.getTagName()) {
                case "Query"://No I18N
                    queries.put(name, element.getTextContent().trim());
                    break;
                case "Attribute"://No I18N
                    // An Attribute directly under the root is a scalar attribute, outside any
                    // table.
                    addAttribute(scalars, element);
                    break;
                case "Table"://No I18N
                    Map<String, List<PrometheusAttribute>> table = tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
                    for (Element attribute : children(element)) {
                        addAttribute(table, attribute);
                    }
                    break;
                case "ReplaceValues"://No I18N
                    Map<String, String> values = replaceTags.computeIfAbsent(name, k -> new HashMap<>());
                    for (Element value : children(element)) {
                        // A repeated from value keeps the last to value.
                        values.put(value.getAttribute("from"), value.getAttribute("to"));//No I18N
                    }
                    break;
                default:
                    // Unknown elements are logged and skipped; they do not fail the parse.
                    AMLog.logPrometheusDC("PrometheusFrameworkXMLParser :: " + monitorType + " :: unknown element " + element.getTagName());//No I18N
            }
        }
        PrometheusFrameworkCache.putFramework(monitorType, queries, scalars, tables, replaceTags);
    }

    /**
     * Copies every XML attribute of the element into a settings map, so PrometheusAttribute can
     * read any setting without the parser knowing it. The attribute is then filed under its query
     * attribute's value, in file order.
     */
    private static void addAttribute(Map<String, List<PrometheusAttribute>> byQuery, Element element) {
        Map<String, String> settings = new HashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            settings.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        byQuery.computeIfAbsent(element.getAttribute("query"), k -> new ArrayList<>()).add(new PrometheusAttribute(settings));//No I18N
    }

    /**
     * Keeps only element children and drops the text, whitespace and comment nodes between them.
     */
    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }
}
