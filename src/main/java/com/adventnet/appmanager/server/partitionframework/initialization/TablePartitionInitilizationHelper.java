/*
 * Estimates how many partitions a table needs: three when it is not being migrated, otherwise the
 * number of whole intervals between the oldest partition key value and the given time, plus three.
 */
package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TablePartitionInitilizationHelper {


    public static long getNumberOfPartitionsForTable(String tableName, String partitionKey, long currentTime,long interVal){
        long count = 0;
        ResultSet rs = null;
        try{
            boolean isTableToBeMigrated = false;

            rs = AMConnectionPool.executeQueryStmt("SELECT PARTITION_TABLE_NAME FROM AM_PARTITION_MIGRATION_DATA WHERE ORIGINAL_TABLE_NAME = '"+tableName+"' ");

            if(rs.next()){
                isTableToBeMigrated = true;
            }

            AMLog.debug("isTableToBeMigrated: "+isTableToBeMigrated);

            if(isTableToBeMigrated){
                // The first result set is closed before the variable is reused, since finally only
                // closes the last one.
                AMConnectionPool.closeResultSet(rs);
                rs = AMConnectionPool.executeQueryStmt("SELECT MIN("+partitionKey+") FROM "+tableName);
                // A zero minimum, which getLong also returns for the NULL of an empty table, skips
                // the estimate. Example: currentTime 10000, minimum 4000, interval 1000 gives 6,
                // so 9 is returned.
                if(rs.next() && rs.getLong(1) !=0){
                    long minValue = rs.getLong(1);
                    count = (currentTime - minValue) / interVal;
                }

                AMLog.debug("count from table: "+count);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return count+3;
    }
}
