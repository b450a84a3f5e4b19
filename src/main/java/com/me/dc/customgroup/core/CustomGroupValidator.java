/*
 * Checks that run before a custom group or its sync settings are created or changed; each check
 * either returns normally or throws DCAPIException carrying an HTTP status, an error code and a
 * message key. validateTypeAndCategory and isValidForPMPOrVMP test group type and category strings
 * against the caller's roles and the product edition. validateCriteriaPattern and
 * validateADBasedCGCriteria inspect criteria lists taken from the request map. validateResourceIds
 * converts requested IDs to Longs and returns the map produced by
 * CustomGroupDaoUtil.segregateValidResourceIds. validateSyncSettings gates sync changes on role,
 * input shape and whether a sync is already running; roles and edition flags are read at call time
 * and nothing is cached here.
 */
package com.me.dc.customgroup.core;

import com.adventnet.sym.server.admin.SoMLicenseUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class CustomGroupValidator {
    private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");

    /**
     * This is the same message key that the missing-parameter errors below pass as a literal.
     */
    public static final String CG_API_PARAMS_MISSING = "dc.rest.api.admin.create_update_cg_parameters_missing";

    /**
     * Checks run in a fixed order and the first failure wins. The type must be "1" or "2", and the
     * category "1", "2" or "5"; categories "2" and "5" need type "1"; users who are neither admin
     * nor CA_Write may not use type "2" or category "5"; and PMP/VMP products reject type "2".
     * Values are compared as exact strings, so "01" fails. For example, type "2" with category "5"
     * fails the fourth check with the type error code.
     */
    public static void validateTypeAndCategory(String groupType, String groupCategory) throws DCAPIException {
        Long loginId = DMUserHandler.getLoginId();
        String invalidGroupType = "dc.rest.api.admin.invalid_group_type";
        String invalidGroupCategory = "dc.rest.api.admin.invalid_group_category";
        if (!groupType.equals(String.valueOf(1)) && !groupType.equals(String.valueOf(2))) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_GROUP_TYPE, invalidGroupType);
        } else if (!groupCategory.equals(String.valueOf(1)) && !groupCategory.equals(String.valueOf(5)) && !groupCategory.equals(String.valueOf(2))) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_GROUP_CATEGORY, invalidGroupCategory);
        } else if (groupCategory.equals(String.valueOf(2)) && !groupType.equals(String.valueOf(1))) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_GROUP_TYPE, invalidGroupType);
        } else if (groupCategory.equals(String.valueOf(5)) && !groupType.equals(String.valueOf(1))) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_GROUP_TYPE, invalidGroupType);
        } else if (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write") && groupType.equals(String.valueOf(2))) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_GROUP_TYPE, invalidGroupType);
        } else if (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write") && groupCategory.equals(String.valueOf(5))) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_GROUP_CATEGORY, invalidGroupCategory);
        } else if (!isValidForPMPOrVMP(groupType)) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_GROUP_TYPE, invalidGroupType);
        }
    }

    /**
     * Returns false only for type "2" on PMP or VMP products; every other combination passes.
     */
    public static boolean isValidForPMPOrVMP(String groupType) {
        if (CustomerInfoUtil.isPMP() || CustomerInfoUtil.isVMPProduct()) {
            return !groupType.equals(String.valueOf(2));
        }
        return true;
    }

    /**
     * Only a group named exactly "All Features Group" on PMP or patch editions is limited. Its
     * list may hold exactly the free-edition computer count, but not one more.
     */
    public void validateForDummyGroup(String groupName, List<Long> resrouceIdsList) throws DCAPIException {
        if (CustomerInfoUtil.isPMPOrPatchEdition() && groupName.equals("All Features Group")) {
            int freeEditionCount = SoMLicenseUtil.getFreeEditionComputers();
            if (resrouceIdsList.size() > freeEditionCount) {
                cgLogger.log(Level.INFO, "Trying to add more computers in All Features Group => {0}", resrouceIdsList.size());
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_MORE_COMPUTERS_DUMMY_CG, "dc.rest.api.admin.cg_free_edition_exceed_dummy_cg");
            }
        }
    }

    public static void validateCriteriaPattern(Map<String, Object> cgDetailMap) throws Exception {
        if (cgDetailMap.get("criteriaPattern") == null) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_NULL_CRITERIA_PATTERN, "dc.rest.api.admin.create_dynamic_cg_null_criteria_pattern");
        }
        List<Map<Object,Object>> dcgCriteriaPatternList = (List)cgDetailMap.get("criteriaPattern");
        boolean areInputParamsPresent = true;
        HashMap<Long, String> columnIdDetails = DynamicCustomGroupUtil.getDcgColumnIds();
        Set<Long> validColumnIds = columnIdDetails.keySet();
        // Items are checked in order. A missing or blank field stops the loop and raises the
        // missing-parameters error after it, but an earlier item with an unknown column ID or a
        // bad value throws its own error first. Blank strings are rejected only for
        // logicalOperator and comparator.
        for (Map<Object,Object> inputMap : dcgCriteriaPatternList) {
            if (inputMap.get("logicalOperator") == null || inputMap.get("columnId") == null || inputMap.get("comparator") == null || inputMap.get("criteriaValue") == null || "".equals(inputMap.get("logicalOperator")) || "".equals(inputMap.get("comparator"))) {
                areInputParamsPresent = false;
                break;
            }
            // columnId must arrive as a numeric String; another type fails the cast, and a
            // non-numeric string fails parsing.
            Long columnID = Long.parseLong((String)inputMap.get("columnId"));
            if (validColumnIds.contains(columnID)) {
                String displayName = columnIdDetails.get(columnID);
                AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                String isMacEnabled = "false";
                // The Mac setting is looked up for each criteria item. With no current customer it
                // stays "false", so PROCESSOR_TYPE criteria are rejected.
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                if (customerId != null) {
                    isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerId);
                }
                if (displayName.equalsIgnoreCase("dc.common.IP_ADDRESS") || displayName.equalsIgnoreCase("dc.common.IP_RANGE")) {
                    List<String> inValidIPList = new ArrayList<>();
                    ((List) inputMap.get("criteriaValue")).stream().forEach(value -> Arrays.stream(String.valueOf(value).split("-")).forEach(ip -> {
                        if(!SYMClientUtil.isIPAddress(ip)) {
                            inValidIPList.add(ip);
                        }
                    }));
                    if(!inValidIPList.isEmpty()) {
                        cgLogger.log(Level.WARNING, "Exception in validating Criteria Pattern -> dc.common.IP_ADDRESS / IP_RANGE, columnID: {0}", new Object[]{columnID});
                        throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_DYNAMIC_CG_CRITERIA_VALUE, "dc.cg.dynamic_cg_invalid_ip");
                    }
                }
                if (!isMacEnabled.equalsIgnoreCase("true") && displayName.equalsIgnoreCase("dc.cg.PROCESSOR_TYPE")) {
                    cgLogger.log(Level.WARNING, "Exception in validating Criteria Pattern -> Mac agent not enrolled.");
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.MAC_AGENT_NOT_ENROLLED, "dc.cg.mac_agent_not_enrolled");
                }
                // A known column moves on to the next item, so reaching the throw below means the
                // column ID is not among the dynamic-group columns.
                continue;
            }
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_INVALID_COLUMN_ID, "dc.rest.api.admin.invalid_column_id");
        }
        if (!areInputParamsPresent) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_CREATE_UPDATE_PARAMS_MISSING, "dc.rest.api.admin.create_update_cg_parameters_missing");
        }
    }

    /**
     * Needs a non-null "resourceIds" or "resources" entry, and "resourceIds" is chosen whenever
     * that key exists. groupCategory and groupType are turned into strings, so a missing one
     * becomes "null". isAutoCreateCG counts only when its text is "true", ignoring case.
     */
    public static Map<String, List<Long>> validateResourceIds(Map<String, Object> cgDetailMap, Long customerId, Long cgResourceId) throws DCAPIException {
        if (cgDetailMap.get("resourceIds") != null || cgDetailMap.get("resources") != null) {
            List<Object> resourceIdList = null;
            if (cgDetailMap.containsKey("resourceIds")) {
                resourceIdList = (List) cgDetailMap.get("resourceIds");
            }
            else {
                resourceIdList = (List) cgDetailMap.get("resources");
            }
            Long loginId = (Long) cgDetailMap.getOrDefault("loginId", null);
            String groupCategory = String.valueOf(cgDetailMap.get("groupCategory"));
            String groupType = String.valueOf(cgDetailMap.get("groupType"));
            boolean isAutoCG = cgDetailMap.containsKey("isAutoCreateCG") && cgDetailMap.get("isAutoCreateCG").toString().equalsIgnoreCase("true");
            Long[] resourceIdArray = convertToNonNullArray(resourceIdList);
            boolean isOtherProductCG = Boolean.parseBoolean(String.valueOf(cgDetailMap.get("isOtherProductCG")));
            Map<String, List<Long>> resourceIdMap = CustomGroupDaoUtil.segregateValidResourceIds(resourceIdArray, groupCategory, groupType, customerId, cgResourceId, isOtherProductCG, isAutoCG, loginId);
            return resourceIdMap;
        } else {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_CREATE_UPDATE_PARAMS_MISSING, "dc.rest.api.admin.create_update_cg_parameters_missing");
        }
    }

    /**
     * Drops nulls and parses every remaining element from its string form; for example, [5, null,
     * "7"] gives [5, 7]. A non-numeric element throws NumberFormatException.
     */
    public static Long[] convertToNonNullArray(List<Object> objectTypeList) {
        return objectTypeList.stream().filter(Objects::nonNull).map(resourceId -> Long.parseLong(String.valueOf(resourceId))).toArray(Long[]::new);
    }

    /**
     * Membership type "7" skips both the GUID mapping lookup and the excludedOUList requirement.
     * For types "5" and "6", a target GUID already mapped to another group in the lookup is
     * rejected as already used. memberShipType must parse as an int.
     */
    public static void validateADBasedCGCriteria(Map<String, Object> cgDetailMap, Long cgResourceId, String memberShipType, Long customerId) throws Exception {
        if (cgDetailMap.get("criteriaDetails") != null) {
            List<Map<String, Object>> targetCriteria = (List<Map<String, Object>>) cgDetailMap.get("criteriaDetails");
            List<Map<String, Object>> cgMappingList = null;
            List<String> mappedGuid = null;
            if(!memberShipType.equals(String.valueOf(7))) {
                cgMappingList = CustomGroupADUtil.getCGSyncMappedGuids(null,null, new int[]{5,6},customerId, null);
                if (cgResourceId != null) { //the current group's own mappings are excluded since its criteria is being modified
                    cgMappingList.removeIf(map -> Objects.equals(map.get("groupId"), cgResourceId));
                }
                mappedGuid = CustomGroupADUtil.getGuidList(cgMappingList);
            }
            // Every target needs domainName, guid, targetName and targetType. The first item
            // missing any of them fails the whole request.
            for (Map<String, Object> each : targetCriteria) {
                String domainName = (String) each.get("domainName");
                String guid = (String) each.get("guid");
                String targetName = (String) each.get("targetName");
                String targetType = (String) each.get("targetType");
                List excludedOUList = null;
                if(!memberShipType.equals(String.valueOf(7))) {
                    excludedOUList = (ArrayList) each.get("excludedOUList");
                }
                if (domainName == null  || guid == null || targetName == null || targetType == null || (Integer.parseInt(memberShipType) != 7 && excludedOUList == null)) {
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_CREATE_UPDATE_PARAMS_MISSING, "dc.rest.api.admin.create_update_cg_parameters_missing");
                } else if((Integer.parseInt(memberShipType) == 6 || Integer.parseInt(memberShipType) == 5) && mappedGuid != null && mappedGuid.contains(guid)) {
                    throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.INVALID_DATA,"dc.rest.api.admin.target_already_used");
                }
            }
        }
        else {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.CG_CREATE_UPDATE_PARAMS_MISSING, "dc.rest.api.admin.create_update_cg_parameters_missing");
        }
    }

    /**
     * Checks run in order. The caller must be admin or CA_Write (403); at least one of isADGroup
     * or isOU must be TRUE; and cgSyncTargets and modifiedCGNames must be present. Finally, a
     * stored status of 1 for the customer yields 409, so a second sync cannot start while one
     * runs; a null status passes.
     */
    public void validateSyncSettings(Map<String, Object> cgSyncSettingDetails, Long customerId) throws DCAPIException {
        Long loginId = DMUserHandler.getLoginId();
        Map<String, Boolean> syncTargetTypes = (Map<String, Boolean>) cgSyncSettingDetails.get("cgSyncTargetType");
        if(loginId == null || (!DMUserHandler.isUserInAdminRole(loginId) && !DMUserHandler.isUserInRole(loginId, "CA_Write"))) {
            throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.ACCESS_DENIED, "dc.rest.authentication.unauthorized");
        }
        else if (syncTargetTypes == null || syncTargetTypes.isEmpty() || (!Boolean.TRUE.equals(syncTargetTypes.get("isADGroup")) && !Boolean.TRUE.equals(syncTargetTypes.get("isOU")))) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.INVALID_DATA, "dc.cg.syncSetting.invalid_input");
        }
        else if (cgSyncSettingDetails.get("cgSyncTargets") == null || cgSyncSettingDetails.get("modifiedCGNames") == null) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.INVALID_DATA, "dc.cg.syncSetting.invalid_input");
        }
        Integer cgSyncSettingsStatus = CustomGroupCoreUtil.getCustomerSyncSettingsStatus(customerId);
        if (cgSyncSettingsStatus != null && cgSyncSettingsStatus.intValue() == 1) {
            throw new DCAPIException(Response.Status.CONFLICT, DCAPIErrorCodes.CG_SYNC_SETTINGS_IN_PROGRESS, "CG sync already in-progress. Please wait till the sync completes.");
        }
    }
}
