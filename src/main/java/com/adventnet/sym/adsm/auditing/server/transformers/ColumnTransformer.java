package com.adventnet.sym.adsm.auditing.server.transformers;

import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns a report column's stored value into the value shown: from a database result row, or from
 * the data engine's row values. ColumnTransformerAPI picks the class per column configuration.
 */
public interface ColumnTransformer {

    Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList, String exportType, HashMap valueMap,
                           Boolean isEmber, HashMap inputParams) throws Exception;

    Object transformColumn(DEParams deParams, HashMap columnMap, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap) throws Exception;
}
