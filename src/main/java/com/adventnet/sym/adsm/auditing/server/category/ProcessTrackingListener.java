/*
 * Extends the default event row with process-tracking details. Scheduled-task XML from Task
 * Content or Task New Content is walked to fill schedule columns, and a format message is chosen
 * by event number. Caller and account SIDs are resolved to distinguished names, OU GUIDs and
 * display names, and service start, stop and change events get service columns. Event 560 builds
 * its message from the access mask, while every other event number uses EventFormatMessageAPI. The
 * XML walk keeps its schedule text in the static value buffer, which each recursive call replaces.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.common.server.ntfs.FileAccessUtil;
import com.adventnet.sym.adsm.common.server.objects.AdObjectCache;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p>This class provides EventRow for ProcessTracking monitoring process</p>
 */
public final class ProcessTrackingListener extends DefaultCategoryListener 
{
    /**
     * <p>Logger for event processing.</p>
     */
    private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");
    /**
     * <p>EventFormatMessageAPI handle object</p>
     */
    private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();
    /**
     * This is used for ProcessTracking event.
     */
    private static StringBuffer value = null;
    
    /* (non-Javadoc)
     * @see com.adventnet.sym.adsm.auditing.server.category.DefaultCategoryListener#getEventRow(java.lang.String, java.util.HashMap, java.lang.Long, java.lang.String, java.lang.Long)
     */
    @Override
    public Row getEventRow(final String domainName, final HashMap<String, Object> eventTbl, final Long monitorId, final String objectClass, final Long categoryId) throws Exception 
    {
        // Calling existing to get common event row object
        Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
        // A null base row is returned as is, without any of the steps below.
        if(row!=null) {
            if(eventTbl.get("Task Content") != null || eventTbl.get("Task New Content") != null) {
                try {
                    parseTaskContent(row, eventTbl);
                } catch(final SAXParseException spe) {
                	EVENT_LOGGER.info("The XML Parsing is not properly done. Exception is "+spe.getMessage());
                	EVENT_LOGGER.info("Corresponding Event Details :: "+eventTbl);
                }
            }
            final Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
            // Event 560 gets its message from the access mask in getFormatMessage below; all other
            // numbers use the shared format message API.
            if (eventNumber!=560)
            {
                row.set("FORMAT_MESSAGE", EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber, objectClass));
            }
            else {
                row.set("FORMAT_MESSAGE", getFormatMessage(eventTbl, row));
            }
            // Events other than 4688 get "-" when no command line is present; a 4688 row keeps a
            // null command line.
            if (eventNumber!=4688 && row.get("PROCESS_COMMAND_LINE") == null)
            {
                row.set("PROCESS_COMMAND_LINE", "-");
            }
            String sidStr = (String)row.get("CALLER_USER_SID");
            if(sidStr != null){
                // setDNAndOUGUID returns the row, so the result is reassigned before the account
                // SID is handled the same way.
                row = setDNAndOUGUID(row, sidStr, domainName, "CALLER_DISTINGUISH_NAME", "CALLER_USER_OU_GUID", "CALLER_DISPLAY_NAME", "user",AdObjectCache.saDisplayName);//No I18N
            }
            sidStr = (String)row.get("ACCOUNT_SID");
            if(sidStr != null){
                row = setDNAndOUGUID(row, sidStr, domainName, "ACCOUNT_DISTINGUISH_NAME", "ACCOUNT_NAME_OU_GUID", "ACCOUNT_DISPLAY_NAME", "user",AdObjectCache.saDisplayName);//No I18N
            }
            // For the WorkGroup domain both domain columns are overwritten with the domain name.
            if(domainName.equalsIgnoreCase("WorkGroup"))
            {
                row.set("ACCOUNT_DOMAIN", domainName);
                row.set("CALLER_USER_DOMAIN", domainName);
            }
            if (eventNumber==7036 || eventNumber==7000 || eventNumber==7040){
            	addWindowsServiceEvents(row,eventNumber,eventTbl);
            }
        }
        return row;
    }
    
    /**
     * <p>This method parse the task content in event log.</p>
     * 
     * @param eventRow
     * @param eventTbl
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private void parseTaskContent(final Row eventRow, final HashMap<String, Object> eventTbl) throws ParserConfigurationException, SAXException, IOException
    {
        // Task Content takes priority, and Task New Content is read only when it is absent.
        String xmlString =(String) eventTbl.get("Task Content");
        if(xmlString == null)
        {
            xmlString =(String) eventTbl.get("Task New Content");
        }
        // The string is parsed with the builder from SecurityUtil and walked from its root
        // element.
        final DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
        final Document document = docBuilder.parse(new InputSource(new StringReader(xmlString)));
        final Node rootNode = document.getDocumentElement();
        setRowValueFromXML(rootNode,eventRow);
    }
    
    /**
     * <p>This method set the event row from parsed XML node.</p>
     * 
     * @param node
     * @param row
     */
    private void setRowValueFromXML(final Node node,final Row row)
    {
        // A fresh buffer replaces the shared value on each call. SCHEDULE_AT therefore holds the
        // text of the last element, in document order, that produced any, not a join across
        // elements.
        value = new StringBuffer();
        value.append("");
        final String nodeName = node.getNodeName();
        final String nodeValue= getElementValue(node);
        final NodeList childNodeList = node.getChildNodes();
        // Date and Command write SCHEDULE_TIME and APPLICATION_NAME directly; the other handled
        // names only add schedule text.
        if(nodeName.equalsIgnoreCase("Date"))
        {
            row.set("SCHEDULE_TIME",nodeValue);
        }
        else if(nodeName.equalsIgnoreCase("Command"))
        {
            row.set("APPLICATION_NAME",nodeValue);
        }
        else if(nodeName.equalsIgnoreCase("StartBoundary"))
        {
            // A value written as date, T, time is split at T into its date and time parts.
            final String[] time = nodeValue.split("T");
            value.append("Starting Date ").append(time[0]).append(" , at ").append(time[1]);
        }
        else if(nodeName.equalsIgnoreCase("DaysInterval"))
        {
            // An interval of 1 reads Everyday; any other value, such as 3, reads Every 3 days.
            // Week intervals below follow the same pattern.
            if(nodeValue.equals("1"))
            {
                value.append(", Everyday");
            }
            else
            {
                value.append(", Every ").append(nodeValue).append(" days");
            }
        }
        else if(nodeName.equalsIgnoreCase("Week") || nodeName.equalsIgnoreCase("WeeksInterval"))
        {
            if(nodeValue.equals("1"))
            {
                value.append(" , Every Week");
            }
            else
            {
                value.append(" , Every ").append(nodeValue).append(" Week");
            }
        }
        else if(nodeName.equalsIgnoreCase("DaysOfMonth") || nodeName.equalsIgnoreCase("DaysOfWeek") || nodeName.equalsIgnoreCase("Months") )
        {
            value.append(" , Every ");
        }
        else if(nodeName.equalsIgnoreCase("Day") )
        {
            value.append(",").append(nodeValue);
        }
        else if(nodeValue.equals("")&&childNodeList.getLength() == 0)
        {
            value.append(",").append(nodeName);
        }
        if(!value.toString().equals(""))
        {
            row.set("SCHEDULE_AT", value);
        }
        // Only element children are visited; text and other node types are skipped.
        for(int i=0;i<childNodeList.getLength();i++)
        {
            final Node childNode= childNodeList.item(i);
            if (childNode.getNodeType()==Node.ELEMENT_NODE)
            {
                setRowValueFromXML(childNode,row);
            }
        }
    }
    
    /**
     * <p>This method get the value of element from xml node.</p>
     * 
     * @param node
     * @return
     */
    private String getElementValue(final Node node)
    {
        // Returns the value of the first direct text child, or "" for a null node or one without a
        // text child. For an element whose children are indented elements, this is the whitespace
        // before the first child.
        if(node!=null)
        {
            if(node.hasChildNodes())
            {
                for(Node child=node.getFirstChild();child!=null;child=child.getNextSibling())
                {
                    if(child.getNodeType()==Node.TEXT_NODE)
                    {
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }
    
    /**
     * <p>This method returns the task based on the event type for event number 560.</p>
     * 
     * @param eventTbl
     * @param eventRow
     * @return
     */
    private String getFormatMessage(final HashMap<String, Object> eventTbl,final Row eventRow)
    {
        String formatMessage = null;
        int accessType = 0;
        final Integer eventType = (Integer) eventRow.get("EVENT_TYPE");
        final String accessStr = (String) eventTbl.get("Access Mask");
        // The mask is read with Long.decode, so hex such as 0x10000 and decimal text are both
        // accepted.
        final Long accesses = Long.decode(accessStr);
        // Only event type 8 sets an access type.
        if (eventType == 8)
        {
            // Bits are tested in order and the first match wins: bit 1 gives 1, bit 65536 gives
            // 10, bit 2 or 4 gives 2, and bit 262144 gives 3. For example, 0x10002 has bit 65536
            // set and yields 10, not 2.
            if ((accesses & 1) == 1)
            {
                accessType = 1;
            }
            else if (accesses.equals(65536L) ||(accesses & 65536) == 65536)
            {
                accessType = 10;
            }
            else if ((accesses == 4 || accesses == 2 || accesses == 6) ||((accesses & 4) == 4)||((accesses & 2) == 2))
            {
                accessType = 2;
            }
            else if (accesses.equals(262144L)||(accesses & 262144) == 262144)
            {
                accessType = 3;
            }
        }
        // With no matching access type the method returns null, which the caller stores as
        // FORMAT_MESSAGE.
        if (accessType!=0)
        {
            formatMessage = new StringBuffer()
            .append("User '")
            .append(eventRow.get("CALLER_USER_NAME"))
            .append("' was ")
            .append(FileAccessUtil.getAccessTypeString(accessType,eventType))
            .append(" ")
            .append(eventRow.get("PROCESS_NAME")).toString();
        }
        return formatMessage;
    }
    
    /**
     * Used to add events for Windows Service - Started, Stopped and Changed
     * @param pEventRow
     * @param eventNumber
     * @param pEventTbl
     */
    public void addWindowsServiceEvents(Row pEventRow, Integer eventNumber, HashMap<String, Object> pEventTbl){
        try
        {
            if(eventNumber==7036 || eventNumber==7000)
            {
                String data = (pEventTbl.get("FirstLine")).toString();
                String serviceName ="" ;
                if (data.contains("service")){
                    // The name runs from index 4 to just before "service", so "The Print Spooler
                    // service entered the running state." gives "Print Spooler". A line without
                    // "service" gives an empty name.
                    serviceName = data.substring(4,data.indexOf("service")-1);
                }
                pEventRow.set("SERVICE_NAME", serviceName);
                if(data.contains("running")){
                    pEventRow.set("SERVICE_TYPE", "Started");
                }
                // When a line mentions both running and stopped, Stopped wins because it is
                // checked last.
                if(data.contains("stopped")){
                    pEventRow.set("SERVICE_TYPE", "Stopped");
                }
            }
            if(eventNumber==7040){
                // For 7040 the name is the text from index 22 up to "service".
                pEventRow.set("SERVICE_NAME", ((pEventTbl.get("FirstLine")).toString().substring(22, (pEventTbl.get("FirstLine")).toString().indexOf("service"))));
            }
        }
        catch(Exception ex)
        {
        	// Any failure, such as a line too short for the fixed offsets, is logged at INFO and
        	// not rethrown; columns set before the failure remain.
        	EVENT_LOGGER.log(Level.INFO,"Error Occured While Processing Events :::: "+eventNumber +" ::: "+ex.getMessage()+" \n "+pEventTbl);
        }
        return;
    }
}
