/*
 * Manages saved filters for audit report tables. It loads a saved filter's condition rows from
 * AUDTableFilterMapping into JSON for the client, turns the client's condition list into a query
 * Criteria plus a readable summary, and stores new or edited filters. setFilterDetails resolves
 * the table id through getFilterID and saves through saveFilterDetails when asked, which deletes
 * the old condition rows and adds the new ones. It then lists the table's saved filters.
 * generateCriteria matches conditions to the view's columns from getColumnsList and joins them one
 * at a time through getFilterCriteria. Shared state is limited to a lazily built singleton and a
 * static bundle that localises operator and display-name keys.
 */
package com.adventnet.sym.adsm.auditing.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.ActionConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance fields: getInstance hands out one shared object, and RB is loaded once when
 * the class is initialised.
 */
public class FilterSettings {
    
  /**
   * volatile so that a thread seeing a non-null reference in the unlocked first check also sees a
   * fully constructed object.
   */
  private static volatile FilterSettings instance = null;
  /**
   * Turns relational-operator keys and DISPLAYNAME keys into localised text.
   */
  private static final  AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
   
  /**
   * Double-checked lazy creation. The outer check skips the lock once the instance exists, and the
   * inner check stops two threads that both saw null from each building one.
   */
  public static FilterSettings getInstance() {
    if(instance == null){
      synchronized (FilterSettings.class) {
        if(instance == null){
          instance = new FilterSettings();
        }
      }

    }
    return instance;
  }
  
  /**
   * Returns the UNIQUE_ID of the AUDFilterTables row whose FILTER_TABLE equals the given name, or
   * -1 when the lookup throws DataAccessException.
   */
  public long getFilterID(String filterTableId)
  {
    long filterId=-1;
    try
    {
      Criteria criteria=new Criteria(Column.getColumn("AUDFilterTables", "FILTER_TABLE"), (Object)filterTableId,0); 
      DataObject dataObject=CommonUtil.getPersistenceLite().get("AUDFilterTables",criteria);
      Row row=null;
      row = dataObject.getFirstRow("AUDFilterTables");
      filterId=row.getLong("UNIQUE_ID");
    }
    catch(DataAccessException e)
    {
      e.printStackTrace();
    }
    return filterId;
  }

  /**
   * Reads reportReqData.filter, which needs filterId and title. With delete=true the filter is
   * removed. Otherwise its conditions are loaded into currentFilter, placed in inputParams when
   * show=true and back in reportReqData otherwise. Any exception is printed and leaves both
   * objects as they were up to that point.
   */
  public void getFilterDetails(JSONObject reportReqData, JSONObject inputParams) {
    try {
      JSONObject filter = reportReqData.getJSONObject("filter");
      Long filterId = filter.getLong("filterId");
      String title  = filter.getString("title");
      Criteria crit = new Criteria(Column.getColumn("AUDTableFilters", "FILTER_ID"),filterId,0);
      // The delete path returns before any read, so neither object receives a currentFilter.
      if(filter.has("delete") && filter.getBoolean("delete")){
        CommonUtil.getPersistence().delete(crit);
        return;
      }

      DataObject d = CommonUtil.getPersistence().get("AUDTableFilterMapping",crit);
      JSONObject currentFilter = new JSONObject();
      // When the filter has no condition rows, currentFilter stays an empty object with no list,
      // title or filterId.
      if(!d.isEmpty()){
        JSONArray filterList = new JSONArray();
      Iterator<Row> it = d.getRows("AUDTableFilterMapping");
      while(it.hasNext()){
        Row filterRow = it.next();
        JSONObject filterObj = new JSONObject();
        Long colConfId = (Long)filterRow.get("COLUMN_CONF_ID");
        filterObj.put("column_conf_id", colConfId);
        String relOp = (String)filterRow.get("RELATIONAL_OPERATOR");
        filterObj.put("relOperator", relOp);
        // The data type is made a string so it can key getRelationalOperators. The codes match
        // getColumnDataType: 1004 is date/time, 1003 is boolean, and the rest are plain values.
        String filterDataType = String.valueOf(filterRow.get("FILTER_DATA_TYPE"));
        filterObj.put("filterDataType", filterDataType);
        String value = (String)filterRow.get("CRITERIA_VALUE");
        // Stored dates are epoch milliseconds and the client gets seconds. For example,
        // datebetween with "1700000000000,1700086400000" gives startDate 1700000000 and endDate
        // 1700086400. datelastn keeps its raw day count with no startDate, and other date
        // operators read one timestamp.
        if(filterDataType.equalsIgnoreCase("1004")){
          filterObj.put("dateSelect", true);
          if(relOp.equalsIgnoreCase("adap.ActionConstants.datebetween")){
            String[] startEnd = value.split(",");
            filterObj.put("startDate", Long.parseLong(startEnd[0])/1000);
            filterObj.put("endDate", Long.parseLong(startEnd[1])/1000);
          } else if(!relOp.equalsIgnoreCase("adap.ActionConstants.datelastn")){
            filterObj.put("startDate", Long.parseLong(value)/1000);
          }
        }
        else if(filterDataType.equalsIgnoreCase("1003")){
          // Boolean columns are offered as a two-option True/False select.
          filterObj.put("multiSelect", true);
          filterObj.put("opts", getFilterOpts(colConfId));
        }
        filterObj.put("value",value);
        
        // Each condition carries the operator choices for its own data type, so the client can
        // rebuild its dropdown.
        filterObj.put("relationalOperators",getRelationalOperators().get(filterDataType));
        filterObj.put("logOperator",filterRow.get("LOGICAL_OPERATOR"));
        // A stored "-" means no logical operator, since addFilterDetails writes "-" when none was
        // sent, so the client hides the selector.
        filterObj.put("showLogicOperator", !filterRow.get("LOGICAL_OPERATOR").toString().equalsIgnoreCase("-") );
        filterObj.put("filterId", filterId);
        // Gives each row a client-side key: current millis plus a random 1000–9999. It is never
        // stored.
        filterObj.put("dynamicID", System.currentTimeMillis()+(1000+(int)(Math.random()*9000.0)));
        filterList.put(filterObj);
        
      }
      currentFilter.put("list",filterList);
      currentFilter.put("title", title);
      currentFilter.put("filterId", filterId);
      }
      if(filter.has("show") && filter.getBoolean("show")){
        inputParams.put("currentFilter", currentFilter);
      }
      else{
        reportReqData.put("currentFilter", currentFilter);
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the fixed True(1)/False(0) list; colConfId does not change the result.
   */
  private static JSONArray getFilterOpts(Long colConfId){
    JSONArray optVal = new JSONArray();
    try{
      JSONObject obj = new JSONObject();
      obj.put("name", "True");
      obj.put("value", 1);
      optVal.put(obj);
      obj = new JSONObject();
      obj.put("name", "False");
      obj.put("value", 0);
      optVal.put(obj);
    }catch(Exception e){
      e.printStackTrace();
    }
    return optVal;
  }

  /**
   * Builds a Criteria from reqParam.currentFilter.list, writes a readable summary into
   * currentFilter.searchStr, and copies currentFilter into addnParams. Conditions are applied in
   * the column order returned by getColumnsList (COLUMNINDEX), not list order. Returns null when
   * no condition matches a view column. If a step throws, the exception is printed and the
   * Criteria built so far is returned without searchStr.
   */
  public Criteria generateCriteria(JSONObject reqParam, JSONObject addnParams) {
    Criteria crit = null;
    String searchCritStr = "";
    // filterTableId names the view whose column configurations are loaded.
    String cvid=(String)addnParams.get("filterTableId");
    try {
      JSONArray filterList = reqParam.getJSONObject("currentFilter").getJSONArray("list");
      ArrayList<HashMap<String, String>> tableAllColumnList = getColumnsList(cvid, FilterSettings.RB);
      for (HashMap<String, String> tableConfig : tableAllColumnList) {
        // getColumnsList lowercases its keys, so the lowercase alias is the one normally present.
        String columnAlias = tableConfig.containsKey("columnalias")? "columnalias" : "COLUMNALIAS";
        tableConfig.get(columnAlias).toString();
        if (filterList.length() == 0) { continue ; }
        for (int i = 0; i < filterList.length(); i++) {
          JSONObject filter = filterList.getJSONObject(i);
          Long column_conf_id = filter.getLong("column_conf_id");
          // Only conditions whose column_conf_id equals this column's id are used. An id absent
          // from the view adds nothing, and two conditions on one column are both applied.
          if (!(Long.valueOf(String.valueOf(tableConfig.get("column_conf_id"))).compareTo(column_conf_id) == 0)) {
            continue ;
          }
          String colName = (tableConfig.get(columnAlias)).toString();
          String tableName = tableConfig.get("tablealias").toString();
          String relOperator = filter.getString("relOperator");
          String logOperator = filter.optString("logOperator");
          Object value = filter.get("value");
          Boolean multiSelect = (filter.has("multiSelect") && filter.getBoolean("multiSelect"));
          // A multi-select value sent as an array string such as ["1","0"] becomes 1,0 once the
          // brackets and quotes are dropped.
          if(multiSelect && value.toString().startsWith("[")){
            value = value.toString().substring(1,value.toString().length()-1);
            value = value.toString().replaceAll("\"", "");
          }
          
            // When present, the condition's logical operator is written into the summary ahead of
            // it.
            if (filter.has("logOperator")) {
              searchCritStr += " " + filter.getString("logOperator") + " "; 
            }

            // The summary shows the quoted column alias followed by the operator's localised text
            // from RB.
            searchCritStr += "\"" + colName+ "\" " + (FilterSettings.RB).getString(relOperator);
            if (multiSelect == true) {
              // Each selected value passes through getMultiOptText, which only turns null into
              // "-", so the summary lists the raw values.
              String[] values = value.toString().split(",");
              for (int i1 = 0; i1 < values.length; i1++) {
                if (i1 != 0) {
                  searchCritStr += ","; 
                }
                searchCritStr += " \"" + getMultiOptText(colName, values[i1]) + "\""; 
              }

            } else if (filter.has("dateSelect") && filter.getBoolean("dateSelect") == true) {
              // Both datebetween key spellings are accepted. The value is "startMillis,endMillis",
              // and each end is shown as month abbreviation, day and year in the default locale
              // and time zone.
              if (relOperator.equalsIgnoreCase("adap.agent.status.filter.relops.datebetween")
                  || relOperator.equalsIgnoreCase("adap.ActionConstants.datebetween")) {
                String[] dates = value.toString().split(",");
                searchCritStr += " \"" + new SimpleDateFormat("MMM dd,yyyy").format(new Date(Long.parseLong(dates[0]))) + "\""; 
                searchCritStr += " and \"" + new SimpleDateFormat("MMM dd,yyyy").format(new Date(Long.parseLong(dates[1]))) + "\""; 
              }
              else
              {
                searchCritStr += " \"" + new SimpleDateFormat("MMM dd,yyyy").format(new Date(Long.parseLong(String.valueOf(value)))) + "\""; 
              } 

            } else {
              searchCritStr += " \"" + value + "\""; 
            } 


          // The running crit is passed in and replaced by the result, so conditions join left to
          // right without grouping: A, then B with OR, then C with AND gives ((A or B) and C).
          crit = getInstance().getFilterCriteria(colName,tableName, value, crit, relOperator, logOperator,multiSelect);
        }
      }
      
      JSONObject currentFilter = reqParam.getJSONObject("currentFilter");
      currentFilter.put("searchStr", searchCritStr);
      addnParams.put("currentFilter", currentFilter);
      
    } catch (Exception e) {
      e.printStackTrace();
    } 
    return crit;
  }

  
  /**
   * Loads the view's column configurations with BGCOLUMN false, ordered by COLUMNINDEX, each as a
   * map with lowercase keys. cvid is turned into the numeric CV_ID through a UVH lookup, and
   * DISPLAYNAME values are replaced by their text from rb. Returns an empty list when nothing
   * matches or a step throws.
   */
  public ArrayList<HashMap<String, String>> getColumnsList(String cvid, AdventNetResourceBundle rb) {
    ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
    try {
      // The key has the form table:column:value, for example "AUDCVConfig:cv_id:events" for cvid
      // "events".
      String uvhString = "AUDCVConfig"+":"+"cv_id"+":"+cvid;
      Long cvId = (Long)DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
      Criteria crit = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), (Object)cvId, 0);
      crit = crit.and(new Criteria(Column.getColumn("AUDColumnConfiguration", "BGCOLUMN"), (Object)Boolean.valueOf(false), 0));
      Table table = new Table("AUDColumnConfiguration");
      SelectQuery sq = (SelectQuery)new SelectQueryImpl((Table)table);
      sq.setCriteria(crit);
      ArrayList colList = new ArrayList();
      colList.add(Column.getColumn("AUDColumnConfiguration", "*"));
      sq.addSelectColumns(colList);
      SortColumn sortColumn = new SortColumn("AUDColumnConfiguration", "COLUMNINDEX", true);
      sq.addSortColumn(sortColumn);
      DataObject dob = CommonUtil.getPersistence().get(sq);
      if (!dob.isEmpty()) {
        Iterator<Row> iter = dob.getRows("AUDColumnConfiguration");
        while (iter.hasNext()) {
          HashMap rowMap = new HashMap();
          Row r = iter.next();
          List al = r.getColumns();
          for (int i = 0; i < al.size(); i++) {
            Object value;
            Object key = al.get(i);
            // Display names are bundle keys; a null display name is kept as null instead of being
            // looked up.
            if ((key.equals("DISPLAYNAME") || key.equals("displayname")) && 
              r.get((String)key) != null) {
              value = rb.getString(r.get((String)key).toString());
            } else {
              value = r.get((String)al.get(i));
            } 
            // Lowercased keys let callers read column_conf_id, tablealias or columnalias whatever
            // case the row reports.
            rowMap.put(key.toString().toLowerCase(), value);
          } 
          retList.add(rowMap);
        } 
      } 
    } catch (Exception e) {
      e.printStackTrace();
    } 

    return retList;
  }
  
  /**
   * Turns one condition into a Criteria on tableName.column_value and joins it onto crit. Single
   * values map the operator key, with its "adap.ActionConstants." prefix removed, to a comparison
   * code and wildcard pattern. Multi-select values become a comma-split array. A null crit makes
   * the new condition the whole result. Otherwise it is OR-ed when logOper is "OR" in any case,
   * and AND-ed for anything else.
   */
  public Criteria getFilterCriteria(String column_value, String tableName, Object searchValue, Criteria crit, String relOper, String logOper, Boolean multiSelect) throws Exception {
    Criteria crit1 = null;
    if(multiSelect == false){
    // The value is escaped before any wildcard characters are added below.
    searchValue = EscapeUtil.escSplCharsAsSQLForLike(searchValue);
    // Code 2 stays for the contains-style cases that wrap the value in wildcards; their
    // not-variants use 3. For example, ends_with "log" gives "*log".
    int rel = 2;
    relOper = relOper.replaceAll("adap.ActionConstants.", "");
    if (relOper != null) {
      switch(relOper) {
        case "does_not_contains":{
          rel = 3;
          searchValue = "*" + searchValue + "*";
          break;
        }
        case "is_not_like":{
          rel = 3;
          break;
        }
        case "not_ends_with":{
          rel = 3;
          searchValue = "*" + searchValue;
          break;
        }
        case "not_starts_with":{
          rel = 3;
          searchValue = searchValue + "*";
          break;
        }
        case "ends_with":{
          searchValue = "*" + searchValue;
          break;
        }
        case "starts_with":{
          searchValue = searchValue + "*";
          break;
        }
        // dateis builds a day range. It keeps at least the start of that day (code 4, as in
        // greater_than_or_equals_to) and at most 23:59:59 that day (code 6, as in
        // less_than_or_equals_to), AND-ed below.
        case "dateis":{
          Date dayOn = new Date(Long.parseLong((String)searchValue));
          crit1 = new Criteria(Column.getColumn(tableName, column_value), (Object)Long.valueOf(getStartOfDay(dayOn)), 4);
          searchValue = getEndOfDay(dayOn);
          rel = 6;
          break;
        }
        // The range runs from the start of the first date's day through 23:59:59 of the second
        // date's day, so both end days are included.
        case "datebetween":{
          String dates[] = searchValue.toString().split(",");
          crit1 = new Criteria(Column.getColumn(tableName, column_value), (Object)Long.valueOf(getStartOfDay(new Date(Long.parseLong(dates[0])))), 4);
          searchValue = getEndOfDay(new Date(Long.parseLong(dates[1])));
          rel = 6;
          break;
        }
        // dateafter compares greater-than the end of the given day, so that day is excluded.
        // datebefore does the same with the day's start.
        case "dateafter":{
          searchValue = getEndOfDay(new Date(Long.parseLong((String)searchValue)));
          rel = 5;
          break;
        }
        case "datebefore":{
          searchValue = getStartOfDay(new Date(Long.parseLong((String)searchValue)));
          rel = 7;
          break;
        }
        // The value is a day count: 7 keeps rows at or after local midnight seven days before
        // today.
        case "datelastn":{
          searchValue = getStartOfNDaysBefore(Integer.parseInt((String)searchValue));
          rel = 4;
          break;
        }
        case "less_than_or_equals_to":{
          rel = 6;
          break;
        }
        case "greater_than_or_equals_to":{
          rel = 4;
          break;
        }
        case "greater_than":{
          rel = 5;
          break;
        }
        case "less_than":{
          rel = 7;
          break;
        }
        case "not_equals":{
          rel = 1;
          break;
        }
        case "equals":{
          rel = 0;
          break;
        }
        // Unlisted operator keys, contains among them, become a wildcard match on both sides with
        // code 2.
        default:{
          searchValue = "*" + searchValue + "*";
          break;
        }
      
      } 
    }
    else {
      searchValue = "*" + searchValue + "*";
    } 
    // For dateis and datebetween, crit1 already holds the lower bound, so the upper bound is
    // AND-ed onto it.
    if(crit1 == null){
      crit1 = new Criteria(Column.getColumn(tableName, column_value), searchValue,rel);
    }
    else{
      crit1 = crit1.and(new Criteria(Column.getColumn(tableName, column_value), searchValue,rel));
    }
    
    }
    else{
      // The list "1,0" becomes {"1","0"} with no escaping or wildcards. Operator keys containing
      // "not" use code 9, all others code 8.
      if(relOper.contains("not"))
        crit1 = new Criteria(Column.getColumn(tableName, column_value), (Object)searchValue.toString().split(","), 9);
      else
        crit1 = new Criteria(Column.getColumn(tableName, column_value), (Object)searchValue.toString().split(","), 8);
    }
    // logOper is read only when crit is non-null, so the first condition's logical operator has no
    // effect.
    if (crit == null) {
      crit = crit1;
    }
    else if (logOper.equalsIgnoreCase("OR")) {
      crit = crit.or(crit1);
    }
    else {
      crit = crit.and(crit1);
    } 

    return crit;
  }
  
  /**
   * Works on a clone, so the caller's Date is unchanged; hours, minutes and seconds are zeroed in
   * the default time zone.
   */
  private static long getStartOfDay(Date date) {
    Date tmp = (Date)date.clone();
tmp.setHours(0);
tmp.setMinutes(0);
tmp.setSeconds(0);
return tmp.getTime();
  }
  
  /**
   * Same day at 23:59:59 local time, set on a clone of the input.
   */
  private static long getEndOfDay(Date date) {
    Date tmp = (Date)date.clone();
    tmp.setHours(23);
    tmp.setMinutes(59);
    tmp.setSeconds(59);
    return tmp.getTime();
  }
  /**
   * Takes today's local midnight and moves it back by days using Joda-Time DateTime.
   */
  private static long getStartOfNDaysBefore(int days) {
    Date dayOn = new Date();
    dayOn.setHours(0);
    dayOn.setMinutes(0);
    dayOn.setSeconds(0);
    return (new DateTime(dayOn)).minusDays(days).toDate().getTime();
  }
  /**
   * Fills tableInputParams.filterData for a table's filter panel. When currentFilter.save is true,
   * it first saves the filter: with a filterId only if that filter belongs to this table, and
   * without one as a new filter. It then adds operator lists and, when the table has saved
   * filters, their ids, titles and count.
   */
  public void setFilterDetails(JSONObject tableInputParams){
    try{
      long filterId = getFilterID(tableInputParams.getString("filterTableId"));
      if(tableInputParams.has("currentFilter") && tableInputParams.getJSONObject("currentFilter").optBoolean("save",false)){
        // optString gives "" when filterId is absent, which routes to creation. An id belonging to
        // another table's filter is not saved.
        if(!tableInputParams.getJSONObject("currentFilter").optString("filterId").isEmpty()){
          Criteria c = new Criteria(new Column("AUDTableFilters", "FILTER_TABLE_ID"),Long.valueOf(filterId),0);
          c = c.and(new Criteria(new Column("AUDTableFilters", "FILTER_ID"),Long.valueOf(tableInputParams.getJSONObject("currentFilter").optString("filterId")),0));
          DataObject d = CommonUtil.getPersistenceLite().get("AUDTableFilters", c);
          if(!d.isEmpty()){
            saveFilterDetails(tableInputParams.getJSONObject("currentFilter"),filterId);
          }
        }
        else{
          saveFilterDetails(tableInputParams.getJSONObject("currentFilter"),filterId);
        }
      }
      // Built after saving, so a filter just created or renamed appears in filterNameList.
      JSONObject filterData = new JSONObject();
      filterData.put("relationalOperators", getRelationalOperators());
      filterData.put("logicalOperators", getLogicalOperators());
      Criteria c = new Criteria(new Column("AUDTableFilters", "FILTER_TABLE_ID"),Long.valueOf(filterId),0);
      DataObject d = CommonUtil.getPersistenceLite().get("AUDTableFilters", c);
      if(!d.isEmpty()){
        Iterator<Row> it = d.getRows("AUDTableFilters");
        JSONArray nameList = new JSONArray();
        while(it.hasNext()){
          Row filterRow = it.next();
          JSONObject names = new JSONObject();
          names.put("filterId", filterRow.get("FILTER_ID"));
          names.put("title", filterRow.get("FILTER_TITLE"));
          nameList.put(names);
        }
        filterData.put("filterNameList", nameList);
        filterData.put("filterListSize", nameList.length());
      }
      
      tableInputParams.put("filterData", filterData);
    } catch(Exception e){
      e.printStackTrace();
    }
  }
  
  /**
   * Replaces a filter's conditions. An existing filterId has its condition rows deleted and its
   * title updated if changed, while a missing one leads to a new AUDTableFilters row for
   * filterTableId. The conditions are then written by addFilterDetails.
   */
  private void saveFilterDetails(JSONObject filterDetails, long filterTableId) {
    try {
      JSONArray filterList = filterDetails.getJSONArray("list");
      String title = filterDetails.getString("title");
      // optLong gives 0 when the key is absent, but the has check below decides which path runs.
      Long filterId = filterDetails.optLong("filterId");
      if (filterDetails.has("filterId")) {
        deleteOldFilterDetails(filterId);
        if(title != null && !title.trim().isEmpty()){
          changeFilterTitleIfRequired(filterId, title);
        }
      } else {
        filterId = createNewFilter(title, filterTableId);
      }
      addFilterDetails(filterId, filterList);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Updates FILTER_TITLE only when it differs ignoring case, so a change of letter case alone is
   * not stored. DataAccessException is rethrown wrapped, and saveFilterDetails catches and prints
   * it.
   */
  private void changeFilterTitleIfRequired(Long filterId, String title) {
    try {
      Criteria criteria = new Criteria(Column.getColumn("AUDTableFilters", "FILTER_ID"),(Object)filterId,0);
      DataObject dataObject = CommonUtil.getPersistence().get("AUDTableFilters",criteria);
      Row row = dataObject.getFirstRow("AUDTableFilters");
      String oldTitle = row.getString("FILTER_TITLE");
      if(!oldTitle.equalsIgnoreCase(title)){
        row.set("FILTER_TITLE", title);
        dataObject.updateRow(row);
        CommonUtil.getPersistence().update(dataObject);
      }
    } catch (DataAccessException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Adds one AUDTableFilters row and reads FILTER_ID from that row in the added DataObject.
   * Returns null if the add throws.
   */
  private Long createNewFilter(String title, long filterTableId){
    Long filterId = null;
    try{
      Row filRow = new Row("AUDTableFilters");
      filRow.set("FILTER_TITLE", title);
      filRow.set("FILTER_TABLE_ID", Long.valueOf(filterTableId));
      DataObject d = CommonUtil.getPersistence().constructDataObject();
      d.addRow(filRow);
      CommonUtil.getPersistence().add(d);
      Row r = d.getRow("AUDTableFilters", filRow);
      filterId = (Long)r.get("FILTER_ID");
    } catch(Exception e){
      e.printStackTrace();
    }
    return filterId;
  }

  /**
   * Deletes every condition row of the filter, keeping its AUDTableFilters row.
   */
  private void deleteOldFilterDetails(Long filterId) {
    try {
      Criteria crit = new Criteria(Column.getColumn("AUDTableFilterMapping", "FILTER_ID"),(Object)filterId,0);
      CommonUtil.getPersistence().delete(crit);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes one condition row per list entry in a single add, with PRIORITY_ID 1, 2, 3… in list
   * order. Array values are flattened, so ["a","b"] is stored as a,b, and a missing logOperator is
   * stored as "-". On failure the AUDTableFilters row for filterId is deleted, for new and
   * existing filters alike.
   */
  private void addFilterDetails(Long filterId, JSONArray filterList) throws DataAccessException {
    try {
      DataObject dObj = CommonUtil.getPersistence().constructDataObject();
      for (int i=0; i < filterList.length(); i++) {
        JSONObject filter = filterList.getJSONObject(i);
        Row filterRow = new Row("AUDTableFilterMapping");
        filterRow.set("FILTER_ID", filterId);
        filterRow.set("COLUMN_CONF_ID", Long.valueOf(filter.getLong("column_conf_id")));
        filterRow.set("RELATIONAL_OPERATOR",filter.getString("relOperator"));
        filterRow.set("LOGICAL_OPERATOR",filter.optString("logOperator","-"));
        String value = filter.get("value").toString();
        if(value.startsWith("[")){
          value = value.toString().substring(1,value.toString().length()-1);
          value = value.toString().replaceAll("\"", "");
        }
        filterRow.set("CRITERIA_VALUE",value);
        filterRow.set("PRIORITY_ID", Integer.valueOf(i+1));
        filterRow.set("FILTER_DATA_TYPE", Long.valueOf(filter.getLong("filterDataType")));
        dObj.addRow(filterRow);
      }
      CommonUtil.getPersistence().add(dObj);
    } catch(Exception e) {
      Criteria crit = new Criteria(Column.getColumn("AUDTableFilters", "FILTER_ID"),(Object)filterId,0);
      CommonUtil.getPersistence().delete(crit);
      e.printStackTrace();
    }
  }
  
  /**
   * Maps a column's SQL type to the data type code keying getRelationalOperators. Integer types
   * give 1002, BOOLEAN 1003, DATETIME/TIMESTAMP 1004, and any other type 1001. Matching is
   * case-sensitive.
   */
  public Long getColumnDataType(String colType){
    switch(colType){
      case "TINYINT" :
      case "INTEGER" :
      case "BIGINT" :
        return 1002l;
      case "BOOLEAN" :
        return 1003l;
      case "DATETIME" :
      case "TIMESTAMP" :
        return 1004l;
      default:
        return 1001l;
    }
  }
  
  /**
   * Logical operator strings serve as both name and value, without localisation.
   */
  private JSONArray getLogicalOperators() throws Exception{
    return setJSONArray(ActionConstants.LOGIC_OPERATOR_STRINGS, ActionConstants.LOGIC_OPERATOR_STRINGS, "LOG_OPER");
  }
  
  /**
   * Operator choices per data type code, each {name, value} pair holding localised text and the
   * key stored in RELATIONAL_OPERATOR.
   */
  private JSONObject getRelationalOperators() throws Exception{
    JSONObject relationalOperationsList = new JSONObject();
    relationalOperationsList.put("1001",setJSONArray(ActionConstants.STRING_REL_OPERATOR_STRINGS_WITHOUT_REGEX,ActionConstants.STRING_REL_OPERATOR_STRINGS_WITHOUT_REGEX, "REL_OPER"));
    relationalOperationsList.put("1002",setJSONArray(ActionConstants.NUMERIC_REL_OPERATOR_STRINGS,ActionConstants.NUMERIC_REL_OPERATOR_STRINGS, "REL_OPER"));
    relationalOperationsList.put("1003",setJSONArray(ActionConstants.SELECT_REL_OPERATOR_STRINGS,ActionConstants.SELECT_REL_OPERATOR_STRINGS, "REL_OPER"));
    relationalOperationsList.put("1004",setJSONArray(ActionConstants.DATE_REL_OPERATORS,ActionConstants.DATE_REL_OPERATORS, "REL_OPER"));
    return relationalOperationsList;
  }
  
 /**
  * Builds {name, value} pairs from parallel arrays read by the same index. REL_OPER localises the
  * key through RB, LOG_OPER and MACHINE_TYPES use it as is, and other names pass through
  * getMultiOptText.
  */
 public static JSONArray setJSONArray(Object[] keys, Object[] values, String colName) {
    JSONArray list = new JSONArray();
    for (int i = 0; i < keys.length; i++) {
      JSONObject obj = new JSONObject();
      if (colName.equalsIgnoreCase("REL_OPER")) {
        obj.put("name", RB.getString(keys[i].toString()));
      }
      else if (colName.equalsIgnoreCase("LOG_OPER") || colName.equalsIgnoreCase("MACHINE_TYPES")) {
        obj.put("name", keys[i]);
      }
      else {
        obj.put("name", getMultiOptText(colName, keys[i].toString()));
      }
      obj.put("value", values[i]);
      list.put(obj);
    }
    return list;
  }
 /**
  * Returns "-" for null and the value unchanged otherwise; statusType is not read.
  */
 public static String getMultiOptText(String statusType, String stat) {
   //Set "stat" to "-" if it is null
   String status;
   if (stat == null){
     status = "-";
   }
   else {
     status = stat + "";
   }
   
    return status;
  }
 
}
