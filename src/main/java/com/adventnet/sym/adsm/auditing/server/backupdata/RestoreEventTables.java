/*
 * A command-line restore that brings archived event tables back into use. Loading the class
 * initializes persistence from the server's conf directory. main then calls restoreTables, which
 * reads every backup meta row whose directory contains EventBackup. For each row it recreates the
 * table, inserts a matching audmetatable row with status SUCCESS and deletes the backup meta row.
 * Each row passes between these methods as a HashMap keyed by column name, so the keys written in
 * getBackupTables must match those read by the other methods.
 */
package com.adventnet.sym.adsm.auditing.server.backupdata;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class RestoreEventTables {

    static {
        try {

            // Runs once when the class loads, before main, so the database layer is ready for
            // every later connection; the server.home system property must point at the
            // installation.
            String confFileDir = System.getProperty("server.home") + "/conf/"; // No I18N
            PersistenceInitializer.initializeDB(confFileDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static HashMap createTableCache = new HashMap();

    public static void main(String[] args) {
        try {
            restoreTables();
            // restoreTables catches its own exceptions, so the exit status is 1 only for
            // exceptions that escape it.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * This function is responsible to restore all archived (Event) tables. For each table listed in the backup meta table it
     * recreates the table, adds its entry to the meta table and deletes its entry from the backup meta table.
     */
    public static void restoreTables() {
        // One connection and statement are shared by every entry in the loop; getBackupTables
        // opens and closes its own connection.
        Connection connection = null;
        Statement statement = null;

        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            ArrayList<HashMap> fileList = getBackupTables();
            for (Object object : fileList) {
                HashMap hashMap = (HashMap) object;
                // Per entry, the order is recreate, then insert into audmetatable, then delete
                // from the backup meta table. An exception from recreateTable or from the delete
                // ends the loop, and later entries stay in the backup meta table.
                RestoreUtil.recreateTable(hashMap);
                addMetaTableEntries(hashMap, connection);
                deleteBackupMetaTableEntries(hashMap, statement);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException se) {
                // Failed to close statement
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException se) {
                // Failed to close connection
            }
        }
    }

    /**
     * Failures are printed and swallowed here, so restoreTables goes on to delete the backup meta
     * row even when this insert fails.
     */
    public static void addMetaTableEntries(HashMap hashMap, Connection connection) throws Exception {
        // Add the restored table's entry to audmetatable
        PreparedStatement preparedStatement = null;
        try {
            // Insert into Meta Table
            preparedStatement = connection.prepareStatement("INSERT INTO audmetatable (TABLE_NAME, START_TIME, END_TIME, START_INDEX, END_INDEX, LOOKUP_TABLENAME, STATUS) VALUES (?,?,?,?,?,?,? )");
            preparedStatement.setString(1, (String) hashMap.get("TABLE_NAME"));
            // The casts unbox the values stored by getBackupTables; a missing key throws
            // NullPointerException, which the catch below prints.
            preparedStatement.setLong(2, (Long) hashMap.get("START_TIME"));
            preparedStatement.setLong(3, (Long) hashMap.get("END_TIME"));
            preparedStatement.setLong(4, (Long) hashMap.get("START_INDEX"));
            preparedStatement.setLong(5, (Long) hashMap.get("END_INDEX"));
            preparedStatement.setString(6, (String) hashMap.get("LOOKUP_TABLENAME"));
            preparedStatement.setString(7, "SUCCESS");
            // The batch holds this single row only.
            preparedStatement.addBatch();
            preparedStatement.executeBatch();
            preparedStatement.close();
        } catch (Exception exp) {

            exp.printStackTrace();
        } finally {
            try {
                if (preparedStatement != null) {
                    // Closing again covers the path where an exception skipped the close inside
                    // the try.
                    preparedStatement.close();
                }
            } catch (SQLException se) {
                // Failed to close prepared statement
            }
        }
    }

    /**
     * This function is responsible to delete the entry of a restored table from AUDBackUpMetaTable.
     *
     * @throws Exception
     */
    public static void deleteBackupMetaTableEntries(HashMap hashMap, Statement statement) throws Exception {
        // Rows are matched on both the table name and the lookup table name, so every row with
        // that pair is removed. The caller's statement is used and left open.
        String tableName = (String) hashMap.get("TABLE_NAME");
        String lookupTableName = (String) hashMap.get("LOOKUP_TABLENAME");
        String query = "DELETE FROM AUDBackUpMetaTable WHERE TABLE_NAME='" + tableName + "' AND LOOKUP_TABLENAME='" + lookupTableName + "'";
        System.out.println("Deleting Backup Meta Table Entry : " + query);
        QueryUtil.executeUpdate("Deleting Backup Meta Table Entry", statement, query);
    }

    private static ArrayList<HashMap> getBackupTables() {
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        ArrayList<HashMap> fileList = new ArrayList<HashMap>();
        try {
            // Only rows whose backup directory contains EventBackup are restored, in order of
            // lookup table name, which fixes the order used by restoreTables.
            String query = "SELECT * FROM AUDBackUpMetaTable where BASE_DB_BACKUP_DIRECTORY like '%EventBackup%' order by LOOKUP_TABLENAME"; // No I18N
            System.out.println("query is :" + query);
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            resultSet = QueryUtil.executeQuery("Getting Backup meta tables :", statement, query);

            while (resultSet.next()) {
                HashMap hashMap = new HashMap();
                hashMap.put("TABLE_NAME", resultSet.getString("TABLE_NAME"));
                // For SQL NULL, getLong and getInt give 0, so the later unboxing in
                // addMetaTableEntries does not fail for these keys.
                hashMap.put("START_TIME", resultSet.getLong("START_TIME"));
                hashMap.put("END_TIME", resultSet.getLong("END_TIME"));
                hashMap.put("START_INDEX", resultSet.getLong("START_INDEX"));
                hashMap.put("END_INDEX", resultSet.getLong("END_INDEX"));
                hashMap.put("LOOKUP_TABLENAME", resultSet.getString("LOOKUP_TABLENAME"));
                hashMap.put("FILE_NAME", resultSet.getString("FILE_NAME"));
                hashMap.put("BASE_DB_BACKUP_DIRECTORY", resultSet.getString("BASE_DB_BACKUP_DIRECTORY"));
                hashMap.put("NEW_COL_ADDN_STATUS", resultSet.getInt("NEW_COL_ADDN_STATUS"));
                hashMap.put("PASSWORD", resultSet.getString("PASSWORD"));  //No I18N
                fileList.add(hashMap);
            }

        } catch (Exception e) {
            // On any error the rows read so far are returned; if the query itself fails, that is
            // an empty list.
            e.printStackTrace();
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException se) {
                // Failed to close result set
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException se) {
                // Failed to close statement
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException se) {
                // Failed to close connection
            }
        }
        return fileList;
    }

}
