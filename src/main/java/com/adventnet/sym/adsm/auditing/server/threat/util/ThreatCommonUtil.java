/*
 * Provides shared helpers for threat detection: cached system parameters, threat and group
 * lookups, user identity lookups, client address resolution, and brute-force filtering. Parameters
 * read from the ThreatSystemParams table go into a static map, and the class loader's static
 * initialisation turns some of them into public flags. The static block also loads the
 * threat-name-to-CV map and then calls setBFandPSvariables. filterCheckForBFandPS reads those
 * flags to decide how a logon failure event is treated. It then calls removeSameActionEvents,
 * isSameAction, isWithinBufferRange and isSameUser to drop earlier events in a SortedArrayList
 * that match the same user within a record-number window.
 */
package com.adventnet.sym.adsm.auditing.server.threat.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

@SuppressWarnings("rawtypes")
public class ThreatCommonUtil {
    private static final Logger LOGGER = Logger.getLogger(ThreatCommonUtil.class.getName());
    private static final ADAPObjectCacheAPI ADAP_OBJECT_CACHE_API = ADAPObjectCacheAPI.getInstance();
    /**
     * Filled once by the static block from AUDThreatInfo, keyed by THREAT_NAME; if the query fails
     * the map stays empty.
     */
    public static HashMap<String, Long> categoryCvMap = new HashMap<>();
    public static String ipv4Localhost = "127.0.0.1";
    public static String ipv6Localhost = "::1";
    /**
     * These three flags are derived from BF_PS_EVENTNUM_TO_IGNORE and
     * BF_PS_IGNORE_EVENT_RECORDNUM_BUFFER by setBFandPSvariables, and the field values are only
     * fallbacks until it runs.
     */
    public static boolean isBFandPSFilterEnabled = false;
    public static int recordNumBufferForBFandPS = 5;
    public static boolean filter4625 = true;
    /**
     * This field must stay declared above the two Boolean fields below, because their initialisers
     * call getSysParams. Static fields initialise in textual order, so this map would still be
     * null otherwise.
     */
    private static HashMap<String,String> threatSysParams = new HashMap<>();
    public static Boolean isThreatEnabled = Boolean.parseBoolean(getSysParams("IS_THREAT_ENABLED", "false"));
    public static Boolean checkCorrelationValues = Boolean.parseBoolean(getSysParams("CHECK_CORRELATION_VALUE", "true"));

    static {
        Table table = new Table("AUDThreatInfo");
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null,"*"));
        try {
            DataObject dataObj = CommonUtil.getPersistence().get(query);
            if(!dataObj.isEmpty()) {
                Iterator iter = dataObj.getRows("AUDThreatInfo");
                while(iter.hasNext()){
                    Row row= (Row) iter.next();
                    categoryCvMap.put((String) row.get("THREAT_NAME"), (Long) row.get("CV_ID"));
                }
            }
            // This call runs only after the AUDThreatInfo query succeeds, so an exception there
            // leaves the three BF/PS flags at their field defaults.
            setBFandPSvariables();
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }

    }
    
    /**
     * The parameter value "-" turns the filter off, and "4625" turns on filter4625. Any other
     * value, for example "4624", leaves the filter enabled with filter4625 false. setSysParams
     * does not call this method, so the flags keep their old values until it runs again.
     */
    public static void setBFandPSvariables() {
        isBFandPSFilterEnabled = !getSysParams("BF_PS_EVENTNUM_TO_IGNORE", "4625").equals("-");
        filter4625 = getSysParams("BF_PS_EVENTNUM_TO_IGNORE", "4625").equals("4625");
        // A value that is not an integer throws NumberFormatException, which the static block's
        // catch logs.
        recordNumBufferForBFandPS = Integer.parseInt(getSysParams("BF_PS_IGNORE_EVENT_RECORDNUM_BUFFER", "5"));
    }
    

    /**
     * Returns the cached value if one exists; otherwise it queries ThreatSystemParams by
     * PARAM_NAME and caches only a non-null result. Because missing keys are never cached, each
     * call for an absent key hits the database again. An empty string is cached, but the default
     * is still returned for it.
     */
    public static String getSysParams(String key, String defaultValue) {
        String value = null;
        value = threatSysParams.get(key);
        if(value==null) {
            try {
                DataObject threatSysParamDO = CommonUtil.getPersistence().get("ThreatSystemParams", new Criteria(Column.getColumn("ThreatSystemParams","PARAM_NAME"),key,0));
                if(!threatSysParamDO.isEmpty()) {
                    value = (String) threatSysParamDO.getFirstRow("ThreatSystemParams").get("PARAM_VALUE");
                    threatSysParams.put(key, value);
                }
            } catch (Exception e) {
                ExceptionUtility.traceCaller(e, LOGGER);
            }
        }
        // Both a missing row and a failed query end here, so callers always get defaultValue
        // instead of null, provided they pass a non-null default.
        if(value == null || value.equals("")) {
            value = defaultValue;
        }
        return value;
    }
    
    /**
     * Only updates a parameter row that already exists; an unknown key is neither inserted nor
     * cached.
     */
    public static void setSysParams(String key, String value) {
        try {
            DataObject sysParamDO = CommonUtil.getPersistence().get("ThreatSystemParams", new Criteria(Column.getColumn("ThreatSystemParams","PARAM_NAME"),key,0));
            if(!sysParamDO.isEmpty()) {
                Row r = sysParamDO.getFirstRow("ThreatSystemParams");
                r.set("PARAM_VALUE", value);
                sysParamDO.updateRow(r);
                CommonUtil.getPersistence().update(sysParamDO);
                // The cache is refreshed only after the database update succeeds, so a failed
                // update leaves the old cached value.
                threatSysParams.put(key, value);
            }
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
    }

    /**
     * Maps the threat's UVH id to its AUDThreatInfo id, joins its group mappings to
     * AUDThreatGroupInfo, and returns the named column of the first group row. It returns null if
     * there is no group, the column is null, or the query throws.
     */
    public static Object getFirstGroupInfoColumn(String threatInfoUVHId, String columnName) {
        Object out=null;
        Long threatInfoID = DBObjectUtil.getUVHValues("AUDThreatInfo", threatInfoUVHId);
        Table table = new Table("AUDThreatGroupMapping");
        SelectQuery query = new SelectQueryImpl(table);
        Join join= new Join("AUDThreatGroupMapping","AUDThreatGroupInfo",new String[] {"THREAT_GROUP_INFO_ID"},new String[] {"THREAT_GROUP_INFO_ID"},2);
        Criteria crit = new Criteria(Column.getColumn("AUDThreatGroupMapping", "THREAT_INFO_ID"), threatInfoID, 0);
        query.addJoin(join);
        query.setCriteria(crit);
        query.addSelectColumn(Column.getColumn(null,"*"));
        try {
            DataObject dataObj = CommonUtil.getPersistence().get(query);
            if(!dataObj.isEmpty()) {
                Row groupInfoRow= dataObj.getFirstRow("AUDThreatGroupInfo");
                if(groupInfoRow.get(columnName) != null) {
                    out = groupInfoRow.get(columnName);
                }
            }
        } catch(Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return out;
    }

    /**
     * For a loopback address, this substitutes the event row's domain controller value; otherwise
     * it takes the first host name the DNS resolver returns. On any exception the address passed
     * in is returned unchanged.
     */
    public static String getHostName(HashMap<String, Object> row, String clientAddress) {
        try {
            InetAddress localhost = InetAddress.getByName(clientAddress);
            if(localhost.isLoopbackAddress()) {
                clientAddress = (String) row.get(ThreatFlyweightConstants.domainController);
            } else {
                DNSResolver dNSResolver = DNSResolver.getInstance();
                clientAddress = (String) dNSResolver.getHostName(clientAddress, null).get(0);
            }
        } catch(Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return clientAddress;
    }

    public static String getUserGuid(String logonAccountName, String domainName) {
        String objectGuid = "";
        try {
            logonAccountName = logonAccountName.contains("@") ? logonAccountName.substring(0, logonAccountName.indexOf("@"))
                    : logonAccountName.contains("\\") ? logonAccountName.substring(logonAccountName.indexOf("\\") + 1, logonAccountName.length()) : logonAccountName;
            Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "SAM_ACCOUNT_NAME"), logonAccountName, 0);
            crit = crit.and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0));
            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("ADSMUserGeneralDetails", crit);
            if(!dataObj.isEmpty()) {
                Row row= dataObj.getFirstRow("ADSMUserGeneralDetails");
                objectGuid = (String) row.get("OBJECT_GUID");
            }
        } catch(Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return objectGuid;
    }

    /**
     * Uses the same name stripping and lookup as getUserGuid, but returns SID_STRING, or "" when
     * nothing is found.
     */
    public static String getUserSid(String logonAccountName, String domainName) {
        String userSid = "";
        try {
            logonAccountName = logonAccountName.contains("@") ? logonAccountName.substring(0, logonAccountName.indexOf("@"))
                    : logonAccountName.contains("\\") ? logonAccountName.substring(logonAccountName.indexOf("\\") + 1, logonAccountName.length()) : logonAccountName;
            Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "SAM_ACCOUNT_NAME"), logonAccountName, 0);
            crit = crit.and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0));
            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("ADSMUserGeneralDetails", crit);
            if(!dataObj.isEmpty()) {
                Row row= dataObj.getFirstRow("ADSMUserGeneralDetails");
                userSid = (String) row.get("SID_STRING");
            }
        } catch(Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return userSid;
    }

    /**
     * Falls back to the SID as passed (original case) when the cache lookup does not succeed or
     * throws. Otherwise it reads the cached object keyed by "map" plus the SID attribute id and
     * "domain::sid". It then returns the list entry at the SAM attribute's id as the name.
     */
    public static String retriveSamAccountNameFromSid(String domainName, String logonSID, String dcName) {
        String retrivedName = logonSID;
        ADAPObjectCacheAPI.ADAttrs samAttr = ADAP_OBJECT_CACHE_API.getADAttr("SAM_ACCOUNT_NAME");
        try {
            // The SID is lowercased before the lookup because the cache key is built from this
            // lowercased form.
            logonSID = logonSID.toLowerCase();
            ADAPObjectCacheAPI.ADAttrs sidAttr = ADAP_OBJECT_CACHE_API.getADAttr("SID_STRING");
            domainName = DomainDetailsAPI.getDomainName(domainName);
            if(ADAP_OBJECT_CACHE_API.nativeCall(domainName, "SID_STRING", logonSID, null, dcName)) {
                List<String> retList = ADAP_OBJECT_CACHE_API.getADObj("map" + sidAttr.attrId, domainName + "::" + logonSID);
                retrivedName = retList.get(samAttr.attrId);
            }
        } catch(Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return retrivedName;
    }

    /**
     * Rewrites the client address in place: non-localhost values become the first DNS host name,
     * and localhost forms become the event's domain controller. The isAlreadyResolved marker stops
     * a second pass over the same map from resolving the already-replaced value.
     */
    public static void preModifyClientIP(HashMap<String,Object> eventTable) {
        try {
            Long eventCode = ((Integer) eventTable.get("EventCode")).longValue();
            // Only Kerberos AS events (4768, 4771) that haven't been resolved yet
            if( (eventCode.equals(4768L) || eventCode.equals(4771L)) && !eventTable.containsKey("isAlreadyResolved")) {
                String clientAddress = (String) eventTable.get(ThreatFlyweightConstants.clientAddress);
                // Localhost is detected by exact text match on the IPv4, IPv6 and name forms, so
                // other loopback spellings are sent to DNS.
                if(!clientAddress.equalsIgnoreCase(ipv4Localhost) && !clientAddress.equalsIgnoreCase(ipv6Localhost) && !clientAddress.equalsIgnoreCase("localhost")) {
                    DNSResolver dNSResolver = DNSResolver.getInstance();
                    eventTable.put(ThreatFlyweightConstants.clientAddress, dNSResolver.getHostName(clientAddress, null).get(0));
                } else {
                    eventTable.put(ThreatFlyweightConstants.clientAddress, (String) eventTable.get(ThreatFlyweightConstants.domainController));
                }
                eventTable.put("isAlreadyResolved", true);
            }
        } catch(Exception ex) {
            ExceptionUtility.traceCaller(ex, LOGGER);
        }
    }

    /**
     * Returns false when the filter is disabled. When filter4625 is set, it returns true only for
     * event 4625. Otherwise, a 4625 whose domain controller differs from its workstation purges
     * matching earlier events from schemaList and returns false. A 4768 or 4771 whose domain
     * controller equals its client address returns true, and everything else returns false.
     */
    public static boolean filterCheckForBFandPS (SortedArrayList<DefaultSchema> schemaList, DefaultSchema logonFailureSchema, ThreatActionInfo actionInfo) {
        try {
            if(!ThreatCommonUtil.isBFandPSFilterEnabled) {
                return false;
            } else {
                if(ThreatCommonUtil.filter4625) {
                    if(logonFailureSchema.getEventNumber().intValue() == 4625) {
                        return true;
                    }
                    return false;
                } else {
                    if(logonFailureSchema.getEventNumber().intValue() == 4625 && !(logonFailureSchema.schemaMap.get(ThreatFlyweightConstants.domainController).toString().equalsIgnoreCase(logonFailureSchema.schemaMap.get(ThreatFlyweightConstants.workstationName).toString()))) {
                        removeSameActionEvents(schemaList, logonFailureSchema, actionInfo);
                        return false;
                    } else if (((logonFailureSchema.getEventNumber().intValue() == 4768 ) || ( logonFailureSchema.getEventNumber().intValue() == 4771 )) && (logonFailureSchema.schemaMap.get(ThreatFlyweightConstants.domainController).toString().equalsIgnoreCase(logonFailureSchema.schemaMap.get(ThreatFlyweightConstants.clientAddress).toString()))) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            // A missing map entry makes toString throw here, so such events are logged and fall
            // through to false.
            ExceptionUtility.traceCaller(ex, LOGGER);
            LOGGER.info("Exception in filterCheck For BF_AND_PS :: "+logonFailureSchema.getEventNumber()+" RecordNUm : "+logonFailureSchema.schemaMap.get(ThreatFlyweightConstants.recordNumber));
        }
        return false;
    }

    /**
     * Entries numbered 4625 are always kept; any other entry is removed if isSameAction matches it
     * against the failure event. The iterator's own remove is used so the list can shrink during
     * the loop.
     */
    public static void removeSameActionEvents (SortedArrayList<DefaultSchema> schemaList, DefaultSchema logonFailureSchema, ThreatActionInfo actionInfo) {
        Iterator<DefaultSchema> iterator = schemaList.iterator();
        while(iterator.hasNext()) {
            DefaultSchema schema  = iterator.next();
            if(schema.getEventNumber().intValue() != 4625) {
                if(isSameAction(schema , logonFailureSchema)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Event 4776 entries compare their logonAccount value, and all others compare accountName.
     * Both branches also require the record number window to match.
     */
    public static boolean isSameAction(DefaultSchema schemaFromMap, DefaultSchema logonFailureSchema) {
        return schemaFromMap.getEventNumber().intValue() == 4776 ? (isSameUser(schemaFromMap, logonFailureSchema , ThreatFlyweightConstants.logonAccount) && isWithinBufferRange(schemaFromMap, logonFailureSchema)) : (isSameUser(schemaFromMap, logonFailureSchema , ThreatFlyweightConstants.accountName) && isWithinBufferRange(schemaFromMap, logonFailureSchema)) ;
    }

    /**
     * The failure must come strictly after the other record and at most the buffer later. With a
     * buffer of 5 and a failure at 105, records 100 to 104 match, while 99 and 105 do not.
     */
    public static boolean isWithinBufferRange(DefaultSchema schemaFromMap, DefaultSchema logonFailureSchema) {
        return (logonFailureSchema.getRecordNumber() > schemaFromMap.getRecordNumber()) && (logonFailureSchema.getRecordNumber()  - schemaFromMap.getRecordNumber() <= ThreatCommonUtil.recordNumBufferForBFandPS);
    }

    /**
     * The failure side is always read from accountName whatever keyName is, and a null on either
     * side counts as a different user.
     */
    public static boolean isSameUser(DefaultSchema schemaFromMap, DefaultSchema logonFailureSchema , String keyName) {
        String name1 = (String) schemaFromMap.schemaMap.get(keyName);
        String name2 = (String) logonFailureSchema.schemaMap.get(ThreatFlyweightConstants.accountName);
        if((name1 != null) && (name2 != null)) {
            return name1.equalsIgnoreCase(name2);
        }
        return false;
    }
}
