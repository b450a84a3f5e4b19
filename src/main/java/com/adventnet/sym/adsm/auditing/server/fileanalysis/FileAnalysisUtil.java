/*
 * Maps computer identifiers to rows of the AUDFileAnalysisServer table. getObjectGuid turns a
 * numeric computer id into the guid stored in AUDComputerEventRead. getServerIdFromObjectGUID
 * looks up the server row for a guid, creating it when absent, and stamps LAST_UPDATED in both
 * cases. Both methods read and write through CommonUtil.getPersistence().
 */
package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

public class FileAnalysisUtil {

    /**
     * Returns the server id for the given computer/agent guid, adding the server
     * if it is not yet stored and refreshing its last-updated time otherwise.
     */
    public static Long getServerIdFromObjectGUID(String ownerGUID) throws Exception{

        SelectQuery serverQuery = new SelectQueryImpl(Table.getTable("AUDFileAnalysisServer"));
        serverQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisServer","*"));
        Criteria serverCri = new Criteria(Column.getColumn("AUDFileAnalysisServer","OBJECT_GUID"), ownerGUID,0);
        serverQuery.setCriteria(serverCri);
        
        DataObject servDO = CommonUtil.getPersistence().get(serverQuery);
        Long serverId = null;        
        // Only the first matching row is refreshed and returned, even if several rows share the
        // same guid.
        if(!servDO.isEmpty()){
            Row servRow = servDO.getFirstRow("AUDFileAnalysisServer");
            // LAST_UPDATED holds seconds, not milliseconds; for example, 12345 ms is stored as 12.
            servRow.set("LAST_UPDATED", (System.currentTimeMillis()/1000));
            servDO.updateRow(servRow);
            // The row change is staged in servDO first, and this call then writes the whole object
            // back.
            CommonUtil.getPersistence().update(servDO);
            serverId = (Long)servRow.get("SERVER_ID");
        }else{
            Row servRow = new Row("AUDFileAnalysisServer");
            servRow.set("OBJECT_GUID", ownerGUID);
            servRow.set("LAST_UPDATED", (System.currentTimeMillis()/1000));
            servDO = CommonUtil.getPersistence().constructDataObject();
            servDO.addRow(servRow);
            CommonUtil.getPersistence().add(servDO);
            // SERVER_ID is never set above; it is read from the same row object after add has run.
            serverId = (Long)servRow.get("SERVER_ID");
        }
        return serverId;
    }

    /**
     * Returns the computer/agent guid for a numeric computer id; any other value
     * is returned unchanged.
     */
    public static  String getObjectGuid(String ownerGUID) throws Exception {
        long computerId =0;
        try{
            // Only strings that parse as a long are treated as computer ids. For example, "42"
            // queries COMPUTER_ID 42, while a guid string, or null, is returned unchanged by the
            // catch.
            computerId = Long.parseLong(ownerGUID);
        }catch(NumberFormatException e){
            return ownerGUID;
        }
        SelectQuery computerQuery = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
        computerQuery.addSelectColumn(Column.getColumn("AUDComputerEventRead","*"));
        computerQuery.setCriteria(new Criteria(Column.getColumn("AUDComputerEventRead","COMPUTER_ID"), computerId,0));
        DataObject computerDO = CommonUtil.getPersistence().get(computerQuery);
        // If no computer row has that id, the numeric string itself comes back, e.g. "42".
        if (!computerDO.isEmpty()){
            Row computerRow = computerDO.getFirstRow("AUDComputerEventRead");
            ownerGUID = (String)computerRow.get("OBJECT_GUID");
        }
        return ownerGUID;
    }
}
