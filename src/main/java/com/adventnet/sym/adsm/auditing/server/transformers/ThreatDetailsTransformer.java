/*
 * Turns the THREAT_ID column into a "Threat Details" badge link for the metadata-driven grid. It
 * takes the row's threat id and looks up a view id in ThreatCommonUtil.categoryCvMap by the row's
 * THREAT_NAME. Both values go, in that order, into a JSON array that the getThreatDetails action
 * receives as its input. The returned text is always empty, because display is driven only by
 * colMetaInfoMap.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.HashMap;

import org.json.JSONArray;

public class ThreatDetailsTransformer extends DefaultColumnTransformer {
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    @Override
    public Object transformColumn(DEParams deParams, HashMap columnMap, HashMap<String, Object> colValueMap,
            HashMap colMetaInfoMap) throws Exception {
        String displayName = columnMap.containsKey("COLUMNALIAS") ? (String) columnMap.get("COLUMNALIAS")
                : (String) columnMap.get("columnalias");
        StringBuilder columnBuilder = new StringBuilder();
        boolean isLink = false;
        if (displayName.equalsIgnoreCase("THREAT_ID")) {
            // Both THREAT_ID and THREAT_NAME must be non-null in the row, since each is converted
            // with toString.
            String threatId = colValueMap.get(displayName).toString();
            Long cvId = ThreatCommonUtil.categoryCvMap.get(colValueMap.get("THREAT_NAME").toString());
            // Order matters: the action reads the threat id first and the view id second.
            JSONArray clickInput = new JSONArray();
            clickInput.put(threatId);
            clickInput.put(cvId);
            colMetaInfoMap.put("isLink", true);
            colMetaInfoMap.put("actionName", "getThreatDetails");
            colMetaInfoMap.put("linkInput", clickInput);
            colMetaInfoMap.put("isData", false);
            colMetaInfoMap.put("linkText", "Threat Details");
            colMetaInfoMap.put("linkClass", "badge thread-badge adap-mr-10 cursor-pointer");
        }

        // Columns other than THREAT_ID get no metadata and an empty string.
        return columnBuilder.toString();
    }
}
