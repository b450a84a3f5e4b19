/*
 * Turns the cached results of a network or virtual-host discovery into managed monitors. Selected
 * servers are first added to the topology as nodes and their chosen applications registered. A
 * second pass then resolves each server's resource id, records its discovery status and
 * credentials, and submits data collection to a shared five-thread pool. For virtual-host
 * discovery the host is added, chosen virtual machines are filtered out of a cached command output
 * and added as child resources, and the applications inside those machines are added. The cached
 * JSON for a discovery id is read at the start of an add run and deleted once the run's loops
 * finish.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;


/**
 * Holds one set of helper instances per object, so every method on the same instance shares the
 * topology handle, the report cache reader and the thread pool below.
 */
public class DiscoveryMonitorUtil {

	DiscoveryUtil discoveryUtil = new DiscoveryUtil();
	DiscoveryReportUtil discReportUtil = new DiscoveryReportUtil();
	HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
	Discovery disc = new Discovery();
	/**
	 * Shared by doServerTasks and doApplicationTasks: at most five collection tasks run at once
	 * and the rest queue, so those methods return before collection finishes.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Looked up once when the object is built; addServer and doServerTasks both read and add nodes
	 * through it.
	 */
	TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	ADMUtil admUtil = new ADMUtil();
	AMAttributesDependencyAdder adder= new AMAttributesDependencyAdder();
	AddToSynchronizedTable syntable = AddToSynchronizedTable.getInstance();


	/**
	 * Expects servObj to carry ADD_PROPS.CRED_PROPS with deviceName, ipAddress, netmask and type;
	 * any missing level or failure is caught and only printed, so a caller's loop carries on with
	 * the next device.
	 */
	public void addSelectedServers(JSONObject servObj, long discoveryId) {
		try {
			JSONObject addProps = (JSONObject) ((JSONObject) servObj.get("ADD_PROPS")).get("CRED_PROPS");
			String deviceName = (String) addProps.get("deviceName");
			String ipAddress = (String) addProps.get("ipAddress");
			String netmask = (String) addProps.get("netmask");
			String type = (String) addProps.get("type");
			// The default interface is created before the node is added; addServer removes it
			// again if adding the node throws.
			discoveryUtil.addDefaultInterface(deviceName, ipAddress, netmask);
			Node node = new Node(deviceName, netmask);
			node.setType(type);
			node.setIpAddress(ipAddress);
			try {
				String isAddedStr=addServer(node);
				if(isAddedStr!=null){
					// Success is judged by finding the localized success text inside the returned
					// string. An empty string, which addServer returns when addObject throws,
					// contains no such text and so takes the "already added" branch below.
					boolean isObjAdded =(isAddedStr.trim().indexOf(NmsUtil.GetString("Successfully Added to Database"))!=-1);
					if (isObjAdded) {
						AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : addSelectedServers : DiscoveryID : " + discoveryId + "==> Device " + deviceName + " (" + ipAddress + ") added successfully.");
						long resourceID = hostDiscoveryHandler.getAMMID(deviceName, type) ;
						DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(resourceID,"Added via Network Discovery");
						// Only a fixed set of operating-system type names (matched
						// case-insensitively), plus any type containing the lowercase substring
						// checked last, get a per-monitor polling interval for their subgroup
						// type.
						if(SecurityUtil.isValid(type) && ("AIX".equalsIgnoreCase(type) || "FreeBSD".equalsIgnoreCase(type) || "HP-UX".equalsIgnoreCase(type) || "Linux".equalsIgnoreCase(type) || "Mac OS".equalsIgnoreCase(type) || "Novell".equalsIgnoreCase(type) || "SUN".equalsIgnoreCase(type) || type.toLowerCase().indexOf("windows")!=-1)){
							PerformancePollingUtil.updateDCPollingIntervalForMonitor(Long.valueOf(resourceID),DBQueryUtil.getMonitorSubGroupType(type));
						}
						AppManagerUtil.logMonitorAdditon(String.valueOf(resourceID), "System Operation");
					}
					else{
						AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : addSelectedServers : DiscoveryID :" + discoveryId + "==> Device " + deviceName + " ("+ipAddress+") already added.");
					}
				}else{
					AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : addSelectedServers : DiscoveryID :" + discoveryId + "==> Device " + deviceName + " (" + ipAddress + ") not added.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the managed server's response text when this is an admin server, otherwise adds the
	 * devices locally and returns "true". esxHostName is sent only in the forwarded request and is
	 * skipped when null.
	 */
	public String addSelectedDevicesForVMDiscovery(long discoveryId, String selectedServers, String selectedVMs, String selectedApplications,String esxHostName){
		String res=null;
		if(EnterpriseUtil.isAdminServer){
			org.json.JSONObject json = new org.json.JSONObject();
			// Integer division keeps only the digits above the lowest seven, e.g. a discoveryId of
			// 30000012 selects server id 3, whose host, port and API key frame the request.
			int masId = (int) (discoveryId/10000000);
			Map<String, String> masHostPort = discoveryUtil.getMasDetailsForURL(masId);
			String masHost = masHostPort.get("HOST");
			String masPort = masHostPort.get("PORT");
			String masAPIKey = masHostPort.get("APIKEY");
			try {

				json.put("discoveryID", discoveryId);
				json.put("apikey", masAPIKey);
				json.put("selectedServers", selectedServers);
				json.put("selectedVMs", selectedVMs);
				json.put("selectedApplications", selectedApplications);
				if(esxHostName!=null)
				{
					json.put("esxHostName",esxHostName);
				}
				
				String url = discoveryUtil.frameURLForAddingDevicesInVMDiscovery(masHost, masPort);
				res = EnterpriseUtil.sendRequestAndGetResponse(url, json);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			addDevicesForVMDiscovery(discoveryId, selectedServers, selectedVMs, selectedApplications);
			res = String.valueOf(true);
		}
		return res;
	}
	
	
	
	/**
	 * Works host by host over the selected server keys. Each key must exist in the cached JSON for
	 * this discovery, since servObj is dereferenced without a null check. Any exception leaves the
	 * loop and also skips the final cache deletion.
	 */
	public void addDevicesForVMDiscovery(long discoveryId, String selectedServers, String selectedVMs, String selectedApplications) {
		JSONObject jsonFromCache = discReportUtil.getDevicesJson(discoveryId);

		List<String> serversList = EnterpriseUtil.convertStringToList(selectedServers);
		List<String> vmList = EnterpriseUtil.convertStringToList(selectedVMs);
		List<String> appList = EnterpriseUtil.convertStringToList(selectedApplications);
		// Minutes; it is stored as seconds further down, so 10 becomes 600.
		int poll_interval= 10;
		try {

			org.json.JSONObject discDetails = this.discoveryUtil.getDiscoveryDetailsJSON(discoveryId);
			String host = (String) discDetails.get("virtualHost");
			String port = (String) discDetails.get("virtualPort");
			String userName = (String) discDetails.get("virtualUserName");
			String password = (String) discDetails.get("virtualPassword");
			// The stored password is converted back from its stored form before being handed to
			// insertArgumentsforResource for the host.
			password = Coding.convertFromBase(password);
			String sslVersion = (String) discDetails.get("sslVersion");

			for (int i = 0; i < serversList.size(); i++) {
				String esxHostName = serversList.get(i);
				JSONObject servObj = (JSONObject) jsonFromCache.get(esxHostName);
				JSONObject addProps = (JSONObject) servObj.get("ADD_PROPS");
				String elementName = (String) addProps.get("HOSTNAME");
				String type = (String) addProps.get("HOSTTYPE");
				String isNew = (String) addProps.get("IS_NEW");
				// Stays 0 when the cached IS_NEW flag is not "true". That 0 is then used as the
				// parent id for the VMs and in the scheduling details below.
				int esxResId =0 ;
				if (Boolean.parseBoolean(isNew)) {
					esxResId=this.discoveryUtil.addESXHost(elementName, type, true);
				}
				
				int baseid = 0;
				String amcreated = null;
				String dctype = null;
				String dcclass = null;
				String basetype = null;
				// An empty map leaves baseid at 0 and the four strings null, and those values
				// still go into esxHostDetails.
				Map baseTypeDetails = this.discoveryUtil.getBaseTypeDetailsForHost(type);
				if(!baseTypeDetails.isEmpty()){
					baseid = ((Integer) baseTypeDetails.get("baseId")).intValue();
					amcreated = (String) baseTypeDetails.get("amCreated");
					dctype = (String) baseTypeDetails.get("dcType");
					dcclass = (String) baseTypeDetails.get("dcClass");
					basetype = (String) baseTypeDetails.get("baseType");
				}
				
				// Registration steps run only for hosts added in this run, and in this order:
				// discovery record, script arguments, inter-dependent attributes, connection
				// arguments, type-specific attributes, then performance collection.
				if (Boolean.parseBoolean(isNew)) {
					JSONObject discoveredDevicesInfoObj = (JSONObject) servObj.get("DISCOVERED_DEVICES_INFO");
					Properties discoveredDevicesInfoProps = new Properties();
					discoveredDevicesInfoProps.putAll(discoveredDevicesInfoObj);
					discoveredDevicesInfoProps.put("discoveryID", Long.valueOf(discoveryId));
					discoveredDevicesInfoProps.put("resourceID", Integer.valueOf(esxResId));
					discoveredDevicesInfoProps.setProperty("status", "Added");
					this.discoveryUtil.insertDiscoveredDevicesInfo(discoveredDevicesInfoProps);
					this.discoveryUtil.insertHostDetailsInAMScriptArgsTable(esxResId, elementName, (poll_interval * 60));
					adder.addInterDependentAttributes(esxResId);
					DiscoveryUtil discoveryUtil =this.discoveryUtil;
					discoveryUtil.insertArgumentsforResource(host, port, userName, password, sslVersion, esxResId,baseid,0);
					this.discoveryUtil.addDependentAttributesForESXType("VMWare ESX/ESXi", esxResId);
					DifferentialPollingUtil.handlePerformanceDataCollection("VMWare ESX/ESXi", esxResId, false);
					
				}
				List<String> selectedVMsInEsxHost = null;
				// addSelectedVMs needs the parent's baseid and resource id, so it runs after the
				// host block; its result limits which VMs get applications below.
				if(vmList.size()>0){
					selectedVMsInEsxHost = addSelectedVMs(servObj, vmList,baseid , esxResId, elementName);
				}
				Map<String, String> esxHostDetails = new HashMap<String, String>();
				esxHostDetails.put("resourceid", String.valueOf(esxResId));
				esxHostDetails.put("HostName", elementName);
				esxHostDetails.put("HostType", type);
				esxHostDetails.put("baseType", basetype);
				esxHostDetails.put("baseId", String.valueOf(baseid));
				esxHostDetails.put("amcreated", amcreated);
				esxHostDetails.put("dcClass", dcclass);
				esxHostDetails.put("dcType", dctype);
				// Data collection for the host is scheduled after its VMs are added, whether or
				// not the host was new.
				this.discoveryUtil.scheduleDCForHost(esxHostDetails,true);
				
				if(selectedVMsInEsxHost != null && !selectedVMsInEsxHost.isEmpty()){
					addSelectedApplicationsInVMs(servObj,selectedVMsInEsxHost, appList);
				}
				
			}
			this.discoveryUtil.deleteDiscoveredDevicesJSON(discoveryId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the IPs of the selected VMs that appear in the cached command output. Whatever was
	 * collected before an exception is returned, and the exception is only logged. VM_LIST entries
	 * are objects keyed by VM IP, each holding deviceName, netmask and VM_PROPS.
	 */
	public List<String> addSelectedVMs(JSONObject servObj,List<String> vmList,int baseid, int esxResId, String elementName){
		List<String> selectedVMsInEsxHost = new ArrayList<String>();
		try {
			JSONObject vmAddPropsObj = (JSONObject) servObj.get("VM_ADD_PROPS");
			Map<String,String> vmNamevsVMIp = new HashMap<String,String>();
			Map vmDetMap = new HashMap();
			String outputCommandFromCahce = (String) vmAddPropsObj.get("outputCommand");
			
			if (servObj.containsKey("VM_LIST")) {
				long discoveryId = ((Long) ((JSONObject) servObj.get("DISCOVERED_DEVICES_INFO")).get("discoveryID")).longValue();
				JSONArray vmArray = (JSONArray) servObj.get("VM_LIST");
				for (Object vmObj : vmArray) {
					if (vmObj instanceof JSONObject) {
						JSONObject vmJSONObj = (JSONObject) vmObj;
						for (Object vm : vmJSONObj.entrySet()) {
							// The entry key is the VM's IP, which is the form vmList uses, while
							// the command output below refers to VMs by name; vmNamevsVMIp links
							// the two.
							Map.Entry<String,JSONObject> vmEntry = (Map.Entry)vm;
							String vmIp = ((String)vmEntry.getKey());
							if(vmList.contains(vmIp)){
								JSONObject vmDet = vmEntry.getValue();
								String vmName = (String) vmDet.get("deviceName");
								vmNamevsVMIp.put(vmName, vmIp);
								Map detMap = new HashMap();
								detMap = (Map) vmDet.get("VM_PROPS");
								String netmask = (String) vmDet.get("netmask");
								// The netmask is written into the cached VM_PROPS map itself, and
								// that same map is what vmDetMap passes on to child-resource
								// parsing.
								detMap.put("netmask", netmask);
								vmDetMap.put(vmName, detMap);
							}
						}
					}
				}
				StringBuilder outputCommandStrBuilder = new StringBuilder();
				StringTokenizer newliner = new StringTokenizer(outputCommandFromCahce, "\n");
				String line = null;
				while (newliner.hasMoreTokens()) {
					line = newliner.nextToken();
					// Marker lines and the header line are always kept so the parser still sees
					// the block structure; only data rows are filtered by VM selection.
					if ((line.indexOf("<--childresource") == -1) && (line.indexOf("starts-->") == -1) && (line.indexOf("ends-->") == -1) && (!line.startsWith("Resource Name"))) {
						
						String[] splittedStr = new String[3];
						splittedStr = line.split("\\|");
						String vmNameinOutput = splittedStr[1];
						if(vmList.contains(vmNamevsVMIp.get(vmNameinOutput))){
							selectedVMsInEsxHost.add(vmNamevsVMIp.get(vmNameinOutput));
							outputCommandStrBuilder.append(line).append("\n");
						}
					}else{
						outputCommandStrBuilder.append(line).append("\n");
					}
				}
				String outputCommand1 = outputCommandStrBuilder.toString();
				
				StringTokenizer newliner1 = new StringTokenizer(outputCommand1, "\n");
				String line1 = null;
				Properties discProps = new Properties();
				discProps.setProperty("isADDMDiscovery", "true");
				discProps.setProperty("esxHostName", elementName);
				discProps.put("vmDetailsMap", vmDetMap);
				discProps.put("parentid", Integer.valueOf(esxResId));
				discProps.put("discoveryID", Long.valueOf(discoveryId));
				discProps.put("discUtilInstance", new DiscoveryUtil());
				// The first line is consumed here and passed alongside the tokenizer, which then
				// resumes at the second line inside parseAndAddChildResource; an empty filtered
				// output adds nothing.
				if (newliner1.hasMoreTokens()) {
					line1 = newliner1.nextToken();
					HashMap mondescmap = new HashMap();
					mondescmap.put("parentbaseid", Integer.valueOf(baseid));
					mondescmap.put("parenttype", "VMWare ESX/ESXi");
					mondescmap.put("parentid", Integer.valueOf(esxResId));
					discoveryUtil.parseAndAddChildResource(newliner1, line1, mondescmap, discProps);
				}
				// Resource ids are read back from the discovery records that child-resource
				// parsing wrote. A selected VM without a record gets no entry, and the loop below
				// skips it.
				Map<String, Long> vmIpVsResId = getVMResIdsFromDB(selectedVMsInEsxHost);
				for (Object vmObj : vmArray) {
					if (vmObj instanceof JSONObject) {
						JSONObject vmJSONObj = (JSONObject) vmObj;
						for (Object vm : vmJSONObj.entrySet()) {
							Map.Entry<String,JSONObject> vmEntry = (Map.Entry)vm;
							String vmIpFromCache = ((String)vmEntry.getKey());
							if(selectedVMsInEsxHost.contains(vmIpFromCache) && vmIpVsResId.containsKey(vmIpFromCache)){
								JSONObject vmDet = vmEntry.getValue();
								JSONObject credObj = (JSONObject) vmDet.get("CRED_PROPS");
								Properties authProps = new Properties();
								authProps.putAll(credObj);
								authProps.setProperty("discoveryID", discoveryId+"");
								// Credentials for each VM are tagged with its own resource id and
								// IP before being queued for application discovery.
								authProps.setProperty("id", vmIpVsResId.get(vmIpFromCache)+"");
								authProps.setProperty("ipAddress", vmIpFromCache);
								admUtil.addToADMDiscoveryInfo(authProps);
							}
						}
					}
				}
				
			}
		} catch (Exception e) {
			AMLog.debug("Error occurred in adding selected vms in Esx host resourceid "+esxResId);
			e.printStackTrace();
		}
		return selectedVMsInEsxHost;
	}

		/**
		 * Builds one placeholder per IP, e.g. three IPs give "IN (?,?,?)", then binds them in list
		 * order starting at index 1. If two rows share an IP, the later row read wins. On an
		 * exception the stack trace is printed and the rows read so far are returned.
		 */
		public Map<String, Long> getVMResIdsFromDB(List<String> selectedVMsInEsxHost) {
		Map<String, Long> toReturn = new HashMap<String, Long>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			int numOfVm = selectedVMsInEsxHost.size();
			StringBuilder query = new StringBuilder();
			query.append("SELECT IPADDRESS,RESOURCEID FROM DISCOVEREDDEVICESINFO WHERE IPADDRESS IN (");
			for (int i = 0; i < numOfVm; i++) {
				query.append("?");
				if (i != (numOfVm - 1)) {
					query.append(",");
				}
			}
			query.append(")");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i = 1; i <= numOfVm; i++) {
				ps.setString(i, selectedVMsInEsxHost.get(i - 1));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				toReturn.put(rs.getString("IPADDRESS"), rs.getLong("RESOURCEID"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * All three string parameters must be non-null; an empty string stands for "none" and gives an
	 * empty list.
	 */
	public void  addSelectedDevices(long discoveryId,String selectedServers, String selectedApplications,String unmanageServers){
		JSONObject jsonFromCache = discReportUtil.getDevicesJson(discoveryId);
		
		List<String> serversList = new ArrayList<String>();
		if(!selectedServers.equals("")){
			serversList = EnterpriseUtil.convertStringToList(selectedServers);
		}
		List<String> appList = new ArrayList<String>();
		if(!selectedApplications.equals("")){
			appList = EnterpriseUtil.convertStringToList(selectedApplications);
		}
		List<String> unmanageServersList = new ArrayList<String>();
		if(!unmanageServers.equals("")){
			unmanageServersList = EnterpriseUtil.convertStringToList(unmanageServers);
		}
		
		int serversCount = serversList.size();
		AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : addSelectedDevices : selectedServers :: " + selectedServers + " : selectedApplications : "  + selectedApplications + " : " + unmanageServers);

		// First pass: every device is added to the topology and its selected applications
		// registered before any server task runs, because doServerTasks looks the node up by name
		// and doApplicationTasks reads the app ids that addSelectedApplication stores.
		for (int i = 0; i < unmanageServersList.size(); i++) {
			String device = unmanageServersList.get(i);
			JSONObject servObj = (JSONObject) jsonFromCache.get(device);
			addSelectedServers(servObj, discoveryId);
			// call the method for adding app to APM
			if (appList.size() > 0) {
				addSelectedApplication(servObj, appList);
			}
			
		}
		
		for(int i=0;i<serversCount;i++)
		{
			String servIp = serversList.get(i);
			JSONObject servObj = (JSONObject)jsonFromCache.get(servIp);
			addSelectedServers(servObj, discoveryId);
			//call the method for adding app to APM
			if(appList.size() > 0)
				addSelectedApplication(servObj,appList);
		}
		// Second pass over managed servers: resolve the resource id, update records and start
		// collection, then hand the same id to the application tasks.
		for(int i=0;i<serversCount;i++)
		{
			String servIp = serversList.get(i);
			JSONObject servObj = (JSONObject)jsonFromCache.get(servIp);
			long serverResourceId = doServerTasks(servObj,discoveryId,false);
			try{
				if(appList.size() > 0){
					if(servObj.containsKey("APP_LIST")){
						JSONArray appArray = (JSONArray)servObj.get("APP_LIST");
						doApplicationTasks(servObj, serverResourceId, appList, discoveryId);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		// Devices chosen as unmanaged go through the same steps, with unManage set so they are
		// marked unmanaged and their uptime reset.
		for (int i = 0; i < unmanageServersList.size(); i++) {
			String servIp = unmanageServersList.get(i);
			JSONObject servObj = (JSONObject) jsonFromCache.get(servIp);
			long serverResourceId = doServerTasks(servObj, discoveryId, true);
			try {
				if (appList.size() > 0) {
					if (servObj.containsKey("APP_LIST")) {
						JSONArray appArray = (JSONArray) servObj.get("APP_LIST");
						doApplicationTasks(servObj, serverResourceId, appList, discoveryId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		discoveryUtil.deleteDiscoveredDevicesJSON(discoveryId);
	}

	
	/**
	 * Returns the resolved resource id, or -1 when none is found or an exception occurs before it
	 * is set; nothing is recorded for -1.
	 */
	public long doServerTasks(JSONObject servObj,long discoveryId, boolean unManage){
		long serverResourceId =  -1;	
		try{

			JSONObject credJSON = (JSONObject) ((JSONObject) servObj.get("ADD_PROPS")).get("CRED_PROPS");
			Properties credProps = new Properties();
			credProps.putAll(credJSON);
			String deviceName = (String) credProps.get("deviceName");
			String displayName = (String) credProps.get("DISPLAYNAME");
			String ipAddress = (String) credProps.get("ipAddress");
			String type = (String) credProps.get("type");

			Node addedNode = topoAPI.getNode(deviceName);
			String devType = addedNode.getType();

			// Unknown device types are added as plain nodes
			if(disc.hostProps.containsKey(devType)){
				serverResourceId =hostDiscoveryHandler.getAMMID(deviceName, devType);
			}else{
				AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : doServerTasks : DiscoveryID :" + discoveryId+  " ipAddress :" + addedNode.getIpAddress() + " Device type " + devType + " is not available in Resource types list");
				serverResourceId = hostDiscoveryHandler.getAMMID(deviceName, "Node");
				addedNode.setType("Node");
				}

				if (serverResourceId != -1) {

					Properties updateDiscDevicesInfo = new Properties();
					updateDiscDevicesInfo.setProperty("devName", deviceName);
					updateDiscDevicesInfo.setProperty("ipAddress", ipAddress);
					updateDiscDevicesInfo.setProperty("discoveryID", discoveryId + "");
					updateDiscDevicesInfo.setProperty("resourceID",
							serverResourceId + "");
					updateDiscDevicesInfo.setProperty("status", "Added");
					// The icon is chosen by the cached type rather than the topology type, falling
					// back to the unknown-monitor image.
					String imgPath = this.disc.hostProps.getProperty(type) != null ? this.disc.hostProps
							.getProperty(type)
							: "/images/icon_monitors_unknown.gif";
					updateDiscDevicesInfo.setProperty("imgPath", imgPath);
					updateDiscDevicesInfo.setProperty("app_discovery_mode", credProps.getProperty("app_discovery_mode", "0"));
					discoveryUtil.updateDiscoveredDevicesInfo(updateDiscDevicesInfo);
					credProps.setProperty("credentialPassed", "true");
					credProps.setProperty("discoveryID", discoveryId + "");
					credProps.setProperty("id", serverResourceId + "");
					long credId = -1;
					// An absent CREDENTIALID or the value "-1" leaves credId at -1. Credential
					// rows for credId are merged in either way, but the credential-to-resource
					// mapping is only added for a real id.
					if (credProps.containsKey("CREDENTIALID")
							&& !((String) credProps.get("CREDENTIALID")).equals("-1")) {
						credId = Long.parseLong((String) credProps.get("CREDENTIALID"));
					}
					CredentialManagerUtil credUtil = new CredentialManagerUtil();
					Properties credPropsFromDB = new Properties();
					credPropsFromDB = credUtil.rowNameVsValue(credId);
					credProps.putAll(credPropsFromDB);
					JSONObject serverDcProps = (JSONObject) servObj.get("SERVER_DC_PROPS");
					Properties dcProps = new Properties();
					dcProps.putAll(serverDcProps);
					Properties serverdcProps = discoveryUtil.getDcProps(displayName, deviceName);
					credProps.putAll(serverdcProps);
					if (credId != -1) {
						credUtil.addToCredentialToResourceMap(credId,(int)serverResourceId);
					}
					
					// Unmanaged servers are switched off for collection and, if they have a
					// nonzero uptime record, have it set to 0.
					if(unManage){
						DataCollectionControllerUtil.updateUnManageMonitors(null, serverResourceId+"");
						updateAmMoDowntimeData(serverResourceId);
					}
					// devType keeps the topology's original value even after retyping, so
					// collection is skipped only when both devType and the cached type are exactly
					// the same value and it equals "node" ignoring case, e.g. "Node" and "Node".
					if(!"node".equalsIgnoreCase(devType) || !devType.equals(type)){
						admUtil.addToADMDiscoveryInfo(credProps);
						executorService.execute(new PerformDataCollection(credProps));
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		return serverResourceId;
	}
	
	/**
	 * Touches the row only when it exists and its UPTIME is not already 0; a resource without a
	 * row is left alone.
	 */
	public void updateAmMoDowntimeData(long resourceId){
		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT UPTIME FROM AM_MO_DowntimeData WHERE RESID = ?");
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				if((rs.getLong("UPTIME")) != 0){
					ps2 = AMConnectionPool.getPreparedStatement("update AM_MO_DowntimeData set UPTIME = ? WHERE RESID = ?");
					ps2.setLong(1, 0L);
					ps2.setLong(2, resourceId);
					AMConnectionPool.executeUpdateStmt(ps2);
					AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : updateAmMoDowntimeData : Updating AM_MO_DowntimeData table with UPTIME = 0 for ResourceId : "+resourceId);
				}
			}
		} catch (Exception e) {
			AMLog.logDiscoveryInfo("DiscoveryMonitorUtil : updateAmMoDowntimeData : Exception occurred while inserting data into AM_MO_DowntimeData table for ResourceId : "+ resourceId);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closePreparedStatement(ps2);
		}
		
	}
	
	/**
	 * Deletes in batches: a batch is sent once it holds 51 ids, e.g. 120 ids go out as 51, 51 and
	 * then the remaining 18. Returns false only if a batch throws, by which point earlier batches
	 * are already deleted.
	 */
	public boolean deleteMonitors(List monitorIds, long discoveryID) {
		try {
			DataCollectionControllerUtil dcControllerUtil = new DataCollectionControllerUtil();
			Vector<String> vector = new Vector<String>();
			for (int i = 0; i < monitorIds.size(); i++) {
				vector.addElement(String.valueOf(monitorIds.get(i)));
				if (!vector.isEmpty() && vector.size() > 50) {
					dcControllerUtil.deleteMO("000", vector, true);
					vector.clear();
				}
			}
			if (!vector.isEmpty()) 
			{
				dcControllerUtil.deleteMO("000", vector, true);
				vector.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Relies on addSelectedApplication having run on the same servObj, because it reads the
	 * discoveredAPPID written into ADD_PROPS there. Each app has its own try, so one failing app
	 * does not stop the others.
	 */
	public void doApplicationTasks(JSONObject servObj, long serverResourceId, List<String> appList,long discoveryId){
		
		JSONArray appArray = (JSONArray)servObj.get("APP_LIST");
		for (Object appObj : appArray) {
			Map<String,Properties> multipleMonitorsAddedWithAuth = new HashMap<String,Properties>();
			if(appObj instanceof JSONObject){
				JSONObject appJSONObj = (JSONObject) appObj;
				for (Object app : appJSONObj.entrySet()) {
					try{
						Map.Entry<String,JSONObject> appEntry = (Map.Entry<String,JSONObject>)app;
						String appName = appEntry.getKey();
						if(appList.contains(appName)){
							JSONObject appJson = (JSONObject)appEntry.getValue();
							JSONObject addAppProps = (JSONObject)appJson.get("ADD_PROPS");
							String ip = (String)addAppProps.get("IPADDRESS");
							String appType = (String)addAppProps.get("TYPE");
							String port = (String)addAppProps.get("PORT");
							JSONObject extraProcessDetailsJSON = (JSONObject)addAppProps.get("EXTRAPROCESSDETAILS");
							Properties extraProcessDetails = new Properties();
							extraProcessDetails.putAll(extraProcessDetailsJSON);
							long discoveredAppId = (Long)addAppProps.get("discoveredAPPID");
							
							JSONObject processIds = (JSONObject) appJson.get("UPDATE_ADMDISCOVERYINFO");
							String processId = (String) processIds.get("PROCESSID");
							// PORT must parse as an int, otherwise this app is skipped. The sync
							// table entry is updated with an empty JSON array.
							syntable.updateADMDiscoveryInfo(ip,Integer.parseInt(port), discoveredAppId, appType, processId, new org.json.JSONArray(), discoveryId, false);
							JSONObject appDCJSON = (JSONObject)appJson.get("DC_PROPS");
							JSONObject appDcPropsJSON = (JSONObject)appDCJSON.get("DCPROPS");
							Properties appDcProps = new Properties();
							appDcProps.putAll(appDcPropsJSON);
							appDcProps.put("monitorResourceId", discoveredAppId+"");
							appDcProps.put("TYPE", appType);
							appDcProps.put("PORT", port);
							appDcProps.put("IPADDRESS", ip);
							appDcProps.setProperty("resourceID",serverResourceId+"");
							// Extra process details are merged last, so they override any earlier
							// key of the same name in appDcProps.
							appDcProps.putAll(extraProcessDetails);
							String credListAsString = (String)appDCJSON.get("CREDLIST");
							// The credential list string from the cache is combined with the app
							// properties to build the collection properties that are queued on the
							// shared pool.
							Properties dcPropsForAppln = discoveryUtil.getDcPropsForApplications(appDcProps,credListAsString);
							executorService.execute(new PerformDataCollection(dcPropsForAppln));
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*
	 * Method to add server by making topoAPI call
	 */
	
	public String addServer(Node node){
		
		// Returns the topology's result string, or an empty string when addObject throws, after
		// the default interface made for this device name has been deleted.
		DiscoveryUtil discUtil= new DiscoveryUtil();
		String isAdded ="";
		String deviceName = node.getName();
		try
		{
			isAdded =topoAPI.addObject(node, false, false);
		} catch (Exception ex) {
			discUtil.deleteDefaultInterface(deviceName);
			ex.printStackTrace();
		}
		return isAdded;
	}
	
	
     /**
      * Returns "serverPorts" and "applicationPorts" lists of maps, sorted by port name. Keys must
      * be Strings. On an exception the map may be returned without either list.
      */
     public HashMap<String,List> getDefaultPortsAsList(Properties portProps,Properties defaultPorts ){
	
	ArrayList<String> serverPortNames = new ArrayList<String>(Arrays.asList("TELNET","SSH","SNMP"));
	HashMap<String, List> portDetails=  new HashMap<String,List>();
	List serverPorts=  new ArrayList();
	List appPorts=  new ArrayList();
	try
	{
		Enumeration portTypes = defaultPorts.keys();
		
		List<String> list = Collections.list(portTypes);
		Collections.sort(list);
        for (String portName : list) {
			HashMap portObject =  new HashMap();
			
			String portValue = "0";
			// A port present in portProps is reported as enabled with its value, otherwise as
			// disabled with the default. Whitespace is stripped either way, e.g. "80, 8080"
			// becomes "80,8080".
			if( portProps.containsKey(portName) ){
				portValue = portProps.getProperty(portName);
				portValue = portValue.replaceAll("\\s+","");
				portObject.put("portName", portName);
				portObject.put("portValue", portValue );
				portObject.put("isEnabled", true);
			}else{
				portValue = defaultPorts.getProperty(portName);
				portValue = portValue.replaceAll("\\s+","");
				portObject.put("portName", portName);
				portObject.put("portValue", portValue );
				portObject.put("isEnabled", false);
			}
			// Only TELNET, SSH and SNMP count as server ports; every other name is an application
			// port.
			if(serverPortNames.contains(portName)){
				serverPorts.add(portObject);
			}else{
				appPorts.add(portObject);
			}
        }
		portDetails.put("serverPorts", serverPorts);		
		portDetails.put("applicationPorts", appPorts);
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
	return portDetails;
	}
	
	/**
	 * Convenience form for physical servers, equivalent to passing false for isVMDiscovery.
	 */
	public void addSelectedApplication(JSONObject servObj, List<String> appList){
		addSelectedApplication(servObj, appList, false);
	}
	
	/**
	 * Each selected VM's own cached JSON acts as the server object, so its APP_LIST and VM fields
	 * are read in VM mode.
	 */
	public void addSelectedApplicationsInVMs(JSONObject servObj,List<String> vmList, List<String> appList ){
		try {
			if(servObj.containsKey("VM_LIST")){
				JSONArray vmArray = (JSONArray)servObj.get("VM_LIST");
				for (Object vmObj : vmArray) {
					if(vmObj instanceof JSONObject){
						JSONObject vmJSONObj = (JSONObject) vmObj;
						for (Object vm : vmJSONObj.entrySet()) {
							Map.Entry<String,JSONObject> vmEntry =  (Map.Entry<String,JSONObject>)vm;
							String vmIp = vmEntry.getKey();
							if(vmList.contains(vmIp)){
								JSONObject vmServObj = (JSONObject) vmEntry.getValue();
								addSelectedApplication(vmServObj,appList,true);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * One try covers the whole list, so the first failing application stops the remaining ones for
	 * this server.
	 */
	public void addSelectedApplication(JSONObject servObj, List<String> appList, boolean isVMDiscovery){
		
			
		try{	
			if(servObj.containsKey("APP_LIST")){
				JSONArray appArray = (JSONArray)servObj.get("APP_LIST");
				for (Object appObj : appArray) {
					if(appObj instanceof JSONObject){
						JSONObject appJSONObj = (JSONObject) appObj;
						for (Object app : appJSONObj.entrySet()) {
							Map.Entry<String,JSONObject> appEntry = (Map.Entry<String,JSONObject>)app;
							String appName = appEntry.getKey();
							if(appList.contains(appName)){
								JSONObject appJson = (JSONObject)appEntry.getValue();
								JSONObject addAppProps = (JSONObject)appJson.get("ADD_PROPS");
								String ip = (String)addAppProps.get("IPADDRESS");
								String appType = (String)addAppProps.get("TYPE");
								String port = (String)addAppProps.get("PORT");
								JSONObject extraProcessDetailsJSON = (JSONObject)addAppProps.get("EXTRAPROCESSDETAILS");
								Properties extraProcessDetails = new Properties();
								extraProcessDetails.putAll(extraProcessDetailsJSON);
								// In VM mode a VirtualMachine node is built from the VM's cached
								// fields and passed with the app details, so the VM can be handled
								// together with the application.
								if(isVMDiscovery){
									String resName = (String)servObj.get("monitorName");
									String netmask = (String) servObj.get("netmask");
									String ipAddress = (String) servObj.get("ipAddress");
									String displayName = (String) servObj.get("deviceName");
									String type = (String) ((JSONObject)servObj.get("VM_PROPS")).get("deviceType");
									Node vmNode = new Node(resName, netmask);
									vmNode.setType("VirtualMachine");
									vmNode.setIpAddress(ipAddress);
									vmNode.setUserProperty("displayName", displayName);
									vmNode.setUserProperty("type", type);
									vmNode.setUserProperty("isNew", "true");
									extraProcessDetails.put("vmNode",vmNode);
									extraProcessDetails.setProperty("isADDMVMDiscovery","true");
								}
								Properties resProps =discoveryUtil.addMonitorToAPM(ip,port,appType,extraProcessDetails);
								// addMonitorToAPM must return a parseable resourceID, otherwise
								// the exception ends processing for this server.
								long discoveredAppId = Long.parseLong(resProps.getProperty("resourceID"));
								DiscoveryUtil.updateDescriptionForAM_ManagedObjectTable(discoveredAppId,"Added via Network Discovery");
								
								// The new id is written back into the cached ADD_PROPS so
								// doApplicationTasks can later read it from the same object.
								addAppProps.put("discoveredAPPID", discoveredAppId);
								JSONObject addServiceInfoPropsJSON = (JSONObject)appJson.get("ADD_SERVICESINFO");
								Properties addServiceInfoProps = new Properties();
								addServiceInfoProps.putAll(addServiceInfoPropsJSON);
								addServiceInfoProps.setProperty("resourceID",discoveredAppId+"");
								discoveryUtil.populateDiscoveredServicesInfo(addServiceInfoProps);

							}
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
