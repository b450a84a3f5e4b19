/*
 * Caches, in static fields, the SQL condition fragments that sort traffic into internal and
 * external, built from the department networks, address ranges and single addresses stored in the
 * database; it also keeps the working-hours and DNS settings. The static initializer loads
 * everything once. After that, getReportIntranetDetails copies the fitting fragment map into a
 * report's context map, and isInIntranetRange tests one address against the cached numeric ranges.
 * Fragments come from three sources: one shared set for all devices, per-report sets reached
 * through resource-to-report links, and per-interface sets keyed "rid_ifIndex". clearInAndOut,
 * removeResToDept and populateResToDept rebuild the department state from the database.
 */
package com.adventnet.la.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.la.LaCacheManager;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one set of caches; there is no instance state.
 */
public class DepartmentUtil
{
    private static final Logger LOGGER=Logger.getLogger(DepartmentUtil.class.getName());

    /**
     * True only when the last department load found Department rows. When false,
     * getReportIntranetDetails falls back to noDeptHash and isInIntranetRange answers true for
     * every address.
     */
    private static boolean deptAdded=false;
    /**
     * Monitor taken only inside clearInAndOut, in addition to that method's class-level
     * synchronization.
     */
    private static Object fillObject=new Object();
    /**
     * Department data from the last loadIntranetSettings run; loadIntranetSettingsForResource adds
     * ResToDept rows to it directly. It stays null if loading returned early in event-log mode.
     */
    private static DataObject globalDeptObj=null;
    /**
     * Guards workingHours and both hour lists. It is reentrant because getFromToWorkingHours calls
     * getWorkingHours, and setWorkingHourDetails calls setHourListDetails and updateWorkingHours,
     * while already holding it.
     */
    private static final Lock SYNC = new ReentrantLock();
    /**
     * Text of comma-separated inclusive "from-to" hour pairs, for example "9-12,14-17".
     */
    private static String workingHours=""; // No I18N
    /**
     * Replaced, not edited, by setHourListDetails, so a list handed out earlier keeps its old
     * contents.
     */
    private static ArrayList <Integer> workHourList=new ArrayList <Integer>();
    /**
     * Always rebuilt as ALLHOURS minus the working hours.
     */
    private static ArrayList <Integer> nonworkHourList=new ArrayList <Integer>();
    /**
     * Stored as text and parsed with Integer.parseInt before being passed to DNSResolverThread; a
     * non-numeric value throws there.
     */
    private static String dnsOption="1";
    private static String dnsMemory="5000";
    /**
     * Template of hours 0 to 23; setHourListDetails copies it before removing working hours.
     */
    private static final List<Integer> ALLHOURS = new ArrayList<Integer>(
            Arrays.asList(0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23));
    /**
     * Starts true unless the system property isAdminServer is exactly "true"; loadIntranetSettings
     * overwrites it whenever departments exist.
     */
    private static boolean allDevices=!"true".equals(System.getProperty("isAdminServer"));
    /**
     * Report id to a map of fragment strings (internalSrc, externalSrc, firewallInternal and so
     * on); filled only in per-report mode.
     */
    private static HashMap reportHash=new FixedHashMap(200);
    /**
     * Resource id to a List of long[2] inclusive address ranges, read by isInIntranetRange.
     */
    private static HashMap resourceHash=new FixedHashMap(200);
    /**
     * Keys are "rid_ifIndex", for example "42_3"; values are fragment maps used for interface live
     * reports.
     */
    private static HashMap interfaceCriteriaHash = new FixedHashMap(200);
    /**
     * Ranges of all departments together, used by isInIntranetRange in all-devices mode.
     */
    private static List allDevicesRange=new ArrayList();
    /**
     * The one fragment map every report receives in all-devices mode.
     */
    private static HashMap allReportHash=new HashMap();
    private static HashMap noDeptHash=new HashMap();
    /**
     * Resource id to report id; used to find a report for live reports and in
     * populateNetworkRangeFromInput.
     */
    private static HashMap resToReportHash=new HashMap();
    /**
     * 2^32 - 1 = 4294967295, the largest 32-bit address value. Generated fragments treat a source
     * id at or above it as internal and a destination id at or above it as external.
     */
    private static long addressCount=(1L<<(32))-1;

    static {
        // Order matters: populateWorkNonWorkList parses the workingHours set by
        // loadWorkHourFromDatabase, and loadInterfaceInfoToMemory reads deptAdded, allDevices,
        // reportHash and resToReportHash, which loadIntranetSettings fills.
        loadNoDeptHash();
        loadWorkHourFromDatabase();
        populateWorkNonWorkList();
    	loadIntranetSettings();
        loadInterfaceInfoToMemory();
    };

    /**
     * Constant fragments for the no-department case: "1=1" is always true and "1=0" always false,
     * so every source counts as internal and every destination as external. fillInAndOut yields
     * the same four values when a department has no usable rows.
     */
    private static void loadNoDeptHash()
    {
    	//with no Department setup
       noDeptHash.put("firewallInternal","1=1");
       noDeptHash.put("firewallExternal","1=0");
       noDeptHash.put("radiusInternal","1=1");
       noDeptHash.put("radiusExternal","1=0");
       //with no Department for summaryrecords
       noDeptHash.put("internalSrc","1=1");
       noDeptHash.put("externalSrc","1=0");
       noDeptHash.put("externalDst","1=1");
       noDeptHash.put("internalDst","1=0");
    }

    /**
     * Rebuilds all department state from the database. In event-log mode it returns at once and
     * changes nothing. With a department named "Intranet" it builds per-report and per-resource
     * maps; otherwise it builds one shared range list and fragment map.
     */
    private static void loadIntranetSettings()
    {
        try {
        	if(ServerUtil.isEventLog())
        	{
        		return;
        	}
            globalDeptObj=getDepartment();
            if(globalDeptObj.containsTable("Department"))
            {
                deptAdded=true;
                // The presence of a department named exactly "Intranet" is what selects per-report
                // mode.
                Criteria intCrit = new Criteria(new Column("Department","DEPT_NAME"),"Intranet",0);
                String dept =  null;
                try
            	{
                  // A failed lookup is swallowed and leaves dept null, which selects all-devices
                  // mode.
                  dept = (String)globalDeptObj.getValue("Department","DEPT_NAME",intCrit);
            	}
                catch(Exception ee)
            	{
            		//ignore coz DEPT_NAME=Intranet will not be there
            	}
                if(dept == null)
                {
                	// All-devices mode: one range list and one fragment map serve every resource,
                	// so the per-report and per-resource maps are reset to empty.
                	allDevices=true;
                	allDevicesRange=fillCriteriaRange(globalDeptObj);
                	allReportHash=fillCriteriaHash(globalDeptObj);
                	reportHash=new FixedHashMap(200);
                    resourceHash=new FixedHashMap(200);
                }
                else
                {
                	allDevices=false;
                	allDevicesRange=new ArrayList();
                	allReportHash=new HashMap();
                	// Builds fragments for the report rows this criteria selects, then one range
                	// list per resource.
                	Criteria crit=new Criteria(new Column("ReportConfig","REPORTID"),null,1);
                	DataObject reportObj=getReportObject(crit);
                    reportHash=fillReportHash(globalDeptObj, reportObj);
                    resourceHash=fillResourceHash(globalDeptObj);
                    // Adds to the existing resToReportHash without clearing it, so mappings from
                    // earlier loads remain unless a row overwrites them.
                    loadResToReportConfig();
                }
            }
            else
            {
            	// need to make it false if no Dept is present
            	// Ex : User removes Dept and restart server
            	deptAdded=false;
            }
        LOGGER.log(Level.INFO," Department Details ::deptAdded :"+deptAdded+" allDevices:"+allDevices);
        printReportHash(reportHash);
        printHash(resourceHash);
        printRange(allDevicesRange);
        LOGGER.log(Level.INFO,"AllDevices Hash: "+allReportHash);
        }
        catch(Exception ee)
        {
            // Failures are only printed; fields assigned before the failure keep their new values.
            ee.printStackTrace();
        }
    }

    /**
     * Logs each resource as "key::start-end,start-end". Every value must be a List of long[2], or
     * the casts throw.
     */
    private static void printHash(HashMap resourceHash)
    {
        LOGGER.log(Level.INFO,"Resource Hash ::");
        Iterator iter=resourceHash.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry=(Map.Entry) iter.next();
            List list=(List)entry.getValue();
            Iterator listIter=list.iterator();
            StringBuffer buffer=new StringBuffer();
            while(listIter.hasNext())
            {
                long [] range=(long [])listIter.next();
                buffer.append(range[0]);
                buffer.append("-");
                buffer.append(range[1]);
                if(listIter.hasNext())
                {
                    buffer.append(",");
                }
            }
            LOGGER.log(Level.INFO,entry.getKey()+"::"+buffer.toString() );
        }
    }

    private static void printReportHash(HashMap reportHash)
    {
        LOGGER.log(Level.INFO,"Report Hash ::");
        Iterator iter=reportHash.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry=(Map.Entry) iter.next();
            LOGGER.log(Level.INFO,entry.getKey()+"::"+entry.getValue());
        }
    }

    /**
     * Logs ranges as "start-end" pairs joined by commas.
     */
    private static void printRange(List allDeviceRange)
    {
        StringBuffer buffer=new StringBuffer();
        Iterator iter=allDeviceRange.iterator();
        while(iter.hasNext())
        {
            long [] range=(long [])iter.next();
            buffer.append(range[0]);
            buffer.append("-");
            buffer.append(range[1]);
            if(iter.hasNext())
            {
                buffer.append(",");
            }
        }
        LOGGER.log(Level.INFO,"All Devices Range ::"+buffer.toString() );
    }

    /**
     * Per-report mode only. It rebuilds one report's fragments and merges them into reportHash. A
     * report with no resource linked to a department produces no entry, so any older entry for it
     * stays.
     */
    public static void loadIntranetSettingsForReport(Long reportId)
    {
        if(!deptAdded || allDevices)
        {
            return;
        }
        Criteria crit=new Criteria(new Column("ReportConfig","REPORTID"),reportId,0);
        DataObject reportObj=getReportObject(crit);
        HashMap tempHash=fillReportHash(globalDeptObj,reportObj);
        reportHash.putAll(tempHash);
        printReportHash(reportHash);
    }

    public static boolean allDevices()
    {
        return allDevices;
    }

    /**
     * In all-devices mode it stores a ResToDept row linking rid to the first Department row,
     * mirrors that row in globalDeptObj, and copies the range list of whichever resourceHash entry
     * iteration yields first. In per-report mode it only records rid to reportId. Nothing happens
     * when no department exists.
     */
    public static void loadIntranetSettingsForResource(Long rid,Long reportId)
    {
        if(!deptAdded)
        {
            return;
        }
        if (allDevices)
        {
            try
            {
                DataObject obj=DataAccess.constructDataObject();
                Row row=new Row("ResToDept");
                row.set("RID",rid);
                Row deptRow=globalDeptObj.getRow("Department");
                row.set("DEPT_ID",deptRow.get("DEPT_ID"));
                obj.addRow(row);
                // The database insert comes first; if it throws, the in-memory copies stay
                // unchanged.
                DataAccess.add(obj);
                globalDeptObj.addRow(row);
                Iterator iter=resourceHash.entrySet().iterator();
                // When resourceHash is empty nothing is copied and control falls through to the
                // log call; the early return skips that call.
                if(iter.hasNext())
                {
                    Map.Entry entry=(Map.Entry) iter.next();
                    resourceHash.put(rid,entry.getValue()); //adding first resource
                    return;
                }
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
        }
        else
        {
            // This mapping is what lets live reports that carry only RESOURCEID find their report
            // fragments later.
            resToReportHash.put(rid,reportId);
        }
        printHash(resourceHash);
    }

    /**
     * Later lookups for this report find no entry and fall back to noDeptHash.
     */
    public static void removeReportConfig(Long reportId)
    {
        reportHash.remove(reportId);
    }

    /**
     * Deletes every ResToDept row for the resource, then rebuilds all department state, because
     * the cached ranges and fragments derive from those rows.
     */
    public static void removeResToDept(Object rid)
    {
        try
        {
            Criteria crit = new Criteria(new Column("ResToDept","RID"),rid,0);
            DataAccess.delete(crit);
            loadIntranetSettings();
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Fills context with workingHours and then one set of fragments, using the first case that
     * applies: an interface-specific map, noDeptHash when no department exists, allReportHash in
     * all-devices mode, else the per-report map. For example, reportId "null" with RESOURCEID "42"
     * looks up 42 in resToReportHash and then that report in reportHash. Any missing step gives
     * noDeptHash.
     */
    public static void getReportIntranetDetails(Map context)
    {
        context.put("workingHours", getWorkingHours());
        // Runs before the department checks, so a cached interface map wins even when no
        // departments exist.
        if(checkForInterfaceLiveReport(context)) {
            return;
        }
        if(!deptAdded)
        {
            context.putAll(noDeptHash);
            return;
        }
        if(allDevices)
        {
            context.putAll(allReportHash);
            return;
        }
        Long reportIdLong=null;
        Object reportId=context.get("reportId");
        try
        {
            // The report id can arrive as the text "null" as well as a real null.
            if(reportId==null || "null".equals(reportId.toString())) //for live report rid should be coming
            {
                Object resObject=context.get("RESOURCEID");
                if(resObject==null || "null".equals(resObject.toString()))
                {
                    context.putAll(noDeptHash);
                    return;
                }
                // A non-numeric id throws NumberFormatException, which the catch below turns into
                // noDeptHash.
                Long resId=new Long(resObject.toString());
                reportIdLong=(Long)resToReportHash.get(resId);
            }
            else
            {
                reportIdLong=new Long(reportId.toString());
            }
            if(reportIdLong==null)
            {
                context.putAll(noDeptHash);
                return;
            }
            HashMap temp=(HashMap)reportHash.get(reportIdLong);
            if(temp==null)
            {
                context.putAll(noDeptHash);
            }
            else
            {
                context.putAll(temp);
            }

        }
        catch (Exception ee)
        {
            ee.printStackTrace();
            context.putAll(noDeptHash);
        }
    }

    /**
     * Skipped only when the Context property is "event"; it defaults to "fw". Each InterfaceInfo
     * row becomes a fragment map under "rid_ifIndex". Rows with no network use the fixed default
     * ranges. Existing keys are overwritten and other keys kept.
     */
    private static void loadInterfaceInfoToMemory() {
    	if(!"event".equals(System.getProperty("Context","fw"))) {
	    	//load interface info details for fw from server startup
	    	try {
	    		SelectQueryImpl query = new SelectQueryImpl(new Table("InterfaceInfo"));
	    		query.addSelectColumn(new Column("InterfaceInfo", "*"));

	    		DataObject doo = DataAccess.get(query);
	    		Iterator itr = doo.getRows("InterfaceInfo");
	    		while(itr.hasNext()) {
	    			HashMap tempMap = new HashMap();
	    			Row row = (Row) itr.next();
	    			// A null RID or IF_INDEX throws at toString; the catch sits outside the loop,
	    			// so the remaining rows are not loaded.
	    			Long resId = (Long)row.get("RID");
	    			Long ifId = (Long)row.get("IF_INDEX");
	    			String hashKey = resId.toString()+"_"+ifId.toString();
	    			String ifIP = (String) row.get("IF_IP");
	    			String ifNetwork = (String) row.get("IF_NETWORK");
	    			String ifNetmask = (String) row.get("IF_NETMASK");
	    			// Null or empty network selects the fixed default fragments instead of parsing
	    			// the row.
	    			if(ifNetwork == null || "".equals(ifNetwork)) {
	    				tempMap = populateReservedPrivateNetworkRange();
	    			} else {
	    				tempMap = populateNetworkRangeFromInput(resId, ifIP, ifNetwork, ifNetmask);
	    			}
	    			interfaceCriteriaHash.put(hashKey, tempMap);
	    		}
	    	} catch(Exception ee) {
	    		ee.printStackTrace();
	    	}
    	}
    }

    /**
     * Replaces the cached fragments for one interface. Unlike the startup loader, only a null
     * network selects the defaults; an empty string goes to populateNetworkRangeFromInput. A
     * non-numeric resId throws NumberFormatException to the caller.
     */
    public static void updateInterfaceCriteriaHash(
    		String resId, String ifIndex, String ifIP, String network, String netmask) {
    	//this method handles new interface added from interfaceinfo entry
    	//and edited interface info entry with network details
    	deleteInterfaceCriteriaFromMemory(resId, ifIndex);
    	HashMap tempHash = new HashMap();
    	if(network == null) {
    		tempHash = populateReservedPrivateNetworkRange();
    	} else {
    		tempHash = populateNetworkRangeFromInput(new Long(resId), ifIP, network, netmask);
    	}
    	String ifKey = resId+"_"+ifIndex;
    	interfaceCriteriaHash.put(ifKey, tempHash);
    }

    /**
     * With an ifIndex it removes one key. With null it removes every interface the database still
     * lists for the resource, so it must run before those InterfaceInfo rows are deleted.
     */
    public static void deleteInterfaceCriteriaFromMemory(String resId, String ifIndex) {
    	if(ifIndex != null) {
    		String ifKey = resId+"_"+ifIndex;
    		interfaceCriteriaHash.remove(ifKey);
    	} else {
    		try {
    			SelectQueryImpl query = new SelectQueryImpl(new Table("InterfaceInfo"));
    			query.addSelectColumn(new Column("InterfaceInfo", "*"));
    			Criteria crit = new Criteria(new Column("InterfaceInfo","RID"),new Long(resId),0);
    			query .setCriteria(crit);
        		DataObject doo = DataAccess.get(query);
        		Iterator itr = doo.getRows("InterfaceInfo");
        		while(itr.hasNext()) {
        			Row row = (Row) itr.next();
        			Long ifId = (Long)row.get("IF_INDEX");
        			String ifKey = resId+"_"+ifId.toString();
        			interfaceCriteriaHash.remove(ifKey);
        		}
    		} catch(Exception ee) {
    			ee.printStackTrace();
    		}
    	}
    }
    /**
     * Only applies when ifIndex is present and not "0". The resource id comes from the report's
     * ResourcesToReportConfig row, not from RESOURCEID in the context. Returns true only if a
     * cached map was copied into the context.
     */
    private static boolean checkForInterfaceLiveReport(Map reportCtxt) {
    	//Populate Criteria Hash for live reports if already present in memory
    	if(reportCtxt.get("ifIndex") != null) {
	    	// ifIndex must be a String; any other type throws ClassCastException, which reaches
	    	// getReportIntranetDetails outside its try.
	    	String ifValue = (String)reportCtxt.get("ifIndex");
	    	if(!"0".equals(ifValue)) {
	    		Long resourceId = getResourceIdFromMap(reportCtxt);
	    		if(resourceId != null) {
	    			HashMap ifCritHash = new HashMap();
	    			String ifKey = resourceId.toString()+"_"+ifValue;
	    			if(interfaceCriteriaHash.containsKey(ifKey)) {
	    				ifCritHash = (HashMap)interfaceCriteriaHash.get(ifKey);
	    				reportCtxt.putAll(ifCritHash);
	    				return true;
	    			}
	    		}
	    	}
    	}
    	return false;
    }
    /**
     * Returns the RESOURCEID of the first ResourcesToReportConfig row for the context's report, or
     * null when there is no usable reportId or the query fails.
     */
    private static Long getResourceIdFromMap(Map reportCtxt) {
    	Object reportId = reportCtxt.get("reportId");
    	if(reportId != null) {
    		String repoId = reportId.toString();
    		if(!"null".equals(repoId) && !"".equals(repoId)) {
    			// Sits outside the try, so a non-numeric reportId throws NumberFormatException to
    			// the caller.
    			Long repoIdLong=new Long(repoId);
    			try {
	    			SelectQuery query = new SelectQueryImpl(new Table("ResourcesToReportConfig"));
	    			query.addSelectColumn(new Column("ResourcesToReportConfig","*"));
	    			Criteria crit = new Criteria(new Column("ResourcesToReportConfig","REPORTID"),repoIdLong,0);
	    			query.setCriteria(crit);
	    			DataObject doo = DataAccess.get(query);
	    			Long resId = (Long)doo.getFirstValue("ResourcesToReportConfig","RESOURCEID");
	    			return resId;
    			} catch(Exception ee) {
    				ee.printStackTrace();
    			}
    		}
    	}
    	return null;
    }
    /**
     * Fixed fragments for an interface without a configured network: source ids in three constant
     * spans, or at or above 4294967295 (addressCount), count as internal. Only four keys are set,
     * so internalDst and externalDst are absent. The externalSrc value tests DEST_ID, the same
     * shape populateNetworkRangeFromInput gives that key.
     */
    private static HashMap populateReservedPrivateNetworkRange() {
    	HashMap tempMap = new HashMap();
    	String []paramNames = {"internalSrc","externalSrc","firewallInternal","firewallExternal"};
    	String []paramValues = {"((SRC_ID  between 167772160 and 184549375) or "+
    			"(SRC_ID  between 2886729728 and 2887778303) or "+
    			"(SRC_ID  between 3232235520 and 3232301055) or (SRC_ID >= 4294967295))",
    			"((DEST_ID  between 167772160 and 184549375) or "+
    	        "(DEST_ID  between 2886729728 and 2887778303) or "+
    	        "(DEST_ID  between 3232235520 and 3232301055) or (DEST_ID >= 4294967295))",
    	        "((FirewallRecords.SRC_ID  between 167772160 and 184549375) or "+
    	        "(FirewallRecords.SRC_ID  between 2886729728 and 2887778303) or "+
    	        "(FirewallRecords.SRC_ID  between 3232235520 and 3232301055) or "+
    	        "(FirewallRecords.SRC_ID >= 4294967295))",
    	        "((FirewallRecords.SRC_ID  < 167772160 or "+
    	        "FirewallRecords.SRC_ID  > 184549375) and "+
    	        "(FirewallRecords.SRC_ID < 2886729728 or "+
    	        "FirewallRecords.SRC_ID  > 2887778303) and "+
    	        "(FirewallRecords.SRC_ID < 3232235520 or "+
    	        "FirewallRecords.SRC_ID  > 3232301055) and "+
    	        "(FirewallRecords.SRC_ID < 4294967295))"};
    	// paramNames and paramValues are parallel arrays, so their lengths and order must match.
    	for(int i=0;i<paramNames.length;i++) {
    		tempMap.put(paramNames[i], paramValues[i]);
    	}
    	return tempMap;
    }

    /**
     * Builds fragments from comma-separated lists of networks, netmasks and interface IPs. Each
     * network becomes an inclusive numeric range from IPRange.getMinMaxLong. The firewall
     * fragments always include every network. The internalSrc and externalSrc keys include a
     * network when its interface IP is intranet, or when the resource's report has no cached
     * fragments; otherwise that report's external fragments are used instead.
     */
    private static HashMap populateNetworkRangeFromInput(
    		Long resId, String ifIp, String network, String netmask) {
    	HashMap tempMap = new HashMap();
    	StringBuffer internalSrcBuffer = new StringBuffer();
    	StringBuffer externalSrcBuffer = new StringBuffer();
        StringBuffer firewallInternal = new StringBuffer();
        StringBuffer firewallExternal = new StringBuffer();
        internalSrcBuffer.append("(");
        externalSrcBuffer.append("(");
        firewallInternal.append("(");
        firewallExternal.append("(");
        String []ifIps = ifIp.split(",");
        String []networks = network.split(",");
        String []netmasks = netmask.split(",");
        String deviceExternalSrc = "";
        String deviceExternalDst = "";
        boolean minOneInternal=false;
    	for(int i=0;i<networks.length;i++) {
    		network = networks[i];
    		// Same-index pairing only when the counts match; otherwise the first element serves
    		// every network. For example, two networks with one netmask both use netmasks[0], and
    		// two networks with three netmasks also fall back to netmasks[0].
    		netmask = netmasks.length == networks.length ? netmasks[i]: netmasks[0];
			ifIp = ifIps.length == networks.length?ifIps[i]:ifIps[0]; 
    		long array[] = IPRange.getMinMaxLong(network, netmask);
    		// With no departments, or in all-devices mode with an empty range list, this answers
    		// true, so every network counts as internal.
    		boolean isInternal=isInIntranetRange(resId, ifIp);
    		LOGGER.log( Level.INFO, "Interface ip :::::"+ifIp+" is internal :::::"+isInternal);
    		if(isInternal)
    		{
    			internalSrcBuffer.append("(SRC_ID  between "+array[0]+" and "
						+array[1]+") or ");
    			externalSrcBuffer.append("(DEST_ID  between "+array[0]+" and "
						+array[1]+") or ");
    			minOneInternal=true;
    		}
    		else
    		{
    			//normalising network points to external for the dept rules 
    			Long reportIdLong = (Long) resToReportHash.get(resId);
    			//reportIdLong can be null when report is not created
    			HashMap deptHash = (HashMap) reportHash.get(reportIdLong);
    			if(deptHash!=null)
    			{
    				deviceExternalSrc=(String)deptHash.get("externalSrc");
    				deviceExternalDst=(String)deptHash.get("externalDst");
    			}
    			else
    			{
    				internalSrcBuffer.append("(SRC_ID  between "+array[0]+" and "
    						+array[1]+") or ");
    				externalSrcBuffer.append("(DEST_ID  between "+array[0]+" and "
    						+array[1]+") or ");
    			}
    		}
            // The first term has no joiner: internal terms are joined with " or ", external ones
            // with " and ".
            firewallInternal.append( (i>0?" or ":"")+"((FirewallRecords.SRC_ID  between "+array[0]+" and "+
     				array[1]+") or (FirewallRecords.SRC_ID >= "+addressCount+"))");
     		firewallExternal.append((i>0?" and ":"")+"((FirewallRecords.SRC_ID  < "+array[0]+" or "+
 					"FirewallRecords.SRC_ID > "+array[1]+") and "+
 							"(FirewallRecords.SRC_ID < "+addressCount+"))");
    	}
    	// Each appended range ends in " or ", and this closing term completes the chain. With no
    	// ranges added the result is "((SRC_ID >= 4294967295))".
    	internalSrcBuffer.append("(SRC_ID >= "+addressCount+"))");
    	externalSrcBuffer.append("(DEST_ID < "+addressCount+"))");
    	firewallInternal.append(")");
    	firewallExternal.append(")");
    	
    	//check if everything is external
    	if(!"".equals(deviceExternalSrc))
    	{
    		// The report's external fragment is OR-ed with the interface ranges only when there
    		// are several networks and at least one was internal; otherwise the report fragments
    		// replace them.
    		if(networks.length > 1 && minOneInternal) // at least one rule is internal
    		{
    			tempMap.put("internalSrc",(deviceExternalSrc+" or "+ internalSrcBuffer.toString()));
    			tempMap.put("externalSrc",(deviceExternalDst+" or "+ externalSrcBuffer.toString()));
    		}
    		else
    		{
    			tempMap.put("internalSrc",deviceExternalSrc);
    			tempMap.put("externalSrc",deviceExternalDst);
    		}
    	}
    	else
    	{
    		tempMap.put( "internalSrc",(internalSrcBuffer.toString()));
    		tempMap.put( "externalSrc",(externalSrcBuffer.toString()));
    	}
    	tempMap.put("firewallInternal",(firewallInternal.toString()));
    	tempMap.put("firewallExternal",(firewallExternal.toString()));
    	return tempMap;
    }

    /**
     * Returns false only when a non-empty range list exists for the resource and the address lies
     * outside every inclusive range. A missing department, a null or unmapped resource, or a res
     * that is neither String nor Long all give true. For example, with ranges [[100,200]] an
     * address value of 150 gives true and 250 gives false.
     */
    public static boolean isInIntranetRange(Object res,String ip)
    {
        if(!deptAdded || res==null)
        {
            return true;
        }
        List longList=null;
        if(allDevices)
        {
        	longList = allDevicesRange;
        }
        else
        {
            if(res instanceof String)
            {
                // A String res is treated as a resource name and turned into an id through
                // LaCacheManager.
                Object ridObj=LaCacheManager.getInstance().getResourceID((String)res);
                if(ridObj!=null)
                {
                    Long rid=new Long(ridObj.toString());
                    longList=(List)resourceHash.get(rid);
                }
            }
            else if(res instanceof Long)
            {
                longList=(List)resourceHash.get(res);
            }
        }

        if(longList!=null && (longList.size()!=0))
        {
            long toBeChecked=IPRange.getAddrLong(ip);
            // A converted address below 1 is treated as internal.
            if(toBeChecked<1)
            {
                return true;
            }
            int size=longList.size();
            for(int i=0;i<size;i++)
            {
            	long [] array=(long [])longList.get(i);
                if(toBeChecked>=array[0] && toBeChecked<=array[1])
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Maps each ResToDept RID to the ranges of the rows tied to that row. A resource listed twice
     * keeps the list from the last row read.
     */
    private static HashMap fillResourceHash(DataObject obj)
    {
        HashMap tempHash=new HashMap();
        try
        {
            Iterator iter=obj.getRows("ResToDept");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                Object deptId=row.get("DEPT_ID");
                Object resId=row.get("RID");
                DataObject subObj = obj.getDataObject(obj.getTableNames(),row);
                List tempRange=fillCriteriaRange(subObj);
                tempHash.put(resId,tempRange);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return tempHash;
    }

    /**
     * Turns Network, IPRange and IPAddress rows, in that order, into long[2] inclusive ranges; a
     * single address becomes [a,a]. An exception stops the scan and returns the ranges gathered so
     * far.
     */
    private static List fillCriteriaRange(DataObject subObj)
    {
    	List list = new ArrayList();
        long [] array;
        String mask;
        String net;
        try
        {
            Iterator iter=subObj.getRows("Network");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                mask=(String)row.get("NETMASK");
                net=(String)row.get("NETWORK_NAME");
                array=IPRange.getMinMaxLong(net,mask);
                list.add(array);
            }
            iter=subObj.getRows("IPRange");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                String start=(String)row.get("START_IP");
                String end=(String)row.get("END_IP");
                array=new long[2];
                array[0]=IPRange.getAddrLong(start);
                array[1]=IPRange.getAddrLong(end);
                list.add(array);
            }
            iter=subObj.getRows("IPAddress");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                // Addresses come from NODE_NAME, converted by IPRange, while fillInAndOut writes
                // NODE_ID straight into SQL.
                String name=(String)row.get("NODE_NAME");
                array=new long[2];
                array[0]=IPRange.getAddrLong(name);
                array[1]=array[0];
                list.add(array);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return list;
    }

    /**
     * For each report, the LAExpression VALUE strings are resource ids. The department data of
     * every such resource that has a ResToDept row is merged, then compiled into one fragment map.
     * Reports with no linked resource get no entry. A null reportObj throws into the catch, giving
     * an empty map.
     */
    private static HashMap fillReportHash(DataObject deptObj,DataObject reportObj)
    {
        HashMap tempHash=new HashMap();
        try
        {
            Iterator iter=reportObj.getRows("ReportConfig");
            while(iter.hasNext())
            {
                DataObject reportDeptObject=null;
                Row row=(Row)iter.next();
                Long reportId=(Long)row.get("REPORTID");
                // Narrows reportObj to the rows tied to this report row, so expressions from other
                // reports are not mixed in.
                DataObject expObj = reportObj.getDataObject(reportObj.getTableNames(),row);
                Iterator expIter=expObj.getRows("LAExpression");
                while(expIter.hasNext())
                {
                    Row expRow=(Row)expIter.next();
                    String rid=(String)expRow.get("VALUE");
                    Criteria crit=new Criteria(new Column("ResToDept","RID"),rid,0);
                    Row resToDeptRow=deptObj.getRow("ResToDept",crit);

                    if(resToDeptRow==null)
                    {
                        continue; // resource doesn't have any dept yet
                    }
                    DataObject temp=deptObj.getDataObject(deptObj.getTableNames(),resToDeptRow);
                    if(reportDeptObject==null)
                    {
                        reportDeptObject=temp;
                    }
                    else
                    {
                        // append merges the next department's rows, so the report's fragments
                        // cover the union of all its resources' departments.
                        reportDeptObject.append(temp);
                    }
                }
                if(reportDeptObject!=null)
                {
                    tempHash.put(reportId,fillCriteriaHash(reportDeptObject));
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return tempHash;
    }

    /**
     * Joins the five report and filter tables, keeping only LAExpression rows whose COLUMN_NAME is
     * RESOURCEID, and adds the caller's report criteria. Returns null if the query fails.
     */
    private static DataObject getReportObject(Criteria reportCrt)
    {
        try
        {
            List tableNames=Arrays.asList(new String [] {"ReportConfig","ReportConfigToFilters",
                "Filters","FilterToLAExpression","LAExpression"});
            boolean [] boolArray={false,false,false,false,false};
            Criteria crit=new Criteria(new Column("LAExpression","COLUMN_NAME"),"RESOURCEID",0);
            crit=crit.and(reportCrt);
            SelectQuery sq= QueryConstructor.get(tableNames,boolArray,crit);
            DataObject result=DataAccess.get(sq);
            return result;
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            return null;
        }
    }

    /**
     * Runs fillInAndOut twice: once on the FirewallRecords.SRC_ID column, keeping only its two
     * source fragments, and once with the default SRC_ID and DEST_ID columns, keeping all four.
     */
    private static HashMap fillCriteriaHash(DataObject obj)
    {
        HashMap tempHash=new HashMap();
        String [] result=null;
        result=fillInAndOut(obj,"FirewallRecords.SRC_ID",null);
        tempHash.put("firewallInternal",result[0]);
        tempHash.put("firewallExternal",result[1]);

        result=fillInAndOut(obj,null,null);
        tempHash.put("internalSrc",result[0]);
        tempHash.put("externalSrc",result[1]);
        tempHash.put("internalDst",result[2]);
        tempHash.put("externalDst",result[3]);
        return tempHash;
    }

    /**
     * Builds four SQL conditions over the Network, IPAddress and IPRange rows. "Internal" ORs
     * membership tests and "external" ANDs non-membership tests. firstTime marks whether the
     * opening "( " has been written. For example, one network spanning 100 to 200 gives
     * internalSrc "( (SRC_ID  between 100 and 200 ) or (SRC_ID >= 4294967295) )" and externalSrc
     * "( (SRC_ID  < 100 or SRC_ID  > 200) and (SRC_ID < 4294967295) )".
     */
    private static String [] fillInAndOut(DataObject department,String srcColumn,String dstColumn)
    {
        if(srcColumn==null)
        {
            srcColumn="SRC_ID";
        }
        if(dstColumn==null)
        {
            dstColumn="DEST_ID";
        }
        String internalSrc=null,internalDst=null,externalDst=null,externalSrc=null;
        StringBuffer internalSrcBuffer=new StringBuffer();
        StringBuffer internalDstBuffer=new StringBuffer();
        StringBuffer externalSrcBuffer=new StringBuffer();
        StringBuffer externalDstBuffer=new StringBuffer();
        boolean firstTime=true;
        Iterator iter=null;
        Criteria crit=null;

        try
        {
            iter=department.getRows("Network");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                String net=(String)row.get("NETWORK_NAME");
                String mask=(String)row.get("NETMASK");
                long [] array=IPRange.getMinMaxLong(net,mask);
                // Networks that IPRange cannot turn into a range are skipped.
                if(array==null)
                {
                    continue;
                }
                if(firstTime)
                {
                    internalSrcBuffer.append("( ("+srcColumn+"  between "+array[0]+" and "+array[1]+" )");
                    internalDstBuffer.append("( ("+dstColumn+"  between "+array[0]+" and "+array[1]+" )");
                    externalSrcBuffer.append("( ("+srcColumn+"  < "+array[0]+" or "+
                    srcColumn+"  > "+array[1]+")");
                    externalDstBuffer.append("( ("+dstColumn+"  < "+array[0]+" or "+
                    dstColumn+"  > "+array[1]+")");
                    firstTime=false;
                }
                else
                {
                    internalSrcBuffer.append(" or ("+srcColumn+"  between "+array[0]+
                    " and "+array[1]+" )");
                    internalDstBuffer.append(" or ("+dstColumn+"  between "+array[0]+
                    " and "+array[1]+" )");
                    externalSrcBuffer.append(" and ("+srcColumn+"  < "+array[0]+" or "+
                    srcColumn+"  > "+array[1]+")");
                    externalDstBuffer.append(" and ("+dstColumn+"  < "+array[0]+" or "+
                    dstColumn+"  > "+array[1]+")");
                }
            }

            iter=department.getRows("IPAddress");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                // NODE_ID goes into the SQL text as it is; a null value throws, and the catch
                // replaces all four results with the defaults.
                String ip = row.get("NODE_ID").toString();
                if(firstTime)
                {
                    internalSrcBuffer.append("( ("+srcColumn+"  = "+ip+" ) ");
                    internalDstBuffer.append("( ("+dstColumn+"  = "+ip+" ) ");
                    externalSrcBuffer.append("( ("+srcColumn+"  != "+ip+" )");
                    externalDstBuffer.append("( ("+dstColumn+"  != "+ip+" )");
                    firstTime=false;
                }
                else
                {
                    internalSrcBuffer.append(" or ("+srcColumn+"  = "+ip+" )");
                    externalSrcBuffer.append(" and ("+srcColumn+"  != "+ip+" )");
                    internalDstBuffer.append(" or ("+dstColumn+"  = "+ip+" )");
                    externalDstBuffer.append(" and ("+dstColumn+"  != "+ip+" )");
                }
            }

            iter=department.getRows("IPRange");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                String start=(String)row.get("START_IP");
                String end=(String)row.get("END_IP");
                // Range ends are converted to numbers, matching the numeric SRC_ID and DEST_ID
                // columns.
                start=IPRange.getAddrLong(start)+"";
                end=IPRange.getAddrLong(end)+"";

                if(firstTime)
                {
                    internalSrcBuffer.append("( ("+srcColumn+"  between "+start+" and "+end+")");
                    externalSrcBuffer.append("( ("+srcColumn+"  < "+start+" or "+srcColumn+"  > "+end+")");
                    internalDstBuffer.append("( ("+dstColumn+"  between "+start+" and "+end+")");
                    externalDstBuffer.append("( ("+dstColumn+"  < "+start+" or "+dstColumn+"  > "+end+")");
                    firstTime=false;
                }
                else
                {
                    internalSrcBuffer.append(" or ("+srcColumn+"  between "+start+" and "+end+")");
                    externalSrcBuffer.append(" and ("+srcColumn+"  < "+start+" or "+srcColumn+"  > "+end+")");
                    internalDstBuffer.append(" or ("+dstColumn+"  between "+start+" and "+end+")");
                    externalDstBuffer.append(" and ("+dstColumn+"  < "+start+" or "+dstColumn+"  > "+end+")");
                }
            }

            // With no usable rows the results match noDeptHash: every source internal and every
            // destination external.
            if(firstTime) //loop not traveled
            {
                internalSrc="1=1";
                externalSrc="1=0";
                externalDst="1=1";
                internalDst="1=0";
            }
            else
            {
                String defInternalSrc=" or ("+srcColumn+" >= "+addressCount+")";
                String defExternalSrc=" and ("+srcColumn+" < "+addressCount+")";
                internalSrcBuffer.append(defInternalSrc+" )");
                externalSrcBuffer.append(defExternalSrc+" )");
                internalSrc=internalSrcBuffer.toString();
                externalSrc=externalSrcBuffer.toString();

                // The destination side is the reverse of the source side: ids at or above
                // addressCount count as external destinations and are excluded from internal ones.
                String defExternalDst=" or ("+dstColumn+" >= "+addressCount+")";
                String defInternalDst=" and ("+dstColumn+" < "+addressCount+")";
                externalDstBuffer.append(defExternalDst+" )");
                internalDstBuffer.append(defInternalDst+" )");

                internalDst=internalDstBuffer.toString();
                externalDst=externalDstBuffer.toString();
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            // Any failure discards the partial buffers and returns the no-department defaults.
            internalSrc="1=1";
            externalSrc="1=0";
            externalDst="1=1";
            internalDst="1=0";
        }
        return (new String [] {internalSrc,externalSrc,internalDst,externalDst});
    }

    /**
     * Rebuilds department state and then the interface fragments, holding the class monitor and
     * fillObject. Other callers of loadIntranetSettings, such as removeResToDept and
     * populateResToDept, do not take these monitors.
     */
    public static synchronized void clearInAndOut()
    {
    	synchronized(fillObject)
        {
            LOGGER.log(Level.INFO," Hey "+Thread.currentThread().getName()+" cleared my Department Hash :::");
            // Must run before the interface reload, because interface fragments read the
            // department maps and flags.
            loadIntranetSettings();
            //load interface info details for fw from server startup
            loadInterfaceInfoToMemory();
        }
    }

    /**
     * A resource listed in several rows keeps the report id of the last row read.
     */
    private static void loadResToReportConfig()
    {
        try
        {
            SelectQuery query=new SelectQueryImpl(new Table("ResourcesToReportConfig"));
            query.addSelectColumn(new Column("ResourcesToReportConfig","*"));
            DataObject obj=DataAccess.get(query);
            Iterator iter=obj.getRows("ResourcesToReportConfig");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                resToReportHash.put(row.get("RESOURCEID"),row.get("REPORTID"));
            }
            LOGGER.log(Level.INFO," ResToReportHash "+resToReportHash);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    public static boolean isDeptAdded()
    {
        return deptAdded;
    }

    /**
     * Loads every department selected by this DEPT_ID criteria, with its child tables.
     * Synchronized on the class, the same monitor clearInAndOut holds.
     */
    public static synchronized DataObject getDepartment()
    {
        Criteria crt=new Criteria(new Column("Department","DEPT_ID"),new Long(-1),1);
        return getDepartment(crt);
    }

    /**
     * Returns null on failure; loadIntranetSettings and populateResToDept then throw inside their
     * own catch blocks.
     */
    private static DataObject getDepartment(Criteria crt)
    {
        try
        {
            ArrayList tableNames=new ArrayList();
            boolean [] boolArray={false,true,true,true,true};
            tableNames.add("Department");
            tableNames.add("IPAddress");
            tableNames.add("Network");
            tableNames.add("IPRange");
            tableNames.add("ResToDept");
            SelectQuery sq= QueryConstructor.get(tableNames,boolArray,crt);
            DataObject result=DataAccess.get(sq);
            return result;
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            return null;
        }
    }

    /**
     * Uses range[0] and range[1] as the two DEPT_ID bounds, so the array needs at least two
     * elements; a null range returns null.
     */
    public static DataObject getDepartment(Long [] range)
    {
        if(range==null)
        {
            return null;
        }
        Criteria crtStart=new Criteria(new Column("Department","DEPT_ID"),range[0],4);
        Criteria crtEnd=new Criteria(new Column("Department","DEPT_ID"),range[1],6);
        return getDepartment(crtStart.and(crtEnd));
    }

    /**
     * Runs only when departments exist and no ResToDept rows do. It renames every Department row
     * to "All_Devices", because the update has no criteria, and links every Firewall resource to
     * the first department id. Because the new name is not "Intranet", the reload that follows
     * selects all-devices mode.
     */
    public static void populateResToDept()
    {
        try
        {
            DataObject obj=getDepartment();
            if(!obj.containsTable("Department"))
            {
                LOGGER.log(Level.INFO," No Departments Added");
                return;
            }
            if(obj.containsTable("ResToDept"))
            {
                LOGGER.log(Level.INFO," ResToDept already UPDATED");
                return;
            }
            UpdateQuery uQuery=new UpdateQueryImpl("Department");
            uQuery.setUpdateColumn("DEPT_NAME","All_Devices");
            DataAccess.update(uQuery);

            Long deptId=(Long)obj.getFirstValue("Department","DEPT_ID");
            SelectQuery query=new SelectQueryImpl(new Table("Resources"));
            query.addSelectColumn(new Column("Resources","*"));
            Criteria crit=new Criteria(new Column("Resources","RESOURCETYPE"),"Firewall",0);
            query.setCriteria(crit);
            DataObject resObj=DataAccess.get(query);
            if(resObj.isEmpty())
            {
                return;
            }
            DataObject result=DataAccess.constructDataObject();
            Iterator iter=resObj.getRows("Resources");
            while(iter.hasNext())
            {
                Row row=(Row)iter.next();
                Row deptRow=new Row("ResToDept");
                deptRow.set("RID",row.get("RESOURCEID"));
                deptRow.set("DEPT_ID",deptId);
                result.addRow(deptRow);
            }
            DataAccess.add(result);
            LOGGER.log(Level.INFO," DB Successfully updated with ResToDept table ::"+result);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        // Reached after a successful insert or after an exception, but not after any of the early
        // returns.
        loadIntranetSettings();
    }

    /**
     * Reads working hours and both DNS settings in one query and applies each row that exists. The
     * DNS values go to DNSResolverThread even if the query failed, using the defaults "1" and
     * "5000".
     */
    private static void loadWorkHourFromDatabase()
    {
        try
        {
            SelectQuery query=new SelectQueryImpl(new Table("SystemConfigurations"));
            query.addSelectColumn(new Column("SystemConfigurations","*"));
            Criteria workHourCri=new Criteria(new Column("SystemConfigurations","CONF_NAME"),"workingHours",0);
            Criteria dnsOptionCri=new Criteria(new Column("SystemConfigurations","CONF_NAME"),"dnsOption",0);
            Criteria dnsMemoryCri=new Criteria(new Column("SystemConfigurations","CONF_NAME"),"dnsMemory",0);
            Criteria totalCri=workHourCri.or(dnsOptionCri).or(dnsMemoryCri);
            query.setCriteria(totalCri);
            try {
                DataObject obj=PersistenceDBUtil.getPersistence().get(query);
                Row workHourRow=obj.getRow("SystemConfigurations",workHourCri);
                if(workHourRow!=null)
                {
                    // Only the text is stored; the hour lists are rebuilt later by
                    // populateWorkNonWorkList in the static initializer.
                    setWorkingHours((String)workHourRow.get("CONF_VALUE"));
                    LOGGER.log(Level.INFO,"Working Hours ::"+ workingHours);
                }
                Row dnsOptionRow=obj.getRow("SystemConfigurations",dnsOptionCri);
                if(dnsOptionRow!=null)
                {
                    dnsOption=(String)dnsOptionRow.get("CONF_VALUE");
                    LOGGER.log(Level.INFO,"DNS Configuration Option ::"+ dnsOption);
                }
                Row dnsMemoryRow=obj.getRow("SystemConfigurations",dnsMemoryCri);
                if(dnsMemoryRow!=null)
                {
                    dnsMemory=(String)dnsMemoryRow.get("CONF_VALUE");
                    LOGGER.log(Level.INFO,"DNS Configuration Memory ::"+dnsMemory);
                }
            } catch (DataAccessException e) {
                e.printStackTrace();
            }
            
            DNSResolverThread.getInstance().setDNSThreadValues(Integer.parseInt(dnsOption), Integer.parseInt(dnsMemory));
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Stores the text only; it leaves workHourList and nonworkHourList unchanged.
     */
    public static void setWorkingHours(String workingHours)
    {
        SYNC.lock();
        try {
            DepartmentUtil.workingHours = workingHours;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SYNC.unlock();
        }
    }

    public static String getWorkingHours()
    {
        SYNC.lock();
        try {
            return DepartmentUtil.workingHours;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SYNC.unlock();
        }
        return null;
    }

    /**
     * Returns the current list object; setHourListDetails later swaps in a new one instead of
     * editing it.
     */
    public static ArrayList <Integer> getWorkHourList()
    {
        SYNC.lock();
        try {
            return DepartmentUtil.workHourList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SYNC.unlock();
        }
        return null;
    }

    public static ArrayList <Integer> getNonWorkHourList()
    {
        SYNC.lock();
        try {
            return DepartmentUtil.nonworkHourList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SYNC.unlock();
        }
        return null;
    }

    /**
     * Expands each "from-to" pair into inclusive hours, so "9-11,13-13" gives 9, 10, 11 and 13.
     * Malformed pieces are printed and skipped, and duplicates are kept. An empty string parses
     * nothing, which leaves all 24 hours non-working. It reads workingHours without taking SYNC.
     */
    public static void populateWorkNonWorkList(){
        List<Integer> hourList=new ArrayList<Integer>();
        String []fromTOSplit = workingHours.split(",");
        for (String s : fromTOSplit) {
            String []limits = s.split("-");
            try {
                Integer from = Integer.parseInt(limits[0]);
                Integer to = Integer.parseInt(limits[1]);
                while (from <= to) {
                    hourList.add(from);
                    ++from;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        setHourListDetails(hourList);
    }

    /**
     * Checks only for a dnsOption row. If it is absent, rows for both settings are inserted;
     * otherwise both are updated, and a missing dnsMemory row then stays missing. Memory and the
     * resolver change only after the database writes succeed.
     */
    public static void updateDNSConfigurations(String newDNSOption,String newDNSMemory) {
        try {
            SelectQuery select=new SelectQueryImpl(new Table("SystemConfigurations"));
            select.addSelectColumn(new Column("SystemConfigurations","*"));
            Criteria crit=new Criteria(new Column("SystemConfigurations","CONF_NAME"),"dnsOption",0);
            select.setCriteria(crit);
            DataObject dObj= DataAccess.get(select);
            if (dObj.isEmpty())
            {
                DataObject doo=DataAccess.constructDataObject();
                Row row1=new Row("SystemConfigurations");
                row1.set("CONF_NAME","dnsOption");
                row1.set("CONF_VALUE",newDNSOption);
                doo.addRow(row1);
                Row row2=new Row("SystemConfigurations");
                row2.set("CONF_NAME","dnsMemory");
                row2.set("CONF_VALUE",newDNSMemory);
                doo.addRow(row2);
                DataAccess.add(doo);
            } else {
                UpdateQuery query=new UpdateQueryImpl("SystemConfigurations");
                Criteria crt=new Criteria(new Column("SystemConfigurations","CONF_NAME"),"dnsOption",0);
                query.setCriteria(crt);
                query.setUpdateColumn("CONF_VALUE",newDNSOption);
                DataAccess.update(query);
                query=new UpdateQueryImpl("SystemConfigurations");
                crt=new Criteria(new Column("SystemConfigurations","CONF_NAME"),"dnsMemory",0);
                query.setCriteria(crt);
                query.setUpdateColumn("CONF_VALUE",newDNSMemory);
                DataAccess.update(query);
            }
            LOGGER.log(Level.INFO,"Latest DNS Setup Configuartion Details:::::::dnsOption::::"+newDNSOption+":::dnsMemory:::"+newDNSMemory);
            dnsOption = newDNSOption;
            dnsMemory = newDNSMemory;
            // The fields are assigned before parsing, so a non-numeric value leaves them holding
            // the new text while the resolver keeps its old settings.
            DNSResolverThread.getInstance().setDNSThreadValues(Integer.parseInt(dnsOption), Integer.parseInt(dnsMemory));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns one {FROM, TO} object per pair, values kept as text; "9-12,14-17" gives
     * [{"FROM":"9","TO":"12"},{"FROM":"14","TO":"17"}]. A piece without "-" throws
     * ArrayIndexOutOfBoundsException, which the outer catch turns into a null result.
     */
    public static JSONArray getFromToWorkingHours(){
        SYNC.lock();
        try {
            JSONArray res = new JSONArray();
            String[] fromTOSplit = DepartmentUtil.getWorkingHours().split(",");
            for (String s : fromTOSplit) {
                JSONObject fromTOLimits = new JSONObject();
                String[] limits = s.split("-");
                try {
                    fromTOLimits.put("FROM", limits[0]);
                    fromTOLimits.put("TO", limits[1]);
                    res.put(fromTOLimits);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SYNC.unlock();
        }
        return null;
    }

    /**
     * Validates the text, rebuilds both hour lists, normalises the text and writes it to the
     * database, all under SYNC. Invalid input returns false with nothing changed. For example,
     * "14-16,9-10,15-17" becomes the hours 9, 10 and 14 to 17, stored as "9-10,14-17".
     */
    public static boolean setWorkingHourDetails(String string) {
        SYNC.lock();
        try {
            List<Integer> workHour=new ArrayList<Integer>();
            if(!checkWorkingHour(string,workHour)){
                return false;
            }
            setHourListDetails(workHour);
            DepartmentUtil.workingHours=removeDuplicateHours(workHour);
            // Issues only an UPDATE, so nothing is saved when no workingHours row exists.
            updateWorkingHours();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            SYNC.unlock();
        }
    }

    /**
     * Sorts the list in place, then merges runs of consecutive hours. For [9,10,14,15,16,17] it
     * emits "9-10," then "14-17," and trims the last comma. A lone hour becomes "n-n". It expects
     * a non-empty list without repeats, which checkWorkingHour supplies; a repeated hour would
     * give overlapping pieces such as "9-9,9-10".
     */
    private static String removeDuplicateHours(List<Integer> hours) {
        String ranges="";
        int length=hours.size();
        int rstart ,rend ,i;
        Collections.sort(hours);
        for(i=1;i<=length;i++)
        {
            rstart = hours.get(i-1);
            rend = rstart;
            while(i < length && (hours.get(i) - hours.get(i-1)) == 1) {
                rend = hours.get(i++);
            }
            ranges=ranges+(rstart==rend?(rstart+"-"+rstart+","):(rstart+"-"+rend+","));
        }
        return ranges=ranges.substring(0,ranges.length()-1);
    }


    /**
     * Writes the current workingHours text through PersistenceDBUtil. When called from
     * setWorkingHourDetails, its getWorkingHours call re-enters SYNC.
     */
    public static void updateWorkingHours() {
        try {
            UpdateQuery query=new UpdateQueryImpl("SystemConfigurations");
            Criteria crt=new Criteria(new Column("SystemConfigurations","CONF_NAME"),"workingHours",0);
            query.setCriteria(crt);
            query.setUpdateColumn("CONF_VALUE",workingHours);
            PersistenceDBUtil.getPersistence().update(query);
            LOGGER.log(Level.INFO,"Latest WorkingHours Configuartion Details::::::: "+ DepartmentUtil.getWorkingHours());
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    /**
     * Builds new lists: the working hours, sorted, and 0 to 23 minus those hours, sorted. An hour
     * outside 0 to 23 appears only in the working list.
     */
    private static void setHourListDetails(List<Integer> workHour) {
        SYNC.lock();
        try
        {
            workHourList=new ArrayList <Integer>();
            // Copies ALLHOURS so that removeAll below never shrinks the shared template.
            nonworkHourList=new ArrayList <Integer>(ALLHOURS);
            DepartmentUtil.workHourList.addAll(workHour);
            DepartmentUtil.nonworkHourList.removeAll(workHourList);
            Collections.sort(workHourList);
            Collections.sort(nonworkHourList);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            SYNC.unlock();
        }
    }

    /**
     * Adds each hour of each inclusive pair to workHour once, even when pairs overlap. It returns
     * false on a reversed pair such as "17-9", a non-number or a missing "-", possibly after a
     * partial fill that the caller discards. Hours are not checked against 0 to 23.
     */
    private static boolean checkWorkingHour(String workingHours,List<Integer> workHour) {
        String []fromTOSplit = workingHours.split(",");
        for (String s : fromTOSplit) {
            String []limits = s.split("-");
            try {
                Integer from = Integer.parseInt(limits[0]);
                Integer to = Integer.parseInt(limits[1]);
                if(from > to)
                {
                    return false;
                }
                while (from <= to) {
                    if(!workHour.contains(from)){
                        workHour.add(from);
                    }
                    ++from;
                }
            }catch(Exception e){
                return false;
            }
        }
        return true;
    }
}
