/*
 * Runs as a scheduled database backup. If the database is mssql or not the built-in one, it sets
 * ADMIN_STATUS 4 on this scheduler's Scheduled_Task row and returns without a backup. Otherwise, a
 * node with clustering off or acting as primary backs up locally. A secondary node in an active
 * cluster sends a BACKUP_DB request with the backup folder to the primary and logs the status it
 * returns.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.BackupSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.ads.fw.onpremise.loadbalancing.ClusterUtil;
import com.calvodex.ads.fw.onpremise.loadbalancing.clustering.ClusterManager;
import com.calvodex.ads.fw.onpremise.loadbalancing.clustering.SerializationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jgroups.Address;
import org.jgroups.Message;

public class DatabaseBackup implements Task {
	
	@Override
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		
		Logger OUT = Logger.getLogger("DatabaseBackup");
		String dbName = PersistenceInitializer.getConfigurationValue("DBName");
		Boolean isBuiltInDB = BackupSchedulerUtil.isBuiltInDB();
		int status;
		// The backup location is read before the database check, so it is resolved even on the
		// path that takes no backup.
		String backupDir = BackupSchedulerUtil.getBackupLocation(taskContext);
		
		if ( dbName.equalsIgnoreCase("mssql") || !isBuiltInDB ) {
			OUT.log(Level.INFO,"The auto back-up facility is available only for the product-default database");
			try
			{
				// The schedule is found by its fixed name to get the id needed for the
				// Scheduled_Task lookup.
				Criteria c = new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME") , "adssp.admin.customization.dbbackup_scheduler", QueryConstants.EQUAL);

				DataObject obj = CommonUtil.getPersistence().get("Schedule", c);
				Row r = obj.getRow("Schedule");
				Long scheduleId = (Long) r.get("SCHEDULE_ID");

				Criteria crit = new Criteria(Column.getColumn("Scheduled_Task","SCHEDULE_ID"),scheduleId,QueryConstants.EQUAL);

				DataObject dObj = CommonUtil.getPersistence().get("Scheduled_Task",crit);
				
				// If the task row is missing, nothing is updated, but the method still returns
				// without a backup.
				if(!dObj.isEmpty())
				{
					r = dObj.getFirstRow("Scheduled_Task");
					r.set("ADMIN_STATUS",new Integer(4));
					dObj.updateRow(r);
					CommonUtil.getPersistence().update(dObj);
					OUT.log(Level.INFO, " Automatic DB Scheduler is disabled ");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// A local backup happens when clustering is off or this node is the primary.
		if(!ClusterUtil.isClusteringEnabled() || ClusterUtil.isPrimaryNode() ) {
			status = BackupSchedulerUtil.executeDBBackupOperation(backupDir);
			OUT.log(Level.INFO, " Backup Status {0} ",status);
		}else {
			if(ClusterUtil.isClusteringEnabledAndActive()) {
				// The payload names the BACKUP_DB action and carries this node's backup folder, so
				// the primary writes the backup there.
				HashMap<String, Object> data = ClusterUtil.constructData("BACKUP_DB");
				data.put("BACKUP_DIR", backupDir);
				Address primaryAddress = ClusterManager.getInstance().getPrimaryNodeAddress();
				// Without a known primary address no request is sent and no backup is taken.
				if(primaryAddress != null) {
					try {
						Message message = ClusterManager.getInstance().sendMessage(data, primaryAddress, 0l);
						// The reply is deserialized and its RESPONSE_DATA cast to int. Any failure
						// in sending, decoding or casting is printed and the task ends quietly.
						Map<String, Object> res = SerializationUtil.deserailize(message.getBuffer());
						status = (int) res.get("RESPONSE_DATA");
						OUT.log(Level.INFO, " Backup taken in cluster's primary node Status {0} ",status);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					OUT.log(Level.INFO, "Load Balancing enabled but inactive, hence backup db doesn't happen");
				}
			}else {
				OUT.log(Level.INFO, "Load Balancing enabled but inactive, hence backup db doesn't happen");
			}
		}
	}

	@Override
	public void stopTask() {
		
	}

}
