/*
 * Sends an alert by SMS. The notification's recipient field is split on commas into phone numbers,
 * which are passed to the SMS service with the localised alert name as the message. Failures are
 * printed and not rethrown.
 */
package com.adventnet.sym.adsm.asa.alerts.actions;

import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfile;
import com.adventnet.sym.adsm.asa.alerts.AlertNotification;
import com.adventnet.sym.adsm.common.server.sms.SendSMSAPI;

import java.util.ArrayList;
import java.util.List;

public class SMSAlerts implements AlertActions {

    @Override
    public void processAction(AlertNotification alertNotification, ASAAlertProfile alertProfile, ArrayList<Long> resources, List<Long> accountId) {
        try {
            String[] numbers = alertNotification.getToMailAddress().split(",");
            SendSMSAPI.sendSMS(numbers, RB.getString(alertProfile.getAlertName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
