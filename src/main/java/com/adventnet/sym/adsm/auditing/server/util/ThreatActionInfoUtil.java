/*
 * Loads a threat definition row from AUDThreatInfo and copies its columns onto a ThreatActionInfo.
 * It then fills that object's required-column map from AUDColumnConfiguration. threatRowInfoMapper
 * must run before addRequiredColumns, because addRequiredColumns filters configuration rows by the
 * CV_ID that the mapper sets. The usual path is getThreatInfoRowFromUVH, then the mapper on the
 * returned row, then addRequiredColumns.
 */
package com.adventnet.sym.adsm.auditing.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.HashMap;
import java.util.Iterator;

public class ThreatActionInfoUtil {
    /**
     * Turns the UVH string into a THREAT_INFO_ID through DBObjectUtil and selects every column of
     * the matching row. It returns null both when nothing matches and when the query throws, since
     * the exception is only printed, so callers must check for null before mapping.
     */
    public static Row getThreatInfoRowFromUVH(String uvhIDString) {
        Long threat_info_id = DBObjectUtil.getUVHValues("AUDThreatInfo", uvhIDString);
        Table table = new Table("AUDThreatInfo");
        SelectQuery query = new SelectQueryImpl(table);

        Criteria crit = new Criteria(Column.getColumn("AUDThreatInfo", "THREAT_INFO_ID"), threat_info_id, 0);
        query.setCriteria(crit);
        query.addSelectColumn(Column.getColumn(null, "*"));

        Row row = null;

        try {
            DataObject dataObj = CommonUtil.getPersistence().get(query);
            if(!dataObj.isEmpty()) {
                row = dataObj.getFirstRow("AUDThreatInfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    /**
     * Copies threat columns onto actionInfo one setter at a time. The row must be non-null and
     * hold the listed columns, and the direct casts throw ClassCastException if a column holds
     * another type.
     */
    public static void threatRowInfoMapper(Row row, ThreatActionInfo actionInfo) {
        actionInfo.setThreatId((Long) row.get("THREAT_INFO_ID"));
        actionInfo.setThreatName((String) row.get("THREAT_NAME"));
        actionInfo.setEnabled((Boolean) row.get("IS_ENABLED"));
        actionInfo.setFormatMessage((String) row.get("FORMAT_MESSAGE"));
        actionInfo.setSeverity(row.getString("SEVERITY"));
        actionInfo.setTechniqueName(row.getString("TECHNIQUE_NAME"));
        actionInfo.setMailEnabled(row.getBoolean("IS_MAIL_ALERT_ENABLED"));
        actionInfo.setMailAddressList(row.getString("MAIL_ADDRESS"));
        actionInfo.setCvId((Long)row.get("CV_ID"));
    }

    /**
     * Unlike the row lookup above, persistence and resource bundle errors here propagate to the
     * caller.
     */
    public static void addRequiredColumns(ThreatActionInfo actionInfo) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        HashMap<String, HashMap<String, Object>> reqCols = actionInfo.getRequiredColumns();

        Criteria criteria = new Criteria(new Column("AUDColumnConfiguration", "CV_ID"), actionInfo.getCvId(), 0);

        Table table = new Table("AUDColumnConfiguration");
        SelectQuery query = new SelectQueryImpl(table);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn(null, "*"));

        DataObject dataObject = CommonUtil.getPersistence().get(query);

        Iterator<Row> it = dataObject.getRows("AUDColumnConfiguration");

        while(it.hasNext()) {
            HashMap<String, Object> conf = new HashMap<String, Object>();
            Row columnConfigRow = it.next();

            // DISPLAYNAME holds a resource bundle key, which is resolved here to the localized
            // label.
            conf.put("DISPLAYNAME", rb.getString(columnConfigRow.getString("DISPLAYNAME")));
            conf.put("VISIBLE", columnConfigRow.getBoolean("VISIBLE"));

            // Entries are merged into the map already on actionInfo: an alias already present is
            // overwritten, and aliases absent from the configuration stay as they were.
            reqCols.put(columnConfigRow.getString("COLUMNALIAS"), conf);
        }
        actionInfo.setRequiredColumns(reqCols);
    }
}
