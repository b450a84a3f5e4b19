/*
 * Builds the absolute paths of the server's directories and of its configuration, license,
 * database, patch and tool files, all from one root directory. Every value is a static final
 * string worked out once, when the class is first loaded, and directory constants end with a
 * separator so that file constants only append a bare name.
 */
package com.adventnet.sym.adsm.common.server.util;

import java.io.File;
import java.util.logging.Logger;

public class FileConstants
{
        private static Logger reportLogger = Logger.getLogger("ReportLogger");
	
	/**
	 * The root is the server.home system property, or server.dir when server.home is unset. It is
	 * read only at class initialization, so the property must be set before any constant here is
	 * first used; later changes reach no path.
	 */
	public static final String ROOT_DIR = (System.getProperty("server.home") !=null)?System.getProperty("server.home"):System.getProperty("server.dir");

	/**
	 * With a root of /opt/app, this is /opt/app/conf/ plus a trailing separator, so CONF_DIR +
	 * "wrapper.conf" gives /opt/app/conf/wrapper.conf.
	 */
	public static final String CONF_DIR     = ROOT_DIR + File.separator + "conf" + File.separator;

	public static final String LOGS_DIR     = ROOT_DIR + File.separator + "logs" + File.separator;

	public static final String BIN_DIR      = ROOT_DIR + File.separator + "bin" + File.separator;

	public static final String MYSQL_DIR    = ROOT_DIR + File.separator + "mysql" + File.separator;
	
	public static final String PGSQL_DIR    = ROOT_DIR + File.separator + "pgsql" + File.separator;

	public static final String PATCH_DIR    = ROOT_DIR + File.separator + "Patch" + File.separator;

	public static final String LIB_DIR      = ROOT_DIR + File.separator + "lib" + File.separator;

	/**
	 * The data directories nest inside the database directories, for example /opt/app/pgsql/data/.
	 */
	public static final String MYSQL_DATA_DIR    = MYSQL_DIR + "data"+File.separator;
	public static final String PGSQL_DATA_DIR    = PGSQL_DIR + "data"+File.separator;

	public static final String SYSTEM_PROPERTIES  = CONF_DIR + "system_properties.conf";
	public static final String DBPARAMS_CONF      = CONF_DIR + "database_params.conf";

	public static final String ADVENTNETLICENSE_XML  = LIB_DIR + File.separator + "AdventNetLicense.xml";
        public static final String FREELICENSE_XML = LIB_DIR + File.separator + "Free.xml";
	public static final String STANDARDEVALUATION_XML = LIB_DIR + File.separator + "StandardEvaluation.xml";
	
	
	
	public static final String WRAPPER_CONF       =  CONF_DIR + "wrapper.conf";
	public static final String SERVER_KEYSTORE    =  CONF_DIR + "server.keystore";
	public static final String BCP_EXE            =  BIN_DIR + "bcp.exe";
	public static final String BCP_RLL            =  BIN_DIR + "bcp.rll";
	public static final String SPECS_XML          = PATCH_DIR + "specs.xml";
	/**
	 * A directory path, with a trailing separator, unlike the file constants around it.
	 */
	public static final String CONFIG_XML_BKP     = ROOT_DIR + File.separator + "config_xml_bkp" + File.separator;
	/**
	 * Built from ROOT_DIR rather than CONF_DIR, but it names the same file as CONF_DIR +
	 * "server.xml" would; MIGRATION_PROPS and TRAY_ICON_CONF below are built the same way.
	 */
	public static final String SERVER_XML         = ROOT_DIR + File.separator + "conf" + File.separator + "server.xml";
	public static final String MIGRATION_PROPS    = ROOT_DIR + File.separator + "conf" + File.separator + "db_migration.conf";
	
	public static final String TRAY_ICON_CONF     = ROOT_DIR + File.separator + "conf" + File.separator + "trayicon.conf";
	
	public static final String POSTGRESQL_CONF    = PGSQL_DATA_DIR + "postgresql.conf";
	/**
	 * The same directory as PGSQL_DATA_DIR + "pg_log" plus a separator.
	 */
	public static final String PGSQL_LOGS_DIR     = PGSQL_DIR + "data" + File.separator + "pg_log" + File.separator;

	/**
	 * This file and PERSISTANCE_CONFIGURATION_XML both sit in conf/Persistence.
	 */
	public static final String MODULE_STARTSTOP_PROCESSORS_XML =  ROOT_DIR +File.separator+ "conf"+File.separator+"Persistence"+File.separator+"module-startstop-processors.xml";
	public static final String CUSTOMER_CONFIG_XML =  CONF_DIR + "customer-config.xml";	
	public static final String PERSISTANCE_CONFIGURATION_XML =  CONF_DIR + "Persistence"+File.separator+"persistence-configurations.xml";	
	
	
}
