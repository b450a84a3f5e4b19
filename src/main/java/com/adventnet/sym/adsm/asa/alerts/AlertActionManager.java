/*
 * Dispatches an alert profile's notifications to action handlers chosen by notification type, and
 * builds message text from a row's column values. processActions creates a fresh handler per
 * notification, giving email handlers the affected resources and policy id and SMS handlers
 * nothing.
 */
package com.adventnet.sym.adsm.asa.alerts;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.alerts.actions.AlertActions;
import com.adventnet.sym.adsm.asa.alerts.actions.EMailAlerts;
import com.adventnet.sym.adsm.asa.alerts.actions.SMSAlerts;

import java.util.ArrayList;
import java.util.List;

public class AlertActionManager {

    public static AlertActionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Does nothing when the profile has no notifications; otherwise each notification of a
     * supported type runs its action with the same resources and account ids.
     */
    public void processActions(ASAAlertProfile alertProfile, ArrayList<Long> filterResources, List<Long> accountIds, Long policyId) {
        ArrayList<AlertNotification> alertNotification = alertProfile.getAlertNotification();
        if ((alertNotification != null) && (alertNotification.size() > 0)) {
            for (AlertNotification notification : alertNotification) {
                AlertActions actions = this.getActions(notification.getNotificationType(), filterResources, policyId);
                // unsupported notification types have no action
                if (actions != null) {
                    actions.processAction(notification, alertProfile, filterResources, accountIds);
                }
            }
        }
    }

    private AlertActions getActions(String action, ArrayList<Long> filterResources, Long policyId) {
        // Types are matched case-insensitively, so "email" and "Email" both give EMailAlerts; a
        // null type throws here.
        switch (action.toUpperCase()) {
        case "EMAIL":
            return new EMailAlerts(filterResources, policyId);
        case "SMS":
            return new SMSAlerts();
        }
        return null;
    }

    /**
     * Builds text only from the columns named between % pairs: for "%NAME% on %HOST%" it appends
     * the row's NAME value and then its HOST value, and text outside the markers is not copied.
     * Each opening % needs a closing one, or substring receives -1 and throws, and each named
     * column must hold a non-null value.
     */
    public String formatMessage(String formatMessage, Row row) {
        final StringBuffer message = new StringBuffer();
        int previousPos = 0;
        int pos = formatMessage.indexOf("%");
        while (pos != -1) {
            final int position = formatMessage.indexOf("%", pos + 1);
            final String column = formatMessage.substring(pos + 1, position);
            String resource = row.get(column).toString();
            message.append(resource);
            pos = position + 1;
            previousPos = pos;
            pos = formatMessage.indexOf("%", previousPos);
        }
        return message.toString();
    }

    private static class SingletonHolder {
        private static final AlertActionManager INSTANCE = new AlertActionManager();
    }

}
