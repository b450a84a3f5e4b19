/*
 * Creates and updates program and SMS actions, always in the same order: validate (prerequisites
 * or SMS mode), write the shared AM_ACTIONPROFILE row through AMActionsUtil, write the kind's own
 * rows, then queue the copy for managed servers when that kind's sync is on. Every failure here
 * surfaces as an unchecked ActionException carrying an ActionsErrorCodesImpl code. The update
 * methods take the id separately and put it on the DTO before any check or write, so callers need
 * not fill it in the body.
 */
package com.me.apm.actions.api.v3.service;

import java.util.Collections;
import java.util.List;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;
import com.me.apm.action.util.SMSGatewayDAO;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.actions.api.v3.util.AMActionsUtil;
import com.me.apm.actions.program.dao.ProgramActionDAO;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.actions.program.model.ProgramActionRequestParams;
import com.me.apm.actions.program.util.ProgramActionUtil;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.me.apm.actions.sms.model.SMSActionRequestParams;
import com.me.apm.common.api.constants.SyncAPIConstants;
import com.me.apm.usermanagement.api.v3.model.APMUser;

/**
 * Stores the actions that the REST services hand over: the action profile, the kind's own rows,
 * business hours, and on the admin server the copy queued for the managed servers.
 */
public class AMActionsServiceInterfaceImpl
{
    /**
     * One DAO instance shared by every static method of this class.
     */
    private static final ProgramActionDAO PROGRAM_ACTION_DAO = new ProgramActionDAO();

    /** Program action targets: custom hosts (2) and monitor groups (3). */
    private static void addProgramTargets(ProgramActionDTO programAction)
    {
        // Compared case-insensitively; any other value, including "localhost", "alertedhost" or
        // null, adds no mapping at all.
        if ("custom".equalsIgnoreCase(programAction.getTargetHosts()))//No I18N
        {
            PROGRAM_ACTION_DAO.addProgramActionHostMapping(programAction.getActionId(), programAction.getHostId());
        }
        else if ("monitorgroup".equalsIgnoreCase(programAction.getTargetHosts()))//No I18N
        {
            PROGRAM_ACTION_DAO.addProgramActionResourceMapping(programAction.getActionId(), programAction.getMonitorGroupId());
        }
    }

    public static void createProgramAction(ProgramActionDTO programAction, boolean viaSyncKey, long adminActionId, APMUser userDetails)
    {
        // A failed check throws before the profile or any program row is written.
        ProgramActionUtil.checkPreRequisites(programAction, userDetails);
        // The profile row comes first; the program entry, target mappings and notification rows
        // after it are keyed by programAction.getActionId().
        AMActionsUtil.createActionProfile(programAction, viaSyncKey, adminActionId, userDetails);
        PROGRAM_ACTION_DAO.addProgramActionEntry(programAction);
        addProgramTargets(programAction);
        PROGRAM_ACTION_DAO.addProgramNotificationDetails(programAction);
        // A new action has no previous configuration, hence null as the old value; the new one is
        // passed only when the flag is on, so a config sent with useBH false is dropped.
        AMActionsUtil.updateBusinessHourConfigForAction(programAction.getActionId(), null, programAction.isUseBH() ? programAction.getBusinessHourConfig() : null);
        if (ProgramActionUtil.isSyncEnabled())
        {
            // Queued last, after all local rows exist; the request params built from the DTO mark
            // the copy viaSyncKey and carry this server's action id as adminActionId.
            AMActionsUtil.syncCreateAction(new ProgramActionRequestParams(programAction), SyncAPIConstants.ApiUrls.PROGRAM_ACTION_CREATE.getUrl());
        }
    }

    public static void updateProgramAction(Long actionID, ProgramActionDTO programAction, boolean viaSyncKey, APMUser userDetails)
    {
        // The stored copy is read before anything changes, both to reject an unknown id and to
        // keep the old business-hour configuration for the call further down.
        List<ProgramActionDTO> stored = PROGRAM_ACTION_DAO.getProgramActionDetails(Collections.singletonList(actionID));
        if (stored.isEmpty())
        {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID);
        }
        // The id from the caller overrides anything in the body and must be set before the checks
        // and writes that read it from the DTO.
        programAction.setActionId(actionID);
        ProgramActionUtil.checkPreRequisites(programAction, userDetails);
        // The processed name replaces the requested one before the profile row is renamed.
        programAction.setDisplayName(AMActionsUtil.processAndValidateDisplayName(actionID, programAction.getDisplayName(), viaSyncKey));
        AMActionsUtil.updateActionProfileTable(programAction);
        PROGRAM_ACTION_DAO.updateProgramActionEntry(programAction);
        // Both mapping kinds are cleared before re-adding, so switching targetHosts, e.g. from
        // custom to monitorgroup, leaves no host rows behind.
        PROGRAM_ACTION_DAO.deleteProgramActionHostMappings(actionID);
        PROGRAM_ACTION_DAO.deleteProgramActionResourceMappings(actionID);
        addProgramTargets(programAction);
        PROGRAM_ACTION_DAO.updateProgramNotificationDetails(programAction);
        // The old value follows the same rule as the new one: null unless the stored action had
        // its business-hour flag on.
        ActionBHConfig oldConfig = stored.get(0).isUseBH() ? stored.get(0).getBusinessHourConfig() : null;
        AMActionsUtil.updateBusinessHourConfigForAction(actionID, oldConfig, programAction.isUseBH() ? programAction.getBusinessHourConfig() : null);
        if (ProgramActionUtil.isSyncEnabled())
        {
            // Updates are sent to the create URL with "/" and the id appended.
            AMActionsUtil.syncUpdateAction(new ProgramActionRequestParams(programAction), SyncAPIConstants.ApiUrls.PROGRAM_ACTION_CREATE.getUrl() + "/" + actionID);
        }
    }

    /** The mode must be set up on this server: an SMS gateway, a modem, or the server's mail settings (those its mails go out by) for e-mail-to-SMS. */
    private static void checkSMSMode(SMSActionDTO smsAction)
    {
        // Compared case-sensitively; the SMS DTO lower-cases the mode when built from request
        // params, but a mode given through setMode is compared exactly as set.
        String mode = smsAction.getMode();
        if ("gateway".equals(mode))//No I18N
        {
            // Gateway mode needs at least one configured provider.
            if (SMSGatewayDAO.getAllSMSProviders().isEmpty())
            {
                throw new ActionException(ActionsErrorCodesImpl.SMS_GATEWAY_NOT_CONFIGURED);
            }
        }
        else if ("modem".equals(mode))//No I18N
        {
            // Only a null port value fails this check.
            if (DBUtil.getGlobalConfigValue("am.smsmodem.port") == null)//No I18N
            {
                throw new ActionException(ActionsErrorCodesImpl.SMS_MODEM_NOT_CONFIGURED);
            }
        }
        else if ("email".equals(mode))//No I18N
        {
            if (!MailServerUtil.mailServerConfig())
            {
                throw new ActionException(ActionsErrorCodesImpl.MAIL_SERVER_NOT_CONFIGURED);
            }
        }
        else
        {
            // Any other mode, null included, is rejected here, so later steps see only these
            // three.
            throw new ActionException(ActionsErrorCodesImpl.UNSUPPORTED_ACTION_TYPE);
        }
    }

    /**
     * Picks the insert or update error code by mode; since checkSMSMode has already run, anything
     * other than gateway or modem is the e-mail mode.
     */
    private static ActionsErrorCodesImpl smsDBError(SMSActionDTO smsAction, boolean insert)
    {
        if ("gateway".equals(smsAction.getMode()))//No I18N
        {
            return insert ? ActionsErrorCodesImpl.SMS_GATEWAY_ACTION_INSERT_DB_ERROR : ActionsErrorCodesImpl.SMS_GATEWAY_ACTION_UPDATE_DB_ERROR;
        }
        if ("modem".equals(smsAction.getMode()))//No I18N
        {
            return insert ? ActionsErrorCodesImpl.SMS_MODEM_ACTION_INSERT_DB_ERROR : ActionsErrorCodesImpl.SMS_MODEM_ACTION_UPDATE_DB_ERROR;
        }
        return insert ? ActionsErrorCodesImpl.SMS_EMAIL_MODE_ACTION_INSERT_DB_ERROR : ActionsErrorCodesImpl.SMS_EMAIL_MODE_ACTION_UPDATE_DB_ERROR;
    }

    private static void writeSMSAction(SMSActionDTO smsAction, boolean insert)
    {
        try
        {
            // One parameter list serves both statements: mode, numbers, message, id matches the
            // INSERT column order and the UPDATE's SET list followed by WHERE ID=?, which is why
            // ID is the last INSERT column.
            DBUtil.update(insert ? "INSERT INTO AM_SMSACTION (SMSMODE, TONUMBERS, MESSAGE, ID) VALUES (?,?,?,?)" : "UPDATE AM_SMSACTION SET SMSMODE=?, TONUMBERS=?, MESSAGE=? WHERE ID=?", smsAction.getMode(), smsAction.getToNumbers(), smsAction.getMessage(), smsAction.getActionId());//No I18N
        }
        catch (Exception e)
        {
            // The database exception is kept as the cause, and the error code gets the action id
            // as extra info.
            throw new ActionException(smsDBError(smsAction, insert).setInfo("actionID", smsAction.getActionId()), e);//No I18N
        }
    }

    public static void createSMSAction(SMSActionDTO smsAction, boolean viaSyncKey, long adminActionId, APMUser userDetails)
    {
        // The mode is checked before the profile row is written, so an unconfigured mode leaves
        // nothing stored.
        checkSMSMode(smsAction);
        AMActionsUtil.createActionProfile(smsAction, viaSyncKey, adminActionId, userDetails);
        writeSMSAction(smsAction, true);
        if (isSMSSyncEnabled())
        {
            AMActionsUtil.syncCreateAction(new SMSActionRequestParams(smsAction), SyncAPIConstants.ApiUrls.SMS_ACTION_CREATE.getUrl());
        }
    }

    public static void updateSMSAction(Long actionID, boolean viaSyncKey, SMSActionDTO smsAction)
    {
        // Set first so the mode check, the name processing and both writes all use this id.
        smsAction.setActionId(actionID);
        checkSMSMode(smsAction);
        smsAction.setDisplayName(AMActionsUtil.processAndValidateDisplayName(actionID, smsAction.getDisplayName(), viaSyncKey));
        AMActionsUtil.updateActionProfileTable(smsAction);
        writeSMSAction(smsAction, false);
        if (isSMSSyncEnabled())
        {
            // Same URL scheme as program updates: the create URL plus "/" and the id.
            AMActionsUtil.syncUpdateAction(new SMSActionRequestParams(smsAction), SyncAPIConstants.ApiUrls.SMS_ACTION_CREATE.getUrl() + "/" + actionID);
        }
    }

    /** Sync of SMS actions: admin server, not a plug-in, am.actions.sms.sync.enabled set. */
    static boolean isSMSSyncEnabled()
    {
        // All three conditions must hold; && stops early, so the config value is read only on an
        // admin server that is not a plug-in.
        return com.adventnet.appmanager.util.EnterpriseUtil.isAdminServer() && !com.calvodex.appmanager.plugin.PluginUtil.isPlugin() && DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled");//No I18N
    }
}
