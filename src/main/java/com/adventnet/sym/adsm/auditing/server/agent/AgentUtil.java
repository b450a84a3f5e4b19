/*
 * Keeps the agent state of audited servers in the persistence tables and translates between the
 * ids and GUIDs they are known by. Most methods pick one of three tables from the isDC and isWG
 * flags: AUDDCEventRead for domain controllers, AUDWorkGroupEventRead for workgroup machines and
 * AUDComputerEventRead otherwise. Workgroup rows carry their GUID in MACHINE_GUID rather than
 * OBJECT_GUID. Updates follow one pattern: fetch a DataObject, set columns on its rows, call
 * updateRow for each, then persist the whole object once. Agent-wide switches are read from
 * AgentSystemParams into static flags when the class loads, and most methods print and swallow
 * exceptions, returning an empty or default result.
 */
package com.adventnet.sym.adsm.auditing.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds no instance state; every member is static, and the only fields changed after load are the
 * two public flags that the static block fills in.
 */
public class AgentUtil {
	
	private static final String OS_TYPE_COMMAND = "wmic cpu get datawidth";
	/**
	 * Bundle that turns message keys into text for the MESSAGE columns and printer status written
	 * by updateAgentScheduleStatus.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance()
			.getBundle();
	private static Logger logger = Logger.getLogger(AgentUtil.class.getName());
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	/**
	 * Read by getAgentJobStatus, which reports no running job while this is true; being public and
	 * non-final, other code can change it after load.
	 */
	public static boolean disableAutoReload = false;
	public static boolean validateSSLCertificate = false;
	
	static {
		// Runs once at class load, after the fields above, and reads the database through
		// getAgentSystemParams. A missing parameter comes back as null, and both
		// Boolean.valueOf(null) and Boolean.parseBoolean(null) give false, so an absent row leaves
		// the flag off, as does any value other than true in any letter case.
		disableAutoReload = Boolean.valueOf(getAgentSystemParams("DISABLE_AUTO_RELOAD"));
		validateSSLCertificate = Boolean.parseBoolean(getAgentSystemParams("VALIDATE_SSL_CERTIFICATE"));
	}
	
	/**
	 * 
	 * @param serverAgent	ComputerAgent
	 * @param installStatus int
	 * @return isUpdated Boolean
	 * @throws Exception
	 */
	
	public static Boolean updateComputerEventReadForAgent(ComputerAgent serverAgent,int installStatus) throws Exception {
		Boolean isUpdated = false;
		boolean isDC = false;
		boolean isWG = false;
		// Defaults target a workstation row keyed by OBJECT_GUID. The workgroup test runs after
		// the DC test, so when both flags are true the workgroup table and MACHINE_GUID are used.
		String tableName = "AUDComputerEventRead";
		String columnName = "OBJECT_GUID";
		try{

			isDC = serverAgent.getServerIsDC();
			if(isDC) {
				tableName = "AUDDCEventRead";
			}
			isWG = serverAgent.getServerIsWG();
			if(isWG) {
				tableName = "AUDWorkGroupEventRead";
				columnName = "MACHINE_GUID";
			}
			// getRow below takes the first matching row; with no row nothing is written for this
			// table, but a DC still has its AUDComputerEventRead row handled further down.
			DataObject compObj = DataObjectUtill.getDataObject(tableName, columnName, serverAgent.getServerObjectGuid(), 0);
			if(!compObj.isEmpty()) {
				Row comRow = compObj.getRow(tableName);
				// Maps the outcome to IS_AGENT: install success and failed uninstall leave an
				// agent (true), failed install and successful uninstall leave none (false). A
				// status matching no branch leaves IS_AGENT as stored but is still written to
				// AGENT_STATUS.
				if(AgentInstallationStatus.INSTALLATION_SUCCESS.toValue() == installStatus) {
					comRow.set("IS_AGENT", true);
				} else if (AgentInstallationStatus.UNINSTALLATION_SUCCESS.toValue() == installStatus) {
					comRow.set("IS_AGENT", false);
				} else if(AgentInstallationStatus.INSTALLATION_FAILED.toValue() == installStatus) {
					comRow.set("IS_AGENT", false);
				} else if(AgentInstallationStatus.UNINSTALLATION_FAILED.toValue() == installStatus) {
					comRow.set("IS_AGENT", true);
				} else if(AgentInstallationStatus.RE_INSTALL_UPGRADE_SUCCESS.toValue() == installStatus) {
					// installStatus itself is reassigned here, so the value written is plain
					// INSTALLATION_SUCCESS and the DC block below sees the rewritten value and
					// takes its INSTALLATION_SUCCESS branch.
					installStatus = AgentInstallationStatus.INSTALLATION_SUCCESS.toValue();
					comRow.set("IS_AGENT", true);
				} else if(AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue() == installStatus) {
					// AGENT_STATUS is handled as a bit set: when the stored value lacks the
					// reinstall-failure bits they are ORed in, so earlier bits are kept; when they
					// are already present, installStatus stays the bare failure value and that is
					// what gets written. The combined value also carries into the DC block below,
					// where it may match none of the branches so that only AGENT_STATUS changes
					// there.
					int agentStatus = (int)comRow.get("AGENT_STATUS");
					if((agentStatus & AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue()) != AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue()) {
						installStatus = (int)comRow.get("AGENT_STATUS") | AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue();
					}
					comRow.set("IS_AGENT", true);
				}
				comRow.set("AGENT_STATUS", installStatus);
				compObj.updateRow(comRow);
				// The database sees the edited row only after this update call on the whole
				// DataObject.
				CommonUtil.getPersistence().update(compObj);
			}
			// Update status for DC as well as workstation
			if(isDC) {
				// Applies the same outcome mapping to any AUDComputerEventRead row with the DC's
				// GUID, using installStatus as it stands after the first block.
				compObj = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
				if(!compObj.isEmpty()) {
					Row comRow = compObj.getRow("AUDComputerEventRead");
					if(AgentInstallationStatus.INSTALLATION_SUCCESS.toValue() == installStatus) {
						comRow.set("IS_AGENT", true);
					} else if (AgentInstallationStatus.UNINSTALLATION_SUCCESS.toValue() == installStatus) {
						comRow.set("IS_AGENT", false);
					} else if(AgentInstallationStatus.INSTALLATION_FAILED.toValue() == installStatus) {
						comRow.set("IS_AGENT", false);
					} else if(AgentInstallationStatus.UNINSTALLATION_FAILED.toValue() == installStatus) {
						comRow.set("IS_AGENT", true);
					} else if(AgentInstallationStatus.RE_INSTALL_UPGRADE_SUCCESS.toValue() == installStatus) {
						installStatus = AgentInstallationStatus.INSTALLATION_SUCCESS.toValue();
						comRow.set("IS_AGENT", true);
					} else if(AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue() == installStatus) {
						int agentStatus = (int)comRow.get("AGENT_STATUS");
						if((agentStatus & AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue()) != AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue()) {
							installStatus = (int)comRow.get("AGENT_STATUS") | AgentInstallationStatus.RE_INSTALL_UPGRADE_FAILURE.toValue();
						}
						comRow.set("IS_AGENT", true);
					}
					comRow.set("AGENT_STATUS", installStatus);
					compObj.updateRow(comRow);
					CommonUtil.getPersistence().update(compObj);
				}
			}
		} catch (Exception e) {
			// Errors, including a non-Integer AGENT_STATUS, are printed and swallowed, so a
			// failure part way can leave the first table updated and the second untouched.
			e.printStackTrace();
		}
		return isUpdated;
	}
	
	public static String updateServerSchedule(Long computerId,String objectGuid,String machineType,boolean isDC, boolean isWG) {
		String msgText = null;
		try{

			// For a DC, the DC row is found by SCHEDULE_ID equal to computerId and only IS_AGENT
			// is cleared there; the fetch mode, time period and scheduler change is applied to the
			// AUDComputerEventRead row that has the GUID passed in.
			if(isDC) {
				DataObject dataObject = DataObjectUtill.getDataObject("AUDDCEventRead","SCHEDULE_ID",computerId, 0);
				if (!dataObject.isEmpty()) {
					Row row = dataObject.getRow("AUDDCEventRead");
					Integer fetchMode = (Integer) row.get("EVENT_FETCH_MODE");
					row.set("IS_AGENT", false);
					dataObject.updateRow(row);
					CommonUtil.getPersistence().update(dataObject);

					// fetchMode is read before the row is persisted and unboxed for this
					// comparison, so a null EVENT_FETCH_MODE throws into the catch after IS_AGENT
					// has already been saved and before the workstation row is handled.
					if (fetchMode == 3) {
						RealTimeEventUtil.getInstance().checkAndUpdate(computerId, fetchMode);
					}
				}

				dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead","OBJECT_GUID",objectGuid, 0);
				if (!dataObject.isEmpty()) {
					updateServerScheduleDetails(dataObject, "AUDComputerEventRead");
				}

			} else if(isWG) {
				// Workgroup and workstation rows are found by COMPUTER_ID and go straight through
				// updateServerScheduleDetails.
				DataObject dataObject = DataObjectUtill.getDataObject("AUDWorkGroupEventRead","COMPUTER_ID",computerId, 0);
				if (!dataObject.isEmpty()) {
					updateServerScheduleDetails(dataObject, "AUDWorkGroupEventRead");
				}
			} else {
				DataObject dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead","COMPUTER_ID",computerId, 0);
				if (!dataObject.isEmpty()) {
					updateServerScheduleDetails(dataObject, "AUDComputerEventRead");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgText;
	}

	public static void updateServerScheduleDetails(DataObject dataObject, String tableName) {

		try{
			if (!dataObject.isEmpty()) {
				// Only the first row for the table is changed: IS_AGENT is cleared,
				// EVENT_FETCH_MODE set to 2 and TIME_PERIOD set to the minimum ServerEventFetch
				// returns for this row's machine type.
				Row row = dataObject.getRow(tableName);
				Long machineType = (Long) row.get("MACHINE_TYPE_LONG");
				row.set("IS_AGENT", false);
				row.set("EVENT_FETCH_MODE",2);
				Long timePeriod = ServerEventFetch.getMinTime(machineType, false);
				row.set("TIME_PERIOD",timePeriod);
				dataObject.updateRow(row);
				CommonUtil.getPersistence().update(dataObject);

				// SCHEDULE_ID comes from the same row, and the real-time task input for that
				// schedule is updated with mode 2, matching the EVENT_FETCH_MODE just stored.
				Long scheduleId = (Long) row.get("SCHEDULE_ID");
				RealTimeEventUtil.getInstance().updateTaskInput(scheduleId, 2);

				// Workgroup rows call EventDataUtil.getComputerDetails with the fixed strings
				// shown; other rows go through updateServerCacheDetails with their OBJECT_GUID,
				// which first looks up domain and name.
				if (tableName.equalsIgnoreCase("AUDWorkGroupEventRead")) {
					String serverName = "NAME";
					EventDataUtil.getComputerDetails("WorkGroup", serverName);
				}else{
					updateServerCacheDetails((String) row.get("OBJECT_GUID"));	
				}

				// Only when checkMachineTypeExists accepts the row's MACHINE_TYPE_LONG against the
				// listed values is the periodic scheduler also changed, with a map holding
				// TIME_PERIOD, a Minutes unit and a one-element SCHEDULE_ID array.
				if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(64L, 128L, 4L, 8L))){
					Long task_id = scheduleId;
					HashMap map = new HashMap();
					map.put("TIME_PERIOD", timePeriod);
					map.put("UNIT_OF_TIME", "Minutes");
					map.put("SCHEDULE_ID", new Long[] {task_id});
					SchedulerUtil.updatePeriodicScheduler(map);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 
	 * @param selectedSchedulers ArrayList<Long>
	 * @return selectedAgentScheduler ArrayList<Long>
	 * @throws Exception
	 */
	
	public static ArrayList<Long> selectedAgentSchedulersFromScheduleList(ArrayList<Long> selectedSchedulers) throws Exception {
		
		ArrayList<Long> selectedAgentScheduler = new ArrayList<Long>();
		
		try{

			// Keeps only the schedule ids of DC rows whose IS_AGENT is true; only AUDDCEventRead
			// is consulted, so workstation and workgroup schedules never appear. Results follow
			// row order, not input order.
			Criteria computerCriteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "SCHEDULE_ID", selectedSchedulers.toArray(new Long[selectedSchedulers.size()]), 8);
			Criteria comAgentCriteria = computerCriteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", true, 0));
			DataObject listObj = CommonUtil.getPersistence().get("AUDDCEventRead", comAgentCriteria);
			if(!listObj.isEmpty()) {
				Iterator<?> it = listObj.getRows("AUDDCEventRead");
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row)it.next();
					selectedAgentScheduler.add((Long)rw.get("SCHEDULE_ID"));
				}
			}
			return selectedAgentScheduler;
		} catch(Exception e) {
			e.printStackTrace();
			// Unlike most helpers here, the exception is rethrown after printing, so callers see
			// the failure.
			throw e;
		}
		
	}
	
	/**
	 * 
	 * @param dcIdList ArrayList<Long>
	 * @param isDC boolean
	 * @param isWG boolean
	 * @return scheduleIdList ArrayList<Long>
	 * @throws Exception
	 */
	
	public static ArrayList<Long> getScheduleIdFromDcId(ArrayList<Long> dcIdList,boolean isDC,boolean isWG) throws Exception {
		ArrayList<Long> scheduleIdList = new ArrayList<Long>();
		try{

			// For DCs the ids are matched against DOMAIN_CONTROLLER_ID, for workgroup and
			// workstation rows against COMPUTER_ID. Ids with no row contribute nothing, so the
			// result can be shorter than the input.
			if(isDC) {
				DataObject listObj = DataObjectUtill.getDataObject("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", dcIdList.toArray(new Long[dcIdList.size()]), 8);
				if(!listObj.isEmpty()) {
					Iterator<?> it = listObj.getRows("AUDDCEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row)it.next();
						scheduleIdList.add((Long)rw.get("SCHEDULE_ID"));
					}
				}
			} else if(isWG) {
				DataObject listObj = DataObjectUtill.getDataObject("AUDWorkGroupEventRead", "COMPUTER_ID", dcIdList.toArray(new Long[dcIdList.size()]), 8);
				if(!listObj.isEmpty()) {
					Iterator<?> it = listObj.getRows("AUDWorkGroupEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row)it.next();
						scheduleIdList.add((Long)rw.get("SCHEDULE_ID"));
					}
				}
			} else {
				DataObject listObj = DataObjectUtill.getDataObject("AUDComputerEventRead", "COMPUTER_ID", dcIdList.toArray(new Long[dcIdList.size()]), 8);
				if(!listObj.isEmpty()) {
					Iterator<?> it = listObj.getRows("AUDComputerEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row)it.next();
						scheduleIdList.add((Long)rw.get("SCHEDULE_ID"));
					}
				}
			}
			return scheduleIdList;
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 
	 * @param scheduleIdList ArrayList<Long>
	 * @return dcIDList ArrayList<Long>
	 * @throws Exception
	 */
	
	public static ArrayList<Long> getDCIdsFromScheduleId(ArrayList<Long> scheduleIdList) throws Exception {
		ArrayList<Long> dcIDList = new ArrayList<Long>();
		try{

			// Inverse of the DC branch of getScheduleIdFromDcId: only AUDDCEventRead rows are
			// searched, so schedule ids of other server kinds are dropped rather than reported.
			DataObject listObj = DataObjectUtill.getDataObject("AUDDCEventRead", "SCHEDULE_ID", scheduleIdList.toArray(new Long[scheduleIdList.size()]), 8);
			if(!listObj.isEmpty()) {
				Iterator<?> it = listObj.getRows("AUDDCEventRead");
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row)it.next();
					dcIDList.add((Long)rw.get("DOMAIN_CONTROLLER_ID"));
				}
			}
			return dcIDList;
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * 
	 * @param objectGuidList ArrayList<String>
	 * @param configId Long
	 * @param modifiedTime Long
	 */
	
	public static void updateAgentConfigTableCommonConf(ArrayList<String> objectGuidList, Long configId, Long modifiedTime) {
		
		try{
			
			
			DataObject dataObject = null;
			// The config id always filters; the GUID filter is added only for a non-empty list, so
			// an empty list stamps modifiedTime on every AUDAgentSyncConfigDetails row of that
			// config. A null list throws inside the try and nothing is written.
			Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentSyncConfigDetails", "CONFIG_ID", configId, 0);
			if(!objectGuidList.isEmpty()) {
				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentSyncConfigDetails", "OBJECT_GUID", objectGuidList.toArray(new String[objectGuidList.size()]), 8));
			}
			dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentSyncConfigDetails", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDAgentSyncConfigDetails");
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row) it.next();
					rw.set("LAST_MODIFIED_TIME", modifiedTime);
					dataObject.updateRow(rw);
				}
				// All touched rows are persisted in one update after the loop.
				CommonUtil.getPersistence().update(dataObject);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 
	 * @param serverIdList ArrayList<Long>
	 * @param isDC boolean
	 * @param isWG boolean
	 * @param configId Long
	 * @param modifiedTime Long
	 * @throws Exception
	 */
	
	public static void updateAgentConfigTimeServerBased(ArrayList<Long> serverIdList,boolean isDC,boolean isWG,Long configId, Long modifiedTime) throws Exception {
		
		// Resolves server ids to GUIDs first; that lookup can throw, and if it finds no rows the
		// empty list widens the timestamp update to every row of the config.
		ArrayList<String> objectGuidList = getObjectGuidListFromServerList(serverIdList, isDC, isWG);
		updateAgentConfigTableCommonConf(objectGuidList, configId, modifiedTime);
		
	}
	
	/**
	 * This method is used to get all the object guid in AUDComputerEventRead table by using computer id.
	 * @param computerIdList ArrayList<Long>
	 * @param isDC boolean
	 * @param isWG boolean
	 * @return objectGuidList ArrayList<String>
	 */
	
	
	private static ArrayList<String> getObjectGuidFromComputerId(ArrayList<Long> computerIdList, boolean isDC, boolean isWG) {
		ArrayList<String> objectGuidList = new ArrayList<String>();
		
		try{
			
			DataObject dataObject = null;
			Iterator<?> it = null;
			// The DC branch matches the given ids against SCHEDULE_ID, while the other branches
			// use COMPUTER_ID.
			if(isDC) {
				dataObject = DataObjectUtill.getDataObject("AUDDCEventRead", "SCHEDULE_ID", computerIdList.toArray(new Long[computerIdList.size()]), 8);
				
				if(!dataObject.isEmpty()) {
					it = dataObject.getRows("AUDDCEventRead");
				}
			} else if(isWG) {
				dataObject = DataObjectUtill.getDataObject("AUDWorkGroupEventRead", "COMPUTER_ID", computerIdList.toArray(new Long[computerIdList.size()]), 8);
				
				if(!dataObject.isEmpty()) {
					it = dataObject.getRows("AUDWorkGroupEventRead");
				}
			} else {
				dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "COMPUTER_ID", computerIdList.toArray(new Long[computerIdList.size()]), 8);
				
				if(!dataObject.isEmpty()) {
					it = dataObject.getRows("AUDComputerEventRead");
				}
			}
			// The output column follows the table chosen above; it stays null-free only as far as
			// the rows are, and when no rows are found the iterator stays null and the list is
			// returned empty.
			String colName = "OBJECT_GUID";
			if(isWG) {
				colName = "MACHINE_GUID";
			}
			if(it != null){
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row) it.next();
					objectGuidList.add((String) rw.get(colName));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return objectGuidList;
	}
	
	/**
	 * This method is used to get all the compuetr id in AUDComputerEventRead table using object guid.
	 * @param objectGuidList ArrayList<String>
	 * @param isDC boolean
	 * @param isWG boolean
	 * @return computerIdList ArrayList<Long>
	 */
	
	public static ArrayList<Long> getComputerIdFromObjectGuid(ArrayList<String> objectGuidList, boolean isDC, boolean isWG){
		
		ArrayList<Long> computerIdList = new ArrayList<Long>();
		
		try{
			
			
			DataObject dataObject = null;
			Iterator<?> it = null;
			if(isDC) {
				dataObject = DataObjectUtill.getDataObject("AUDDCEventRead", "OBJECT_GUID", objectGuidList.toArray(), 8);
				if(!dataObject.isEmpty()) {
					it = dataObject.getRows("AUDDCEventRead");
				}
			} else if(isWG) {
					dataObject = DataObjectUtill.getDataObject("AUDWorkGroupEventRead", "MACHINE_GUID", objectGuidList.toArray(), 8);
					if(!dataObject.isEmpty()) {
						it = dataObject.getRows("AUDWorkGroupEventRead");
					}
			} else {
				dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", objectGuidList.toArray(), 8);
			
				if(!dataObject.isEmpty()) {
					it = dataObject.getRows("AUDComputerEventRead");
				}
			}
			
			// DC rows report DOMAIN_CONTROLLER_ID while workgroup and workstation rows report
			// COMPUTER_ID, so what the returned ids refer to depends on the flags; GUIDs without a
			// row are skipped.
			if(it != null) {
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row) it.next();
					if(isDC) {
						computerIdList.add((Long)rw.get("DOMAIN_CONTROLLER_ID"));
					} else {
						computerIdList.add((Long)rw.get("COMPUTER_ID"));
					}
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return computerIdList;
		
	}
	
	public static ArrayList<Long> getAgentInstalledServerListFromDomainName(String domainName, boolean isDC, boolean isWG) throws Exception {
		
		// There is no catch here, so persistence errors reach the caller.
		ArrayList<Long> agentList = new ArrayList<Long>();
		
		// For DCs the domain lives in ADSMDCConfiguration, so that table is the query base, joined
		// to AUDDCEventRead on DOMAIN_CONTROLLER_ID; the criterion spans both tables, which a
		// single-table get could not express.
		if(isDC) {
			Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", true, 0);
			criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMDCConfiguration", "DOMAIN_NAME", domainName, 0));
			Join join = new Join("ADSMDCConfiguration", "AUDDCEventRead",
					new String[] { "DOMAIN_CONTROLLER_ID" },
					new String[] { "DOMAIN_CONTROLLER_ID" },
					2);
			Table baseTable = Table.getTable("ADSMDCConfiguration");
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(join);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("AUDDCEventRead", "*"));
			query.addSelectColumn(Column.getColumn("ADSMDCConfiguration", "*"));

			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if(!dataObject.isEmpty()) {
				// Ids are read from the AUDDCEventRead side of the joined result.
				Iterator<?> it = dataObject.getRows("AUDDCEventRead");
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row) it.next();
					agentList.add((Long)rw.get("DOMAIN_CONTROLLER_ID"));
				}
			}
		} else if(isWG) {
			// The workgroup branch has no domain filter: domainName is ignored and every workgroup
			// row with IS_AGENT true is returned.
			Criteria criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", true, 0);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDWorkGroupEventRead");
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row) it.next();
					agentList.add((Long)rw.get("COMPUTER_ID"));
				}
			}
		} else {
			
			// Workstations get their domain from ADSMComputerGeneralDetails, joined to
			// AUDComputerEventRead on OBJECT_GUID.
			Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", true, 0);
			criteria = criteria.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DOMAIN_NAME", domainName, 0));
			Join join = new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead",
					new String[] { "OBJECT_GUID" },
					new String[] { "OBJECT_GUID" },
					2);
			Table baseTable = Table.getTable("ADSMComputerGeneralDetails");
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(join);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
			query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));

			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDComputerEventRead");
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row) it.next();
					agentList.add((Long)rw.get("COMPUTER_ID"));
				}
			}
		}
		return agentList;
		
	}
	
	/**
	 * This method retrieves the agent installed on computer from the list of computer agent.
	 * @param serverList ArrayList<Long>
	 * @param isDC boolean
	 * @param isWG Boolean
	 * @param objectGuidList ArrayList<String>
	 * @param useGuid boolean
	 * @return agentListFromComputerList ArrayList<Object>
	 */
	
	public static ArrayList<Object> getAgentInstalledServersFromServerList(ArrayList<Long> serverList, boolean isDC, boolean isWG, ArrayList<String> objectGuidList, boolean useGuid) {
		
		ArrayList<Object> agentListFromComputerList = new ArrayList<Object>();
		
		try{

			// useGuid decides both the filter and the output: when set, objectGuidList is matched
			// and GUIDs are returned; otherwise serverList is matched and ids are returned, hence
			// the Object element type. The list not selected is never touched.
			if(isDC) {
				Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", true, 0);
				if(useGuid) {
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "OBJECT_GUID", objectGuidList.toArray(), 8));
				} else {
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", serverList.toArray(), 8));
				}
			
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
				
				if(!dataObject.isEmpty()) {
					Iterator<?> it = dataObject.getRows("AUDDCEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row) it.next();
						if(useGuid) {
							agentListFromComputerList.add(rw.get("OBJECT_GUID"));
						} else {
							Long computerId = (Long) rw.get("DOMAIN_CONTROLLER_ID");
							agentListFromComputerList.add(computerId);
						}
					}
				}
			} else if(isWG){
				Criteria criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", true, 0);
				if(useGuid) {
					// Workgroup GUIDs are matched and returned through MACHINE_GUID.
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "MACHINE_GUID", objectGuidList.toArray(), 8));
				} else {
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "COMPUTER_ID", serverList.toArray(), 8));
				}
				
			
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead", criteria);
				
				if(!dataObject.isEmpty()) {
					Iterator<?> it = dataObject.getRows("AUDWorkGroupEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row) it.next();
						if(useGuid) {
							agentListFromComputerList.add(rw.get("MACHINE_GUID"));
						} else {
							Long computerId = (Long) rw.get("COMPUTER_ID");
							agentListFromComputerList.add(computerId);
						}
					}
				}
			}else {
				Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", true, 0);
				if(useGuid) {
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID", objectGuidList.toArray(), 8));
				} else {
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", serverList.toArray(), 8));
				}
			
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
				
				if(!dataObject.isEmpty()) {
					Iterator<?> it = dataObject.getRows("AUDComputerEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row) it.next();
						if(useGuid) {
							agentListFromComputerList.add(rw.get("OBJECT_GUID"));
						} else {
							Long computerId = (Long) rw.get("COMPUTER_ID");
							agentListFromComputerList.add(computerId);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return agentListFromComputerList;
		
	}
	
	/**
	 * This method retrieves the agent not installed on computer from the list of computer agent.
	 * @param serverList ArrayList<Long>
	 * @param isDC boolean
	 * @param isWG Boolean
	 * @return agentListFromComputerList ArrayList<Long>
	 */
	
	
	public static ArrayList<Long> getAgentNotInstalledServersFromServerList(ArrayList<Long> serverList, boolean isDC, boolean isWG) {
		
		ArrayList<Long> agentListFromComputerList = new ArrayList<Long>();
		
		try{

			// Picks rows with IS_AGENT false among the given ids; an id with no row at all appears
			// neither here nor in getAgentInstalledServersFromServerList.
			if(isDC) {
				Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", false, 0);
				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", serverList.toArray(), 8));
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
				
				if(!dataObject.isEmpty()) {
					Iterator<?> it = dataObject.getRows("AUDDCEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row) it.next();
						Long computerId = (Long) rw.get("DOMAIN_CONTROLLER_ID");
						agentListFromComputerList.add(computerId);
					}
				}
			} else if(isWG){
				Criteria criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", false, 0);
				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "COMPUTER_ID", serverList.toArray(), 8));
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead", criteria);
				
				if(!dataObject.isEmpty()) {
					Iterator<?> it = dataObject.getRows("AUDWorkGroupEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row) it.next();
						Long computerId = (Long) rw.get("COMPUTER_ID");
						agentListFromComputerList.add(computerId);
					}
				}
			}else {
				Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", false, 0);
				criteria = criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", serverList.toArray(), 8));
			
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
				
				if(!dataObject.isEmpty()) {
					Iterator<?> it = dataObject.getRows("AUDComputerEventRead");
					Row rw = null;
					while(it.hasNext()) {
						rw = (Row) it.next();
						Long computerId = (Long) rw.get("COMPUTER_ID");
						agentListFromComputerList.add(computerId);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return agentListFromComputerList;
		
	}
	
	/**
	 * 
	 * @param serverIdList ArrayList<Long>
	 * @param isDC boolean
	 * @param isWG boolean
	 * @return objectGuidList ArrayList<String>
	 * @throws Exception
	 */
	
	public static ArrayList<String> getObjectGuidListFromServerList(ArrayList<Long> serverIdList, boolean isDC, boolean isWG) throws Exception {
		
		ArrayList<String> objectGuidList = new ArrayList<String>();
		
		// No catch here, so errors propagate to the caller. Each matching row adds one GUID in row
		// order, taken from MACHINE_GUID for workgroups.
		if(isDC) {
			Criteria criteria = DataObjectUtill.generateCriteria("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", serverIdList.toArray(), 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDDCEventRead");
				Row rw = null;
				while(it.hasNext()) {
					rw = (Row) it.next();
					String objectGuid = (String)rw.get("OBJECT_GUID");
					objectGuidList.add(objectGuid);
				}
			}			
		} else if(isWG) {
			Criteria criteria = DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "COMPUTER_ID", serverIdList.toArray(), 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDWorkGroupEventRead", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDWorkGroupEventRead");
				while(it.hasNext()) {
					Row rw = null;
					rw = (Row) it.next();
					String objectGuid = (String)rw.get("MACHINE_GUID");
					objectGuidList.add(objectGuid);
				}
			}
		} else {
			Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", serverIdList.toArray(), 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDComputerEventRead");
				while(it.hasNext()) {
					Row rw = null;
					rw = (Row) it.next();
					String objectGuid = (String) rw.get("OBJECT_GUID");
					objectGuidList.add(objectGuid);
				}
			}
		}
		
		return objectGuidList;
	}
	
	/**
	 * 
	 * @param serverIdList ArrayList<Long>
	 * @param isDC boolean
	 * @param isWG Boolean
	 * @return objectGuidList ArrayList<String>
	 * @throws Exception
	 */
	
	public static ArrayList<String> getGuidFromServerIdForDeletedServers(ArrayList<Long> serverIdList, boolean isDC, boolean isWG) throws Exception {
		
		ArrayList<String> objectGuidList = new ArrayList<String>();
		
		// Every branch reads AUDAgentMSIDetails by COMPUTER_ID instead of the event-read tables;
		// the flags only choose which MACHINE_TYPE_LONG values pass. The last branch keeps rows
		// that match none of the four values used by the other two branches.
		if(isDC) {
			Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "COMPUTER_ID", serverIdList.toArray(), 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
				while(it.hasNext()) {
					Row rw = null;
					rw = (Row) it.next();
					String objectGuid = (String)rw.get("OBJECT_GUID");
					// MACHINE_TYPE_LONG is unboxed into a long, so a null value throws and, with
					// no catch, ends the whole call.
					long machineType = (Long) rw.get("MACHINE_TYPE_LONG");
					if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(1L, 2L))){
						objectGuidList.add(objectGuid);
					}
				}
			}			
		} else if(isWG) {
			Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "COMPUTER_ID", serverIdList.toArray(), 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
				while(it.hasNext()) {
					Row rw = null;
					rw = (Row) it.next();
					String objectGuid = (String)rw.get("OBJECT_GUID");
					long machineType = (Long) rw.get("MACHINE_TYPE_LONG");
					if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(4194304L, 8388608L))){
						objectGuidList.add(objectGuid);
					}
				}
			}
		} else {
			Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "COMPUTER_ID", serverIdList.toArray(), 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
				while(it.hasNext()) {
					Row rw = null;
					rw = (Row) it.next();
					String objectGuid = (String)rw.get("OBJECT_GUID");
					long machineType = (Long) rw.get("MACHINE_TYPE_LONG");
					if(!MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(1L, 2L, 4194304L, 8388608L))){
						objectGuidList.add(objectGuid);
					}
				}
			}
		}
		
		return objectGuidList;
	}

	/**
	 * Copies the domain credential of the given domain into the AUDAgentDomainConfiguration table.
	 * @param domainName
	 */

	public static void updateDomainCredentialInAgentMSITable(String domainName){
		try{
			// Copies USER_NAME and PASSWORD exactly as stored in the first matching
			// ADSMDomainConfiguration row onto every AUDAgentDomainConfiguration row of the
			// domain; rows are only updated, so a domain with none gets none created.
			Criteria crit = DataObjectUtill.generateCriteria("ADSMDomainConfiguration", "DOMAIN_NAME", domainName, 0);

			DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("ADSMDomainConfiguration", crit);
			if (!listObj.isEmpty()) {
				Row rw = listObj.getRow("ADSMDomainConfiguration");
				String userName 	= (String)rw.get("USER_NAME");
				String password		= (String)rw.get("PASSWORD"); 

				DataObject msiObject = DataObjectUtill.getDataObject("AUDAgentDomainConfiguration", "DOMAIN_NAME", domainName, 0);
				if(!msiObject.isEmpty()) {
					Row msiRow = null;
					Iterator<?> it = msiObject.getRows("AUDAgentDomainConfiguration");
					while(it.hasNext()) {
						msiRow = (Row) it.next();
						msiRow.set("USER_NAME", userName);
						msiRow.set("PASSWORD", password);
						msiObject.updateRow(msiRow);
					}
					CommonUtil.getPersistence().update(msiObject);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	public static String getAgentSystemParams(String critParamName) {
		// Returns null when the parameter has no row or the read fails; the static block depends
		// on that null turning into false.
		String paramValue = null;
		try{
			DataObject dataObject = DataObjectUtill.getDataObject("AgentSystemParams", "PARAM_NAME", critParamName,0);
				if (!dataObject.isEmpty()) {
				Row systemParamRow = (Row) dataObject
						.getRow("AgentSystemParams");
				paramValue = (String) systemParamRow.get("PARAM_VALUE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramValue;
	}


	
	/**
	 * 
	 * @param paramNameList
	 * @return Map<String, String>
	 */
	
	public static HashMap<String, String> getAgentSystemParams(String[] paramNameList) {
		// Names without a row are absent from the map, so get returns null for them; a name stored
		// on two rows keeps the last one read.
		HashMap<String, String> agentSystemParam=new HashMap<String, String>();
		try {
			DataObject dataObject = DataObjectUtill.getDataObject("AgentSystemParams", "PARAM_NAME", paramNameList,8);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iter = dataObject.getRows("AgentSystemParams");
				while (iter.hasNext()) {
					Row systemParamRow = (Row) iter.next();
					agentSystemParam.put((String) systemParamRow.get("PARAM_NAME"), (String) systemParamRow.get("PARAM_VALUE"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return agentSystemParam;
	}
	public static void setAgentSystemParams(String paramName,
			String paramValue) {
		try {
			// Only an existing parameter row is changed; an unknown name is ignored rather than
			// inserted. The static flags are not refreshed here and keep the values read at class
			// load.
			DataObject dataObject = DataObjectUtill.getDataObject("AgentSystemParams", "PARAM_NAME", paramName,0);
			if (!dataObject.isEmpty()) {
				Row systemParamRow = (Row) dataObject.getRow("AgentSystemParams");
				systemParamRow.set("PARAM_VALUE", paramValue);
				dataObject.updateRow(systemParamRow);
				CommonUtil.getPersistence().update(dataObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setAgentSystemParams(HashMap<String, String> paramMap,String[] paramNames) {
		try {
			// Rows are selected by paramNames, not by the map's keys: a listed name missing from
			// paramMap gets PARAM_VALUE set to null, and a map entry whose name is not listed is
			// never written.
			Criteria criteria=DataObjectUtill.generateCriteria("AgentSystemParams",
					"PARAM_NAME", paramNames, 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria(
					"AgentSystemParams", criteria);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("AgentSystemParams");
				while (iterator.hasNext()) {
					Row systemParamRow = (Row) iterator.next();
					String paramName = (String) systemParamRow.get("PARAM_NAME");
					systemParamRow.set("PARAM_VALUE", paramMap.get(paramName));
					dataObject.updateRow(systemParamRow);
				}
				CommonUtil.getPersistence().update(dataObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getObjectGuidFromDcId(Long domainConrollerId) throws Exception {
		// Returns null when the DC has no AUDDCEventRead row; lookup errors propagate.
		String objectGuid = null;
		DataObject dataObject = DataObjectUtill.getDataObject("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", domainConrollerId, 0);
		if(!dataObject.isEmpty()) {
			Row dcROw = dataObject.getRow("AUDDCEventRead");
			objectGuid = (String)dcROw.get("OBJECT_GUID");
		}
		return objectGuid;
	}
	
	public static void updateAgentScheduleStatus(ComputerAgent serverAgent, boolean status) throws Exception {
		// A DC gets the message on its ADSMDCConfiguration row, found by DOMAIN_CONTROLLER_NAME
		// equal to the agent's server name, and on its AUDComputerEventRead row found by GUID;
		// workgroup and workstation machines have one row each.
		if(serverAgent.getServerIsDC()) {				
			DataObject dataObject = DataObjectUtill.getDataObject("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME", serverAgent.getServerName(), 0);
			if(!dataObject.isEmpty()) {
				Row row =  dataObject.getRow("ADSMDCConfiguration");
				if(status) {
						row.set("MESSAGE", "adap.common.text.status_msg.event_collection_scheduled");
				}else {
						row.set("MESSAGE", rb.getString("adap.config.manage_agent.config.sync_failed"));
				}	
				dataObject.updateRow(row);
				CommonUtil.getPersistence().update(dataObject);
			}
			dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
			if(!dataObject.isEmpty()) {
				Row row = dataObject.getRow("AUDComputerEventRead");
				if(status) {
					row.set("MESSAGE", rb.getString("adap.common.text.status_msg.event_collection_scheduled"));
				}else {
					row.set("MESSAGE", rb.getString("adap.config.manage_agent.config.sync_failed"));
				}
				dataObject.updateRow(row);
				CommonUtil.getPersistence().update(dataObject);
			}
		} else if(serverAgent.getServerIsWG()) {
			DataObject dataObject = DataObjectUtill.getDataObject("AUDWorkGroupEventRead", "MACHINE_GUID", serverAgent.getServerObjectGuid(), 0);
			if(!dataObject.isEmpty()) {
				Row row =  dataObject.getRow("AUDWorkGroupEventRead");
				if(status){
						row.set("MESSAGE", "adap.common.text.status_msg.event_collection_scheduled");

				} else {
						row.set("MESSAGE", rb.getString("adap.config.manage_agent.config.sync_failed"));
				}
				dataObject.updateRow(row);
				CommonUtil.getPersistence().update(dataObject);
			}
		} else {
			// for Ws.
			DataObject dataObject = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
			if(!dataObject.isEmpty()) {
				Row row =  dataObject.getRow("AUDComputerEventRead");
				if(status){
						row.set("MESSAGE", "adap.common.text.status_msg.event_collection_scheduled");
				} else {
						row.set("MESSAGE", rb.getString("adap.config.manage_agent.config.sync_failed"));
				}
				dataObject.updateRow(row);
				CommonUtil.getPersistence().update(dataObject);
			}
		}
		// printer log bit
		if((serverAgent.getNonSecurityLogId() & 0x100) == 0x100){
				// Runs in addition to the table updates above, for any server kind, when bit 0x100
				// of the non-security log id is set: an id of 0x101 gives 0x101 & 0x100 = 0x100
				// and runs, 0x0FF gives 0 and skips.
				if(status){
					PrinterEventUtil.updateStatusMessage(rb.getString("adap.common.text.status_msg.event_collection_scheduled"), serverAgent.getServerObjectGuid());
				} else {
					PrinterEventUtil.updateStatusMessage(rb.getString("adap.config.manage_agent.config.sync_failed"), serverAgent.getServerObjectGuid());
				}
		}
	}
	
	public static boolean getAgentJobStatus(Long machineType, String domainName) {
		// Reports whether an install job for this machine type is in progress; while
		// disableAutoReload is true it returns false without querying.
		boolean isRunning  = false;
		try{
			if(!disableAutoReload){
				Criteria criteria = DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "JOB_STATUS", AgentInstallRetryUtil.AgentJobStatus.AGENT_JOB_PROGRESS.toValue(),0);
				// Unless machineTypeEquals accepts machineType against the list holding 1, the
				// search is limited to rows of domainName.
				if(!MachineTypeUtil.machineTypeEquals(machineType,Arrays.asList(1L))){
					criteria = criteria.and(DataObjectUtill.generateCriteria("AUDAgentMSIDetails", "DOMAIN_NAME", domainName, 0));
				}
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDAgentMSIDetails", criteria);
				if(!dataObject.isEmpty()) {
					Row msiRow = null;
					Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
					while(it.hasNext()) {
						msiRow = (Row) it.next();
						Long rowMachineType =  (Long) msiRow.get("MACHINE_TYPE_LONG");
						// A row counts only when it carries every bit of machineType: a row type
						// of 6 with machineType 2 gives 6 & 2 = 2, a match, while machineType 1
						// gives 6 & 1 = 0, no match. The first match ends the scan.
						if((rowMachineType.longValue() & machineType.longValue()) == machineType.longValue()) {
							isRunning = true;
							break;
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isRunning;
	}
	
	public static ArrayList<String> getAgentModeServers(){
		
		ArrayList<String> agentModeList = new ArrayList<String>();
		
		try{
			// Collects OBJECT_GUID of each AUDAgentMSIDetails row whose INSTALL_STATUS equals
			// true; an error returns whatever was gathered before it.
			DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "INSTALL_STATUS", true, 0);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDAgentMSIDetails");
				Row msiRow = null;
				while(it.hasNext()) {
					msiRow = (Row) it.next();
					agentModeList.add((String)msiRow.get("OBJECT_GUID"));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return agentModeList;
	}
	
	public static void updateServerCacheDetails(String objectGuid){
		
		try{
			// Resolves the GUID to domain and name and hands them to
			// EventDataUtil.getComputerDetails, whose result is not used here; an unknown GUID
			// does nothing.
			DataObject dataObject = DataObjectUtill.getDataObject("ADSMComputerGeneralDetails", "OBJECT_GUID", objectGuid, 0);
			if(!dataObject.isEmpty()) {
				Row computerRow = dataObject.getRow("ADSMComputerGeneralDetails");
				EventDataUtil.getComputerDetails((String)computerRow.get("DOMAIN_NAME"),(String)computerRow.get("NAME"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static int getAgentInstalledServerCount(long machineType) {
		// The filter is a bitwise AND on MACHINE_TYPE_LONG, written as raw SQL. With machineType 4
		// the text becomes SELECT COUNT(*) FROM AUDComputerEventRead WHERE (MACHINE_TYPE_LONG&4=4)
		// and (IS_AGENT='true'). Only AUDComputerEventRead is counted, not the DC or workgroup
		// tables.
		StringBuilder queryBuilder = new StringBuilder("SELECT COUNT(*) FROM AUDComputerEventRead WHERE ("); 
		queryBuilder.append("MACHINE_TYPE_LONG");
		queryBuilder.append("&");
		queryBuilder.append(machineType);
		queryBuilder.append("=");
		queryBuilder.append(machineType);
		queryBuilder.append(")");
		queryBuilder.append(" and ");
		queryBuilder.append("(IS_AGENT='true')");
		int count = QueryUtil.getRowsCount(queryBuilder.toString());
		return count;		
	}
	
	public static int getFetchMode(ComputerAgent serverAgent) throws Exception {
		// Defaults to 2 when the GUID has no AUDDCEventRead row, so a server absent from the DC
		// table reports 2; the stored Integer is unboxed on return.
		Integer fetchMode = 2;
		DataObject dataObject = DataObjectUtill.getDataObject("AUDDCEventRead", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
		if(!dataObject.isEmpty()) {
			Row row = dataObject.getRow("AUDDCEventRead");
			fetchMode = (Integer)row.get("EVENT_FETCH_MODE");
		}
		
		return fetchMode;
	}
	
	public static Long isDCandFSAgent(String serverObjectGuid) {
            // Returns COMPUTER_ID of the AUDComputerEventRead row with this GUID and IS_AGENT
            // true, or 0 when there is none or the read fails; checkFSAgentinAddedDC treats any
            // non-zero result as an agent.
            Long compId = 0l;
            try {
                Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), serverObjectGuid, 0);
                criteria = criteria.and(new Criteria(Column.getColumn("AUDComputerEventRead", "IS_AGENT"), true, 0));
                DataObject machineObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
                if(!machineObj.isEmpty()){
                    Row rw = machineObj.getRow("AUDComputerEventRead");
                    compId = (Long)rw.get("COMPUTER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return compId;
        }
	
	public static boolean isDCandFSAgentWithSM(String serverObjectGuid){
		// Same GUID and IS_AGENT test as isDCandFSAgent with SM_STATUS true added; only whether a
		// row exists matters.
		boolean isSMEnabled = false;
		
		try{
			
			Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), serverObjectGuid, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("AUDComputerEventRead", "IS_AGENT"), true, 0));
			criteria = criteria.and(new Criteria(Column.getColumn("AUDComputerEventRead", "SM_STATUS"), true, 0));
			DataObject machineObj = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
			if(!machineObj.isEmpty()) {
				isSMEnabled = true;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return isSMEnabled;
	}
	
	public static HashMap getGuidComputerIdMap(ArrayList<Long> compId) {
		// Keys are OBJECT_GUID and values COMPUTER_ID; ids without a row are absent, and a GUID on
		// two rows keeps the last id read.
		HashMap<String, Long> guidCompIdMap = new HashMap<String, Long>();
		
		try{
			
			Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "COMPUTER_ID", compId.toArray(), 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
			if(!dataObject.isEmpty()) {
				Iterator<?> it = dataObject.getRows("AUDComputerEventRead");
				while(it.hasNext()) {
					Row rw = null;
					rw = (Row) it.next();
					String objectGuid = (String)rw.get("OBJECT_GUID");
					Long computerId = (Long)rw.get("COMPUTER_ID");
					guidCompIdMap.put(objectGuid, computerId);
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return guidCompIdMap;
	}
	
	public static HashMap getComputerNameFromGuid(List objectGuid) {
		// Returns three parallel lists under name, dnsName and guid, where index i of each comes
		// from the same ADSMComputerGeneralDetails row, plus a single domainName. The lists follow
		// row order, which can differ from objectGuid, and with no rows the map stays empty rather
		// than holding empty lists.
		ArrayList<String> compName = new ArrayList<String>();
		ArrayList<String> dnsName = new ArrayList<String>();
        ArrayList<String> guid = new ArrayList<String>();
        HashMap compNameMap = new HashMap();
		try{
			Criteria criteria = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "OBJECT_GUID", objectGuid.toArray(), 8);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails", criteria);
			if(!dataObject.isEmpty()) {
                // Only this first row supplies domainName, so getServerAndDCFromCompIds checks
                // every name against that one domain.
                Row domainRow = dataObject.getFirstRow("ADSMComputerGeneralDetails");
				Iterator<?> it = dataObject.getRows("ADSMComputerGeneralDetails");
				while(it.hasNext()) {
					Row rw = null;
					rw = (Row) it.next();
					String name = (String)rw.get("NAME");
                    String compDNS = (String)rw.get("DNS_NAME");
                    String compGuid = (String)rw.get("OBJECT_GUID");
                    
                    compName.add(name);
                    dnsName.add(compDNS);
                    guid.add(compGuid);
                }
                compNameMap.put("name", compName);
                compNameMap.put("dnsName",dnsName);
                compNameMap.put("guid",guid);
                compNameMap.put("domainName", (String)domainRow.get("DOMAIN_NAME"));
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return compNameMap;
	}
	
    public static HashMap getServerAndDCFromCompIds(ArrayList compId) {
        HashMap<String, ArrayList> fsDCMap = new HashMap<String, ArrayList>();
        ArrayList<Long> dcList =new ArrayList<Long>();
        ArrayList<Long> fsList =new ArrayList<Long>();
        try {
            // Chains the lookups: computer ids to GUIDs, GUIDs to names, then each name or DNS
            // name is tested against ADSMDCConfiguration.
            HashMap guidCompIdMap = getGuidComputerIdMap(compId);
            logger.info("ObjectGuid ComputerId map is: "+guidCompIdMap);
            ArrayList<String> guidList = new ArrayList<String>();
            guidList.addAll(guidCompIdMap.keySet());
            HashMap compNameMap = AgentUtil.getComputerNameFromGuid(guidList);
            ArrayList<String> compName = (ArrayList)compNameMap.get("name");
            ArrayList<String> dnsName = (ArrayList)compNameMap.get("dnsName");
            ArrayList<String> guid = (ArrayList)compNameMap.get("guid");
            String domainName = (String)compNameMap.get("domainName");
            
            // Relies on the three lists sharing one index per row; guid.get(i) maps back to the
            // original computer id through guidCompIdMap. When no name rows are found the lists
            // are null, the resulting exception is caught, and the returned map holds neither
            // list.
            for(int i=0;i<compName.size();i++) {              
                Long dcId = isAgentFSisDC(compName.get(i),dnsName.get(i),domainName);
                // A DC match adds the DC's id rather than the computer id, so dcList and fsList
                // hold ids from different tables.
                if(!dcId.equals(0l)) {    
                    dcList.add(dcId);
                }else{
                    fsList.add((Long)guidCompIdMap.get(guid.get(i)));
                }
            }
            fsDCMap.put("dcList", dcList);
            fsDCMap.put("fsList", fsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.info("The DC and FS Agent map is: "+fsDCMap);
        return fsDCMap;
    }
    
        public static Long isAgentFSisDC(String name,String dnsName,String domainName) {
            Long dcId = 0l;
            try {
                // DOMAIN_CONTROLLER_NAME may equal either the short name or the DNS name, and that
                // pair is combined with the domain; the first matching row gives the DC id, and 0
                // means no match.
                Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"), name, 0);
                criteria = criteria.or(new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"), dnsName, 0));
                criteria = criteria.and(new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName, 0));
                DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMDCConfiguration", criteria);
                if(!dataObject.isEmpty()) {
                    Row dcRow =  dataObject.getRow("ADSMDCConfiguration");
                    dcId =  (Long)dcRow.get("DOMAIN_CONTROLLER_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dcId;
        }
        
        public static void syncFSDCEventFetch(Long dcId,String objectGuid) {
    
            try {
    
                // Copies the DC's event fetch settings onto the AUDComputerEventRead row that has
                // the same GUID.
                DataObject fsObj = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", objectGuid, 0);            
                if (!fsObj.isEmpty()) {
                    HashMap dcScheduleMap = EventSchedulerUtil.getSchedulerDetailsFromId(dcId, true);
                    // Removing FETCH_MODE leaves the map with the remaining schedule fields, which
                    // are later passed to updatePeriodicScheduler; a missing key unboxes null and
                    // aborts before any write.
                    int dcFetchMode  = (Integer)dcScheduleMap.remove("FETCH_MODE");
    
                    Row row = fsObj.getRow("AUDComputerEventRead");
                    
                    Long machineType = (Long) row.get("MACHINE_TYPE_LONG");
                    long compId = (Long) row.get("COMPUTER_ID");
                    long schedulerId = (Long) row.get("SCHEDULE_ID");
                    // Only TIME_PERIOD is copied into the row; the fetch mode is applied through
                    // RealTimeEventUtil by COMPUTER_ID after the row is persisted.
                    row.set("TIME_PERIOD", (Long)dcScheduleMap.get("TIME_PERIOD"));
                    fsObj.updateRow(row);
                    CommonUtil.getPersistence().update(fsObj);                
                    RealTimeEventUtil.getInstance().changeFetchModeForServer(compId, dcFetchMode, "AUDComputerEventRead");
                    
                    // For the listed machine types the computer's periodic scheduler is given the
                    // DC's schedule settings and then disabled.
                    if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 8L, 64L, 128L))) {
                        dcScheduleMap.put("SCHEDULE_ID", new Long[] { schedulerId });
                        SchedulerUtil.updatePeriodicScheduler(dcScheduleMap);
                        SchedulerUtil.enableDisableScheduler(Long.valueOf(schedulerId), "Disable");
                    
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    
        }
    
        public static void enableCompEventSchedulers(ArrayList<Long> compIdList, String objectGuid) {
            try {
    
                ArrayList<Long> scheduleId = new ArrayList<Long>();
                // With a GUID, only that computer's schedule is enabled and compIdList is ignored;
                // without one, compIdList is resolved through AUDComputerEventRead by COMPUTER_ID.
                if(objectGuid!=null) {
                    DataObject fsObj = DataObjectUtill.getDataObject("AUDComputerEventRead", "OBJECT_GUID", objectGuid, 0);
                    if (!fsObj.isEmpty()) {
                        Row row = fsObj.getRow("AUDComputerEventRead");
                        
                        scheduleId.add((Long)row.get("SCHEDULE_ID"));
                        
                        Long mcType = (Long)row.get("MACHINE_TYPE_LONG");
                        // When the machine type equals the single listed value, the real-time task
                        // input for the row's INSTANCE_ID is also set to mode 2.
                        if(MachineTypeUtil.machineTypeEquals(mcType, Arrays.asList(68719476736L))){
                            Long instanceId = (Long)row.get("INSTANCE_ID");
                            RealTimeEventUtil.getInstance().updateTaskInputForServer(instanceId,2);
                        }
                    }
                }
                else {
                    scheduleId = getScheduleIdFromDcId(compIdList, false, false);    
                }
                logger.info("Going to enable the FS schedulers for schedulerIds: "+scheduleId);
                // An unknown GUID leaves the list empty, and it is still passed to
                // enableDisableScheduler.
                SchedulerUtil.enableDisableScheduler(scheduleId, "Enable");
            } catch (Exception e) {
                e.printStackTrace();
            }
    
        }

    /**
     * Checks the given DCs for a file server agent. For each DC that has one, the DC row is marked as an agent,
     * its non security log GUID and event fetch schedule are synced with the file server, and the DC is
     * removed from dObj.
     * @param dObj
     */
    public static void checkFSAgentinAddedDC(DataObject dObj, String domainName){
        DataObject dcObj = null;
        // Keeps each DC's name by id for updateNonSecurityLogDCGuid; a repeated id keeps the last
        // name.
        HashMap<Long, String> dcIdNameMap = new HashMap<Long, String>();
        boolean isAgentUpdate = false;
        try{
            Iterator<?> iterator = dObj.getRows("ADSMDCConfiguration");
            while(iterator.hasNext()){
                Row dcRow = (Row)iterator.next();
                 dcIdNameMap.put((Long)dcRow.get("DOMAIN_CONTROLLER_ID"),(String)dcRow.get("DOMAIN_CONTROLLER_NAME"));

            }

            ArrayList<Long> dcIdList = new ArrayList<Long>();
            dcIdList.addAll(dcIdNameMap.keySet());
            // dcIdList starts as every id from dObj and is pruned in the loop; ids with no
            // AUDDCEventRead row are never visited, so they stay in the list.
            Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"), dcIdList.toArray(), 8);
            dcObj = CommonUtil.getPersistence().get("AUDDCEventRead", criteria);
            Iterator<?> iterator1 = dcObj.getRows("AUDDCEventRead");
            while(iterator1.hasNext()){
                Row dcRow = (Row)iterator1.next();
                String objectGuid = (String)dcRow.get("OBJECT_GUID");
               // A DC counts as having an agent when its GUID has an AUDComputerEventRead row with
               // IS_AGENT true.
               Boolean isAgent =  isDCandFSAgent(objectGuid) != 0l;
               Long dcId = (Long)dcRow.get("DOMAIN_CONTROLLER_ID");
                if(isAgent){
                    dcRow.set("IS_AGENT", isAgent);
                    dcRow.set("SM_STATUS",isDCandFSAgentWithSM(objectGuid));
                    dcObj.updateRow(dcRow);
                    isAgentUpdate = true;
                    // Both calls persist their own changes at once, before the DC rows collected
                    // in dcObj are written after the loop.
                    updateNonSecurityLogDCGuid(dcIdNameMap.get(dcId),objectGuid,domainName);
                    syncFSDCEventFetch(dcId, objectGuid);
                }else{
                    // dcId is a Long, so remove(Object) is chosen and the id value is removed, not
                    // an index.
                    dcIdList.remove(dcId);
                }
            }
            // Nothing is persisted, synced or removed from dObj unless at least one DC has an
            // agent.
            if(isAgentUpdate){
                CommonUtil.getPersistence().update(dcObj);
                final ArrayList<Long> agentComputerIdListFinal = dcIdList;
                // The config sync runs on a new thread that is not joined, started after the DC
                // rows are committed; the captured list is not modified after this point.
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AgentSyncTaskUtil.sychAllConfigForDC(agentComputerIdListFinal);
                    }
                    
                });
                thread.start();
                // The same pruned list, agent DCs plus any unvisited ids, selects the rows deleted
                // from the caller's dObj.
                criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID"), dcIdList.toArray(), 8);
                dObj.deleteRows("ADSMDCConfiguration", criteria);
                logger.info("The DCId with File Server Agent is: "+criteria);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    
    }

    /**
     * If a DC is connected with file server agent, this method will update the guid for this DC
     * in the non security log computers table.
     * 
     * @param dcName
     * @param guid
     */
    public static void updateNonSecurityLogDCGuid(String dcName,String guid,String domainName) {
        try {

            // COMPUTER_NAME may match the full DC name or, for a dotted name, its first label:
            // dc1.corp.local also matches dc1. The domain filter is added last. A null dcName
            // throws and is caught.
            Criteria dcCompCrit = new Criteria(Column.getColumn("AUDNonSecurityLogComputers", "COMPUTER_NAME"), dcName,
                0);
            if (dcName.indexOf(".") != -1) {
                dcCompCrit = dcCompCrit.or(new Criteria(Column.getColumn("AUDNonSecurityLogComputers", "COMPUTER_NAME"), dcName.substring(0, dcName.indexOf(".")),
                    0));
            }
            dcCompCrit = dcCompCrit.and(new Criteria(Column.getColumn("AUDNonSecurityLogComputers", "DOMAIN_NAME"),domainName,0));
            DataObject dObj = DataAccess.get("AUDNonSecurityLogComputers", dcCompCrit);

            // Only the first matching row receives the GUID.
            if ((dObj != null) && !dObj.isEmpty()) {
                Row row = dObj.getRow("AUDNonSecurityLogComputers");
                row.set("OBJECT_GUID", guid);
                dObj.updateRow(row);
                CommonUtil.getPersistence().update(dObj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static HashMap<String, Boolean> getAgentInstallStatus(ArrayList<String> objectGuidList, boolean isDC) throws Exception {

		// Maps each GUID that has a row to its IS_AGENT value; GUIDs without a row are absent, so
		// get returns null for them, which differs from false. Only the DC and workstation tables
		// are consulted, and errors propagate.
		HashMap<String, Boolean> agentStatus = new HashMap<String, Boolean>();
		DataObject dataObject = null;
		String tableName = "AUDComputerEventRead";
		if(isDC) {
			tableName = "AUDDCEventRead";
		}
		dataObject = DataObjectUtill.getDataObject(tableName, "OBJECT_GUID", objectGuidList.toArray(), 8);

		if(!dataObject.isEmpty()) {

			Iterator<Row> iterator = dataObject.getRows(tableName);
			Row row = null;
			while (iterator.hasNext()) {
				row =  iterator.next();
				agentStatus.put((String)row.get("OBJECT_GUID"), (Boolean)row.get("IS_AGENT"));
			}
		}
		return agentStatus;
	}
		
	
	
}
