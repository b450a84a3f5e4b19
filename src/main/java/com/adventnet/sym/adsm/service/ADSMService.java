/*
 * Performs the application's startup work when the service framework calls start(). The steps run
 * in a fixed order and are mixed with background threads. Language defaults, ESAPI setup, SAML
 * certificates, crypt-tag and pg_hba trust-record handling, and cold-start tasks run inline.
 * METrack, AWS detection, OU sync, technician-sync publishing and extended-properties creation run
 * on their own threads, so start() can return before they finish. Many helpers catch and log their
 * own exceptions, but unguarded calls in start() itself propagate to the framework.
 */
package com.adventnet.sym.adsm.service;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.adapter.postgres.PostgresConfUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.metracker.METrackHandler;
import com.adventnet.sym.adsm.common.server.util.AgentSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.ServerUtil;
import com.calvodex.adssp.server.license.LicenseManager;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.start.StartADSM;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.DBSynchronizer;
import com.calvodex.ads.fw.ha.HAHandler;
import com.calvodex.ads.fw.i18n.translation.TranslationUtil;
import com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPUtil;
import com.calvodex.ads.fw.onpremise.loadbalancing.ClusterUtil;
import com.calvodex.ads.fw.roboupdate.RoboUpdateUtil;
import com.calvodex.ads.fw.util.BonitasUpload;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.admin.IntegrationHandler;
import com.calvodex.adssp.server.admin.PersonalizeHandler;
import com.calvodex.adssp.server.clustering.ClusterChangeListener;
import com.calvodex.adssp.server.common.FileAttachmentHandler;
import com.calvodex.adssp.server.configuration.logonagent.util.LogonAgentUtils;
import com.calvodex.adssp.server.domain.DomainOperations;
import com.calvodex.adssp.server.mfa.audit.MFAAudit;
import com.calvodex.adssp.server.mfa.audit.MFAAuditConstants;
import com.calvodex.adssp.server.selfservice.passwordsync.SSPSelfServiceQueueHandler;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.adssp.server.util.file.FileUtil;
import com.me.tools.zcutil.METrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.reference.DefaultSecurityConfiguration;

/**
 * Service lifecycle implementation: create, destroy and stop only log, while start carries all the
 * startup work.
 */
public class ADSMService implements Service {

    /**
     * Assigned once in the constructor; the anonymous and lambda threads reach it through
     * ADSMService.this or this.
     */
    private Logger logger = null;

    public ADSMService() {
        this.logger = Logger.getLogger(ADSMService.class.getName());
    }

    @Override
    public void create(DataObject dobj) {
        this.logger.log(Level.INFO, "Creating ADSM Service... ");
    }

    @Override
    public void destroy() {
        this.logger.log(Level.INFO, "Destroying ADSM Service...");
    }

    @Override
    public void start() throws Exception {
        // Copies the JVM default encoding into AuthUtil before any later step, such as the AWS
        // password change, uses AuthUtil.
        AuthUtil.ENCODING_FORMAT = System.getProperty("file.encoding");
        this.logger.log(Level.INFO, "Starting ADSSP Service...");
        this.logger.log(Level.INFO,"System File Encoding ...."+System.getProperty("file.encoding"));
        DomainHandler.startDomainDiscovery(true);
        Properties lang = ADSMPersUtil.getLanguageSettings();
        // Defaults are written only when no language settings are stored yet;
        // changeLanguageSettings is passed null for that case.
        if (lang.isEmpty()) {
            this.logger.log(Level.INFO,"Starts Getting Default language settings...");
            ADSMPersUtil.changeLanguageSettings(null);
        }

        // Resolves two levels above server.home: for server.home /opt/app/bin, getAbsoluteFile
        // gives /opt/app/bin, getParentFile gives /opt/app and getParent gives "/opt". Later steps
        // such as removeOldJRE, the SAML key checks and cleanExportTempFolder build paths from
        // server.home directly, so they use a different root than confDir and update.jar.
        String serverHome = new File(System.getProperty("server.home")).getAbsoluteFile().getParentFile().getParent();
        String confDir = serverHome + File.separator + "conf";
        try {
            // A leftover update.jar under that root is removed; a delete that returns false is not
            // logged, only a thrown exception is.
            File updateJarFile = new File(serverHome + File.separator + "update.jar");
            if (updateJarFile.exists()) {
                if (updateJarFile.delete()) {
                    this.logger.log(Level.INFO, "UpdateJar File Deleted successfully");
                }
            }
        } catch (Exception e) {
            this.logger.log(Level.INFO, "UpdateJar File Deletion failed");
        }
        try {
            initESAPIProperties();
            this.logger.log(Level.INFO, "ESAPI.properties Intialized Successfully");
        } catch (Exception e) {
            this.logger.log(Level.INFO, "ESAPI.properties Intialization failed");
        }
        this.logger.log(Level.INFO, "Starting METrack service from :: " + serverHome);
        // Runs on its own thread so start() does not wait for it.
        METrack me = new METrack(confDir, serverHome, "mickeylite", null);
        Thread metrack = new Thread(me);
        metrack.start();

        String productName = CommonUtil.getProductName();
        // METrack.ZCScheduler is called only when the previous upgrade failed, the failure details
        // contain BUILD_NO, and logs for that build are not yet uploaded.
        if(RoboUpdateUtil.isPreviousUpgradeFailed(productName)) {
            JSONObject failedDetails = RoboUpdateUtil.getFailedUpdateDetails(productName);
            if(failedDetails.has("BUILD_NO") && !BonitasUpload.isLogsUploaded(failedDetails.getLong("BUILD_NO"))) {
                METrack.ZCScheduler(METrackHandler.getProxySettings());
            }
        }

        ServerUtil.setSystemProxySettings();
        AgentSchedulerUtil.populateASCustomValues();

        String migrationStatus = ADSSPPersUtil.getSyMParameter("MIGRATE_IDVF_STATE");
        // The migration resumes only when the stored state equals the STARTED message, ignoring
        // case; a null or empty state skips it. The cleanup call below runs afterwards in every
        // case.
        if (!StringUtil.isEmpty(migrationStatus) && MFAAuditConstants.MigrationProcessStatus.STARTED.getStatusMessage().equalsIgnoreCase(migrationStatus)) {
            this.logger.log(Level.INFO, "Migration Process has Resumed. ");
            MFAAuditConstants.MigrationProcessStatus migrationProcessStatus = MFAAudit.startMigration();
            this.logger.log(Level.INFO, "Migration Resumed Status is : "+migrationProcessStatus.getStatusMessage());
        }

        MFAAudit.cleanupIDVFMigrationValues();
        removeOldJRE();
        com.adventnet.sym.adsm.common.server.util.CommonUtil.generateQrForSettingsConfiguration();
        File samlPrivateKey=new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"samlprivate.key");
        File samlPrivateKey256=new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"samlprivate256.key");
        // Certificates are generated only when either key file is missing;
        // generateSPEncCertificate below runs on every start regardless.
        if(samlPrivateKey.exists() && samlPrivateKey256.exists()){
            this.logger.log(Level.INFO, "SAML Certificates are already generated for SSO");
        }
        else{
            if(SAMLIDPUtil.generateSAMLCertificates().equals("success")){
                this.logger.log(Level.INFO, "SAML Certificates generated successfully for SSO");
            }
            else{
                this.logger.log(Level.INFO, "SAML Certificates generation failed");
            }
        }
        SAMLIDPUtil.generateSPEncCertificate();

        // With HA enabled, a single-thread executor waits up to 10 seconds for
        // HAHandler.hALicenseInvokeThread and then resets license values. The awaitTermination
        // result is ignored, so the reset also happens after a timeout.
        if(HAHandler.isHAEnabled() ){
            ExecutorService hACallbackThread = Executors.newFixedThreadPool(1);
            hACallbackThread.execute(new Runnable() {

                    public void run() {
                        try{
                            HAHandler.hALicenseInvokeThread.awaitTermination(10, TimeUnit.SECONDS);
                            LicenseManager.getInstance().resetValues();
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
        handleCryptTagChanges();
        handleTrustRecords();
        FileAttachmentHandler.cleanUpBufferTableEntries();
        // The cluster listener is registered only when clustering is enabled.
        if(ClusterUtil.isClusteringEnabled()){
            Messenger.subscribe("CLUSTER_NEW_NODES_JOINED", new ClusterChangeListener(), true, null);
        }
        if(PersistenceInitializer.isColdStart()){
            coldStartHandling();
        }
        SSPSelfServiceQueueHandler.clearSelfServiceQueue();
        LogonAgentUtils.downloadLinuxAgentDependencies();
        performADSyncForOUs();
        IntegrationHandler.handleELALogForwardConfiguration();
        publishTechnicianSyncModules();
        createExtendedPropertiesFile();
        cleanExportTempFolder();
    }

    /**
     * Runs only on a cold start. It starts AWS detection in the background and stores the current
     * build as ORIGIN_BUILD_NUMBER. For free-tool licenses it also sets SHOW_DD to false for the
     * EXTEND_TRIAL_ALERT row.
     */
    public void coldStartHandling(){
        awsHandling();
        setOriginBuildNumber();
        if(LicenseManager.getInstance().isFreeTool()){
            changeFeedbackFormStatus("EXTEND_TRIAL_ALERT",false);
        }
    }

    private void removeOldJRE() {
        try {
            File jreOldDirFObje = new File(System.getProperty("server.home") + File.separator + "jre_old");
            // Commons IO deleteQuietly does nothing when jre_old is absent and reports failure
            // without throwing.
            FileUtils.deleteQuietly(jreOldDirFObje);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() throws Exception {
        this.logger.log(Level.INFO, "Stopping ADSM Service...");
    }

    // On an AWS image the admin password is set to the EC2 instance id
    public void awsHandling(){
        Thread thread = new Thread(){
                public void run(){
                try{
                    String EC2Id = null;
                    // Reads the metadata URL from the aws.metadata.url property. When the
                    // connection fails, the catch logs it as a non-AWS instance and no password is
                    // changed.
                    URL EC2MetaData = new URL(com.adventnet.sym.adsm.common.server.util.CommonUtil.getPropertyValue("aws.metadata.url"));
                    URLConnection EC2MD = EC2MetaData.openConnection();
                    BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                        EC2MD.getInputStream()));
                    String inputLine ;
                    // Only the last line of the response is kept as the instance id; an empty
                    // response leaves it null.
                    while ((inputLine = in.readLine()) != null)
                        EC2Id = inputLine;
                    in.close();
                    String serviceName = ADSMPersUtil.getServiceName("admin");
                    AuthUtil.changePassword("admin",serviceName,"admin",EC2Id,"ADSelfService Plus Authentication");
                    // isAWSImage is recorded only after the password change returns without
                    // throwing.
                    ADSMPersUtil.updateSyMParameter("isAWSImage","true");
                    }catch (Exception e){
                    ADSMService.this.logger.log(Level.INFO, "Unable to connect to AWS Magic IP.This is not an AWS Instance.");
                }
                }
                };
        thread.start();
    }

    public void setOriginBuildNumber(){
        String buildNo = CommonUtil.getBuildNumber();
        ADSMPersUtil.updateSyMParameter("ORIGIN_BUILD_NUMBER",buildNo);
    }

    /**
     * Loads the ADSFeedbackAlerts rows whose ALERT_NAME matches formName and sets SHOW_DD on the
     * row returned by getRow. It then persists the updated data object; any exception is printed
     * and swallowed.
     */
    public void changeFeedbackFormStatus(String formName,Boolean status) {
        try{
            Criteria c = new Criteria(Column.getColumn("ADSFeedbackAlerts", "ALERT_NAME"), formName, 0);
            DataObject upDO = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("ADSFeedbackAlerts",c);
            Row fbRow = upDO.getRow("ADSFeedbackAlerts");
            fbRow.set("SHOW_DD",status);
            upDO.updateRow(fbRow);
            com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().update(upDO);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleCryptTagChanges() { 
         try{
            ConfigurationParser customerConfigParser = StartADSM.customerConfigParser;
            // Boolean.getBoolean is true only when the system property IS_HA_ENABLED equals
            // "true", ignoring case. The extended persistence conf is rewritten and reloaded only
            // when that property says HA is on but HAHandler reports it off.
            if(Boolean.getBoolean("IS_HA_ENABLED") && (!HAHandler.isHAEnabled()) ) {
                ConfigurationParser.writeExtendedPersistenceConfFile(customerConfigParser.getConfigurationValues(), customerConfigParser.getConfigurationProps(), customerConfigParser.getConfigurationList(), null);
                PersistenceInitializer.loadPersistenceConfigurations();
            }
        } catch (Exception e) { 
            logger.log(Level.SEVERE, "Exception while handling CryptTag changes");
        } finally { 
            // The static parser is cleared whether the branch ran, was skipped or threw, so later
            // reads of StartADSM.customerConfigParser see null.
            StartADSM.customerConfigParser = null;
        }      
    }

    private void handleTrustRecords() { 
         try{
            // Only the HA master or the cluster primary edits trust records, and only when the
            // configured DB is postgres and bundled.
            if(HAHandler.isMasterServer() || ClusterUtil.isPrimaryNode()){
                String dbName = PersistenceInitializer.getConfigurationValue("DBName");
                if("postgres".equalsIgnoreCase(dbName) && RelationalAPI.getInstance().getDBAdapter().isBundledDB()){
                    for(Properties prop : PostgresConfUtil.getAllTrustModeRecords() ){
                        // Only records whose USER field is "all", in any case, are switched to
                        // MD5; records for named users keep their mode.
                        if("all".equalsIgnoreCase((String)prop.get(PostgresConfUtil.HBAFields.USER))){
                            PostgresConfUtil.changeAuthModeToMD5(prop);
                        }
                    }
                }
            }
        } catch (Exception e) { 
            logger.log(Level.SEVERE, "Exception while removing trust records in pghba.conf");
        }
    }

    private void performADSyncForOUs(){
        this.logger.log(Level.INFO,"performADSyncForOUs Started.......");
        try {
            String isFullSyncAlreadyPerformed = ADSMPersUtil.getSyMParameter("IS_OU_OPTIMIZE_SYNC_PERFORMED");
            // A null or "false" flag means the OU sync has not run yet; any other value skips it.
            if(isFullSyncAlreadyPerformed==null || isFullSyncAlreadyPerformed.equalsIgnoreCase("false")){
                new Thread(){
                    @Override
                    public void run(){
                        try {
                            ArrayList domainList = com.calvodex.adssp.server.domain.DomainHandler.getDomainList(false);
                            for (Object obj : domainList) {
                                String domainName = (String) ((Properties) obj).get("DOMAIN_NAME");
                                ADSMService.this.logger.log(Level.INFO,"OU Object Sync Started for "+domainName+" domain");
                                // Each domain from getDomainList(false) gets its OUs added. The
                                // flag is set only after all domains finish, so an exception in
                                // one domain leaves it unset and the sync runs again on the next
                                // start.
                                DomainOperations.addOUs(domainName, 1L, true);
                                ADSMService.this.logger.log(Level.INFO,"OU Object Sync Completed for "+domainName+" domain");
                            }
                            ADSMPersUtil.updateSyMParameter("IS_OU_OPTIMIZE_SYNC_PERFORMED","true");
                        } catch (Exception e) {
                            ADSMService.this.logger.log(Level.SEVERE, "Exception Occurred during perform ou sync:-", e);
                        }
                    }

                }.start();
            }else{
                this.logger.log(Level.INFO,"IS_OU_OPTIMIZE_SYNC_PERFORMED is already done.......");
            }
        } catch (Exception ae) {
            this.logger.log(Level.SEVERE, "Exception Occurred:-", ae);
        }
        this.logger.log(Level.INFO,"performADSyncForOUs Completed.......");
    }

    private void initESAPIProperties() throws Exception {
        String systemPropertyKey = "org.owasp.esapi.SecurityConfiguration";
        String defaultEsapiConfigImpl = DefaultSecurityConfiguration.class.getName();
        // The same DefaultSecurityConfiguration class name is set as the system property and
        // passed to ESAPI.initialize.
        System.setProperty(systemPropertyKey, defaultEsapiConfigImpl);
        ESAPI.initialize(defaultEsapiConfigImpl);
    }
    
	private void publishTechnicianSyncModules() {
		String isTechSyncComplete = CommonUtil.getProductParamValue("IS_TECH_SYNC_COMPLETE");
		// A null or "false" product parameter means publishing has not been done; any other value
		// skips it.
		if (isTechSyncComplete == null || isTechSyncComplete.equals("false")) {
			try {
				new Thread(() -> {
					this.logger.log(Level.INFO, "Publishing Technician Sync Modules after upgrade : starts");
					// The flag is written before publishing, so if publishing or syncing throws,
					// the thread ends and later starts do not retry. The surrounding try only
					// covers creating and starting the thread, not the work inside it.
					CommonUtil.setProductParamValue(CommonUtil.getProductId().toString(), "IS_TECH_SYNC_COMPLETE", "true");
					
					DBSyncModulesContainer.publishExistingData(new String[] { "DomainConfiguration", "TechnicianRoleSync", "TechnicianSync" });
					DBSynchronizer.syncWithSubscribers();
					this.logger.log(Level.INFO, "Publishing Technician Sync Modules after upgrade : completed");

				}).start();
			} catch (Exception e) {
				this.logger.log(Level.SEVERE, "Publishing Technician Sync Modules after upgrade : failed " + e);
			}
		}
	}

    public void createExtendedPropertiesFile(){
        new Thread(() -> {
            try{
                // Everything below runs only when the resource config file loads.
                if(TranslationUtil.loadResourceConfigFile()){
                    this.logger.log(Level.INFO, "Creating Extended Properties file for all languages started...");
                    String extFilePath = TranslationUtil.getCustomerExtPath("adssp/ApplicationResources");
                    // The folder is the part of the path before the last "/". A path without "/"
                    // makes substring throw, which the catch below logs.
                    String extFolderPath = extFilePath.substring(0, extFilePath.lastIndexOf("/"));
                    File file = new File(extFolderPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    JSONArray langList = PersonalizeHandler.getLocaleDetails();
                    for (int i = 0; i < langList.length(); i++) {
                        JSONObject langDetails = (JSONObject) langList.get(i);
                        // Skips the browser-default entry. Every other locale gets an empty file
                        // named after its LOCALE_LANG_COUNTRY, for example the ext path plus
                        // "_fr_FR.properties" for fr_FR, and existing files are left untouched.
                        if (!langDetails.optString("CLIENT_VALUE").equals("adssp.xml.localedetails.brow_default")) {
                            String locale = langDetails.optString("LOCALE_LANG_COUNTRY");
                            File propertyFile = new File(extFilePath + "_" + locale + ".properties");
                            if (!propertyFile.exists()) {
                                propertyFile.createNewFile();
                            }
                        }
                    }
                    this.logger.log(Level.INFO, "Creating Extended Properties file for all languages ended...");
                }
            }catch (Exception ex){
                this.logger.log(Level.SEVERE, "Exception :: ", ex);
            }
        }).start();
    }

    /**
     * Removes temp/export under server.home on every start, only when it exists; failures are
     * logged and do not stop startup.
     */
    private void cleanExportTempFolder(){
        try {
            File exportTempFolder = new File(System.getProperty("server.home") + File.separator + "temp" + File.separator +"export");
            if(exportTempFolder.exists()){
               FileUtil.deleteDirectory(String.valueOf(exportTempFolder));
            }
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, "Cleaning Export Temp Folder : failed " + e);
        }
    }
}
