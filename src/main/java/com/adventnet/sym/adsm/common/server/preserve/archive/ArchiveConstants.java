/*
 * Holds the string keys and fixed values shared by the archive feature. The top-level keys cover
 * the live, cold and frozen storage tiers (periods, display periods, enabled flags and sizes) and
 * other map fields such as sort, search and archive status. Nested groups hold database column
 * lists, a scheduler identifier and chart colors. Every member is a static constant or a static
 * array built at class load, so there is no state or call order to respect.
 */
package com.adventnet.sym.adsm.common.server.preserve.archive;

public class ArchiveConstants 
{
	/**
	 * Each constant from here through FROZEN_SIZE, plus DELETE_ACCEPTED, also appears in
	 * DBKeys.BACKUPSETTINGS_COLUMNS, so changing a value here changes that column list too.
	 */
	public static final String LIVE_PERIOD = "LIVE_PERIOD";
	public static final String LIVE_PERIOD_DISP = "LIVE_PERIOD_DISP";
	public static final String COLD_PERIOD_DISP = "COLD_PERIOD_DISP";
	public static final String FROZEN_PERIOD_DISP = "FROZEN_PERIOD_DISP";
	public static final String LIVE_ENABLED = "LIVE_ENABLED";
	public static final String COLD_ENABLED = "COLD_ENABLED";
	public static final String FROZEN_ENABLED = "FROZEN_ENABLED";
	public static final String RETAIN_DATA = "RETAIN_DATA";
	/**
	 * Unlike its neighbours, this value is camel case, and that camel-case text is what ends up in
	 * the column list.
	 */
	public static final String SHOW_DATAENGINE_HINT = "showDataEngineHint";
	public static final String RECLAIMABLE_SPACE = "RECLAIMABLE_SPACE";
	public static final String LIVE_SIZE = "LIVE_SIZE";
	public static final String COLD_SIZE = "COLD_SIZE";
	public static final String FROZEN_SIZE = "FROZEN_SIZE";
	public static final String IMPORTED = "imported evt/evtx logs";
	public static final String NOVALUE = "-";
	/**
	 * The keys from here down mostly use camel-case values; ARCHIVE_INFO and DELETE_ACCEPTED break
	 * the pattern.
	 */
	public static final String REQ_DATA = "data";
	public static final String SEARCH_DATA = "searchData";
	public static final String ARCHIVE_FOLDER = "archiveFolder";
	public static final String SORT_COLUMN = "sortColumn";
	public static final String SORT_ORDER = "sortOrder";
	public static final String LAST_ARCHIVE_TIME = "lastArchiveTime";
	public static final String MESSAGE = "message";
	public static final String SUCCESS = "success";
	public static final String IS_ARCHIVE_RUNNING = "isArchiveRunning";
	public static final String IS_ARCHIVE = "isArchive";
	public static final String ARCHIVE_INFO = "ArchiveInfo";
	public static final String STORAGE_DATA = "storageData";
	public static final String SCHEDULER_INTERVAL = "schedulerInterval";
	public static final String NO_OF_DAYS = "noOfDays";
	public static final String DELETE_ACCEPTED = "DELETE_ACCEPTED";
	/**
	 * DELETED_TABLE is the only int constant in the class.
	 */
	public static final int DELETED_TABLE = 5;
	public static final String GRACE_DAYS = "graceDays";

	/**
	 * Inside DBKeys, the bare names LIVE_SIZE and FROZEN_SIZE resolve to the db_ keys declared
	 * here. COLD_SIZE has no local counterpart, so it reaches the outer constant directly.
	 */
	public static class DBKeys
	{
		public static final String LIVE_SIZE = "db_live_size";
		public static final String FROZEN_SIZE = "db_frozen_size";
		public static final String LIVE_DATA = "Live Data";
		public static final String ACTIVE_ARCHIVE = "Active Archive";
		public static final String DEEP_ARCHIVE = "Deep Archive";
		/**
		 * The tier column names in this array, such as COLD_PERIOD and LIVE_RANGE, are literals,
		 * not references to the outer-class keys.
		 */
		public static final String[] BACKUPDATA_COLUMNS = new String[] {"TIME_PERIOD", "IS_BACKUP", "COLD_PERIOD", "FROZEN_PERIOD", "LIVE_RANGE", "COLD_RANGE", "FROZEN_RANGE"};
		public static final String[] DELETEMETA_COLUMNS = new String[] {"block_name", "range_from", "range_to", "size", "deleted_time"};
		// Outer-class size keys are used here, not the db_* keys of this class
		public static final String[] BACKUPSETTINGS_COLUMNS = new String[] {"TABLE_NAME", LIVE_PERIOD, "IS_BACKUP",
																			"CATEGORY_DISPLAY_NAME", "IMPORTLOG_TABLE",
																			"COLD_PERIOD", "FROZEN_PERIOD", "LIVE_RANGE", 
																			"COLD_RANGE", "FROZEN_RANGE", LIVE_PERIOD_DISP, COLD_PERIOD_DISP, FROZEN_PERIOD_DISP, LIVE_ENABLED,
																			COLD_ENABLED, FROZEN_ENABLED, RETAIN_DATA, SHOW_DATAENGINE_HINT, ArchiveConstants.LIVE_SIZE, COLD_SIZE, ArchiveConstants.FROZEN_SIZE, RECLAIMABLE_SPACE, DELETE_ACCEPTED};
	}
	
	public static class Scheduler
	{
		/**
		 * A single literal identifier; nothing in this class builds or parses it.
		 */
		public static final String SCHEDULER_UVH = "Schedule:schedule_id:UVH@3577";
	}
	
	/**
	 * Hex color strings, one per storage tier, whose names line up with the LIVE_DATA,
	 * ACTIVE_ARCHIVE and DEEP_ARCHIVE labels in DBKeys.
	 */
	public static class ChartColor {
		public static final String LIVE_DATA="#0b295c";
		public static final String ACTIVE_ARCHIVE="#87b4e7";
		public static final String DEEP_ARCHIVE="#c5c5c5";
	}
}
