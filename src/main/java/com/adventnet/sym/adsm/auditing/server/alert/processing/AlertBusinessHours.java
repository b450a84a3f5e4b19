/*
 * Decides whether an alert profile should raise an alert for an event, based on the hour and
 * weekday settings read from BusinessServerSettings. The hour window includes fromTime and stops
 * before toTime. For example, FromTime 9 and ToTime 18 cover hours 9 through 17.
 */
package com.adventnet.sym.adsm.auditing.server.alert.processing;

import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Alert Business Hours
 */
public class AlertBusinessHours {
	
	/**
	 * Checks the profile's business hour setting against the event time.
	 * 
	 * @param alertProfile
	 * @param timeGenerated event time in seconds
	 * @return true if needs to create alert for the particular Alert Profile
	 */
	public static boolean checkBusinessHours(AlertProfile alertProfile, Long timeGenerated){
		 boolean businessHourAlert = true;
		 try{
				 
			// A value of 0 or less turns the check off, so the method returns true. A value of 2
			// alerts only inside business hours. Any other positive value alerts only outside
			// them.
			int businessValue = alertProfile.getIsBusinessHourEnabled();
			if(businessValue > 0){
				// timeGenerated is in seconds, so it is multiplied by 1000 to get milliseconds.
				// getHours and getDay use the JVM default time zone.
				Date time = new Date(timeGenerated*1000);
				HashMap businessAlertValues = BusinessServerSettings.getBusinessHourSettings();
				int fromTime;
				int toTime;
				int temp;
				temp = time.getHours();
				boolean condition = true;
				List<String> days = new ArrayList<String>();
				String fromTimeString = (String)businessAlertValues.get("FromTime");
				// If no business hours are configured, every event raises an alert.
				if(fromTimeString == null || fromTimeString.equalsIgnoreCase("")){
					return true; 
				}
				fromTime = Integer.parseInt((String)businessAlertValues.get("FromTime"));
				toTime = Integer.parseInt((String)businessAlertValues.get("ToTime"));
				String[] dayOfWeek = ((String)businessAlertValues.get("Days")).split(",");
				Collections.addAll(days,dayOfWeek);
				// getDay returns 0 for Sunday, so the array order must stay aligned with it. The
				// Days setting must use these exact names, separated by commas.
				String[] Calendardays = { "Sunday", "Monday", "Tuesday","Wednesday", "Thursday", "Friday", "Saturday" };
				
				// A FromTime of 0 or less skips the window check, leaving the result true.
				if(fromTime > 0){
					if(businessValue == 2){
						
						if (  temp >= fromTime  && temp <= toTime-1 && days.contains(Calendardays[time.getDay()])) {
							condition = true;
						} else {
							condition = false;
						}
						if (!condition) {
							businessHourAlert = false;
						}
						
					}
					else{
						
						if ( temp < fromTime || temp > toTime-1  || !days.contains(Calendardays[time.getDay()]) ) {
							condition = true;
						} 
						else 
						{
							condition = false;
						}
						
						if (!condition) {
							businessHourAlert = false;
						}
						
					}
				}
			}
		 }
		 catch(Exception ex){
			 // Any failure, such as an unparsable ToTime or missing Days, suppresses the alert.
			 businessHourAlert = false;
			 ex.printStackTrace();
		 }
	
		 return businessHourAlert;
	}
}
