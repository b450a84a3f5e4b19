package com.adventnet.sym.adsm.common.server.model;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.Iterator;

/**
 * A directory object class the product reports on (user, computer, group ...), as its row of
 * ADMPObjects describes it: the tables its objects and report results go to, its report, the
 * id range of its attributes in ADSMAttributeDetails, and the key of its display text.
 */
public class ObjectClass
{
    private String objectClass;
    private String displayTextKey;
    private String baseTable;
    private String resultTable;
    private Integer reportId;
    private Object startRange;
    private Object endRange;
    private String objectSelectURL;

    /**
     * Takes the values from the ADMPObjects row of the class in the data object.
     */
    public ObjectClass(String objectClass, DataObject objects) throws Exception
    {
        this.objectClass = objectClass;
        Iterator rows = objects.getRows("ADMPObjects");
        while (rows.hasNext())
        {
            Row row = (Row) rows.next();
            if (objectClass.equalsIgnoreCase((String) row.get("OBJECT_CLASS")))
            {
                displayTextKey = (String) row.get("DISPLAY_TEXT");
                baseTable = (String) row.get("BASE_TABLE_NAME");
                resultTable = (String) row.get("RESULT_TABLE_NAME");
                Object id = row.get("REPORT_ID");
                reportId = id == null ? null : Integer.valueOf(id.toString());
                startRange = row.get("ATTRIB_START_RANGE");
                endRange = row.get("ATTRIB_END_RANGE");
                objectSelectURL = (String) row.get("OBJECT_SELECT_URL");
                break;
            }
        }
    }

    public String getObjectClass()
    {
        return objectClass;
    }

    /** The display name of the class in the server locale. */
    public String getDisplayText()
    {
        return displayTextKey == null ? objectClass : ResourceBundleMgr.getInstance().getBundle().getString(displayTextKey);
    }

    public String getBaseTable()
    {
        return baseTable;
    }

    public String getResultTable()
    {
        return resultTable;
    }

    public Integer getReportId()
    {
        return reportId;
    }

    /** The first ATTRIB_ID of the class's attributes. */
    public Object getStartRange()
    {
        return startRange;
    }

    /** The last ATTRIB_ID of the class's attributes. */
    public Object getEndRange()
    {
        return endRange;
    }

    public String getObjectSelectURL()
    {
        return objectSelectURL;
    }
}
