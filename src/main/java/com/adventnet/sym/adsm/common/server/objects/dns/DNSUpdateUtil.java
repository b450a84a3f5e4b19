/*
 * Reads DNS zones and nodes of a domain from two search bases below its default naming context,
 * and stores or returns them. update finds the class's report and builds the report's listener
 * class to learn which attributes to fetch. It then searches both bases and stores each object
 * found under the report id. getDNSObject searches the same bases for one object by GUID or DN and
 * returns the first hit. decode turns its dnsRecord values into record maps. getDNSHostType picks
 * the live search or the stored row by its live flag and keeps only the host type fields.
 */
package com.adventnet.sym.adsm.common.server.objects.dns;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectListener;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the DNS zones and nodes of a domain from its DNS partitions (DomainDnsZones and the
 * System container's MicrosoftDNS) and stores them in the tables of their object classes'
 * reports; and reads single DNS objects, live or as stored, with their records decoded.
 */
public class DNSUpdateUtil
{
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");

    private DNSUpdateUtil()
    {
    }

    public static void getDNSZoneObjects(String domainName)
    {
        update(domainName, "dnsZone");
    }

    public static void getDNSNodeObjects(String domainName)
    {
        update(domainName, "dnsNode");
    }

    private static void update(String domainName, String objectClassName)
    {
        ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass(objectClassName);
        // A class without a report id has no tables to store into, so nothing is read.
        if (objectClass == null || objectClass.getReportId() == null)
        {
            LOGGER.log(Level.INFO, "No report for DNS class {0}", objectClassName);
            return;
        }
        try
        {
            // This list stays empty when the report has no row or its listener is not an
            // ObjectListener, and it is passed to the search as it is.
            ArrayList<String> attributes = new ArrayList<String>();
            DataObject report = ObjectUpdateHandler.getReportDetails(objectClass.getReportId());
            if (!report.isEmpty())
            {
                Row row = report.getFirstRow("ADSMReports");
                // The report's CLASS_NAME names the listener, which needs a no-argument
                // constructor; init must run before getAttributeList. A class that can't be loaded
                // lands in the catch below and stops the whole update.
                Object listener = Class.forName(((String) row.get("CLASS_NAME")).trim()).getDeclaredConstructor().newInstance();
                if (listener instanceof ObjectListener)
                {
                    ((ObjectListener) listener).init(row);
                    attributes = ((ObjectListener) listener).getAttributeList(null);
                }
            }
            Properties domainDetails = ADHandler.getDomainDetails(domainName, 1L);
            String namingContext = (String) domainDetails.get("DEFAULT_NAMING_CONTEXT");
            // A null result from one base skips only that base, so the other base is still
            // searched.
            for (String base : new String[]{"DC=DomainDnsZones," + namingContext, "CN=MicrosoftDNS,CN=System," + namingContext})
            {
                ArrayList objects = ADHandler.getObjectsWithOutListener(domainDetails, base, attributes, "(objectClass=" + objectClassName + ")");
                if (objects == null)
                {
                    continue;
                }
                for (Object props : objects)
                {
                    // If storing one object throws, the catch below is reached and the remaining
                    // objects of both bases are left unstored.
                    ObjectUpdateUtil.updateObjects(objectClass.getReportId(), (Properties) props, domainName, false);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the " + objectClassName + " objects of " + domainName, e);
        }
    }

    /**
     * Attributes fetched for a single DNS object; dnsRecord is the one that decode reads.
     */
    private static final String[] DNS_ATTRIBUTES = {"name", "dc", "distinguishedName", "objectGUID", "dnsRecord", "dNSTombstoned", "dNSProperty", "canonicalName"};

    /**
     * The DNS object whose attribute ("objectGUID" or "distinguishedName") has the value, read
     * from the domain (from the DC when given); null when absent.
     */
    public static Properties getDNSObject(String domainName, String dcName, String value, String objectClass, String attributeName)
    {
        try
        {
            Properties domainDetails = ADHandler.getDomainDetails(domainName, 1L);
            if (dcName != null)
            {
                // A given DC replaces SERVER_NAME in the domain details, so the search is sent to
                // that server.
                domainDetails.put("SERVER_NAME", dcName);
            }
            ArrayList<String> attributes = new ArrayList<String>();
            for (String attribute : DNS_ATTRIBUTES)
            {
                attributes.add(attribute);
            }
            // A GUID goes through ObjectUpdateUtil.guidFilterValue. Any other value gets backslash
            // and parentheses turned into LDAP filter hex escapes, backslash first so the
            // backslashes added later are not escaped again; for example "a(b)" becomes
            // "a\28b\29".
            String filterValue = "objectGUID".equalsIgnoreCase(attributeName) ? ObjectUpdateUtil.guidFilterValue(value) : value.replace("\\", "\\5c").replace("(", "\\28").replace(")", "\\29");
            String filter = "(&(objectClass=" + objectClass + ")(" + attributeName + "=" + filterValue + "))";
            String namingContext = (String) domainDetails.get("DEFAULT_NAMING_CONTEXT");
            // The first base with a match wins, so a hit in DomainDnsZones is returned before the
            // System container is searched; no match or an exception gives null.
            for (String base : new String[]{"DC=DomainDnsZones," + namingContext, "CN=MicrosoftDNS,CN=System," + namingContext})
            {
                ArrayList objects = ADHandler.getObjectsWithOutListener(domainDetails, base, attributes, filter);
                if (objects != null && !objects.isEmpty())
                {
                    return (Properties) objects.get(0);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read DNS object " + value + " of " + domainName, e);
        }
        return null;
    }

    /**
     * Turns a single value or a multi-valued attribute into strings; null gives an empty list, and
     * decode then returns an empty map.
     */
    private static ArrayList<String> values(Object value)
    {
        ArrayList<String> list = new ArrayList<String>();
        if (value instanceof Collection)
        {
            for (Object item : (Collection<?>) value)
            {
                list.add(String.valueOf(item));
            }
        }
        else if (value != null)
        {
            list.add(String.valueOf(value));
        }
        return list;
    }

    /** The object's records decoded (DNS_RECORD_TABLE_VALUES) with the first one's HOST_TYPE and HOST_TYPE_STRING. */
    public static HashMap getDNSObjectProperties(Properties props, String domainName, String objectClass)
    {
        // domainName and objectClass are not used; a null props gives an empty map.
        return decode(props == null ? null : props.get("dnsRecord"));
    }

    private static HashMap<String, Object> decode(Object records)
    {
        HashMap<String, Object> result = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> decoded = new ArrayList<HashMap<String, Object>>();
        for (String record : values(records))
        {
            try
            {
                // A record that DNSAttributeUtil can't decode is logged at FINE and skipped, so
                // the remaining records are still decoded.
                decoded.add(DNSAttributeUtil.getDnsRecordData(record));
            }
            catch (RuntimeException e)
            {
                LOGGER.log(Level.FINE, "DNS record not decoded: " + record, e);
            }
        }
        // Both host type keys come from the first decoded record only; with none decoded the map
        // stays empty, and callers read null for them.
        if (!decoded.isEmpty())
        {
            result.put("DNS_RECORD_TABLE_VALUES", decoded);
            result.put("HOST_TYPE", decoded.get(0).get("HOST_TYPE"));
            result.put("HOST_TYPE_STRING", decoded.get(0).get("HOST_TYPE_STRING"));
        }
        return result;
    }

    /** The stored DNS node (by the column, OBJECT_GUID or DISTINGUISHED_NAME) with its records decoded. */
    public static HashMap getDNSObjectFromDB(String value, String columnName)
    {
        try
        {
            ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass("dnsNode");
            String recordColumn = DirectoryObjectAPI.getInstance().getColumnName("dnsNode", "dnsRecord");
            // Without the dnsNode class or its dnsRecord column, no table can be read, so an empty
            // map is returned.
            if (objectClass == null || recordColumn == null)
            {
                return new HashMap();
            }
            String table = objectClass.getBaseTable();
            com.adventnet.persistence.DataObject dobj = DataAccess.get(table, new Criteria(Column.getColumn(table, columnName), value, 0, false));
            if (!dobj.isEmpty())
            {
                // Only the first matching row is decoded.
                Object stored = dobj.getFirstValue(table, recordColumn);
                // The stored column holds the records joined by ";", so it is split back into one
                // value per record; for example "r1;r2" decodes as two records.
                return decode(stored == null ? null : java.util.Arrays.asList(stored.toString().split(";")));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the stored DNS node " + value, e);
        }
        return new HashMap();
    }

    /**
     * HOST_TYPE and HOST_TYPE_STRING of the node: read from the domain when live is 1, else
     * (a deleted node) as stored.
     */
    public static HashMap getDNSHostType(String domainName, String dcName, String value, String attributeName, byte live)
    {
        // Any live value other than 1 reads the stored row. Either the directory attribute name or
        // the column name of the GUID selects OBJECT_GUID, and anything else is looked up by
        // DISTINGUISHED_NAME.
        HashMap details = live == 1 ? getDNSObjectProperties(getDNSObject(domainName, dcName, value, "dnsNode", attributeName), domainName, "dnsNode")
            : getDNSObjectFromDB(value, "objectGUID".equalsIgnoreCase(attributeName) || "OBJECT_GUID".equalsIgnoreCase(attributeName) ? "OBJECT_GUID" : "DISTINGUISHED_NAME");
        // Only the two host type keys are kept, and each is null when nothing was found or
        // decoded.
        HashMap result = new HashMap();
        result.put("HOST_TYPE", details.get("HOST_TYPE"));
        result.put("HOST_TYPE_STRING", details.get("HOST_TYPE_STRING"));
        return result;
    }
}
