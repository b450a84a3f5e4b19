/*
 * Normalizes a Compute Engine VM JSON record in place and stores it, along with its child records,
 * through named DBMappers. processResource rewrites the link fields and derives zone, region and
 * machine type. It then calls addMetaDatainfo and addNetworkInteface, which read the already
 * rewritten selfLink so child rows carry the VM's key. The interface step calls addAccessConfig
 * and addIPV6Configs before mapping each interface. Child rows are mapped before the VM row, and
 * each helper catches its own exceptions, so a failing child does not stop the VM from being
 * mapped.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject instanceInfo) {
		try {
			logger.debug("Started Processing: GCP Cloud Compute VM Processor");
			// selfLink is rewritten first because every later step copies it into child records as
			// their link back to this VM.
			instanceInfo.put("selfLink", getUniqueName(instanceInfo.getString("selfLink")));
			String zone = getLastStringFromSelfLink(instanceInfo.optString("zone"));
			instanceInfo.put("zone", zone);
			// Region is derived from the short zone name, so this must follow the zone rewrite on
			// the line before.
			instanceInfo.put("region", getRegionFromZone(zone));
			generateUniqueNameForDisk(instanceInfo);
			JSONArray networkInterface = instanceInfo.getJSONArray("networkInterfaces");
			for (int i = 0; i < networkInterface.length(); i++) {
				JSONObject networkInterfaceInfo = networkInterface.getJSONObject(i);
				networkInterfaceInfo.put("network", getUniqueName(networkInterfaceInfo.getString("network")));
				// subnetwork is optional here, unlike network, whose absence throws and leaves the
				// whole VM unmapped.
				if (networkInterfaceInfo.has("subnetwork")) {
					networkInterfaceInfo.put("subnetwork", getUniqueName(networkInterfaceInfo.getString("subnetwork")));
				}
				networkInterface.put(i, networkInterfaceInfo);
			}
			instanceInfo.put("networkInterfaces", networkInterface);
			// Keeps the text after "machineTypes/", so
			// ".../zones/us-central1-a/machineTypes/e2-medium" gives "e2-medium"; a value without
			// that marker throws ArrayIndexOutOfBoundsException and the VM is not mapped.
			instanceInfo.put("machineType", instanceInfo.getString("machineType").split("machineTypes/")[1]);
			addMetaDatainfo(instanceInfo);
			addNetworkInteface(instanceInfo);
			DBMapper dbMapper = DBMapper.Manager.getMapper("gcpVMMapper");
			dbMapper.map(instanceInfo);
		} catch (Exception e) {
			logger.debug("Exception while processing vm data " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void addMetaDatainfo(JSONObject instanceInfo) {
		try {
			// A metadata object without items yields no metadata rows, while a record with no
			// metadata object throws and is caught below.
			JSONArray metaDataInfo=instanceInfo.getJSONObject("metadata").has("items")?instanceInfo.getJSONObject("metadata").getJSONArray("items"):new JSONArray();
			for (int i = 0; i <metaDataInfo.length(); i++) {
			JSONObject metaData = metaDataInfo.getJSONObject(i);
			metaData.put("selfLink", instanceInfo.get("selfLink").toString());
			// Each metadata row is keyed by the VM selfLink, an underscore and the item key.
			metaData.put("metaDataLink", instanceInfo.get("selfLink").toString() + "_" + metaData.optString("key"));
	        metaData.put("accountUID", instanceInfo.getLong("accountUID"));
            DBMapper dbMapper = DBMapper.Manager.getMapper("gcpVMMetaDataMapper");
            dbMapper.map(metaData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	private void addNetworkInteface(JSONObject vmDetails) {

        // An exception on one interface stops the remaining interfaces of this VM but not the
        // later mapping of the VM row.
        try {
        	JSONArray nicDetails=vmDetails.getJSONArray("networkInterfaces");
        	for (int i = 0; i < nicDetails.length(); i++) {
        		DBMapper dbMapper = DBMapper.Manager.getMapper("gcpNetworkInterface");
        		JSONObject nicInfo= nicDetails.getJSONObject(i);
        		nicInfo.put("region",getRegionFromSelfLink(vmDetails.getString("selfLink")));
        		nicInfo.put("selfLink",vmDetails.get("selfLink").toString());
        		// foreignLink identifies the interface as the VM selfLink, a slash and the
        		// interface name.
        		nicInfo.put("foreignLink",vmDetails.get("selfLink")+"/"+nicInfo.get("name").toString());
        		nicInfo.put("project", vmDetails.optString("project"));
        		nicInfo.put("accountUID", vmDetails.getLong("accountUID"));
	            String vmLink=vmDetails.get("selfLink").toString();
	            String projectId=vmDetails.optString("project");
        		if(nicInfo.has("accessConfigs")) {
    	            addAccessConfig(nicInfo.getJSONArray("accessConfigs"),vmLink,projectId,vmDetails.getLong("accountUID"));
        		}
        		if(nicInfo.has("ipv6AccessConfigs")) {
    	            addIPV6Configs(nicInfo.getJSONArray("ipv6AccessConfigs"),vmLink,projectId,vmDetails.getLong("accountUID"));
        		}
                dbMapper.map(nicInfo);
        	}
        } catch (Exception e) {
			e.printStackTrace();
		}    
	}
	
		private void addAccessConfig(JSONArray accessConfigList,String vmLink,String projectId, Long accountId) {
		try  {
			for (int i = 0; i < accessConfigList.length(); i++) {
				
				JSONObject accessConfigInfo = (JSONObject) accessConfigList.get(i);
				accessConfigInfo.put("selfLink",vmLink);
				vmLink=vmLink+"/"+accessConfigInfo.getString("name");
				accessConfigInfo.put("foreignLink",vmLink);
				// Access configs get a fixed global region and share one mapper with the IPv6
				// configs, which are told apart only by isIpV6AccessConfig.
				accessConfigInfo.put("region","global");
				accessConfigInfo.put("project",projectId);
				accessConfigInfo.put("accountUID", accountId);
				accessConfigInfo.put("isIpV6AccessConfig", false);
				DBMapper mapper = DBMapper.Manager.getMapper("gcpVMAccessConfigMapper");
				mapper.map(accessConfigInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
		private void addIPV6Configs(JSONArray ipv6Configs,String vmLink,String projectId, Long accountId) {
		try  {
			for (int i = 0; i < ipv6Configs.length(); i++) {
				
				JSONObject accessConfigInfo = (JSONObject) ipv6Configs.get(i);
				accessConfigInfo.put("selfLink",vmLink);
				vmLink=vmLink+"/"+accessConfigInfo.getString("name");
				accessConfigInfo.put("foreignLink",vmLink);
				accessConfigInfo.put("region","global");
				accessConfigInfo.put("project",projectId);
				accessConfigInfo.put("accountUID", accountId);
				accessConfigInfo.put("isIpV6AccessConfig", true);
				DBMapper mapper = DBMapper.Manager.getMapper("gcpVMAccessConfigMapper");
				mapper.map(accessConfigInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    private void generateUniqueNameForDisk(JSONObject instanceInfo)
    {
    	// A VM without a disks array throws here, which aborts processResource before anything for
    	// that VM is mapped.
    	JSONArray diskInfo = instanceInfo.getJSONArray("disks");
 
		for (int i = 0; i < diskInfo.length(); i++) {
			JSONObject diskObj = diskInfo.getJSONObject(i);
			diskObj.put("source", getUniqueName(diskObj.optString("source")));
		}

	}
    
}
