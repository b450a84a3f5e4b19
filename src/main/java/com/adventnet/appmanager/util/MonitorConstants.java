/*
 * Holds shared constants for monitor data: day and week lengths in milliseconds, data-kind and
 * time-error codes, and strings for building queries. TimeIntervals maps each reporting window to
 * a filter code, a data point interval and a length in minutes. MonitorKeyMetrics keeps a
 * comma-separated list of key attribute ids for each monitor type.
 */
package com.adventnet.appmanager.util;

public class MonitorConstants {
	
	public static final int CONF_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 fits in an int (max 2,147,483,647). The same product
	 * for 30 days, 2,592,000,000, would overflow, so longer spans need long arithmetic.
	 */
	public static final int CONF_WEEK_IN_MILLIS = 7 * 24 * 60 * 60 * 1000;
	
	public static final int CONF_WEEKLY_DATA = 1;
	public static final int CONF_DAILY_DATA = 2;
	
	
	
	public static final int TIME_INVALID_ERROR = -1;
	public static final int TIME_PATTERN_ERROR = -2;
	/**
	 * TIME_RANGE_ERROR is 0, not negative like the other two codes, so a test for negative results
	 * catches only the first two.
	 */
	public static final int TIME_RANGE_ERROR = 0;
	
	//Use these when building a query. Pass the table name for ex. "AM_ManagedObjectData"
	public static final String QUERY_ALIASKEY = " as ";
	public static final String COMMON_RESPONSEATTR_TABLE = "AM_ManagedObjectData";
	
	public static enum TimeIntervals{

		LAST_30_MIN("hH", 5, 30 ) , 
		LAST_1_HOUR ("H", 5, 60) , 
		LAST_3_HOURS ("H3", 5, 60 * 3), 
		LAST_6_HOURS ("H6", 5, 60 * 6),
		LAST_12_HOURS ("hD", 10, 60 * 12), 
		LAST_24_HOURS ("D", 15, 60 * 24),
		YESTERDAY ("lD", 15, 60 * 24), 
		LAST_7_DAYS ("W", 30, 60 * 24 * 7),
		LAST_POLL ("pD", 0, 0); 
		

		private final int minutes;
		private final int datapointInterval;
		private final String filter;

		/**
		 * Arguments come in the order filter, data point interval, minutes, so each constant's
		 * third number is its window length; for example, LAST_7_DAYS gives 60 * 24 * 7 = 10080
		 * minutes. LAST_POLL carries 0 for both numbers.
		 */
		TimeIntervals(String filter, int datapointInterval, int minutes) {
			this.filter = filter;
			this.datapointInterval = datapointInterval;
			this.minutes = minutes;
		}

		public String getFilter() {
			return filter;
		}

		public int getDataPointInterval() {
			return datapointInterval;
		}

		public int getMinutes() {
			return this.minutes;
		}

	}
	// Comma separated key metric attribute ids for each monitor type
	public static enum MonitorKeyMetrics { 
		APM_Insight_Instance ("20007,20008,20014,20013,20017,20015,20016"), 
		
		Tomcat_server ("50601,14,13,50703,11,10,3,2,1,50609"),
		WEBLOGIC_server ("6103,224,75903"),
		WebSphere_server ("533,502,534,535,501"),
		JBOSS_server ("315,322,50004,50018"),
		_Net ("3305,3306,3315"),
		MSSQL_DB_server ("3103,3138,3142,3113,3110,3116,3873"),
		ORACLE_DB_server ("2402,2949,2405,2414,75542,2404"),
		MYSQL_DB_server ("3152,3152,118,105,5270,102,3156,3157"),
		PostgreSQL ("9302,9309,9348,9310,9311,9312,9329,9339"),
		DB2_server ("2605,2609,2608,2607"),
		MongoDB ("14103,14114,14120,14210,14108,14111"),
		Redis ("14503,14574,14608,14542,14572,14603"),
		WebsphereMQ ("4702,4736,4737,4738,4760,4755"),
		RabbitMQ ("14002,14003,14004,14005,14008,14006,14007"),
		ApacheActiveMQ ("63503,63513,63522,63523,63508,63509"),
		OfficeSharePointServer ("4802,4831,4829,4830,4832,4825,4835"),
		SAP ("3736,3757,3758,3754,3734,3790"),
		OracleEBS ("9103,9105,9109"),
		Microsoft_Dynamics_CRM ("61502,61526,61578,61507,61504"),
		Apache_server ("2102,2106,2105,2103,2104"),
		IIS_server ("2002,2018,2004,2005,2007,2006,2008"),
		Nginx ("14803,14811,14813,14816"),
		NginxPlus ("80303,80305,80309,80315,80319"),
		AIX ("1358,1352,1357,1363"),
		FreeBSD ("1378,1372,1377,1383"),
		HP_UX ("1458,1452,1457,1460"),
		Linux ("709,702,708,761"),
		Mac_OS ("1395,1387,1392,1394"),
		Novell ("9205,9202,9204,9211"),
		SUN ("1108,1102,1107,1113"),
		WindowsNT ("805,803,807,810"),
		Windows_2000 ("1208,1202,1207,1211"),
		Windows_2003 ("1308,1302,1307,1311"),
		Windows_XP ("1658,1652,1657,1661"),
		Windows_7 ("1938,1932,1937,1941"),
		Windows_Vista ("1958,1952,1957,1961"),
		Windows_2008 ("1978,1972,1977,1981"),
		Windows_8 ("40576,40573,40575,40579"),
		Windows_2012 ("40606,40603,40605,40609"),
		Windows_10 ("40706,40703,40705,40709"),
		Windows_2016 ("40806,40803,40805,40809"),
		Windows_2019 ("40906,40903,40905,40909"),
		Windows_2022 ("41006,41003,41005,41009"),
		Windows_11 ("42006,42003,42005,42009"),
		Windows_2025 ("43006,43003,43005,43009");
		
		private final String values;
		
		private MonitorKeyMetrics(String values) {
			this.values = values;
		}
		
		/**
		 * The ids are returned as one unsplit comma-separated string.
		 */
		public String getValues() {
		return this.values;
	}
	}
}
