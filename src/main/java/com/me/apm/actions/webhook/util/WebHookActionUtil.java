/*
 * Sends stored webhook actions to another server and checks a webhook action's notification and
 * OAuth references. Both sync methods read every action through the shared DAO and post each one
 * as a create request, differing only in logging. Sync errors are logged at debug level and end
 * the loop at the failing action. checkPreRequisites throws an ActionException at the first failed
 * check, and isSyncEnabled gates syncing through its own config flag.
 */
package com.me.apm.actions.webhook.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.util.AMActionsUtil;
import com.me.apm.actions.webhook.dao.WebHookActionDAO;
import com.me.apm.actions.webhook.model.WebHookActionDTO;
import com.me.apm.actions.webhook.model.WebHookActionRequestParams;
import com.me.apm.common.api.constants.SyncAPIConstants;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.List;

public class WebHookActionUtil {
    /**
     * Shared by every static method; created when the class loads.
     */
    static WebHookActionDAO webHookActionDAO=new WebHookActionDAO();
    public static void syncWebHookActions(String serverID) {
        try {
            List<WebHookActionDTO> webHookActions = webHookActionDAO.getWebHookActionDetails();
            for (WebHookActionDTO webHookAction : webHookActions) {
                WebHookActionRequestParams requestParams = new WebHookActionRequestParams(webHookAction);
                AMActionsUtil.syncAction(requestParams, SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getUrl(), serverID,SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getMethod());
            }
        } catch (Exception ex) {
            // The server ID is logged so a failed sync can be traced; actions after the failing
            // one are not sent.
            AMLog.debug("WebHookActionUtil :: syncWebhookActions :: Exception occurred while syncing WebHook actions."+ex.getMessage()+" Server ID: "+serverID,ex );
        }
    }
    /**
     * With a null user, no check runs and the action passes. A notification ID of null or 0 counts
     * as unset and is not checked.
     */
    public static void checkPreRequisites(WebHookActionDTO webHookAction, APMUser userDetails) {
        if (userDetails != null) {
            String userName = userDetails.getName();
            if (webHookAction.getSuccessNotificationId() != null && webHookAction.getSuccessNotificationId() != 0 && (!ActionProfile.isValidEmailAction(webHookAction.getSuccessNotificationId()) || !AMActionsUtil.isActionAccessibleForUser(webHookAction.getSuccessNotificationId(), userName))) {
                throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
            }
            if (webHookAction.getFailureNotificationId() != null && webHookAction.getFailureNotificationId() != 0 && (!ActionProfile.isValidEmailAction(webHookAction.getFailureNotificationId()) || !AMActionsUtil.isActionAccessibleForUser(webHookAction.getFailureNotificationId(), userName))) {
                throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
            }
            // OAuth auth, matched case-insensitively, needs a provider ID that is a key of the
            // full provider map, which is not filtered by user; other auth types skip this check.
            if ("oauth".equalsIgnoreCase(webHookAction.getAuthType()) && (webHookAction.getOauthProviderId() == null || !OAuthProviderUtil.getAllOAuthProviders().containsKey(webHookAction.getOauthProviderId()))){
                throw new ActionException(ActionsErrorCodesImpl.INVALID_OAUTH_PROVIDER_ID);
            }
        }
    }
    /**
     * The same three-part gate as for program actions, read from the webhook config key.
     */
    public static boolean isSyncEnabled(){
        return EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin()&& DBUtil.getGlobalConfigValueasBoolean("am.actions.webhook.sync.enabled");
    }
    /**
     * The same per-action sync as syncWebHookActions, but it logs a debug line before it starts.
     */
    public static void syncAllWebhookActions(String serverID) {
        try {
            AMLog.debug("WebHookActionUtil :: syncWebhookActions :: Syncing All WebHook actions to server: "+serverID);
            List<WebHookActionDTO> webHookActions = webHookActionDAO.getWebHookActionDetails();
            for (WebHookActionDTO webHookAction : webHookActions) {
                WebHookActionRequestParams requestParams = new WebHookActionRequestParams(webHookAction);
                AMActionsUtil.syncAction(requestParams, SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getUrl(), serverID,SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getMethod());
            }
        } catch (Exception ex) {
            AMLog.debug("WebHookActionUtil :: syncWebhookActions :: Exception occurred while syncing WebHook actions."+ex.getMessage(),ex);
        }
    }
}
