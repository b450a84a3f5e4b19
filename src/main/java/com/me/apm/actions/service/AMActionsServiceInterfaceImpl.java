/*
 * Queues the existing actions of one kind for a managed server, one sync task per SMS action.
 */
package com.me.apm.actions.service;

import java.util.ArrayList;

import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.actions.api.v3.util.AMActionsUtil;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.me.apm.actions.sms.model.SMSActionRequestParams;
import com.me.apm.actions.webhook.util.WebHookActionUtil;
import com.me.apm.common.api.constants.SyncAPIConstants;

/**
 * Copies all actions of a kind to the managed servers.
 */
public class AMActionsServiceInterfaceImpl
{
    /** Queues every SMS action for the server ("all" for every one). */
    public static void syncAllSMSActions(String serverId)
    {
        // The join keeps only profiles that have an AM_SMSACTION row; row values come back as text
        // in SELECT order, so the id at index 0 is parsed back to a long.
        for (ArrayList<String> row : DBUtil.getRows("SELECT p.ID, p.NAME, s.SMSMODE, s.TONUMBERS, s.MESSAGE FROM AM_ACTIONPROFILE p JOIN AM_SMSACTION s ON s.ID=p.ID"))//No I18N
        {
            SMSActionDTO action = new SMSActionDTO();
            action.setActionId(Long.parseLong(row.get(0)));
            action.setDisplayName(row.get(1));
            action.setMode(row.get(2));
            action.setToNumbers(row.get(3));
            action.setMessage(row.get(4));
            // Each row is queued on its own with the create URL's method; an id that fails to
            // parse throws NumberFormatException and stops the remaining rows.
            AMActionsUtil.syncAction(new SMSActionRequestParams(action), SyncAPIConstants.ApiUrls.SMS_ACTION_CREATE.getUrl(), serverId, SyncAPIConstants.ApiUrls.SMS_ACTION_CREATE.getMethod());
        }
    }

    public static void syncAllWebhookActions(String serverId)
    {
        // Webhook actions are handed over whole to WebHookActionUtil.
        WebHookActionUtil.syncAllWebhookActions(serverId);
    }
}
