/*
 * Carries out the SMS action of an alert: for each SMS notification of the profile it resolves
 * phone numbers from the notification's To address and the event row, builds the alert message,
 * and hands both to SendSMSAPI.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.notification.Notification;
import com.adventnet.sym.adsm.auditing.server.alert.notification.NotificationAPI;
import com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.common.server.sms.SendSMSAPI;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AlertSMS {
	
	private static AlertSMS alertSMS = null;
	private static Logger logger = Logger.getLogger(AlertSMS.class.getName());
	
	public static AlertSMS getInstance() {
		if(alertSMS == null) {
			synchronized(AlertSMS.class) {
				alertSMS = new AlertSMS();
			}
		}
		return alertSMS;
	}
	
	public void processSMSAlerts(AlertProfile alertProfile, Row eventRow, int alertType) {
		// One try wraps the whole loop, so an exception on one notification skips every
		// notification after it and is only logged with the profile ID and name.
		try {
			ArrayList<Long> notificationIdList = alertProfile.getSMSNotificationIdList();
			for(int i = 0; i < notificationIdList.size(); i++) {
				Long notificationId = notificationIdList.get(i);
				Notification notification = NotificationAPI.getInstance().getNotification(notificationId);
				ArrayList<String> numbers = AlertActionsManager.getAlertMailToAddress(notification.getToAddress(), eventRow, "number");
				// The message is built only when at least one number resolves, and it is built
				// again for each notification.
				if (numbers.size() > 0) {
					String alertMessage = AlertProcessManager.getInstance().getAlertMessage(alertProfile, eventRow, alertType, false);
					SendSMSAPI.sendSMS(numbers.toArray(new String[numbers.size()]),alertMessage);
				}
				logger.log(Level.INFO,"SMS sent successfully");
			}
		} catch(Exception ex) {
			logger.log(Level.INFO,"failed to send sms for alert profile "+ alertProfile.getId()+" "+alertProfile.getName());
			ex.printStackTrace();
		}
	}
}
