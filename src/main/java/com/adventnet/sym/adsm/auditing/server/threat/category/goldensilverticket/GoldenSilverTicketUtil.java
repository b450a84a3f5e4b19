/*
 * Keeps static in-memory lookups used by the golden/silver ticket checks: domain name to flat
 * name, flat name to domain SID, and, per domain, user SID to account name. They are built from
 * persistence tables and refreshed from single changed rows. checkGoldenSilverTicket builds them
 * once, the name map before the SID map and then the per-domain user maps. checkUserDomainMapping
 * then compares an event's logon account with the name stored for its SID, loading a domain's
 * users on demand. All state is static, so the subclasses share it.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.category.pwdextractor.PwdExtractionGPPDetectorUtil;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.util.CaseInsensitiveMap;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.auditing.server.util.ThreatActionInfoUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

import org.openjdk.jol.info.GraphLayout;

public class GoldenSilverTicketUtil {

    private static final ADAPObjectCacheAPI ADAP_OBJECT_CACHE_API = ADAPObjectCacheAPI.getInstance();
    public static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Case-insensitive, so "corp", "CORP" and "Corp" all find the same entry; values are always
     * flat names.
     */
    public static Map<String, String> domainFlatNameMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Keyed by flat name in a plain HashMap, so keys are case-sensitive; each value maps a user
     * SID to a normalized account name.
     */
    public static HashMap<String, CaseInsensitiveMap<String>> usersMap = new HashMap<>();
    public static Map<String, String> domainSidMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Case-insensitive maps of DefaultSchema events, reachable from subclasses through protected
     * access.
     */
    protected static Map<String, DefaultSchema> tgsEvents = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected static Map<String, DefaultSchema> logonEvents = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static Logger logger = Logger.getLogger(GoldenSilverTicketUtil.class.getName());
    /**
     * Set only after a build that ran with threat detection enabled and threw nothing, so a
     * disabled or failed run is retried on the next call.
     */
    private static Boolean initialize = false;

    /**
     * The nested holder class creates the single instance on first call, and JVM class
     * initialization makes that creation happen once.
     */
    public static GoldenSilverTicketUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final GoldenSilverTicketUtil INSTANCE = new GoldenSilverTicketUtil();
    }

    public static void startGoldenTicketDetectorThread() {
        logger.info("Going to initialize Threat UserMap update and Pwd Extractor detection scheduled Thread");
        GoldenSilverTicketScheduler.init();
        logger.info("Threat UserMap update and Pwd Extractor detection schedule Thread initialized");
    }

    /**
     * Maps both the DNS name and the flat name of each configured domain to the flat name, so
     * either form resolves to the flat key; e.g. corp.example.com and CORP both give CORP. On an
     * exception, entries already added stay in place.
     */
    public static void createDomainNameMap() {
        try {
            DataObject domainNameDO = CommonUtil.getPersistence().get("ADSMDomainConfiguration", (Criteria) null);
            if (!domainNameDO.isEmpty()) {
                Iterator<Row> iterator = domainNameDO.getRows("ADSMDomainConfiguration");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    domainFlatNameMap.put(row.get("DOMAIN_DNS_NAME").toString(), row.get("DOMAIN_FLAT_NAME").toString());
                    domainFlatNameMap.put(row.get("DOMAIN_FLAT_NAME").toString(), row.get("DOMAIN_FLAT_NAME").toString());
                }
            }
        } catch (Exception ex) {
            ExceptionUtility.traceCaller(ex, logger);
        }
    }

    /**
     * The NAME column is resolved through domainFlatNameMap, so createDomainNameMap must have run
     * first or the keys cannot be found.
     */
    public static void createDomainSIDMapping() {
        try {
            DataObject domainNameDO = CommonUtil.getPersistence().get("ADSMDomainGeneralDetails", (Criteria) null);
            if (!domainNameDO.isEmpty()) {
                Iterator<Row> iterator = domainNameDO.getRows("ADSMDomainGeneralDetails");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    domainSidMap.put(domainFlatNameMap.get(row.getString("NAME")), row.getString("SID_STRING"));
                }
            }
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
    }

    /**
     * Same double mapping as createDomainNameMap, but for one changed row and only while threat
     * detection is enabled.
     */
    public static void updateDomainNameMap(Row row) {
        try {
            if (ThreatCommonUtil.isThreatEnabled) {
                domainFlatNameMap.put(row.get("DOMAIN_DNS_NAME").toString(), row.get("DOMAIN_FLAT_NAME").toString());
                domainFlatNameMap.put(row.get("DOMAIN_FLAT_NAME").toString(), row.get("DOMAIN_FLAT_NAME").toString());
                logger.info(" Golden silver Ticket domainFlatNameMap Updated for Domain :: " + row.get("DOMAIN_FLAT_NAME"));
            }
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
    }

    public static void updateDomainSIDMapping(Row row) {
        try {
            if (ThreatCommonUtil.isThreatEnabled) {
                domainSidMap.put(domainFlatNameMap.get(row.getString("NAME")), row.getString("SID_STRING"));
                logger.info(" Golden silver Ticket domainSidMap Updated for Domain :: " + row.get("NAME"));
            }
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
    }

    /**
     * An empty map is created for the domain if none exists. After that, updateUserMapping(String)
     * sees an entry and skips the full load for this domain.
     */
    public static void updateUserMapping(Row row) {
        try {
            if (ThreatCommonUtil.isThreatEnabled) {
                String domainFlatName = domainFlatNameMap.get(row.get("DOMAIN_NAME"));
                if (usersMap.get(domainFlatName) == null) {
                    usersMap.put(domainFlatName, new CaseInsensitiveMap<>());
                }
                String samAccountName = row.getString("SAM_ACCOUNT_NAME");
                if (samAccountName != null) {
                    samAccountName = samAccountName.equals("-") ? row.getString("LOGON_NAME") : samAccountName;
                    samAccountName = samAccountName == null ? "-" : samAccountName;
                    samAccountName = samAccountName.contains("@") ? samAccountName.substring(0, samAccountName.indexOf('@')) : samAccountName;
                    usersMap.get(domainFlatName).put(row.getString("SID_STRING"), samAccountName);
                }
            }
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
            logger.info("User Map Update EX :: DomainName : " + row.get("DOMAIN_NAME") + " User Name " + row.getString("SAM_ACCOUNT_NAME"));
        }
    }

    /**
     * Loads every user of one domain into a new SID-to-name map, only when none is cached. The map
     * is stored only if it has at least one entry, so a domain with no users is queried again on
     * each call.
     */
    public static void updateUserMapping(String domainFlatName) {
        synchronized (domainFlatName) {
            if (usersMap.get(domainFlatName) == null) {
                int rowCount = 1;
                int checkingBatchSize = 10000;
                // The connection is closed by try-with-resources after all batches, including on
                // an exception.
                try (Connection connection = RelationalAPI.getInstance().getConnection()) {
                    CaseInsensitiveMap<String> domainMap = new CaseInsensitiveMap<>();
                    SelectQuery userQuery = new SelectQueryImpl(Table.getTable("ADSMUserGeneralDetails"));
                    Criteria criteria = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), DomainDetailsAPI.getDomainName(domainFlatName), 0);
                    userQuery.setCriteria(criteria);
                    userQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "SAM_ACCOUNT_NAME"));
                    userQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "LOGON_NAME"));
                    userQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "SID_STRING"));
                    // Sorting on OBJECT_GUID keeps a fixed row order across pages, so consecutive
                    // ranges neither repeat nor skip users.
                    userQuery.addSortColumn(new SortColumn(Column.getColumn("ADSMUserGeneralDetails", "OBJECT_GUID"), true));
                    int startRange;
                    // Page through the users in batches until a batch returns no rows
                    do {
                        // Each batch starts where the last row ended; with 25,000 users the
                        // batches start at 1, 10001, 20001 and 25001, and the last returns
                        // nothing.
                        startRange = rowCount;
                        userQuery.setRange(new Range(startRange, checkingBatchSize));
                        DataSet dataSet = RelationalAPI.getInstance().executeQuery(userQuery, connection);
                        while (dataSet.next()) {
                            rowCount++;
                            String samAccountName = dataSet.getString("SAM_ACCOUNT_NAME");
                            if (samAccountName != null) {
                                samAccountName = samAccountName.equals("-") ? dataSet.getString("LOGON_NAME") : samAccountName;
                                samAccountName = samAccountName == null ? "-" : samAccountName;
                                samAccountName = samAccountName.contains("@") ? samAccountName.substring(0, samAccountName.indexOf('@')) : samAccountName;
                                domainMap.put(dataSet.getString("SID_STRING"), samAccountName);
                            }
                        }
                        logger.info("User SID Map Size For - " + domainFlatName + " is : " + domainMap.size());
                    } while (rowCount != startRange);
                    if (domainMap.size() != 0) {
                        usersMap.put(domainFlatName, domainMap);
                    }
                    logger.info("User SID Map Updated For The  Domain : " + domainFlatName + " Users Count : " + domainMap.size());
                } catch (Exception ex) {
                    ExceptionUtility.traceCaller(ex, logger);
                    logger.info("domainName is " + domainFlatName);
                }
            }
        }
    }

    /**
     * Returns false only when the SID's known account name differs from the name in the event. It
     * returns true when the domain is unknown, its users cannot be loaded, or the SID falls
     * outside the domain.
     */
    public static boolean checkUserDomainMapping(String domainName, String logonAccountName, String logonSID, String source) {
        boolean isMatched = true;
        String domainFlatName = domainFlatNameMap.get(domainName);
        if (domainFlatName == null) {
            return isMatched;
        }
        // Loads the domain on demand; if loading still leaves no map, there is nothing to compare
        // and the logon counts as matched.
        if (usersMap.get(domainFlatName) == null) {
            updateUserMapping(domainFlatName);
            if (usersMap.get(domainFlatName) == null) {
                return isMatched;
            }
        }
        CaseInsensitiveMap<String> userMap = usersMap.get(domainFlatName);
        String userName = userMap != null ? userMap.get(logonSID) : null;
        String accountName = logonAccountName.contains("@") ? logonAccountName.substring(0, logonAccountName.indexOf("@")) : (logonAccountName.contains("\\") ? logonAccountName.substring(logonAccountName.indexOf("\\") + 1, logonAccountName.length()) : logonAccountName);
        if (userName != null) {
            if (!userName.equalsIgnoreCase(accountName)) {
                // A stale cached name is checked again through ThreatCommonUtil. A match on the
                // account, or a lookup that returns the SID itself, keeps isMatched true.
                String retrievedName = ThreatCommonUtil.retriveSamAccountNameFromSid(domainName, logonSID, source);
                isMatched = retrievedName.equalsIgnoreCase(accountName) || retrievedName.equalsIgnoreCase(logonSID);
                // The cache is corrected only when a real name came back, never when the lookup
                // returned the SID.
                if (isMatched && !retrievedName.equalsIgnoreCase(logonSID)) {
                    logger.info("Silver Ticket Map updated :  Retrived Name : " + retrievedName + " logon SID : " + logonSID + " account Name : " + accountName + " Domain : " + domainName);
                    usersMap.get(domainFlatName).put(logonSID, retrievedName);
                } else {
                    logger.info("Silver Ticket Detected - DomainName : " + domainName + " Retrieved  Name  : " + retrievedName + " account Name : " + accountName + " logon SID : " + logonSID);
                }
            }
        } else if (logonSID.startsWith(domainSidMap.get(domainFlatName))) {
            String retrievedName = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, logonSID, "SAM_ACCOUNT_NAME", null, null, "false", null, null);
            // Blank, "-" or SID-valued results are not cached and leave the logon matched.
            if (retrievedName != null && !retrievedName.isEmpty() && !retrievedName.equals("-") && !retrievedName.equalsIgnoreCase(logonSID)) {
                usersMap.get(domainFlatName).put(logonSID, retrievedName);
                logger.info("User Map updated for New SID : " + logonSID + " Name : " + retrievedName);
                if (!retrievedName.equalsIgnoreCase(accountName)) {
                    logger.info(" Silver Ticket Checking :  Retrived Name : " + retrievedName + " logon SID " + logonSID + " account Name : " + accountName + " Domain : " + domainName);
                    isMatched = false;
                }
            }
        }

        if (!isMatched) {
            logger.info("Silver Ticket Debug Log :  DomainName : " + domainName + " User Name " + userName + " account Name : " + accountName + " logon SID " + logonSID);
        }
        return isMatched;
    }

    /**
     * Builds the lookups once, then on every call starts the GPP password extraction detector when
     * threat detection and that threat entry are enabled.
     */
    public static void checkGoldenSilverTicket() {
        if (!initialize) {
            try {
                if (ThreatCommonUtil.isThreatEnabled) {
                    createDomainNameMap();
                    createDomainSIDMapping();
                    ArrayList<String> configuredDomains = DomainDetailsAPI.getConfiguredDomainList("DOMAIN_FLAT_NAME");
                    for (String domainName : configuredDomains) {
                        // Configured names are flat names, and the flat-to-flat entry in
                        // domainFlatNameMap returns them unchanged.
                        updateUserMapping(domainFlatNameMap.get(domainName));
                        // GraphLayout walks the whole map object graph to report its memory
                        // footprint in bytes.
                        logger.info("DomainName : " + domainName + " Size :" + (usersMap.get(domainName) != null ? GraphLayout.parseInstance(usersMap.get(domainName)).totalSize() : 0) + " count :" + (usersMap.get(domainName) != null ? usersMap.get(domainName).size() : 0));
                    }
                    initialize = true;
                }
            } catch (Exception e) {
                ExceptionUtility.traceCaller(e, logger);
            }
        }
        Row row = ThreatActionInfoUtil.getThreatInfoRowFromUVH("AUDThreatInfo:THREAT_INFO_ID:30");
        // IS_ENABLED is cast to Boolean and unboxed, so the row must hold a non-null Boolean
        // there.
        if (ThreatCommonUtil.isThreatEnabled && row != null && (Boolean) row.get("IS_ENABLED")) {
            PwdExtractionGPPDetectorUtil.pwdExtractionGPPStarter();
        }
    }
}
