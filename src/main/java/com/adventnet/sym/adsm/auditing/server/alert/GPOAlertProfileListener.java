/*
 * Keeps three in-memory caches: alert profile rows, per-profile lists of object GUIDs, and
 * domain-name-to-GUID entries. They are loaded from GPOAlertProfileAPI when the single instance is
 * built and again on refreshGPOAlertMaps. Callers hand audit rows to addInQueue, and a background
 * Action thread swaps the shared queue out under lock. For each row, process gathers the row's GPO
 * GUID plus its domain's GUID, matches them against the cached lists in checkCriteria, builds one
 * alert row per matching profile, runs that profile's actions and stores the alert rows together.
 * The instance comes only from getInstance, whose constructor also starts the worker thread.
 */
package com.adventnet.sym.adsm.auditing.server.alert;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertActionsManager;
import com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.gpo.GPODetailsAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

public class GPOAlertProfileListener
{
	/**
	 * Single instance, created lazily inside getInstance.
	 */
	private static GPOAlertProfileListener gpoAlertProfileListener = null;

	/**
	 * Pending audit rows: addInQueue appends under lock, and the Action thread replaces the whole
	 * list under the same lock, so this reference changes over time.
	 */
	public Queue<Row> gpoQueue = null;
	/**
	 * Profile ID mapped to a column-name-to-value copy of its AUDAlertProfile row.
	 */
	private HashMap<Long,HashMap<String,Object>> gpoAlertProfileMap = null;
	/**
	 * Profile ID mapped to the lower-cased object GUIDs of its criteria rows; profiles with
	 * IS_ENABLED false get no entry.
	 */
	private HashMap<Long,ArrayList<String>> alertGPOMap = null;
	/**
	 * One Properties per domain row, each holding a single domain-name-to-object-GUID entry.
	 */
	private List<Properties> gpoDomainObjectProps = null;
	
	private Action action = null;
	/**
	 * Guards appends to and swaps of gpoQueue; the Action thread object itself serves as the
	 * monitor for wait and notify.
	 */
	private Object lock = new Object();
	public String columnName = "OBJECT_CLASS"; // NO I18n
	static final String [] COLUMNNAMES = { "UNIQUE_ID" , "SETTINGS_ADDED" , "SETTINGS_MODIFIED" , "SETTINGS_REMOVED" };
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("ReportLogger"); // NO I18n
	
	/**
	 * Fills all three caches before starting the Action thread, so the first processed row already
	 * sees loaded criteria. An exception stops the remaining steps and is only printed, in which
	 * case the thread may never start.
	 */
	private GPOAlertProfileListener()
	{
		try 
		{
			gpoQueue = new LinkedList<Row>();	
			alertGPOMap = new HashMap<Long,ArrayList<String>>();  
			gpoDomainObjectProps = new ArrayList<Properties>(); 
			gpoAlertProfileMap = new HashMap<Long,HashMap<String,Object>>(); 
			setGPOAlertProfileRowInMap();
			setAlertGPOMap();
			setGPODomainObjectMap();
			action = new Action();
			action.start();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	   
	/**
	 * Creation happens under the class lock, so concurrent first callers share one instance and
	 * only one Action thread is started.
	 */
	public static GPOAlertProfileListener getInstance()
	{
		synchronized (GPOAlertProfileListener.class)
		{
			if(gpoAlertProfileListener == null)
			{
				gpoAlertProfileListener = new GPOAlertProfileListener();
			}
		}
		return gpoAlertProfileListener;
	}
	
	
	private void setGPOAlertProfileRowInMap()
	{
		try 
		{
			DataObject dataObject = GPOAlertProfileAPI.getGPOAlertProfileDO(null);
			
			if(dataObject != null && !dataObject.isEmpty())
			{
				@SuppressWarnings("unchecked")
				Iterator<?> iterator = dataObject.getRows("AUDAlertProfile");
				
				while(iterator.hasNext())
				{
					HashMap<String,Object> alertProfileMap = new HashMap<String,Object>();
					Row alertProfileRow = (Row)(iterator.next());
					Long alertProfileId = (Long)alertProfileRow.get("ALERT_PROFILE_ID");
					@SuppressWarnings("unchecked")
					List<?> columnList = alertProfileRow.getColumns();
					// Every column is copied, so getAlertProfileMap later returns all profile
					// fields keyed by column name.
					for (Object columnName : columnList)
					{
						alertProfileMap.put((String) columnName, alertProfileRow.get((String) columnName));
					}
					gpoAlertProfileMap.put(alertProfileId, alertProfileMap);
				}				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Setting HashMap<Alert Profile ID, list of lower-cased Object GUIDs> for enabled profiles
	private void setAlertGPOMap()
	{
	    try 
		{
	    	DataObject dataObject = GPOAlertProfileAPI.getAlertCriteriaDO(null);
	    	ArrayList<String> objectList = null;
	    	DataObject alertDO = GPOAlertProfileAPI.getGPOAlertProfileDO(null);
	    	// Collects IDs of profiles whose IS_ENABLED is false; their criteria are skipped
	    	// below.
	    	ArrayList<Long> disableIdList = new ArrayList<Long>();
	    	
			if(alertDO != null)
			{
				@SuppressWarnings("unchecked")
				Iterator<?> iterator = alertDO.getRows("AUDAlertProfile");
				
				while(iterator.hasNext())
				{
					Row alertRow = (Row)(iterator.next());
					Long disableId = (Long)alertRow.get("ALERT_PROFILE_ID");
					Boolean b = (Boolean) alertRow.get("IS_ENABLED");
			    	
			    	if(!b) 
			    	{
			    		disableIdList.add(disableId);
			    	}
				}
			}
	    	
			if(dataObject != null && !dataObject.isEmpty())
			{
				@SuppressWarnings("unchecked")
				Iterator<?> iterator = dataObject.getRows("AUDAlertCriteria");
				
				while(iterator.hasNext())
				{
					Row row = (Row)(iterator.next());
					Long alertProfileId = (Long)row.get("ALERT_PROFILE_ID");
			    	String objectGuid = (String)row.get("OBJECT_GUID");
			    	
			    	// Reuses the list already mapped for this profile, so several criteria rows of
			    	// one profile add to the same list.
			    	if(alertGPOMap.get(alertProfileId) == null)
			    	{
			    		objectList = new ArrayList<String>();
			    	}
			    	else
			    	{
			    		objectList = alertGPOMap.get(alertProfileId);
			    	}
			    	
			    	// GUIDs are stored lower-cased, and process lower-cases incoming GUIDs too, so
			    	// matching ignores case; e.g. "AB-1" is stored as "ab-1".
			    	if(!disableIdList.contains(alertProfileId))
			    	{
				    	objectList.add(objectGuid.toLowerCase());
				    	alertGPOMap.put(alertProfileId, objectList);
			    	} 										
				}				
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
	
	private void setGPODomainObjectMap()
	{
		try 
		{
			DataObject dataObject = GPOAlertProfileAPI.getJoinDO();

			@SuppressWarnings("unchecked")
			Iterator<Row> iterator = dataObject.getRows("ADSMDomainGeneralDetails");
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();				
				Properties properties = new Properties(); 
				  
				// Each domain gets its own Properties holding NAME to OBJECT_GUID;
				// getGPODomainObjectGuid scans them in insertion order.
				properties.setProperty((String)row.get("NAME"),(String)row.get("OBJECT_GUID"));
				gpoDomainObjectProps.add(properties);  
			}
			
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Linear scan that returns the GUID of the first entry whose key equals domainName exactly, or
	 * null when none does. A null domainName makes the Properties lookup throw; the exception is
	 * caught and null is returned.
	 */
	public String getGPODomainObjectGuid(String domainName)
	{
		String objectGuid = null;
		try 
		{
			if(gpoDomainObjectProps ==  null){
				setGPODomainObjectMap(); 
			}

			Iterator<Properties> iterator = gpoDomainObjectProps.iterator();
			while(iterator.hasNext())
			{
				Properties properties = (Properties) iterator.next();
				
				if(properties.containsKey(domainName))
				{
					objectGuid = properties.getProperty(domainName);
					break;
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return objectGuid;
	}
	
	/**
	 * Returns the cached column map for the profile, or null when the ID is not cached, because
	 * the empty map made first is replaced by the get result.
	 */
	public HashMap<String,Object> getAlertProfileMap(Long alertProfileId)
	{
		HashMap<String,Object> alertProfileMap = new HashMap<String,Object>();
		try
		{
			if(gpoAlertProfileMap == null){
				setGPOAlertProfileRowInMap();
			}

			alertProfileMap = gpoAlertProfileMap.get(alertProfileId);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return alertProfileMap;
	}
	
	/**
	 * New empty maps are assigned before reloading, so lookups on other threads during the reload
	 * can find no entries.
	 */
	public void refreshGPOAlertMaps()
	{
		try
		{
			gpoAlertProfileMap = new HashMap<Long,HashMap<String,Object>>();
			alertGPOMap = new HashMap<Long,ArrayList<String>>();
			gpoDomainObjectProps = new ArrayList<Properties>();
			setGPOAlertProfileRowInMap();
			setAlertGPOMap();
			setGPODomainObjectMap();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Appends under lock, then wakes the Action thread, which waits on its own monitor whenever it
	 * finds the swapped queue empty.
	 */
	public void addInQueue(Row auditInfoRow)
	{
		try {
			synchronized (lock)
			{
				gpoQueue.add(auditInfoRow);
			}
			synchronized (action) 
			{
	            action.notify();
	        }

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void process(Row alertProfileRow)
	{
		logger.log(Level.INFO, "alertProfileRow :"+alertProfileRow); // NO I18n
		try {
			if(alertProfileRow != null)
			{
				Vector<Row> alertRowVector = new Vector<Row>();
				
				// A missing OBJECT_GUID becomes "-" instead of failing on toLowerCase.
				String gpoGUID = alertProfileRow.get("OBJECT_GUID")!=null?((String) alertProfileRow.get("OBJECT_GUID")).toLowerCase():"-";  // NO I18n
				String domainGUID = getGPODomainObjectGuid((String)(alertProfileRow.get("DOMAIN_NAME")));  // NO I18n
				
				// The GPO GUID plus, when the domain is known, the domain's GUID, so profiles set
				// on either the GPO or its domain match.
				ArrayList<String> guidList = new ArrayList<String>()
				{
					{
						add(gpoGUID.toLowerCase());
					}
				};
				
				if(domainGUID != null)
				{
					guidList.add(domainGUID.toLowerCase());
				}
				
				// A profile whose list holds both GUIDs is returned twice and is handled twice.
				ArrayList<Long> alertProfileIdList = checkCriteria(guidList);
				
				for(Long alertProfileId : alertProfileIdList)
				{
					AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile(alertProfileId);
					
					// Only when the profile is the first in the list is OBJECT_GUID replaced with
					// the GPO name; the row is shared, so later profiles see the name already set.
					if(alertProfileIdList.indexOf(alertProfileId) == 0)
					{
						alertProfileRow.set("OBJECT_GUID", GPODetailsAPI.getInstance().getGPOName(gpoGUID));  // NO I18n
					}
					
					Row row = AlertProcessManager.getInstance().getAlertRow(alertProfileRow, alertProfile, (String)alertProfileRow.get("DOMAIN_NAME"), 1);  // NO I18n
					
					// Puts this profile's message into the shared row before its actions run, so
					// each action call sees the message built for its own profile.
					alertProfileRow.set("MESSAGE",row.get("ALERT_MESSAGE")); // NO I18n
					// Fills generated values such as ALERT_ID, which is read next and passed to
					// the actions.
					DataAccess.generateValues(row);
					Long alertId = (Long) row.get("ALERT_ID");
					alertRowVector.add(row);
					AlertActionsManager.getInstance().process(alertProfile,alertProfileRow, "",1,alertId);	  // NO I18n					
				}
				
				// All alert rows for one audit row are stored in a single call; nothing is stored
				// when no profile matched.
				if(!alertRowVector.isEmpty())
				{
					FaultManager.addAlertRows(alertRowVector, false);
				}
			}
					
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Bundles profile ID, name and severity with the four COLUMNNAMES values and MESSAGE from the
	 * row, flags IS_GPO true, and keeps the row itself under EVENT_ROW.
	 */
	public HashMap<String,Object> getGPOMap(AlertProfile alertProfile , Row alertProfileRow)
	{
		HashMap<String,Object> map1 = new HashMap<String,Object>();
		
		map1.put("ALERT_PROFILE_ID",alertProfile.getId());  // NO  I18n
		map1.put("ALERT_PROFILE_NAME",alertProfile.getName());  // NO  I18n
		for(String columnName : COLUMNNAMES)
		{
			map1.put(columnName, alertProfileRow.get(columnName));
		}
		map1.put("ALERT_MESSAGE",alertProfileRow.get("MESSAGE"));  // NO  I18n
		map1.put("SEVERITY",alertProfile.getSeverity());  // NO  I18n
		map1.put("IS_GPO",true);  // NO  I18n
		map1.put("EVENT_ROW",alertProfileRow);  // NO  I18n
				
		return map1;
	}
	
	/**
	 * For each GUID in order, adds every profile whose cached list contains it; e.g. GUIDs [g, d]
	 * with profile 5 listing both give [5, 5]. Within one GUID, profile order follows HashMap
	 * iteration.
	 */
	private ArrayList<Long> checkCriteria(ArrayList<String> guidList)
	{
		ArrayList<Long> alertProfileIdList = new ArrayList<Long>();

		try
		{
			if(alertGPOMap == null){
				setAlertGPOMap();
			}

			for(String guid : guidList)
			{
				Set<Long> keySet = alertGPOMap.keySet();
				
				for(Long alertProfileId:keySet)	
				{
					ArrayList<String> list = alertGPOMap.get(alertProfileId);
	
					if(list.contains(guid))
					{
						alertProfileIdList.add(alertProfileId);
					}
				} 
			}	
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return alertProfileIdList;
	}
	
	/**
	 * Creation runs on its own thread, so the caller does not wait for the database work.
	 */
	public void CreateDefaultAlertProfile(String domainName)
	{
		try
		{
			AlertCreation alertCreation = new AlertCreation(domainName);
			alertCreation.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	 /* Alert creation thread */
	class AlertCreation extends Thread
	{
		String domainName = null;
		public AlertCreation(String domainName)
		{
			setName("GPOAlertProfileListener-AlertCreation"); // NO I18n
			this.domainName = domainName;
		}

		public void run()
		{
			try
			{
				GPOAlertProfileAPI.CreateDefaultAlertProfile(domainName);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public synchronized void waitForUpdate(long t)
		{
			try
			{
				super.wait(t);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	 /* Action thread */
	class Action extends Thread
	{
		Queue<Row> queue = null;
		
		public Action()
		{
			setName("GPOAlertProfileListener-Action"); // NO I18n
		}

		/**
		 * Loops forever: takes the whole pending queue in one swap under lock, processes it
		 * outside the lock so producers are not held up, and waits only when the swapped queue was
		 * empty, until addInQueue calls notify. An exception escaping this loop ends the thread.
		 */
		public void run()
		{
			try
			{
				while(true)
				{
					synchronized (lock)
					{
						queue = gpoQueue;       // Copying it to another queue
						gpoQueue = new LinkedList<Row>();      // creating a new queue
					}
					
					if (queue.size() > 0)
					{
						while (!queue.isEmpty())
						{
							Row instanceRow = queue.remove();
							process(instanceRow);
						}
					}
					else
					{
						synchronized (action)
						{
							action.wait();
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public synchronized void waitForUpdate(long t)
		{
			try
			{
				super.wait(t);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
