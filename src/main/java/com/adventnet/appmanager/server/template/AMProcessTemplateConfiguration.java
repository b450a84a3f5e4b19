/*
 * Builds the monitor lists that a process template screen offers, on top of
 * AMTemplateConfiguration, whose templateid and getMonitorChooser() steer the queries.
 * getAllServerList runs one SQL query for server monitors of resource group SYS plus guest VMs
 * found in CollectData. It filters them by the caller's privileges and by availability from the
 * fault event cache, then groups them by subgroup. When a template is open with monitor chooser 1,
 * it also leaves out monitors already tied to the template and returns those in a second map.
 * getAllServerTypeList lists server subgroups, paired with the template's chosen type when the
 * chooser is 0.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AMProcessTemplateConfiguration extends AMTemplateConfiguration{

	/**
	 * Static, so the attribute details are shared by every instance and fetched once through
	 * super.getAttributeDetails(0); a null result is fetched again on the next call.
	 */
	private static Map attributeDetails=null;
	@Override
	public Map getAttributeDetails() {
		if(attributeDetails!=null) {
			return attributeDetails;
		}
		attributeDetails = super.getAttributeDetails(0);
		return attributeDetails;
	}

	@Override
	public List getAllAvailableServerList(String resourcetype) {
		return getAllAvailableServerList(resourcetype, null);
	}

	@Override
	public List getAllAvailableServerList(String resourcetype, HttpServletRequest request) {
		return getAllServerList(resourcetype, request, true);
	}

	@Override
	public List getAllServerList(String resourcetype) {
		return getAllServerList(resourcetype, null);
	}
	
	@Override
	public List getAllServerList(String resourcetype, HttpServletRequest request) {
		return getAllServerList(resourcetype, request, false);
	}
	
	/**
	 * Returns a two-element list: index 0 maps a subgroup to a map of RESOURCEID to display name
	 * for monitors that can still be picked, and index 1 maps the template's selected server type
	 * to the monitors already chosen. The resourcetype argument does not enter the queries. Errors
	 * are printed, and whatever was gathered so far is returned.
	 */
	public List getAllServerList(String resourcetype, HttpServletRequest request, boolean onlyUpServers){
		List returnlist=new ArrayList();
		ResultSet serverResult= null;
		Map<String,Map> availableserverlist=new LinkedHashMap();
		Map<String, Map> selectedserverlist=new LinkedHashMap();
		// Both maps are added first and filled in place, so the caller gets the list even if a
		// query throws.
		returnlist.add(availableserverlist);
		returnlist.add(selectedserverlist);
		// Collects every accepted monitor across subgroups; it is published later under
		// "All-Monitors".
		Map allserverlist=new LinkedHashMap();
		try{
			String privilegeCondition = "";
			boolean isUserResourceEnabled = false;
			String loginUserid = null;
			// With no request, as in the overloads that pass null, no privilege filter is applied.
			// For a privileged user, either the per-user resource table is joined or the query is
			// limited to the resource ids from getResourceIdentity.
			if(request != null && Constants.isPrivilegedUser(request)){
				if(Constants.isUserResourceEnabled()){
					isUserResourceEnabled = true;
					loginUserid = Constants.getLoginUserid(request);
				} else {
					Vector resids = Constants.getResourceIdentity(request.getRemoteUser());
					privilegeCondition =" and "+EnterpriseUtil.getCondition("RESOURCEID", resids);
				}
			}
			// Picks servers whose type belongs to resource group SYS, leaving out the Unknown and
			// AS400/iSeries subgroups and any subgroup listed as a monitor type name.
			String allserverquery="select SUBGROUP,RESOURCEID,amo.DISPLAYNAME DISPNAME,amo.TYPE RESTYPE from AM_ManagedObject amo, AM_ManagedResourceType amrt where amo.TYPE=amrt.RESOURCETYPE and amrt.RESOURCEGROUP='SYS' "+" and SUBGROUP NOT IN ( "+"'Unknown','AS400/iSeries') and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES)"+privilegeCondition; // No I18N
		        
				if(isUserResourceEnabled){
					allserverquery = "select SUBGROUP,amo.RESOURCEID,amo.DISPLAYNAME DISPNAME,amo.TYPE RESTYPE from AM_USERRESOURCESTABLE, AM_ManagedObject amo, AM_ManagedResourceType amrt where AM_USERRESOURCESTABLE.RESOURCEID=amo.RESOURCEID and AM_USERRESOURCESTABLE.USERID ="+loginUserid+" and amo.TYPE=amrt.RESOURCETYPE and amrt.RESOURCEGROUP='SYS' "+" and SUBGROUP NOT IN ( "+"'Unknown','AS400/iSeries') and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES)";
				}
			// The UNION adds VirtualMachine and XenServerVM monitors whose resource name appears
			// in CollectData, with CollectData's RESOURCETYPE as their subgroup, so guests sort
			// into server groups; rows are ordered by display name.
			if(isUserResourceEnabled){
				allserverquery = "("+allserverquery+") UNION (select CD.RESOURCETYPE as SUBGROUP,amo.RESOURCEID as RESOURCEID,amo.DISPLAYNAME as DISPNAME,amo.TYPE as RESTYPE  from AM_USERRESOURCESTABLE, CollectData as CD, AM_ManagedObject as amo where AM_USERRESOURCESTABLE.RESOURCEID=amo.RESOURCEID and AM_USERRESOURCESTABLE.USERID = "+loginUserid+" and amo.RESOURCENAME=CD.RESOURCENAME and amo.TYPE IN ('VirtualMachine','XenServerVM') ) order by DISPNAME";
			} else {
			allserverquery="("+allserverquery+") UNION (select CD.RESOURCETYPE as SUBGROUP,amo.RESOURCEID as RESOURCEID,amo.DISPLAYNAME as DISPNAME,amo.TYPE as RESTYPE  from CollectData as CD, AM_ManagedObject as amo where amo.RESOURCENAME=CD.RESOURCENAME and amo.TYPE IN ('VirtualMachine','XenServerVM') "+privilegeCondition+") order by DISPNAME";  // No I18N
			}
			// With a template open in monitor chooser mode 1, the query is rebuilt to drop
			// monitors already associated with the template, or selected for it with a
			// TEMPLATEPROCESSID of at least 10000000. The LEFT JOINs keep every row, and the IS
			// NULL tests keep only rows with no match.
			if(templateid != -1 && getMonitorChooser() == 1){
				String userCondition = isUserResourceEnabled ? " and RESOURCEID IN (select RESOURCEID from AM_USERRESOURCESTABLE where USERID="+loginUserid+")" : privilegeCondition; // No I18N
				allserverquery = "SELECT DISTINCT SUBGROUP,RESOURCEID, AMO.DISPLAYNAME DISPNAME, ATM.MONITORID, AMO.TYPE RESTYPE "+
						"FROM AM_ManagedObject AMO "+ 
						"LEFT JOIN AM_TEMPLATE_MONITOR_ASSOCIATION ATM ON ATM.MONITORID=AMO.RESOURCEID AND ATM.TEMPLATEID="+templateid + " "+
						"LEFT JOIN AM_PROCESS_TEMPLATE_SELECTED_MONITORS SELECTEDMOS ON SELECTEDMOS.MONITORID=AMO.RESOURCEID AND SELECTEDMOS.TEMPLATEID="+templateid+" AND SELECTEDMOS.TEMPLATEPROCESSID>=10000000 "+
						"INNER JOIN AM_ManagedResourceType MRT ON AMO.TYPE=MRT.RESOURCETYPE AND MRT.RESOURCEGROUP='SYS' AND SUBGROUP NOT IN ('Unknown','AS400/iSeries') AND SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES) "+
						"WHERE ATM.MONITORID IS NULL AND SELECTEDMOS.MONITORID IS NULL"+userCondition; // NO I18N
				
				// The VM half excludes only template associations, not entries in
				// AM_PROCESS_TEMPLATE_SELECTED_MONITORS.
				allserverquery = "("+allserverquery+") UNION (select CD.RESOURCETYPE as SUBGROUP,amo.RESOURCEID as RESOURCEID,amo.DISPLAYNAME as DISPNAME,atm.MONITORID as MONITORID,amo.TYPE as RESTYPE  from CollectData as CD join AM_ManagedObject as amo "+ "on amo.RESOURCENAME=CD.RESOURCENAME  LEFT OUTER JOIN AM_TEMPLATE_MONITOR_ASSOCIATION atm on atm.MONITORID=amo.RESOURCEID and templateid="+templateid+" "+
						"where amo.TYPE IN ('VirtualMachine','XenServerVM') and atm.MONITORID is NULL"+userCondition+") order by DISPNAME"; // NO I18N
			}
			serverResult=AMConnectionPool.executeQueryStmt(allserverquery);
			while(serverResult.next()){
				String subgroup=serverResult.getString("SUBGROUP"); // No I18N
				// Every subgroup containing "Windows" is collapsed into one group, so two
				// different Windows subgroups end up in a single "Windows" map.
				if(subgroup.indexOf("Windows") != -1){ // Display all windows monitor under single group (Windows Servers)
					subgroup="Windows";
				}
				String resid=serverResult.getString("RESOURCEID");//No I18N
				String displayname=serverResult.getString("DISPNAME");//No I18N
				String restype=serverResult.getString("RESTYPE");//No I18N
				Map serverdetail=(Map)availableserverlist.get(subgroup);
				// The event cache key is the RESOURCEID, an underscore and the availability
				// attribute id of the monitor's type; a monitor with no cached event is left out
				// of every list.
				String availId=AMAttributesCache.getAvailabilityId(restype);
				HashMap eventInfo= FaultUtil.getEventFromCache(resid+"_"+availId);
				if(eventInfo != null){
					String severity = (String)eventInfo.get("SEVERITY");
					// Severity "5" counts as up here. When only up servers are wanted, a row with
					// severity "1" is skipped, while a null severity still passes.
					if(onlyUpServers && severity!=null && !severity.equals("5")){ // No I18N
						continue; // Avoid attaching unavailable monitor to list.
					}
					allserverlist.put(resid,displayname);
					if(serverdetail!=null) {
						serverdetail.put(resid,displayname);
					} else{
						serverdetail=new LinkedHashMap();
						serverdetail.put(resid,displayname);
						availableserverlist.put(subgroup,serverdetail);
					}
				}
			}
			// "All-Monitors" is added only when at least one group exists and this is not an admin
			// server.
			if(availableserverlist.size()>0 && !EnterpriseUtil.isAdminServer()) {
				availableserverlist.put("All-Monitors",allserverlist); // No I18N
			}
			// This second pass fills the selected-monitor map. Because the first query excluded
			// these monitors, it also puts them back into the available map so they can be shown.
			if(templateid != -1 && getMonitorChooser()==1) {
				LinkedHashMap selectedservers=new LinkedHashMap();
				String selectedtypequery="select SERVERTYPE from AM_TEMPLATE_SERVERTYPE_ASSOCIATION where templateid="+templateid;// No I18N
				ResultSet selectedtypeset=null;
				String selectedtype="";
				try {
					selectedtypeset=AMConnectionPool.executeQueryStmt(selectedtypequery);
					// Only the first SERVERTYPE row is read; with none, the type stays the empty
					// string and the selected monitors are keyed under it.
					if(selectedtypeset.next()) {
						selectedtype = selectedtypeset.getString(1);
					}
					selectedserverlist.put(selectedtype,selectedservers);
					// Ensures the selected type has an available group even when no remaining
					// monitor of that type passed the first query.
					if(availableserverlist.get(selectedtype) == null) {
						availableserverlist.put(selectedtype, new LinkedHashMap()); // Provision to place configured monitors of type whose monitor has been deleted
					}
				} catch(Exception exc) {
					exc.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(selectedtypeset);
				}
				// Three UNIONed queries each return id, display name and subgroup in that order,
				// which the loop reads by column position. They cover monitors associated with the
				// template, VirtualMachine guests associated with it (typed through CollectData),
				// and monitors selected with a TEMPLATEPROCESSID of at least 10000000.
				StringBuilder selectedServerQuery = new StringBuilder();
				String serverMonitorsHavingTemplateProcesses = "select DISTINCT MONITORID,amo.DISPLAYNAME,SUBGROUP from AM_TEMPLATE_MONITOR_ASSOCIATION atm ,AM_ManagedObject amo, AM_ManagedResourceType amrt where amrt.RESOURCETYPE=amo.TYPE and atm.MONITORID=amo.RESOURCEID and TEMPLATEID="+templateid; // No I18N
				selectedServerQuery.append("("+serverMonitorsHavingTemplateProcesses+")").append(" UNION "); // No I18N
				String guestOSVMsQuery = "select amo.RESOURCEID as MONITORID,amo.DISPLAYNAME as DISPLAYNAME,CD.RESOURCETYPE as SUBGROUP from CollectData as CD, AM_ManagedObject as amo,AM_TEMPLATE_MONITOR_ASSOCIATION as atm where amo.RESOURCENAME=CD.RESOURCENAME and amo.TYPE='VirtualMachine' and atm.MONITORID=amo.RESOURCEID and atm.TEMPLATEID="+templateid;// No I18N
				selectedServerQuery.append("("+guestOSVMsQuery+")").append(" UNION "); //No I18N
				String discoveryConfiguredServerIDs = "SELECT DISTINCT AMO.RESOURCEID, AMO.DISPLAYNAME, MRT.SUBGROUP FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS SELECTEDMO, AM_ManagedObject AMO, AM_ManagedResourceType MRT WHERE SELECTEDMO.MONITORID=AMO.RESOURCEID AND AMO.TYPE=MRT.RESOURCETYPE AND SELECTEDMO.TEMPLATEPROCESSID >= 10000000 AND SELECTEDMO.TEMPLATEID="+templateid; //No I18N
				selectedServerQuery.append("("+discoveryConfiguredServerIDs+")");
				ResultSet selectedserverset=null;
				try {
					selectedserverset=AMConnectionPool.executeQueryStmt(selectedServerQuery.toString());
					while(selectedserverset.next()) {
						String selectedMonitorID = selectedserverset.getString(1);
						selectedservers.put(selectedMonitorID,selectedserverset.getString(2));
						String servertype=selectedserverset.getString(3);
						// When the template's type is "All-Monitors", each selected monitor is
						// also filed under its own subgroup. Otherwise it is added to the
						// "All-Monitors" group, which is the allserverlist map when that was
						// published, or else a new map.
						if(selectedtype.equalsIgnoreCase("All-Monitors")) { // No I18N
							Map availabledetails=(Map)availableserverlist.get(servertype);
							if(availabledetails==null) {
								availabledetails=new LinkedHashMap();
								availableserverlist.put(servertype, availabledetails);
							}
							availabledetails.put(selectedMonitorID, selectedserverset.getString(2));
						} else {
							Map allmonitorprops=(Map)availableserverlist.get("All-Monitors"); // No I18N
							if(allmonitorprops==null) {
								allmonitorprops=new LinkedHashMap();
								availableserverlist.put("All-Monitors",allmonitorprops); // No I18N
							}
							allmonitorprops.put(selectedMonitorID, selectedserverset.getString(2));
						}
					}
				} catch(Exception exc) {
					exc.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(selectedserverset);
				}
			} 
		}catch(Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(serverResult); 
		}     
		return returnlist;	
	}

	@Override
	public HashMap getAllServerTypeList() {
		ResultSet serverTypeSet=null;
		PreparedStatement serverTypePs=null;
		int i=1;
		HashMap servertypemap=new LinkedHashMap();
    	ArrayList<String> unSupportedList = Constants.getUnSupportedAsList();
    	// For the CLOUD category, resource types from getUnSupportedAsList are excluded with one
    	// placeholder each.
    	String servertypeqry = "select DISTINCT SUBGROUP,NULL from AM_ManagedResourceType where "+"RESOURCEGROUP='SYS' " +"and SUBGROUP NOT IN ( 'Unknown','AS400/iSeries') and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES)"+(Constants.getCategorytype().equals("CLOUD")?" AND RESOURCETYPE"+DBQueryUtil.getNotInPreparedStmt(unSupportedList.size()):" ")+"order by SUBGROUP";//NO I18N
    			if(templateid != -1 && getMonitorChooser() == 0){
    				servertypeqry = "select DISTINCT SUBGROUP,SERVERTYPE from AM_ManagedResourceType amt LEFT OUTER JOIN AM_TEMPLATE_SERVERTYPE_ASSOCIATION ats on amt.SUBGROUP=ats.SERVERTYPE and TEMPLATEID=? where "+"RESOURCEGROUP='SYS' "+"and SUBGROUP NOT IN ( 'Unknown','AS400/iSeries') and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES)"+(Constants.getCategorytype().equals("CLOUD")?" AND RESOURCETYPE"+DBQueryUtil.getNotInPreparedStmt(unSupportedList.size()):" ")+"order by SUBGROUP";//NO I18N
    			}
    	
    	try {
			serverTypePs=AMConnectionPool.getPreparedStatement(servertypeqry);
			// The template id must be bound before the unsupported types, because TEMPLATEID=?
			// appears in the join ahead of the NOT IN list. Example: template 5 in mode 0 under
			// CLOUD with two unsupported types binds 5 at index 1 and the types at 2 and 3.
			if(templateid != -1 && getMonitorChooser() == 0){
				serverTypePs.setInt(i++, templateid);
			}
    		if(Constants.getCategorytype().equals("CLOUD")){ // No I18N
    		for(String type : unSupportedList){
    			serverTypePs.setString(i++, type);
    		}
    		}
    		
    		// The LinkedHashMap keeps the SUBGROUP order of the query's order by clause.
    		serverTypeSet=AMConnectionPool.executeQuery(serverTypePs);
    		while(serverTypeSet.next()) {
    			String availabletype=serverTypeSet.getString(1);
    			String selectedtype=serverTypeSet.getString(2);
    			servertypemap.put(availabletype, selectedtype);
    		}
    	} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(serverTypeSet,serverTypePs);
		}
		return servertypemap;
	}

	
	
}
