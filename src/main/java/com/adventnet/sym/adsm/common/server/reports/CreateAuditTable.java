/*
 * Creates an audit table at run time from the column, index and foreign key layout kept for it in
 * AuditMgmtUtil.auditTables. create fills the definition through fillColumns, adds an AUDIT_ID
 * BIGINT primary key with its own value generator, and hands the definition to the persistence
 * layer under the adssp module. It returns whether creation succeeded, which AuditLog uses to
 * decide whether to write a row.
 */
package com.adventnet.sym.adsm.common.server.reports;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.adssp.server.reports.AuditMgmtUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CreateAuditTable {

    public static boolean create(String tableName) {

        Logger logger = Logger.getLogger(CreateAuditTable.class.getName());
        try {

            TableDefinition tableDef = new TableDefinition();
            tableDef.setTableName(tableName);

            // fillColumns catches its own exceptions, so a missing or malformed layout does not
            // stop this method; creation goes on with whatever columns were added before the
            // failure.
            CreateAuditTable.fillColumns(tableDef); // Creating the columns

            ColumnDefinition keyCol = new ColumnDefinition();
            keyCol.setColumnName("AUDIT_ID");
            keyCol.setDescription("Unique ID");
            keyCol.setDataType("BIGINT");
            keyCol.setNullable(false);

            // The generator is named after the table, so each audit table has its own AUDIT_ID
            // sequence.
            UniqueValueGeneration uniq = new UniqueValueGeneration();
            uniq.setGeneratorName(tableName + ".AUDIT_ID");
            uniq.setNameColumn("AUDIT_ID");
            keyCol.setUniqueValueGeneration(uniq);

            tableDef.addColumnDefinition(keyCol);

            PrimaryKeyDefinition pkDef = new PrimaryKeyDefinition();
            // The constraint name is the table name, then _PK, then the current millisecond clock
            // value.
            pkDef.setName(tableName + "_PK" + System.currentTimeMillis());
            pkDef.addColumnName("AUDIT_ID");
            pkDef.setTableName(tableName);
            tableDef.setPrimaryKey(pkDef);

            CommonUtil.getPersistence().createTable("adssp", tableDef);

            return true;
        }
        catch (Exception e) {
            // Any exception while building or creating the table returns false, so AuditLog skips
            // writing; the message is also logged at INFO.
            e.printStackTrace();
            String message = e.getMessage();
            logger.log(Level.INFO, "Exception message :  " + message);
            return false;
        }
    }

    /**
     * Looks up the layout by the upper-cased table name, so SSPUserAttemptsAudit is found under
     * SSPUSERATTEMPTSAUDIT. The layout must hold a COLUMNS object and an INDEX String[], and may
     * hold an FK String[][]. Any missing required piece throws and ends the fill early.
     */
    private static void fillColumns(TableDefinition def) {
        try {
            String tableName = def.getTableName().toUpperCase();
            // Called before auditTables is read; its return value is not used.
            AuditMgmtUtil.getInstance();
            JSONObject table = (JSONObject) AuditMgmtUtil.auditTables.get(tableName);

            JSONObject columns = table.getJSONObject("COLUMNS");
            String[] columnNames = JSONObject.getNames(columns);
            String[] indexColumns = (String[]) table.get("INDEX");

            // Columns are added in the order JSONObject.getNames returns their keys. Each may give
            // type, desc, length, default and nullable, and nullable defaults to true.
            for (int i = 0; i < columnNames.length; i++) {
                ColumnDefinition coldef = new ColumnDefinition();
                JSONObject column = columns.getJSONObject(columnNames[i]);
                boolean nullable = true;
                String type = column.optString("type", null);

                coldef.setColumnName(columnNames[i]);
                coldef.setDescription(column.optString("desc", null));
                coldef.setDataType(type);

                if (column.has("length")) {
                    coldef.setMaxLength(column.getInt("length"));
                }
                // A default is applied only for BIGINT and INTEGER, read as an int, or for NCHAR,
                // read as a string; a default on any other type is ignored.
                if (column.has("default")) {
                    if (type.equalsIgnoreCase("BIGINT") || type.equalsIgnoreCase("INTEGER")) {
                        coldef.setDefaultValue(column.getInt("default"));
                    }
                    if (type.equalsIgnoreCase("NCHAR")) {
                        coldef.setDefaultValue(column.optString("default", null));
                    }
                }
                if (column.has("nullable")) {
                    nullable = column.getBoolean("nullable");
                }
                coldef.setNullable(nullable);
                def.addColumnDefinition(coldef);
            }

            // Each INDEX entry becomes a single-column index named after the column, then Index,
            // then a millisecond timestamp.
            for (int i = 0; i < indexColumns.length; i++) {
                IndexDefinition iDef = new IndexDefinition();
                iDef.addColumn(indexColumns[i]);
                iDef.setName(indexColumns[i] + "Index" + System.currentTimeMillis());
                def.addIndex(iDef);
            }

            if (!table.has("FK")) {
                return;
            }
            // Each FK row is a pair: the referenced table at position 0 and the referenced column
            // at position 1.
            String[][] fk = (String[][]) table.get("FK");

            if (fk != null) {
                for (int i = 0; i < fk.length; i++) {
                    String refTable = fk[i][0];
                    String refColumn = fk[i][1];
                    TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(refTable);
                    ColumnDefinition rcd = tableDefinition.getColumnDefinitionByName(refColumn);
                    // The local column copies the referenced column's name, type, display name and
                    // length, so the audit table's key column has the same name as the column it
                    // points to. Its table name is the upper-cased form.
                    ColumnDefinition cd = new ColumnDefinition();
                    cd.setColumnName(rcd.getColumnName());
                    cd.setTableName(tableName);
                    cd.setDataType(rcd.getDataType());
                    cd.setDisplayName(rcd.getDisplayName());
                    cd.setMaxLength(rcd.getMaxLength());
                    cd.setKey(true);
                    cd.setRootColumn(rcd);
                    ForeignKeyColumnDefinition fkc = new ForeignKeyColumnDefinition();
                    fkc.setLocalColumnDefinition(cd);
                    fkc.setReferencedColumnDefinition(rcd);
                    ForeignKeyDefinition fkDef = new ForeignKeyDefinition();
                    fkDef.setName(tableName + "_FK" + System.currentTimeMillis());
                    fkDef.setMasterTableName(refTable);
                    fkDef.setBidirectional(false);
                    fkDef.addForeignKeyColumns(fkc);
                    fkDef.setConstraints(1);
                    def.addForeignKey(fkDef);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
