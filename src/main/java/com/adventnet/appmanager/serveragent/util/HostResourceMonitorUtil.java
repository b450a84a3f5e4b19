/*
 * Turns one server agent report into stored host metrics, alerts and availability for a single
 * monitored server. A constructor parses the agent JSON, or takes an inventory record, and fills
 * the shared fields: resource id, type, name and collection time. The parseAndUpdate and update
 * methods each read one section of the JSON, such as cpu, disk, memory, network, process or
 * services. They write rows through prepared statements and, unless the report is being loaded as
 * bulk old data, pass each value to AMThresholdApplier. Errors gathered in hostErrorMsg and the
 * message set by the maintenance check are later read by affectAvailabilityAndHealthAttribute and
 * updateErrors, so those run after the collection steps.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.serveragent.factory.ServerAgentInterface;
import com.adventnet.appmanager.serveragent.model.InventoryData;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.CronUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.site24x7.plus.server.util.ServerMonitorParser;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for server agent handlers. The JSON constructor prepares every parse step, while
 * the inventory constructor only prepares updateConfigurationDetails.
 */
public abstract class HostResourceMonitorUtil implements ServerAgentInterface{

    /**
     * Whole agent payload as a JSON object. Array sections such as "cpu", "disk", "network",
     * "process" and "services" are read from here.
     */
    protected JSONObject jsonData = null;
    
    /**
     * Identity of the monitored server and the agent-reported collection time as a string. Several
     * methods read the id and name from here again instead of using the copied fields.
     */
    protected MonitorHostInfo serverInfo = null;
    
    /**
     * Shared helper that creates child managed objects, looks up attribute ids and records uptime,
     * disk and cron state.
     */
    protected HostResourceMonitor hrm = new HostResourceMonitor();
    
    /**
     * Threshold and pattern evaluator. It is called after rows are written, and only when
     * isBulkdataProcess is false, except in parseAndUpdateKernalInfo and
     * affectAvailabilityAndHealthAttribute.
     */
    protected AMThresholdApplier apply = new AMThresholdApplier();
    
    /**
     * Set only by the inventory constructor. When it is null, updateConfigurationDetails does
     * nothing.
     */
    protected InventoryData inventoryData = null;
    
    /**
     * Time on this server when the handler object was built. Uptime, disk checks, availability,
     * health and error records use it, while metric rows use the agent's collectionTime.
     */
    protected long dcStartTime = System.currentTimeMillis();
    
    /**
     * Next poll time passed to Constants.updateErrors. No method in this class assigns it, so it
     * stays 0 unless it is set elsewhere.
     */
    protected long nextpoll;

    /**
     * Resource key of the status message that updateErrors stores.
     * isMonitorInUnManagedAndMaintenance replaces it with the maintenance key.
     */
    String error_message = "am.datacollection.success";
    
    String error_type = "information";
    
    /**
     * Collects error text from network interface and uptime processing. An empty buffer means the
     * availability attribute is set to the success value.
     */
    StringBuffer hostErrorMsg = new StringBuffer();
    
    /**
     * Processing type given to the constructor. The value 2 marks bulk old-data loading, and
     * determineProcessingTypeBasedOnTimeDiff can change 0 to 2.
     */
    public int dcType = 0;
    
    /**
     * Parser over the same JSON text as jsonData. It is used for the top-level fields and the
     * "systemstats" and "memory" objects.
     */
    private ServerMonitorParser parser = null;
   
    protected long resourceId;

    protected String resType;

    protected long collectionTime;

    protected String resName;
    
    /**
     * When true, rows are still written but thresholds and alerts are skipped. It is fixed in the
     * constructor from type == 2.
     */
    private boolean isBulkdataProcess = false;
    
    /**
     * Age limit in minutes after which a live report is handled as old data.
     */
    private int timeDiff = 5;
	     
    /**
     * Builds a handler from raw agent JSON. Parsing the collection time can throw
     * NumberFormatException, which is not the caught JSONException and so reaches the caller
     * without the log line.
     */
    public HostResourceMonitorUtil(String jsonData, MonitorHostInfo serverInfo, int type) throws Exception {
		try {
			this.serverInfo = serverInfo;
			// The parser is created before jsonData, so invalid JSON may fail here or at the
			// JSONObject below. Either way the catch logs and rethrows.
			this.parser = new ServerMonitorParser(jsonData);
			this.resourceId = serverInfo.getResourceId();
			this.resType = serverInfo.getResourceType();
			this.collectionTime = Long.parseLong(serverInfo.getCollectionTime());
			this.resName = serverInfo.getResourceName();
			this.dcType = type;
			// Only type 2 switches on bulk mode. Any other value keeps thresholds active.
			if(type == 2) {
				this.isBulkdataProcess = true;
			}
			this.jsonData = new JSONObject(jsonData);
		} catch (JSONException e) {
			AMLog.serverAgentErr("Json data is invalid for this resourceId " + this.resourceId + " resType " + this.resType + " message " + e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Builds a handler for inventory data only. jsonData, parser, resType and collectionTime keep
	 * their defaults (null or 0), and the resourceId field stays 0, so only methods that read
	 * serverInfo and inventoryData are usable.
	 */
	public HostResourceMonitorUtil(MonitorHostInfo serverInfo, InventoryData inventoryData, int type)  {
		this.serverInfo = serverInfo;
		this.inventoryData = inventoryData;
		this.dcType = type;
	}
	    
    
    
    /**
     * Reads per-core load from the "cpu" array and hands it to HostAttrbOutputProcess.update under
     * the attribute group "CpuCoreUsage". If "cpu" is absent it only logs. Any failure is printed
     * and swallowed.
     */
    protected void parseAndUpdateCpuDetails(){
        try {
        	 
            if(!jsonData.has("cpu")) {
            	 AMLog.serverAgentDC("CPU Info is not available for this resourceId " + this.resourceId + " resourceType "+this.resType);
                return;
            }
            // The map is keyed "CPU_<core>", and each value maps "CpuCoreUsage" to the
            // whole-number load (see parseCPUCore).
            HashMap attributeValueMapping = parseCPUCore(this.jsonData.getJSONArray("cpu"));
            HostAttrbOutputProcess.update((int)this.resourceId, this.resType, this.resName, "CpuCoreUsage", attributeValueMapping, String.valueOf(collectionTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
     /**
      * Stores the context switch count with major page faults fixed at -1. Thresholds are applied
      * only when the insert reports a positive result code, and this method does not check bulk
      * mode.
      */
     protected void parseAndUpdateKernalInfo(){

        try{
            Long contextSwitch = this.parseContextSwitch();
            Long major_page_faults = -1l;
            int resultCode = HostAttrbOutputProcess.insertKernelData(this.resourceId, major_page_faults, contextSwitch, this.collectionTime);
            if (resultCode > 0) {
                HostAttrbOutputProcess.applyThresholdsForKernel((int) this.resourceId, major_page_faults, contextSwitch, this.collectionTime, this.resType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
   
     /**
      * Converts the "network" array into interface objects and persists them with the server name
      * in the properties. An empty list, including the case where "network" is missing, skips
      * persisting. The last argument turns alerting off in bulk mode.
      */
     protected void parseAndUpdateNetworkInfo(){
    	  List<NetworkInterfaceDTO> overallNetworkList = getNetworkInfo();

    	  Properties hostProps = new Properties();
    	  if (!overallNetworkList.isEmpty()){
    		  hostProps.put("resourceName", this.serverInfo.getResourceName());
    		  HostNetworkInterfaceUtil.persistNetworkInterface(overallNetworkList, (int)this.resourceId, this.resType, hostProps, collectionTime, null, !isBulkdataProcess);
    	  }
    }
 

     /**
      * Windows path that sends positional string rows from getNetworkInterfaceWindows, together
      * with OSTYPE and the server name. Errors are added to hostErrorMsg, which later decides the
      * availability attribute.
      */
     protected void parseAndUpdateNetworkInterfaceWindows(){
 		Vector<ArrayList<String>> NetworkInterface = getNetworkInterfaceWindows();

 		Properties hostProps = new Properties();
 		hostProps.put("resourceName", this.serverInfo.getResourceName());
 		hostProps.put("OSTYPE", this.serverInfo.getResourceType());

 		if (NetworkInterface != null && NetworkInterface.size() > 0)
 			HostNetworkInterfaceUtil.getNetworkInterface(NetworkInterface, (int)this.resourceId, hostProps, null, this.dcStartTime, hostErrorMsg);
 	}
     


    /**
     * Writes one HostDiskUtilDataCollected row per disk plus one total row for the server in a
     * single batch, and applies disk thresholds. Each disk becomes a child object named
     * "<server>:DiskUtilization-<name>".
     */
    protected void parseAndUpdateDiskInfoDetails(){

        PreparedStatement pstmt = null;
        String monitorResourceName = this.serverInfo.getResourceName();
        try {
        	if(!jsonData.has("disk") && jsonData.isNull("disk")) {
                AMLog.serverAgentDC("parseAndUpdateDiskInfoDetails disk data is not available for the resourceId " + this.resourceId);
                return;
            }
        	// Existing children grouped by type and then by name. The "Disk" group lets known
        	// disks reuse their ids without an insert.
        	HashMap<String,HashMap<String, Object>> childMoDetails=getExistingServerComponentsInDB();
        	JSONArray discData = this.jsonData.getJSONArray("disk");
        	Long totalFree = 0l;
        	Long totalUsed = 0l;
        	Long totalSize = 0l;
        	int totalFreePercent = -1;
        	int totalUsedPercent = -1;
        	ArrayList disks = new ArrayList();
             // One statement serves both the per-disk rows and the total row, so all of them go to
             // the database in the single executeBatch below.
             pstmt = AMConnectionPool.getPreparedStatement("INSERT INTO HostDiskUtilDataCollected VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
             for(int i=0;i<discData.length();i++) {
            	 // Each disk is wrapped separately, so a malformed entry is printed and skipped
            	 // while the remaining disks and the totals still run. Its free and used MB are
            	 // then not added to the totals.
            	 try {
            		 
            		 JSONObject jsonObj = discData.getJSONObject(i);
            		 String resourceName = monitorResourceName + ":DiskUtilization-" + jsonObj.getString("name"); 
            		 disks.add("DiskUtilization-" + jsonObj.getString("name"));
            		 int diskId = -1;
            		 // A disk already listed under "Disk" keeps its stored id. Otherwise
            		 // hrm.insertAMMO creates the child and returns its id.
            		 if(childMoDetails.get("Disk")!=null&&(childMoDetails.get("Disk")==null||childMoDetails.get("Disk").containsKey(resourceName))) {
            			 diskId = (Integer) childMoDetails.get("Disk").get(resourceName);
            		 }else {
            			  diskId = hrm.insertAMMO(resourceName, (int) resourceId);
            		 }
            		 // Missing fields default to 0, so a disk without values still gets a row of
            		 // zeros.
            		 long usedPercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "duper", 0l);
            		 long usedMB = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dused", 0l);
            		 long freePercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dfper", 0l);
            		 long freeMB = ServerMonitorParser.getFieldValueAsLong(jsonObj, "dfree", 0l);
            		 String fileSystem = ServerMonitorParser.getFieldValueAsString(jsonObj, "filesystem", "");
            		 totalFree = totalFree + freeMB;
            		 totalUsed = totalUsed + usedMB;
            		 
            		 
            		 
                     pstmt.setInt(1, diskId);
                     pstmt.setLong(2, usedMB);
                     pstmt.setLong(3, usedPercent);
                     pstmt.setLong(4, freeMB);
                     pstmt.setLong(5, freePercent);
                     pstmt.setLong(6, collectionTime);
                     // Column 7 is the disk size, derived as used plus free. For example, 30 used
                     // and 70 free gives 100.
                     pstmt.setLong(7, usedMB + freeMB);
                     pstmt.setString(8, fileSystem);
                     pstmt.addBatch();

                     // The fixed attribute ids are per-disk attributes applied to the child id,
                     // not to the server.
                     if(!isBulkdataProcess) {
                    	 apply.applyThreshold(diskId, 711, usedPercent, collectionTime);
                    	 apply.applyThreshold(diskId, 712, usedMB, collectionTime);
                    	 apply.applyThreshold(diskId, 736, freePercent, collectionTime);
                    	 apply.applyThreshold(diskId, 737, freeMB, collectionTime);
                     }
            	 }catch(Exception e) {
            		 e.printStackTrace();
            	 }
             }
             // Passes the names seen in this report to hrm.checkForDisk, which receives the server
             // name, start time and type. It is skipped when the array was empty.
             if (disks.size() != 0) {
     			StringBuffer strBuff = new StringBuffer();	
     			hrm.checkForDisk((int)resourceId, disks, monitorResourceName, dcStartTime, strBuff, resType,"Disk");
             }
             try{
	            	 // The total percentages are derived from the summed MB. For example, used 300
	            	 // and free 700 give size 1000, f = 30.0, used 30% and free 70%. With a size
	            	 // of 0 the used percent stays -1, is raised to 0, and free becomes 100.
	            	 totalSize = totalUsed + totalFree;
	            	 if (totalSize > 0) {
	                     float f = ((totalUsed * 100) / (float) totalSize);
	                     totalUsedPercent = Math.round(f);
	                 }
	            	 if (totalUsedPercent < 0) {
	                     totalUsedPercent = 0;
	                 }
	            	 totalFreePercent = 100 - totalUsedPercent;
	                 if (totalUsedPercent > 100) {
	                     totalUsedPercent = 100;
	                 }
	                 if (totalFreePercent > 100) {
	                     totalFreePercent = 100;
	                 }

                     // The total row reuses the same columns with the server's own id and an empty
                     // file system.
                     pstmt.setLong(1, this.resourceId);
                     pstmt.setLong(2, totalUsed);
                     pstmt.setLong(3, totalUsedPercent);
                     pstmt.setLong(4, totalFree);
                     pstmt.setLong(5, totalFreePercent);
                     pstmt.setLong(6, collectionTime);
                     pstmt.setLong(7, (totalUsed+totalFree));
                     pstmt.setString(8, "");
                     pstmt.addBatch();
                  
                     if(!isBulkdataProcess) {
                    	 // Total attributes are looked up by name for this resource type, unlike
                    	 // the fixed ids used per disk.
                    	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("TotalDiskUtilMB", this.resType), totalUsed.longValue(), collectionTime);
                    	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("TotalFreeDiskUtilMB", this.resType), totalFree.longValue(), collectionTime);
                    	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("TotalDiskUtil", this.resType), totalUsedPercent, collectionTime);
                    	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("TotalFreeDiskUtil", this.resType), totalFreePercent, collectionTime); 
                     }
                     // The batch runs only here, so an exception while setting the total row also
                     // discards every queued disk row.
                     pstmt.executeBatch();
                     pstmt.clearBatch();
             }catch(Exception e) {
            	 e.printStackTrace();
             }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }
    
    
    /**
     * Returns children of this server as type, then name, then child id, using a join of
     * AM_ManagedObject and AM_PARENTCHILDMAPPER on the parent id. On a query error it returns
     * whatever was gathered, possibly an empty map.
     */
    protected HashMap<String,HashMap<String, Object>> getExistingServerComponentsInDB() {
        HashMap<String, HashMap<String, Object>> toRet = new HashMap<String, HashMap<String, Object>>();
        PreparedStatement ps = null;
        String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID WHERE PARENTID=? AND CHILDID IS NOT NULL";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String resourceName = rs.getString("RESOURCENAME");
                String resourceType = rs.getString("TYPE");
                Integer childResourceID = rs.getInt("RESOURCEID");
                // A type seen for the first time gets a fresh map, which is filled and stored in
                // the same step.
                HashMap<String, Object> map = toRet.getOrDefault(resourceType, new HashMap<String, Object>());
                if (map == null) {
                    map = new HashMap<>();
                    toRet.put(resourceType, map);
                } else {
                    map.put(resourceName, childResourceID);
                    toRet.put(resourceType, map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }
    

    /**
     * Writes inode usage rows for each disk child plus one total row for the server, using the
     * same "disk" array as the disk method. Child ids are looked up by name and created when
     * missing.
     */
    protected void parseAndUpdateInodeUsageDetails(){
        PreparedStatement pstmt = null;
        try {
        	pstmt = AMConnectionPool.getPreparedStatement("insert into AM_HostInodeUsageDataCollected values(?,?,?,?,?,?,?)");
            if(!jsonData.has("disk") && jsonData.isNull("disk")) {
            	AMLog.serverAgentDC(" HostResourceMonitorUtil :: parseAndUpdateInodeUsageDetails :: Inode data is not available for the resourceId " + this.resourceId);
                return;
            }
        	JSONArray discData = this.jsonData.getJSONArray("disk");
        	Long totalFree = 0l;
        	Long totalUsed = 0l;
        	Long totalInode = 0l; 
        	int totalUsedPercent = -1;
        	int totalFreePercent = -1;
        	for(int i=0;i<discData.length();i++) {
        		try {
        			JSONObject jsonObj = discData.getJSONObject(i);
        			String moinodeName = this.serverInfo.getResourceName() + ":DiskUtilization-" + jsonObj.getString("name");
        			// A negative id means no existing "Disk" child has this name, so a new one is
        			// inserted with drive type 0.
        			int inodeId = hrm.getresourceID(moinodeName, "Disk", (int) this.resourceId, true);
        			if(inodeId<0) {
        				int driveType=0;
        				inodeId = hrm.insertAMMO(moinodeName, (int) this.serverInfo.getResourceId(),driveType);
        			}
        			long total = ServerMonitorParser.getFieldValueAsLong(jsonObj, "inodes", 0l);
        			long free = ServerMonitorParser.getFieldValueAsLong(jsonObj, "ifree", 0l);
        			long used = ServerMonitorParser.getFieldValueAsLong(jsonObj, "iused", 0l);
        			long usedPercent = ServerMonitorParser.getFieldValueAsLong(jsonObj, "iuper", 0l);
        			// Disks reporting zero inodes write no row and add nothing to the totals,
        			// which also avoids dividing by zero below.
        			if(total!=0) {
        				// Free percent is computed rather than read. For example, total 1000 and
        				// free 250 give 25. Used percent comes straight from "iuper".
        				long freePercent = (free*100)/total;
            			// Clamping order matters: first forced to 0 for negative or over-100
            			// inputs, then forced to 100 when nothing is used or values are out of
            			// range. So used == 0 always ends at 100 even if free was negative.
            			if(freePercent<0||usedPercent>100||free<0) {
       					freePercent = 0;
            			}
            			if(used==0||usedPercent<0||freePercent>100) {
            				freePercent = 100;
            			}
            			totalUsed = totalUsed + used;
               		 	totalInode = totalInode + total;
               		 	totalFree = totalFree + free;
               		 	// These keep the last disk's percentages, which are overwritten below when
               		 	// totalInode is positive. Otherwise they are stored as they stand in the
               		 	// total row.
               		 	totalFreePercent = (int) freePercent;
						totalUsedPercent = (int) usedPercent;
            			pstmt.setLong(1, inodeId);
            			pstmt.setLong(2, total);
            			pstmt.setLong(3, used);
            			pstmt.setLong(4, free);
            			pstmt.setLong(5, usedPercent);
            			pstmt.setLong(6, freePercent);
            			pstmt.setLong(7, collectionTime);
            			pstmt.addBatch();
            			if(!isBulkdataProcess) {
            				apply.applyThreshold(inodeId, 787, freePercent, collectionTime);
            				apply.applyThreshold(inodeId, 786, usedPercent, collectionTime);
            				apply.applyThreshold(inodeId, 784, used, collectionTime);
            				apply.applyThreshold(inodeId, 785, free, collectionTime);
            			}
        			}
        		}catch(Exception e) {
        			// A failing disk is logged with the running totals so far, and the loop goes
        			// on to the next disk.
        			e.printStackTrace();
        			AMLog.serverAgentErr("HostResourceMonitorUtil | parseAndUpdateInodeUsageDetails | InodeUsage  : "+this.serverInfo.getResourceName()+":Exception occurred while parsing Inode usage details  "+e.getMessage()+totalInode+"  "+totalFree+"  "+totalUsed+"  "+totalFreePercent+"\t"+totalUsedPercent, e);
        		}
        	}
        	try {
        			// The same derivation as for disks. For example, used 300 out of 1000 inodes
        			// gives 30% used and 70% free. When totalInode is 0, the total row keeps the
        			// values from the last disk or -1.
        			if(totalInode>0) {
        				float f = ((totalUsed * 100) / (float) totalInode);
						totalUsedPercent = Math.round(f);
						if (totalUsedPercent < 0) {
							totalUsedPercent = 0;
						}
						totalFreePercent = 100 - totalUsedPercent;
						if (totalUsedPercent > 100) {
							totalUsedPercent = 100;
						}
						totalFreePercent = 100 - totalUsedPercent;
						if (totalFreePercent > 100) {
							totalFreePercent = 100;
						}
        		  }
                // The total row is written even when no disk produced a row, using this server's
                // id.
                pstmt.setLong(1, this.resourceId);
                pstmt.setLong(2, totalInode);
                pstmt.setLong(3, totalUsed);
                pstmt.setLong(4, totalFree);
                pstmt.setLong(5, totalUsedPercent);
                pstmt.setLong(6, totalFreePercent);
                pstmt.setLong(7, collectionTime);
                pstmt.addBatch();
                if(!isBulkdataProcess) {
                	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("TOTALUSEDUSAGE", this.resType), totalUsed.longValue(), collectionTime);
                	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("TOTALFREEUSAGE", this.resType), totalFree.longValue(), collectionTime);
                	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("TOTALPERCENTUSED", this.resType), totalUsedPercent, collectionTime);
                	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("TOTALPERCENTFREE", this.resType), totalFreePercent, collectionTime);
                }
                // Disk rows and the total row go out together here, so an error before this point
                // drops them all.
                pstmt.executeBatch();
                pstmt.clearBatch();
            }catch(Exception e) {
           	 e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }
    

    /**
     * Stores the 1, 5 and 15 minute load and the load per core, where the core count is the length
     * of the "cpu" array. The global flag "am.server.Linux.exact.cpuload.migration" chooses raw
     * float storage or integers scaled by 100.
     */
    protected void parseAndUpdateSystemLoadInfoDetails(){
        // The local resourceId is taken from serverInfo and shadows the field of the same name for
        // the rest of the method.
        int resourceId = (int)this.serverInfo.getResourceId();
        PreparedStatement stmt = null;
        try {
            stmt = AMConnectionPool.getPreparedStatement("INSERT INTO HostSysLoadDataCollected (RESOURCEID,JOBSPERMIN,JOBSPER5MIN,JOBSPER15MIN,AVGLOADPERMIN,AVGLOADPER5MIN,AVGLOADPER15MIN,CPUCORECOUNT,COLLECTIONTIME) VALUES (?,?,?,?,?,?,?,?,?)");
            JSONObject systemStats = this.parser.getJsonObj("systemstats");
            // With no system stats it returns before writing. The statement opened above is still
            // closed in finally.
            if(systemStats==null||systemStats.isEmpty()) {
            	return;
            }
            stmt.setLong(1, resourceId);
            // A missing "cpu" array throws here, so nothing is stored and the error is logged with
            // the resource id.
            int cpuCoreCount = this.jsonData.getJSONArray("cpu").length();
            int jobsPerMinAttrId = hrm.getAttributeId("jobsPerMin", this.resType);
            int jobsPer5MinAttrId = hrm.getAttributeId("jobsPer5Min", this.resType);
            int jobsPer15MinAttrId = hrm.getAttributeId("jobsPer15Min", this.resType);
            int avgLoadPerMinAttrId = hrm.getAttributeId("Average load per core in 1 minute", this.resType);
            int avgLoadPer5MinAttrId = hrm.getAttributeId("Average load per core in 5 minutes", this.resType);
            int avgLoadPer15MinAttrId = hrm.getAttributeId("Average load per core in 15 minutes", this.resType);
            
            float jobsMin = ServerMonitorParser.getFieldValueAsDouble(systemStats, "1min", 0.0d).floatValue();
            float jobs5Min =  ServerMonitorParser.getFieldValueAsDouble(systemStats, "5min", 0.0d).floatValue();
            float jobs15Min = ServerMonitorParser.getFieldValueAsDouble(systemStats, "15min", 0.0d).floatValue();
            // Exact mode divides as floats. For example, a 1 minute load of 1.37 on 4 cores stores
            // 1.37 and 0.3425, and checks them as strings through the pattern matcher.
            if (DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration")) {
                float avgLoadPerMin = jobsMin / cpuCoreCount;
                float avgLoadPer5Min = jobs5Min / cpuCoreCount;
                float avgLoadPer15Min = jobs15Min / cpuCoreCount;
                stmt.setFloat(2, jobsMin);
                stmt.setFloat(3, jobs5Min);
                stmt.setFloat(4,jobs15Min);
                stmt.setFloat(5, avgLoadPerMin);
                stmt.setFloat(6, avgLoadPer5Min);
                stmt.setFloat(7,avgLoadPer15Min);
                if(!isBulkdataProcess) {
                	apply.applyPatternMatcher(resourceId, jobsPerMinAttrId, String.valueOf(jobsMin), collectionTime, "");
                	apply.applyPatternMatcher(resourceId, jobsPer5MinAttrId, String.valueOf(jobs5Min), collectionTime, "");
                	apply.applyPatternMatcher(resourceId, jobsPer15MinAttrId, String.valueOf(jobs15Min), collectionTime, "");
                	apply.applyPatternMatcher(resourceId, avgLoadPerMinAttrId, String.valueOf(avgLoadPerMin), collectionTime, "");
                	apply.applyPatternMatcher(resourceId, avgLoadPer5MinAttrId, String.valueOf(avgLoadPer5Min), collectionTime, "");
                	apply.applyPatternMatcher(resourceId, avgLoadPer15MinAttrId, String.valueOf(avgLoadPer15Min), collectionTime, "");
                }
            } else {
                // Scaled mode multiplies by 100 and rounds. For example, 1.37 gives 137, and 137 /
                // 4 in integer division gives 34, so the load per core is stored as 34.
                int jobsPerMin = Math.round(jobsMin * 100);
                int jobsPer5Min = Math.round(jobs5Min * 100);
                int jobsPer15Min = Math.round(jobs15Min * 100);
                int avgLoadPerMin = Math.round(jobsPerMin / cpuCoreCount);
                int avgLoadPer5Min = Math.round(jobsPer5Min / cpuCoreCount);
                int avgLoadPer15Min = Math.round(jobsPer15Min / cpuCoreCount);
                stmt.setInt(2, jobsPerMin);
                stmt.setInt(3, jobsPer5Min);
                stmt.setInt(4,jobsPer15Min);
                stmt.setInt(5, avgLoadPerMin);
                stmt.setInt(6, avgLoadPer5Min);
                stmt.setInt(7,avgLoadPer15Min);
                if(!isBulkdataProcess) {
                	// In this branch the jobs thresholds receive the unscaled floats, while the
                	// per-core thresholds receive the scaled integers.
                	apply.applyThreshold(resourceId, jobsPerMinAttrId, jobsMin, collectionTime);
                	apply.applyThreshold(resourceId, jobsPer5MinAttrId, jobs5Min, collectionTime);
                	apply.applyThreshold(resourceId, jobsPer15MinAttrId, jobs15Min, collectionTime);
                	apply.applyThreshold(resourceId, avgLoadPerMinAttrId, avgLoadPerMin, collectionTime);
                	apply.applyThreshold(resourceId, avgLoadPer5MinAttrId, avgLoadPer5Min, collectionTime);
                	apply.applyThreshold(resourceId, avgLoadPer15MinAttrId, avgLoadPer15Min, collectionTime);
                }
            }
            stmt.setInt(8, cpuCoreCount);
            stmt.setLong(9, collectionTime);
            AMConnectionPool.executeUpdateStmt(stmt);
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.serverAgentErr("HOSTRESOURCE Average CPU load issue:: RESOURCEID :: " + this.serverInfo.getResourceId() + " ::  Error :: " + exc.getMessage(),exc);
        } finally {
            AMConnectionPool.closePreparedStatement(stmt);
        }
    }
    

    /**
     * Writes one HostCpuMemDataCollected row of CPU, memory, swap and process counters, then
     * applies thresholds. Every value missing from the payload defaults to -1.
     */
    protected void parseAndUpdateCpuAndMemoryInfo(){

        PreparedStatement stmt = null;
        try {
        	JSONObject systemStats =this.parser.getJsonObj("systemstats");
        	JSONObject memoryStats =this.parser.getJsonObj("memory");
             // Physical memory percent, CPU percent and the CPU time splits are top-level fields.
             // Memory sizes come from the "memory" object, and run queue and blocked counts from
             // "systemstats".
             Long phyMemUtil = this.parser.getFieldValueAsLong("mper",-1L);
             Long phyMemUtilMB =ServerMonitorParser.getFieldValueAsLong(memoryStats,"uvism",-1L);
             Long swapMemUtil =ServerMonitorParser.getFieldValueAsLong(memoryStats,"swpmemper",-1L);
             Long swapMemUtilMB =ServerMonitorParser.getFieldValueAsLong(memoryStats,"uvirm",-1L);
             Long cpuUtil = this.parser.getFieldValueAsLong("cper",-1L);
             Long runQueue = ServerMonitorParser.getFieldValueAsLong(systemStats,"prun",-1L);
             Long blockedProcess =ServerMonitorParser.getFieldValueAsLong(systemStats,"pblck",-1L);
             Long userTime = this.parser.getFieldValueAsLong("us",-1L);
             Long systemTime = this.parser.getFieldValueAsLong("sy",-1L);
             Long waitTime = this.parser.getFieldValueAsLong("wa",-1L);
             Long intrsPersec = this.parser.getFieldValueAsLong("hi",-1L);
             Long stealTime = this.parser.getFieldValueAsLong("st",-1L);
             Long availMem = ServerMonitorParser.getFieldValueAsLong(systemStats,"pblck",-1L);
             // Idle time is read from "id" for Linux and from "cidle" for every other type.
             Long idleTime =this.resType.equals("Linux")?this.parser.getFieldValueAsLong("id",-1L):this.parser.getFieldValueAsLong("cidle",-1l); 
             Long freePhyMemMB =ServerMonitorParser.getFieldValueAsLong(memoryStats,"fvism",-1l);
			
             String insertQuery = "insert into HostCpuMemDataCollected values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
             stmt = AMConnectionPool.getPreparedStatement(insertQuery);

             stmt.setLong(1, this.resourceId);
             stmt.setLong(2, phyMemUtilMB);
             stmt.setLong(3, phyMemUtil);
             stmt.setLong(4, swapMemUtilMB);
             stmt.setLong(5, swapMemUtil);
             stmt.setLong(6, cpuUtil);
             stmt.setLong(7, this.collectionTime);
             // Linux rows store NULL for free physical memory. Other types store the "fvism"
             // value.
             if(this.resType.equals("Linux")) {
            	 stmt.setNull(8, Types.BIGINT);
             }else{
            	 stmt.setLong(8,freePhyMemMB);
             }
             stmt.setLong(9, runQueue);
             stmt.setLong(10, blockedProcess);
             stmt.setLong(11, userTime);
             stmt.setLong(12, systemTime);
             stmt.setLong(13, waitTime);       
             stmt.setLong(14, idleTime);
             stmt.setLong(15, intrsPersec);
             stmt.setLong(16, stealTime);
             stmt.setLong(17, availMem);

             AMConnectionPool.executeUpdateStmt(stmt);
            // Thresholds run after the insert. Linux adds thresholds for the CPU time splits and
            // blocked processes, while other types add one for free physical memory.
            if(!isBulkdataProcess) {
	             apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("Physical Memory Utilization", this.resType), phyMemUtil.longValue(), collectionTime);
	             apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("Swap Memory Utilization", this.resType), swapMemUtil.longValue(), collectionTime);
	             apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("CPU Utilization", this.resType), cpuUtil.longValue(), collectionTime);
	             apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("IdleTime", this.resType), idleTime.longValue(), collectionTime);
	             apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("RunQueue", this.resType), runQueue.longValue(), collectionTime);
	             if(this.resType.equals("Linux")) {
	            	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("UserTime", this.resType), userTime.longValue(), collectionTime);
	            	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("SystemTime", this.resType), systemTime.longValue(), collectionTime);
	            	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("IntrsPerSec", this.resType), intrsPersec.longValue(), collectionTime);
	            	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("WaitTime", this.resType), waitTime.longValue(), collectionTime);
	            	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("BlockedProcess", this.resType), blockedProcess.longValue(), collectionTime);
	            	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("StealTime", this.resType), stealTime.longValue(), collectionTime);
	             }else{
	            	 apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("Free Physical Memory (MB)", this.resType), freePhyMemMB.longValue(), collectionTime);
	             }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			   AMConnectionPool.closePreparedStatement(stmt);
		}
    }
    

    /**
     * Turns the "uttsec" seconds into the d:h:m:s text, checks it against stored state to detect a
     * restart, and records uptime and any restart alert. Alerts are off in bulk mode.
     */
    protected void parseAndUpdateServerUptime(){
        	try {
        		JSONObject systemData = this.parser.getJsonObj("systemstats");
        		// The count goes through Long and then Integer.parseInt, so a value beyond int
        		// range throws, and the failure is printed and swallowed.
        		int seconds = Integer.parseInt(ServerMonitorParser.getFieldValueAsLong(systemData,"uttsec",0l).toString());
            	String strUptimeOutput =	 getStringUptimeFormat(seconds);
        		boolean isServerRestarted = HostConfInfoGeneric.isSystemRestarted((int)this.resourceId, strUptimeOutput, this.dcStartTime);
    	        // The poll interval passed along is fixed at 1.
    	        int pollInterval = 1;
    	        hrm.insertUptimeAndRestartAlert(strUptimeOutput, (int)this.resourceId, this.dcStartTime, isServerRestarted, "", "Agent", this.serverInfo.getResourceType(), hostErrorMsg, pollInterval, !isBulkdataProcess);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    }
    
    
    
    
    /**
     * Stores the total process count from "totp" (-1 when missing) with the zombie count fixed at
     * -1.
     */
    protected void parseAndUpdateHostProcessDetailsInfo() {
        PreparedStatement ps = null;
        try {
            // The statement is prepared directly on a pooled connection rather than through
            // AMConnectionPool.getPreparedStatement.
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HostProcessDetails values(?,?,?,?)");
            JSONObject systemData = this.parser.getJsonObj("systemstats");
            int processCount = ServerMonitorParser.getFieldValueAsInt(systemData,"totp",-1);
            int zombieProcessCount = -1;
            ps.setLong(1, this.serverInfo.getResourceId());
            ps.setInt(2, processCount);
            ps.setInt(3, zombieProcessCount);
            ps.setLong(4, this.collectionTime);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.serverAgentErr("HOSTRESOURCE :: RESOURCEID :: " + this.resourceId + " :: RESOURCETYPE :: " + this.resType + " :: ProcessCount :: ZombieProcessCount Error :: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    

    /**
     * Splits seconds into days, hours, minutes and seconds. For example, 90061 gives 1 day with
     * 3661 left, then 1 hour with 61 left, then 1 minute and 1 second, so the result is "1:1:1:1".
     * Parts are not zero padded.
     */
    protected String getStringUptimeFormat(int seconds) {
        int days = seconds/86400;
        seconds %= 86400;
        int hours = seconds/3600;
        seconds %= 3600;
        int minutes = seconds/60;
        seconds %= 60;
        String time = String.format("%d:%d:%d:%d", days,hours,minutes,seconds);
        return time;
    }
    
    
    
    /**
     * For each monitored process in the "process" array, it stores instance, uptime, CPU and
     * memory rows for running entries. It applies a status threshold to every entry, running or
     * not. The process's own id from the payload is the resource id.
     */
    protected void parseAndUpdateProcessInfo(){
        PreparedStatement stmt = null, stmt2 = null;
        try {
            if(!jsonData.has("process") && jsonData.isNull("process")) {
            	AMLog.serverAgentDC("parseAndUpdateDiskInfoDetails process monitoring data is not available for the resourceId " + this.resourceId);
    	        return;
            }
            // Re-parses the collection time into a local variable that shadows the field with the
            // same value.
            long collectionTime=Long.parseLong(this.serverInfo.getCollectionTime());
        	JSONArray processArray = jsonData.getJSONArray("process");
            if(processArray==null||processArray.length()<=0) {
            	return;
            }
            String insert1 = "insert into AM_HOST_PROCESS_INSTANCE values(?,?,?,?)";
            String insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME) values(?,?,?,?)";
            // Resource types containing "Windows" also store and check the handle count, so the
            // second insert gains a PHANDLES column.
            boolean isHandleSupportedOS = this.resType.indexOf("Windows")!=-1?true:false;
            if (isHandleSupportedOS) {
            	insert2 = "insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME, PHANDLES) values(?,?,?,?,?)";
            }
            stmt = AMConnectionPool.getPreparedStatement(insert1);
            stmt2 = AMConnectionPool.getPreparedStatement(insert2);
            for(int i=0; i<processArray.length(); i++){
            	JSONObject processInfo = processArray.getJSONObject(i);
                int status = ServerMonitorParser.getFieldValueAsInt(processInfo,"status",0);
                long processResourceId = ServerMonitorParser.getFieldValueAsLong(processInfo,"id",0l);
                // Only status 1 produces data rows. Other entries still reach the status threshold
                // below.
                if(status == 1){
                    Double memory = ServerMonitorParser.getFieldValueAsDouble(processInfo,"memory",0.0d);
                    Double cpu =ServerMonitorParser.getFieldValueAsDouble(processInfo,"cpu",0.0d);
                    int instance = ServerMonitorParser.getFieldValueAsInt(processInfo,"instance",0);
                    long uptime =ServerMonitorParser.getFieldValueAsLong(processInfo,"uptime",0l);
                    long handle = 0l;
                    stmt.setLong(1, processResourceId);
                    stmt.setInt(2, instance);
                    stmt.setLong(3,  collectionTime);
                    stmt.setLong(4, uptime);
                    stmt.addBatch();
                    
                    stmt2.setLong(1, processResourceId);
                    stmt2.setDouble(2, cpu);
                    stmt2.setDouble(3, memory);
                    stmt2.setLong(4, collectionTime);
                    if (isHandleSupportedOS) {
                    	handle = ServerMonitorParser.getFieldValueAsLong(processInfo,"handle",0l);
                    	stmt2.setLong(5, handle);	
                    }
                    stmt2.addBatch();
                    
                    if(!isBulkdataProcess) {
                    	apply.applyThreshold((int) processResourceId, 717, instance, collectionTime);
                    	apply.applyThreshold((int) processResourceId, 718, cpu.doubleValue(), collectionTime);
                    	apply.applyThreshold((int) processResourceId, 719, memory.doubleValue(), collectionTime);
                    	if (isHandleSupportedOS) {
                        	apply.applyThreshold((int) processResourceId, 723, handle, collectionTime);
                    	}
                    }
                }
                // The status threshold applies to every process with the localized running text. A
                // missing id defaults to 0.
                if(!isBulkdataProcess) {
	                apply.applyThreshold((int) processResourceId, 715, status, collectionTime,
	                  FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
                }
            }
            // Both batches run after the loop, so one bad entry throws out of the loop and no rows
            // from this report are written.
            stmt.executeBatch();
            stmt2.executeBatch();
            stmt.clearBatch();
            stmt2.clearBatch();
        } catch (Exception e) {
        	 e.printStackTrace();
        }finally {
        	AMConnectionPool.closePreparedStatement(stmt);
        	AMConnectionPool.closePreparedStatement(stmt2);
        }
    }
    

    /**
     * Stores configuration: total virtual memory for the server, then name, IPv4, MAC and status
     * for each known network adapter child.
     */
    protected void updateConfigDetails() {
		try {
	    	JSONObject memoryStats = this.parser.getJsonObj("memory");
	    	int resourceId = (int) this.serverInfo.getResourceId();
	        String resName = this.serverInfo.getResourceName();
	        if(memoryStats==null)
	        	return;
	    	HashMap<String, String> memoryDetail = new HashMap<String,String>();
	    	// getString throws when "tvirm" is missing, which skips the memory and adapter updates
	    	// alike.
	    	memoryDetail.put("CONF_MEM_TOTVIR", memoryStats.getString("tvirm"));
			DBUtil.insertHostConfigurationDetails(memoryDetail, resourceId, this.collectionTime, true);	
			
			String moType = "HOST_CONF_NET";
	        ArrayList netAdapMOIds = HostUtil.getMODetails(resName, moType);
	        JSONArray jsonResponse = this.jsonData.getJSONArray("network");
	        for (int index = 0; index < jsonResponse.length(); index++) {
	            JSONObject eachInterfaceJSONObj = jsonResponse.getJSONObject(index);
	            String interfaceName = eachInterfaceJSONObj.getString("name");
	            int moId = HostUtil.getMOId(String.valueOf(resourceId), resName, moType, interfaceName, netAdapMOIds, false);
	            // Interfaces without an existing HOST_CONF_NET child are skipped.
	            if (moId == -1) {
	            	continue;
	            }
	            HashMap<String, String> networkDetails = new HashMap<String,String>();
	            networkDetails.put("CONF_NETADAP_NAME", interfaceName);
	            networkDetails.put("CONF_NETADAP_IPADDR", eachInterfaceJSONObj.getString("ipv4"));
	            networkDetails.put("CONF_NETADAP_MACADDR", eachInterfaceJSONObj.getString("macadd"));
	            networkDetails.put("CONF_NETADAP_STATUS", eachInterfaceJSONObj.getString("status"));
				DBUtil.insertHostConfigurationDetails(networkDetails, moId, this.collectionTime, true);	

	        }
		}catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    

    /**
     * Sets availability to 1 and derives health. Attribute 721 gets 5 with the success text when
     * hostErrorMsg is empty, or 1 with that text otherwise. Root cause analysis then runs for the
     * Process children, plus the NetInterface children on Linux.
     */
    protected void affectAvailabilityAndHealthAttribute(){
        int availability = 1;
        int resourceId=(int)this.serverInfo.getResourceId();
        String osType = this.serverInfo.getResourceType();
        List<String> childMOTypesToCallRCA = new ArrayList<String>(Arrays.asList("Process"));
        if ("Linux".equalsIgnoreCase(this.serverInfo.getResourceType()))
            childMOTypesToCallRCA.add("NetInterface");
        if (hostErrorMsg.length() == 0 )
            apply.applyThreshold(resourceId, 721, 5L, this.dcStartTime, FormatUtil.getString("am.datacollection.success") + "<br>");
        else
            apply.applyThreshold(resourceId, 721, 1L, this.dcStartTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
        
        new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(resourceId, hrm.getAttributeId("Health", osType), this.dcStartTime, childMOTypesToCallRCA);
        // Health is read only after the analysis above, so it reflects the child states it
        // evaluated. Moving it earlier would store a stale value.
        int health=FaultUtil.getHealthAfterRCA(resourceId, osType, this.dcStartTime);
        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health, -1L, this.dcStartTime);
        AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceId, this.collectionTime);
    }
    

    /**
     * Records the current error_type and error_message with the start and collection times. Run it
     * after isMonitorInUnManagedAndMaintenance so the maintenance message is kept.
     */
    protected void updateErrors(){
        int resourceId = (int)this.serverInfo.getResourceId();
        Constants.updateErrors(resourceId, error_type, error_message, this.dcStartTime, this.nextpoll, -1, this.collectionTime);
    }
    
  
    
    /**
     * Returns false, and sets the maintenance message, when the server is unmanaged or under
     * maintenance. It returns true only when neither applies.
     */
    protected boolean isMonitorInUnManagedAndMaintenance(){
        if(DataCollectionControllerUtil.isUnManaged(String.valueOf(this.serverInfo.getResourceId()))){ 
        	 error_message="am.datacollection.maintenance";
            return false;
        }
        if(DataCollectionControllerUtil.underMaintenance(String.valueOf(this.serverInfo.getResourceId()))){
        	error_message="am.datacollection.maintenance";
            return false;
        }
        return true;
    }
    

    /**
     * Stores the inventory system, OS, memory, CPU vendor and IP values for the server, with the
     * inventory's own collection time.
     */
    protected void updateConfigurationDetails(){
		try {
			if(this.inventoryData==null) {
				return;
			}
			
			HashMap<String, String> configDetails = new HashMap<String,String>();
			configDetails.put("CONF_SYS_HOSTNAME", this.inventoryData.getHostName());
			configDetails.put("CONF_SYS_MANUFAC", this.inventoryData.getManufacturer());
			configDetails.put("CONF_SYS_MODEL", this.inventoryData.getModel());
			configDetails.put("CONF_SYS_DOMAIN", this.inventoryData.getDomainName());
			configDetails.put("CONF_SYS_BIOSVER", this.inventoryData.getBiosVersion());
			configDetails.put("CONF_OS_NAME", this.inventoryData.getOsName());
			configDetails.put("CONF_OS_VER", this.inventoryData.getOsVersion());
			configDetails.put("CONF_MEM_TOTPHYS", String.valueOf(this.inventoryData.getRamsizeMb()));
			configDetails.put("CONF_CPU_VENDOR", this.inventoryData.getCpuProcessor());
			configDetails.put("CONF_NETADAP_IPADDR", this.inventoryData.getIpaddress());
			DBUtil.insertHostConfigurationDetails(configDetails, (int) this.serverInfo.getResourceId(), this.inventoryData.getCollectionTime(), true);	
		}catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    
    
    /**
     * Builds interface objects from the "network" array. Status "1" maps to UP and anything else
     * to DOWN, and zero counters are stored as -1. Blank names are skipped, and a bad entry is
     * logged while the rest are kept.
     */
    protected List<NetworkInterfaceDTO> getNetworkInfo(){
     	List<NetworkInterfaceDTO> overallNetworkList = new ArrayList<NetworkInterfaceDTO>();
    	Properties hostProps = new Properties();
    	try {
        	JSONArray networkArray = this.jsonData.getJSONArray("network");
        	hostProps.put("resourceName", this.serverInfo.getResourceName());
            for (int index = 0; index < networkArray.length(); index++) {
                try {
                    NetworkInterfaceDTO eachInterfaceDAO = new NetworkInterfaceDTO();
                    JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
                    String interfaceName = eachInterfaceJSONObj.getString("name");
                    if (interfaceName.trim().isEmpty()) 
                    	continue;
                    eachInterfaceDAO.setInterfaceName(interfaceName);
                    eachInterfaceDAO.setStatus("1".equals(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"status","-")) ? "UP" : "DOWN");
                    
                    long  packetReceived=ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "pktrcv", -1L);
                    long byteReceived = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bytesrcv", -1L);
                    long erroPkts = ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "errorpkts", -1L);
                    // Zero counters become -1, so 0 and missing values are stored the same way.
                    eachInterfaceDAO.setReceivedPackets(packetReceived == 0 ? -1 : packetReceived);
                    eachInterfaceDAO.setReceivedBytes(byteReceived == 0 ? -1 : byteReceived);
                    eachInterfaceDAO.setReceivedErrors(erroPkts == 0 ? -1 : erroPkts);
                    eachInterfaceDAO.setSpeed(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bandwidth", -1L));
                    
                    // The transmitted values are filled from the "bytesrcvkb" and "bytessentkb"
                    // keys. The same "errorpkts" value serves as both received and transmitted
                    // errors.
                    packetReceived=ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bytesrcvkb", -1L);
                    byteReceived =ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "bytessentkb", -1L);
                    erroPkts =ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj, "errorpkts", -1L);
                    eachInterfaceDAO.setTransmittedPackets(packetReceived == 0 ? -1 : packetReceived);
                    eachInterfaceDAO.setTransmittedBytes(byteReceived == 0 ? -1 : byteReceived);
                    eachInterfaceDAO.setTransmittedErrors(erroPkts == 0 ? -1 : erroPkts);
                    overallNetworkList.add(eachInterfaceDAO);
                }catch(Exception e) {
                    AMLog.serverAgentErr("HostNetworkInterfaceUtil | getAllInterfaceDAO | ResourceName - " + this.resName + " | Reso.urceID - " + resourceId + " | Exception occurred while processing JSON Array into NetworkInterfaceDAO | Exception - "
                            + e.getMessage(), e);
                     e.printStackTrace();
                }
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }
        return overallNetworkList;
    }
    
    
    
    /**
     * Sends rows of adapter name, interface name, status and a disabled flag to
     * hrm.getNetworkAdapter, with "-" for missing fields. Alerts are off in bulk mode.
     */
    protected void updateNetworkAdapterDetailsInfo(){
        List<List<String>> networkAdapterList = new ArrayList<List<String>>();
        try{
        	Properties hostProps = new Properties();
        	hostProps.put("resourceName", this.serverInfo.getResourceName());
        	hostProps.put("OSTYPE", this.resType);
        	JSONArray networkArray =this.jsonData.getJSONArray("network");
        	for(int index = 0;index<networkArray.length();index++) {
        		List<String> temp = new ArrayList();
        		try {
	        		JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
	        		temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"AdapterName","-"));
	        		temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"name","-"));
	        		temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"status","-"));
	        		temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"notEnabled","-"));
	        		networkAdapterList.add(temp);
        		}catch(Exception e) {
        			e.printStackTrace();
        		}
        	}
        	if (!networkAdapterList.isEmpty())
                hrm.getNetworkAdapter(networkAdapterList, (int)resourceId, hostProps, collectionTime, null, !isBulkdataProcess);
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }
    

    /**
     * Stores page in and out, reads, writes, pages and swap values in AM_HostPgMemDataCollected,
     * then applies thresholds. Missing values default to "-1".
     */
    protected void updatePageMemoryUsageStats(){
        try{
           JSONObject memoryStats =this.parser.getJsonObj("memory");
            if(memoryStats==null) {
            	AMLog.serverAgentDC("HostResourceMonitorUtil :: Page memory usage stats is not available for this resourceId :" + this.serverInfo.getResourceId());
                return;
            }
            String pageInput =ServerMonitorParser.getFieldValueAsString(memoryStats, "pin", "-1");
            String pageOutput =ServerMonitorParser.getFieldValueAsString(memoryStats, "pout", "-1");
            String pageReads =ServerMonitorParser.getFieldValueAsString(memoryStats, "preads", "-1");
            String pageWrites =ServerMonitorParser.getFieldValueAsString(memoryStats, "pwrites", "-1");			
            String pages =ServerMonitorParser.getFieldValueAsString(memoryStats, "pages", "-1");
            Long swapMemUtil =ServerMonitorParser.getFieldValueAsLong(memoryStats, "swpmemper", -1L);
            Long swapMemUtilMB = ServerMonitorParser.getFieldValueAsLong(memoryStats,"uvirm",-1L);
            // Each string value passes through toSqlNumber before concatenation, so a non-numeric
            // value throws here and neither the row nor the thresholds are written.
            AMConnectionPool.executeUpdateStmt("insert into AM_HostPgMemDataCollected values(" + resourceId + "," + toSqlNumber(pageInput) + "," + toSqlNumber(pageOutput) + "," + this.collectionTime + "," + toSqlNumber(pageReads) + "," + toSqlNumber(pageWrites) + "," + toSqlNumber(pages) + "," + swapMemUtilMB +"," +swapMemUtil +")");
	        if(!isBulkdataProcess){	
            	// Integer.parseInt runs after the insert. A value such as "1.5" is valid SQL but
            	// throws here, so the row is kept while the remaining thresholds are skipped.
            	apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("Virtual Memory Utilization", this.resType), swapMemUtil.intValue(), this.collectionTime);
                apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("Pages", this.resType), Integer.parseInt(pages), this.collectionTime);
                apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("PagesInput", this.resType), Integer.parseInt(pageInput), this.collectionTime);
                apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("PagesOutput", this.resType), Integer.parseInt(pageOutput), this.collectionTime);
                apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("PageReads", this.resType), Integer.parseInt(pageReads), this.collectionTime);
                apply.applyThreshold((int) this.resourceId, hrm.getAttributeId("PageWrites", this.resType), Integer.parseInt(pageWrites), this.collectionTime);
	        }
        }catch (Exception e) {
			e.printStackTrace();
		}
    }

    // Only numeric agent values may be concatenated into the SQL statement
    private static String toSqlNumber(String value) {
        // BigDecimal rejects anything that is not a number, and toPlainString drops exponent
        // notation. For example, "1E+3" becomes "1000" and " -1 " becomes "-1".
        return new BigDecimal(value.trim()).toPlainString();
    }
    

    /**
     * Applies the running or not running state of each entry in the "services" array to attribute
     * 731 of the service id, with localized text. Status 1 counts as running and any other value
     * as not running.
     */
    protected void updateServicesInfo(){
        try{
        	if(!jsonData.has("services") && jsonData.isNull("services")) {
                AMLog.serverAgentDC("parseAndUpdateDiskInfoDetails process monitoring data is not available for the resourceId " + this.serverInfo.getResourceId());
    	        return;
            }
            JSONArray servicesArr = jsonData.getJSONArray("services");
            for(int i = 0 ; i<servicesArr.length() ;i++) {
            	// The maintenance and unmanaged checks use the server id, not the service id, so
            	// when either holds, every service in the report is skipped.
            	boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceId), 731, collectionTime);
            	if(isServiceUnderMaintenance || DataCollectionControllerUtil.isUnManaged(String.valueOf(this.resourceId)))
            		continue;
            	
            	JSONObject services = servicesArr.getJSONObject(i);
            	// The service and display names are read but not used.
            	ServerMonitorParser.getFieldValueAsString(services,"sname","-");
            	ServerMonitorParser.getFieldValueAsString(services,"dname","-");
            	int id = ServerMonitorParser.getFieldValueAsInt(services,"id",-1);
            	boolean status =  ServerMonitorParser.getFieldValueAsInt(services,"status",0)==1?true:false;
            	if(!isBulkdataProcess) {
	            	if(status) {
	            		apply.applyThreshold(id, 731, 1L, collectionTime, FormatUtil.getString("am.webclient.host.ServiceRunning.text"));
	            	}else {
	            		apply.applyThreshold(id, 731, 0L, collectionTime, FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
	            	}
            	}
           }
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }
    

    /**
     * Passes the crons configured for this server to hrm.checkCronAvailabilty. If none are
     * configured, nothing is done.
     */
    protected void manageCronJobs(){
    	try {
    		int resourceId = (int) this.serverInfo.getResourceId();
    		String osType = this.serverInfo.getResourceType();
    		List<Map<String, String>> configuredCronJob = CronUtil.getConfiguredCron(null, resourceId, false);
    		if(configuredCronJob != null && configuredCronJob.size() > 0) { 
    			hrm.checkCronAvailabilty(configuredCronJob, resourceId, this.dcStartTime, osType, !isBulkdataProcess);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    

	/**
	 * Maps "CPU_<core>" to a one-entry map of "CpuCoreUsage" to the load cut to a whole number.
	 * For example, "37.9" becomes 37. Null or empty entries are skipped, a repeated core name
	 * keeps the last value, and a missing "core" or "load" field throws to the caller.
	 */
	protected HashMap parseCPUCore(JSONArray cpuData) {
		    HashMap attributeValueMapping=new HashMap();
            for(int i=0;i<cpuData.length();i++) {
            	JSONObject jsonObj = cpuData.getJSONObject(i);
            	if(jsonObj!=null&&!jsonObj.isEmpty()) {
            		HashMap<String,Object> attributeMapping = new HashMap<String,Object>();
            		String name = "CPU_"+jsonObj.getString("core");
            		long load = (long) Double.parseDouble(jsonObj.getString("load"));
            		attributeMapping.put("CpuCoreUsage",load);
            		attributeValueMapping.put(name,attributeMapping);	
            	}
            }
	        return attributeValueMapping;
	}
	
	
	
	/**
	 * Context switch count from the top-level "ctxtsw" field, or -1 when it is missing.
	 */
	protected Long parseContextSwitch() {
		return this.parser.getFieldValueAsLong("ctxtsw", -1l);
	}
	
	
	/**
	 * Runs the Linux steps in a fixed order for old data and then records availability 1 and
	 * health 5 directly. It does not call the health analysis.
	 */
	protected void insertBulkDataForLinux() {
		insertCPUCore();
		insertKernel();
		parseAndUpdateDiskInfoDetails();
		parseAndUpdateInodeUsageDetails();
		parseAndUpdateSystemLoadInfoDetails();
		parseAndUpdateCpuAndMemoryInfo();
		parseAndUpdateServerUptime();
		parseAndUpdateProcessInfo();
		manageCronJobs();
		parseAndUpdateNetworkInfo();
		updateConfigDetails();
		AMDataCollectionHandler.getInstance().insertAvailandHealth((int)resourceId, 1, 5, -1L, this.dcStartTime);
	}
	 
	
	 
	/**
	 * Windows variant of the bulk load. Compared with Linux, it adds page memory, services and
	 * adapters, and leaves out kernel, inode, system load and cron steps.
	 */
	protected void insertBulkDataForWindows() {
		insertCPUCore();
		parseAndUpdateDiskInfoDetails();
		parseAndUpdateCpuAndMemoryInfo();
		parseAndUpdateServerUptime();
		parseAndUpdateProcessInfo();
		updatePageMemoryUsageStats();
		updateServicesInfo();
		parseAndUpdateNetworkInfo();
		updateNetworkAdapterDetailsInfo();
		updateConfigDetails();
		AMDataCollectionHandler.getInstance().insertAvailandHealth((int)resourceId, 1, 5, -1L, this.dcStartTime);
	}


	/**
	 * Stores the context switch count with major page faults -1 and applies no thresholds. The
	 * returned list is always empty.
	 */
	protected List<String> insertKernel(){
		List<String> kernelInsertQueries = new ArrayList<String>();
		try {
			Long context_switches = parseContextSwitch();
			Long  major_page_faults = -1l;
			HostAttrbOutputProcess.insertKernelData(this.resourceId, major_page_faults, context_switches, this.collectionTime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return kernelInsertQueries;
	}

	
	
	/**
	 * Writes per-core usage rows for bulk loading through one statement batch. Cores are matched
	 * to existing "CPU Core" children by display id, and idle is filled in when it is absent.
	 */
	protected void insertCPUCore(){
		  List<String> cpuCoreInsertQueries = new ArrayList<String>();
		  try {
				if (!jsonData.has("cpu")) {
					return;
				}
		        HashMap attributeValueMapping=this.parseCPUCore(jsonData.getJSONArray("cpu"));
		        String strResId = String.valueOf(this.resourceId);
		        String moType = "CPU Core";
		        boolean hasTextDispCore = false;
		        ArrayList moCpuCores = HostUtil.getMODetails(this.resName, moType);
		        ArrayList<String> aListCpuCoreDispId = HostAttrbOutputProcess.getCpuCoreDisplayId(attributeValueMapping);
		    		for(int i=0;i<aListCpuCoreDispId.size();i++) {
		    			String core = aListCpuCoreDispId.get(i);
		    			// An entry with this prefix is not written. It switches later entries to
		    			// using their own name as the display name.
		    			if (core.startsWith("###TextDispCore###")) {
		    				hasTextDispCore = true;
		    				continue;
		    			}
		    			String coreDispName="";
		    			if(!hasTextDispCore) {
		    				 // Before that switch, the display name is the id up to and including
		    				 // the last separator, followed by the loop index i.
		    				 coreDispName= core.substring(0, core.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator)+1)+String.valueOf(i);
		    			}else {
		    				coreDispName = core;
		    			}
		    			int moID = HostUtil.getMOId(strResId, this.resName, moType, core, moCpuCores, coreDispName);
		    			if (moID == -1) {
		    				continue;
		    			}
		    			HashMap attrbsAndVal = (HashMap)attributeValueMapping.get(core);
		    			// When slot 4 of the attribute list is absent and slot 0 is present, slot
		    			// 4 is filled with 100 minus slot 0. For example, usage 37 gives 63.
		    			if(attrbsAndVal != null && attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[4]) == null){
		    				Long val = (Long)attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[0]);
		    				if(val != null){
		    					long idle = (100- val);
		    					attrbsAndVal.put(HostAttrbOutputParser.cpuCoreAttributes[4], idle);
		    				}
		    			}
		    			String insertQuery = HostAttrbOutputProcess.getInsertQuery("CpuCoreUsage",moID,attrbsAndVal, String.valueOf(collectionTime));
		    			cpuCoreInsertQueries.add(insertQuery);
		    		}	
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The batch sits outside the try, so queries collected before an exception are still
			// run, provided SecurityUtil.isValid accepts the list.
			if(SecurityUtil.isValid(cpuCoreInsertQueries)) {
				AMBatchStmtExecutor.executeBatch(cpuCoreInsertQueries);
			}
		}
	 
	 	
	 	/**
	 	 * Builds 13 positional string columns per interface: name, bandwidth, bytes and packets
	 	 * received, two "-1" fillers, errors, bytes and packets sent, two "-1" fillers, "1" and
	 	 * status. The positions are fixed, so inserting a column shifts every later one.
	 	 */
	 	protected Vector<ArrayList<String>> getNetworkInterfaceWindows(){
	 		 Vector<ArrayList<String>> networkinterfaceVector = new Vector<ArrayList<String>>();
	 		 try {
		    	JSONArray networkArray = this.jsonData.getJSONArray("network");
		        for(int index = 0 ; index < networkArray.length(); index++){
		        	ArrayList<String> temp = new ArrayList<String>();
	                try {
	                    JSONObject eachInterfaceJSONObj = networkArray.getJSONObject(index);
	                    String interfaceName = eachInterfaceJSONObj.getString("name");
	                    if (interfaceName.trim().isEmpty()) {
	                    	continue;
	                    }
	                    temp.add(interfaceName);
	                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"bandwidth","-1"));
	                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"bytesrcv","-1"));
	                    temp.add(String.valueOf(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj,"pktrcv",-1L)));
	                    temp.add("-1");
	                    temp.add("-1");
	                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"errorpkts","-1"));
	                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"bytessent","-1"));
	                    temp.add(String.valueOf(ServerMonitorParser.getFieldValueAsLong(eachInterfaceJSONObj,"pktsent",-1L)));
	                    temp.add("-1");
	                    temp.add("-1");
	                    temp.add("1");
	                    temp.add(ServerMonitorParser.getFieldValueAsString(eachInterfaceJSONObj,"status","-"));
	            		
	                    // Names containing "Loopback" or "loopback" are built but not added. Blank
	                    // names are skipped earlier.
	                    if(!interfaceName.contains("Loopback")&&!interfaceName.contains("loopback")){
		                    networkinterfaceVector.add(temp);
	                    }
	                } catch (Exception e) {
	                	 AMLog.serverAgentErr("HostResourceMonitorUtil | getNetworkInterfaceWindows | ResourceName - " + this.resName + " | Reso.urceID - " + resourceId + " | Exception occurred while processing JSON Array into NetworkInterfaceDAO | Exception - "
	                             + e.getMessage(), e);
	                	e.printStackTrace();
	                }
	            }
		 	}catch(Exception e) {
		 		e.printStackTrace();
		 	}
	 	        return networkinterfaceVector;
        }
	 	
	 	
	 	
	 /**
	  * For a live report (type 0) older than timeDiff minutes, the limit is 5 × 60 × 1000 = 300000
	  * ms. Past that limit the stored process type is marked as old data and dcType becomes 2.
	  * Only dcType changes here, and isBulkdataProcess keeps the value set in the constructor.
	  */
	 protected void determineProcessingTypeBasedOnTimeDiff(int type) {
		 if(type==0) {
			 long timeDiff = System.currentTimeMillis()-this.collectionTime;
			 if(timeDiff>(this.timeDiff*60*1000)) {
				 AMLog.serverAgentDC("HostResourceMonitorUtil :: changed the processing type from live to old for this resourceId " + this.resourceId + " collectionTime " + this.collectionTime+ " timediff " + this.timeDiff);	
				 ServerAgentUtil.updateDCProcessType(this.resourceId, this.collectionTime, "Old Data Processing");
				 this.dcType = 2;
			 }
		 }
	 }
}
