/*
 * Supplies the configuration page of the global exclusion rules: localised choice lists for a
 * rule's operator, machine type and event number, and the paged, sorted and searchable rule table.
 * Each choice pairs a display text, looked up in the resource bundle by key, with its stored value
 * as a string. getExcludeDataCount and getExcludeData build the same search criteria through
 * getSearchCriteria, so the count and the pages agree. getSearchCriteria is static and works with
 * any table's column list.
 */
package com.adventnet.sym.adsm.auditing.server.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.ActionConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The global exclusion rules (AUDExcludeRules: EVENT_NUMBER, VARIABLE_NAME, OPERATOR, VALUE,
 * MACHINE_TYPE_LONG ...): the choices a rule may use (operators, kinds of server as machine type
 * flags that combine, event numbers) and the paged rule table of the configuration page.
 *
 * The choice lists are JSON arrays of {"name": display text, "value": stored value}.
 */
public class GlobalExcludeConfig {

    private static final Logger LOGGER = Logger.getLogger(GlobalExcludeConfig.class.getName());
    private static final String RULES = "AUDExcludeRules";
    private static final GlobalExcludeConfig INSTANCE = new GlobalExcludeConfig();

    /**
     * operatorIds and operatorStrings are parallel: entry i of one belongs with entry i of the
     * other, so both must keep the same length and order (seven each).
     */
    public final Integer[] operatorIds = {ActionConstants.EQUALS, ActionConstants.NOT_EQUALS, ActionConstants.STARTS_WITH,
        ActionConstants.ENDS_WITH, ActionConstants.CONTAINS, ActionConstants.NOTCONTAINS, ActionConstants.MATCHESREGEX};
    public final String[] operatorStrings = {"adap.ActionConstants.equals", "adap.ActionConstants.not_equals",
        "adap.ActionConstants.starts_with", "adap.ActionConstants.ends_with", "adap.ActionConstants.contains",
        "adap.ActionConstants.does_not_contains", "adap.ActionConstants.matches_regex"};

    /** The first three (21) are the default selection of a new rule; the page lists at least five. */
    public final long[] machineTypeIds = {1L, 4L, 16L, 4096L, 8L};
    /**
     * These are parallel to machineTypeIds by index. The ids are bit flags, so a rule covering
     * domain controllers and member servers stores 1 + 16 = 17.
     */
    public final String[] machineTypeStrings = {"adap.GlobalExclude.domain_controllers", "adap.GlobalExclude.file_servers",
        "adap.GlobalExclude.member_servers", "adap.GlobalExclude.workstations", "adap.GlobalExclude.workgroup_servers"};

    private GlobalExcludeConfig() {
    }

    public static GlobalExcludeConfig getInstance() {
        return INSTANCE;
    }

    public JSONArray getOperatorList() {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        JSONArray list = new JSONArray();
        for (int i = 0; i < operatorIds.length; i++) {
            // The id is sent as a string, not as a number.
            list.put(new JSONObject().put("name", rb.getString(operatorStrings[i])).put("value", String.valueOf(operatorIds[i])));
        }
        return list;
    }

    public JSONArray getMachineTypeList() {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        JSONArray list = new JSONArray();
        for (int i = 0; i < machineTypeIds.length; i++) {
            list.put(new JSONObject().put("name", rb.getString(machineTypeStrings[i])).put("value", String.valueOf(machineTypeIds[i])));
        }
        return list;
    }

    /** The event numbers that have event variables (AUDEvtVarActionMapping), ascending. */
    public JSONArray getEventNumberist() {
        JSONArray list = new JSONArray();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT DISTINCT EVENT_ID FROM AUDEvtVarActionMapping ORDER BY EVENT_ID")) {
            while (resultSet.next()) {
                // getLong reads the id as a number, and both the name and the value are its
                // decimal text.
                String id = String.valueOf(resultSet.getLong(1));
                list.put(new JSONObject().put("name", id).put("value", id));
            }
        } catch (Exception ex) {
            // A database error is only logged; the page then gets the ids read so far, or an empty
            // list.
            LOGGER.log(Level.WARNING, "Unable to list the event numbers", ex);
        }
        return list;
    }

    /** Number of rules matching the page's search; also sets isSearch in the params. */
    public Integer getExcludeDataCount(JSONObject tableInputParams, ArrayList<HashMap<String, Object>> tableAllColumnList) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(RULES));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria search = getSearchCriteria(tableInputParams, tableAllColumnList);
        // This is written into the caller's params before the query runs, as a boolean that tells
        // whether any search text was given.
        tableInputParams.put("isSearch", search != null);
        if (search != null) {
            query.setCriteria(search);
        }
        DataObject dataObject = CommonUtil.getPersistence().get(query);
        // Every matching row is loaded just to be counted; with no match the object is empty and 0
        // is returned.
        return dataObject.isEmpty() ? 0 : dataObject.size(RULES);
    }

    /**
     * One page of rules (search, sortColumn/sortOrder, startValue/rangeValue of the params), each
     * as column name to value.
     */
    public ArrayList<HashMap<String, Object>> getExcludeData(JSONObject tableInputParams, ArrayList<HashMap<String, Object>> tableAllColumnList) throws Exception {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        SelectQuery query = new SelectQueryImpl(Table.getTable(RULES));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria search = getSearchCriteria(tableInputParams, tableAllColumnList);
        if (search != null) {
            query.setCriteria(search);
        }
        if (tableInputParams.has("sortColumn") && !tableInputParams.optString("sortColumn").isEmpty()) {
            // The sort column is looked up in sortTableName when it is given, otherwise in the
            // rule table.
            String table = tableInputParams.optString("sortTableName", RULES);
            query.addSortColumn(new SortColumn(Column.getColumn(table, tableInputParams.optString("sortColumn")),
                    !"desc".equalsIgnoreCase(tableInputParams.optString("sortOrder"))));
        }
        int start = tableInputParams.optInt("startValue", 1);
        int range = tableInputParams.optInt("rangeValue", 0);
        // Without a positive rangeValue no range is set and all matching rules come back. For
        // example, startValue 21 and rangeValue 20 ask for 20 rows starting at index 21.
        if (range > 0) {
            query.setRange(new Range(start, range));
        }
        DataObject dataObject = CommonUtil.getPersistence().get(query);
        for (Iterator<?> it = dataObject.getRows(RULES); it.hasNext();) {
            Row row = (Row) it.next();
            HashMap<String, Object> map = new HashMap<>();
            // Every column of the row is copied under its own name, so the map keys follow the
            // table's columns.
            for (String column : row.getColumns()) {
                map.put(column, row.get(column));
            }
            rows.add(map);
        }
        return rows;
    }

    /**
     * Criteria of a table page's search (searchData: column alias to text) over its columns
     * (columnalias, tablealias); null without search. Identifier and number columns (alias ending
     * in _ID, _NUMBER or COUNT) match a number exactly; other columns contain the text, ignoring case.
     */
    public static Criteria getSearchCriteria(JSONObject tableInputParams, ArrayList<HashMap<String, Object>> tableAllColumnList) {
        JSONObject searchData = tableInputParams == null ? null : tableInputParams.optJSONObject("searchData");
        // No searchData object or no column list means no search, and the callers then leave the
        // query without criteria.
        if (searchData == null || tableAllColumnList == null) {
            return null;
        }
        Criteria result = null;
        for (HashMap<String, Object> column : tableAllColumnList) {
            Object aliasObject = column.get("columnalias");
            if (aliasObject == null) {
                continue;
            }
            String alias = aliasObject.toString();
            String value = searchData.optString(alias, "").trim();
            // Columns without search text are skipped; text that is blank after trimming counts as
            // none.
            if (value.isEmpty()) {
                continue;
            }
            Object tableAlias = column.get("tablealias");
            Column dbColumn = Column.getColumn(tableAlias == null ? null : tableAlias.toString(), alias);
            String upper = alias.toUpperCase();
            Criteria criteria;
            // At most 18 digits keeps Long.valueOf within range. For example, EVENT_NUMBER with
            // "4624" matches 4624 exactly, while "46a" falls through to the text match.
            if ((upper.endsWith("_ID") || upper.endsWith("_NUMBER") || upper.endsWith("COUNT")) && value.matches("-?\\d{1,18}")) {
                criteria = new Criteria(dbColumn, Long.valueOf(value), QueryConstants.EQUAL);
            } else {
                // The false argument turns off case sensitivity, so "admin" also finds "Admin".
                criteria = new Criteria(dbColumn, value, QueryConstants.CONTAINS, false);
            }
            // Searched columns are joined with AND, so a row must match all of them.
            result = result == null ? criteria : result.and(criteria);
        }
        return result;
    }
}
