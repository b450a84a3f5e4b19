/*
 * Implements the SoMDependenciesApi hooks. Remote office manager checks read SoMUserHandler's user
 * list for the office, and approval statuses are written to and read from SDPComputerApprovalRel.
 * Hooks toward other servers only log or return empty results. getMismatchComputers compares the
 * stored statuses with those SoMApprovalUtil reports for the customer's computers, and
 * sdpWFAStatusUpdate feeds a request map into handleSDPApprovalStatus.
 */
package com.me.dc.som.core;

import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.dc.server.factory.SoMDependenciesApi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.SoMApprovalUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scope-of-management dependencies of this server: remote office managers from
 * RemoteOfficeToUserRel, and the service desk's approval status of computers
 * (SDPComputerApprovalRel: RESOURCE_ID, STATUS 1 approved, 2 declined). No service desk server
 * and no mobile app are joined to this server: nothing is sent to them and no user gets pushes.
 */
public class SoMDependenciesImpl implements SoMDependenciesApi {

    private static Logger somLogger = Logger.getLogger("SoMLogger");

    /** False for a null login or office, and when the lookup fails. */
    @Override
    public boolean isUserManagingRemoteOffice(Long loginID, Long branchOfficeID) {
        try {
            // A null login returns before the lookup. contains is used, so the list must hold Long
            // ids equal to loginID, and a lookup exception is logged and read as not a manager.
            return loginID != null && SoMUserHandler.getUserListForRO(branchOfficeID).contains(loginID);
        } catch (Exception e) {
            somLogger.log(Level.WARNING, "Exception in checking the managers of remote office " + branchOfficeID, e);
            return false;
        }
    }

    @Override
    public void handleUnifiedSDPApproval(List<Long> resourceIDs, int status) {
        // Only logs; nothing is stored, unlike handleSDPApprovalStatus.
        somLogger.log(Level.INFO, "No service desk server to hand the approval status {0} of {1} to", new Object[]{status, resourceIDs});
    }

    @Override
    public Map handleSDPApprovalStatus(List resourceIDs, Integer status) throws Exception {
        List<Long> updated = new ArrayList<>();
        for (Object each : resourceIDs) {
            Long id = Long.valueOf(each.toString());
            // Deleting before adding keeps at most one status row per computer, the newest. Ids
            // are written one by one, so a failure midway leaves earlier ids changed and throws to
            // the caller; a repeated id is rewritten and listed twice.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SDPComputerApprovalRel", "RESOURCE_ID"), id, 0));
            Row row = new Row("SDPComputerApprovalRel");
            row.set("RESOURCE_ID", id);
            row.set("STATUS", status);
            WritableDataObject dobj = new WritableDataObject();
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
            updated.add(id);
        }
        Map<String, Object> response = new HashMap<>();
        response.put("status", Boolean.TRUE);
        response.put("updatedComputers", updated);
        return response;
    }

    @Override
    public Map getMismatchComputers(Long customerID, int pageNumber, int pageSize) throws Exception {
        // A null criteria reads every customer's rows; only computers in this customer's approval
        // list below are compared.
        DataObject sdp = SyMUtil.getPersistence().get("SDPComputerApprovalRel", (Criteria) null);
        Map<Long, Object> sdpStatus = new HashMap<>();
        for (Iterator it = sdp.isEmpty() ? new ArrayList().iterator() : sdp.getRows("SDPComputerApprovalRel"); it.hasNext();) {
            Row row = (Row) it.next();
            sdpStatus.put((Long) row.get("RESOURCE_ID"), row.get("STATUS"));
        }
        List<Map> mismatch = new ArrayList<>();
        for (Object each : (List) SoMApprovalUtil.getInstance().getDevicesForApprovalComputers(null, null, customerID, null, -1, 1).get("computers")) {
            Map computer = (Map) each;
            Object status = sdpStatus.get(computer.get("resourceID"));
            // Computers with no stored status are never mismatches. equals is used, so both
            // statuses must be the same boxed type to match. Each mismatch gets the stored status
            // added as sdpStatus.
            if (status != null && !status.equals(computer.get("approvalStatus"))) {
                computer.put("sdpStatus", status);
                mismatch.add(computer);
            }
        }
        // pageNumber is 1-based and values below 1 act as 1; a pageSize below 1 returns every
        // mismatch. Example: 23 mismatches, page 3, size 10 gives from 20, to 23.
        int from = pageSize < 1 ? 0 : Math.min(mismatch.size(), Math.max(0, pageNumber - 1) * pageSize);
        int to = pageSize < 1 ? mismatch.size() : Math.min(mismatch.size(), from + pageSize);
        Map<String, Object> response = new HashMap<>();
        response.put("computers", new ArrayList<>(mismatch.subList(from, to)));
        response.put("totalCount", mismatch.size());
        return response;
    }

    @Override
    public Map sdpWFAStatusUpdate(Map requestMap) throws Exception {
        // A missing status fails with NullPointerException and a non-numeric one with
        // NumberFormatException, before anything is written.
        return handleSDPApprovalStatus((List) requestMap.get("computerIDs"), Integer.valueOf(requestMap.get("status").toString()));
    }

    @Override
    public List<Hashtable> getPushNotifyUsersList(Long moduleID, Long customerID) {
        return new ArrayList<>();
    }

    @Override
    public Long getApprovalNotificationModuleId() {
        return 1L;
    }
}
