package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public final class SystemLogEventsListener
		extends DefaultCategoryListener
{
	private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");
	private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();

	public Row getEventRow(String domainName, HashMap<String, Object> eventTbl, Long monitorId,
		String objectClass, Long categoryId)
		throws Exception
	{
		Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
		String message = row.get("REMARKS").toString();
		Integer eventNumber = (Integer)eventTbl.get("EventCode");
		if (eventNumber == 6008 )
		{
			setShutdownTime(row,message);
		}
		if (( eventNumber == 6005 ) || ( eventNumber == 6006 ) )
		{
			row.set("FORMAT_MESSAGE", EVENT_FORMAT_MESSAGE_API.getInstance().getFormatMessage(row, eventNumber, "computer"));
		}else{
			row.set("FORMAT_MESSAGE", message);
		}
		
		return row;
	}
	
	public void setShutdownTime(Row row,String message) {	
		try {
			Long timePeriod = 0L;
			if(null != message ){
				message = message.replaceAll(":", " ");
				message = message.replaceAll("\\?", "");
				String[] arr = message.split("at ");
				String timeString = arr[1];
				String[] arr1 = message.split(" on ");
				String dateString = arr1[1];
				// Removing Invalid character
				dateString =dateString.replaceAll("[^\\u0000-\\u007f]+","");

				String time = timeString.substring(0, timeString.indexOf("on"));
				String date = dateString.substring(0, dateString.indexOf(" was"));

				String []  timeArr = time.split(" ");
				String hr = "";
				String min = "";
				String sec = "";

				hr = timeArr[0];
				min = timeArr[1];
				sec = timeArr[2];

				if(time.toLowerCase().contains("am") || time.toLowerCase().contains("pm")){
					if(time.toLowerCase().contains("pm")){
						Integer val = new Integer(hr);
						if(val != 12){
							val = val + 12;
							hr = val.toString();}
					}else{
						Integer val = new Integer(hr);
						if(val == 12){
							hr = "0";
						}
					}  

				}

				HashMap<String , String> dateMap = getDateMap(time, date);

				String dt = (String)dateMap.get("date");
				String month = (String)dateMap.get("month");
				String year = (String)dateMap.get("year");

				try {
					StringBuilder sBuild = new StringBuilder();
					sBuild.append(year).append("-").append(month).append("-").append(dt);
					timePeriod = TimeUtil.getTimePeriod(sBuild.toString(), hr, min, sec);
				} catch (Exception ex) {
					EVENT_LOGGER.log(Level.INFO, "Row: "+ row + " Message: "+message+" Time: "+time+" Date: "+date);
					ex.printStackTrace();
				}
				row.set("PREV_SHUTDOWN_TIME", timePeriod);
			}
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public HashMap<String , String> getDateMap(String time,String date){
		HashMap<String , String> retMap = new HashMap<String , String>();
		try {
			String year = "";
			String month = "";
			String dt = "";
			
			String[] dateArr= new String[0];
			if(date.contains("-")){
				dateArr = date.split("-"); //eg - 12-oct-2021
				year = dateArr[2];
				month = getMonth(date);
				dt = dateArr[0];

			}else if(date.contains("/")){
				dateArr = date.split("/"); //eg - 7/18/2021
				if((time.toLowerCase().contains("am"))||(time.toLowerCase().contains("pm"))){
					year = dateArr[2];
					month = dateArr[0];
					dt = dateArr[1];
				}else{
					year = dateArr[0]; //eg - 2021/02/08
					month = dateArr[1];
					dt = dateArr[2];
				}

			}
			retMap.put("date", dt);
			retMap.put("month", month);
			retMap.put("year", year);


		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		return retMap;
	}

	public String getMonth(String date){
		String month = "";
		try {

			String[] dateArr = date.split("-");
			boolean matches = Pattern.matches("[0-9]+[-]+[a-zA-Z]+[-]+[0-9]+",date);
			if(matches){
				ArrayList<String> monthList = new ArrayList<String>();
				monthList.add("jan");monthList.add("feb");monthList.add("mar");
				monthList.add("apr");monthList.add("may");monthList.add("jun");
				monthList.add("jul");monthList.add("aug");monthList.add("sep");
				monthList.add("oct");monthList.add("nov");monthList.add("dec");
				Integer index = monthList.indexOf(dateArr[1].toLowerCase()) + 1;
				month = index.toString();
			}else {
				month = dateArr[1];
			}


		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return month;
	}
}
