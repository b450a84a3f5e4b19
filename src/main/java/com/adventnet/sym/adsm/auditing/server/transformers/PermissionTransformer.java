package com.adventnet.sym.adsm.auditing.server.transformers;

import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the transformers of permission columns, which need the other values of the row (the
 * attribute text, the object type) to render a column: both the database and the data-engine path
 * gather the row's values by column alias and hand them to
 * {@link #transformColumn(HashMap, HashMap, HashMap, Boolean)}, which by default shows the value as
 * stored.
 */
public class PermissionTransformer extends DefaultColumnTransformer {

    @Override
    public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList, String exportType, HashMap valueMap,
                                  Boolean isEmber, HashMap inputParams) throws Exception {
        HashMap<String, Object> colValueMap = new HashMap<>();
        for (Object object : columnsList) {
            String alias = (String) ((HashMap) object).get("COLUMNALIAS");
            if (alias != null) {
                try {
                    colValueMap.put(alias, resultSet.getObject(alias));
                } catch (Exception e) {
                    // A configured column that the query did not select has no value in this row.
                }
            }
        }
        HashMap colMetaInfoMap = valueMap == null ? new HashMap() : valueMap;
        return transformColumn(columnMap, colValueMap, colMetaInfoMap, isEmber);
    }

    @Override
    public Object transformColumn(DEParams deParams, HashMap columnMap, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap) throws Exception {
        return transformColumn(columnMap, colValueMap, colMetaInfoMap, Boolean.TRUE);
    }

    public Object transformColumn(HashMap columnMap, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap, Boolean isEmber) throws Exception {
        String displayName = (String) columnMap.get("COLUMNALIAS");
        Object value = colValueMap.get(displayName);
        return value == null ? "-" : value;
    }
}
