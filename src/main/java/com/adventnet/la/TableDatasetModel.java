/*
 * Turns a JDBC ResultSet plus report-definition rows from a DataObject into a table model of row
 * lists, and mirrors each row into a JSON object. Every parameterized constructor ends in
 * updateModel, which reads column metadata, loads per-column formatters, URL rows, legend colours
 * and data colours, then copies the rows. It can also take a total row from the report context and
 * build an "Others" row as the total minus each numeric column's summed values. formatData(true)
 * appends those extra rows and formatData(false) takes them off again. getValueAt sends each cell
 * through format, which localizes the Total/Others labels, resolves DNS names for host-like
 * columns, applies a date format to timestamp columns, or else uses the column's formatter; the
 * paging and sorting members only store values.
 */
package com.adventnet.la;

import com.adventnet.beans.xtable.SortColumn;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.la.util.DNSResolverThread;
import com.adventnet.la.util.DateFormatUtil;
import com.adventnet.la.util.ProductBundle;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows live in tableData as Lists whose positions match columnNames, so a cell is read as
 * tableData.get(row).get(column) with zero-based indices.
 */
public class TableDatasetModel implements TableNavigatorModel {
    private static final Logger LOGGER = Logger.getLogger(TableDatasetModel.class.getName());
    /**
     * Each element is one row's List of column values in result-set order; after formatData(true)
     * the list can also end with the Others and Total rows.
     */
    protected List tableData;
    /**
     * Upper-cased result-set column names, index-aligned with the values in each row list and used
     * as the JSON keys.
     */
    protected List columnNames;
    protected SortColumn[] modelSortColumns, viewSortColumns;
    /**
     * These paging and sort fields are only stored and returned; no method here uses them to pick
     * which rows are shown.
     */
    protected long startIndex = 0;
    protected long endIndex = 0;
    protected long totalRecords = 0;
    protected long pageLength = 0;
    protected String rbbname = null;
    protected TableModel model = null;
    /**
     * Created by reflection in the constructors; if that fails it stays null.
     */
    protected DataFormatter defaultFormatter = null;
    protected boolean format = true;
    /**
     * formatMap maps a column name to its DataFormatter and urlMap maps it to the whole
     * ReportBuildingBlockColumn row for getURL. Both are keyed by COLUMNNAME exactly as stored,
     * while format looks up formatters by the upper-cased name. reportCtxt supplies Total_Row,
     * tab, resolvedns and userDNSSession.
     */
    protected Map dataColorMap = null, defaultLegendsMap = null, urlMap = null, formatMap = null, reportCtxt = null;
    protected boolean debug = false;
    /**
     * getRowData appends one object per row to jsonresultArray, and updateModel stores it under
     * "Results" next to the visible column list under "columns".
     */
    private JSONObject jsonresultSet = new JSONObject();
    private JSONArray jsonresultArray = new JSONArray();

    /**
     * Kept outside tableData until formatData adds them; both stay null when no total or Others
     * row applies.
     */
    private List totalData = null, othersData = null;

    /**
     * Database type names per column, in the same order as columnNames; setDefaultValueForNull
     * reads them by index.
     */
    private List columnTypes = new ArrayList();

    /**
     * Report names for which checkIfOthersNeeded reports that the Others row is skipped; the
     * parameterized constructors wrap it into excludeOthers.
     */
    private Object exclude[] = new Object[] { "Trend Projection - BandWidth", "Trend Projection - Email Usage",
            "Trend Projection - Event", "Trend Projection - FTP Usage", "Trend Projection - Web Protocol Usage",
            "Trend Projection - Protocol Usage", "BandwidthUsage_Work_Hour", "BandwidthUsage_NonWork_Hour",
            "Woking_Hour_Protocol_Usage", "NonWoking_Hour_Protocol_Usage", "BandwidthUsage_Work_Hour_Table",
            "BandwidthUsage_NonWork_Hour_Table", "Woking_Hour_Protocol_Usage_Table",
            "NonWoking_Hour_Protocol_Usage_Table", };

    private List excludeOthers;
    protected boolean computeTotal = true;

    /**
     * Set by getOthers once any column's Others value is at least 1 after int truncation; once
     * true, later columns do not reset it.
     */
    protected boolean includeOthers = false;

    /**
     * Lower-case type names counted as numeric; updateModel lower-cases getColumnTypeName before
     * the check, so "BIGINT" matches.
     */
    private List columnTypeList = Arrays.asList(new String[] { "double", "integer", "float", "decimal", "int", "bigint",
            "int8", "numeric" });

    /**
     * Left out of the JSON "columns" list only; they still appear in columnNames, the row lists
     * and each JSON row object.
     */
    private List excludedviewColumns = Arrays.asList(new String[] { "APPID", "HOSTID", "FORMATID", "FID" });

    /**
     * When null, timestamp columns are formatted by the column formatter instead of
     * DateFormatUtil.
     */
    private String dateFormat = null;
    
    /**
     * Builds an empty model with no rbbname, report context or rows; updateModel is not called,
     * excludeOthers stays null and the DEBUG property is not read.
     */
    public TableDatasetModel() {
        columnNames = new ArrayList();
        tableData = new ArrayList();
        formatMap = new LinkedHashMap();
        try {
            defaultFormatter = (DataFormatter) Class.forName("com.adventnet.la.DefaultDataFormatter").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        defaultLegendsMap = new LinkedHashMap();
        dataColorMap = new HashMap();
        urlMap = new LinkedHashMap();
    }

    /**
     * Same as the five-argument form with computeTotal set to true.
     */
    public TableDatasetModel(String rbbname, ResultSet rs, DataObject dobj, Map reportCtxt) {
        this(rbbname, rs, dobj, reportCtxt, true);
    }

    /**
     * Repeats the five-argument setup but also records a date format for timestamp columns; a null
     * argument keeps the default of null.
     */
    public TableDatasetModel(String rbbname, ResultSet rs, DataObject dobj, Map reportCtxt, boolean computeTotal,
            String dateFormat) {
        if (dateFormat != null) {
            this.dateFormat = dateFormat;
        }
        // Any value of the DEBUG system property, even an empty one, turns on the extra FINER
        // logging.
        if (System.getProperty("DEBUG") != null) {
            this.debug = true;
        }
        this.rbbname = rbbname;
        columnNames = new ArrayList();
        tableData = new ArrayList();
        formatMap = new LinkedHashMap();
        defaultLegendsMap = new LinkedHashMap();
        dataColorMap = new HashMap();
        urlMap = new LinkedHashMap();
        excludeOthers = Arrays.asList(exclude);
        this.computeTotal = computeTotal;
        this.reportCtxt = reportCtxt;
        try {
            defaultFormatter = (DataFormatter) Class.forName("com.adventnet.la.DefaultDataFormatter").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run last, because it fills the lists and maps created above and reads excludeOthers
        // and reportCtxt.
        updateModel(rs, dobj, computeTotal);
    }

    public TableDatasetModel(String rbbname, ResultSet rs, DataObject dobj, Map reportCtxt, boolean computeTotal) {
        if (System.getProperty("DEBUG") != null) {
            this.debug = true;
        }
        this.rbbname = rbbname;
        columnNames = new ArrayList();
        tableData = new ArrayList();
        formatMap = new LinkedHashMap();
        defaultLegendsMap = new LinkedHashMap();
        dataColorMap = new HashMap();
        urlMap = new LinkedHashMap();
        excludeOthers = Arrays.asList(exclude);
        this.computeTotal = computeTotal;
        this.reportCtxt = reportCtxt;
        try {
            defaultFormatter = (DataFormatter) Class.forName("com.adventnet.la.DefaultDataFormatter").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateModel(rs, dobj, computeTotal);
    }

    /**
     * Runs in a fixed order: metadata, definition rows, data rows, JSON, total, Others, then
     * report-specific reshaping. getOthers depends on getTotal having set totalData. Any exception
     * stops the remaining steps and is only printed, so the model keeps whatever was built up to
     * that point.
     */
    protected void updateModel(ResultSet rs, DataObject dobj, boolean computeTotal) {
        try {
            // Keyed by the column name in its original case; each value list holds the 1-based
            // column index at element 0, and populateNumberColumns keeps the running sum at
            // element 1. A repeated column name replaces the earlier entry.
            Map numberColumns = new HashMap();
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            JSONObject jsonobject = new JSONObject();
            JSONArray jsonarray = new JSONArray();

            if (debug) {
                LOGGER.log(Level.FINER, "DEBUG: [convert] Column Count is {0}", new Integer(columnCount));
            }
            for (int i = 1; i <= columnCount; i++) {
                if (debug) {
                    LOGGER.log(Level.FINER, "DEBUG: [convert] ColumnName is {0}", rsMetaData.getColumnName(i));

                }
                String colName = null;
                colName = rsMetaData.getColumnName(i);
                columnNames.add(colName.toUpperCase());

                String colType = rsMetaData.getColumnTypeName(i);
                LOGGER.log(Level.FINER, "TableDatasetModel: colType is --> {0} column name is --> {1}", new Object[]{
                        colType, colName });
                columnTypes.add(colType);

                // For example, a type reported as "NUMERIC" becomes "numeric" and is counted,
                // while "VARCHAR" is not.
                if (columnTypeList.contains(colType.toLowerCase())) {
                    List values = new ArrayList();
                    values.add(new Integer(i));
                    numberColumns.put(colName, values);
                }
                if (debug) {
                    LOGGER.log(Level.FINER, "TableDatasetModel: numberColumns ar --> {0}", numberColumns);
                }
            }
            // Reads the column from RBBColumn
            if (dobj.containsTable("ReportBuildingBlockColumn")) {
                Iterator rowIt = dobj.getRows("ReportBuildingBlockColumn");
                Row row = null;
                while (rowIt.hasNext()) {
                    row = (Row) rowIt.next();

                    String handler = null;
                    // The handler is a class name loaded by reflection; if loading fails the error
                    // is printed and the column falls back to defaultFormatter in format.
                    if ((handler = (String) row.get("HANDLER")) != null) {
                        try {
                            formatMap.put(row.get("COLUMNNAME"), (DataFormatter) Class.forName(handler).newInstance());
                        } catch (Exception e) {
                            System.err.println("Exception in RSDataSetModel<->" + row + "<->" + e);
                        }
                    }
                    // Every definition row is stored, with or without a handler; a later row with
                    // the same COLUMNNAME replaces the earlier one.
                    urlMap.put(row.get("COLUMNNAME"), row);
                    if (debug) {
                        LOGGER.log(Level.FINER, "columnNames<TRK ->{0}<->{1}", new Object[]{columnNames, row });
                    }
                    populateColorMap(row);
                    if (debug) {
                        LOGGER.log(Level.FINER,
                                "Mapping found <-> initializing defaultLegendsMap TRK{0}<->{1}", new Object[]{dobj, row });
                    }
                    // Option rows linked to this column row give legend value-to-colour pairs; all
                    // columns share one map, so a repeated VALUE keeps the last colour.
                    Iterator coIt = dobj.getRows("RBBColumnOptions", row);
                    while (coIt.hasNext()) {
                        Row col = (Row) coIt.next();
                        if (debug) {
                            LOGGER.log(Level.FINER, "It rowTRK<->{0}", col);
                            LOGGER.log(Level.FINER, "{0}<RBBCD>{1}", new Object[]{col.get("VALUE"), col.get("COLOR") });
                        }
                        defaultLegendsMap.put(col.get("VALUE"), col.get("COLOR"));
                    }
                }
            }

            List rowData = null;
            // Counts result rows, not columns; the total and Others thresholds below test this
            // count.
            int processedColumns = 0;
            while (rs.next()) {
                rowData = getRowData(rs, columnCount);
                if (rowData != null) {
                    tableData.add(rowData);
                }
                processedColumns++;
            }
            // The same JSONArray instance is stored, so the JSON already holds every row read
            // above.
            jsonresultSet.put("Results", jsonresultArray);
            // making list of columns(dynamic changing)
            List temp = new ArrayList();
            List cols = columnNames;
            Iterator itr = cols.iterator();
            while (itr.hasNext()) {
                String selcol = (String) itr.next();
                if (!excludedviewColumns.contains(selcol)) {
                    temp.add(selcol);
                }
            }
            jsonresultSet.put("columns", temp);

            if (debug) {
                LOGGER.log(Level.FINER, "DEBUG  {0}", model);
            }
            if (debug) {
                LOGGER.log(Level.FINER, "TableDatasetModel: count of processedColumns is {0}", new Integer(
                        processedColumns));
            }
            // Stays 100 when the block table is missing or the lookup fails; an SQLTYPE of 101
            // turns off the total row.
            int mysqltype = 100;
            try {
                if (dobj.containsTable("ReportBuildingBlock")) {
                    mysqltype = (Integer) dobj.getFirstValue("ReportBuildingBlock", "SQLTYPE");
                }
            } catch (Exception eee) {
                eee.printStackTrace();
            }

            // A total row is only taken when the query returned at least one row.
            if (processedColumns >= 1) {
                if (computeTotal && mysqltype != 101) {
                    getTotal();
                }
            }

            // The Others row is only considered with five or more rows; getOthers also returns
            // early when getTotal set no totalData.
            if (processedColumns >= 5) {
                if (!checkIfOthersNeeded(rbbname, dobj) && computeTotal) {
                    populateNumberColumns(numberColumns, tableData);
                    if (debug) {
                        LOGGER.log(Level.FINER, "TableDatasetModel: count of numberColumns is {0}", numberColumns);
                    }
                    getOthers(numberColumns);
                }
            }

            // Replaces the single result row, which holds two counts, with two label/count rows.
            // Under the DBType property (default "mysql") the counts are read as Long, otherwise
            // as Integer. Negative counts are clamped to 0, so [-3, 12] becomes ["UnUsed_Rules",
            // 0] and ["Used_Rules", 12]. The JSON built earlier keeps the original row.
            if (rbbname.equals("Overrall Rules Report")) {
                ArrayList rowData2 = (ArrayList) tableData.get(0);
                int unUsedRuleCount = 0;
                int usedRuleCount = 0;
                String dbType = System.getProperty("DBType", "mysql");
                if ("mysql".equals(dbType)) {
                    unUsedRuleCount = ((Long) rowData2.get(0)).intValue();
                    usedRuleCount = ((Long) rowData2.get(1)).intValue();
                } else {
                    unUsedRuleCount = (Integer) rowData2.get(0);
                    usedRuleCount = (Integer) rowData2.get(1);
                }

                usedRuleCount = (usedRuleCount > 0) ? usedRuleCount : 0;
                unUsedRuleCount = (unUsedRuleCount > 0) ? unUsedRuleCount : 0;
                tableData.clear();
                rowData2.clear();
                rowData2.add("UnUsed_Rules");
                rowData2.add(new Long(unUsedRuleCount));
                tableData.add(rowData2);
                rowData2 = new ArrayList();
                rowData2.add("Used_Rules");
                rowData2.add(new Long(usedRuleCount));
                tableData.add(rowData2);
            }
            
            // For the three compliance overview blocks on the Compliance tab, the finished rows
            // are handed to PreReportModel together with the report context.
            String tab = (String)reportCtxt.get("tab");
            if(("ComplianceOverview_Report").equalsIgnoreCase(rbbname) || 
            		("ComplianceOverview_Group").equalsIgnoreCase(rbbname) || 
            		("ComplianceOverview").equalsIgnoreCase(rbbname)){
                if(("Compliance").equalsIgnoreCase(tab)){
                	PreReportModel.updateIntegratedComplianceGraphCount(reportCtxt, tableData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (debug) {
            LOGGER.log(Level.FINER, "Started<->{0}<->{1}<->{2}", new Object[]{columnNames, tableData,
                    new Integer(tableData.size()) });
        }
    }

    /**
     * Needs all three of COLUMNNAME, TABLENAME and COLORCOLUMN; the colours from ColorProducer are
     * merged into dataColorMap, and later keys replace earlier ones.
     */
    private void populateColorMap(Row row) {
        String columnName = (String) row.get("COLUMNNAME");
        String tableName = (String) row.get("TABLENAME");
        String colorColumn = (String) row.get("COLORCOLUMN");

        if ((columnName == null) || (tableName == null) || (colorColumn == null)) {
            return;
        }
        HashMap tempColorMap = ColorProducer.getColorMap(tableName, columnName, colorColumn);
        dataColorMap.putAll(tempColorMap);
        if (debug) {
            debug(" RESULT OF DATACOLOR MAP==" + dataColorMap);
        }
    }

    /**
     * Returns true when the Others row should be skipped: the block is in the exclude list, SQLTYPE
     * is 2, the block table is absent, or the lookup fails. Every other SQLTYPE returns false.
     */
    private boolean checkIfOthersNeeded(String rbbname, DataObject obj) {
        if (debug) {
            LOGGER.log(Level.FINER, "TableDatasetModel.checkIfOthersNeeded()  {0}", excludeOthers);
        }
        if (excludeOthers != null && excludeOthers.contains(rbbname)) {
            return true;
        }
        try {
            if (obj.containsTable("ReportBuildingBlock")) {
                int sqltype = ((Integer) obj.getFirstValue("ReportBuildingBlock", "SQLTYPE")).intValue();
                if (sqltype != 2 || sqltype == 101) {
                    return false;
                } else {
                    return true;
                }
            }
            return true;
        } catch (Exception ee) {
            ee.printStackTrace();
            return true;
        }
    }

    /**
     * Adds up every numeric column over the rows currently in tableData, before any Total or
     * Others row is appended. A null cell counts as "0". The first row stores its value's text,
     * and each later row inserts the new sum at index 1, pushing older sums back. Index 1
     * therefore always holds the latest sum: cells 10, 5 and null give [3, "15.0", "15.0", "10"].
     * A cell that is not numeric throws NumberFormatException to updateModel.
     */
    private void populateNumberColumns(Map numberColumns, List tableData) throws Exception {
        int maxCount = tableData.size();
        for (int j = 0; j < maxCount; j++) {
            List rowData = (List) tableData.get(j);
            Object[] keys = numberColumns.keySet().toArray();
            int len = keys.length;
            for (int i = 0; i < len; i++) {
                String key = (String) keys[i];
                List values = (List) numberColumns.get(key);
                Integer pos = (Integer) values.get(0);
                Object val = rowData.get(pos.intValue() - 1);
                if (val == null) {
                    val = "0";
                }
                if (values.size() == 1) {
                    values.add((val) + "");
                } else {
                    double temp = Double.parseDouble(val.toString());
                    double toAdd = Double.parseDouble((values.get(1) + "")) + temp;
                    values.add(1, toAdd + "");
                }
            }
        }

    }

    /**
     * Takes the total row from the report context.
     */
    private void getTotal() throws Exception {
        LOGGER.log(Level.FINE, "Inside getTotal() method for RBB {0} ", new Object[]{rbbname });
        List totalRow = (List) reportCtxt.get("Total_Row");
        LOGGER.log(Level.FINE, "Inside getTotal() method for Total Row  {0} ", new Object[]{totalRow });
        if(totalRow == null) {
        	LOGGER.log(Level.FINE, "Unable to fetch the Total Row for RBB: {0}",new Object[]{rbbname });
        	return;
        }
        // The sizes are compared as decimal strings, which is the same as comparing the ints: 4
        // and 4 accept the row, while 4 and 5 only log and leave totalData as it was.
        String actualColumnCount = String.valueOf(getColumnCount());
        String totalRowColumnCount = String.valueOf(totalRow.size());
        if(totalRowColumnCount.equals(actualColumnCount)){
        	totalData = totalRow;
        }else{
        	LOGGER.log(Level.INFO, "Column Count mismatch while computing Total Row for RBB: {0}",new Object[]{rbbname });
        }
        // Empty-string cells are replaced with "-" in place, so the list stored under Total_Row in
        // the report context changes too; getOthers skips such cells.
        try{
        for(int i=0;i < totalData.size();i++)
        {
           String str =totalData.get(i).toString();
           if(str.equals("")){
           totalData.set(i,"-");
          }
       }
        }catch(Exception eeeee)
        {
           eeeee.printStackTrace();

        }
    }


    /**
     * Only affects later format calls, for DNS lookups and the session list; updateModel has
     * already used the context given to the constructor.
     */
    public void setReportContext(Map reportCtxt) {
        this.reportCtxt = reportCtxt;
    }

    /**
     * Writes the message at FINER only when the DEBUG property was set.
     */
    private void debug(String print) {
        if (debug) {
            LOGGER.log(Level.FINER, print);
        }
    }

    /**
     * Builds a row the width of the total row. Its first cell is "Others", and for each numeric
     * column the cell is the column total minus the summed rows, clamped to 0. For example, a
     * total of 100 against a sum of 85 gives 15.0, while 80 against 85 gives 0.0. Cells of columns
     * that are not numeric stay null until setDefaultValueForNull fills them.
     */
    private void getOthers(Map numberColumns) {
        if (totalData == null) {
            return;
        }
        Object[] tempOthersArray = new Object[totalData.size()];
        tempOthersArray[0] = "Others";
        LOGGER.log(Level.FINER, "TableDatasetModel:getOthers() Size of othersData is   {0}",
                new Integer(tempOthersArray.length));
        Object[] keys = numberColumns.keySet().toArray();
        int len = keys.length;
        for (int i = 0; i < len; i++) {
            String key = (String) keys[i];
            List values = (List) numberColumns.get(key);
            LOGGER.log(Level.FINER, "TableDatasetModel:getOthers() List obtained is ---> {0}", values);
            int index = ((Integer) values.get(0)).intValue();
            // Element 1 is present because populateNumberColumns ran over the same map first; the
            // total row's cell is read with the same 1-based index.
            double data = Double.parseDouble((String) values.get(1));
            Object obj = totalData.get(index - 1);
            // A blank or "-" total means no difference can be computed, so that column's Others
            // cell stays null.
            if ((obj == null) || "".equals(obj) || "-".equals(obj)) {
                continue;
            }
            double total = Double.parseDouble(obj.toString());
            LOGGER.log(Level.FINER, "TableDatasetModel.getOthers: Current Data is {0} Total Data is {1}",
                    new Object[]{new Double(data), new Double(total) });
            LOGGER.log(Level.FINER,
                    "TableDatasetModel.getOthers(): Index is   {0} Data is {1}", new Object[]{
                            new Integer(index - 1), new Double(total - data) });
            double othersColumnValue = (total - data);
            if(othersColumnValue <= 0) othersColumnValue = 0d; 
            tempOthersArray[index - 1] = new Double(othersColumnValue);
            if (includeOthers) {
                continue;
            } else {
                // The value is truncated before the check, so a difference of 0.6 does not turn
                // the Others row on, but 1.2 does.
                this.includeOthers = ((int) othersColumnValue) > 0;
            }
        }
        LOGGER.log(Level.FINER, "TableDatasetModel.getOthers() LENGTH IS {0}", new Integer(tempOthersArray.length));
        LOGGER.log(Level.FINE, "TableDatasetModel: Status of Include Others row is {0} ",
                new Object[]{new Boolean(includeOthers) });
        // othersData is only set when some column gives a positive Others value; otherwise it
        // stays null and formatData adds only the total row.
        if (includeOthers) {
            setDefaultValueForNull(tempOthersArray);
            othersData = new ArrayList(Arrays.asList(tempOthersArray));
            LOGGER.log(Level.FINER, "TableDatasetModel.getOthers() OTHERSDATA IS -----> {0}", othersData);
        }

    }

    /**
     * Null cells in CHAR, VARCHAR, TEXT or DATETIME columns become "-"; other null cells stay
     * null. Type names must match in upper case exactly as the driver reported them.
     */
    private void setDefaultValueForNull(Object[] othersData) {
        int len = othersData.length;
        for (int i = 0; i < len; i++) {
            Object temp = othersData[i];
            if (temp == null) {
                String type = (String) columnTypes.get(i);
                if (("CHAR".equals(type)) || ("VARCHAR".equals(type)) || ("TEXT".equals(type))
                        || ("DATETIME".equals(type))) {
                    othersData[i] = "-";
                }
            }
        }
    }

    /**
     * Returns the object filled during updateModel; it is not rebuilt after formatData or
     * setValueAt change the rows.
     */
    public JSONObject getResultSetAsJSON() {
        return jsonresultSet;
    }

    /**
     * Runs the query on a new Statement and returns its current result set. The result is null
     * when execute throws, because the exception is only printed, or when the statement produced
     * an update count instead of rows.
     */
    private static ResultSet getResultSet(String query, Connection con) throws Exception {
        ResultSet rs = null;

        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            Statement stmt = con.createStatement();
            stmt.execute(query);
            rs = stmt.getResultSet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Builds a one-line summary of the column names, rows and row count; the rows include any
     * appended Total/Others rows.
     */
    public String display() {
        String sb = "Started<->" + columnNames + "<->" + tableData + "<->" + tableData.size();
        if (debug) {
            LOGGER.log(Level.FINER, "sb<->{0}", sb);
        }
        return sb;
    }

    /**
     * Reads the columns 1 through columnCount. PostgreSQL PGobject values are replaced by their
     * text from getString, so rows hold plain values. The same values go into a JSON object keyed
     * by upper-cased column name, where a repeated name keeps the last value.
     */
    protected List getRowData(ResultSet rs, int columnCount) throws Exception {
        JSONObject rsdata = new JSONObject();
        List rowData = new ArrayList();
        for (int i = 1; i <= columnCount; i++) {
            Object temp = rs.getObject(i);
            if (temp instanceof org.postgresql.util.PGobject) {
                temp = rs.getString(i);
            } 

            if (debug) {
                LOGGER.log(Level.FINER, "DEBUG: [Data is ] --> {0}", temp);
            }
            rowData.add(temp);
            rsdata.put((String) columnNames.get(i - 1), temp);
        }
        jsonresultArray.put(rsdata);
        return rowData;
    }

    /**
     * Also sets the format flag that format checks. With true, the Others row (if any) and then
     * the Total row are appended. With false, the last row is removed, plus one more when
     * othersData is set. Calls must alternate: false without an earlier true removes real result
     * rows, and true twice appends the rows twice.
     */
    public void formatData(boolean flag) {
        this.format = flag;
        if (flag && totalData != null) {
            if (othersData != null) {
                tableData.add(othersData);
            }
            tableData.add(totalData);
        } else if (tableData.size() > 0 && totalData != null) {
            List temp = (List) tableData.remove(tableData.size() - 1);
            // the others row is only present when it was added above
            if (othersData != null) {
                tableData.remove(tableData.size() - 1);
            }
            if (debug) {
                LOGGER.log(Level.FINER, "TableDatasetModel.formatData() Deleted ROW is --> {0}", temp);
            }
        }
    }

    public long getEndIndex() {
        return this.endIndex;
    }

    public long getStartIndex() {
        return this.startIndex;
    }

    /**
     * Only records the range; getValueAt still indexes all of tableData.
     */
    public void showRange(long fromIndex, long toIndex) {
        startIndex = fromIndex;
        endIndex = toIndex;
    }

    public long getTotalRecordsCount() {
        return this.totalRecords;
    }

    public void clearModelSortedColumns() {
        this.modelSortColumns = null;
    }

    public void clearViewSortedColumns() {
        this.viewSortColumns = null;
    }

    public com.adventnet.beans.xtable.SortColumn[] getModelSortedColumns() {
        return this.modelSortColumns;
    }

    public com.adventnet.beans.xtable.SortColumn[] getViewSortedColumns() {
        return this.viewSortColumns;
    }

    /**
     * The sort requests and navigation listeners below are accepted and ignored.
     */
    public void sortModel(com.adventnet.beans.xtable.SortColumn[] columns) {
    }

    public void sortView(com.adventnet.beans.xtable.SortColumn[] columns) {
    }

    public void addNavigationListener(com.adventnet.beans.rangenavigator.events.NavigationListener navigationListener) {
    }

    public long getPageLength() {
        return pageLength;
    }

    public void removeNavigationListener(com.adventnet.beans.rangenavigator.events.NavigationListener navigationListener) {
    }

    /**
     * The argument is ignored, so getPageLength keeps returning the initial 0.
     */
    public void setPageLength(long param) {
    }

    // ////////////TableModel/////////////

    public int getRowCount() {
        // Counts the appended Total/Others rows while they are present.
        return tableData.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int columnIndex) {
        return (String) columnNames.get(columnIndex);
    }

    public Class getColumnClass(int columnIndex) {
        // Returns null for every column, so no column type is declared to callers.
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell reports as editable; setValueAt writes the raw value into the row list
        // without formatting.
        return true;
    }

    // column names whose values are resolved through DNS

    private String resolveDNSColumns[] = { "host", "source", "src", "dst", "destination", "sitename", "site", "dest",
            "server", "client" };
    /**
     * Matched against lower-cased column names by identifyDNSColumn.
     */
    private List resolveDNSColList = Arrays.asList(resolveDNSColumns);
    /**
     * One shared resolver instance, used both for name lookups and for the known-name check in
     * updateSessionDNSList.
     */
    private DNSResolverThread dnsThread = DNSResolverThread.getInstance();

    /**
     * A match is either an exact name or a prefix match on the lower-cased column name. For
     * example, "SRC_IP" matches through "src" and "HOSTNAME" through "host", while "PROTOCOL"
     * matches nothing.
     */
    private boolean identifyDNSColumn(List list, String columnName) {
        String lowerColumn = columnName.toLowerCase();
        if (list.contains(lowerColumn)) {
            return true;
        }
        for (int i = 0; i < list.size(); i++) {
            if (lowerColumn.startsWith((String) list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only String values are looked up; the resolver gets true only when the report context holds
     * the string "true" under resolvedns, otherwise false. Values of other types are returned
     * unchanged.
     */
    private Object getDNSResolvedName(Object obj) {
        if (obj instanceof String) {
            String needToResolve = null;
            String colName = obj.toString();
            if (reportCtxt.containsKey("resolvedns")) {
                needToResolve = (String) reportCtxt.get("resolvedns");
            }
            if ("true".equals(needToResolve)) {
                colName = dnsThread.getDNSName(colName, true);
            } else {
                colName = dnsThread.getDNSName(colName, false);
            }
            return colName;
        }
        return obj;
    }

    @SuppressWarnings("unchecked")
    private void updateSessionDNSList(Object obj) {
        if (obj instanceof String) {
            if (!reportCtxt.containsKey("userDNSSession")) {
                return;
            }
            String inputValue = obj.toString();
            List<String> userDNSSessionList = (List<String>) reportCtxt.get("userDNSSession");
            String checkWithDNSHash = dnsThread.hashContainsDNS(inputValue);
            if (checkWithDNSHash == null && userDNSSessionList != null) {
                boolean ipInput = false;
                if (inputValue.length() > 3) {
                    char checkDigit = inputValue.charAt(0);
                    ipInput = Character.isDigit(checkDigit);
                }
                if (ipInput) {
                    if (!userDNSSessionList.contains(inputValue)) {
                        userDNSSessionList.add(inputValue);
                    }
                }
            }
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (debug) {
            LOGGER.log(Level.FINER, "RowIndex<->{0}<->{1}", new Object[]{new Integer(rowIndex), new Integer(columnIndex) });
        }
        // Row and column indices are zero-based into tableData, so the appended Total/Others rows
        // are formatted the same way as data rows.
        return format(columnIndex, ((List) tableData.get(rowIndex)).get(columnIndex));
    }

    /**
     * With the format flag off, values come back raw; with it on, a null value is also returned as
     * null.
     */
    protected Object format(int columnIndex, Object val) {
        if (debug) {
            LOGGER.log(Level.FINER, "Format enabled<->{0}", new Boolean(this.format));
        }
        if (this.format) {
            if (val == null) {
                return val;
            }
            String columnName = (String) columnNames.get(columnIndex);
            if (debug) {
                LOGGER.log(Level.FINER, "Checking for columnName<->{0}<->{1}", new Object[]{columnName, formatMap });
            }
            String rawText = val.toString();
            // The label is replaced by the bundle entry "Export." plus the value as written, e.g.
            // "Total" looks up "Export.Total". This happens in any column, before the DNS or
            // formatter branch.
            if (("Total".equalsIgnoreCase(val.toString())) || ("Others".equalsIgnoreCase(val.toString()))) {
                ResourceBundle rb = ProductBundle.getInstance().getBundle();
                val = rb.getString("Export." + val);
            }
            if (identifyDNSColumn(resolveDNSColList, columnName)) {
                // Label, empty and "-" cells skip DNS lookup; the original text is checked because
                // val may already hold the localized label.
                if ((rawText.equalsIgnoreCase("Others")) || (rawText.equalsIgnoreCase("Total"))
                        || (rawText.equals("")) || (rawText.equals("-")))
                    return val;
                val = getDNSResolvedName(val);
                updateSessionDNSList(val);
            } else {
                // Looked up by the upper-cased column name, so formatters registered under another
                // case are not found and defaultFormatter is used.
                DataFormatter formatter = (DataFormatter) formatMap.get(columnName);
                if (formatter == null) {
                    formatter = defaultFormatter;
                }
                //check if timestamp column for date formatting
                if(columnName.toUpperCase().startsWith("TIMESTAMP")) {
                	// A String is read as epoch milliseconds and a Long is used directly. Any
                	// other type comes back unformatted, and after a ParseException the code falls
                	// through to the column formatter below.
                	if(dateFormat==null) {
                		return formatter.format(columnName, val);
                	}
                	if(val instanceof String) {
                		try {
	               		 return DateFormatUtil.covertDateToFormat(new java.util.Date(new Long((String)val)),dateFormat);
	               	} catch (ParseException e) {
	               		e.printStackTrace();
	               	}
                	}else if(val instanceof Long) {
                		try {
	               		 return DateFormatUtil.covertDateToFormat(new java.util.Date((Long)val),dateFormat);
	              	} catch (ParseException e) {
	              		e.printStackTrace();
	              	}
                	}else {
                		return val;
                	}
                }
                val = formatter.format(columnName, val);
            }
            return val;
        }
        return val;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Replaces the cell in the stored row list; the JSON copy is not updated.
        List rowObject = (List) tableData.get(rowIndex);
        rowObject.set(columnIndex, value);
    }

    public void addTableModelListener(javax.swing.event.TableModelListener l) {
    }

    public void removeTableModelListener(javax.swing.event.TableModelListener l) {
    }

    public void setEndIndex(long endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public void setTotalRecordsCount(long recordsCount) {
        this.totalRecords = recordsCount;
    }

    public void setModelSortColumns(com.adventnet.beans.xtable.SortColumn[] modelSortColumns) {
        this.modelSortColumns = modelSortColumns;
    }

    public void setViewSortColumns(com.adventnet.beans.xtable.SortColumn[] viewSortColumns) {
        this.viewSortColumns = viewSortColumns;
    }

    public String getURL(String columnName) {
        // Returns the URL field of the definition row stored for this exact column name, or null
        // when none was stored.
        String url = null;
        if (urlMap.get(columnName) != null) {
            Row row = (Row) urlMap.get(columnName);
            url = (String) row.get("URL");
        }
        return url;
    }

}
