package com.adventnet.sym.adsm.auditing.server.reports.customreport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The data of a matrix (pivot) report: the values of the left column (one table row each), the
 * values of the top column (one table column each), the count per left value, the count per
 * (left, top) pair, and the two columns' definitions (LEFT_COL_DETAILS, TOP_COL_DETAILS).
 */
public class MatrixReportParams {

    private ArrayList<String> firstColValList;
    private final ArrayList<String> columnNamesList;
    private final HashMap<String, Long> firstColMap;
    private final LinkedHashMap pivotDetails;
    private final HashMap<String, Object> columnDetails;

    public MatrixReportParams(ArrayList<String> firstColValList, ArrayList<String> columnNamesList, HashMap<String, Long> firstColMap,
                              LinkedHashMap pivotDetails, HashMap<String, Object> columnDetails) {
        this.firstColValList = firstColValList;
        this.columnNamesList = columnNamesList;
        this.firstColMap = firstColMap;
        this.pivotDetails = pivotDetails;
        this.columnDetails = columnDetails;
    }

    public ArrayList<String> getFirstColValList() {
        return firstColValList;
    }

    /**
     * Lists the left values of the counts map again, keeping only those that contain the search
     * text (ignoring case) when one is given.
     */
    public void setFirstColValList(HashMap<String, Long> firstColMap, String searchCriteria) {
        String search = searchCriteria == null ? null : searchCriteria.replace("%", "").replace("'", "").trim().toLowerCase();
        ArrayList<String> values = new ArrayList<>();
        if (firstColMap != null) {
            for (String value : firstColMap.keySet()) {
                if (search == null || search.isEmpty() || (value != null && value.toLowerCase().contains(search))) {
                    values.add(value);
                }
            }
        }
        this.firstColValList = values;
    }

    public ArrayList<String> getColumnNamesList() {
        return columnNamesList;
    }

    public HashMap<String, Long> getFirstColMap() {
        return firstColMap;
    }

    /** Left value to (top value to count). */
    public LinkedHashMap getPivotDetails() {
        return pivotDetails;
    }

    public HashMap<String, Object> getColumnDetails() {
        return columnDetails;
    }
}
