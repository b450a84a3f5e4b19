package com.adventnet.sym.adsm.asa.core.gcp.processors;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.ResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GoogleResourceProcessor implements ResourceProcessor {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Returns the unique name for the  self link
	 * @param selfLink Self Link of the resource
	 * @return The unique resource name from url
	 */
	public String getUniqueName(String selfLink){

		String result = "";
		try {
	        String[] temp = selfLink.split("/");
        	for(int index=5;index<temp.length;index++){
                  result = result + temp[index] + "/";
        	}
        	return result.substring(0,result.length()-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * split drops trailing empty parts, so "a/b/" gives "b". Text without '/' comes back whole.
	 */
	public String getLastStringFromSelfLink(String zoneLink) {
		if(zoneLink == null) {
			return "";
		}
		String[] zone = zoneLink.split("/");
		return zone[zone.length-1];
	}

	/**
	 * Returns Region name from Zone
	 * @return Region Name from Zone i.e asia-northeast1-b -> asia-northeast1
	 */
	public String getRegionFromZone(String zone){
		try {
			if(zone == null){
				return "global";
			}
			return zone.substring(0,zone.lastIndexOf("-"));
		}catch (Exception e){
			logger.info("Unable to parse Zone :: "+zone);
		}
		return "global";
	}

	/**
	 * The whole link must match, and the region stops at the next '/'. For example
	 * "x/regions/us-central1/subnetworks/s1" gives us-central1. A null link throws here, since it
	 * is not caught.
	 */
	public String getRegionFromSelfLink(String selfLink){
		String regex = ".*\\/regions\\/([\\w-]+).*";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(selfLink);
		if (matcher.matches()) {
			String region = matcher.group(1);
			return region;  // TO GET the region name from self Link
		}
		return "global";
	}
	/**
	 * Returns epochtime for given zulutime string time
	 *
	 *
	 * @param time String time to be converted to epoch time
	 * @return epoch time for given time
	 */
	public long convertZuluToEpoch(String time, String dateFormat) {
		long epochTime = 0L;
		if (time == null || time.length() == 0) {
			return epochTime;
		}
		try {
			ZonedDateTime zonedDateTime = LocalDateTime.parse(time, DateTimeFormatter.ofPattern(dateFormat==null?getDateFormatter(time):dateFormat)).atZone(ZoneId.of("UTC"));
			epochTime = zonedDateTime.toInstant().toEpochMilli() / 1000;
		} catch (DateTimeParseException e) {
			logger.info("Incorrect DateFormat For the time ::: " + time);
            e.printStackTrace();
		}
		return epochTime;
	}

	public long convertZuluToEpoch(String time) {
		return convertZuluToEpoch(time,  null);
	}

	/**
	 * Returns the date formatter for varying timelength
	 * @param time
	 * @return
	 */
	private String getDateFormatter(String time) {
		switch (time.length()) {
			case 20:
				return "yyyy-MM-dd'T'HH:mm:ss'Z'";
			case 24:
				return "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
			case 27:
			case 28:
				return "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'";
			case 29:
			case 30:
				return "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'";
			default:
				return "yyyy-MM-dd'T'HH:mm:ss.SSSSS'Z'";
		}
	}

	/**
	 * Stores the recent event time of the project's log configuration
	 */
	public void updateRecentEventTime(String timeStamp, String projectId, Integer logType){
        try {
            Criteria criteria = new Criteria(Column.getColumn("GCPLOGSCONFIGURATION", "PROJECT_ID"), projectId, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("GCPLOGSCONFIGURATION", "LOG_TYPE"), logType, 0));
            DataObject dataObject = CommonUtil.getAsaPersistence().get("GCPLOGSCONFIGURATION", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("GCPLOGSCONFIGURATION");
                row.set("RECENT_EVENT_TIME", timeStamp);
                row.set("RECENT_EVENT_EPOCHTIME", Long.valueOf(convertZuluToEpoch(timeStamp)));
                dataObject.updateRow(row);
                CommonUtil.getAsaPersistence().update(dataObject);
            }
        } catch (Exception e) {
            logger.info("Exception while updating timestamp ::: "+timeStamp);
        }
    }


	/**
	 * get the DBMapper Instance for perticular table using table name
	 * @param mapperName
	 * @return
	 */
	public DBMapper getMapper(String mapperName){
		return DBMapper.Manager.getMapper(mapperName);
	}

}
