/*
 * Builds the column layout used to export one custom view's rows: which columns appear, their
 * localized header text, where each sits in the view's SQL select list, and a formatting operation
 * per column. The constructor runs three steps in a fixed order. constructColumnList loads and
 * filters the columns, and constructColCount counts the headers that will be written.
 * constructColInfo then uses that count to size colHeaders, and fills columnIndexMapping and
 * columnOps. Nothing is built when the view id is 0 or the SQL is null.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection;

import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ExportUtil;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformer;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformerAPI;
import com.adventnet.sym.adsm.common.server.export.AdapExporterUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Sheet {
    protected static Logger logger = Logger.getLogger("Sheet");
    /**
     * Localized display names of the non-background columns, packed in column-list order; its
     * length is colCount.
     */
    String[] colHeaders = null;
    /**
     * Indexed by position in columnList; holds the index of the matching column in the SQL header
     * list, and stays null where no header matched.
     */
    Integer[] columnIndexMapping = null;
    /**
     * Keyed by the SQL header index of a column, or by its list position when no header matched;
     * each value holds an "operation" key and sometimes a "param" key.
     */
    Hashtable<Integer, Hashtable<String, String>> columnOps = new Hashtable<Integer, Hashtable<String, String>>();
    Csv csvObject = null;
    int colCount = 0;
    /**
     * Each map describes one column through keys such as COLUMNALIAS, BGCOLUMN, TRANSFORMER,
     * DATE_FORMAT, DISPLAYNAME and COLUMN_CONF_ID.
     */
    ArrayList<HashMap> columnList = new ArrayList<HashMap>();
    /**
     * Set to the index of the ATTRIBUTES_TEXT column, which gets no operation of its own; stays
     * null if the view has no such column.
     */
    Integer referenceColumnIndex = null;
    /**
     * Looked up once at class load; for this view, a column at list position 1 is matched to the
     * API_NAME header and shown even if flagged as background.
     */
    private static Long cloudCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55036");

    Sheet(final Csv sheetObjs) {
        this.csvObject = sheetObjs;
        if ((this.csvObject.cvId != 0L) && (this.csvObject.sqlString != null)) {
            try {
                // The order matters: the count must exist before constructColInfo sizes
                // colHeaders, and both depend on the list built first.
                this.constructColumnList();
                this.constructColCount();
                this.constructColInfo();
            } catch (Exception ex) {
                logger.log(Level.INFO, "{0}", new Object[]{this.csvObject.cvId});
                ex.printStackTrace();
            }
        }

    }

    void constructColumnList() {
        // Fetches the view's visible columns, then three ExportUtil filters edit that list in
        // place before it is stored.
        ArrayList<HashMap> colList = AUDCustomViewAPI.getInstance().getVisibleColumnList(this.csvObject.cvId, true);
        ExportUtil.removecolumnadfs(colList);
        ExportUtil.removeColumnComputers(colList);
        ExportUtil.removeColumnAlerts(colList);
        this.columnList = colList;
    }

    /**
     * Counts the headers that constructColInfo will write, applying the same visibility rules as
     * that method, so the header array is sized to fit.
     */
    void constructColCount() {
        for (int j = 0; j < this.columnList.size(); j++) {

            HashMap columnMap = this.columnList.get(j);
            Boolean isBgColumn = (Boolean) columnMap.get("BGCOLUMN");
            String columnName = (String) columnMap.get("COLUMNALIAS");
            String transformervalue = (String) columnMap.get("TRANSFORMER");
            // These four aliases count before the background test because constructColInfo forces
            // them visible whatever their BGCOLUMN flag says.
            if (columnName.equalsIgnoreCase("MACHINE_TYPE") || columnName.equalsIgnoreCase("MACHINE_TYPE_LONG") || columnName.equalsIgnoreCase("ADMIN_STATUS")
                    || columnName.equalsIgnoreCase("EVENT_FETCH_MODE")) {
                this.colCount++;
            }
            // Security-descriptor columns under a permission transformer are treated as background
            // here, matching constructColInfo, which marks them BGCOLUMN and writes no header for
            // them.
            if ((transformervalue.endsWith("PermissionTransformer")) && (columnName.equals("ORIGINAL_SEC_DESC") || columnName.equals("NEW_SEC_DESC"))) {
                isBgColumn = true;
            }

            // Example: in the cloud view, an API_NAME column at list position 1 with BGCOLUMN true
            // still adds one to the count.
            if (!isBgColumn || (this.csvObject.cvId.equals(cloudCvId) && columnName.equalsIgnoreCase("API_NAME") && (j == 1))) {
                this.colCount++;
            }
        }
    }

    void constructColInfo() throws Exception {
        // The null check makes the method build its results only once per instance.
        if (this.columnIndexMapping == null) {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
            // The header names are taken from the SQL string, so a column can be matched to its
            // select position even when the two lists are in different orders.
            final String[] headerColumns = AdapExporterUtil.getHeaderColumns(this.csvObject.sqlString);
            this.columnIndexMapping = new Integer[headerColumns.length];

            int c = 0;
            this.colHeaders = new String[this.colCount];

            for (int j = 0; j < this.columnList.size(); j++) {

                final HashMap columnMap = this.columnList.get(j);
                final String columnName = (String) columnMap.get("COLUMNALIAS");
                // Falls back to the list position when no SQL header matches the alias.
                int columnIndex = j;

                // Every header is compared, so when several headers match, the last one decides
                // the index.
                for (int k = 0; k < headerColumns.length; k++) {
                    String column = headerColumns[k];
                    // Drops the table qualifier and any double quotes or backticks; for example
                    // t."USER_NAME" becomes USER_NAME before it is compared with the alias.
                    if (column.indexOf(".") != -1) {
                        column = column.substring(column.indexOf(".") + 1);
                    }
                    column = column.replace("\"", "");
                    column = column.replace("`", "");
                    if (column.equalsIgnoreCase(columnName) || (this.csvObject.cvId.equals(cloudCvId) && column.equalsIgnoreCase("API_NAME") && (j == 1))) {
                        columnIndex = k;
                        this.columnIndexMapping[j] = k;
                    }
                }

                String dateFormat = (String) columnMap.get("DATE_FORMAT");
                // A fixed pattern replaces any configured format for this column.
                if (columnName.equalsIgnoreCase("RECENT_EVENT_TIME")) {
                    dateFormat = "MMM dd,yyyy hh:mm:ss a";
                }
                final Long columnConfId = (Long) columnMap.get("COLUMN_CONF_ID");
                Boolean isBgColumn = (Boolean) columnMap.get("BGCOLUMN");
                String transformervalue = (String) columnMap.get("TRANSFORMER");
                ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);
                // One table per column; several checks below may write to it, and a later
                // "operation" overwrites an earlier one. For example, a background STATUS column
                // ends up as BGCOLUMN, not I18N.
                final Hashtable<String, String> columnOperation = new Hashtable<String, String>();
                // Keeps the cloud view's API_NAME column visible, matching the count made in
                // constructColCount.
                if (columnName.equalsIgnoreCase("API_NAME") && (this.csvObject.cvId.equals(cloudCvId))) {
                    isBgColumn = false;
                }
                if (columnName.equalsIgnoreCase("IS_ENABLED")) {
                    columnOperation.put("operation", "IS_ENABLED");
                    this.columnOps.put(columnIndex, columnOperation);
                }
                if (columnName.equalsIgnoreCase("machine_type") || columnName.equalsIgnoreCase("machine_type_long")) {
                    isBgColumn = false;
                    columnOperation.put("operation", "MACHINE_TYPE");
                    // The machine type of the export is passed as the operation's parameter, as a
                    // string.
                    columnOperation.put("param", String.valueOf(this.csvObject.machineType));
                    this.columnOps.put(columnIndex, columnOperation);
                }
                if (columnName.equalsIgnoreCase("admin_status")) {
                    isBgColumn = false;
                    columnOperation.put("operation", "ADMIN_STATUS");
                    this.columnOps.put(columnIndex, columnOperation);
                }
                if (columnName.equalsIgnoreCase("TIME_PERIOD")) {
                    columnOperation.put("operation", "TIME_PERIOD");
                    this.columnOps.put(columnIndex, columnOperation);
                }
                if (columnName.equalsIgnoreCase("EVENT_FETCH_MODE")) {
                    isBgColumn = false;
                    columnOperation.put("operation", "EVENT_FETCH_MODE");
                    this.columnOps.put(columnIndex, columnOperation);
                }
                if (columnName.equalsIgnoreCase("ATTRIB_VALUE") || columnName.equalsIgnoreCase("SETTING_VALUE")) {
                    isBgColumn = false;
                    columnOperation.put("operation", "ATTRIB_VALUE");
                    this.columnOps.put(columnIndex, columnOperation);
                }
                if (columnName.equalsIgnoreCase("MESSAGE") || columnName.equalsIgnoreCase("STATUS")) {
                    columnOperation.put("operation", "I18N");
                    this.columnOps.put(columnIndex, columnOperation);
                }
                // Background wins. Otherwise a missing date format, or one equal to STATUS or
                // LANG, selects an alias-specific operation, and any other value becomes a
                // DATE_FORMAT operation carrying the pattern.
                if (isBgColumn) {
                    columnOperation.put("operation", "BGCOLUMN");
                    this.columnOps.put(columnIndex, columnOperation);
                } else if ((dateFormat == null) || dateFormat.equalsIgnoreCase("STATUS") || dateFormat.equalsIgnoreCase("LANG")) {
                    // Matches on the class name of the transformer configured for this column's
                    // conf id.
                    if (columnName.equals("OBJECT_GUID") && transformer.getClass().getName().endsWith("GPOSettingsTransformer")) {
                        columnOperation.put("operation", "GPOSettingsTransformer");
                        this.columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("ACCESS_TYPE") && "ADAPUserAuditInfo".equals((String) columnMap.get("TABLEALIAS"))) {
                        columnOperation.put("operation", "TDUtil_getAccessType");
                        this.columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("EVENT_TYPE") && "ADAPUserAuditInfo".equals((String) columnMap.get("TABLEALIAS"))) {
                        columnOperation.put("operation", "TDUtil_getEventType");
                        this.columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("SEVERITY") && ("ADAPUserAuditInfo".equals((String) columnMap.get("TABLEALIAS")) || this.csvObject.cvId.compareTo((Long) columnMap.get("CV_ID")) == 0)) {
                        columnOperation.put("operation", "TDUtil_getSeverityText");
                        this.columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("ATTRIBUTES_TEXT")) {
                        // Only the index is recorded; any operation already stored for this index
                        // by the checks above is left in place.
                        referenceColumnIndex = columnIndex;
                    } else if ((transformervalue.endsWith("PermissionTransformer")) && (columnName.equals("ATTRIBUTES_NEW_VALUE") || columnName.equals("ATTRIBUTES_OLD_VALUE"))) {
                        columnOperation.put("operation", "check_Refernce_Column");
                        this.columnOps.put(columnIndex, columnOperation);
                    } else if ((transformervalue.endsWith("PermissionTransformer")) && (columnName.equals("ORIGINAL_SEC_DESC") || columnName.equals("NEW_SEC_DESC"))) {
                        columnOperation.put("operation", "BGCOLUMN");
                        // Setting the flag here means the loop writes no header for this column,
                        // consistent with the count.
                        isBgColumn = true;
                        this.columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("GPO_NAME")) {
                        columnOperation.put("operation", "GPONAME");
                        this.columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("POLICY_SET")) {
                        columnOperation.put("operation", "POLICY_SET");
                        this.columnOps.put(columnIndex, columnOperation);
                    }
                } else {
                    columnOperation.put("operation", "DATE_FORMAT");
                    columnOperation.put("param", dateFormat);
                    this.columnOps.put(columnIndex, columnOperation);
                }
                // The header counter c advances only for visible columns, so the headers are
                // packed with no gaps for background columns.
                if (!isBgColumn) {
                    this.colHeaders[c++] = rb.getString((String) columnMap.get("DISPLAYNAME"));
                }
            }
        }

    }
}
