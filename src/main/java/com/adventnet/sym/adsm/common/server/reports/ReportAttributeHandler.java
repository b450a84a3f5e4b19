/*
 * Builds a report's attribute list in two steps. First it reads the report's ATTRIB_ID links from
 * ADSMReportAttributes, then it looks up each one in ADSMAttributeDetails, with one query per
 * link. It turns each details row into Properties.
 */
package com.adventnet.sym.adsm.common.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * The attributes that a management report reads and changes (ADSMReportAttributes: REPORT_ID to
 * ATTRIB_ID of ADSMAttributeDetails).
 */
public class ReportAttributeHandler {

    /**
     * Holds no state, so the one shared instance serves every caller.
     */
    private static final ReportAttributeHandler INSTANCE = new ReportAttributeHandler();

    public static ReportAttributeHandler getInstance() {
        return INSTANCE;
    }

    /** The report's attributes as Properties of their ADSMAttributeDetails columns; a new list each call. */
    public ArrayList getModifiedColumns(Integer reportId) throws Exception {
        ArrayList<Properties> list = new ArrayList<>();
        DataObject ids = DataAccess.get("ADSMReportAttributes", new Criteria(Column.getColumn("ADSMReportAttributes", "REPORT_ID"), reportId, 0));
        Iterator it = ids.getRows("ADSMReportAttributes");
        while (it.hasNext()) {
            Object attribId = ((Row) it.next()).get("ATTRIB_ID");
            DataObject attr = DataAccess.get("ADSMAttributeDetails", new Criteria(Column.getColumn("ADSMAttributeDetails", "ATTRIB_ID"), attribId, 0));
            // Links whose attribute has no details row are skipped, so the list can be shorter
            // than the number of links.
            if (attr.isEmpty()) {
                continue;
            }
            Row row = attr.getFirstRow("ADSMAttributeDetails");
            Properties props = new Properties();
            for (String column : row.getColumns()) {
                // Properties, being a Hashtable, rejects null values, hence this check.
                if (row.get(column) != null) {
                    props.put(column, row.get(column));
                }
            }
            // RELATIONAL_TYPE is always set, as an Integer, or 0 when absent. This replaces the
            // value copied above, which may be another Number type.
            props.put("RELATIONAL_TYPE", row.get("RELATIONAL_TYPE") == null ? 0 : ((Number) row.get("RELATIONAL_TYPE")).intValue());
            list.add(props);
        }
        return list;
    }
}
