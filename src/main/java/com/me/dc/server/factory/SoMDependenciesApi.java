package com.me.dc.server.factory;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * What the scope-of-management REST services need from the rest of the server.
 */
public interface SoMDependenciesApi {

    /** Whether the login manages the remote (branch) office. */
    boolean isUserManagingRemoteOffice(Long loginID, Long branchOfficeID);

    /** Hands the computers that both this server and the service desk approved (1) or declined (2) to the service desk. */
    void handleUnifiedSDPApproval(List<Long> resourceIDs, int status) throws Exception;

    /** Stores the service desk's approval status (1 approved, 2 declined) of the computers. */
    Map handleSDPApprovalStatus(List resourceIDs, Integer status) throws Exception;

    /** The customer's computers whose service desk status differs from their approval status, a page of them. */
    Map getMismatchComputers(Long customerID, int pageNumber, int pageSize) throws Exception;

    /** The service desk's waiting-for-approval update: computerIDs and their status. */
    Map sdpWFAStatusUpdate(Map requestMap) throws Exception;

    /** The users (userID) who get mobile push notifications of the module. */
    List<Hashtable> getPushNotifyUsersList(Long moduleID, Long customerID) throws Exception;

    Long getApprovalNotificationModuleId();
}
