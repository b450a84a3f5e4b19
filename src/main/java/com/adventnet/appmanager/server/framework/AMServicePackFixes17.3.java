package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MssqlStartupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.server.messages.AMMessagesProvider;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Applies service pack fixes: RCA mapping entries, system load attribute
 * renaming, OAuth column sizing, plugin user scopes and regeneration of the
 * DB scanner launch scripts.
 */
public class AMServicePackFixes17 {
    
    /**
     * Adds AM_RCARULESMAPPER rows for every resource of the given type; with no such resources
     * nothing is written.
     */
    private static void insertRcaMappingForNewlyAddedAttributes(String type, ArrayList attributeIds, int healthId) {
    	String rcaRulesMapperQuery = "INSERT INTO AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) VALUES(?, ?, ?)";
    	PreparedStatement ps = null;
    	try {
    		ArrayList<String> moType = new ArrayList<String>();
    		moType.add(type);
    		Vector moList = DBUtil.getResIdsOfGivenResTypes(moType);
    		if(!moList.isEmpty()) {
    			DBUtil.addEntriesInRCAMapper(moList, attributeIds, healthId);
    			Iterator moIterator = moList.iterator();
        		Iterator attIterator = attributeIds.iterator();
        		int moId;
				while (moIterator.hasNext()) {
        			// Resource IDs arrive as strings and are parsed, so a non-numeric ID fails the
        			// outer try and skips the rest.
        			moId = Integer.parseInt((String)moIterator.next());
        			while (attIterator.hasNext()) {
        				// Each row has its own try, so one failed insert is logged and the loop
        				// carries on.
        				try {
        					ps = AMConnectionPool.getPreparedStatement(rcaRulesMapperQuery);
        					ps.setInt(1, moId);
        					ps.setInt(2, (Integer) attIterator.next());
        					ps.setInt(3, 1);
        					AMConnectionPool.executeUpdateStmt(ps);
        				} catch (Exception e) {
        					e.printStackTrace();
        					AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting AM_RCARULESMAPPER entries for newly added attributes :: Error message - " + e.getMessage());
        				} finally {
        					AMConnectionPool.closePreparedStatement(ps);
        				}
        			}
        		}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting RCA mapping for newly added attributes :: Error message - " + e.getMessage());
    	}
    }

    /**
     * Both keys are inserted only while am.rca.mapper.queryByTempTable is absent;
     * am.rca.debug.resourceid starts at -1.
     */
    private void insertAMRCAnalyserConfigurations() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.rca.mapper.queryByTempTable")) {
				DBUtil.insertIntoGlobalConfig("am.rca.debug.resourceid", "-1");
				DBUtil.insertIntoGlobalConfig("am.rca.mapper.queryByTempTable", "true");
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes16 :: deleteBusinessViewUserSettingsOptions() :: Error occurred while deleting business view user setting's option key from AM_SERVERCONFIG :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		}
    }

	/**
	 * Renames the system load attributes once, guarded by am.sysload.attribute.names.updated,
	 * which stores NOTIFY or DONT_NOTIFY.
	 */
	public static void updateSysloadtableAttributeNames() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.sysload.attribute.names.updated")) {
				PreparedStatement ps = null;
				// Each UPDATE matches only the old name, so running it again changes no rows.
				String attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 1 minute' WHERE ATTRIBUTE='Jobs in Minute'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 5 minutes' WHERE ATTRIBUTE='Jobs in 5 Minutes'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 15 minutes' WHERE ATTRIBUTE='Jobs in 15 Minutes'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 1 minute' WHERE ATTRIBUTE='Average Load in Minute'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 5 minutes' WHERE ATTRIBUTE='Average Load in 5 Minutes'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 15 minutes' WHERE ATTRIBUTE='Average Load in 15 Minutes'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				// On a fresh start the rename message is disabled; otherwise it is enabled and
				// NOTIFY is stored.
				if(NmsUtil.isFreshStart()) {
					AMMessagesProvider.disableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
					// The flag is written only after all six updates, so a failure before this
					// point reruns every rename next time.
					DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "DONT_NOTIFY");
				} else {
					AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
					DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "NOTIFY");
				}
			}
			else {
				// With NOTIFY stored, the message is enabled again on every later run; DONT_NOTIFY
				// or a missing value leaves it as it is.
				String needToNotify = DBUtil.getGlobalConfigValuesFromDB("am.sysload.attribute.names.updated");
				if(needToNotify!=null && needToNotify.equals("NOTIFY")) {
					AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
				}
			}
		}
        catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateSysloadtableAttributeNames :: Exception occurred while updating the value for am.sysload.attribute.names.updated key. " + "Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Widens the OAuth URI columns to 1000 characters once, guarded by a global config flag.
	 */
	private void alterOAuthProviderURIColumnSize(){
		try {
			if (!DBUtil.hasGlobalConfigValue("am.oauth.table.uri.length.1000.updated")) { // No I18N
				String column = "VARCHAR(1000)"; // No I18N
				// MSSQL gets NVARCHAR; other databases get VARCHAR of the same length.
				if (DBQueryUtil.isMssql()) {
					column = "NVARCHAR(1000)"; // No I18N
				}
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "AUTHURL", column)); // No I18N
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "REDIRECTURI", column)); // No I18N
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "TOKENENDPOINTURI", column)); // No I18N
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_CLIENTCREDGRANT", "TOKENENDPOINTURI", column)); // No I18N
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_RESOWNERGRANT", "TOKENENDPOINTURI", column)); // No I18N
				// Set only after all five ALTERs succeed, so a failure part way reruns all of them
				// on the next run.
				DBUtil.insertIntoGlobalConfig("am.oauth.table.uri.length.1000.updated", "true"); // No I18N
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: alterOAuthProviderURIColumnSize() :: Error Occurred while updating the column size of a OAuth Tables :: Error message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only for plugin installs; grants READ and WRITE on Personalize settings to four plugin
	 * roles, 4 x 2 = 8 rows.
	 */
	private static void insertUserScopeForPluginPersonalizeSettings() {
        try {
            if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.plugin.personalize.settings.user.scope.inserted")) {
                String query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Settings.Personalize.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Settings.Personalize.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Settings.Personalize.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Settings.Personalize.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Settings.Personalize.WRITE')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Settings.Personalize.WRITE')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Settings.Personalize.WRITE')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Settings.Personalize.WRITE')";
                AMConnectionPool.executeUpdateStmt(query);
                // Written last; rows inserted before a failure stay in the table while the flag
                // stays unset.
                DBUtil.insertIntoGlobalConfig("am.plugin.personalize.settings.user.scope.inserted","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: insertUserScopeForPluginPersonalizeSettings :: Exception occurred while inserting the userscopes for personalize settings for the Plugin users. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

    }

	private void updateDbScannerScript() {
		try{
			// The same os.name test picks the script body below, so the file name and its content
			// always match.
			String fileName = System.getProperty("os.name").toLowerCase().contains("windows") ? "DBScanner.bat" : "DBScanner.sh";  // No I18N
			String jrePath = ".." + File.separator + ".." + File.separator + "jre" + File.separator + "bin" + File.separator + "java";  // No I18N
			String filePath = System.getProperty("webnms.rootdir")+File.separator+"Db_Scanner"+File.separator+"bin"+File.separator+fileName;  // No I18N
			String amserverPropertiesFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";  // No I18N
			File file = new File(filePath);
			// A missing script ends the method here, so updateDBScannerParam also runs only when
			// the script exists.
			if(!file.exists()){ 
				return;
			}
			String fileContent = FileUtils.readFileToString(file, "UTF-8");  // No I18N
			// Regenerate the script unless it is already up to date or data pre-population is running
			if ((!DBUtil.getGlobalConfigValueasBoolean("am.dbscanner.script.updated") ||
					!fileContent.contains("AMServer.properties")) && !Boolean.getBoolean("isDataPrePopulationStart")) {  // No I18N
				StringBuilder stringBuilder = new StringBuilder("");
				if (fileContent != null) {
					StringBuilder scriptBuilder = new StringBuilder();
					if (!System.getProperty("os.name").toLowerCase().contains("windows")) {  // No I18N
						scriptBuilder.append("#!/bin/bash\n");  // No I18N
						scriptBuilder.append("DIRNAME=`dirname $0`\n");  // No I18N
						scriptBuilder.append("OPTION=$#\n");  // No I18N
						scriptBuilder.append("SERVER_HOME=$(cd $DIRNAME/..; pwd -P)\n");
						scriptBuilder.append("export SERVER_HOME\n");
						scriptBuilder.append("if [ -f \"$SERVER_HOME/bin/setCommonEnv.sh\" ]; then\n"); // No I18N
						scriptBuilder.append("\t. \"$SERVER_HOME/bin/setCommonEnv.sh\"\n"); // No I18N
						scriptBuilder.append("fi\n"); // No I18N
						scriptBuilder.append("JAVA=" + jrePath + "\n");  // No I18N
						scriptBuilder.append("LD_LIBRARY_PATH=$DB_HOME/lib/:./lib/native:$LD_LIBRARY_PATH\n");  // No I18N
						scriptBuilder.append("export LD_LIBRARY_PATH\n");  // No I18N
						scriptBuilder.append("CLASSPATH=$SERVER_HOME/lib/common.jar:$SERVER_HOME/lib/*:$SERVER_HOME/../classes/postgresql-42.7.3.jar:$SERVER_HOME/../classes/AdvPersistence.jar\n");  // No I18N
						scriptBuilder.append("export CLASSPATH\n");  // No I18N
						scriptBuilder.append("JAVA_OPTS=\"-Dfile.encoding=utf8\"\n");  // No I18N
						scriptBuilder.append("SERVERFILENAME=" + amserverPropertiesFileName + "\n");  // No I18N
						// With no arguments and a readable AMServer.properties, the connection
						// settings come from that file; any other argument count falls through to
						// the prompt-or-usage branches.
						scriptBuilder.append("if [ -f \"$SERVERFILENAME\" -a \"$OPTION\" = '0' ]; then\n");
						// cut keeps only the second '='-separated field, so a value that itself
						// holds '=' is cut short; the Windows tokens=2 delims== parsing behaves
						// the same way.
						scriptBuilder.append("\tIS_BUNDLED=$(grep \"^am.dbport.check=\" \"$SERVERFILENAME\" | cut -d'=' -f2)\n");  // No I18N
						scriptBuilder.append("\tif [ \"$IS_BUNDLED\" = \"true\" ]; then\n");
						scriptBuilder.append("\t\tUSERNAME=dbuser\n");
						scriptBuilder.append("\t\tHOSTNAME=localhost\n");
						scriptBuilder.append("\t\tPORTNUMBER=$(grep \"^am.db.port=\" \"$SERVERFILENAME\" | cut -d'=' -f2)\n");  // No I18N
						// The database name is fixed into the script text when it is generated.
						scriptBuilder.append("\t\tDATABASENAME=" + MssqlStartupUtil.getAPMdbName() + "\n");
						// Without PGPASSWORD in the environment the scan is not started and only
						// the hint is printed.
						scriptBuilder.append("\t\tif [ -z $PGPASSWORD ]; then\n");
						scriptBuilder.append("\t\t\techo \"Run the DBconfiguration script to set the password for the dbuser.\"\n");
						scriptBuilder.append("\t\telse\n");
						scriptBuilder.append("\t\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $PGPASSWORD -U $USERNAME -h $HOSTNAME -p $PORTNUMBER  -d $DATABASENAME\n");
						scriptBuilder.append("\t\tfi\n");
						scriptBuilder.append("\telse\n");
						// Eight arguments means all four flag/value pairs were given; the password
						// is read without echo and passed to the scanner with the original
						// arguments.
						scriptBuilder.append("\tif [ \"$OPTION\" == '8' ]; then\n"); // No I18N
						scriptBuilder.append("\t\techo \"Enter Database Password:\"\n"); // No I18N
						scriptBuilder.append("\t\tread -s password\n"); // No I18N
						scriptBuilder.append("\t\techo\n"); // No I18N
						scriptBuilder.append("\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $password \"$@\"\n");  // No I18N
						scriptBuilder.append("\telse\n");
						scriptBuilder.append("\t\techo \"Some arguments are missing.\"\n"); // No I18N
						scriptBuilder.append("\t\techo \"Usage: $0 -h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n"); // No I18N
						scriptBuilder.append("\tfi\n");
						scriptBuilder.append("fi\n");
						scriptBuilder.append("else\n");
						scriptBuilder.append("\tif [ \"$OPTION\" == '8' ]; then\n"); // No I18N
						scriptBuilder.append("\t\techo \"Enter Database Password:\"\n"); // No I18N
						scriptBuilder.append("\t\tread -s password\n"); // No I18N
						scriptBuilder.append("\t\techo\n"); // No I18N
						scriptBuilder.append("\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $password \"$@\"\n");  // No I18N
						scriptBuilder.append("\telse\n");
						scriptBuilder.append("\t\techo \"Some arguments are missing.\"\n"); // No I18N
						scriptBuilder.append("\t\techo \"Usage: $0 -h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n"); // No I18N
						scriptBuilder.append("\tfi\n");
						scriptBuilder.append("fi\n");
						stringBuilder.append(scriptBuilder.toString()).append("\n");  // No I18N

					} else {
						scriptBuilder.append("@rem Please set your Java path here.\n"); // No I18N
						scriptBuilder.append("@echo off\n"); // No I18N
						// SERVER_HOME is the parent of the directory holding this script.
						scriptBuilder.append("set \"SERVER_HOME=%~dp0%..\"\n"); // No I18N
						scriptBuilder.append("if exist \"%SERVER_HOME%\\bin\\setCommonEnv.bat\" (\n"); // No I18N
						scriptBuilder.append("    call \"%SERVER_HOME%\\bin\\setCommonEnv.bat\"\n"); // No I18N
						scriptBuilder.append(")\n"); // No I18N
						scriptBuilder.append("SET /A OPTION=0    \n"); // No I18N
						// OPTION counts the arguments; 0 means use the bundled settings from
						// AMServer.properties, and 8 is the full "-h H -p P -U U -d D" form, four
						// flags with a value each.
						scriptBuilder.append("FOR %%A in (%*) DO SET /A OPTION+=1 \n"); // No I18N
						// Delayed expansion is needed because %VAR% inside a parenthesised block
						// is expanded when the block is parsed, so IS_BUNDLED, USERNAME and the
						// others set inside the blocks below are read as !VAR!.
						scriptBuilder.append("setlocal enabledelayedexpansion\n"); // No I18N
						scriptBuilder.append("set JAVA=" + jrePath + "\n"); // No I18N
						scriptBuilder.append("set CLASSPATH=%SERVER_HOME%\\lib\\*;%SERVER_HOME%\\..\\classes\\postgresql-42.7.3.jar;%SERVER_HOME%\\..\\classes\\AdvPersistence.jar;\n"); // No I18N
						scriptBuilder.append("set JAVA_OPTS=-Dfile.encoding=\"utf8\" -Dtier-type=BE -Djava.library.path=.\\lib\\native -Dtier-id=BE1 -Xms1024m -Xmx1024m\n"); // No I18N
						scriptBuilder.append("set \"SERVERFILENAME=" + amserverPropertiesFileName + "\"\n"); // No I18N
						scriptBuilder.append("if exist \"%SERVERFILENAME%\" if \"%OPTION%\" EQU \"0\" (\n"); // No I18N
						scriptBuilder.append("    for /F \"tokens=2 delims==\" %%a in ('findstr /r /c:\"^am\\.dbport\\.check=\" \"%SERVERFILENAME%\"') do set \"IS_BUNDLED=%%a\"\n");  // No I18N
						scriptBuilder.append("    if \"!IS_BUNDLED!\" == \"true\" (\n"); // No I18N
						scriptBuilder.append("        set \"USERNAME=dbuser\"\n"); // No I18N
						scriptBuilder.append("        set \"HOSTNAME=localhost\n"); // No I18N
						scriptBuilder.append("        Set \"DATABASENAME=" + MssqlStartupUtil.getAPMdbName() + "\n"); // No I18N
						scriptBuilder.append("        for /F \"tokens=2 delims==\" %%b in ('findstr /r /c:\"^am\\.db\\.port=\" \"%SERVERFILENAME%\"') do set \"PORTNUMBER=%%b\"\n");  // No I18N
						scriptBuilder.append("        if \"%PGPASSWORD%\" == \"\" (\n"); // No I18N
						scriptBuilder.append("            echo Run the DBconfiguration script to set the password for the dbuser.\n"); // No I18N
						scriptBuilder.append("        ) else (\n"); // No I18N
						scriptBuilder.append("            %JAVA% -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P %PGPASSWORD% -U !USERNAME! -h !HOSTNAME! -p !PORTNUMBER! -d !DATABASENAME!\n");  // No I18N
						scriptBuilder.append("        )\n"); // No I18N
						scriptBuilder.append("    ) else (\n"); // No I18N
						scriptBuilder.append("         if \"%OPTION%\" EQU \"8\" (\n"); // No I18N
						scriptBuilder.append("        :: To Prompt the user to enter a password\n"); // No I18N
						scriptBuilder.append("        echo Enter Database Password:\n"); // No I18N
						scriptBuilder.append("        :: To use PowerShell to securely read the password\n"); // No I18N
						// PowerShell reads the password as a SecureString and converts it back to
						// plain text so the batch loop can capture it.
						scriptBuilder.append("        for /f %%A in ('powershell -command \"$password = Read-Host -AsSecureString; $password = [System.Runtime.InteropServices.Marshal]::PtrToStringAuto([System.Runtime.InteropServices.Marshal]::SecureStringToBSTR($password)); echo $password\"') do (\n");  // No I18N
						scriptBuilder.append("            set \"password=%%A\"\n"); // No I18N
						scriptBuilder.append("        )\n"); // No I18N
						scriptBuilder.append("        :: Reset the input mode\n"); // No I18N
						scriptBuilder.append("        echo.\n"); // No I18N
						scriptBuilder.append("        \"%JAVA%\" -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P !password! %*\n");  // No I18N
						scriptBuilder.append("        )else (\n"); // No I18N
						scriptBuilder.append("          echo Some arguments are missing.\n");  // No I18N
						scriptBuilder.append("          echo Usage: %0 \"-h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n");  // No I18N
						scriptBuilder.append("        )\n"); // No I18N
						scriptBuilder.append("    )\n"); // No I18N
						scriptBuilder.append(") else (\n"); // No I18N
						scriptBuilder.append("    if \"%OPTION%\" EQU \"8\" (\n"); // No I18N
						scriptBuilder.append("    echo Enter Database Password:\n"); // No I18N
						scriptBuilder.append("    :: To use PowerShell to securely read the password\n"); // No I18N
						scriptBuilder.append("    for /f %%A in ('powershell -command \"$password = Read-Host -AsSecureString; $password = [System.Runtime.InteropServices.Marshal]::PtrToStringAuto([System.Runtime.InteropServices.Marshal]::SecureStringToBSTR($password)); echo $password\"') do (\n");  // No I18N
						scriptBuilder.append("        set \"password=%%A\"\n"); // No I18N
						scriptBuilder.append("    )\n"); // No I18N
						scriptBuilder.append("    :: Reset the input mode\n"); // No I18N
						scriptBuilder.append("    echo.\n"); // No I18N
						scriptBuilder.append("    \"%JAVA%\" -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P !password! %*\n");  // No I18N
						scriptBuilder.append("    )else (\n"); // No I18N
						scriptBuilder.append("       echo Some arguments are missing.\n"); // No I18N
						scriptBuilder.append("       echo Usage: %0 \"-h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n"); // No I18N
						scriptBuilder.append("        )\n"); // No I18N
						scriptBuilder.append(")\n"); // No I18N
						scriptBuilder.append("endlocal\n"); // No I18N
						stringBuilder.append(scriptBuilder.toString()).append("\n");  // No I18N
					}

				}
				// No charset is passed, so commons-io writes with the platform default encoding,
				// while the read above uses UTF-8.
				FileUtils.writeStringToFile(file, stringBuilder.toString());
				// insertOrUpdate is used because the flag can already exist when regeneration was
				// triggered only by the content check.
				DBUtil.insertOrUpdateGlobalConfigValue("am.dbscanner.script.updated", "true");
			}
			// Runs whether or not the script was rewritten above.
			updateDBScannerParam();
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

}
