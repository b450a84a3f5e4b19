/*
 * Exposes the approval operations for managing which computers are in scope: approving and
 * declining computers, reading and saving approval settings, cleanup days, notifications and sync
 * status. Most methods hand off to the approvalDAOUtil field or to
 * SoMApiFactoryProvider.getSoMDependenciesApi(), and turn any failure into a
 * WebApplicationException carrying INTERNAL_SERVER_ERROR with code 1003. After a successful
 * approve or decline, the APPROVAL_SYNC parameter decides whether matching SDPComputerApprovalRel
 * rows are forwarded to handleUnifiedSDPApproval. Saving device approval settings first runs
 * validateDevicesApprovalSettingsParams, which calls the criteria and notification validators.
 * Approval and the notification endpoints are gated by a precheck that the approval feature is
 * enabled.
 */
package com.me.dc.som.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SoMApprovalUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.core.SoMAPICoreUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class SoMApprovalService {

    /**
     * Singleton fetched once per service object and shared by every delegating method;
     * addOrUpdateDevicesForApprovalSettings calls SoMApprovalUtil.getInstance() again for the
     * modified-by-customer flag.
     */
    SoMApprovalUtil approvalDAOUtil = SoMApprovalUtil.getInstance();

    /**
     * Returns normally only when the map is non-empty and holds a non-empty "computerIDs" list;
     * otherwise it throws 400 with RESOURCE_IDS_MISSING, so callers can read the IDs without null
     * checks.
     */
    public void verifyResourceInRequest(Map requestInput) {
        boolean status = false;
        if (requestInput == null || requestInput.isEmpty()) {
            status = true;
        } else {
            List resourceIDs = (List) requestInput.get("computerIDs");
            if (resourceIDs == null || resourceIDs.isEmpty()) {
                status = true;
            }
        }
        if (status) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.RESOURCE_IDS_MISSING, "dc.rest.api_resource_ids_not_in_request"));
        }
    }

    /**
     * The precheck runs outside the try, so its 412 reaches the caller as thrown. Only
     * approveComputers failures and sync-step failures are translated below.
     */
    public Map approveComputersToSoM(Long customerID, Long userID, List computersToApprove) {

        preCheckForApproveComputers(customerID, computersToApprove);
        Map approveResponse = new HashMap();
        try {
            approveResponse = approvalDAOUtil.approveComputers(computersToApprove, 1, true);
            // A missing or null "status" counts as failure, so no sync is attempted and the util's
            // map is returned as is.
            Boolean approvalStatus = approveResponse.get("status") != null ? (Boolean) approveResponse.get("status") : Boolean.FALSE;
            if (approvalStatus) {
                // Boolean.valueOf on the parameter string is true only for "true" in any letter
                // case; null or any other text disables the sync step.
                boolean isUnifiedApproval = Boolean.valueOf(SoMUtil.getSoMParameter("APPROVAL_SYNC"));
                if (isUnifiedApproval) {
                    // Each element goes through toString then Long.valueOf, so the list may mix
                    // Long, Integer and numeric strings: ["101", 102L] becomes {101L, 102L}. A
                    // non-numeric element throws NumberFormatException, which the generic catch
                    // returns as 500.
                    Long[] resourceIDArray = new Long[computersToApprove.size()];
                    for (int i=0; i < computersToApprove.size(); i++) {
                        resourceIDArray[i] = Long.valueOf(computersToApprove.get(i).toString());
                    }
                    List<Long> resIDs = new ArrayList<>();
                    // The relation rows are selected by the requested IDs together with STATUS 1,
                    // the same status value passed to approveComputers, so only resources whose
                    // relation row already carries that value are forwarded.
                    Criteria resCriteria = new Criteria(Column.getColumn("SDPComputerApprovalRel", "RESOURCE_ID"),resourceIDArray, 8);
                    Criteria approvedCriteria = new Criteria(Column.getColumn("SDPComputerApprovalRel", "STATUS"),1, 1);
                    DataObject sdpDO = SyMUtil.getPersistence().get("SDPComputerApprovalRel", resCriteria.and(approvedCriteria));
                    if (sdpDO != null && !sdpDO.isEmpty()) {
                            Iterator sdpIterator = sdpDO.getRows("SDPComputerApprovalRel");
                            while (sdpIterator.hasNext()) {
                                Row sdpRow = (Row) sdpIterator.next();
                                Long rId = (Long) sdpRow.get("RESOURCE_ID");
                                resIDs.add(rId);
                            }
                        }
                    // Called even when no rows matched, in which case an empty list is passed.
                    SoMApiFactoryProvider.getSoMDependenciesApi().handleUnifiedSDPApproval(resIDs, 1);
                }
            }
        } catch (DCAPIException ex) {
            // A license limit from the util becomes 412 with COMPUTER_LIMIT_REACHED and the
            // license-limit message key. Any other DCAPIException becomes 500 with its message.
            if (ex.getErrorCode() == DCAPIErrorCodes.COMPUTER_LIMIT_REACHED) {
                throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.COMPUTER_LIMIT_REACHED, "dc.som.db.remarks.License_Limit_Reached"));
            } else {
                throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, ex.getMessage()));
            }
        } catch (Exception ex) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, ex.getMessage()));
        }
        // The util's response map is returned unchanged, including when its status is false.
        return approveResponse;
    }

    /**
     * Mirrors approveComputersToSoM with status 2 for the relation-row filter and the sync call,
     * but has no enabled-feature precheck. Every exception, including a DCAPIException, becomes
     * 500.
     */
    public Map declineComputersFromSoM(Long customerID, Long userID,List computersToApprove) {

        Map declineResponse = new HashMap();
        try {
            declineResponse = approvalDAOUtil.declineComputers(computersToApprove);
            Boolean declineStatus = declineResponse.get("status") != null ? (Boolean) declineResponse.get("status") : Boolean.FALSE;
            if (declineStatus) {
                boolean isUnifiedApproval = Boolean.valueOf(SoMUtil.getSoMParameter("APPROVAL_SYNC"));
                if (isUnifiedApproval) {
                    Long[] resourceIDArray = new Long[computersToApprove.size()];
                    for (int i=0; i < computersToApprove.size(); i++) {
                        resourceIDArray[i] = Long.valueOf(computersToApprove.get(i).toString());
                    }
                    List<Long> resIDs = new ArrayList<>();
                    Criteria resCriteria = new Criteria(Column.getColumn("SDPComputerApprovalRel", "RESOURCE_ID"),resourceIDArray, 8);
                    Criteria declinedCriteria = new Criteria(Column.getColumn("SDPComputerApprovalRel", "STATUS"),2, 1);
                    DataObject sdpDO = SyMUtil.getPersistence().get("SDPComputerApprovalRel", resCriteria.and(declinedCriteria));
                    if (sdpDO != null && !sdpDO.isEmpty()) {
                            Iterator sdpIterator = sdpDO.getRows("SDPComputerApprovalRel");
                            while (sdpIterator.hasNext()) {
                                Row sdpRow = (Row) sdpIterator.next();
                                Long rId = (Long) sdpRow.get("RESOURCE_ID");
                                resIDs.add(rId);
                            }
                        }
                    SoMApiFactoryProvider.getSoMDependenciesApi().handleUnifiedSDPApproval(resIDs, 2);
                }
            }
        } catch (Exception ex) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, ex.getMessage()));
        }
        return declineResponse;
    }

    /**
     * Passes the IDs and status straight to the dependencies API. Any exception becomes 500 with
     * code 1003 and the exception message.
     */
    public Map updateSDPStatus(List resourceIds, Integer status) {
        Map sdpUpdateResponse = new HashMap();
        try {
            sdpUpdateResponse = SoMApiFactoryProvider.getSoMDependenciesApi().handleSDPApprovalStatus(resourceIds, status);
        } catch (Exception ex) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, ex.getMessage()));
        }
        return sdpUpdateResponse;
    }

    /**
     * Paging values are forwarded untouched; range checks, if any, happen in the dependencies API.
     */
    public Map getMismatchComputers(Long customerId, int pageNumber, int pageSize) {
        try {
            Map mismatchComputersResponse = SoMApiFactoryProvider.getSoMDependenciesApi().getMismatchComputers(customerId, pageNumber, pageSize);
            return mismatchComputersResponse;
        } catch (Exception ex) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, ex.getMessage()));
        }
    }

    /**
     * The whole request map is handed over as is. This layer only converts failures into a 500
     * response.
     */
    public Map updateSDPWFAStatus(Map requestMap) {
        try {
            Map sdpWFAStatusUpdateResponse = SoMApiFactoryProvider.getSoMDependenciesApi().sdpWFAStatusUpdate(requestMap);
            return sdpWFAStatusUpdateResponse;
        }catch (Exception ex) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, ex.getMessage()));
        }
    }

    /**
     * Note the argument order: the util takes the computer list first and the customer ID second.
     */
    public Map validateLicenseForApproval(Long customerID, Long userID, List computersToApprove) {

        Map validateLicense = new HashMap();
        try {
            validateLicense = approvalDAOUtil.validateLicenseForApproval(computersToApprove, customerID);

        } catch (Exception ex) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, ex.getMessage()));
        }
        return validateLicense;
    }

    /**
     * Converts the ID here because String.valueOf on a null Long would yield the text "null"; a
     * null customer ID is therefore passed on as a real null.
     */
    public Map approvalSettings(Long customerId, Long loginId){
        Map approvalSettings = new HashMap();
        try{
            String customerIdStr = null;
            if(customerId != null){
                customerIdStr = String.valueOf(customerId);
            }
            approvalSettings = approvalDAOUtil.getApprovalSettings(customerIdStr,loginId);
        }catch (Exception ex){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, ex.getMessage()));
        }
        return approvalSettings;
    }

    public List getCriteriaColumns() {
        try{
            List criteriaColumns = approvalDAOUtil.getCriteriaColumns();
            return criteriaColumns;
        }catch (Exception e){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, e.getMessage()));
        }
    }

    public Map getDevicesForApprovalSettings(Long customerId) {
        try{
            return approvalDAOUtil.getDevicesForApprovalSettings(customerId);
        }catch (Exception e){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, e.getMessage()));
        }
    }

    /**
     * Validation throws before anything is saved, so a rejected request leaves settings untouched.
     * Exceptions are rethrown unchanged, so the 412 WebApplicationException and the DCAPIException
     * from the validators reach the caller with their own codes.
     */
    public Map addOrUpdateDevicesForApprovalSettings(Long customerId, Long userId, Map approvalSettings, boolean isAdminUser) throws Exception {
        try {
            validateDevicesApprovalSettingsParams(approvalSettings, customerId);
            Map response = approvalDAOUtil.addOrUpdateDevicesForApprovalSettings(customerId, userId, approvalSettings, true, isAdminUser);
            // Runs only after a successful save. The first save for a customer sets the flag and
            // writes one security log line; later saves find the flag set and skip both.
            if (!SoMApprovalUtil.getInstance().isApprovalModifiedByCustomer(customerId)) {
                SoMApprovalUtil.getInstance().updateApprovalModifiedByCustomerStatus(customerId);
                SecurityOneLineLogger.log("Scope_of_Management", "Waiting_For_Approval", "Customer modified approval settings", Level.INFO);
            }
            return response;
        } catch (Exception e) {
            throw e;
        }
    }

    public Map getApprovalCleanupDays(Long customerId) {
        try{
            return approvalDAOUtil.getApprovalCleanupDays(customerId);
        }catch (Exception e){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, e.getMessage()));
        }
    }

    /**
     * Exceptions from the util are rethrown as is, unlike the getter above, which wraps them into
     * a 500.
     */
    public Map updateApprovalCleanupDays(Long customerId,Map cleanupSettings)throws Exception {
        try{
            return approvalDAOUtil.updateApprovalCleanupDays(customerId,cleanupSettings);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * The precheck sits outside the try, so its DCAPIException propagates as declared instead of
     * becoming a 500. A null customer ID reaches the precheck as the text "null".
     */
    public Map getApprovalNotification(Long customerId, Long userId, boolean isAdminUser) throws DCAPIException {
        preCheckForNotificationStatus(String.valueOf(customerId), isAdminUser);
        try{
            return approvalDAOUtil.getApprovalNotification(customerId, userId);
        }catch (Exception e){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, e.getMessage()));
        }
    }

    /**
     * The precheck sees the raw string before parsing. A non-numeric ID then fails in
     * Long.parseLong inside the try and is returned as 500.
     */
    public Map updateApprovalNotification(String customerIdStr, Long userId, Map notificationSettings, boolean isAdminUser) throws DCAPIException {
        preCheckForNotificationStatus(customerIdStr, isAdminUser);
        try{
            Long customerId = Long.parseLong(customerIdStr);
            return approvalDAOUtil.updateApprovalNotification(customerId, userId, notificationSettings, isAdminUser);
        }catch (Exception e){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, e.getMessage()));
        }
    }

    /**
     * Unlike its siblings, this wraps failures into a checked DCAPIException with INTERNAL_ERROR.
     * The util receives pageSize before pageNo, the reverse of this method's own parameter order.
     */
    public Map getDevicesForApprovalComputers(Integer approvalStatus, String computerName, Long loginID, Long customerID, int pageNo, int pageSize) throws DCAPIException {
        Map computerResponse = null;
        try {
            computerResponse = approvalDAOUtil.getDevicesForApprovalComputers(approvalStatus, computerName, customerID, loginID, pageSize, pageNo);
        } catch (Exception ex) {
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, ex.getMessage());
        }
        return computerResponse;
    }

    public Map updateApprovalSyncStatus(Long customerId, Map approvalSyncSettings) throws DCAPIException {
        try{
            // The value is unboxed from the map. A missing key throws NullPointerException and a
            // non-Boolean throws ClassCastException; both are caught and returned as 500.
            boolean approvalSyncStatus = (boolean)approvalSyncSettings.get("approvalSyncStatus");

            Long[] customerIds;
            // The Long is unboxed for the comparison, so -1 selects every customer ID stored in
            // the database. A null customer ID throws here and ends as 500.
            if(customerId == -1) {
                customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            } else {
                customerIds = new Long[]{customerId};
            }
            return approvalDAOUtil.updateApprovalSyncStatus(customerIds, approvalSyncStatus);
        }catch (Exception e){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, e.getMessage()));
        }
    }

    /**
     * When sync is off for the customer, returns {"status": false} without touching settings.
     * Otherwise it saves with false and a null admin flag, and skips both the parameter validation
     * and the modified-by-customer marking done by addOrUpdateDevicesForApprovalSettings.
     */
    public Map handleSDPApprovalSettings(Long customerId, Long userId, Map approvalSettings) throws DCAPIException {
            if (!approvalDAOUtil.isApprovalSyncEnabled(customerId)) {
                Map response = new HashMap();
                response.put("status", Boolean.FALSE);
                return response;
            }
            try {
                return approvalDAOUtil.addOrUpdateDevicesForApprovalSettings(customerId, userId, approvalSettings, false, null);
            } catch (Exception e) {
                throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, 1003L, e.getMessage()));
            }
    }

    /**
     * Order matters: a disabled feature yields 500 INTERNAL_ERROR before the role is looked at,
     * and a caller with isAdminUser true then yields 401 UAC_UNAUTHORIZED. Only non-admin callers
     * on an enabled customer pass through.
     */
    private void preCheckForNotificationStatus(String customerIdStr, boolean isAdminUser) throws DCAPIException {
        if(!approvalDAOUtil.isDevicesForApprovalEnabled(customerIdStr)){
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error");
        }else if(isAdminUser){
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
        }
    }

    /**
     * Requires "somApprovalEnabled" to be present, and rejects its absence with 412
     * APPROVAL_SETTINGS_PARAM_MISSING. A non-Boolean value fails the cast below.
     */
    private void validateDevicesApprovalSettingsParams(Map approvalSettings, Long customerId) throws Exception {
        //Check paramters exists
        Set keys = approvalSettings.keySet();
        if(!keys.contains("somApprovalEnabled")){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.APPROVAL_SETTINGS_PARAM_MISSING, "dc.som.approval.settings.param_missing"));
        }

        boolean approvalStatus = (boolean) approvalSettings.get("somApprovalEnabled");
        // When approval is being turned off, any criteria or notification settings in the request
        // are not inspected at all.
        if(approvalStatus == Boolean.FALSE){    //Skip the rest of the checks if approval is disabled
            return;
        }

        // Either value may be absent; both validators return early on null or empty input.
        List customCriteria = (List) approvalSettings.get("customCriteria");
        Map approvalNotificationSettings = (Map) approvalSettings.get("approvalNotificationSettings");

        //Validate other params
        validateCustomCriteriaParams(customCriteria);
        validateNotificationSettingParams(approvalNotificationSettings,customerId);

    }

    /**
     * Checks every criterion in list order and stops at the first failure. Each branch checks
     * values, then comparator, then duplicate column, then length or range, then repeated values.
     * So a repeated column that also carries invalid values reports the invalid values first.
     * Column names outside the four handled ones are rejected with INVALID_CRITERIA_COLUMN_ID.
     */
    private void validateCustomCriteriaParams(List customCriteria) throws Exception {

        if(customCriteria == null || customCriteria.isEmpty()){
            return;
        }

        List customCriteriaParams = new ArrayList();
        customCriteriaParams.add("columnId");
        customCriteriaParams.add("comparator");
        customCriteriaParams.add("logicalOperator");
        customCriteriaParams.add("criteriaOrder");
        customCriteriaParams.add("searchValue");

        Iterator customCriteriaItr = customCriteria.iterator();
        // Spans the whole list, so each column ID may appear in at most one criterion. Two
        // criteria with columnId "5" fail on the second one with DUPLICATE_COLUMN_ID_FOUND.
        Set<Long> uniqueColumns = new HashSet<>();
        while (customCriteriaItr.hasNext()){
            //Validate the number of params for each iteration.
            Map criteria = (Map) customCriteriaItr.next();
            Set keys = criteria.keySet();
            // All five keys must be present in each criterion, even though only columnId,
            // comparator and searchValue are read here.
            if(!keys.containsAll(customCriteriaParams)){
                throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.APPROVAL_SETTINGS_PARAM_MISSING, "dc.som.approval.settings.param_missing"));
            }

            // columnId must arrive as a string; a JSON number fails the cast, and non-digit text
            // fails parseLong.
            Long columnId = Long.parseLong((String)criteria.get("columnId"));
            String columnName = approvalDAOUtil.getCRColumnName(columnId);
            // The localized display name is passed as the argument to most of the error messages
            // below, so the client sees which column failed.
            String displayName = I18N.getMsg(approvalDAOUtil.getDisplayName(columnId));
            String comparator = (String)criteria.get("comparator");
            // searchValue must be a list; every check below streams over it.
            List searchValues = (List)criteria.get("searchValue");

            //Get the column name and validate for the data type
            if(columnName.equalsIgnoreCase("NAME")){
                //Validate search values
                if(searchValues.stream().anyMatch(value -> (!SoMUtil.getInstance().isValidComputerName((String) value)))){
                    throw new DCAPIException(DCAPIErrorCodes.INVALID_CRITERIA_FOR_COLUMN_NAME, "dc.som.approval.settings.criteria.invalid_criteria", displayName);
                }

                //Validate comparators
                if(!SoMApprovalUtil.STRING_COMPARATORS.containsKey(comparator)){
                    throw new DCAPIException(DCAPIErrorCodes.INVALID_COMPARATOR_FOR_COLUMN, "dc.som.approval.settings.criteria.invalid_comparator", displayName);
                }

                //Validate duplicates
                if(!uniqueColumns.add(columnId)){
                    throw new DCAPIException(DCAPIErrorCodes.DUPLICATE_COLUMN_ID_FOUND, "dc.som.approval.settings.criteria.duplicate_column_id", displayName);
                }

                //Validate Length of search values
                int maxLength = 100;
                // Rejects any value longer than 100 characters: 100 passes and 101 fails.
                if(searchValues.stream().anyMatch(value -> (((value.toString().length()) > maxLength) || value.toString().length() < 0))){
                    throw new DCAPIException(DCAPIErrorCodes.INVALID_LENGTH_FOR_COLUMN, "dc.som.approval.settings.criteria.invalid_length", displayName);
                }

                //Validate Duplicate Entry inside the criteria
                Set uniqueCriteriaValues = new HashSet<>();
                // HashSet.add returns false on a repeat, so ["pc1", "pc1"] fails when the second
                // element is reached.
                if(searchValues.stream().anyMatch(value -> (!uniqueCriteriaValues.add(value)))) {
                    throw new DCAPIException(DCAPIErrorCodes.DUPLICATE_VALUE_FOUND_IN_CRITERIA, "dc.som.approval.settings.criteria.duplicate_values", displayName);
                }


            }else if(columnName.equalsIgnoreCase("IP_ADDRESSES")){
                //Validate search values
                if(searchValues.stream().anyMatch(value -> (!SoMUtil.getInstance().isValidIPAddress((String) value)))){
                    throw new DCAPIException(DCAPIErrorCodes.INVALID_CRITERIA_FOR_COLUMN_NAME, "dc.som.approval.settings.criteria.invalid_criteria", displayName);
                }

                //Validate comparators
                if(!SoMApprovalUtil.IP_COMPARATORS.containsKey(comparator)){
                    throw new DCAPIException(DCAPIErrorCodes.INVALID_COMPARATOR_FOR_COLUMN, "dc.som.approval.settings.criteria.invalid_comparator", displayName);
                }

                //Validate duplicates
                if(!uniqueColumns.add(columnId)){
                    throw new DCAPIException(DCAPIErrorCodes.DUPLICATE_COLUMN_ID_FOUND, "dc.som.approval.settings.criteria.duplicate_column_id", displayName);
                }

                //Validate Range
                if(comparator.equalsIgnoreCase("between")){
                    // A range needs exactly two values, from and to. The range errors carry no
                    // display name.
                    if(searchValues.size()!=2){
                        throw new DCAPIException(DCAPIErrorCodes.INVALID_IP_RANGE, "dc.som.approval.settings.criteria.invalid_ip_range");
                    }
                    String fromIPAddress = (String) searchValues.get(0);
                    String toIPAddress = (String) searchValues.get(1);
                    long ipFrom = approvalDAOUtil.ipToNumericalValue(fromIPAddress);
                    long ipTo = approvalDAOUtil.ipToNumericalValue(toIPAddress);
                    // The lower bound must convert to a strictly smaller number than the upper
                    // bound, so the same address given twice is rejected as an invalid range.
                    if(ipFrom>=ipTo){
                        throw new DCAPIException(DCAPIErrorCodes.INVALID_IP_RANGE, "dc.som.approval.settings.criteria.invalid_ip_range");
                    }
                }

                //Validate Duplicate Entry inside the criteria
                Set uniqueCriteriaValues = new HashSet<>();
                // Runs after the range check, so for "between" two identical addresses fail as an
                // invalid range before this duplicate check is reached.
                if(searchValues.stream().anyMatch(value -> (!uniqueCriteriaValues.add(value)))) {
                    throw new DCAPIException(DCAPIErrorCodes.DUPLICATE_VALUE_FOUND_IN_CRITERIA, "dc.som.approval.settings.criteria.duplicate_values", displayName);
                }

            }else if(columnName.equalsIgnoreCase("DNS_DOMAIN_NAME")
                    || columnName.equalsIgnoreCase("DOMAIN_NETBIOS_NAME")){
                //Validate search values
                if(searchValues.stream().anyMatch(value -> (!SoMUtil.getInstance().isValidDomainName((String) value)))){
                    throw new DCAPIException(DCAPIErrorCodes.INVALID_CRITERIA_FOR_COLUMN_NAME, "dc.som.approval.settings.criteria.invalid_criteria", displayName);
                }

                //Validate comparators
                if(!SoMApprovalUtil.EQUAL_COMPARATORS.containsKey(comparator)){
                    throw new DCAPIException(DCAPIErrorCodes.INVALID_COMPARATOR_FOR_COLUMN, "dc.som.approval.settings.criteria.invalid_comparator", displayName);
                }

                //Validate duplicates
                if(!uniqueColumns.add(columnId)){
                    throw new DCAPIException(DCAPIErrorCodes.DUPLICATE_COLUMN_ID_FOUND, "dc.som.approval.settings.criteria.duplicate_column_id", displayName);
                }

                //Validate Length of search values
                if(columnName.equalsIgnoreCase("DNS_DOMAIN_NAME")){
                    // DNS domain values may be up to 255 characters; the NetBIOS limit below is
                    // 50.
                    int maxLength = 255;
                    if(searchValues.stream().anyMatch(value -> (((value.toString().length()) > maxLength) || value.toString().length() < 0))){
                        throw new DCAPIException(DCAPIErrorCodes.INVALID_LENGTH_FOR_COLUMN, "dc.som.approval.settings.criteria.invalid_length", displayName);
                    }
                }else if(columnName.equalsIgnoreCase("DOMAIN_NETBIOS_NAME")){
                    int maxLength = 50;
                    if(searchValues.stream().anyMatch(value -> (((value.toString().length()) > maxLength) || value.toString().length() < 0))){
                        throw new DCAPIException(DCAPIErrorCodes.INVALID_LENGTH_FOR_COLUMN, "dc.som.approval.settings.criteria.invalid_length", displayName);
                    }
                }

                //Validate Duplicate Entry inside the criteria
                Set uniqueCriteriaValues = new HashSet<>();
                if(searchValues.stream().anyMatch(value -> (!uniqueCriteriaValues.add(value)))) {
                    throw new DCAPIException(DCAPIErrorCodes.DUPLICATE_VALUE_FOUND_IN_CRITERIA, "dc.som.approval.settings.criteria.duplicate_values", displayName);
                }
            }else{
                // Reached for any column name the util returns that is not one of the four handled
                // above.
                throw new DCAPIException(DCAPIErrorCodes.INVALID_CRITERIA_COLUMN_ID, "dc.som.approval.settings.criteria.invalid_column_id");
            }
        }
    }

    /**
     * Skipped entirely when the settings are null or empty. Otherwise all three keys must be
     * present, and the lists are inspected only when notifications are being enabled.
     */
    private void validateNotificationSettingParams(Map notificationSettings, Long customerId) throws Exception {

        if(notificationSettings == null || notificationSettings.isEmpty()){
            return;
        }

        List notificationParams = new ArrayList();
        notificationParams.add("approvalNotificationStatus");
        notificationParams.add("alertEmails");
        notificationParams.add("alertMobileUsers");

        Set keys = notificationSettings.keySet();
        if(!keys.containsAll(notificationParams)){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.APPROVAL_SETTINGS_PARAM_MISSING, "dc.som.approval.settings.param_missing"));
        }

        // Unboxed from the map; a missing value would already have failed the key check above.
        boolean isNotificationEnableReq = (boolean) notificationSettings.get("approvalNotificationStatus");
        //If approval notification is enabled
        if(isNotificationEnableReq) {
            List emailList = (List) notificationSettings.get("alertEmails");
            List mobileUsers = (List) notificationSettings.get("alertMobileUsers");

            //Check alert e-mails have been given
            if(emailList.isEmpty()){
                throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.APPROVAL_SETTINGS_PARAM_MISSING, "dc.som.approval.settings.email_id_missing"));
            }

            //Validate that the requested mobile users are eligible for push notifications
            if(!mobileUsers.isEmpty()){
                // The eligible users are those returned for the approval notification module and
                // this customer. IDs are compared as strings taken from each entry's "userID"
                // value.
                List<Hashtable> users = SoMApiFactoryProvider.getSoMDependenciesApi().getPushNotifyUsersList(SoMApiFactoryProvider.getSoMDependenciesApi().getApprovalNotificationModuleId(), customerId);
                Iterator iterator = users.iterator();

                List<String> eligibleUsers = new ArrayList<>();
                while (iterator.hasNext()){
                    Hashtable<String, String> user = (Hashtable<String, String>)iterator.next();
                    String userId = user.get("userID");

                    eligibleUsers.add(userId);
                }

                Iterator requestUsers = mobileUsers.iterator();
                // The first requested mobile user ID not among the eligible ones is thrown back as
                // the message argument.
                while (requestUsers.hasNext()){
                    String userId = (String)requestUsers.next();
                    if(!eligibleUsers.contains(userId)){
                        throw new DCAPIException(DCAPIErrorCodes.INVALID_USERID_FOR_NOTIFICATION, "dc.som.approval.settings.criteria.invalid_user_id", userId);
                    }
                }
            }

            // Check if the mail server is configured
            if(!isMailServerConfigured()){
                throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.MAIL_SERVER_NOT_CONFIGURED, I18N.getMsg("dc.admin.ADRep.email_not_config")));
            }
        }
    }

    /**
     * Besides returning the flag, this passes it to hideShowMessages with the
     * MAIL_SERVER_NOT_CONFIGURED key on every call.
     */
    private boolean isMailServerConfigured() {
        boolean isEmailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
        SoMAPICoreUtil.hideShowMessages(isEmailServerConfigured, "MAIL_SERVER_NOT_CONFIGURED", null);
        return isEmailServerConfigured;
    }

    /**
     * A null customer ID is passed on as null rather than "null". When approval is disabled, this
     * throws 412 with code 1003 and a plain text message instead of a message key.
     */
    private void preCheckForApproveComputers (Long customerId, List computersToApprove) {
        String customerIdStr = null;
        if(customerId != null){
            customerIdStr = String.valueOf(customerId);
        }
        boolean isApprovalEnabled = approvalDAOUtil.isDevicesForApprovalEnabled(customerIdStr);
        if(!isApprovalEnabled){
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.PRECONDITION_FAILED,1003L, "Approval is disabled, So returning"));
        }
    }
}
