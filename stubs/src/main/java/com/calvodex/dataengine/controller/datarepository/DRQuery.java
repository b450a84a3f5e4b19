// Stands in for the data engine's repository query (com.calvodex.dataengine.controller.datarepository.DRQuery).
// A query is a search text in Lucene query syntax (with the report's {{:TOKEN:}} placeholders, which the
// general query parser fills in), an optional aggregation, and the data repositories it reads.
//
// The aggregation (a report's DE_QUERY_2) is a JSON object:
//   {"type": "AGGR_TERMS" | "AGGR_TERMS_SUMMARY" | "AGGR_TERMS_SUMMARY_STATS" | "AGGR_TERMS_DATE_HISTOGRAM",
//    "group_by": [columns], "prim_group_by": [columns, a leading part of group_by; default its first],
//    "time_interval": "hour" ..., "count_alias": "COUNT",
//    "min": {"col": C, "alias": A}, "max": {...}, "sum": {...},
//    "stats": [{"alias": A, "func": "count|sum|min|max|avg|cardinality", "col": C}],
//    "col_cases": {alias: [{"column": C, "value": V, "operator": "AND|OR"}]},
//    "col_ref_cases": {alias: "{A}*100/{B}"}}
// A null or empty aggregation makes a SEARCH_ONLY query.
package com.calvodex.dataengine.controller.datarepository;

import com.calvodex.dataengine.commons.datarepository.DRQueryType;
import com.calvodex.dataengine.controller.DE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class DRQuery {

    private String searchStr;
    private DRQueryType queryType = DRQueryType.SEARCH_ONLY;
    private ArrayList<String> groupByColList = new ArrayList<>();
    private ArrayList<String> primGroupByCol = new ArrayList<>();
    private String timeInterval;
    private String countColAlias = "COUNT";
    private String minCol;
    private String minColAlias;
    private String maxCol;
    private String maxColAlias;
    private String sumCol;
    private String sumColAlias;
    private ArrayList<String> statsColAliasList = new ArrayList<>();
    private ArrayList<String> statsFuncList = new ArrayList<>();
    private ArrayList<String> statsColList = new ArrayList<>();
    private HashMap<String, ArrayList<HashMap<String, String>>> colCases = new LinkedHashMap<>();
    private HashMap<String, String> colRefCases = new LinkedHashMap<>();
    private ArrayList<CtlrDataRepository> refDataRepositoryList = new ArrayList<>();
    private ArrayList<String> refDataRepositoryBlockNameList = new ArrayList<>();

    /** repositoryNames: one name or several separated by commas. */
    public static DRQuery build(String searchQuery, String aggrQuery, String repositoryNames) throws Exception {
        ArrayList<CtlrDataRepository> repos = new ArrayList<>();
        if (repositoryNames != null) {
            for (String name : repositoryNames.split(",")) {
                if (!name.trim().isEmpty()) {
                    repos.add(DE.DR().getDataRepository(name.trim()));
                }
            }
        }
        return build(searchQuery, aggrQuery, repos);
    }

    public static DRQuery build(String searchQuery, String aggrQuery, ArrayList<CtlrDataRepository> repositories) throws Exception {
        DRQuery q = new DRQuery();
        q.searchStr = searchQuery == null || searchQuery.trim().isEmpty() ? "*:*" : searchQuery;
        if (repositories != null) {
            q.refDataRepositoryList.addAll(repositories);
        }
        if (aggrQuery != null && !aggrQuery.trim().isEmpty()) {
            q.parseAggregation(new JSONObject(aggrQuery));
        }
        return q;
    }

    private void parseAggregation(JSONObject a) {
        queryType = DRQueryType.get(a.optString("type", "AGGR_TERMS"));
        groupByColList = toList(a.optJSONArray("group_by"));
        primGroupByCol = toList(a.optJSONArray("prim_group_by"));
        if (primGroupByCol.isEmpty() && !groupByColList.isEmpty()) {
            primGroupByCol.add(groupByColList.get(0));
        }
        timeInterval = a.optString("time_interval", null);
        countColAlias = a.optString("count_alias", "COUNT");
        JSONObject o = a.optJSONObject("min");
        if (o != null) {
            minCol = o.getString("col");
            minColAlias = o.optString("alias", "MIN_" + minCol);
        }
        o = a.optJSONObject("max");
        if (o != null) {
            maxCol = o.getString("col");
            maxColAlias = o.optString("alias", "MAX_" + maxCol);
        }
        o = a.optJSONObject("sum");
        if (o != null) {
            sumCol = o.getString("col");
            sumColAlias = o.optString("alias", "SUM_" + sumCol);
        }
        JSONArray stats = a.optJSONArray("stats");
        if (stats != null) {
            for (int i = 0; i < stats.length(); i++) {
                JSONObject s = stats.getJSONObject(i);
                statsColAliasList.add(s.getString("alias"));
                statsFuncList.add(s.optString("func", "count").toLowerCase());
                statsColList.add(s.optString("col", null));
            }
        }
        JSONObject cases = a.optJSONObject("col_cases");
        if (cases != null) {
            for (String alias : cases.keySet()) {
                ArrayList<HashMap<String, String>> clauses = new ArrayList<>();
                JSONArray arr = cases.getJSONArray(alias);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    HashMap<String, String> clause = new HashMap<>();
                    for (String k : c.keySet()) {
                        clause.put(k, c.get(k).toString());
                    }
                    clauses.add(clause);
                }
                colCases.put(alias, clauses);
            }
        }
        JSONObject refCases = a.optJSONObject("col_ref_cases");
        if (refCases != null) {
            for (String alias : refCases.keySet()) {
                colRefCases.put(alias, refCases.getString(alias));
            }
        }
    }

    private static ArrayList<String> toList(JSONArray arr) {
        ArrayList<String> l = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                l.add(arr.getString(i).toUpperCase());
            }
        }
        return l;
    }

    /**
     * One clause of a search text. type: 1 is, 2 is not, 3 less than, 4 at most, 5 greater than, 6 at least,
     * 7 starts with, 8 ends with, 9 does not start with, 10 does not end with, 13 contains, 14 does not contain.
     * exact: the value is matched as one whole term (quoted); escape: the value's query syntax is escaped.
     */
    public static String buildSingleQueryClauseStr(String column, String value, int type, boolean exact, boolean escape) {
        String v = value == null ? "" : value;
        boolean wildcardValue = "*".equals(v);
        if (escape && !wildcardValue) {
            v = QueryParser.escape(v);
        }
        v = v.replace(" ", "\\ ");
        String term = exact && !wildcardValue ? "\"" + v.replace("\\ ", " ") + "\"" : v;
        switch (type) {
            case 1: return column + ":" + term;
            case 2: return "(*:* NOT " + column + ":" + term + ")";
            case 3: return column + ":{* TO " + v + "}";
            case 4: return column + ":[* TO " + v + "]";
            case 5: return column + ":{" + v + " TO *}";
            case 6: return column + ":[" + v + " TO *]";
            case 7: return column + ":" + v + "*";
            case 8: return column + ":*" + v;
            case 9: return "(*:* NOT " + column + ":" + v + "*)";
            case 10: return "(*:* NOT " + column + ":*" + v + ")";
            case 13: return column + ":*" + v + "*";
            case 14: return "(*:* NOT " + column + ":*" + v + "*)";
            default: return column + ":" + term;
        }
    }

    /** ANDs (or ORs, as operator says) another search text onto this one; null or blank adds nothing. */
    public void addSearchStr(String search, String operator) {
        if (search == null || search.trim().isEmpty()) {
            return;
        }
        String op = operator == null || operator.trim().isEmpty() ? "AND" : operator.trim().toUpperCase();
        searchStr = "(" + searchStr + ") " + op + " (" + search + ")";
    }

    public String getSearchStr() {
        return searchStr;
    }

    public DRQueryType getQueryType() {
        return queryType;
    }

    public void setQueryType(DRQueryType queryType) {
        this.queryType = queryType;
    }

    public ArrayList<String> getGroupByColList() {
        return groupByColList;
    }

    public ArrayList<String> getPrimGroupByCol() {
        return primGroupByCol;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public String getCountColAlias() {
        return countColAlias;
    }

    public String getMinCol() {
        return minCol;
    }

    public String getMinColAlias() {
        return minColAlias;
    }

    public String getMaxCol() {
        return maxCol;
    }

    public String getMaxColAlias() {
        return maxColAlias;
    }

    public String getSumCol() {
        return sumCol;
    }

    public String getSumColAlias() {
        return sumColAlias;
    }

    public ArrayList<String> getStatsColAliasList() {
        return statsColAliasList;
    }

    public List<String> getStatsFuncList() {
        return statsFuncList;
    }

    public List<String> getStatsColList() {
        return statsColList;
    }

    public HashMap<String, ArrayList<HashMap<String, String>>> getColCases() {
        return colCases;
    }

    public HashMap<String, String> getColRefCases() {
        return colRefCases;
    }

    public ArrayList<CtlrDataRepository> getRefDataRepositoryList() {
        return refDataRepositoryList;
    }

    /** Reads the named table (a block of a repository, such as a restored archive) instead of the repositories' own. */
    public void setRefDataRepositoryBlockNameList(String blockName) {
        refDataRepositoryBlockNameList.clear();
        if (blockName != null) {
            for (String b : blockName.split(",")) {
                if (!b.trim().isEmpty()) {
                    refDataRepositoryBlockNameList.add(b.trim());
                }
            }
        }
    }

    public ArrayList<String> getRefDataRepositoryBlockNameList() {
        return refDataRepositoryBlockNameList;
    }
}
