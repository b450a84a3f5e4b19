/*
 * Turns a time-series graph's x-axis value and its input label into a filter criteria string for a
 * data-engine query. A ";;;" suffix makes the label be matched against formatted time buckets and
 * replaced by a TIME_GENERATED seconds range. A mapped column after ";;;" in the x value adds an
 * AND clause.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.calvodex.dataengine.commons.utils.DateTimeUnit;
import com.calvodex.dataengine.controller.datarepository.DRQuery;

import org.joda.time.DateTime;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class ADAPDEQueryUtil {
	
	public static String getDETimeSeriesXColumnValue(String xColumnValue, String inputElement, String graphType, JSONObject timeSeriesData) throws JSONException {
		String criteria = null;
		String mColumnVal = null;
		String[] splitValues = null;
		// These reads sit outside the try, so a missing key throws JSONException to the caller;
		// failures inside the try are printed and yield null.
		Long startDate = timeSeriesData.getLong("startDate");
		Long endDate = timeSeriesData.getLong("endDate");
		String timeInterval = timeSeriesData.getString("timeInterval");
		try {
			// With x value "COL;;;MCOL" and input "label;;;mval", the second halves form the extra
			// clause and the label is the bucket to look up.
			if(xColumnValue.indexOf(";;;") != -1){
				// led to more mapped columns in addition to x-axis.
				String[] tempStr = xColumnValue.split(";;;");
				String[] tempVal = inputElement.split(";;;");
				mColumnVal = DRQuery.buildSingleQueryClauseStr(tempStr[1], tempVal[1], 1, true, true);
				inputElement = tempVal[0];
				DateTimeUnit dateTimeUnit = DateTimeUnit.get(timeInterval);
				DateTimeField field = dateTimeUnit.field(DateTimeZone.getDefault());
				long fromTimestamp = field.roundFloor(startDate * 1000L);
				// Only this branch starts the search 86400000 ms before the floored start.
				fromTimestamp = fromTimestamp - 86400000L;
				long toTimestamp = field.roundFloor(endDate * 1000L);
				DateTime fromTime = new DateTime(fromTimestamp);
				DateTime toTime = new DateTime(toTimestamp);
				DateTime iDate;
				Long fromTimeGen = null;
				Long toTimeGen = null;
				// Walks bucket starts up to the floored end inclusive, comparing each formatted
				// start with the label case-insensitively; the first match wins.
				for (iDate = fromTime; (iDate.isBefore(toTime) || iDate.isEqual(toTime)); iDate = iDate.plus(dateTimeUnit.period(1))) {
					String iDateTemp = iDate.toString(DateTimeFormat.forPattern(dateTimeUnit.format()));
					if(iDateTemp.equalsIgnoreCase(inputElement)) {
						fromTimeGen = iDate.getMillis();
						// The next bucket's start becomes the exclusive upper bound.
						iDate = iDate.plus(dateTimeUnit.period(1));
						toTimeGen = iDate.getMillis();
						break;
					}
				}
				if(fromTimeGen != null && toTimeGen != null) {
					xColumnValue = "TIME_GENERATED";
					// A bucket starting at 1000000000000 ms whose next bucket starts at
					// 1000003600000 ms gives "[1000000000 TO 1000003599]".
					inputElement = "["+(fromTimeGen/1000L)+" TO "+((toTimeGen/1000L)-1L)+"]";
				}else {
					throw new Exception("Invalid TimeRange");
				}
			} else if(inputElement.indexOf(";;;") != -1){
				inputElement = inputElement.split(";;;")[0];
				DateTimeUnit dateTimeUnit = DateTimeUnit.get(timeInterval);
				DateTimeField field = dateTimeUnit.field(DateTimeZone.getDefault());
				long fromTimestamp = field.roundFloor(startDate * 1000L);
				long toTimestamp = field.roundFloor(endDate * 1000L);
				DateTime fromTime = new DateTime(fromTimestamp);
				DateTime toTime = new DateTime(toTimestamp);
				DateTime iDate;
				Long fromTimeGen = null;
				Long toTimeGen = null;
				for (iDate = fromTime; (iDate.isBefore(toTime) || iDate.isEqual(toTime)); iDate = iDate.plus(dateTimeUnit.period(1))) {
					String iDateTemp = iDate.toString(DateTimeFormat.forPattern(dateTimeUnit.format()));
					if(iDateTemp.equalsIgnoreCase(inputElement)) {
						fromTimeGen = iDate.getMillis();
						iDate = iDate.plus(dateTimeUnit.period(1));
						toTimeGen = iDate.getMillis();
						break;
					}
				}
				if(fromTimeGen != null && toTimeGen != null) {
					xColumnValue = "TIME_GENERATED";
					inputElement = "["+(fromTimeGen/1000L)+" TO "+((toTimeGen/1000L)-1L)+"]";
				}else {
					throw new Exception("Invalid TimeRange");
				}
			}
			// Two comma-separated columns pair with two ";;"-separated values.
			if(graphType.indexOf("stacked")!=-1){
				String[] columnNames = xColumnValue.split(",");
				String[] inputValues = inputElement.split(";;");
				criteria = DRQuery.buildSingleQueryClauseStr(columnNames[0], inputValues[0], 1, true, true)
						+ " AND "
						+ DRQuery.buildSingleQueryClauseStr(columnNames[1], inputValues[1], 1, true, true);
			}else if(xColumnValue.equalsIgnoreCase("TIME_GENERATED")){
				criteria = xColumnValue+":"+inputElement;
			} else {
				criteria = DRQuery.buildSingleQueryClauseStr(xColumnValue, inputElement, 1, true, true);
			}
			if(mColumnVal != null){
				criteria = criteria+" AND "+mColumnVal;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return criteria;
	}
}
