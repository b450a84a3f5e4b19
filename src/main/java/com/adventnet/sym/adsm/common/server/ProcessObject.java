/*
 * Tracks background actions for one domain and runs the domain's data-collection work on separate
 * threads. startProcess records an entry under a caller-supplied key and starts an Action thread.
 * That thread calls addDomainDatas, updateDomainDatas, scheduleUpdate, a domain delete or a report
 * run, chosen by the action name, and then flags the entry done. getCurrentActions reports the
 * actions whose entries are not yet done. addDomainDatas runs the first full collection for a new
 * domain, and updateDomainDatas refreshes only the categories the caller lists.
 * updateExchangeServerDetails and addFileServers rebuild stored server records from directory and
 * discovery results.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.accountLockout.IISHandler;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.delegation.AuditDelegationHandler;
import com.adventnet.sym.adsm.auditing.server.delegation.AuditPolicyHandler;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOManagementListener;
import com.adventnet.sym.adsm.auditing.server.util.ADcustomQuery.ADAPFilterCustomQueryHandler;
import com.adventnet.sym.adsm.auditing.server.util.ExchangeCallerUserNameUtil;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.GraphGenerator;
import com.adventnet.sym.adsm.common.server.ntfs.FileSystemAPI;
import com.adventnet.sym.adsm.common.server.objects.DHCPUtil;
import com.adventnet.sym.adsm.common.server.objects.GroupHandler;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.objects.dns.DNSUpdateUtil;
import com.adventnet.sym.adsm.common.server.schema.SchemaUpdate;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.GraphUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessObject {
    private static Logger logger = Logger.getLogger(ProcessObject.class.getName());
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Maps each key to its own Hashtable holding "action" and "isCompleted", the latter as the
     * string "false" or "true". Caller threads and Action threads both use this map; each
     * Hashtable call is synchronized, but a get followed by a put is not atomic.
     */
    private Hashtable hash = null;
    private String domainName = null;

    public ProcessObject(String domainName) {
        this.domainName = domainName;
        this.hash = new Hashtable();
    }

    /**
     * Keeps the action names of entries whose isCompleted equals "false", ignoring case. Done
     * entries are never removed, only skipped. The order follows Hashtable key enumeration, and
     * one action name can appear several times when several keys carry it.
     */
    public ArrayList getCurrentActions() {
        final ArrayList list = new ArrayList();
        logger.log(Level.INFO, " Properties in the Process Object for the domain " + this.domainName + " is : " + this.hash);
        final Enumeration e = this.hash.keys();
        while (e.hasMoreElements()) {
            final String key = (String) e.nextElement();
            final Hashtable stat = (Hashtable) this.hash.get(key);
            final String action = (String) stat.get("action");
            final String isCompleted = (String) stat.get("isCompleted");
            if (isCompleted.equalsIgnoreCase("false")) {
                list.add(action);
            }
        }
        return list;
    }

    /**
     * Records a pending entry without starting any work, replacing any earlier entry under the
     * same key; finished(key) must be called later to mark it done.
     */
    public void set(final String key, final String action) {
        final Hashtable status = new Hashtable();
        status.put("action", action);
        status.put("isCompleted", "false");
        this.hash.put(key, status);
    }

    /**
     * Requires an earlier set or startProcess with the same key; otherwise get returns null and
     * the put throws NullPointerException.
     */
    public void finished(final String key) {
        final Hashtable stat = (Hashtable) this.hash.get(key);
        stat.put("isCompleted", "true");
    }

    /**
     * The entry is stored before the Action is built, because the constructor starts the thread at
     * once and run looks the entry up by key when it ends.
     */
    public void startProcess(final String key, final Long loginId, final String action, final Hashtable props) {
        final Hashtable status = new Hashtable();
        status.put("action", action);
        status.put("isCompleted", "false");
        this.hash.put(key, status);
        new Action(key, action, loginId, props);
    }

    /**
     * One thread per requested action, working on the enclosing instance's domain and marking that
     * instance's map entry done when its branch returns.
     */
    private class Action extends Thread {
        private String action;
        private String key;
        private Long loginId;
        private Hashtable props;

        public Action(final String k, final String ac, final Long l, final Hashtable p) {
            this.action = null;
            this.key = null;
            this.loginId = null;
            this.props = null;
            super.setName("ProcessObject-Action");
            this.key = k;
            this.loginId = l;
            this.action = ac;
            this.props = p;
            // Starting in the constructor means creating an Action launches it; the fields are
            // assigned first so that run sees them.
            this.start();
        }

        @Override
        public void run() {
            // Matching ignores case. An unknown action name runs nothing but is still marked
            // completed below.
            if (this.action.equalsIgnoreCase("add")) {
                ProcessObject.this.addDomainDatas(ProcessObject.this.domainName, this.loginId);
            }
            else if (this.action.equalsIgnoreCase("update")) {
                ProcessObject.this.updateDomainDatas(ProcessObject.this.domainName, this.loginId, this.props);
            }
            else if (this.action.equalsIgnoreCase("scheduleUpdate")) {
                ProcessObject.this.scheduleUpdate(ProcessObject.this.domainName, this.loginId);
            }
            else if (this.action.equalsIgnoreCase("delete")) {
                DomainAction.deleteDomainDatas(ProcessObject.this.domainName);
            }
            else if (this.action.equalsIgnoreCase("home")) {
                ObjectUpdateHandler.runSelectedReport(ProcessObject.this.domainName, this.loginId, this.props);
            }
            // Reached only when the chosen branch returns normally; an exception thrown out of a
            // branch ends the thread and leaves the entry at "false".
            final Hashtable status = (Hashtable) ProcessObject.this.hash.get(this.key);
            status.put("isCompleted", "true");
        }
    }

    /**
     * Runs the steps in a fixed order: general details, audit policy, admin groups, delegation,
     * Exchange servers, event data, a pause, file watcher, home charts, daily report, member
     * servers, DHCP, then DNS zones and nodes. The first exception stops all later steps, and it
     * is logged and printed, not rethrown.
     */
    public void addDomainDatas(final String domainName, final Long loginId) {
        final Properties domainProperties = DomainAction.addDomainGeneralDetails(domainName);
        domainProperties.setProperty("DOMAIN_NAME", domainName);
        // The domain SID is the prefix for the domain-relative group SIDs; for example
        // "S-1-5-21-1-2-3" gives "S-1-5-21-1-2-3-512".
        final String domainSID = domainProperties.getProperty("SID_STRING");
        // Builtin Administrators and Domain Admins; the forest root domain also gets Schema and Enterprise Admins
        String[] groupSIDs = { "S-1-5-32-544", domainSID + "-" + "512" };
        try {
            PolicyHandler.addAuditPolicy(domainName);
            // Reads the configured naming contexts with login id 1, not with the caller's loginId.
            Properties properties = DomainHandler.getConfiguredValues(domainName, new Long(1L));
            String defaultNamingContext = properties.getProperty("DEFAULT_NAMING_CONTEXT");
            String rootDomainNamingContext = properties.getProperty("ROOT_DOMAIN_NAMING_CONTEXT");
            // The comparison ignores case. A missing DEFAULT_NAMING_CONTEXT throws here, which
            // skips every later step.
            if (defaultNamingContext.equalsIgnoreCase(rootDomainNamingContext)) {
                groupSIDs = new String[] { "S-1-5-32-544", domainSID + "-" + "512", domainSID + "-" + "518", domainSID + "-" + "519" };
            }
            GroupHandler.updateGroups(domainName, groupSIDs);
            AuditDelegationHandler delegationHandler = new AuditDelegationHandler(domainName);
            // Delegation entries are added before their status is updated, so the status pass sees
            // the new entries.
            delegationHandler.addDelegationEntries();
            delegationHandler.updateDelegationStatus();
            // Catches its own exceptions, so an Exchange failure does not stop the rest of the
            // pipeline.
            ProcessObject.updateExchangeServerDetails(domainName);
            ProcessObject.logger.log(Level.INFO, "Started Fetching Data ----------------------");
            EventDataHandler.getInstance().fillEventData(domainName);
            ProcessObject.logger.log(Level.INFO, "Finished Fetching Data ----------------------");
            // Blocks this thread for 20000 ms. An interrupt raises InterruptedException, which the
            // catch below swallows, skipping the remaining steps.
            Thread.sleep(20000L);
            ProcessObject.logger.log(Level.INFO, "Stared File Watcher Thread ----------------------");
            GPOManagementListener.getInstance().startFileWatcherThread(domainName);
            ProcessObject.logger.log(Level.INFO, "Started Generating Home Charts----------------------");
            // The generator class is loaded by name and built through its no-argument constructor;
            // a missing class or a failed cast lands in the catch and ends the pipeline.
            final Class classToInvoke = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.schedule.DefaultGraphGenerator");
            final GraphGenerator generator = (GraphGenerator) classToInvoke.newInstance();
            final LinkedHashMap<Long, HashMap> graphMap = GraphUtil.getHomeGraphList();
            final Set<Long> graphIDSet = graphMap.keySet();
            // Each home graph is generated twice, once for FIRST_GRAPH_DURATION and once for
            // SECOND_GRAPH_DURATION, each time with a fresh empty list.
            for (Long graphOptId : graphIDSet) {
                final HashMap detailsMap = graphMap.get(graphOptId);
                final Long firstGraphDuration = (Long) detailsMap.get("FIRST_GRAPH_DURATION");
                generator.generateHighCharts(graphOptId, domainName, firstGraphDuration, new ArrayList<>());
                final Long secondGraphDuration = (Long) detailsMap.get("SECOND_GRAPH_DURATION");
                generator.generateHighCharts(graphOptId, domainName, secondGraphDuration, new ArrayList<>());
            }
            ProcessObject.logger.log(Level.INFO, "After Finishing Generating Home Charts----------------------");
            ProcessObject.logger.log(Level.INFO, "Started Fetching Objects ----------------------");
            ObjectUpdateHandler.runDailyReport(domainName, loginId);
            ProcessObject.logger.log(Level.INFO, "After Fetching Objects ----------------------");
            ProcessObject.logger.log(Level.INFO, "Started to configure Member Servers.....Now am in ProcessObject.java");
            MSHandler.addMemberServers(domainName, 16L, true);
            MSHandler.addMemberServers(domainName, 4096L, true);
            ProcessObject.logger.log(Level.INFO, "Finished to configure Member Servers....");
            ProcessObject.logger.log(Level.INFO, "Started fetching DHCP Servers....");
            DHCPUtil.getInstance().updateDHCPServers(domainName);
            ProcessObject.logger.log(Level.INFO, "Finished fetching DHCP Servers....");
            ProcessObject.logger.log(Level.INFO, "Started fetching DNS Zone Objects...");
            DNSUpdateUtil.getDNSZoneObjects(domainName);
            ProcessObject.logger.log(Level.INFO, "Finished fetching DNS Zone Objects....");
            ProcessObject.logger.log(Level.INFO, "Started fetching DNS node Objects...");
            DNSUpdateUtil.getDNSNodeObjects(domainName);
            ProcessObject.logger.log(Level.INFO, "Finished fetching DNS node Objects...");
        }
        catch (Exception ex) {
            // The message speaks of event data, but this catch covers every step in the try.
            ProcessObject.logger.log(Level.INFO, "ProcessObject: Error while fetching event data!");
            final Exception exception = ex;
            exception.printStackTrace();
        }
    }

    public void scheduleUpdate(final String domainName, final Long loginId) {
    }

    /**
     * props must hold "actionList", an ArrayList of category names, and may hold a Boolean
     * "updateTechnicians". Categories are processed only when the AD server answers. Afterwards
     * the stored domain status message may be rewritten, and technicians are synced if requested;
     * every exception is printed and swallowed.
     */
    public void updateDomainDatas(final String domainName, final Long loginId, final Hashtable props) {
        try {
            // On success the message stays as this resource key, unresolved, while the failure
            // branch stores resolved text; the check before the row update tests for both forms.
            String message = "adap.common.text.status_msg.success";
            if (ADHandler.checkServerStatus(domainName, loginId)) {
                final ArrayList updates = (ArrayList) props.get("actionList");
                Column column = null;
                Criteria criteria = null;
                // Each name either maps to a report id or does direct work. For example, "Group"
                // sets 109, while "Add Policy", "objectsAttributes" and "Share" leave reportId
                // null.
                for (int i = 0; i < updates.size(); ++i) {
                    final String update = (String) updates.get(i);
                    Integer reportId = null;
                    if (update.equalsIgnoreCase("OU")) {
                        reportId = 701;
                    }
                    else if (update.equalsIgnoreCase("Group")) {
                        reportId = 109;
                    }
                    else if (update.equalsIgnoreCase("Container")) {
                        reportId = 1501;
                    }
                    else if (update.equalsIgnoreCase("Users")) {
                        reportId = 15;
                    }
                    else if (update.equalsIgnoreCase("Computers")) {
                        reportId = 210;
                    }
                    else if (update.equalsIgnoreCase("Contacts")) {
                        reportId = 901;
                    }
                    else if (update.equalsIgnoreCase("Add Policy")) {
                        // Audit policy, delegation status, GPO existence, GPO audit policy and GPO
                        // group status are each checked for both values 4 and 4096.
                        PolicyHandler.addAuditPolicy(domainName);
                        final AuditDelegationHandler delegationHandler = new AuditDelegationHandler(domainName);
                        delegationHandler.updateDelegationStatus();
                        GpoHandler.checkGPOExist(domainName, 4L);
                        GpoHandler.checkGPOExist(domainName, 4096L);
                        GpoHandler.checkAuditPolicy(domainName, 4L);
                        GpoHandler.checkAuditPolicy(domainName, 4096L);
                        AuditPolicyHandler.checkGPOGroupStatus(domainName, 4L);
                        AuditPolicyHandler.checkGPOGroupStatus(domainName, 4096L);
                    }
                    else if (update.equalsIgnoreCase("GPO")) {
                        reportId = 503;
                    }
                    else if (update.equalsIgnoreCase("objectsAttributes")) {
                        final SchemaUpdate update2 = new SchemaUpdate(domainName);
                        update2.start();
                        DHCPUtil.getInstance().updateDHCPServers(domainName);
                    }
                    else if (update.equalsIgnoreCase("Share")) {
                        // Lists the configured servers with filter value 4 and fetches shares for
                        // each entry's COMPUTER_NAME.
                        final ArrayList<HashMap<String, Object>> list = ServerConfigAPI.getConfiguredServers(domainName, new HashMap(), null, null, null, new long[] { 4L }, 0);
                        for (final HashMap prop : list) {
                            final String computerName = (String) prop.get("COMPUTER_NAME");
                            FileSystemAPI.getInstance().getSharesForServer(domainName, computerName, "true");
                        }
                    }
                    else if (update.equalsIgnoreCase("ManagedServiceAccount")) {
                        reportId = 703;
                    }
                    // A new list is built for each name, so runDailyReport is called once per
                    // name: with a one-element list when a report id was set, and with an empty
                    // list otherwise.
                    ArrayList reportIds = new ArrayList();
                    if (reportId != null) {
                        Hashtable reportTable = new Hashtable();
                        reportTable.put("report_id", reportId);
                        reportIds.add(reportTable);
                        // The custom filter query reruns only for ids 15, 109, 210 and 701 (Users,
                        // Group, Computers, OU), and only when the runFilterCustomQuery parameter
                        // equals "true" ignoring case.
                        if ((reportId == 15 || reportId == 109 || reportId == 210 || reportId == 701) && ADSMPersUtil.getSyMParameter("runFilterCustomQuery").equalsIgnoreCase("true")) {
                            ADAPFilterCustomQueryHandler.runUpdateFilterCustomQuery(domainName);
                        }
                    }
                    // Always passes login id 1 here, whatever loginId the caller gave.
                    ObjectUpdateHandler.runDailyReport(domainName, 1L, reportIds);
                }
            }
            else {
                message = ProcessObject.rb.getString("adap.DomainHandler.Unable_to_contact_AD_Server");
            }
            DataObject dataObject = DataObjectUtill.getDataObject("ADSMDomainConfiguration", "DOMAIN_NAME", domainName, 0);
            if (!dataObject.isEmpty()) {
                final Row row = dataObject.getRow("ADSMDomainConfiguration");
                final String rowStatus = (String) row.get("MESSAGE");
                // Overwrites only a message that is the resolved unreachable text or the success
                // key, so any other stored status is kept as it is.
                if (rowStatus.equals(ProcessObject.rb.getString("adap.DomainHandler.Unable_to_contact_AD_Server")) || rowStatus.equalsIgnoreCase("adap.common.text.status_msg.success")) {
                    row.set("MESSAGE", (Object)message);
                    dataObject.updateRow(row);
                    CommonUtil.getPersistence().update(dataObject);
                }
            }
            // The null check comes first because the cast unboxes the Boolean, so only a present
            // true triggers the sync.
            if (props.get("updateTechnicians") != null && (boolean) props.get("updateTechnicians")) {
                logger.info("Sync with Group/OU & ADAP Technician");
                TDUtil.syncWithAD();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the whole exToDomain map, then searches the configuration naming context for Exchange
     * server objects. Only when at least one is found does it delete this domain's stored rows and
     * insert a new row per server. An empty or null result leaves the old rows in place.
     */
    public static void updateExchangeServerDetails(String domainName) {
        try {
            ExchangeCallerUserNameUtil.exToDomain.clear();
            final Properties domainDetails1 = ADHandler.getDomainDetails(domainName, new Long(1L));
            final ArrayList attributeList = new ArrayList(Arrays.asList("cn", "serialNumber", "name", "canonicalName", "distinguishedName", "legacyExchangeDN", "objectGUID", "msExchCurrentServerRoles"));
            final String searchString = "objectClass=msExchExchangeServer";
            final ArrayList<Object> testresult = ADHandler.getObjectsWithOutListener(domainDetails1, (String) domainDetails1.get("CONFIGURATION_NAMING_CONTEXT"), attributeList, searchString);
            if (testresult != null && testresult.size() > 0) {
                final Criteria delc = new Criteria(Column.getColumn("ADSMExchangeServerDetails", "DOMAIN_NAME"), (Object) domainName, 0);
                CommonUtil.getPersistence().delete(delc);
                // Read once before the loop, so every server in this pass uses the same setting.
                Boolean refreshIIS = ADSMPersUtil.getSyMParameter("refreshIIS").equalsIgnoreCase("true");
                for (final Object obj : testresult) {
                    final Hashtable exserver = (Hashtable) obj;
                    // Each server has its own try, so a failing server is printed and skipped
                    // while rows already added stay committed.
                    try {
                        Row r = new Row("ADSMExchangeServerDetails");
                        r.set("DOMAIN_NAME", (Object) domainName);
                        // Each attribute arrives as an ArrayList of values, and only the first
                        // value is stored.
                        r.set("NAME", (Object) ((ArrayList<String>) exserver.get("name")).get(0));
                        // A server lacking serialNumber or legacyExchangeDN gets no row; the Row
                        // built above is simply dropped.
                        if (exserver.get("serialNumber") != null && exserver.get("legacyExchangeDN") != null) {
                            r.set("LEGACY_EXCHANGE_DN", (Object) ((ArrayList<String>) exserver.get("legacyExchangeDN")).get(0));
                            r.set("SERIAL_NUMBER", (Object) ((ArrayList<String>) exserver.get("serialNumber")).get(0));
                            r.set("DISTINGUISHED_NAME", (Object) ((ArrayList<String>) exserver.get("distinguishedName")).get(0));
                            r.set("SERVER_ROLE", (Object) ((ArrayList<String>) exserver.get("msExchCurrentServerRoles")).get(0));
                            DataObject d = CommonUtil.getPersistence().constructDataObject();
                            d.addRow(r);
                            CommonUtil.getPersistence().add(d);
                            // IIS details are refreshed only when refreshIIS is true and an
                            // IISServer row already exists for this domain and server name. The
                            // row is then written only if getIISDetails returned no "errorMessage"
                            // key.
                            if (refreshIIS) {
                                Criteria crit = new Criteria(Column.getColumn("IISServer", "DOMAIN_NAME"), (Object) domainName, 0);
                                crit = crit.and(new Criteria(Column.getColumn("IISServer", "SERVER_NAME"), r.get("NAME"), 0));
                                d = CommonUtil.getPersistence().get("IISServer", crit);
                                if (!d.isEmpty()) {
                                    Properties loggingProps = IISHandler.getIISDetails((String) r.get("NAME"), domainName, true);
                                    if (!loggingProps.containsKey("errorMessage")) {
                                        IISHandler.AddorUpdateIISRow(loggingProps, domainName, (String) r.get("NAME"));
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discovered names are cut to their first dot-separated label before being added; for example
     * "fs01.corp.example" becomes "fs01". Duplicates are not removed, so "fs01.a" and "fs01" both
     * add "fs01". Exceptions from adding are printed and swallowed.
     */
    public void addFileServers(final String domainName) {
        ProcessObject.logger.log(Level.INFO, "Discovering File Servers from ftDFs Objects for domain {0}", domainName);
        final ArrayList<String> fileServerList = FileServerHandler.discoverFileServers(domainName);
        if (fileServerList.isEmpty()) {
            ProcessObject.logger.log(Level.INFO, "Finished getting File Servers from ftDFs Objects for domain {0}. Not able to find any File Server", domainName);
        }
        else {
            ProcessObject.logger.log(Level.INFO, "Finished getting File Servers from ftDFs Objects for domain {0}. The list of file servers : {1}", new Object[] { domainName, fileServerList });
            final ArrayList<String> toBeAddedFileServerList = new ArrayList<String>();
            for (String serverName : fileServerList) {
                int index;
                if (serverName.contains(".")) {
                    index = serverName.indexOf(".");
                    serverName = serverName.substring(0, index);
                }
                toBeAddedFileServerList.add(serverName);
            }
            if (!toBeAddedFileServerList.isEmpty()) {
                try {
                    FileServerHandler.addFileServers(domainName, toBeAddedFileServerList);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
