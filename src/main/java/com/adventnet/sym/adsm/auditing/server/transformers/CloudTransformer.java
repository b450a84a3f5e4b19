/*
 * Turns one report column into breadcrumb-link metadata for drill-down. The ResultSet overload
 * acts on ACTION_NAME and writes into deReportResult, while the map overload acts on SERVICE_NAME
 * and writes into colMetaInfoMap. Both return "-" as the cell value for every column, and PASS,
 * FAIL and COVERAGE get no metadata.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudTransformer extends DefaultColumnTransformer {

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Reads UNIQUE_ID and SERVICE_NAME straight from the current ResultSet row. A failing read is
     * caught, so the metadata may be only partly written while "-" is still returned.
     */
    @Override
    public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList, String exportType, HashMap deReportResult, Boolean isEmber, HashMap inputParams) throws Exception {
        String displayName = (String) columnMap.get("COLUMNALIAS");
        StringBuilder columnBuilder = new StringBuilder();
        if (displayName != null) {
            try {
                List clickInput;
                switch(displayName){
                    case "PASS":
                    case "FAIL":
                    case "COVERAGE":
                        break;
                    // The link input is the row's UNIQUE_ID followed by a fixed second string, and
                    // the link shows the row's SERVICE_NAME.
                    case "ACTION_NAME":
                        clickInput = new ArrayList();
                        clickInput.add(resultSet.getObject("UNIQUE_ID"));
                        clickInput.add("<ANOTHER_ID>");
                        deReportResult.put("isBreadCrumbLink", true);
                        deReportResult.put("actionName", "doBreadCrumbFlow");
                        deReportResult.put("linkInput", clickInput);
                        deReportResult.put("linkText", resultSet.getObject("SERVICE_NAME"));
                        deReportResult.put("isData", false);
                        break;
                }
            } catch (Exception e) {
                columnBuilder.append("-");
            }
        }
        return "-";
    }

    /**
     * Builds the same breadcrumb link from already-fetched column values, with UNIQUE_ID as the
     * only input element; a null alias skips all work.
     */
    @Override
    public Object transformColumn(DEParams deParams, HashMap columnMap, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap) throws Exception {
        String displayName = (String) columnMap.get("COLUMNALIAS");
        StringBuilder columnBuilder = new StringBuilder();
        if (displayName != null) {
            try {
                List clickInput;
                switch (displayName) {
                    case "PASS":
                    case "FAIL":
                    case "COVERAGE":
                        break;

                    case "SERVICE_NAME":
                        clickInput = new ArrayList();
                        clickInput.add(colValueMap.get("UNIQUE_ID"));
                        colMetaInfoMap.put("isBreadCrumbLink", true);
                        colMetaInfoMap.put("actionName", "doBreadCrumbFlow");
                        colMetaInfoMap.put("linkInput", clickInput);
                        colMetaInfoMap.put("linkText" , colValueMap.get("SERVICE_NAME"));
                        colMetaInfoMap.put("isData", false);
                        break;
                }
            } catch (Exception e) {
                columnBuilder.append("-");
            }
        }
        return "-";
    }
}
