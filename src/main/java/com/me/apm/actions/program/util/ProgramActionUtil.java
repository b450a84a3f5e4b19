/*
 * Sends stored program actions to another server and checks that a program action's referenced IDs
 * exist and are open to the user. syncProgramActions reads every action through the shared DAO,
 * wraps each one in request params and posts it with the program-action create URL and HTTP
 * method. checkPreRequisites runs independent checks in a fixed order and throws an
 * ActionException at the first one that fails, so a caller should run it before saving.
 * isSyncEnabled is the gate a caller checks before syncing.
 */
package com.me.apm.actions.program.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.util.AMActionsUtil;
import com.me.apm.actions.program.dao.ProgramActionDAO;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.actions.program.model.ProgramActionRequestParams;
import com.me.apm.common.api.constants.SyncAPIConstants;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.List;
import java.util.Set;

/**
 * Utility class for program actions
 *
 */
public class ProgramActionUtil {
    /**
     * A single DAO instance, created when the class loads and shared by every static method here.
     */
    static ProgramActionDAO programActionDAO = new ProgramActionDAO();

    /**
     * Sync all program actions to the specified server
     * @param serverID Server ID to sync to
     */

    public static void syncProgramActions(String serverID) {
        // One try wraps the whole loop, so the first failing action stops the sync; the actions
        // after it are not sent, and the error is only printed.
        try {
            List<ProgramActionDTO> programActions = programActionDAO.getProgramActionDetails();
            for (ProgramActionDTO programAction : programActions) {
                ProgramActionRequestParams requestParams = new ProgramActionRequestParams(programAction);
                AMActionsUtil.syncAction(requestParams, SyncAPIConstants.ApiUrls.PROGRAM_ACTION_CREATE.getUrl(), serverID, SyncAPIConstants.ApiUrls.PROGRAM_ACTION_CREATE.getMethod());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null success or failure notification ID skips that check; the user's name is read first,
     * so a user is required.
     */
    public static void checkPreRequisites(ProgramActionDTO programAction, APMUser user) {
        String userName = user.getName();

        // The ID must name an email action and that action must be accessible to this user;
        // failing either test gives the same INVALID_NOTIFICATION_ID.
        if (programAction.getSuccessNotificationId() != null && (!ActionProfile.isValidEmailAction(programAction.getSuccessNotificationId()) || !AMActionsUtil.isActionAccessibleForUser(programAction.getSuccessNotificationId(), userName))) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
        }
        if (programAction.getFailureNotificationId() != null && (!ActionProfile.isValidEmailAction(programAction.getFailureNotificationId()) || !AMActionsUtil.isActionAccessibleForUser(programAction.getFailureNotificationId(), userName))) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
        }
        // Runs only when business hours are used, and then expects a business-hour config; its ID
        // must be non-null and resolve to a business-hour name.
        if (programAction.isUseBH() && (programAction.getBusinessHourConfig().getBusinessHourId() == null || DBUtil.getBusinessHourName(programAction.getBusinessHourConfig().getBusinessHourId()) == null)) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_BUSINESS_HOUR_ID);
        }
        // Host checks apply only to remote scripts, with case-insensitive matching; other script
        // locations and other targetHosts values pass with no further checks.
        if ("remote".equalsIgnoreCase(programAction.getScriptLocation())) {
            if ("custom".equalsIgnoreCase(programAction.getTargetHosts())) {
                // The allowed hosts are the keys of this user's host-detail map; every requested
                // ID must be among them, and the first one missing throws.
                Set<Long> availableHostIds = DBQueryUtil.getAllHostDetails(userName).keySet();
                List<Long> hostIds = programAction.getHostId();
                for (Long hostId : hostIds) {
                    if (!availableHostIds.contains(hostId)) {
                        throw new ActionException(ActionsErrorCodesImpl.INVALID_HOST_ID);
                    }
                }
            } else if ("monitorgroup".equalsIgnoreCase(programAction.getTargetHosts())) {
                // Monitor-group targeting is rejected outright on the admin server, before any
                // group lookup.
                if (EnterpriseUtil.isAdminServer()) {
                    throw new ActionException(ActionsErrorCodesImpl.INVALID_HOST_SELECTION);
                }
                Set<Long> availableMonitorIds = MGUtil.getAllMonitorGroups(userName).keySet();
                List<Long> resIds = programAction.getMonitorGroupId();
                for (Long haId : resIds) {
                    if (!availableMonitorIds.contains(haId)) {
                        throw new ActionException(ActionsErrorCodesImpl.INVALID_MONITOR_GROUP_ID);
                    }
                }
            }
        }
    }
    /**
     * All three must hold: the server is the admin server, it is not a plugin, and the
     * program-action sync config flag is true.
     */
    public static boolean isSyncEnabled(){
        return EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin()&& DBUtil.getGlobalConfigValueasBoolean("am.actions.program.sync.enabled");
    }
}
