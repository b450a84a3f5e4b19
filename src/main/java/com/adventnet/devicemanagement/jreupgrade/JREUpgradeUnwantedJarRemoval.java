/*
 * When the JVM reports a Java 8 version, moves a fixed list of jar files from server.home/lib into
 * server.home/tools/jre11/lib and logs each outcome to a rotating log file under server.home/logs.
 * main calls initLogger before anything is logged, so every record reaches that file, and then
 * hands the list to the move method. Each jar is handled in its own try block, so one failed move
 * does not stop the others. JREUpgradeWrapperConfUpdate copies the same list back from tools/jre11
 * when running on Java 11, so the two lists must stay identical.
 */
package com.adventnet.devicemanagement.jreupgrade;

import com.adventnet.sym.logging.LoggerUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class JREUpgradeUnwantedJarRemoval 
{

    private static String serverHome  = System.getProperty("server.home");
  
    public static Logger logger = Logger.getLogger(JREUpgradeUnwantedJarRemoval.class.getName());
    /**
     * FileHandler replaces %g with the rotation generation; with the 5 MB limit and count of 5 set
     * in initLogger, the files run from JreUpgradeJardeletion0.log to JreUpgradeJardeletion4.log.
     */
    public static final String WRAPPER_UPDATION_LOG = "logs" + File.separator + "JreUpgradeJardeletion%g.log";
    public static SimpleFormatter formatter = new SimpleFormatter();   
    public static SimpleDateFormat dateformat = new SimpleDateFormat("ddMMM''yy");
    public static SimpleDateFormat timeformat = new SimpleDateFormat("HH.mm");
    /**
     * Read once at class load; the value "true", in any letter case, makes the formatter hand
     * records to LoggerUtil.defaultLogFormatter instead of building its own line.
     */
    private static String enableUniformLogFormatter = System.getProperty("uniformlogformatter.enable", "false");
    
    public static void main(String[] args) 
    {   
        String java_Version = System.getProperty("java.version");        

        // Java 8 reports versions such as "1.8.0_292". On any other version, such as "11.0.2",
        // main returns without opening the log file or touching any jar.
        if(java_Version.startsWith("1.8"))         
        {
            initLogger(serverHome);
            logger.log(Level.INFO, "Entering into the JRE Upgrade based jar file deletion class");
            logger.log(Level.INFO, "Current Java Version"+ java_Version);

            // Each path is relative to server.home and starts with "lib", so appending the same
            // path to tools/jre11 yields tools/jre11/lib/<jar>, which is the folder the move
            // method creates.
            String[] jarFilesList = {
                "lib" + File.separator + "glassfish-corba-omgapi-4.2.4.jar", "lib" + File.separator + "glassfish-corba-orb-4.2.4.jar",
                "lib" + File.separator + "jakarta.xml.soap-api.jar", "lib" + File.separator + "jakarta.xml.bind-api.jar",
                "lib" + File.separator + "jakarta.activation-api.jar", "lib" + File.separator + "jaxb-runtime.jar",
                "lib" + File.separator + "istack-commons-runtime.jar", "lib" + File.separator + "jakarta.xml.ws-api.jar",
                "lib" + File.separator + "jakarta.jws-api.jar", "lib" + File.separator + "jaxws-rt.jar",
                "lib" + File.separator + "saaj-impl.jar", "lib" + File.separator + "stax-ex.jar"
            };

            handleJRE11relatedJarFiledeletion(serverHome, jarFilesList);
        }
    }

    private static void handleJRE11relatedJarFiledeletion(String serverhome, String[] jarFilesList) 
    {
        logger.log(Level.INFO, "Entering into JRE 11 related jars delete method");
        // lib_path is server.home itself, because each list entry already carries the "lib"
        // segment; for example "lib/jaxb-runtime.jar" resolves to
        // server.home/lib/jaxb-runtime.jar.
        String destination_path = serverhome+File.separator+"tools"+File.separator+"jre11";        
        String lib_path = serverhome;
    
        for(String jarFilePath : jarFilesList)
        {
            try 
            {          
                // Files.move fails if the target's parent folder is missing, so the folder is
                // created first. createDirectories also builds tools and jre11 when they are
                // absent. After the first iteration the check finds the folder and skips the call.
                if(!(new File(destination_path+File.separator+"lib").exists())){
                    Files.createDirectories(Paths.get(destination_path+File.separator+"lib"));
                }

                // A jar already moved on an earlier run is absent from lib, so rerunning this
                // class only logs the else branch for it.
                if(new File(lib_path+File.separator+jarFilePath).exists())
                {   
                    // REPLACE_EXISTING lets the move overwrite a copy of the same jar already
                    // sitting in tools/jre11/lib.
                    Files.move(Paths.get(lib_path+File.separator+jarFilePath), Paths.get(destination_path+File.separator+jarFilePath), StandardCopyOption.REPLACE_EXISTING);
                    logger.log(Level.INFO, "JAVA 11 related jar file {0} has been moved successfully", new Object[]{jarFilePath});
                }
                else{
                    logger.log(Level.INFO, "JAVA 11 related jar file {0} is not already present in the folder", new Object[]{jarFilePath});
                }
            }
            catch (Exception e) 
            {  
                logger.log(Level.SEVERE, "Exception occurred while copying the java 11 related jar file " + jarFilePath, e);
            }
        }     
    }

   
    /**
     * Sets up the shared static logger; if this throws, the trace goes to stderr and the logger
     * stays without a file handler.
     */
    private static void initLogger(String serverHome) {
        try {
                String logFileLocation = serverHome + File.separator+"logs";
                File logfolder = new File(logFileLocation);
                if(!logfolder.exists())
                {
                    logfolder.mkdir();
                }
                // Stops records from also reaching the parent handlers, so messages go only to the
                // file handler added below.
                logger.setUseParentHandlers(false);
                String logFileName = serverHome + File.separator + WRAPPER_UPDATION_LOG;
                // The true flag appends to an existing generation-0 file instead of truncating it.
                FileHandler hand = new FileHandler(logFileName, 5 * 1024 * 1024, 5, true);
                // The format method is synchronized because it reuses the dat, args and formatter
                // fields on every call.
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
		             // Builds a line such as "<date> <time>  [logger name]  [INFO] : message"; the
		             // doubled spaces come from " " being followed by " [".
		             StringBuffer sb = new StringBuffer();

		            // Minimize memory allocations here.
		            dat.setTime(record.getMillis());
		            args[0] = dat;

		            // Date and time 
		            StringBuffer text = new StringBuffer();
		            // The MessageFormat is created on the first call that takes this branch and
		            // reused afterwards.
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

		       
		            // The stack trace is appended straight after the message text, with no
		            // separator in between.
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
