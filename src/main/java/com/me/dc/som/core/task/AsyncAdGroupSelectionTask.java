/*
 * Runs as a scheduled task that fetches AD group objects for a domain and saves them as the
 * customer's selected groups through the policy DAO. The groups are found either by search text or
 * by listing under a parent GUID. While the task runs, a per-domain map in the org cache holds
 * isAddInProgress "true" and the parent GUID. The finally block sets the flag back to "false"
 * whether the fetch and save succeed or throw.
 */
package com.me.dc.som.core.task;

import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.factory.SoMDaoFactoryProvider;
import com.me.dc.som.factory.SoMPolicyDao;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.cache.MapCacheInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedHashMap;

public class AsyncAdGroupSelectionTask implements SchedulerExecutionInterface {
	private static Logger somLogger = Logger.getLogger("SoMLogger");
	/**
	 * Prefix of the cache key; the lower-cased domain name is appended, so one progress map is
	 * shared per domain whatever the name's case.
	 */
	public static final String AD_SYNC_GROUP_SELECTION_REQUESTS = "AD_SYNC_GROUP_SELECTION_REQUESTS_";
	SoMPolicyDao policyDAOUtil = SoMDaoFactoryProvider.getSoMPolicyDao();

	public void executeTask(Properties taskProps) {
		Long customerID = (Long) taskProps.get("customerID");
		String domainName = (String) taskProps.get("domainName");
		String searchValue = (String) taskProps.get("search");
		String parentGuid = (String) taskProps.get("guid");
		Boolean includeSubOU = (Boolean) taskProps.get("includeAllLevel");
        // domainName is lower-cased outside the try block, so a missing domainName throws before
        // the progress flag is set.
        MapCacheInterface cache = (MapCacheInterface) CacheAccess.getMapImpl().OrgCache.key(AD_SYNC_GROUP_SELECTION_REQUESTS + domainName.toLowerCase());
        HashMap<String, String> inProgressRequests = (HashMap) cache.get();
        // A new map is created and stored only when none is cached; the flag writes that follow go
        // to whichever map object is held here.
        if(inProgressRequests == null) {
            inProgressRequests = new HashMap<>();
            cache.set(inProgressRequests);
        }
        inProgressRequests.put("isAddInProgress", "true");
        if(parentGuid != null) {
            inProgressRequests.put("guid", parentGuid);
        }
		try {
            ArrayList attributeList = new ArrayList();
            attributeList.add("name");
            attributeList.add("objectGUID");
            attributeList.add("distinguishedName");
            attributeList.add("canonicalName");
			DCADAccessAPI dcadAccessAPI = SoMApiFactoryProvider.getDCADAccessAPI();
			List adObjects = null;
			// Blank or whitespace-only search text falls back to listing, and search text is
			// trimmed before use.
			if (searchValue != null && !searchValue.trim().isEmpty()) {
                // The includeAllLevel flag means include sub-OUs, and it is passed negated here.
                adObjects = dcadAccessAPI.searchAndFetchADObject(domainName, parentGuid, 7, attributeList, searchValue.trim(), !includeSubOU);
			} else {
				// Maps the flag to a depth code: true gives 2, false gives 1.
				int includeAllLevel = includeSubOU ? 2 : 1;
                adObjects = dcadAccessAPI.getADObjects(domainName, 7, parentGuid, attributeList, includeAllLevel);
 			}
			List selectedGroups = new ArrayList();
			if (adObjects != null && !adObjects.isEmpty()) {
				Iterator iterator = adObjects.iterator();
				while (iterator.hasNext()) {
					Properties props = (Properties) iterator.next();
					Map group = new HashMap();
					group.put("groupName", props.get("name"));
					group.put("domainName", domainName);
                    group.put("distinguishedName", props.get("distinguishedName"));
					group.put("guid", props.get("objectGUID"));
                    group.put("canonicalPath", props.get("canonicalName"));
					// For an ADAccessProvider, the raw canonicalName is replaced by the location
					// that SoMCoreUtil derives from it and the domain name.
					if(dcadAccessAPI instanceof ADAccessProvider)
                    {
                        group.put("canonicalPath", SoMCoreUtil.getLocation((String) props.get("canonicalName"), domainName));
                    }
					selectedGroups.add(group);
				}
			}
			// Runs even when nothing was fetched, and then passes an empty list.
			policyDAOUtil.addOrUpdateSelectedGroups(customerID,selectedGroups, new MultivaluedHashMap());
		} catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception occurred while selecting computers by parent", ex);
        } finally {
            inProgressRequests.put("isAddInProgress", "false");
        }
	}

}
