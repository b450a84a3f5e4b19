/*
 * Expands one start/shutdown report row into the rows of its sub-report. It reads SOURCE from the
 * row and stores it in inputParams twice: single-quoted as objectName, and single-quoted with the
 * domain DNS name appended as objectDNSName. It then fetches the sub-report named by
 * SUBREPORT_CV_ID, newest TIME_GENERATED first, and lets StartShutdownUtil reshape those rows into
 * the returned list. inputParams is changed in place, so the caller sees the added and removed
 * keys.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.startshutdown.StartShutdownUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class StartShutdownTransformer extends DefaultColumnTransformer {
    
    private static final AdventNetResourceBundle RB =  ResourceBundleMgr.getInstance().getBundle();
    
    
    @Override
    public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList,String exportType, HashMap valueMap, Boolean isEmber,HashMap inputParams) throws Exception {
        
        // A null SOURCE becomes an empty string, giving objectName "''".
        String objectName = resultSet.getObject("SOURCE") != null ? resultSet.getObject("SOURCE").toString() : "";
        StringBuilder builder = new StringBuilder("'");
        builder.append(objectName);
        builder.append("'");
        inputParams.put("objectName", builder.toString());
        // Example: SOURCE "DC1" with domainDNSName "corp.local" gives "'DC1.corp.local'"; if
        // domainDNSName is absent, StringBuilder appends the text "null".
        builder = new StringBuilder("'");
        builder.append(objectName);
        builder.append(".");
        builder.append(inputParams.get("domainDNSName"));
        builder.append("'");
        inputParams.put("objectDNSName", builder.toString());
        Long cvId = (Long)columnMap.get("SUBREPORT_CV_ID");
        // The key is dropped from the caller's own map before the sub-report query, and stays
        // dropped afterwards.
        inputParams.remove("allObjectSelected");
        // Rows are sorted by TIME_GENERATED in descending order before StartShutdownUtil processes
        // them.
        ArrayList list = AuditReportAPI.getInstance().getReportRows(cvId, null, inputParams, "TIME_GENERATED", "desc", 0, 0, null, 0, true);
        ArrayList reportsList = StartShutdownUtil.getInstance().getReportRows(list);
        return reportsList;
    }
    
}
