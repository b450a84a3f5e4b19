/*
 * Evaluates an alert profile's filters against a resource detail row. Each filter's column value
 * is compared with its configured value as a string or as a number, chosen from the filter's
 * property type. The per-filter results are then combined according to the profile's filter
 * pattern. One shared instance is created through a holder class on the first getInstance call.
 */
package com.adventnet.sym.adsm.asa.alerts;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ASAAlertFilterManager {

    LinkedHashMap<Integer, HashMap<String, Object>> filterDetails = new LinkedHashMap<>();

    public static ASAAlertFilterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Boolean checkFilterCondition(Row row, ASAAlertProfile alertProfile) {
        Boolean condition = false;
        String filterPattern = alertProfile.getFilterPattern();
        ArrayList<ASAAlertFilter> filterDetail = alertProfile.getAlertFilters();
        // statusMap keeps the filters in list order, which is the order ReportUtil.checkFilter
        // receives their results in.
        Boolean[] statusMap = new Boolean[filterDetail.size()];
        for (int index = 0; index < filterDetail.size(); index++) {
            ASAAlertFilter filter = filterDetail.get(index);
            String columnName = filter.getColumnName();
            // Relational operator, property type and column name must all be set on each filter; a
            // null operator or type throws here.
            Integer relOperator = filter.getRelationalOperator().intValue();
            String configuredValue = filter.getFilterValue();
            Integer columnDataType = this.getType(filter.getPropertyType());
            statusMap[index] = processFilter(row.get(columnName), configuredValue, relOperator, columnDataType);
        }
        condition = checkStatus(filterPattern, statusMap);
        return condition;
    }
    
    private Boolean checkStatus(String filterPattern, Boolean[] statusMap) {
        // Spaces are padded around parentheses before the pattern goes to ReportUtil; for example,
        // "(x)" becomes " ( x ) " and is trimmed to "( x )".
        filterPattern = filterPattern.replace("(", " ( ").replace(")", " ) ").trim();
        Boolean isFilter = true;
        // With a single filter the pattern is not consulted, and that filter's result is the
        // answer. At least one filter is needed, which processAlert ensures by filtering only when
        // the list is non-empty.
        if (statusMap.length > 1) {
            isFilter = ReportUtil.checkFilter(filterPattern, statusMap);
        } else {
            isFilter = statusMap[0];
        }
        return isFilter;
    }
    
    /**
     * Only STRING (1001), INTEGER (1002) and LONG (1005) are compared. Any other type code
     * never matches.
     */
    public Boolean processFilter(final Object columnValue, final String configuredValue, final Integer relOperator, final Integer dataType) {
        switch (dataType) {
            case 1001:
                return ReportUtil.compareStringValues(columnValue, configuredValue, relOperator);
            case 1002:
            case 1005:
                return ReportUtil.compareNumericValues(columnValue, configuredValue, relOperator);
            default:
                return false;
        }
    }
    
    /**
     * Matching is case-insensitive, so "long" and "LONG" both give 1005. Unknown names give 0,
     * which processFilter treats as no match, and a null type throws.
     */
    public Integer getType(final String type) {
        switch (type.toUpperCase()) {
            case "STRING":
                return 1001;
            case "INTEGER":
                return 1002;
            case "LONG":
                return 1005;
            default:
                return 0;
        }
    }
    
    private static class SingletonHolder {

        private static final ASAAlertFilterManager INSTANCE;

        static {
            INSTANCE = new ASAAlertFilterManager();
        }
    }

}
