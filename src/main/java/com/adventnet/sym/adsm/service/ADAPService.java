/*
 * Starts the auditing server's background work when the framework calls start(). It clears status
 * flags left in persistence, starts discovery, file watching, print auditing and real-time event
 * collection, and hands slower jobs to short-lived named or anonymous threads so startup does not
 * wait for them. Those jobs include syslog checks, cache loading, alert script checks, the AWS
 * password step and data-folder cleanup. Calls inside a try block only print their failure, but an
 * exception from any other call leaves start() and skips every later step. stop() saves delegation
 * data, hands the usage tracker shutdown to another thread and stops the cloud collectors, while
 * create() and destroy() only log.
 */
package com.adventnet.sym.adsm.service;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaStatusManager;
import com.adventnet.sym.adsm.asa.core.ResourceProcessorManager;
import com.adventnet.sym.adsm.asa.tasks.CloudDiscoveryTask;
import com.adventnet.sym.adsm.auditing.azure.core.AzureCollectorManager;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertScriptHandler;
import com.adventnet.sym.adsm.auditing.server.analytics.checking.AnalyticsCache;
import com.adventnet.sym.adsm.auditing.server.compliance.DataCruncher;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventController;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOManagementListener;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintEventData;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintSystemAPI;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterAuditingListener;
import com.adventnet.sym.adsm.auditing.server.reports.AUDSummaryReports;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManagerUtil;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket.GoldenSilverTicketUtil;
import com.adventnet.sym.adsm.common.server.ADAPUncaughtExceptionHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.ScheduleHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigScheduleHandler;
import com.adventnet.sym.adsm.common.server.dataengine.DEUpdateStatus;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataUtil;
import com.adventnet.sym.adsm.common.server.objects.ObjectListener;
import com.adventnet.sym.adsm.common.server.sql.DumpFileToDB;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.validation.NonConfiguredDCDetails;
import com.calvodex.ads.fw.util.CommonUtil;
import com.me.tools.zcutil.METrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ADAPService implements Service
{

    /**
     * Assigned once in the constructor and used by start() and by the ASA cleanup thread's error
     * logging.
     */
    private Logger logger = null;

    public ADAPService() {
        logger = Logger.getLogger(ADAPService.class.getName());
    }

    public void create(DataObject dobj) {
        this.logger.log(Level.INFO, "Creating ADAP Service... ");
    }

    public void destroy() {
        this.logger.log(Level.INFO, "Destroying ADAP Service...");
    }

    public void start() throws Exception {
        this.logger.log(Level.INFO, "Going to start ADAP Service...");
        // Set before any other startup step, so code that reads this system property later in
        // start() sees UTF-8.
        System.setProperty("file.encoding", "UTF-8");

        this.logger.log(Level.INFO, "Checking Scheduler Status...");
        // The scheduler status check runs only when ScheduleHandler reports that the previous
        // start ended in a crash.
        boolean crash = ScheduleHandler.isCrashOccuredOnPreviousStart();
        if (crash) {
            ScheduleHandler.checkSchedulerStatus();
        }
        DomainHandler.startDomainDiscovery(true);
        GPOManagementListener.getInstance().startFileWatcher(true);
        // Resets the file update scheduler flag and the summary report running status to their
        // idle values, so neither is left marked as running from a previous run.
        ADSMPersUtil.updateSyMParameter("IsFileUpdateSchedulerRunning", "false");
        AUDSummaryReports.updateParameter("RUNNING_STATUS", 0);
        // Read here but only checked after the temporary report directory is cleared; an empty
        // result makes start() load the default language settings.
        Properties lang = ADSMPersUtil.getLanguageSettings();
        NonConfiguredDCDetails.getInstance().heapManage();
        DataCruncher.createCrunchTemplateInstances();
        DataCruncher.resetCrunchParams();
        // Returns at once: the deleted-object and printer updates run on their own thread.
        deletedObjectsFlagUpdate();
        AutoConfigScheduleHandler.updateScheduleStatusFlag();
        PrintSystemAPI.getInstance();
        PrintSystemAPI.startThread(null);
        SaclUtil.updateShareSetFlag();
        PrintEventData.startRealTimePrintEvent();
        try {
            // Only the instance is obtained here; a failure is printed and startup continues.
            DumpFileToDB.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Empties webapps/adap/tempreport under server.dir. FileUtils throws when that
            // directory does not exist, and that case is only logged at INFO level.
            FileUtils.cleanDirectory(new File(System.getProperty("server.dir") + File.separator + "webapps" + File.separator + "adap" + File.separator + "tempreport"));//Deleted previous reports..
        } catch (Exception ex) {
            this.logger.log(Level.INFO, "There Exists No Directory .... " + ex.getMessage());
        }
        if (lang.isEmpty()) {
            this.logger.log(Level.INFO, "Starts Getting Default language settings...");
            ADSMPersUtil.changeLanguageSettings(null);
        }
        try {
            RealTimeEventController.getInstance().runRealTimeEventFetch();
        } catch (Exception ex) {
            this.logger.log(Level.INFO, "Real Time Event Collection Exceptoin");
            ex.printStackTrace();
        }

        try {
            TDHandler.getInstance();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        this.logger.log(Level.INFO, "METracker Starts Here");
        String homeDir = System.getProperty("server.home");
        String confDir = homeDir + File.separator + "conf";
        // The tracker reads its configuration from server.home/conf and runs on its own thread.
        // stop() later calls the static METrack.shutdown().
        METrack me = new METrack(confDir, homeDir, "mickeylite", null);
        Thread metrack = new Thread(me);
        metrack.start();
        checkSyslogListener();
        // A default uncaught exception handler is global and consulted when a thread dies. It
        // therefore covers threads started earlier in start() and the later background threads
        // too, unless a thread sets its own handler.
        setUncaughtEceptionHandling();
        try {
            Properties buildProperties = CommonUtil.getProductDetails();
            // Seeds a locale for login id 1 only when the build declares product.default_locale
            // and that login has no User_Locale row yet. The value is split on the underscore into
            // language and country, so en_US looks up language en and country US. A value without
            // an underscore throws at localeParams[1], which the catch prints. If no LocaleDetails
            // row matches, nothing is written.
            if (buildProperties.containsKey("product.default_locale")) {
                Criteria crit = new Criteria(Column.getColumn("User_Locale", "LOGIN_ID"), 1L, 0);
                DataObject dObj = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence(new boolean[0]).get("User_Locale", crit);
                if (dObj.isEmpty()) {
                    String localeString = buildProperties.getProperty("product.default_locale");
                    String[] localeParams = localeString.split("_");
                    Criteria localeCri = new Criteria(Column.getColumn("LocaleDetails", "LOCALE_LANGUAGE"), localeParams[0], 0);
                    localeCri = localeCri.and(new Criteria(Column.getColumn("LocaleDetails", "LOCALE_COUNTRY"), localeParams[1], 0));
                    DataObject localedObj = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence(new boolean[0]).get("LocaleDetails", localeCri);
                    Row localeRow = !localedObj.isEmpty() ? localedObj.getFirstRow("LocaleDetails") : null;
                    if (localeRow != null) {
                        Row r = new Row("User_Locale");
                        r.set("LOGIN_ID", 1L);
                        r.set("LOCALE_ID", localeRow.get("LOCALE_ID"));
                        dObj.addRow(r);
                        com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence(new boolean[0]).update(dObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.logger.log(Level.INFO, "Starts getting server protocol/port information change details...");
            // When the stored flag is true, the agent configuration sync runs on its own thread.
            // The flag is set back to false straight away, without waiting for that thread and
            // whether or not the sync succeeds.
            boolean isProtocolSync = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("SYNC_PROTOCOL_CONFIG"));
            if (isProtocolSync) {
                this.logger.log(Level.INFO, "Server protocol/port changed so need to sync with an agent...");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AgentSyncTaskUtil.synAgentConfiguration(ManageAgentConfig.PROTOCOL_CONF);
                    }
                });
                thread.setName("protocolInfoSyncAgentThread");
                thread.start();
            }
            AgentUtil.setAgentSystemParams("SYNC_PROTOCOL_CONFIG", "false");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        awsHandling();
        AnalyticsCache.getInstance().shutdownHook();
        ClientIPCacheManagerUtil.getInstance().shutdownHook();
        ThreatCacheBuilder.getInstance().shutdownHook();
        // Loading the client IP cache map runs in the background, after the cache's shutdownHook()
        // call above.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ClientIPCacheManagerUtil.getInstance().loadCacheMapOnStart();
            }
        });

        thread.setName("clientIPLoaderThread");
        thread.start();
        AzureCollectorManager.initializeAndStartCollectors();
        validateAlertScripts();
        generateMacAgentZip();
        LuceneDataUtil.shutdownHook();
        GoldenSilverTicketUtil.startGoldenTicketDetectorThread();

        // Deletes the resource processor data folder, then resets account status.
        // isAsaStartupProcedureOver is set after the catch, so it becomes true even when the
        // status reset failed.
        new Thread(() -> {
            ResourceProcessorManager.deleteDataFolder();
            try {
                AsaStatusManager.resetStatus();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error while resetting status for accounts in ASA: " + e.getMessage());
                e.printStackTrace();
            }
            CloudDiscoveryTask.isAsaStartupProcedureOver = true;
        }, "asa-data-folder-deleter-thread").start();

        // Last step of start(); the call returns at once because the mail is sent on its own
        // thread.
        DEUpdateFailure();
        this.logger.log(Level.INFO, "Successfully Started  ADAPService");
    }

    /**
     * Runs MacOsAccessUtil.generateZipFile() on a thread named generateMacAgentZip. An exception
     * there reaches the default handler set earlier in start(), because this method is called
     * after setUncaughtEceptionHandling().
     */
    private void generateMacAgentZip() {
        Thread thread = new Thread("generateMacAgentZip") {
            @Override
            public void run() {
                MacOsAccessUtil.generateZipFile();
            }
        };
        thread.start();
    }



    /**
     * Reads all SystemParams rows, picks the SyslogStatus row and creates the syslog handler only
     * when its value is "1". Any failure, including a missing row, is printed inside the thread
     * and does not affect startup.
     */
    private void checkSyslogListener() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    DataObject dataObject = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence(new boolean[0]).get("SystemParams", (Row) null);
                    Criteria criteria2 = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "SyslogStatus", 0);
                    Row row1 = dataObject.getRow("SystemParams", criteria2);
                    String status = row1.get("PARAM_VALUE").toString();
                    if (status.equals("1")) {
                        SyslogDataHandler.getInstance();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * On a background thread, marks deleted user and computer objects and then refreshes enabled
     * printers. An exception in an earlier call skips the later ones.
     */
    private void deletedObjectsFlagUpdate() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ObjectListener.updateDeletedObjects(null, "ADSMUserGeneralDetails", 2, 0);
                    ObjectListener.updateDeletedObjects(null, "ADSMComputerGeneralDetails", 2, 0);
                    PrinterAuditingListener.updateEnabledPrinters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * TDHandler.addToDB() runs on the caller's thread. The tracker shutdown is handed to another
     * thread, so stop() can return before METrack.shutdown() finishes.
     */
    public void stop() throws Exception {
        TDHandler.addToDB();
        meTrackerShutdown();
        AzureCollectorManager.stopAllCollectors();
        this.logger.log(Level.INFO, "Stopping ADSM Service...");
    }

    private void setUncaughtEceptionHandling() {
        ADAPUncaughtExceptionHandler exceptionHandler = new ADAPUncaughtExceptionHandler();
        System.out.println("Setting UncaughtException Handler...");
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    /**
     * Runs the static METrack.shutdown() on an unnamed thread and prints any exception it throws.
     */
    private void meTrackerShutdown() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    METrack.shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * When isAWS() returns "true", the thread reads the metadata URL named by aws.metadata.url and
     * keeps only the last line of the response. It then sets the admin password to that line with
     * its first character upper-cased, so i-abc becomes I-abc. An empty last line makes substring
     * throw, and the catch prints it.
     */
    public void awsHandling() {
        Thread thread = new Thread("awsPasswordReset") {
            @Override
            public void run() {
                BufferedReader in = null;
                try {
                    if (com.adventnet.sym.adsm.common.server.util.CommonUtil.isAWS().equals("true")) {
                        String EC2Id = null;
                        URL EC2MetaData = new URL(com.adventnet.sym.adsm.common.server.util.CommonUtil.getPropertyValue("aws.metadata.url"));
                        URLConnection EC2MD = EC2MetaData.openConnection();
                        in = new BufferedReader(new InputStreamReader(EC2MD.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            EC2Id = inputLine;
                        }
                        if (EC2Id != null) {
                            String serviceName = ADSMPersUtil.getServiceName("admin");
                            String newPass = EC2Id.substring(0, 1).toUpperCase() + EC2Id.substring(1);
                            AuthUtil.changePassword("admin", serviceName, "admin", newPass, "ADAuditPlus Authentication");
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // in stays null when isAWS() is not "true" or when opening the connection
                    // failed, so closing is skipped in those cases.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Only reset the password on a cold start
        if (PersistenceInitializer.isColdStart()) {
            thread.start();
        }
    }

    /**
     * Checks alert script paths on a thread named validateAlertScripts, so startup does not wait
     * for the check.
     */
    private void validateAlertScripts() {
        Thread thread = new Thread("validateAlertScripts") {
            @Override
            public void run() {
                AlertScriptHandler.checkAlertScriptPaths();
            }
        };
        thread.start();
    }

    /**
     * Runs DEUpdateStatus.sendmail() on a thread named deUpdateFailureMail, off the startup
     * thread.
     */
    private void DEUpdateFailure() {
        Thread thread = new Thread("deUpdateFailureMail") {

            @Override
            public void run() {
                DEUpdateStatus.sendmail();
            }
        };
        thread.start();
    }

}
