package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The directory attributes a report reads and the tables and columns they are stored in. The
 * attributes of a report are the ADSMAttributeDetails rows (ATTRIB_ID, ATTRIB_LDAP_NAME,
 * ATTRIB_COLUMN_NAME, TABLE_NAME, RELATIONAL_TYPE, IS_VIEWABLE) whose ATTRIB_ID lies in the
 * range of the report's object class (ADMPObjects ATTRIB_START_RANGE to ATTRIB_END_RANGE).
 * They are read once per report and kept until resetValues.
 */
public class ObjectAttributeHandler
{
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static volatile ObjectAttributeHandler instance = null;
    private final Map<Integer, ArrayList<Properties>> attributesByReport = new ConcurrentHashMap<Integer, ArrayList<Properties>>();

    private ObjectAttributeHandler()
    {
    }

    public static ObjectAttributeHandler getInstance()
    {
        if (instance == null)
        {
            synchronized (ObjectAttributeHandler.class)
            {
                if (instance == null)
                {
                    instance = new ObjectAttributeHandler();
                }
            }
        }
        return instance;
    }

    /** Forgets what was read, so the next calls read the tables again. */
    public void resetValues()
    {
        attributesByReport.clear();
    }

    /** All attributes of the report, as Properties of the ADSMAttributeDetails columns. */
    public ArrayList getTotalColumn(Integer reportId)
    {
        if (reportId == null)
        {
            return new ArrayList<Properties>();
        }
        return new ArrayList<Properties>(attributesByReport.computeIfAbsent(reportId, this::load));
    }

    public ArrayList getTotalColumn(int reportId)
    {
        return getTotalColumn(Integer.valueOf(reportId));
    }

    /** The tables the report's attributes are stored in, in attribute order. */
    public ArrayList<String> getTableNames(Integer reportId)
    {
        ArrayList<String> tables = new ArrayList<String>();
        for (Object obj : getTotalColumn(reportId))
        {
            String table = ((Properties) obj).getProperty("TABLE_NAME");
            if (table != null && !tables.contains(table))
            {
                tables.add(table);
            }
        }
        return tables;
    }

    /** The report's attributes stored in the table. */
    public ArrayList<Properties> getAttributes(String tableName, Integer reportId)
    {
        ArrayList<Properties> list = new ArrayList<Properties>();
        for (Object obj : getTotalColumn(reportId))
        {
            Properties props = (Properties) obj;
            if (tableName != null && tableName.equalsIgnoreCase(props.getProperty("TABLE_NAME")))
            {
                list.add(props);
            }
        }
        return list;
    }

    /** The ids of the report's attributes that its view shows. */
    public ArrayList<Integer> getViewAttributes(Integer reportId)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Object obj : getTotalColumn(reportId))
        {
            Properties props = (Properties) obj;
            if (Boolean.TRUE.equals(props.get("IS_VIEWABLE")))
            {
                ids.add((Integer) props.get("ATTRIB_ID"));
            }
        }
        return ids;
    }

    private ArrayList<Properties> load(Integer reportId)
    {
        ArrayList<Properties> list = new ArrayList<Properties>();
        try
        {
            DataObject objects = DataAccess.get("ADMPObjects", new Criteria(Column.getColumn("ADMPObjects", "REPORT_ID"), reportId, 0));
            if (objects.isEmpty())
            {
                return list;
            }
            Row objectRow = objects.getFirstRow("ADMPObjects");
            Criteria crit = new Criteria(Column.getColumn("ADSMAttributeDetails", "ATTRIB_ID"), objectRow.get("ATTRIB_START_RANGE"), 4)
                .and(new Criteria(Column.getColumn("ADSMAttributeDetails", "ATTRIB_ID"), objectRow.get("ATTRIB_END_RANGE"), 6));
            DataObject attributes = DataAccess.get("ADSMAttributeDetails", crit);
            Iterator rows = attributes.getRows("ADSMAttributeDetails");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                Properties props = new Properties();
                for (String column : row.getColumns())
                {
                    Object value = row.get(column);
                    if (value != null)
                    {
                        props.put(column, value);
                    }
                }
                props.put("ATTRIB_ID", toInteger(row.get("ATTRIB_ID")));
                props.put("RELATIONAL_TYPE", row.get("RELATIONAL_TYPE") == null ? Integer.valueOf(0) : toInteger(row.get("RELATIONAL_TYPE")));
                props.put("IS_VIEWABLE", Boolean.valueOf(String.valueOf(row.get("IS_VIEWABLE"))));
                list.add(props);
            }
            list.sort((a, b) -> Integer.compare((Integer) a.get("ATTRIB_ID"), (Integer) b.get("ATTRIB_ID")));
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the attributes of report " + reportId, e);
        }
        return list;
    }

    private static Integer toInteger(Object value)
    {
        return value == null ? null : Integer.valueOf(value.toString());
    }
}
