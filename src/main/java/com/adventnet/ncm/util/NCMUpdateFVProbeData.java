/*
 * Loads firmware-vulnerability table data, received as delimited text, into the local database on
 * a worker thread. The details map must hold a "DataObject" map: its "File_version" entry is a
 * Double and every other entry maps a table name to that table's row text. Rows are split on CRLF
 * </EOR> CRLF and columns on a tab set between NUL characters. For each table with more than one
 * row, the table is emptied, each row becomes an INSERT statement built from the column types of a
 * Row of that table, and the statements run in batches. The outcome is then recorded through
 * NCMFVDBSyncHandler.updateLastOperationDet.
 */
package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.NCMFVDBSyncHandler;
import com.adventnet.persistence.Row;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

class NCMUpdateFVProbeData implements Runnable 
{
    HashMap details = null;
    private static final Logger LOGGER = Logger.getLogger(CheckFirmwareVulnerabilityAndUpadteDB.class.getName());
    
    public NCMUpdateFVProbeData(HashMap details)
    {
        this.details = details;
    }

    @Override
    public void run() 
    {
        Statement stmt = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try
        {
            HashMap map = (HashMap)details.get("DataObject");
            conn = relapi.getConnection();
            stmt = conn.createStatement();
            // The cast unboxes, so the entry must be a Double. Anything else throws into the outer
            // catch, and no status is recorded.
            double fileVersion = (double)map.get("File_version");
            // Removed so the loop sees only table entries; this changes the caller's map.
            map.remove("File_version");
            Row rowObj = null;
            String[] rowArr = null;
            String colVal = null, tableName = null, tableVal = null;
            boolean batchFailed = false;
            for(Object keyObj : map.keySet())
            {
                tableName = (String)keyObj;
                rowObj = new Row(tableName);
                List<String> colTypeArr = rowObj.getColumnTypes();
                tableVal = (String)map.get(tableName);
                rowArr = tableVal.split("\r\n</EOR>\r\n");
                int numberOfRows = rowArr.length;
                LOGGER.severe("################################# RECIEVED DATA from Central "+keyObj.toString()+" | size = " + numberOfRows);
                int queryCount = 0;
                // Text with a single row, including empty text, which split returns as one
                // element, leaves the table neither deleted nor loaded.
                if(numberOfRows > 1) //Only if it has more than one row of data import
                {
                    NCMFirmwareVulnerabilityUtil.getInstance().deleteTable(tableName);
                    for(int rowInd = 0; rowInd < numberOfRows;rowInd++)
                    {
                        colVal = rowArr[rowInd];
                        // A limit of -1 keeps trailing empty fields, so every column gets an
                        // entry. A row with fewer fields than columns throws
                        // ArrayIndexOutOfBoundsException, which ends the whole run in the outer
                        // catch.
                        String[] colArr = colVal.split("\0\0\t\0\0", -1) ;
                        int numberOfCol = colTypeArr.size();
                        StringBuilder sb = new StringBuilder("INSERT INTO ").append(tableName).append(" VALUES(");
                        boolean isValidRow = true;
                        // Values are matched to columns by position, in the order getColumnTypes
                        // returns them.
                        for(int index=1;index<=numberOfCol;index++)
                        {
                            String val = colArr[index-1];
                            String colType = colTypeArr.get(index-1);
                            if(colType.equalsIgnoreCase("CHAR") || colType.equalsIgnoreCase("VARCHAR")  || colType.equalsIgnoreCase("LONGVARCHAR")) //No i18n //No i18n
                            {
                                // A \N marker in a text column is stored as an empty string, not
                                // as SQL NULL.
                                if (val.equals("\\N")){
                                    val = "";
                                }
                                // escape quotes so the value stays inside the string literal
                                sb.append("'").append(val.replace("'", "''")).append("'"); //No i18n
                            }else
                            {
                                String literal = val.trim();
                                // Non-text values go into the SQL unquoted. Any value that is not
                                // NULL, TRUE, FALSE or a number, such as an empty field, makes the
                                // row skipped.
                                if(!isSqlLiteral(literal))
                                {
                                    isValidRow = false;
                                }
                                sb.append(literal);
                            }

                            if(index != numberOfCol)
                            {
                                sb.append(",");
                            }
                        }
                        sb.append(");");

                        if(isValidRow)
                        {
                            stmt.addBatch(sb.toString());
                            ++queryCount;
                        }
                        else
                        {
                            LOGGER.severe("################################# Skipping row with invalid value for "+tableName+" at index "+rowInd);
                        }

                        // Flushes at every 1000 queued statements and again after the last row.
                        // For example, 2500 valid rows run as batches of 1000, 1000 and 500, with
                        // a 100 ms pause after each.
                        if(queryCount == 1000 || (rowInd == numberOfRows - 1 && queryCount > 0) )
                        {
                            try
                            {
                                stmt.executeBatch();
                                Thread.sleep(100L);
                                queryCount = 0;
                            }
                            catch(Exception ex)
                            {
                                // A failed batch is cleared and loading goes on with the next
                                // rows; only batchFailed remembers the failure.
                                ex.printStackTrace();
                                batchFailed = true;
                                queryCount = 0;
                                stmt.clearBatch();
                            }
                        }
                    }
                }
            }
            // Batch errors are caught above; SUCCESS is recorded only if no batch failed, else
            // FAILURE with the data version kept.
            if(!batchFailed)
            {
                NCMFVDBSyncHandler.getInstance().updateLastOperationDet(fileVersion,"SUCCESS");
            }
            else
            {
                NCMFVDBSyncHandler.getInstance().updateLastOperationDet(-1,"FAILURE");
            }
        }
        catch(Exception e)
        {
            LOGGER.severe("################################# Exception in updateProbeVulnData "+e);
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(stmt!= null)
                {
                    stmt.close();
                }
                if(conn != null)
                {
                    NCMServerUtil.closeConnection(conn);
                }
            }
            catch(Exception e){}
            
        }
    }

    /**
     * Accepts NULL, TRUE or FALSE in any case, or any string BigDecimal parses, such as 42, -1.5
     * or 1E3. Blank or textual values return false.
     */
    private static boolean isSqlLiteral(String val)
    {
        if(val.equalsIgnoreCase("NULL") || val.equalsIgnoreCase("TRUE") || val.equalsIgnoreCase("FALSE")) //No i18n
        {
            return true;
        }
        try
        {
            new BigDecimal(val);
            return true;
        }
        catch(NumberFormatException e)
        {
            return false;
        }
    }

}
