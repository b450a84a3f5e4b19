/*
 * Serves the custom-group REST layer: each public method checks its arguments or request map,
 * applies role and ownership rules, then hands the work to core, DAO, AD and scheduler utilities.
 * Any failure that is not already a DCAPIException is logged and rethrown as a generic
 * internal-error DCAPIException. Callers with admin role or CA_Write skip ownership checks, and
 * the isOutOfScope helpers decide access for everyone else. Bulk delete, CSV member changes and
 * auto-scoped sync are scheduled to run asynchronously, and their progress is kept in a per-user
 * cache or user parameter that the matching status methods read and sometimes clear. Share and
 * auto-sync flags are stored as SyM parameters, which several methods read and write.
 */
package com.me.dc.customgroup.api.v1.service;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomGroupFactory;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.SoMAgentStatusUpdator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.customgroup.core.CustomGroupADUtil;
import com.me.dc.customgroup.core.CustomGroupCommonUtil;
import com.me.dc.customgroup.core.CustomGroupCoreUtil;
import com.me.dc.customgroup.core.CustomGroupDaoUtil;
import com.me.dc.customgroup.core.CustomGroupImportCSVUtil;
import com.me.dc.customgroup.core.CustomGroupMetaDataUtil;
import com.me.dc.customgroup.core.CustomGroupOUTreeUtil;
import com.me.dc.customgroup.core.DynamicCustomGroupUtil;
import com.me.dc.customgroup.core.SoMCustomGroupCoreUtil;
import com.me.dc.customgroup.core.SoMDynamicCustomGroupUtil;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.csv.UEMSCSVReader;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupingHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.summaryscope.utils.TechnicianScopeCoreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Holds no per-request state in fields. All request data comes in through arguments and
 * caller-supplied maps, which several methods also change in place.
 */
public class CustomGroupService {

    /**
     * One static logger for all instances. java.util.logging returns the same logger for the same
     * name, so every class that asks for "CustomGroupLogger" writes to this log.
     */
    private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");

    /**
     * OU and domain tree helper. Only the 8-argument getTargetTree uses it, for the domain list,
     * the OU lists and the AD domain properties.
     */
    private CustomGroupOUTreeUtil cgOUTreeUtil = new CustomGroupOUTreeUtil();

    /**
     * CSV helper used only by importCGMembers. It writes its results into the response map it is
     * given.
     */
    private CustomGroupImportCSVUtil cgImportCSVUtil = new CustomGroupImportCSVUtil();

    /**
     * This method validates customerId.
     *
     * @param customerIdStr
     * @return
     * @throws DCAPIException
     */
    public static Long validateCustomer(String customerIdStr) throws DCAPIException {
        // Customer resolution: on non-MSP setups the default customer is the starting value, and
        // any non-empty header other than "all" (case-insensitive) replaces it. Example: non-MSP
        // with header "all" gives the default customer. MSP with header null or "all" stays null
        // and fails with BAD_REQUEST naming X-Customer. A non-numeric header makes parseLong throw
        // NumberFormatException, which the catch turns into INTERNAL_SERVER_ERROR rather than a
        // bad request.
        try {
            Long customerID = null;
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            }
            if (customerIdStr != null && !customerIdStr.isEmpty() && !customerIdStr.equalsIgnoreCase("all")) {
                customerID = Long.parseLong(customerIdStr);
            }
            if (customerID == null) {
                throw new DCAPIException(Response.Status.BAD_REQUEST,
                        DCAPIErrorCodes.INSUFFICIENT_DATA,
                        "dc.rest.api_header_missing",
                        "X-Customer");
            }
            return customerID;
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in validateCustomer...", e);
            // API errors are rethrown unchanged so the BAD_REQUEST above keeps its status. Every
            // other exception is replaced by a generic internal error after logging. Most methods
            // below repeat this rethrow-or-wrap pattern.
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method returns list of all Custom Groups present for the given customerID.
     *
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public List<Hashtable> getAllCustomGroups(Long customerId, Integer rangeIndex, Integer limit, String sortingOrder, String searchValue, String searchFilter, Boolean... fromBSP) throws DCAPIException {
        try {
            // Custom group listing parameters validation
            if ((rangeIndex != null || limit != null) && !(rangeIndex != null && limit != null)) {
                cgLogger.log(Level.WARNING, "Issues in rangeIndex and limit parameters");
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                        DCAPIErrorCodes.CG_PARAMS_MISSING,
                        "dc.rest.api.admin.get_cg_parameters_missing");
            }
            // The null arguments are filters this listing does not set. The fromBSP varargs arrive
            // as an array, which is empty when the caller passes none.
            return SoMCustomGroupCoreUtil.getAllCustomGroups(customerId, null, null, null, null, rangeIndex, limit, sortingOrder, searchValue, searchFilter, null, fromBSP);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getAllCustomGroups...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method returns Custom Group resources for a valid combination of cgResourceIds OR groupTypes OR groupCategories OR cgNames along with a searchValue
     *
     * @param customerId
     * @param cgDetailMap
     * @return
     * @throws DCAPIException
     */
    public List<Hashtable> getCustomGroups(Long customerId, Map cgDetailMap) throws DCAPIException {
        try {
            // At least one selector key must be present. A null map, or one with only unrelated
            // keys, fails. A key counts as present even when its value is null, because only
            // containsKey is tested.
            if (cgDetailMap == null || (!(cgDetailMap.containsKey("cgResourceIds")) && !(cgDetailMap.containsKey("groupTypes")) && !(cgDetailMap.containsKey("groupCategories")) && !(cgDetailMap.containsKey("cgNames")) && !(cgDetailMap.containsKey("searchValue")))) {
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                        DCAPIErrorCodes.CG_PARAMS_MISSING,
                        "dc.rest.api.admin.get_cg_parameters_missing");
            }
            // The map goes to the common util unchanged. How the selectors and the search value
            // combine is decided there.
            return CustomGroupCommonUtil.getCustomGroupsDetails(customerId, cgDetailMap);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getCustomGroups...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method validates the cgDetails.
     *
     * @param cgDetailMap
     * @throws DCAPIException
     */
    public static void validateCGDetails(Map cgDetailMap) throws DCAPIException {
        try {
            // Static check of required keys, with no data access. Values are only checked where
            // they are parsed below.
            if (cgDetailMap == null || cgDetailMap.isEmpty()) {
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                        DCAPIErrorCodes.CG_CREATE_UPDATE_PARAMS_MISSING,
                        "dc.rest.api.admin.create_update_cg_parameters_missing");
            }
            Set<String> paramSet = cgDetailMap.keySet();
            // Three keys are always required. Exactly one more is added by the first rule below
            // that matches.
            List<String> requiredFieldList = new LinkedList();
            // Membership types whose members are defined through criteria details
            List<Integer> targetCriteriaType = Arrays.asList(6, 5, 7, 2, 3);
            // membershipType is cast to String, so it must arrive as text such as "5". Any other
            // type fails the cast, and the catch reports an internal error.
            String memberShipType = (String) cgDetailMap.get("membershipType");
            requiredFieldList.add("groupName");
            requiredFieldList.add("groupCategory");
            requiredFieldList.add("groupType");
            Object groupCategory = cgDetailMap.get("groupCategory");
            // Rule order matters. Category 2 wins even when autoSyncDetails is present, and
            // autoSyncDetails wins over membership type. Examples: {groupCategory:1,
            // membershipType:"6"} needs criteriaDetails, {groupCategory:1, membershipType:"1"}
            // needs resourceIds, and groupCategory "abc" throws NumberFormatException and becomes
            // an internal error.
            if (groupCategory != null && Integer.parseInt(String.valueOf(groupCategory)) == 2) {
                requiredFieldList.add("criteriaPattern");
            } else if (cgDetailMap.containsKey("autoSyncDetails")) {
                requiredFieldList.add("autoSyncDetails");
            } else if (memberShipType != null && targetCriteriaType.contains(Integer.parseInt(memberShipType))) {
                requiredFieldList.add("criteriaDetails");
            } else {
                requiredFieldList.add("resourceIds");
            }
            // Any missing required key gives the same PRECONDITION_FAILED error, whichever key is
            // absent.
            if (!paramSet.containsAll(requiredFieldList)) {
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                        DCAPIErrorCodes.CG_CREATE_UPDATE_PARAMS_MISSING,
                        "dc.rest.api.admin.create_update_cg_parameters_missing");
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in validateCGDetails...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method checks whether there is an exisiting criteria for the given
     * criteria pattern and returns the details if present.
     *
     * @param cgDetailMap
     * @param customerId
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public Map checkExistingCriteriaForAdGroup(Map<String, Object> cgDetailMap, Long customerId) throws DCAPIException {
        // The result is the DAO's map of matching criteria plus an isExistingCriteria flag, which
        // is true whenever the DAO map is non-empty.
        Map<String, Object> responseMap = new HashMap<>();
        Boolean isExistingCriteria = Boolean.FALSE;
        try {
            cgLogger.log(Level.INFO, "Check existing criteria details: {0}", cgDetailMap);
            List<Map> criteriaDetails = (List) cgDetailMap.get("criteriaDetails");
            // groupId is optional. When present it may be a number or numeric text and is parsed
            // before being passed to the DAO, otherwise null is passed. A non-numeric value throws
            // and becomes an internal error.
            Long customgroupId = cgDetailMap.containsKey("groupId") && cgDetailMap.get("groupId") != null ? Long.valueOf(Long.parseLong(String.valueOf(cgDetailMap.get("groupId")))) : null;
            responseMap = CustomGroupDaoUtil.getExistingCriteriaForAdGroup(criteriaDetails, customgroupId, customerId);
            if (!responseMap.isEmpty()) {
                isExistingCriteria = Boolean.TRUE;
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in checkExistingCriteriaForAdGroup...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }

        // The flag is added after the try, into the map the DAO returned. Callers get the criteria
        // entries and the flag together in one map.
        responseMap.put("isExistingCriteria", isExistingCriteria);
        return responseMap;
    }

    /**
     * This method creates a new custom group with the provided arguments.
     *
     * @param cgDetailMap
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public Map<String, Object> createCustomGroup(Map<String, Object> cgDetailMap, Long customerId) throws DCAPIException {
        Map<String, Object> cgDetailResponseMap = new HashMap<>();
        try {
            cgLogger.log(Level.INFO, "Create Custom group details: {0}", cgDetailMap);
            // Changes the caller's map: cgCreationMode is set to 1 before the call, replacing any
            // value the request carried.
            cgDetailMap.put("cgCreationMode", 1);
            // Creation and persistence happen in the common util. This layer only logs the request
            // and maps errors.
            cgDetailResponseMap = CustomGroupCommonUtil.createCustomGroup(cgDetailMap, customerId);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in createCustomGroup...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }

        return cgDetailResponseMap;
    }

    /**
     * This method updates an exisiting custom group or toggling visibility of the custom group.
     *
     * @param cgDetailMap
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public Map<String, Object> updateCustomGroup(Map cgDetailMap, Long customerId) throws DCAPIException {
        Map<String, Object> cgDetailResponseMap = new HashMap<>();
        try {
            cgLogger.log(Level.INFO, "Edit Custom group details: {0}", cgDetailMap);
            // No keys are checked here. The map reaches the common util as given, so any
            // required-field check has to happen before this call.
            cgDetailResponseMap = CustomGroupCommonUtil.updateCustomGroup(cgDetailMap, customerId);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in updateCustomGroup...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return cgDetailResponseMap;
    }

    /**
     * This method returns whether the corresponding Currently Logged In user
     * is in scope of CG specified by its resource ID for cloning.
     * @param cgResourceId
     * @param currentUserId
     * @return
     * @throws Exception 
     */
    public boolean isOutOfScopeCGForClone(Long cgResourceId, Long currentUserId) throws Exception {
        try {
            // Returns true when the caller may not clone. Ownership here comes from CREATED_BY,
            // while the share and delete checks use OWNED_BY.
            Long createdByUserId = (Long)DBUtil.getValueFromDB("CustomGroupExtn","RESOURCE_ID",cgResourceId,"CREATED_BY");

            // The creator is always in scope.
            if (currentUserId.equals(createdByUserId)) {
                /** Current user is the owner of the custom group. Hence it's in scope. **/
                return false;
            } else {
                /** If the comp CG share settings are enabled for apps, condition will depends on the role of owner technician,
                 * if is he is admin then cloning may be allowed, otherwise out of scope.**/
                Long cgCreatedUserLoginID = DMUserHandler.getLoginIdForUserId(createdByUserId);
                boolean isCGOwnerAdmin = DMUserHandler.isUserInAdminRole(cgCreatedUserLoginID) || DMUserHandler.isUserInRole(cgCreatedUserLoginID, "CA_Write");
                return !Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled")) || !isCGOwnerAdmin;
            }

        } catch (Exception e) {
            // Unlike most methods, every exception here, DCAPIException included, is replaced by a
            // generic internal error.
            cgLogger.log(Level.WARNING, "Exception in isOutOfScopeCGForClone...", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
    }

    /**
     * This method returns whether the corresponding Currently Logged In user
     * is in scope of CG specified by its resource ID for sharing
     *
     * @param cgResourceId
     * @param currentUserId
     * @param customerId
     * @return
     * @throws Exception
     */
    public boolean isOutOfScopeCGForShare(Long cgResourceId, Long currentUserId, Long customerId) throws Exception {
        // Only the OWNED_BY user is in scope for sharing. A missing row or null owner gives true,
        // because equals(null) is false. Database exceptions reach the caller unwrapped.
        Long ownerByUser = (Long)DBUtil.getValueFromDB("CustomGroupExtn","RESOURCE_ID",cgResourceId,"OWNED_BY");
        return !currentUserId.equals(ownerByUser);
    }

    /**
     * This method returns whether the corresponding Currently Logged In user
     * is in scope of CG specified by its resource ID for deletion.
     *
     * @param cgResourceId
     * @param currentUserId
     * @param customerId
     * @return
     * @throws Exception 
     */
    public boolean isOutOfScopeCGForDelete(Long cgResourceId, Long currentUserId, Long customerId) throws Exception {
        // Returns true when the caller may not delete. A missing extension row or null OWNED_BY is
        // always out of scope.
        Long ownedBy = (Long) DBUtil.getValueFromDB("CustomGroupExtn", "RESOURCE_ID", cgResourceId, "OWNED_BY");

        if( ownedBy == null ) {
            /** Extremely rare case:- where CustomGroupExtn row for given resource ID or OWNED_BY column is missing etc... **/
            return Boolean.TRUE;
        }

        // When low-scope technician sharing is on, groups owned by technicians in the caller's
        // same-scope subset also count as deletable.
        boolean lowTechCGShareEnabled = CustomGroupCoreUtil.isLowScopeTechCGShareEnabled(customerId);
        List<Long> subSetTechIds = new ArrayList<>();
        
        if(lowTechCGShareEnabled) {
            // The subset lookup uses the session login ID, not the currentUserId argument.
            Long loginId = DMUserHandler.getLoginId();
            subSetTechIds.addAll(TechnicianScopeCoreUtil.getSameScopeSubSetUserIds(loginId, customerId));
        }
        
        // Side effect: the LowerScopeDeletedCount metric goes up each time a non-owner gets access
        // through a subset owner. This happens during the check, before any delete is tried, so
        // every call of this method can count once.
        if( lowTechCGShareEnabled && (!currentUserId.equals(ownedBy) && subSetTechIds.contains(ownedBy)) ) {
            CustomGroupCoreUtil.updateMeTrackParams("LowerScopeDeletedCount", 1);
        }
        // Example: owner 7, caller 5, sharing on with subset {7,9} gives false (deletable). The
        // same call with sharing off gives true. Caller 7 gives false in both modes.
        return lowTechCGShareEnabled ? (!currentUserId.equals(ownedBy) && !subSetTechIds.contains(ownedBy)) : !currentUserId.equals(ownedBy);
    }

    /**
     * This method returns whether the corresponding Currently Logged In user
     * is in scope of list of CG specified by its resource ID for deletion.
     *
     * @param cgIds
     * @param currentUserId
     * @param customerId
     * @return
     * @throws Exception
     */
    public boolean isOutOfScopeCustomGroupsForDelete(List<Long> cgIds, Long currentUserId, Long customerId) throws Exception {
        // Bulk form of the delete check. The result starts as out of scope and becomes false only
        // when every other owner is covered.
        boolean result = Boolean.TRUE;
        // Collects the owners of all requested groups. Removing the caller leaves only the other
        // owners to check.
        Set<Long> ownedByIds = CustomGroupDaoUtil.getOwnedByIdsForCustomGroups(cgIds);
        ownedByIds.remove(currentUserId);

        // An empty set means every requested group belongs to the caller, or no owners were found,
        // so the sharing rules are not needed.
        if (ownedByIds.isEmpty()) {
            return false;
        }

        cgLogger.log(Level.INFO, "Found ownedBy IDs not matching the current User ID. Checking if CG Tech sharing is enabled...");
        boolean lowTechCGShareEnabled = CustomGroupCoreUtil.isLowScopeTechCGShareEnabled(customerId);
        Set<Long> subSetTechIds = new HashSet<>();

        if (lowTechCGShareEnabled) {
            Long loginId = DMUserHandler.getLoginId();
            subSetTechIds.addAll(TechnicianScopeCoreUtil.getSameScopeSubSetUserIds(loginId, customerId));
        }

        // With sharing off, any other owner makes the whole batch out of scope.
        if (!lowTechCGShareEnabled) {
            cgLogger.log(Level.INFO, "CG Tech sharing is not enabled hence out of scope.");
        } else if (subSetTechIds.containsAll(ownedByIds)) {
            result = Boolean.FALSE;
            CustomGroupCoreUtil.updateMeTrackParams("LowerScopeDeletedCount", cgIds.size());
        }

        return result;
    }

    /**
     * This method deletes an existing custom group.
     *
     * @param cgId
     * @param customerId
     * @param cgDetailMap
     * @return 
     */
    public Map deleteCustomGroup(Long cgId, Long customerId,Map cgDetailMap) throws DCAPIException  {
        Map deleteResponseMap = new HashMap();
        try {
            String userName = String.valueOf(cgDetailMap.get("loginName"));
            // The group name is read before deletion so the success message and action log can
            // still show it afterwards.
            String groupName = String.valueOf((Object) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", cgId, "NAME"));
            // userId is required. A missing value reaches Long.valueOf("null"), throws
            // NumberFormatException, and surfaces as an internal error.
            Long currentUserId = Long.valueOf(String.valueOf(cgDetailMap.get("userId")));
            // Accepts a Boolean or text. Any value other than "true" (case-insensitive) counts as
            // false, and a missing key means false.
            Boolean deleteAssociatedGroups = cgDetailMap.get("deleteAssociatedGroups") != null ? Boolean.valueOf(String.valueOf(cgDetailMap.get("deleteAssociatedGroups"))) : false;
            Long loginId = DMUserHandler.getLoginId();
            // The admin or CA_Write test comes first and short-circuits, so the ownership check
            // and its metric update run only for other users.
            if (DMUserHandler.isUserInAdminRole(loginId) || DMUserHandler.isUserInRole(loginId, "CA_Write") || !isOutOfScopeCGForDelete(cgId, currentUserId, customerId)) {
                /**
                 * Current user is an admin or owner. Hence allow CG deletion.
                 **/
                if (CustomGroupDaoUtil.isCGExist(cgId, customerId)) {
                    cgLogger.log(Level.INFO, "Inside Delete Custom group.");
                    // The delete happens before the message and action log are built, so a failed
                    // delete leaves neither a success message nor a log entry.
                    SoMCustomGroupCoreUtil.deleteCustomGroup(cgId, customerId, deleteAssociatedGroups);
                    deleteResponseMap.put("message", I18N.getMsg("dc.common.deleted_success", new Object[]{groupName}));
                    SoMCustomGroupCoreUtil.addCGActionLog(customerId, userName, groupName, 1203);
                } else {
                    cgLogger.log(Level.INFO, "Custom Group not exists => {0}", cgId);
                    throw new DCAPIException(Response.Status.NOT_FOUND,
                            DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                            "dc.rest.api.admin.invalid_cg_update");
                }
            } else {
                /** 
                 * This code block doesn't allow resource users to delete CGs and they are not themselves
                 * the owners. 
                 **/
                cgLogger.log(Level.INFO, "Custom Group not exists (OutOfScope) => {0}", cgId);
                // Refused out of scope with the same status, code and message as a missing group.
                // Only the server log line differs.
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "dc.rest.api.admin.invalid_cg_update");
            }

        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in deleteCustomGroup...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return deleteResponseMap;
    }

    /**
     * This method checks if any selected custom groups has sub-groups, that are AD based CGs
     * 
     * @param cgDetailsMap
     * @param customerId
     * @return Map (values of key "hasADBasedSubgroups" - true, if any selected CG has sub-groups that are AD based)
     * @throws DCAPIException 
     */
    public Map getCGSubGroupStatus(Map cgDetailsMap, Long customerId) throws DCAPIException {
        Map response = new HashMap();
        
        try {   
            // Set to false first so the key is present in every successful response.
            response.put("hasADBasedSubgroups", Boolean.FALSE);
            
            // cgResourceIds must be a list of numeric strings, each parsed with Long.valueOf. A
            // missing list makes stream() throw, which becomes an internal error.
            List<String> cgIds = (List<String>) cgDetailsMap.get("cgResourceIds");
            List<Long> cgIdsLongList = cgIds.stream().map(Long::valueOf).collect(Collectors.toList());
            Long currentUserId = Long.valueOf(String.valueOf(cgDetailsMap.get("userId")));
            Long loginId = DMUserHandler.getLoginId();

            // Runs the same existence and scope checks, in the same order, as
            // deleteSelectedCustomGroups, so a batch that passes here meets the same first two
            // checks there.
            if(! CustomGroupDaoUtil.isCustomGroupsExist(cgIdsLongList, customerId)) {
                cgLogger.log(Level.INFO, "Error while bulk deleting Custom Groups. Some CGs do not exist.");
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "dc.rest.api.admin.invalid_cg_update");
            }

            // The bulk scope check can raise LowerScopeDeletedCount here even though this method
            // deletes nothing.
            if(! DMUserHandler.isUserInAdminRole(loginId) && ! DMUserHandler.isUserInRole(loginId, "CA_Write") && isOutOfScopeCustomGroupsForDelete(cgIdsLongList, currentUserId, customerId)) {
                cgLogger.log(Level.INFO, "Error while bulk deleting Custom Groups. Some CGs do not exist (OutOfScope) => {0}");
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "dc.rest.api.admin.invalid_cg_update");
            }
            
            // The flag becomes true when the DAO reports child custom groups for any of the listed
            // IDs.
            if( CustomGroupDaoUtil.hasChildCustomGroups(cgIdsLongList)) {
                response.put("hasADBasedSubgroups", Boolean.TRUE);
            }

        } catch (Exception e) {
            // API errors pass through without logging. Only unexpected exceptions are logged
            // before being wrapped.
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                cgLogger.log(Level.WARNING, "Exception while getting parent AD based CG status for deleted CG list...", e);
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return response;
    }
    /**
     * This method deletes multiple custom groups by IDs.
     *
     * @param cgDetailsMap
     * @param customerId
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public Map deleteSelectedCustomGroups(Map cgDetailsMap, Long customerId) throws DCAPIException {
        Map response = new HashMap();
        try {
            cgLogger.log(Level.INFO, "Inside Delete Selected Custom groups.");
            String userName = String.valueOf(cgDetailsMap.get("loginName"));
            // userId is required and also keys the per-user bulk-delete cache read next.
            Long currentUserId = Long.valueOf(String.valueOf(cgDetailsMap.get("userId")));
            Long loginId = DMUserHandler.getLoginId();
            List<String> cgIds = (List<String>) cgDetailsMap.get("cgResourceIds");
            Boolean deleteAssociatedGroups = cgDetailsMap.get("deleteAssociatedGroups") != null ? Boolean.valueOf(String.valueOf(cgDetailsMap.get("deleteAssociatedGroups"))) : false;
            Set<Long> validCgIds = new HashSet();
            // One bulk delete per user at a time. A cached status of "true" refuses the request
            // with PRECONDITION_FAILED; "false" or no cache entry lets it go on. The status is
            // cast to String, so the cache must hold text.
            Map multiCgDeleteCacheForUser = CustomGroupCoreUtil.getMultiCGDeleteCacheForUser(currentUserId);
            if (multiCgDeleteCacheForUser != null) {
                String deleteInProgressStatus = (String) multiCgDeleteCacheForUser.get("isCGBulkDeletionInProgress");
                if (deleteInProgressStatus != null && Boolean.parseBoolean(deleteInProgressStatus)) {
                    cgLogger.log(Level.INFO, "Delete task already in progress. Returning due to precondition failure.");
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                            DCAPIErrorCodes.INTERNAL_SERVER_ERROR,
                            "dc.admin.cg.cg_deletion_already_running");
                }
            }
            // Without cgResourceIds nothing is checked or scheduled, and the response stays empty,
            // with no deleteInitiated key.
            if (cgIds != null) {
                List<Long> cgIdsLongList = cgIds.stream().map(Long::valueOf).collect(Collectors.toList());
                // Checks run in a fixed order and the first failure ends the request: existence,
                // then scope, then groups tied to sync settings, then groups that have parents.
                if (!CustomGroupDaoUtil.isCustomGroupsExist(cgIdsLongList, customerId)) {
                    cgLogger.log(Level.INFO, "Error while bulk deleting Custom Groups. Some CGs do not exist.");
                    throw new DCAPIException(Response.Status.NOT_FOUND,
                            DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                            "dc.rest.api.admin.invalid_cg_update");
                }
                if (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write") && isOutOfScopeCustomGroupsForDelete(cgIdsLongList, currentUserId, customerId)) {
                    cgLogger.log(Level.INFO, "Error while bulk deleting Custom Groups. Some CGs do not exist (OutOfScope)");
                    throw new DCAPIException(Response.Status.NOT_FOUND,
                            DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                            "dc.rest.api.admin.invalid_cg_update");
                }
                // One group tied to sync settings rejects the whole batch; it is not skipped.
                if (CustomGroupDaoUtil.hasSyncSettingsCustomGroups(cgIdsLongList)) {
                    cgLogger.log(Level.INFO, "Some Custom Groups are Sync Settings based CGs and therefore cannot be deleted.");
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                            DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                            "dc.admin.cg.bulk_delete_sync_settings_tooltip");
                }
                // Likewise, a single group with a parent custom group rejects the whole batch.
                if (CustomGroupDaoUtil.hasParentCustomGroups(cgIdsLongList)) {
                    cgLogger.log(Level.INFO, "Custom Groups have parent CGs, and therefore cannot be deleted.");
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                            DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                            "dc.admin.cg.delete_user_automated_cg_info");
                }

                // Last filter: IDs already in the shared multi-delete set are skipped with a log
                // line instead of failing the request. The set is read again for each ID.
                for (String cgIdStr : cgIds) {
                    Long groupId = Long.parseLong(cgIdStr);
                    Set currentDeleteSet = CustomGroupCoreUtil.getMultiCGDeleteSetCache();
                    // The shared set is searched with the String form of the ID, while validCgIds
                    // collects Long values.
                    if (currentDeleteSet != null && currentDeleteSet.contains(cgIdStr)) {
                        cgLogger.log(Level.INFO, "Custom Group {0} is already being deleted in another operation, hence skipping current operation", cgIdStr);
                    } else {
                        validCgIds.add(groupId);
                    }
                }

                // Task properties: operation type 7503, the customer, the filtered Long IDs, the
                // user name and ID, and the cascade flag. If every ID was skipped the set is
                // empty, and the task is still scheduled with it.
                Properties taskProps = new Properties();
                taskProps.put("operationType", 7503);
                taskProps.put("customerID", customerId);
                taskProps.put("cgResourceIds", validCgIds);
                taskProps.put("userName", userName);
                taskProps.put("userID", currentUserId);
                taskProps.put("deleteAssociatedGroups", deleteAssociatedGroups);
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "CustomGroupsOperationsTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                // Runs asynchronously, so the response only confirms that the task was scheduled.
                // getMultiCGDeleteStatus reports progress from the per-user cache.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.dc.customgroup.tasks.CustomGroupsOperationsTask", taskInfoMap, taskProps, null);
                response.put("deleteInitiated", Boolean.TRUE);
            }
        } catch (Exception e) {
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                cgLogger.log(Level.WARNING, "Exception while deleting selected CG...", e);
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return response;
    }

    /**
     * This method fetches the Summary of multiple custom group deletion.
     *
     * @param customerId
     * @return
     */
    public Map getMultiCGDeleteStatus(Long customerId) {
        // Starts as not in progress. The caller also gets this value when an exception is
        // swallowed below.
        Map response = new HashMap();
        response.put("isCGBulkDeletionInProgress", Boolean.FALSE);
        try {
            // The cache is keyed by the authenticated user's ID from the auth API, not by the
            // customer argument.
            Long currentUserId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Map deleteInProgressStatusMap = CustomGroupCoreUtil.getMultiCGDeleteCacheForUser(currentUserId);
            // Cached counts are Strings. Progress, success and failure counts are converted to
            // Integer for the response, while totalCount is passed on as text.
            if (deleteInProgressStatusMap != null) {
                Boolean deleteInProgressStatus = Boolean.parseBoolean(String.valueOf(deleteInProgressStatusMap.get("isCGBulkDeletionInProgress")));
                String inProgressCGs = (String) deleteInProgressStatusMap.get("inProgressCount");
                String totalCGs = (String) deleteInProgressStatusMap.get("totalCount");
                response.put("totalCount", totalCGs);
                // parseBoolean's result is autoboxed through Boolean.valueOf, which returns the
                // shared Boolean.FALSE instance. This identity test therefore matches every cached
                // value other than "true".
                if (deleteInProgressStatus == Boolean.FALSE) {
                    String succeededCGs = (String) deleteInProgressStatusMap.get("succeededCount");
                    String failedCGs = (String) deleteInProgressStatusMap.get("failedCount");
                    // For a finished run the status is "1" when failedCount is null or "0".
                    // Otherwise it is "0" and the failure count is added. Example: succeeded "4"
                    // and failed "1" give status "0", failedCount 1 and succeededCount 4.
                    response.put("status", String.valueOf(1));
                    if (failedCGs != null && !failedCGs.equals("0")) {
                        response.put("status", String.valueOf(0));
                        response.put("failedCount", Integer.valueOf(failedCGs));
                    }
                    response.put("succeededCount", Integer.valueOf(succeededCGs));
                    // A finished summary is delivered once. Clearing the user's cache entry makes
                    // the next call answer status "2".
                    CustomGroupCoreUtil.setMultiCGDeleteCacheForUser(currentUserId, null);
                } else {
                    // While the run is active, only the in-progress and total counts are reported.
                    response.put("inProgressCount", Integer.valueOf(inProgressCGs));
                }
                response.put("isCGBulkDeletionInProgress", deleteInProgressStatus);
            } else {
                // With no cache entry the status is "2" and the in-progress flag stays false.
                response.put("status", String.valueOf(2));//Not triggered yet when no cache is available
            }
        } catch (Exception e) {
            // Errors are logged and swallowed. The caller gets whatever the map held so far, at
            // least the in-progress flag.
            cgLogger.log(Level.WARNING, "Exception while trying to fetch Bulk CG Delete Status...", e);
        }
        return response;
    }

    /**
     * This method imports computers to the custom group through CSV file.
     *
     * @param cgDetailMap
     * @param customGroupCSVFile
     * @param customerId
     * @return 
     */
    public Map importCGMembers(Map cgDetailMap, File customGroupCSVFile, Long customerId) throws DCAPIException {
        Map importResponse = new HashMap();
        try {
            // groupCategory and groupType must be numeric. Missing or non-numeric values throw and
            // surface as internal errors.
            int groupCategory = Integer.parseInt(String.valueOf(cgDetailMap.get("groupCategory")));
            int groupType = Integer.parseInt(String.valueOf(cgDetailMap.get("groupType")));
            Long loginId = DMUserHandler.getLoginId();
            // Users without admin role or CA_Write cannot import into group type 2 or group
            // category 5. Type is checked before category, and each refusal has its own error
            // code.
            if (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write") && groupType == 2) {
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                        DCAPIErrorCodes.CG_INVALID_GROUP_TYPE,
                        "dc.rest.api.admin.invalid_group_type");
            }
            if (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write") && groupCategory == 5) {
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                        DCAPIErrorCodes.CG_INVALID_GROUP_CATEGORY,
                        "dc.rest.api.admin.invalid_group_category");
            }
            // The util writes its outcome into importResponse, which this method returns
            // unchanged.
            cgImportCSVUtil.importCGMembers(groupType, groupCategory, customGroupCSVFile, customerId, importResponse);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in importCGMembers...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return importResponse;
    }

    /**
     * This method returns the dynamic criteria pattern.
     *
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public Map getDynamicCGCriteriaPattern() throws DCAPIException {
        try {
            // Pass-through to the dynamic criteria pattern lookup, with the standard error
            // mapping.
            return DynamicCustomGroupUtil.getDynamicCGCriteriaPattern();
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getDynamicCGCriteriaPattern...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method returns the domain and OU hierarchy based on GUID/Domain Name.
     *
     * @param groupType
     * @param groupCategory
     * @param customerID
     * @param domainName
     * @param guid
     * @param isAdDomain
     * @param adLevel
     * @param cgMode
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public List<Map> getTargetTree(String groupType, String groupCategory, Long customerID, String domainName, String guid, boolean isAdDomain, String adLevel, int cgMode) throws DCAPIException {
        try {
            // The inner try probes the domain controller, but only for a named AD domain outside
            // MSP or SAS setups. The returned GUID is not used.
            try {
                if (domainName != null && !domainName.isEmpty() && isAdDomain && !CustomerInfoUtil.getInstance().isMSPorSAS()) {
                    SoMApiFactoryProvider.getDCADAccessAPI().getDomainGUID(domainName, customerID);
                }
            } catch (Exception e) {
                cgLogger.log(Level.WARNING, "Exception occurred while reaching domain controller ", e);
                // SyMException error code 60014 selects a different localized message. Any other
                // failure reports the controller as unreachable, naming the domain. Both are
                // PRECONDITION_FAILED and the outer catch rethrows them unchanged.
                if (e instanceof SyMException && ((SyMException) e).getErrorCode() == 60014) {
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_AD_SERVER_NOT_REACHABLE, I18N.getMsg("domain.som.addDomain.ssl_required_fips", new Object[0]));
                } else {
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_AD_SERVER_NOT_REACHABLE, I18N.getMsg("dc.admin.cg.domain_controller_not_reachable", new Object[]{domainName}));
                }
            }
            List<Map> targets;
            // With both domain name and GUID non-empty, the children at that level are listed.
            // cgMode 6 selects the sync-target listing; any other mode uses the plain OU listing,
            // which also takes groupType.
            if (domainName != null && guid != null && !domainName.isEmpty() && !guid.isEmpty()) {
                if (cgMode == 6) {
                    targets = cgOUTreeUtil.getOUSyncTarget(groupCategory, customerID, domainName, guid, isAdDomain, adLevel);
                } else {
                    targets = cgOUTreeUtil.getOUTarget(groupType, groupCategory, customerID, domainName, guid, isAdDomain, adLevel);
                }
            } else {
                // Otherwise the customer's domains are listed. In mode 6 each domain entry also
                // gets a properties map built from its id and isAdDomain values; isAdDomain must
                // be present because it is cast to boolean.
                targets = cgOUTreeUtil.getDomainTarget(customerID);
                if (cgMode == 6) {
                    for (Map domainDetails : targets) {
                        String domainGuid = String.valueOf(domainDetails.get("id"));
                        boolean isAdDomainProp = (boolean) domainDetails.get("isAdDomain");
                        domainDetails.put("properties", cgOUTreeUtil.adDomainProperties(domainGuid, isAdDomainProp, customerID));
                    }
                }
            }
            // An empty result is returned as null, not as an empty list, so callers must handle
            // null.
            if (targets == null || targets.isEmpty()) {
                cgLogger.log(Level.WARNING, "No OU/Domain Data Found for domain: {0} Guid: {1} groupType: {2} groupCategory: {3}", new Object[]{domainName, guid, groupType, groupCategory});
                targets = null;
            }
            return targets;
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception while getting target tree...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method returns list of available resources based on the cgDetails.
     *
     * @param cgDetailMap
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public List<Map> getAvailableResources(Map cgDetailMap, Long customerId) throws DCAPIException {
        try {
            // String.valueOf makes the checks below work for numbers and for text: 2 and "2" both
            // match.
            String groupType = String.valueOf(cgDetailMap.get("groupType"));
            String groupCategory = String.valueOf(cgDetailMap.get("groupCategory"));
            Long loginId = DMUserHandler.getLoginId();
            // Users without admin role or CA_Write get null, not an error, for group type 2 or
            // group category 5.
            if ((!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write")) && groupType.equals(String.valueOf(2))) {
                return null;
            }
            if ((!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write")) && groupCategory.equals(String.valueOf(5))) {
                return null;
            }
            // A missing charFilter becomes the text "null". domainFilter is optional, and when
            // present must be a list of strings.
            String filterChar = String.valueOf(cgDetailMap.get("charFilter"));
            List<String> domainsNameList = null;
            if (cgDetailMap.get("domainFilter") != null) {
                domainsNameList = (List<String>) cgDetailMap.get("domainFilter");
            }
            // rangeIndex and limit are cast to String here, while getBrowseWindowValueList expects
            // Integers. A missing value makes Integer.valueOf throw NumberFormatException, which
            // becomes an internal error, so both are required.
            Integer rangeIndex = Integer.valueOf((String) cgDetailMap.get("rangeIndex"));
            Integer limit = Integer.valueOf((String) cgDetailMap.get("limit"));
            String sortingOrder = String.valueOf(cgDetailMap.get("sortOrder"));
            List<Map> availableResourcesList = CustomGroupCoreUtil.getAvailableResources(customerId, groupType, groupCategory, filterChar, domainsNameList, rangeIndex, limit, sortingOrder);
            return availableResourcesList;
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getAvailableResources...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method returns browse window values.
     *
     * @param cgDetailMap
     * @param customerId
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public List<Map> getBrowseWindowValueList(Map cgDetailMap, Long customerId) throws DCAPIException {
        List<Map> responseList = new LinkedList();
        try {
            // columnId is required and numeric. softwareNameForVersion is optional and stays null
            // when absent, which keeps the emptiness check below meaningful.
            Long columnId = Long.valueOf(String.valueOf(cgDetailMap.get("columnId")));
            String softwareNameForVersion = null;
            if (cgDetailMap.get("softwareNameForVersion") != null) {
                softwareNameForVersion = String.valueOf(cgDetailMap.get("softwareNameForVersion"));
            }
            String searchChar = String.valueOf(cgDetailMap.get("searchChar"));
            // Values are always requested with data type CHAR.
            String columnDataType = "CHAR";
            // Paging values must be Integer objects. A missing key passes null through the cast to
            // the lookups.
            Integer rangeIndex = (Integer) cgDetailMap.get("rangeIndex");
            Integer limit = (Integer) cgDetailMap.get("limit");
            // For the product editions tested here, software name and version lookups give an
            // empty list. This applies when a software name is supplied or when the column itself
            // is a software name or version column.
            if ((CustomerInfoUtil.isPMP() || CustomerInfoUtil.isVMPProduct() || CustomerInfoUtil.isDCPProduct() || CustomerInfoUtil.isACPProduct()) && ((softwareNameForVersion != null && !softwareNameForVersion.isEmpty()) || DynamicCustomGroupUtil.isDCGColumnSWNameOrVersion(columnId))) {
                return responseList;
            }
            // The script column is recognised by its display-name key and served from the script
            // list, with "1" as the first argument and the same paging and search text.
            if ("dc.common.SCRIPT".equalsIgnoreCase(SoMDynamicCustomGroupUtil.getDisplayNameFromCRCloumns(columnId))) {
                List scriptList = SoMApiFactoryProvider.getConfigDependenciesApi().getScriptList(String.valueOf(1), customerId, rangeIndex, limit, searchChar);
                for (Object each : scriptList) {
                    HashMap scriptMap = (HashMap) each;
                    // Some fields are removed from each script entry, and exitCodes is replaced by
                    // its first comma-separated value. Example: "0,3010" gives exitCode "0".
                    scriptMap.remove("platformID");
                    scriptMap.remove("scriptArguments");
                    scriptMap.put("exitCode", String.valueOf(scriptMap.get("exitCodes")).split(",")[0]);
                    scriptMap.remove("exitCodes");
                    responseList.add(scriptMap);
                }
            } else {
                // Other columns return plain strings, each wrapped as a label/value pair holding
                // the same text.
                List<String> availableColValueList = SoMApiFactoryProvider.getSoMCGUtilApi().getBrowseWindowValueList(columnId, softwareNameForVersion, searchChar, columnDataType, rangeIndex, limit);
                for (String columnValue : availableColValueList) {
                    Map columnMap = new HashMap();
                    columnMap.put("label", columnValue);
                    columnMap.put("value", columnValue);
                    responseList.add(columnMap);
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getBrowseWindowValueList...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return responseList;
    }

    /**
     * This method returns the used places of the custom groups in various modules.
     *
     * @param cgDetailMap
     * @param customerId
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public Map getCGUsedPlaces(Map cgDetailMap, Long customerId) throws DCAPIException {
        try {
            // userId and cgResourceId are required numeric values.
            Long currentUserId = Long.valueOf(String.valueOf(cgDetailMap.get("userId")));
            Long cgId = Long.valueOf(String.valueOf(cgDetailMap.get("cgResourceId")));
            Long loginId = DMUserHandler.getLoginId();
            // A missing group, or a user without admin role or CA_Write who fails the edit scope
            // check, gets NOT_FOUND. Usage data is therefore gated by edit scope, not delete
            // scope.
            if (!CustomGroupDaoUtil.isCGExist(cgId, customerId) || 
                    (!DMUserHandler.isUserInAdminRole(loginId) && 
                    !DMUserHandler.isUserInRole(loginId, "CA_Write") && 
                    CustomGroupCommonUtil.isOutOfScopeCGForEdit(cgId, currentUserId, customerId))) {
                cgLogger.log(Level.INFO, "Custom Group not exists (OutOfScope) => {0}", cgId);
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "dc.rest.api.admin.invalid_cg_update");
            } else {
                return SoMApiFactoryProvider.getSoMCGUtilApi().getCGUsedPlaces(cgId);
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getAvailableResources...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }

    }

    /**
     * This method regenrates the Meta files of the existing Custom Groups.
     * @return
     * @throws DCAPIException
     */
    public boolean recreateMetaFiles() throws DCAPIException {
        try {
            // Returns the util's boolean result and maps errors as usual.
            return CustomGroupMetaDataUtil.regenerateJsonAndMetaDataForCGs();
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in recreateMetaFiles...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method clones dynamic cudstom group.
     *
     * @param cgDetailMap
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public Map<String, Object> cloneDynamicCustomGroup(Map cgDetailMap, Long customerId) throws DCAPIException {
        Map<String, Object> cgDetailResponseMap = new HashMap<>();
        try {
            cgLogger.log(Level.INFO, "Create Custom group details: {0}", cgDetailMap);
            // Left empty and passed to addOrUpdateDynamicCG, so the cloned criteria carry no extra
            // properties.
            Properties cgProperties = new Properties();
            String groupName = String.valueOf(cgDetailMap.get("groupName"));
            String description = null;

            // The whole clone runs only when a description is supplied. Without one the method
            // returns an empty map and creates nothing.
            if (cgDetailMap.get("description") != null) {
                description = String.valueOf(cgDetailMap.get("description"));
                // sourceCGId and userId are required. The source name is read here for the action
                // log written at the end.
                Long sourceCGId = Long.valueOf(String.valueOf(cgDetailMap.get("sourceCGId")));
                String sourceCGName = String.valueOf((Object) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", sourceCGId, "NAME"));
                Long currentUserId = Long.valueOf(String.valueOf(cgDetailMap.get("userId")));
                Long loginId = DMUserHandler.getLoginId();
                // The source must exist, and the caller must have admin role, hold CA_Write or
                // pass the clone scope check. Failing any of these gives NOT_FOUND.
                if (!(CustomGroupDaoUtil.isCGExist(sourceCGId, customerId) && (DMUserHandler.isUserInAdminRole(loginId) || DMUserHandler.isUserInRole(loginId, "CA_Write") || !isOutOfScopeCGForClone(sourceCGId, currentUserId)))) {
                    cgLogger.log(Level.INFO, "Custom Group not exists!", sourceCGId);
                    throw new DCAPIException(Response.Status.NOT_FOUND,
                            DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                            "dc.rest.api.admin.invalid_cg_update");
                }
                // Only sources of category 2 can be cloned; others get PRECONDITION_FAILED with
                // their own error code.
                int cgCategory = Integer.parseInt(String.valueOf((Object) DBUtil.getValueFromDB("CustomGroup", "RESOURCE_ID", sourceCGId, "GROUP_CATEGORY")));
                if (cgCategory != 2) {
                    cgLogger.log(Level.INFO, "Custom Group ID is not dynamic!", sourceCGId);
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                            DCAPIErrorCodes.CG_ID_NOT_DYNAMIC_CG,
                            "dc.cg.customgroup_id_not_dynamic_cg");
                }
                String userName = String.valueOf(cgDetailMap.get("loginName"));
                // The name check passes "1" and "2" as third and fourth arguments, the same values
                // given to addorUpdateGroup below. A duplicate stops the clone before anything is
                // written.
                if (CustomGroupCoreUtil.isCGNameAlreadyExist(groupName, null, String.valueOf(1), String.valueOf(2), customerId, null)) {
                    cgLogger.log(Level.INFO, "CG name already exists => {0}", groupName);
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                            DCAPIErrorCodes.CG_DUPLICATE_NAME,
                            "dc.rest.api.admin.duplicate_cg_name");
                }
                // The source's criteria are read and then converted in place by the parse call
                // before being stored for the new group.
                List<Map<Object, Object>> dcgCriteriaPatternList = SoMDynamicCustomGroupUtil.getCGFilterCriteria(sourceCGId);
                SoMDynamicCustomGroupUtil.parseDynamicCGProccessorTypeValueForClient(dcgCriteriaPatternList);

                // Creation order: resource ID first, then the group row with values 1 and 2, then
                // the extension row, then the criteria, then the DB time and the action log. Every
                // later step needs cgResourceId from the first.
                Long cgResourceId = CustomGroupFactory.getCGObject().getGroupResourceId(groupName, customerId, "MULTIDOMAIN");
                CustomGroupFactory.getCGObject().addorUpdateGroup(cgResourceId, 1, 2, true, description);
                CustomGroupingHandler customgroupingHandler = new CustomGroupingHandler();
                customgroupingHandler.addOrUpdateCustomGroupExtn(cgResourceId, description, false, false);
                DynamicCustomGroupUtil.addOrUpdateDynamicCG(cgResourceId, dcgCriteriaPatternList, cgProperties, 1, customerId);

                CustomGroupingHandler.updateDBTime(cgResourceId);
                SoMCustomGroupCoreUtil.addCGActionLog(customerId, userName, groupName, 1206, sourceCGName);

                // The response uses fixed values for category (2) and type ("Computer") instead of
                // reading them back from the database.
                cgDetailResponseMap.put("cgResourceId", String.valueOf(cgResourceId));
                cgDetailResponseMap.put("groupName", groupName);
                cgDetailResponseMap.put("groupCategory", 2);
                cgDetailResponseMap.put("groupType", "Computer");
            }

        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in cloneDynamicCustomGroup...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return cgDetailResponseMap;
    }

    /**
     * This method returns the current CG Sharing configuration settings.
     *
     * @return
     * @throws DCAPIException
     */
    public Map<String, Boolean> getCGShareSettingsStatus() throws DCAPIException {
        Map<String, Boolean> responseMap = new HashMap<>();
        try {
            // A missing parameter parses as false in both entries.
            responseMap.put("isCompCGShareSettingsEnabled", Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled")));
            responseMap.put("isUserCGShareSettingsEnabled", Boolean.parseBoolean(SyMUtil.getSyMParameter("isUserCGShareSettingsEnabled")));
            return responseMap;
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getCGShareSettingsStatus...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This methos updates the overall CG Share settings.
     *
     * @param cgDetailMap
     * @return
     * @throws DCAPIException
     */
    public Map<String, Boolean> updateCGShareSettingsStatus(Map cgDetailMap) throws DCAPIException {
        Map<String, Boolean> responseMap = new HashMap<>();
        try {
            // customerId must already be a Long in the map (it is cast, not parsed). It is used
            // only for the action logs.
            Long customerId = (Long) cgDetailMap.get("customerId");
            String loginName = String.valueOf(cgDetailMap.get("loginName"));
            // Each flag is optional and updated on its own. A value that is present must be a
            // Boolean; it is written as "true" or "false" and logged with its enable or disable
            // action code.
            if (cgDetailMap.get("isCompCGShareSettingsEnabled") != null) {
                boolean isCompCGShareSettingsEnabled = (boolean) cgDetailMap.get("isCompCGShareSettingsEnabled");
                SyMUtil.updateSyMParameter("isCompCGShareSettingsEnabled", String.valueOf(isCompCGShareSettingsEnabled));
                if (isCompCGShareSettingsEnabled) {
                    SoMCustomGroupCoreUtil.addCGActionLog(customerId, loginName, null, 1204);
                } else {
                    SoMCustomGroupCoreUtil.addCGActionLog(customerId, loginName, null, 1205);
                }
                // Only flags that were updated appear in the response, so a request with neither
                // flag returns an empty map.
                responseMap.put("isCompCGShareSettingsEnabled", isCompCGShareSettingsEnabled);
            }
            if (cgDetailMap.get("isUserCGShareSettingsEnabled") != null) {
                boolean isUserCGShareSettingsEnabled = (boolean) cgDetailMap.get("isUserCGShareSettingsEnabled");
                SyMUtil.updateSyMParameter("isUserCGShareSettingsEnabled", String.valueOf(isUserCGShareSettingsEnabled));
                if (isUserCGShareSettingsEnabled) {
                    SoMCustomGroupCoreUtil.addCGActionLog(customerId, loginName, null, 1207);
                } else {
                    SoMCustomGroupCoreUtil.addCGActionLog(customerId, loginName, null, 1208);
                }
                responseMap.put("isUserCGShareSettingsEnabled", isUserCGShareSettingsEnabled);
            }
            cgLogger.log(Level.INFO, "CGShareSettingsStatus {0}", responseMap);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getCGShareSettingsStatus...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return responseMap;
    }

    /**
     * This method invokes the CGAutoSyncScheduler
     *
     * @param timeInterval
     * @return
     */
    public Map invokeCustomGroupAutoSyncScheduler(String timeInterval) throws DCAPIException {
        cgLogger.log(Level.INFO, "Entered into invokeCustomGroupAutoSyncScheduler");

        Map response = new HashMap();
        try {
            // MSP and SAS setups get a response with status false, not an exception.
            if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                response.put("status", Boolean.FALSE);
                response.put("message", "API not supported for MSP or SAS");
                return response;
            }
            // The global flag is written before the scheduler is invoked. If the invocation
            // throws, the flag stays "true" while the call reports an internal error.
            SyMUtil.updateSyMParameter("isCGAutoSyncEnabled", "true");
            CustomGroupCoreUtil.invokeCGAutoSyncScheduler(timeInterval);
            response.put("status", Boolean.TRUE);
            response.put("message", I18N.getMsg("dc.common.SUCCESS", new Object[0]));
            cgLogger.log(Level.INFO, "Exiting from invokeCustomGroupAutoSyncScheduler");
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception while invoking Custom Group Auto Sync Scheduler...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return response;
    }

    /**
     * This method disables the CGAutoSyncScheduler
     *
     * @return
     */
    public Map disableCGAutoSyncScheduler() throws DCAPIException {
        cgLogger.log(Level.INFO, "Entered into disableCGAutoSyncScheduler");
        Map response = new HashMap();
        try {
            if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                response.put("status", Boolean.FALSE);
                response.put("message", "API not supported for MSP or SAS");
                return response;
            }
            // The flag is cleared first, then the scheduler named CGAutoSyncScheduler is disabled.
            // As above, a failure after the write leaves the flag changed.
            SyMUtil.updateSyMParameter("isCGAutoSyncEnabled", "false");
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "CGAutoSyncScheduler");
            response.put("status", Boolean.TRUE);
            response.put("message", I18N.getMsg("dc.common.SUCCESS", new Object[0]));
            cgLogger.log(Level.INFO, "Exiting from disableCGAutoSyncScheduler");
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception while disabling Custom Group Auto Sync Scheduler...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return response;
    }

    /**
     * This method initiates CG sync.
     *
     * @param cgSyncDetails
     * @return
     */
    public Map startCGSync(Map cgSyncDetails) throws DCAPIException {
        Map responseMap = new HashMap();
        try {
            if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                responseMap.put("status", Boolean.FALSE);
                responseMap.put("message", "API not supported for MSP or SAS");
                return responseMap;
            }
            // Manual sync runs only while isCGAutoSyncEnabled is "true"; otherwise the status is
            // "failed". The status is Boolean false for MSP or SAS and a String in every other
            // outcome.
            if (Boolean.parseBoolean(SyMUtil.getSyMParameter("isCGAutoSyncEnabled"))) {
                cgLogger.log(Level.INFO, "startCGSync manual: {0}", cgSyncDetails);
                List<String> cgNames = new ArrayList<String>();
                // syncType defaults to "allCGsSync" when missing or empty. Any value other than
                // "selectedCGsSync" (case-insensitive) goes on with the empty name list.
                String syncType = cgSyncDetails.get("syncType") != null ? cgSyncDetails.get("syncType").toString() : null;
                if (syncType == null || syncType.isEmpty()) {
                    syncType = "allCGsSync";
                }

                if (syncType.equalsIgnoreCase("selectedCGsSync")) {
                    // For a selected sync, cgNames must be a list. An empty list returns the
                    // status "No CG names are given"; a missing key throws NullPointerException
                    // and becomes an internal error.
                    cgNames = (List<String>) cgSyncDetails.get("cgNames");
                    if (cgNames.isEmpty()) {
                        responseMap.put("status", "No CG names are given");
                        return responseMap;
                    }
                }
                // Passes a null first argument together with the chosen type and names to the
                // util, which performs the sync.
                CustomGroupUtil.getInstance().processDataToCGAutoSync(null, syncType, cgNames);
                responseMap.put("status", "success");
            } else {
                responseMap.put("status", "failed");
                responseMap.put("message", "CG Auto Sync not Enabled");
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in startCGSync...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return responseMap;
    }

    /**
     * This method updates the AutoSync Details
     *
     * @param autoSyncDetails
     * @return
     */
    public Map updateAutoSyncDetails(Map autoSyncDetails) throws DCAPIException {
        cgLogger.log(Level.INFO, "Entered into updateAutoSyncDetails.");
        Map response = new HashMap();
        try {
            if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                response.put("status", Boolean.FALSE);
                response.put("message", "API not supported for MSP or SAS");
                return response;
            }
            String timeInterval = null;
            // SyncTimeInterval is optional and stays null when absent. When present it must be a
            // String, because it is cast.
            if (autoSyncDetails.containsKey("SyncTimeInterval")) {
                timeInterval = (String) autoSyncDetails.get("SyncTimeInterval");
            }
            // The scheduleStatus key must exist, but its value may be null, which counts as
            // enabling. A non-null value must be a Boolean.
            if (!autoSyncDetails.containsKey("scheduleStatus")) {
                response.put("status", Boolean.FALSE);
                response.put("message", "schedule status should present");
                return response;
            }
            Boolean isEnable = autoSyncDetails.get("scheduleStatus") != null ? (Boolean) autoSyncDetails.get("scheduleStatus") : true ;
            CustomGroupCoreUtil.updateAutoScopedCGFeature(timeInterval, isEnable);
            response.put("status", Boolean.TRUE);
            response.put("message", I18N.getMsg("dc.common.SUCCESS", new Object[0]));
            cgLogger.log(Level.INFO, "Exiting from updateAutoSyncDetails.");
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception while updating auto-sync details...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return response;
    }

    /**
     * This method updates the filter priority
     * @param filterDetails
     * @return
     */
    public Map updateFilterPriorityValue(Map filterDetails) throws DCAPIException {
        cgLogger.log(Level.INFO, "Entered into updateFilterPriorityDetails.");
        Map response = new HashMap();
        try {
            // The value is passed on as given, including null when the key is absent. No default
            // is applied here.
            Boolean filterXMLAsPriority = (Boolean) filterDetails.get("filterXMLAsPriority");
            CustomGroupCoreUtil.changePriorityForFilter(filterXMLAsPriority);
            response.put("status", Boolean.TRUE);
            response.put("message", I18N.getMsg("dc.common.SUCCESS", new Object[0]));
            cgLogger.log(Level.INFO, "Exiting from updateFilterPriorityDetails.");
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception while updating Filter Priority Details...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return response;
    }

    /**
     * This method starts the sync for AutoSyncScheduler from API
     *
     * @param cgSyncDetails
     * @return
     */
    public Map startAutoScopedCGSync(Map cgSyncDetails) throws DCAPIException {
        Map responseMap = new HashMap();
        try {
            // Only MSP is refused here. SAS setups are allowed, unlike the other sync methods
            // above, which refuse both.
            if(CustomerInfoUtil.getInstance().isMSP()){
                responseMap.put("status", Boolean.FALSE);
                responseMap.put("message", "API not supported for MSP");
                return responseMap;
            }
            // The run is allowed when either auto sync or criteria sync is enabled.
            if (SoMCustomGroupCoreUtil.isAutoSyncEnabled() || SoMCustomGroupCoreUtil.isCriteriaSyncEnabled()) {
                cgLogger.log(Level.INFO, "startAutoScopedCGSync manual: {0}", cgSyncDetails);
                List<String> cgIds = new ArrayList<>();
                // syncType may be a number or numeric text and defaults to 1 when absent. A
                // non-numeric value throws and becomes an internal error.
                Integer syncType = cgSyncDetails.get("syncType") != null ? Integer.parseInt(String.valueOf(cgSyncDetails.get("syncType"))) : null;
                if (syncType == null) {
                    syncType = 1;
                }

                // Sync type 2 syncs only the given custom groups
                if (syncType == 2) {
                    // For type 2 the given cgIds list is sent; for every other type the task gets
                    // an empty list. Example: syncType 3 with cgIds ["5"] still sends [].
                    cgIds = (List<String>) cgSyncDetails.get("cgIds");
                    if ((cgIds == null || cgIds.isEmpty())) {
                        responseMap.put("status", "No CG are given");
                        return responseMap;
                    }
                }
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "AutoScopedCGSyncScheduler");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                Properties prop = new Properties();
                prop.put("cgList", cgIds);
                prop.put("syncType", syncType);
                // Runs asynchronously, so "success" only means the task was scheduled.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.task.AutoScopedCGSyncTask", taskInfoMap, prop, null);
                responseMap.put("status", "success");
                responseMap.put("message", "Sync Started Successfully");
            } else {
                responseMap.put("status", "failed");
                responseMap.put("message", "CG Auto Sync not Enabled");
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception while starting auto-scoped CG sync...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return responseMap;
    }

    /**
     * Builds a fixed list of static criteria under the single key "Computer". A null column
     * returns both entries, "computer" or "ipRange" (case-insensitive) returns one, and any other
     * value returns an empty list. Column ids, categories and column names are fixed here, while
     * each applicable criteria type comes from the core util by its i18n key.
     */
    public Map getStaticCGCriteriaPattern(String column) throws DCAPIException {
        Map<String, Object> staticCriteriaPattern = new HashMap<String, Object>();
        List<Map<String, Object>> listOfComputerPattern = new ArrayList<Map<String, Object>>();
        try {
            if (null == column || column.equalsIgnoreCase("computer")) {
                Map<String, Object> computerNameCriteria = new HashMap<String, Object>();
                computerNameCriteria.put("displayName", "Computer Name");
                computerNameCriteria.put("columnId", "7");
                computerNameCriteria.put("columnCategory", "Computer");
                computerNameCriteria.put("columnValue", "NAME");
                computerNameCriteria.put("applicableCriteriaType", CustomGroupCoreUtil.getApplicableCriteriaType("dc.common.COMP_NAME"));
                listOfComputerPattern.add(computerNameCriteria);
            }
            if (null == column || column.equalsIgnoreCase("ipRange")) {
                Map<String, Object> ipRangeCriteria = new HashMap<String, Object>();
                ipRangeCriteria.put("displayName", "IP Range");
                ipRangeCriteria.put("columnId", "10");
                ipRangeCriteria.put("columnCategory", "Computer");
                ipRangeCriteria.put("columnValue", "IPADDR_LONG");
                ipRangeCriteria.put("applicableCriteriaType", CustomGroupCoreUtil.getApplicableCriteriaType("dc.common.IP_RANGE"));
                listOfComputerPattern.add(ipRangeCriteria);
            }

            staticCriteriaPattern.put("Computer", listOfComputerPattern);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception while getting criteria pattern for CG...");
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return staticCriteriaPattern;
    }

    /**
     * Pass-through lookup of feature details by name, with the standard error mapping.
     */
    public Map getFeatureDetails(String feature) throws DCAPIException {
        try {
            return CustomGroupCoreUtil.getFeatureDetails(feature);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getFeatureDetails...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method returns the OU tree for a particular target.
     *
     * @param customerId
     * @param targetInputs
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public List<Map> getTargetTree(Long customerId, Map targetInputs) throws DCAPIException {
        // Sync-mode tree: always calls the 8-argument getTargetTree with cgMode 6, then marks the
        // entries against the OUs the request lists as already selected.
        List<Map> targets = new ArrayList();
        try {
            String groupType = (String) targetInputs.get("groupType");
            String groupCategory = (String) targetInputs.get("groupCategory");
            String domainName = (String) targetInputs.get("domainName");
            String guid = (String) targetInputs.get("guid");
            // isAdDomain must be a Boolean when present and defaults to false. The other inputs
            // are Strings and may be null.
            boolean isAdDomain = targetInputs.get("isAdDomain") != null ? (boolean) targetInputs.get("isAdDomain") : false;
            String adLevel = (String) targetInputs.get("adLevel");
            List selectedOUDetails = (List) targetInputs.get("selectedDomains");
            targets = getTargetTree(groupType, groupCategory, customerId, domainName, guid, isAdDomain, adLevel, 6);
            if (targets != null && selectedOUDetails != null && !selectedOUDetails.isEmpty()) {
                List<String> selectedGuids = new ArrayList<>();
                Map<String, List> guidMap = new HashMap<>();
                // Builds a list of selected GUIDs and, for each GUID, its excluded OU list, which
                // may be null.
                for (Object ouDetail : selectedOUDetails) {
                    Map each = (Map) ouDetail;
                    String selectedGuid = (String) each.get("guid");
                    selectedGuids.add(selectedGuid);
                    guidMap.put(selectedGuid, (List<String>) each.get("excludedOUList"));
                }
                for (Map target : targets) {
                    Map properties = (Map) target.get("properties");
                    if (properties == null) {
                        properties = new HashMap();
                    }
                    // With no GUID the listing is at domain level, and the parent key becomes
                    // "--". A target is matched against the selections both by its own GUID and by
                    // this parent key.
                    String parentGuid = guid == null ? "--" : guid;
                    String currentGuid = (String) target.get("guid");
                    // An entry that is selected itself, or whose parent is selected, can be
                    // neither selected nor expanded.
                    if (selectedGuids.contains(currentGuid) || selectedGuids.contains(parentGuid)) {
                        properties.put("selectable", Boolean.FALSE);
                        properties.put("expandable", Boolean.FALSE);
                    }
                    List excludedGuids = guidMap.get(parentGuid);
                    // Exclusions under the parent reopen entries: a child in the parent's
                    // excludedOUList becomes selectable and expandable again. removeAll changes
                    // that list inside the request data, removing GUIDs that are selected
                    // themselves. Example: with selected [{guid:"A", excludedOUList:["B"]}] and
                    // the children of "A" listed, B is first locked by its selected parent, then
                    // reopened as excluded, while sibling C stays locked.
                    if (excludedGuids != null && !excludedGuids.isEmpty()) {
                        excludedGuids.removeAll(selectedGuids);
                        String guidCheck = (String) target.get("guid");
                        if (excludedGuids.contains(guidCheck)) {
                            properties.put("selectable", Boolean.TRUE);
                            properties.put("expandable", Boolean.TRUE);
                        }
                    }
                    List currentExcludeGuid = guidMap.get(currentGuid);
                    // A selected entry that has exclusions becomes expandable again so its
                    // excluded children can be reached, but it stays unselectable.
                    if (currentExcludeGuid != null && !currentExcludeGuid.isEmpty()) {
                        properties.put("expandable", Boolean.TRUE);
                    }
                    // The map is put back so entries that had no properties now carry one.
                    target.put("properties", properties);
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getTargetTree...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return targets;
    }

    /**
     * This method returns the OU tree (AD) for a particular target.
     *
     * @param customerId
     * @param targetInputs
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public List<Map> getTargetTreeNew(Long customerId, Map targetInputs) throws DCAPIException {
        List<Map> targets = new ArrayList();
        try {
            // AD tree variant: cgView is a required numeric String, groupId is optional, and the
            // tree comes from CustomGroupADUtil instead of the OU helper. The selection marking
            // that follows uses the same rules as getTargetTree above.
            int cgView = Integer.parseInt((String) targetInputs.get("cgView"));
            Long groupId = targetInputs.containsKey("groupId") && targetInputs.get("groupId") != null ? Long.valueOf(Long.parseLong(String.valueOf(targetInputs.get("groupId")))) : null;
            String groupType = (String) targetInputs.get("groupType");
            String groupCategory = (String) targetInputs.get("groupCategory");
            String domainName = (String) targetInputs.get("domainName");
            String guid = (String) targetInputs.get("guid");
            boolean isAdDomain = targetInputs.get("isAdDomain") != null ? (boolean) targetInputs.get("isAdDomain") : false;
            String adLevel = (String) targetInputs.get("adLevel");
            List<Map> selectedOUDetails = (List<Map>) targetInputs.get("selectedDomains");
            targets = CustomGroupADUtil.getTargetTree(groupId, groupType, groupCategory, customerId, domainName, guid, isAdDomain, adLevel, cgView);

            if (targets != null && selectedOUDetails != null && !selectedOUDetails.isEmpty()) {
                List<String> selectedGuids = new ArrayList<>();
                Map<String, List> guidMap = new HashMap<>();
                for (Object ouDetail : selectedOUDetails) {
                    Map each = (Map) ouDetail;
                    String selectedGuid = (String) each.get("guid");
                    selectedGuids.add(selectedGuid);
                    guidMap.put(selectedGuid, (List<String>) each.get("excludedOUList"));
                }
                for (Map target : targets) {
                    Map properties = (Map) target.get("properties");
                    if (properties == null) {
                        properties = new HashMap();
                    }
                    String parentGuid = guid == null ? "--" : guid;
                    String currentGuid = (String) target.get("guid");
                    if (selectedGuids.contains(currentGuid) || selectedGuids.contains(parentGuid)) {
                        properties.put("selectable", Boolean.FALSE);
                        properties.put("expandable", Boolean.FALSE);
                    }
                    List excludedGuids = guidMap.get(parentGuid);
                    if (excludedGuids != null && !excludedGuids.isEmpty()) {
                        excludedGuids.removeAll(selectedGuids);
                        String guidCheck = (String) target.get("guid");
                        if (excludedGuids.contains(guidCheck)) {
                            properties.put("selectable", Boolean.TRUE);
                            properties.put("expandable", Boolean.TRUE);
                        }
                    }
                    List currentExcludeGuid = guidMap.get(currentGuid);
                    if (currentExcludeGuid != null && !currentExcludeGuid.isEmpty()) {
                        properties.put("expandable", Boolean.TRUE);
                    }
                    target.put("properties", properties);
                }
            }

        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getTargetTreeNew...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return targets;
    }

    /**
     * This method returns CG usage details.
     *
     * @param customGroupID
     * @param customerID
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public Map getCGUsageReportDetails(Long customGroupID, Long customerID) throws DCAPIException {
        Map responseMap = new HashMap();
        try {
            // commonInfo is added only when at least one note applies, so the key is missing for
            // admins viewing a group that is not user scope.
            Long loginId = DMUserHandler.getLoginId();
            Map<String,String> cgCommonInfoMap = new HashMap<>();
            // The user-scope note needs the group to be both static unique and user scope.
            if(CustomGroupCoreUtil.isStaticUniqueCG(customGroupID) && CustomGroupCoreUtil.isUserScopeCG(customGroupID)){
                cgCommonInfoMap.put("userScopeCGMsg", I18N.getMsg("dc.cg.cg_assigned_as_user_scope", new Object[0]));
            }
            if (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write")) {
                cgCommonInfoMap.put("scopeDeployedCGMsg", I18N.getMsg("dc.cg.only_scope_deployments_shown", new Object[0]));
            }
            if(!cgCommonInfoMap.isEmpty()){
                responseMap.put("commonInfo", cgCommonInfoMap);
            }
            List module = CustomGroupCoreUtil.getCGModuleUsageDetails(customGroupID, customerID);
            Boolean areTabsRequired = Boolean.TRUE;
            // Tabs are needed unless exactly one module is reported and it sets isSingleView to
            // true. Example: one module with isSingleView true gives false; one module without the
            // key, or two modules, gives true.
            if(module != null && module.size() == 1){
                areTabsRequired = (((Map) module.get(0)).get("isSingleView")) != null ? !((boolean) ((Map) module.get(0)).get("isSingleView")) : Boolean.TRUE;
            }
            responseMap.put("modules", module);
            responseMap.put("areTabsRequired", areTabsRequired);
            return responseMap;
        } catch (Exception e) {
            // API errors pass through without logging. Only unexpected exceptions are logged and
            // wrapped.
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            }
            cgLogger.log(Level.WARNING, "Caught exception in getting cg usage report details ", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
    }

    /**
     * This method returns whether CG tech sharing is enabled.
     *
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public Map<String, Boolean> getTechCGShareSettingsStatus(Long customerId) throws DCAPIException {
        Map<String, Boolean> responseMap = new HashMap<>();
        try {
            // Tech sharing counts as enabled when equal-set or sub-set sharing is on. Higher
            // sharing follows super-set sharing. An empty settings map reports both as false.
            Map<String, Boolean> settings = CustomGroupCoreUtil.getStaticCGShareSettings(customerId);
            boolean techCGShareEnabled = false, higherTechShareEnabled = false;
            if (!settings.isEmpty()) {
                techCGShareEnabled = settings.get("EQUAL_SET_SHARING") || settings.get("SUB_SET_SHARING");
                higherTechShareEnabled = settings.get("SUPER_SET_SHARING");
            }
            responseMap.put("isTechCGShareEnabled", techCGShareEnabled);
            responseMap.put("isHigherTechCGShareEnabled", higherTechShareEnabled);
            return responseMap;
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getTechCGShareSettingsStatus", e);
            // Every exception, DCAPIException included, becomes a generic internal error.
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
    }

    /**
     * This method updates the CG Tech Sharing status and Super Set Sharing status.
     *
     * @param cgDetailMap
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public Map<String, Boolean> updateTechCGShareSettingsStatus(Map cgDetailMap, Long customerId) throws DCAPIException {
        Map<String, Boolean> responseMap = new HashMap<>();
        try {
            Boolean shareStatus = (Boolean) cgDetailMap.get("enableTechShare");
            Boolean superSetStatus = (Boolean) cgDetailMap.get("enableSuperSetShare");
            boolean statusEnabled = false;
            // Current values are read first so action logs are written only for real changes,
            // compared after the update.
            Boolean isTechCGShareEnabled = CustomGroupCoreUtil.isTechCGShareEnabled(customerId);
            Boolean isHigherTechCGShareEnabled = CustomGroupCoreUtil.isHigherTechShareEnabled(customerId);

            // Combined mode: enableTechShare sets sub-set and equal-set sharing to the same value.
            // Super-set sharing keeps its current value when the request does not supply it.
            if (shareStatus != null) {
                superSetStatus = (superSetStatus == null) ? isHigherTechCGShareEnabled : superSetStatus;
                responseMap.put("status", CustomGroupCoreUtil.updateStaticCGShareSettings(customerId, shareStatus, superSetStatus, shareStatus));
                statusEnabled = (boolean) shareStatus;
            } else {
                // Individual mode: each missing flag counts as false, so a request carrying only
                // enableSuperSetShare also turns sub-set and equal-set sharing off.
                Boolean subSetStatus = (Boolean) cgDetailMap.get("enableSubSetShare");
                Boolean equalSetStatus = (Boolean) cgDetailMap.get("enableEqualSetShare");
                subSetStatus = (subSetStatus != null) ? subSetStatus : false;
                equalSetStatus = (equalSetStatus != null) ? equalSetStatus : false;
                statusEnabled = subSetStatus || equalSetStatus;
                superSetStatus = (superSetStatus == null) ? isHigherTechCGShareEnabled : superSetStatus;
                responseMap.put("status", CustomGroupCoreUtil.updateStaticCGShareSettings(customerId, subSetStatus, superSetStatus, equalSetStatus));

            }

            cgLogger.log(Level.INFO, "TechCGShareSettingsStatus {0}", responseMap);

            // Example: with sharing currently off, enableSubSetShare true makes statusEnabled true
            // and action code 1209 is logged. A request that keeps the same state logs nothing.
            if (!isTechCGShareEnabled.equals(statusEnabled)) {
                String userName = String.valueOf(cgDetailMap.get("loginName"));
                SoMCustomGroupCoreUtil.addCGActionLog(customerId, userName, null, statusEnabled ? 1209 : 1210);
            }

            // A super-set change is logged separately, with its own pair of action codes.
            if (!isHigherTechCGShareEnabled.equals(superSetStatus)) {
                String userName = String.valueOf(cgDetailMap.get("loginName"));
                SoMCustomGroupCoreUtil.addCGActionLog(customerId, userName, null, superSetStatus ? 1211 : 1212);
            }
            return responseMap;
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in updateTechCGShareSettingsStatus", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
    }

    /**
     * This method appends or deletes custom group members through CSV file.
     *
     * @param cgDetailMap
     * @param cgId
     * @param cgMembersCSVFile
     * @param customerID
     * @param isDelete
     * @return
     */
    public Map appendOrDeleteCGMembersThroughCSVFile(Map cgDetailMap, long cgId, File cgMembersCSVFile, Long customerID, Boolean isDelete) {
        Map importResponse = new HashMap();
        try {
            // The flag is inverted, and the inverted value is stored under importCGMemberIsAppend:
            // isDelete false gives true there, isDelete true gives false.
            isDelete = !isDelete;
            cgLogger.log(Level.INFO, "Starts Importing CG Members through import API");
            Long userID = (Long) cgDetailMap.get("userId");
            // The per-user parameter CG_MEMBERS_IMPORT_STATUS prevents overlapping imports: a
            // value of "STARTED" (case-insensitive) refuses the request.
            String importStatus = SyMUtil.getUserParameter(userID, "CG_MEMBERS_IMPORT_STATUS");
            // The category is read before the existence check and must be stored as an Integer.
            Integer cgCategory = (Integer) DBUtil.getValueFromDB("CustomGroup", "RESOURCE_ID", cgId, "GROUP_CATEGORY");

            if (importStatus != null && importStatus.equalsIgnoreCase("STARTED")) {
                importResponse.put("statusCode", Response.Status.PRECONDITION_FAILED);
                importResponse.put("errorCode", DCAPIErrorCodes.IMPORT_IN_PROGRESS);
                importResponse.put("message", "Modify CG Members from CSV file is already Started");
                // The throw goes straight to the catch below, which keeps the status details
                // already in the map and adds csvImportInProgress false. This method never throws
                // to its caller.
                throw new Exception("CG Member import is already running...");
            }
            Long loginId = (Long) cgDetailMap.get("loginId");
            Long cgResourceId = cgId;
            // cgAllowedToEdit is true when the group is missing or when a user without admin role
            // or CA_Write fails the edit scope check; in both cases the request is refused.
            Boolean cgAllowedToEdit = !CustomGroupDaoUtil.isCGExist(cgId, customerID) || 
                    (!DMUserHandler.isUserInAdminRole(loginId) && 
                    !DMUserHandler.isUserInRole(loginId, "CA_Write") && 
                    CustomGroupCommonUtil.isOutOfScopeCGForEdit(cgResourceId, userID, customerID));
            
            if (cgAllowedToEdit) {
                cgLogger.log(Level.INFO, "Custom Group not exists!", cgId);
                importResponse.put("statusCode", Response.Status.PRECONDITION_FAILED);
                importResponse.put("message", "Custom group not exists!");
                // This DCAPIException is also caught below, so the caller sees only the map and
                // never the NOT_FOUND status.
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "dc.rest.api.admin.invalid_cg_update");
            }
            // Members of category 2 groups cannot be modified from CSV. The refusal ends up in the
            // map the same way.
            if (cgCategory.intValue() == 2) {
                cgLogger.log(Level.INFO, "Unable to perform modify operation for Dynamic CG :{0}", cgId);
                importResponse.put("statusCode", Response.Status.PRECONDITION_FAILED);
                importResponse.put("message", "Unable to perform modify operation for Dynamic CG!");
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "dc.rest.api.admin.invalid_cg_update");
            }
            // The reader is created here and handed to the task with operation type 7502, which
            // runs on the somAsynchPool pool.
            UEMSCSVReader csvReader = new UEMSCSVReader(cgMembersCSVFile);

            Properties taskProps = new Properties();
            taskProps.put("importCGMemberCGDetail", cgDetailMap);
            taskProps.put("importCGMemberCSVReader", csvReader);
            taskProps.put("importCGMemberCustomerID", customerID);
            taskProps.put("importCGMemberCgId", cgId);
            taskProps.put("importCGMemberIsAppend", isDelete);
            taskProps.put("importCGMemberOperationType", 7502);

            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.dc.customgroup.core.task.CGMembersModifyTask", taskInfoMap, taskProps, "somAsynchPool");
            // The status is set to STARTED only after scheduling succeeds. If scheduling throws,
            // the parameter keeps its old value. getCGMemberImportStatus reports progress until
            // the value becomes "FINISHED".
            SyMUtil.updateUserParameter(userID, "CG_MEMBERS_IMPORT_STATUS", "STARTED");
            importResponse.put("csvImportInProgress", Boolean.TRUE);
        } catch (Exception ex) {
            cgLogger.log(Level.SEVERE, "Exception in Importing CG Members...", ex);
            importResponse.put("csvImportInProgress", false);
        }
        cgLogger.log(Level.INFO, "Ends Importing Computers to SoM");
        return importResponse;
    }

    public Map<String,Object> updateCustomGroupMembersUsingCGName(Map cgDetailMap, Long customerId, Boolean isAppend) throws DCAPIException {
        Long cgId;
        List<String> invalidComputerName = new ArrayList();
        try {
            // groupName is required, and the group ID is looked up by that name before any member
            // is processed.
            String cgName = cgDetailMap.get("groupName").toString();
            cgId = CustomGroupingHandler.getCustomGroupID(cgName);
            ArrayList computerNames = (ArrayList) cgDetailMap.get("resources");
            ArrayList resources = new ArrayList();
            // Each resource entry must provide computerName, domainName and uniqueValue; a missing
            // one throws and becomes an internal error. osPlatform is optional and must be numeric
            // when given.
            for (Object computer : computerNames) {
                LinkedHashMap computerMap = (LinkedHashMap) computer;
                Computer computerObj = new Computer(computerMap.get("computerName").toString(), computerMap.get("domainName").toString(), customerId, computerMap.get("uniqueValue").toString());
                String osPlatForm = computerMap.get("osPlatform") != null ? computerMap.get("osPlatform").toString() : null;
                if (osPlatForm != null) {
                    computerObj.setOsPlatForm(Integer.parseInt(osPlatForm));
                }
                // Only managed computers resolve to an ID. The others are collected by name and
                // reported without stopping the request.
                Long resourceId = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
                if (resourceId != null) {
                    resources.add(resourceId);
                } else {
                    invalidComputerName.add(computerMap.get("computerName").toString());
                }
            }
            // The caller's map is rewritten so "resources" holds resource IDs for the update call.
            cgDetailMap.put("resources", resources);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in updateCustomGroupMembersUsingCGName", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                                    DCAPIErrorCodes.INTERNAL_ERROR,
                                    "dc.rest.api_internal_error");
        }
        // This call is outside the try, so errors from updateCustomGroupMembers keep their own
        // status instead of being rewrapped here.
        Map<String,Object> responseMap = updateCustomGroupMembers(cgDetailMap, customerId, cgId, isAppend);
        if (!invalidComputerName.isEmpty()) {
            responseMap.put("InvalidComputerName", invalidComputerName);
        }
        try {
            // ID lists in the response are replaced by computer names and customer IDs. If a
            // lookup fails it is only logged, and any list not yet converted keeps its IDs.
            if (responseMap.containsKey("DuplicateResources")) {
                responseMap.put("DuplicateResources", SoMUtil.getInstance().getComputerNameAndCustomerID((List) responseMap.get("DuplicateResources")));
            }
            if (responseMap.containsKey("InvalidResource")) {
                responseMap.put("InvalidResource", SoMUtil.getInstance().getComputerNameAndCustomerID((List) responseMap.get("InvalidResource")));
            }
            if (responseMap.containsKey("NotExistInCGList")) {
                responseMap.put("NotExistInCGList", SoMUtil.getInstance().getComputerNameAndCustomerID((List) responseMap.get("NotExistInCGList")));
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getting computer name for resource id", e);
        }
        return responseMap;
    }

    /**
     * This method Adds or Delete cg members from DB.
     *
     * @param cgDetailMap
     * @param customerId
     * @param cgId
     * @param isAppend
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public Map<String, Object> updateCustomGroupMembers(Map cgDetailMap, Long customerId, Long cgId, Boolean isAppend) throws DCAPIException {
        Map<String, Object> cgDetailResponseMap = new HashMap<>();
        try {
            // loginId must already be a Long in the map. userId may be a number or text.
            Long loginId = (Long) cgDetailMap.get("loginId");
            Long cgResourceId = cgId;
            Long currentUserId = Long.valueOf(String.valueOf(cgDetailMap.get("userId")));
            Integer cgCategory = (Integer) DBUtil.getValueFromDB("CustomGroup", "RESOURCE_ID", cgId, "GROUP_CATEGORY");
            // cgAllowedToEdit is true when the update must be refused: the group is missing, or a
            // user without admin role or CA_Write fails the edit scope check.
            Boolean cgAllowedToEdit = !CustomGroupDaoUtil.isCGExist(cgId, customerId) || (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write") && CustomGroupCommonUtil.isOutOfScopeCGForEdit(cgResourceId, currentUserId, customerId));
            if (cgAllowedToEdit) {
                cgLogger.log(Level.INFO, "Custom Group not exists!", cgResourceId);
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "dc.rest.api.admin.invalid_cg_update");
            }
            // Only static groups can be changed; category 2 is refused with NOT_FOUND.
            if (cgCategory.intValue() == 2) {
                cgLogger.log(Level.INFO, "Unable to perform modify operation for Dynamic CG :{0}", cgId);
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "Unable to perform modify operation for Dynamic CG!");
            }

            // Members are changed before the share and metric steps. An exception after this call
            // reports an internal error even though the member change has already returned.
            cgDetailResponseMap = CustomGroupCoreUtil.updateCustomGroupMembers(cgDetailMap, customerId, cgId, isAppend, loginId);

            Map<String, Boolean> shareSettings = CustomGroupCoreUtil.getStaticCGShareSettings(customerId);
            // Sharing counts as on when any static share flag is true.
            boolean shareSettingsEnabled = !shareSettings.isEmpty() && shareSettings.values().stream().anyMatch(Boolean::booleanValue);
            Long ownedByUser = SoMCustomGroupCoreUtil.getCGOwnerTechUserId(cgResourceId);

            // When sharing is on and the owner is in the caller's same-scope subset, the extension
            // row is rewritten with its current description and true as the last argument.
            boolean updateOwner = shareSettingsEnabled && TechnicianScopeCoreUtil.getSameScopeSubSetUserIds(loginId, customerId).contains(ownedByUser);
            if (updateOwner) {
                String description = CustomGroupCoreUtil.getCGDescription(cgResourceId);
                CustomGroupingHandler customgroupingHandler = new CustomGroupingHandler();
                customgroupingHandler.addOrUpdateCustomGroupExtn(cgResourceId, description, false, updateOwner);
            }

            // Metrics are kept only for non-admins. Edits of a subset owner's group count as lower
            // scope. Otherwise, when the owner differs from loginId, an equal-set owner counts as
            // same scope and any other owner as higher scope.
            boolean isAdmin = DMUserHandler.isUserInAdminRole(loginId) || DMUserHandler.isUserInRole(loginId, "CA_Write");
            if (updateOwner && !isAdmin) {
                CustomGroupCommonUtil.updateMeTrackParams("LowerScopeModifiedCount", 1);
            } else if (!ownedByUser.equals(loginId) && !isAdmin) {
                boolean sameScope = shareSettingsEnabled && TechnicianScopeCoreUtil.getSameScopeEqualSetUserIds(loginId, customerId).contains(ownedByUser);
                if (sameScope) {
                    CustomGroupCommonUtil.updateMeTrackParams("SameScopeModifiedCount", 1);
                } else {
                    CustomGroupCommonUtil.updateMeTrackParams("HigherScopeModifiedCount", 1);
                }
            }

        } catch (Exception e) {
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            }
            cgLogger.log(Level.WARNING, "Exception in updateCustomGroupMembers", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
        return cgDetailResponseMap;
    }

    /**
     * This method gets the progress status of cg members import from CSV file
     *
     * @param userID
     * @return
     */
    public JSONObject getCGMemberImportStatus(Long userID) {
        cgLogger.log(Level.INFO, "Getting Import CSV CG Members Summary Start");
        Map responseMap = new HashMap();
        try {
            String importStatus = SyMUtil.getUserParameter(userID, "CG_MEMBERS_IMPORT_STATUS");
            // Any value other than "FINISHED", including no value at all, reports InProgress.
            if (importStatus == null || !importStatus.equals("FINISHED")) {
                responseMap.put("Status", "InProgress");
            } else {
                // Once finished, the core util's stored summary is returned. When it holds none, a
                // fixed message is returned instead.
                responseMap = CustomGroupCoreUtil.getCGMembersResponse();
                if (responseMap == null) {
                    responseMap = new HashMap();
                    responseMap.put("Status", "Currently No import CSV CG Member process running");
                    return new JSONObject(responseMap);
                }
            }
        } catch (Exception ex) {
            // Errors are logged and reported in the Status field. This method never throws.
            cgLogger.log(Level.SEVERE, "Exception while getting cg import details from userparam :{0}", ex);
            if (responseMap == null) {
                responseMap = new HashMap();
            }
            responseMap.put("Status", "Exception while fetching status");
        }
        cgLogger.log(Level.INFO, "Getting Import CSV CG Members Summary End");
        return new JSONObject(responseMap);
    }

    /**
     * This method returns whether CG Sync Settings are configured for the
     * particular customer.
     *
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public boolean isCGSyncSettingsConfigured(Long customerId) throws DCAPIException {
        try {
            // Per-customer parameter: null or empty means not configured, otherwise parseBoolean
            // decides, so any value other than "true" also means false.
            String isSyncSettingsConfigured = CustomerParamsHandler.getInstance().getParameterValue("isCGSyncSettingsConfigured", customerId);
            if (isSyncSettingsConfigured == null || isSyncSettingsConfigured.isEmpty()) {
                return false;
            } else {
                return Boolean.parseBoolean(isSyncSettingsConfigured);
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in isCGSyncSettingsConfigured...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method configures CG Sync settings properties for the particular
     * customer.
     *
     * @param cgSyncSettingDetails
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public Map<String, String> configureCGSyncSettings(Map<String, Object> cgSyncSettingDetails, Long customerId) throws DCAPIException {
        Map<String, String> cgSyncSettingsResponseMap = new HashMap<>();
        try {
            // Status 1 is stored for the customer before configuration begins.
            CustomGroupCoreUtil.setCustomerSyncSettingsStatus(customerId, 1);
            cgLogger.log(Level.INFO, "Configure CG sync settings details: {0}", cgSyncSettingDetails);
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();

            cgSyncSettingsResponseMap = CustomGroupCommonUtil.configureCGSyncSettings(cgSyncSettingDetails, customerId, userId);
        } catch (Exception e) {
            // On any failure the org cache entry CG_SYNC_SETTINGS_STATUS_<customerId> is removed
            // before the error is rethrown or wrapped.
            ApiFactoryProvider.getCacheAccessAPI().getIntegerImpl().OrgCache.key("CG_SYNC_SETTINGS_STATUS_" + customerId).remove();
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            }
            cgLogger.log(Level.WARNING, "Exception in configureCGSyncSettings...", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
        return cgSyncSettingsResponseMap;
    }

    /**
     * This method returns the CG Sync Settings status for the particular
     * customer.
     *
     * @param customerId
     * @return
     */
    public Map<String, Integer> getSyncSettingsStatus(Long customerId) {
        Map<String, Integer> responseMap = new HashMap<>();
        // Defaults to 0 when no status is stored.
        responseMap.put("cgSyncSettingsStatus", 0);

        Integer cgSyncSettingsStatus = CustomGroupCoreUtil.getCustomerSyncSettingsStatus(customerId);
        if (cgSyncSettingsStatus != null) {
            // Status 1 is reported as is. Statuses 2 and 3 are reported and the customer's org
            // cache entry is then removed. Any other value maps to 0.
            switch (cgSyncSettingsStatus) {
                case 1:
                    responseMap.put("cgSyncSettingsStatus", cgSyncSettingsStatus);
                    break;
                case 2:
                case 3:
                    responseMap.put("cgSyncSettingsStatus", cgSyncSettingsStatus);
                    ApiFactoryProvider.getCacheAccessAPI().getIntegerImpl().OrgCache.key("CG_SYNC_SETTINGS_STATUS_"+customerId).remove();
                    break;
                default:
                    responseMap.put("cgSyncSettingsStatus", 0);
            }
        }
        return responseMap;
    }

    /**
     * This method returns details of CG Sync Settings that has been configured
     * for the particular customer.
     *
     * @param customerID
     * @return
     * @throws DCAPIException
     */
    public Map<String, Object> getCGSyncSettingsDetails(Long customerID) throws DCAPIException {
        try {
            // Pass-through to the DAO for the customer's sync settings, with the standard error
            // mapping.
            return CustomGroupDaoUtil.getCGSyncDetails(customerID);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getCGSyncSettingsDetails...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method resolves the given CG users to their resource IDs.
     *
     * @param cgUserDetails
     * @param customerID
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    
    public Map<String,Object> addOrUpdateCGUsersInDB(Map cgUserDetails, Long customerID) throws DCAPIException {
        Map<String,Object> cgUsersResponseMap = new HashMap<>();
        List<String> failureList = new ArrayList<String>();
        List<Long> successList = new ArrayList();
        try {
            // The users list is required. Each entry needs name and domainName; a missing field
            // throws and becomes an internal error.
            ArrayList users = (ArrayList) cgUserDetails.get("users");
            for (Object user : users) {
                LinkedHashMap userMap = (LinkedHashMap) user;
                String userName = userMap.get("name").toString();
                String domain = userMap.get("domainName").toString();
                Long resourceId = SoMAgentStatusUpdator.getInstance().getUserIdForUserName(userName, domain, customerID);
                if (resourceId == null) {
                    failureList.add(userName);
                } else {
                    successList.add(resourceId);
                }
            }

            // Status rules: every user resolved gives "Success", a mix gives "Partially Success",
            // and none resolved gives "Failure", which replaces the partial status. Example: users
            // a and b with only a found give Success [idA], Failure ["b"] and "Partially Success".
            // An empty users list gives "Failure" with no lists.
            if (!failureList.isEmpty()) {
                cgUsersResponseMap.put("Failure", failureList);
                cgUsersResponseMap.put("Status", "Partially Success");
            }

            if (!successList.isEmpty()) {
                cgUsersResponseMap.put("Success", successList);
                if (failureList.isEmpty()) {
                    cgUsersResponseMap.put("Status", "Success");
                }
            } else {
                cgUsersResponseMap.put("Status", "Failure");
            }
        } catch (Exception e) {
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            }
            cgLogger.log(Level.WARNING, "Exception in updateCustomGroupMembers", e);
            throw new DCAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
        return cgUsersResponseMap;
    }

    /**
     * This method returns the AD path list for the selected CG sync settings
     * details.
     *
     * @param syncTargetType
     * @param cgNameFormat
     * @param guidDomainList
     * @param customerId
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public List<Map<String, String>> getSyncSettingsADPathPreviewDetails(List<Integer> syncTargetType, String cgNameFormat, List guidDomainList, Long customerId) throws DCAPIException {
        // The role check is outside the try, so users without admin role or CA_Write get
        // UNAUTHORIZED directly. Every error inside the try becomes an internal error, whatever
        // its type.
        Long loginId = DMUserHandler.getLoginId();
        if (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write")) {
            cgLogger.log(Level.INFO, "API not accessible for user: {0}", loginId);
            throw new DCAPIException(Response.Status.UNAUTHORIZED,
                    DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        List<Map<String, String>> adPathPreList = new ArrayList();
        try {
            cgLogger.log(Level.INFO, "getSyncSettingsADPathPreviewDetails cgSyncTargetType: {0} cgNameFormat: {1} guidDomainList: {2}", new Object[]{syncTargetType, cgNameFormat, guidDomainList});
            adPathPreList = CustomGroupADUtil.getADPathPreviewTargets(syncTargetType, cgNameFormat, guidDomainList, customerId);
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getSyncSettingsADPathPreviewDetails...", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
        return adPathPreList;
    }

    /**
     * This method validates the CG name.
     *
     * @param customGroupName
     * @param customerID
     * @return
     * @throws com.me.dc.common.api.utils.DCAPIException
     */
    public Map<String,Boolean> validateCustomGroupName(String customGroupName, Long customerID) throws DCAPIException {
        try {
            // Passes null type and category, unlike the clone check, which passes "1" and "2". A
            // duplicate gives PRECONDITION_FAILED; otherwise the result is {"valid": true}.
            if (CustomGroupCoreUtil.isCGNameAlreadyExist(customGroupName, null, null, null, customerID, null)) {
                cgLogger.log(Level.INFO, "CG name already exists => {0}", customGroupName);
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                        DCAPIErrorCodes.CG_DUPLICATE_NAME,
                        "dc.rest.api.admin.duplicate_cg_name");
            } else {
                Map result = new TreeMap<>();
                result.put("valid", Boolean.TRUE);
                return result;
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in validateCustomGroupName...", e);
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
    }

    /**
     * This method returns details of overall CG Share Settings Definition.
     *
     * @param customerId
     * @return
     * @throws DCAPIException
     */
    public Map<String, Boolean> getCGShareSettingsDefinition(Long customerId) throws DCAPIException {
        Map<String, Boolean> responseMap = new HashMap<>();
        try {
            boolean isCompCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
            boolean isUserCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isUserCGShareSettingsEnabled"));
            Map<String, Boolean> shareSettings = CustomGroupCoreUtil.getStaticCGShareSettings(customerId);
            // Missing keys count as false here, so a partial or empty settings map does not fail.
            boolean techCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING")) || (shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING"));
            boolean highTechCGShareEnabled = (shareSettings.get("SUPER_SET_SHARING") != null && shareSettings.get("SUPER_SET_SHARING"));

            // shareSettingsEnabled is true when either admin flag or any static share flag is on.
            responseMap.put("shareSettingsEnabled", isCompCGShareSettingsEnabled || isUserCGShareSettingsEnabled || (!shareSettings.isEmpty() && shareSettings.values().stream().anyMatch(Boolean::booleanValue)));
            responseMap.put("isAdminUserCGShareEnabled", isUserCGShareSettingsEnabled);
            responseMap.put("isAdminComputerCGShareEnabled", isCompCGShareSettingsEnabled);
            responseMap.put("isTechCGShareEnabled", techCGShareEnabled);
            responseMap.put("isHigherTechCGShareEnabled", highTechCGShareEnabled);
            return responseMap;
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getCGShareSettingsDefinition", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
    }

    /**
     * This method enables/disables the Custom Group sharing.
     *
     * @param cgResourceId
     * @param customerId
     * @param userId
     * @param enableShare
     * @return
     * @throws DCAPIException
     */
    public Map<String, Boolean> updateCGSharingStatus(Long cgResourceId, Long customerId, Long userId, boolean enableShare) throws DCAPIException {
        Map<String, Boolean> responseMap = new HashMap<>();
        try {
            DMUserHandler.getLoginId();
            // There is no admin bypass: only the OWNED_BY user can change sharing. Everyone else,
            // and requests for missing groups, get NOT_FOUND.
            if (!CustomGroupDaoUtil.isCGExist(cgResourceId, customerId) || isOutOfScopeCGForShare(cgResourceId, userId, customerId)) {
                cgLogger.log(Level.INFO, "Custom Group not exists!", cgResourceId);
                throw new DCAPIException(Response.Status.NOT_FOUND,
                        DCAPIErrorCodes.CG_INVALID_DETAILS_TO_UPDATE,
                        "dc.rest.api.admin.invalid_cg_update");
            }

            CustomGroupingHandler customgroupingHandler = new CustomGroupingHandler();
            customgroupingHandler.enableCustomGroupSharing(cgResourceId, userId, enableShare);
            responseMap.put("status", true);
            responseMap.put("shareEnabled", enableShare);

            // The group name and login name are read after the change for the action log, which
            // uses different codes for enable and disable.
            String groupName = ResourceDataProvider.getResourceName(cgResourceId);
            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            SoMCustomGroupCoreUtil.addCGActionLog(customerId, loginName, groupName, enableShare ? 1213 : 1214);
        } catch (Exception ex) {
            if (ex instanceof DCAPIException) {
                throw (DCAPIException) ex;
            } else {
                cgLogger.log(Level.WARNING, "Exception in getCGShareSettingsDefinition", ex);
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                        DCAPIErrorCodes.INTERNAL_ERROR,
                        "dc.rest.api_internal_error");
            }
        }
        return responseMap;
    }

}
