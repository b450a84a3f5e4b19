/*
 * Renders the session-monitoring column of an audit report, either as inline HTML for the classic
 * grid or as link metadata for the Ember front end. The ResultSet entry point copies the current
 * row into a map keyed by upper-cased column names. While copying, it turns PostgreSQL objects and
 * SQL Server or jTDS CLOBs into strings, then hands the map to the six-argument method. The
 * DEParams entry point passes a ready-made map and always takes the Ember path. The shared method
 * picks the account value, or falls back to the first caller IP, and writes link details into
 * colMetaInfoMap. Any alias other than the four it handles yields an empty string.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.dataengine.controller.view.DEParams;
import com.microsoft.sqlserver.jdbc.SQLServerClob;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.jtds.jdbc.ClobImpl;

import org.postgresql.util.PGobject;

public class SessionMonitorTrasnsformer extends DefaultColumnTransformer{
    
    private static final AdventNetResourceBundle RB =  ResourceBundleMgr.getInstance().getBundle();

    @Override
    public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList, String exportType, HashMap valueMap, Boolean isEmber, HashMap inputParams) throws Exception {
                ResultSetMetaData rsmd = resultSet.getMetaData();
                // Keys are stored upper-cased, so later lookups in this map, such as
                // EXTRA_COLUMN5, must use upper-case names.
                HashMap<String, Object> colValueMap = new HashMap<>();
                // Collect all row values, unwrapping driver-specific objects (PostgreSQL, MSSQL, jTDS CLOBs) into strings
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    String name = rsmd.getColumnName(i);
                    Object valueObj = resultSet.getObject(name);
                    if (valueObj != null && valueObj instanceof PGobject) {
                        valueObj = ((PGobject) valueObj).getValue();
                    }
                    else if(valueObj != null && valueObj instanceof SQLServerClob){
                        SQLServerClob clobVal = (SQLServerClob) valueObj;
                        // JDBC CLOB positions start at 1, so this reads the whole value; the
                        // length is narrowed to int.
                        valueObj = clobVal.getSubString(1, (int) clobVal.length() );
                    }
                    else if(valueObj != null && valueObj instanceof ClobImpl){
                        ClobImpl clobVal = (ClobImpl) valueObj;
                        valueObj = clobVal.getSubString(1, (int) clobVal.length() );
                    }
                    colValueMap.put(name.toUpperCase(), valueObj);
                }
          // The row map replaces the ResultSet from here on, so the shared method never touches
          // driver objects.
          return  transformColumn(columnMap, columnsList, colValueMap, valueMap,inputParams,isEmber);
    }

    
    @Override
    public Object transformColumn(DEParams deParams, HashMap columnMap, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap) throws Exception {
        // A fresh empty list and empty input params are passed, and isEmber is true, so no anchor
        // markup is built and only the metadata and fallback text come back.
        return transformColumn(columnMap, new ArrayList(), colValueMap,colMetaInfoMap, new HashMap(),true);
    }
    
    
    /**
     * Result by case: "-" when neither the column nor the IP fallback gives a value; an empty
     * string for an Ember link; otherwise the escaped anchor markup and/or escaped text.
     * colMetaInfoMap must be non-null for the handled aliases, because it is written for each of
     * them.
     */
    public Object transformColumn(HashMap columnMap, ArrayList columnsList, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap,HashMap inputParams,Boolean isEmber) throws Exception {
        String displayName = columnMap.containsKey("COLUMNALIAS") ? (String) columnMap.get("COLUMNALIAS") : (String) columnMap.get("columnalias");
        StringBuilder columnBuilder = new StringBuilder();
        boolean isLink = false;

        if (displayName.equalsIgnoreCase("CALLER_MACHINE_NAME") || displayName.equalsIgnoreCase("EXTRA_COLUMN4") || displayName.equalsIgnoreCase("ORIGINAL_PERMISSIONS") || displayName.equalsIgnoreCase("NEW_PERMISSIONS")) {
            String columnName = colValueMap.get(displayName) != null && !"-".equals(colValueMap.get(displayName)) ? displayName : "SOURCE";
            String accountName = colValueMap.get(displayName) == null ? null : colValueMap.get(displayName).toString();
            // A value counts as an account only when it is present and is neither the literal text
            // "null" nor "-"; both markers come from earlier string conversion of missing data.
            if (accountName != null && !accountName.equals("null") && !accountName.equalsIgnoreCase("-")) {
                isLink = true;
            } else if (colValueMap.containsKey("EXTRA_COLUMN5") && colValueMap.get("EXTRA_COLUMN5") != null) {
                // Fall back to the caller IP; for a list like "[a, b]" take the first entry
                String caller_machine_ip = colValueMap.get("EXTRA_COLUMN5").toString();
                if (!caller_machine_ip.equals("-") && !caller_machine_ip.equals("null")) {
                    if (caller_machine_ip.contains(",")) {
                        caller_machine_ip = caller_machine_ip.replace("[", "");
                        caller_machine_ip = caller_machine_ip.replace("]", "");
                        caller_machine_ip = caller_machine_ip.split(",")[0];
                    }
                    accountName = caller_machine_ip;
                    isLink = true;
                }
            }
            // The account goes twice into the JavaScript call, escaped for a single-quoted JS
            // string, and once into the visible text, escaped for HTML; each context needs its own
            // escaping.
            if(! isEmber){
                columnBuilder.append("&nbsp;<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showDetails.getSMonitoringDetails('");
                columnBuilder.append(escapeJsString(accountName)).append("', '");
                columnBuilder.append(escapeJsString(accountName)).append("')\">");
                columnBuilder.append(escapeHtml(accountName)).append("</a>");
            }
            ArrayList clickInput = new ArrayList();
            clickInput.add(accountName);
            // The front end reads these keys; isData is always the inverse of isLink, and
            // linkInput holds just the account so the action receives it as its only argument.
            colMetaInfoMap.put("isLink", isLink);
            colMetaInfoMap.put("actionName", "getSMonitoringDetails");
            colMetaInfoMap.put("linkInput", clickInput);
            colMetaInfoMap.put("linkText", accountName);
            colMetaInfoMap.put("isData", !isLink);
            colMetaInfoMap.put("notShowColumnValue",true);
            // A non-link value that is still non-null, such as "-" or "null", is appended as
            // escaped text rather than replaced.
            if (!isLink) {
                if (accountName == null) {
                    return "-";
                } else {
                    columnBuilder.append(escapeHtml(accountName));
                }
            }
        }
        return columnBuilder.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b"; null
     * comes back as the literal text "null".
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
