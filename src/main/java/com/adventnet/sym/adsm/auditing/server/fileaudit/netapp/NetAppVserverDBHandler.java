/*
 * Writes one vserver's settings into AUDNetAppVserverDetails, reading the row by OBJECT_GUID first
 * so the same call either inserts or updates. Credentials, management address and address type,
 * port, protocol flag, message DLL and name are always overwritten. The event file paths and the
 * aggregate name change only under the conditions below. The outcome message is kept in the
 * inherited errMessage and then copied onto the vserver object.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.netapp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

/**
 * The vserver table as the older NetAppVserver of this package uses it: the handler of
 * fileaudit.nas.netapp, plus the row write from this package's vserver object, done as that
 * handler does it for its own.
 */
public class NetAppVserverDBHandler extends com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppVserverDBHandler {

    private static final String TABLE = "AUDNetAppVserverDetails";

    /** Inserts or updates the vserver row keyed by naServer.guid; the outcome goes to naServer.errMessage. */
    public static boolean updateEntry(NetAppVserver naServer) {
        boolean isSuccess = true;
        try {
            // An empty result means no row exists yet for this guid. That decides both the fresh
            // Row on the next line and the choice between addRow and updateRow further down.
            DataObject navObj = CommonUtil.getPersistence().get(TABLE, new Criteria(Column.getColumn(TABLE, "OBJECT_GUID"), naServer.guid, 0));
            Row row = navObj.isEmpty() ? new Row(TABLE) : navObj.getRow(TABLE);
            row.set("USER_NAME", naServer.username);
            row.set("PASSWORD", naServer.password);
            // The stored UNC path is replaced only when one is already stored and a new one is
            // given. It also needs either a stored path pointing at a c$ share, in any case, or a
            // stored junction path that differs from the new one. For example, a stored
            // \\host\C$\evt is replaced, but a stored \\host\vol\evt with an unchanged junction is
            // kept. A new row has no stored value, so it gets no UNC path here.
            if (row.get("EVT_FILE_UNC_PATH") != null && naServer.evtFileUncPath != null) {
                String oldVal = row.getString("EVT_FILE_UNC_PATH");
                String oldJunctionVal = row.getString("EVT_FILE_JUNCTION_PATH");
                if (oldVal.toLowerCase().contains("c$") || (oldJunctionVal != null && !oldJunctionVal.equalsIgnoreCase(naServer.evtFileJunctionPath))) {
                    row.set("EVT_FILE_UNC_PATH", naServer.evtFileUncPath);
                }
            }
            // A null junction path leaves the stored one as it is, unlike the plain fields, which
            // are set even to null.
            if (naServer.evtFileJunctionPath != null) {
                row.set("EVT_FILE_JUNCTION_PATH", naServer.evtFileJunctionPath);
            }
            row.set("MSG_DLL_FILE", naServer.evtMsgDllFileName);
            row.set("MANAGEMENT_IP", naServer.mgntIp);
            row.set("MANAGEMENT_IP_TYPE", naServer.mgntIpType);
            row.set("PORT_NO", naServer.portNo);
            row.set("IS_HTTP", naServer.isHttp);
            row.set("VSERVER_NAME", naServer.vserverName);
            if (naServer.aggrName != null) {
                row.set("EVT_AGGREGATE_NAME", naServer.aggrName);
            }
            // The guid is set only on insert, since an existing row already carries it.
            if (navObj.isEmpty()) {
                row.set("OBJECT_GUID", naServer.guid);
                navObj.addRow(row);
            } else {
                navObj.updateRow(row);
            }
            CommonUtil.getPersistence().update(navObj);
            errMessage = "Updated in DB successfully";
        } catch (Exception e) {
            // Any failure, including the initial read, ends up here, and the message reported is
            // the exception's own.
            errMessage = e.getMessage();
            isSuccess = false;
            e.printStackTrace();
        }
        naServer.errMessage = errMessage;
        return isSuccess;
    }
}
