/*
 * Makes conf/wrapper.conf match the running Java version and, on Java 11, restores the jar files
 * that JREUpgradeUnwantedJarRemoval moved aside. On an "11" version, it copies
 * conf/JREUpgradeFiles/wrapper11.conf over conf/wrapper.conf, deletes the whole JREUpgradeFiles
 * folder, then copies any missing jars from tools/jre11 back into lib. On a "1.8" version, it
 * copies JREUpgradeFiles/wrapper.conf over conf/wrapper.conf and deletes only that backup.
 * initLogger must run first so every step is written to its rotating log. One try block covers
 * both branches, so an error while copying or deleting ends main before the jar restore runs.
 */
package com.adventnet.devicemanagement.jreupgrade;

import com.adventnet.sym.logging.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class JREUpgradeWrapperConfUpdate 
{

    private static String serverHome  = System.getProperty("server.home");
  
    public static Logger logger = Logger.getLogger(JREUpgradeWrapperConfUpdate.class.getName());
    /**
     * %g is the FileHandler generation, so with the limit and count set in initLogger the files
     * run from JreWrapperUpgrade0.log to JreWrapperUpgrade4.log, 5 MB each.
     */
    public static final String WRAPPER_UPDATION_LOG = "logs" + File.separator + "JreWrapperUpgrade%g.log";
    public static SimpleFormatter formatter = new SimpleFormatter();   
    public static SimpleDateFormat dateformat = new SimpleDateFormat("ddMMM''yy");
    public static SimpleDateFormat timeformat = new SimpleDateFormat("HH.mm");
    /**
     * Read once at class load; "true", in any case, routes formatting to
     * LoggerUtil.defaultLogFormatter.
     */
    private static String enableUniformLogFormatter = System.getProperty("uniformlogformatter.enable", "false");
    
    public static void main(String[] args) throws IOException, InterruptedException 
    {   
        //Getting the Java version from the system where the product is running
        String java_Version = System.getProperty("java.version");        
        initLogger(serverHome);
        logger.log(Level.INFO, "Entering into the JRE Upgrade based Wrapper conf Upgrade class");
        logger.log(Level.INFO, "Current Java Version"+ java_Version);

        //Providing the wrapper.conf path 
        String wrapper11Conf = serverHome + File.separator + "conf" + File.separator + "JREUpgradeFiles";
        // Both backup confs live in the same JREUpgradeFiles folder. The Java 11 branch deletes
        // that folder, which also removes the Java 8 backup wrapper.conf.
        File wrapper11ConfPath = new File(wrapper11Conf + File.separator + "wrapper11.conf");
        File wrapper8ConfPath = new File(wrapper11Conf+ File.separator + "wrapper.conf");
        File wrapperConfPath = new File(serverHome + File.separator + "conf" + File.separator + "wrapper.conf");

        // Same paths as in JREUpgradeUnwantedJarRemoval, relative to server.home. The jar restore
        // looks for each one under tools/jre11 with the same relative path.
        String[] jarFilesList = {
            "lib" + File.separator + "glassfish-corba-omgapi-4.2.4.jar", "lib" + File.separator + "glassfish-corba-orb-4.2.4.jar",
            "lib" + File.separator + "jakarta.xml.soap-api.jar", "lib" + File.separator + "jakarta.xml.bind-api.jar",
            "lib" + File.separator + "jakarta.activation-api.jar", "lib" + File.separator + "jaxb-runtime.jar",
            "lib" + File.separator + "istack-commons-runtime.jar", "lib" + File.separator + "jakarta.xml.ws-api.jar",
            "lib" + File.separator + "jakarta.jws-api.jar", "lib" + File.separator + "jaxws-rt.jar",
            "lib" + File.separator + "saaj-impl.jar", "lib" + File.separator + "stax-ex.jar"
        };

        try {

            // Matches versions such as "11.0.2". Versions like "17" match neither branch, so only
            // the two entry log lines are written.
            if(java_Version.startsWith("11")) 
            {
                if(wrapper11ConfPath.exists()) 
                {
                    // REPLACE_EXISTING overwrites the active conf/wrapper.conf. Without it, the
                    // copy would fail because that file normally exists.
                    Files.copy(wrapper11ConfPath.toPath(), wrapperConfPath.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    
                    

                    Path wrapper11Confdirectory = Paths.get(wrapper11Conf);                    

                    // The folder is deleted only after the copy succeeds. If the copy throws, the
                    // outer catch is reached and wrapper11.conf stays in place for a later run.
                    if (Files.isDirectory(wrapper11Confdirectory)) {
                        // Reverse ordering puts children before their parents (for example
                        // JREUpgradeFiles/wrapper11.conf before JREUpgradeFiles), so each
                        // directory is already empty when Files.delete reaches it.
                        Files.walk(wrapper11Confdirectory)
                        .sorted(Comparator.reverseOrder())
                            .forEach(path -> {
                            try {                                
                                Files.delete(path);
                            } catch (IOException e1) {
                                // Files.delete throws the checked IOException, which forEach
                                // cannot pass on, so it is wrapped. The outer catch then logs it
                                // and skips the jar restore.
                                throw new RuntimeException("Exception occured while deleting JRE 11 related file containing folder" + e1);
                            }
                        });
                    }
                    logger.log(Level.INFO, "Java 11 supported wrapper.conf file has been updated successfully and java 8 and 11 related file containing folder is deleted");
                }

                // Runs on Java 11 whether or not wrapper11.conf was present, so the jars are
                // restored even after the conf step was done on an earlier run.
                handleJRE11relatedJarFileInclusion(serverHome, jarFilesList);
            } 
            else if(java_Version.startsWith("1.8")) 
            {
                if(wrapper8ConfPath.exists()) 
                {
                    Files.copy(wrapper8ConfPath.toPath(), wrapperConfPath.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Removing the backup after copying means a later run on Java 8 finds no file
                    // and leaves conf/wrapper.conf as it is.
                    Files.deleteIfExists(wrapper8ConfPath.toPath());
                    logger.log(Level.INFO, "Java 8 supported wrapper.conf file has been updated successfully and that file is removed from backup directory");
                }
            }
        }
        catch(Exception e) 
        {   
            logger.log(Level.SEVERE, "Exception while upgrading the wrapper.conf file"+ e);
        }

    }

    /**
     * Copies only jars missing from lib and leaves any present ones untouched. One try block
     * surrounds the whole loop, so the first failure stops the remaining jars and is logged at
     * INFO.
     */
    private static void handleJRE11relatedJarFileInclusion(String serverhome, String[] jarFilesList) 
    {
        logger.log(Level.INFO, "Entering into JRE 11 related jars include method");
        // Combined with a list entry such as "lib/jaxws-rt.jar", this gives
        // tools/jre11/lib/jaxws-rt.jar, the location the removal class moves jars to.
        String source_path = serverhome+File.separator+"tools"+File.separator+"jre11";
        String lib_path = serverhome;
    
        try 
        {    
             for(String jarFilePath : jarFilesList)
             {          
                 if(!(new File(lib_path+File.separator+jarFilePath).exists()))
                 {   
                     if(new File(source_path+File.separator+jarFilePath).exists()){
                        Files.copy(Paths.get(source_path+File.separator+jarFilePath), Paths.get(lib_path+File.separator+jarFilePath), StandardCopyOption.REPLACE_EXISTING);
                        logger.log(Level.INFO, "JAVA 11 related jar file {0} has been copied successfully", new Object[]{jarFilePath});
                     }
                     else{
                        logger.log(Level.INFO, "JAVA 11 related jar file {0} not found in source folder", new Object[]{source_path + File.separator + jarFilePath});
                     }
                 }
                 else{
                     logger.log(Level.INFO, "JAVA 11 related jar file {0} is already present in the folder", new Object[]{jarFilePath});
                 }
             }
         } 
         catch (Exception e) 
         {  
             logger.log(Level.INFO, "Exception occurred while copying the java 11 related jar file", e);
         }     
    }

   
    /**
     * Configures the shared static logger; if this throws, the trace goes to stderr and later log
     * calls have no file handler.
     */
    private static void initLogger(String serverHome) {
        try {
                String logFileLocation = serverHome + File.separator+"logs";
                File logfolder = new File(logFileLocation);
                if(!logfolder.exists())
                {
                    logfolder.mkdir();
                }
                // Keeps records out of the parent handlers so they are written only to the file
                // handler.
                logger.setUseParentHandlers(false);
                String logFileName = serverHome + File.separator + WRAPPER_UPDATION_LOG;
                // The final true appends to the current generation-0 log instead of starting it
                // fresh.
                FileHandler hand = new FileHandler(logFileName, 5 * 1024 * 1024, 5, true);
                // format is synchronized because the dat, args and lazily created formatter fields
                // are shared across calls.
                java.util.logging.SimpleFormatter formatterr = new java.util.logging.SimpleFormatter() {     
                private Date dat = new Date();
                private final static String FORMAT = "{0,date} {0,time}";
                private java.text.MessageFormat formatter;
                private Object args[] = new Object[1];
                // Line separator string.  This is the value of the line.separator
                // property at the moment that the SimpleFormatter was created.
                private String lineSeparator = (String) System.getProperty("line.separator");
                    /**
                     * Format the given LogRecord.
                     * @param record the log record to be formatted.
                     * @return a formatted log record
                     */
                @Override
                public synchronized String format(LogRecord record) 
                {
	            if(enableUniformLogFormatter.equalsIgnoreCase("true"))
	            {
		            String message = formatMessage(record);
		            return LoggerUtil.defaultLogFormatter(record,message);
		        }
		        else 
		        {
		             // Produces lines such as "<date> <time>  [logger name]  [SEVERE] : message",
		             // with the stack trace appended right after the message when one is attached.
		             StringBuffer sb = new StringBuffer();

		            // Minimize memory allocations here.
		            dat.setTime(record.getMillis());
		            args[0] = dat;

		            // Date and time 
		            StringBuffer text = new StringBuffer();
		            // Created lazily on the first call that takes this branch, then reused.
		            if (formatter == null) {
		                formatter = new java.text.MessageFormat(FORMAT);
		            }
		            formatter.format(args, text, null);
		            sb.append(text);
		            sb.append(" ");

		            sb.append(" [");
		            sb.append(record.getLoggerName());  // Class Name
		            sb.append("] ");


		            // Message
		            String message = formatMessage(record);
		            sb.append(" [");
		            sb.append(record.getLevel().getLocalizedName());
		            sb.append("] ");
		            sb.append(": ");

		            sb.append(message);

		       
		            if (record.getThrown() != null) {
		                try {
		                    StringWriter sw = new StringWriter();
		                    PrintWriter pw = new PrintWriter(sw);
		                    // Include Stack Trace
		                    record.getThrown().printStackTrace(pw);
		                    pw.close();
		                    sb.append(sw.toString());
		                } catch (Exception ex) {
		                }
		            }

		            // The separator is added once, after any stack trace, so each record ends in a
		            // single line break.
		            sb.append(lineSeparator);
		            return sb.toString();
	        	}
                }
            };
    		hand.setFormatter(formatterr);
            logger.addHandler(hand);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
