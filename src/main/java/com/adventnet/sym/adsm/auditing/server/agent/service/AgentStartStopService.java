/*
 * Starts or stops the agent service on computers chosen by ID, in three variants: ordinary domain
 * computers, workgroup computers and domain controllers. Each variant selects the agent-enabled
 * event-read rows for the given IDs and resolves each row's GUID to a ComputerAgent. It then calls
 * agentServiceAction to issue the START or STOP. For a stop, updateAgentStatusStopedManullay first
 * records the manual-stop status. After the action, every processed row gets a status refresh
 * through AgentStatusUpdate. agentServiceAction chooses between the Windows service calls in
 * ADHandler and the macOS calls in MacOsAgentInstallTask, and reports the outcome as a
 * SUCCESS/MESSAGE map.
 */
package com.adventnet.sym.adsm.auditing.server.agent.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.install.MacOsAgentInstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* To stop and start agent service for client installed computer     
**/

public class AgentStartStopService {

    private static Logger logger = Logger.getLogger(AgentStartStopService.class.getName());

	/**
	 * Holder-class idiom: the JVM creates INSTANCE only when getInstance first touches
	 * SingletonHolder, and class initialisation makes that creation happen once.
	 */
	private static class SingletonHolder {
		public static final AgentStartStopService INSTANCE = new AgentStartStopService();
	}

	public static AgentStartStopService getInstance() {
		return SingletonHolder.INSTANCE;
	}
   
    /**
     * Localised message bundle, loaded when the class initialises; agentServiceAction reads its
     * failure messages from it.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    
    /**
    * Used to stop and start agent service for client installed computer     
    **/
    public static void startStopAgentService(ArrayList<Long> computerIdList,String machineType,String isInstallUninstall)throws Exception{
        // Both flags false make getServerAgent resolve an ordinary domain computer; the workgroup
        // and domain-controller variants set one of them true instead.
        boolean isDC=false;
        boolean isWG=false;
        HashMap<String,Object>  serviceStatusTable = null;
        HashMap returnListMap = new HashMap();
        try {
            
            // 8 = IN, 0 = EQUAL
            Criteria cri = new Criteria(Column.getColumn("AUDComputerEventRead","COMPUTER_ID"),
                        computerIdList.toArray(new Long[computerIdList.size()]), 8);
            // Only rows flagged as agents match, so IDs of computers without an agent are skipped
            // without any error.
            cri = cri.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "IS_AGENT", Boolean.TRUE, Integer.valueOf(0)));

            // 2 = inner join
            Join join = new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead", new String[] {"OBJECT_GUID"},new String[] {"OBJECT_GUID"}, 2);
            Table baseTable = Table.getTable("ADSMComputerGeneralDetails");
            SelectQuery selectQuery = new SelectQueryImpl(baseTable);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(cri);
            selectQuery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails","*"));
            selectQuery.addSelectColumn(Column.getColumn("AUDComputerEventRead","*"));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            if(!dataObject.isEmpty()){
				// Only the event-read rows are walked; the joined general-detail table acts just
				// as a filter here.
				Iterator<?> itr = dataObject.getRows("AUDComputerEventRead");
                Row rw = null;
                while(itr.hasNext()){
                    rw = (Row)itr.next();
                    String objectGuid=(String)rw.get("OBJECT_GUID");
                    Long computerId = (Long)rw.get("COMPUTER_ID");
                    ArrayList<Long> al = new ArrayList<Long>();
                    al.add(computerId);

                    ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid,isDC,isWG,"guid");
                    // An action string other than "startAgent" or "stopAgent" issues no service
                    // call, but the status refresh below still runs for that row. A null string
                    // throws NullPointerException, which is printed and rethrown.
                    if(isInstallUninstall.equals("startAgent")){
                        serviceStatusTable = agentServiceAction("START", serverAgent);
                        returnListMap.put("startStopStatus", serviceStatusTable);
                    }else if(isInstallUninstall.equals("stopAgent")){     
                        // The manual-stop status is persisted before the STOP call, so it stays
                        // stored even when the stop itself reports failure in its map.
                        updateAgentStatusStopedManullay(serverAgent);
                        serviceStatusTable = agentServiceAction("STOP", serverAgent);
                        returnListMap.put("startStopStatus", serviceStatusTable);
                    }

                    // This runs for every matched row whatever the outcome, because
                    // agentServiceAction reports failures in its map instead of throwing.
                    AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, false, false);
                }                               
            }
        } catch (Exception e) {
            // The exception is rethrown after printing. Manual-stop marks already written for
            // earlier rows are not undone.
            e.printStackTrace();
            throw e;
        }        
    }
    

	/** Used to stop and start agent service for workgroup computers
    **/
    public static void startStopAgentServiceForWg(ArrayList<Long> computerIdList,String machineType,String isInstallUninstall)throws Exception{
		// Workgroup variant: isWG is true, and the IDs are matched in AUDWorkGroupEventRead alone,
		// with no join to the general-details table.
		boolean isDC=false;
		boolean isWG=true;
		HashMap<String,Object>  serviceStatusTable = null;
		HashMap returnListMap = new HashMap();
		try {
			Criteria cri = new Criteria(Column.getColumn("AUDWorkGroupEventRead","COMPUTER_ID"),
						computerIdList.toArray(new Long[computerIdList.size()]), 8);
			cri = cri.and(DataObjectUtill.generateCriteria("AUDWorkGroupEventRead", "IS_AGENT", Boolean.TRUE, Integer.valueOf(0)));
			DataObject dataObject = CommonUtil.getPersistence().get("AUDWorkGroupEventRead",cri);
			if(!dataObject.isEmpty()){
				Iterator<?> itr = dataObject.getRows("AUDWorkGroupEventRead");
				Row rw = null;
				while(itr.hasNext()){
					rw = (Row)itr.next();
					// Workgroup rows carry the machine GUID in MACHINE_GUID, and that value is
					// used for the agent lookup.
					String objectGuid=(String)rw.get("MACHINE_GUID");
					Long computerId = (Long)rw.get("COMPUTER_ID");
					ArrayList<Long> al = new ArrayList<Long>();
					al.add(computerId);

					ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid,isDC,isWG,"guid");
					if(isInstallUninstall.equals("startAgent")){
						serviceStatusTable = agentServiceAction("START", serverAgent);
						returnListMap.put("startStopStatus", serviceStatusTable);
					}else if(isInstallUninstall.equals("stopAgent")){    
						updateAgentStatusStopedManullay(serverAgent); 
						serviceStatusTable = agentServiceAction("STOP", serverAgent);
                        returnListMap.put("startStopStatus", serviceStatusTable);
					}

					AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, false, false);
				}                               
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}        
	}

    /**
    * Used to stop and start agent service for domain controllers
    **/
    public static void startStopAgentServiceForDc(ArrayList<Long> dcIdList,String machineType,String isStartOrStop)throws Exception{
        // Domain-controller variant: isDC is true, IDs are matched on DOMAIN_CONTROLLER_ID, and
        // rows are kept only if their OBJECT_GUID joins to ADSMComputerGeneralDetails.
        boolean isDC=true;
        boolean isWG=false;
        HashMap<String,Object> serviceStatusTable = null;
         HashMap returnListMap = new HashMap();
        try {
            
            // The list is passed as a plain Object[] here, where the other variants build a
            // Long[]; both serve as the IN values.
            Criteria cri = new Criteria(Column.getColumn("AUDDCEventRead","DOMAIN_CONTROLLER_ID"),dcIdList.toArray(), 8);
            cri = cri.and(DataObjectUtill.generateCriteria("AUDDCEventRead", "IS_AGENT", Boolean.TRUE, Integer.valueOf(0)));

            Join join = new Join("ADSMComputerGeneralDetails", "AUDDCEventRead", new String[] {"OBJECT_GUID"},new String[] {"OBJECT_GUID"}, 2);
            Table baseTable = Table.getTable("ADSMComputerGeneralDetails");
            SelectQuery selectQuery = new SelectQueryImpl(baseTable);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(cri);
            selectQuery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails","*"));
            selectQuery.addSelectColumn(Column.getColumn("AUDDCEventRead","*"));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            if(!dataObject.isEmpty()){
                Iterator<?> itr = dataObject.getRows("AUDDCEventRead");
                Row rw = null;
                while(itr.hasNext()){
                    rw = (Row)itr.next();
                    String objectGuid=(String)rw.get("OBJECT_GUID");
                    ComputerAgent serverAgent = ComputerAgentUtil.getServerAgent(objectGuid,isDC,isWG,"guid");
                    if(isStartOrStop.equals("startAgent")){
                        serviceStatusTable = agentServiceAction("START", serverAgent);
                        returnListMap.put("startStopStatus", serviceStatusTable);
                    }else if(isStartOrStop.equals("stopAgent")){   
                        updateAgentStatusStopedManullay(serverAgent);
                        serviceStatusTable = agentServiceAction("STOP", serverAgent);
                        returnListMap.put("startStopStatus", serviceStatusTable);
                    }

                    AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, false, false);
                }               
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
     /**
    * Used to start, stop or query the agent service of the given computer
    **/
    public static HashMap<String,Object> agentServiceAction(String action,ComputerAgent serverAgent){
		// Returns a map with "MESSAGE" and, except for a Windows query, "SUCCESS"; failures never
		// propagate as exceptions.
		HashMap<String,Object> returnMap=new HashMap<String,Object>();
		try {
			String computerName=null;
            String userName=null;
            String password=null;
            // Same Windows service name that AgentStartStopServiceUtil passes to ADHandler.
            String serviceName = "CalvoDexADAuditPlus -AgentService";
            String domainName=null;
			Integer status = -1; 
            // Connection details stay null when no agent is given.
            if(serverAgent != null){
                computerName = serverAgent.getServerName();
                userName=serverAgent.getServerUserName();
                password=serverAgent.getServerPassword();
                domainName=serverAgent.getUserDomainName();
            }
			// Windows agents use the remote service calls in ADHandler; all other agents go
			// through MacOsAgentInstallTask.
			if(serverAgent.getIsWindows()){
                if(action.equalsIgnoreCase("query")){
                    // A query returns at once with only MESSAGE set. On non-Windows agents a query
                    // matches no branch, so status stays -1 and falls to the generic failure
                    // below.
                    returnMap.put("MESSAGE", ADHandler.queryService(computerName,userName,password,serviceName,domainName));
					return returnMap;
                }else if(action.equalsIgnoreCase("start")){
                    status = ADHandler.startService(computerName,userName,password,serviceName,domainName);
                }else if(action.equalsIgnoreCase("stop")){
                    status = ADHandler.stopService(computerName,userName,password,serviceName,domainName);
                }
            }else{
				if(action.equalsIgnoreCase("start")){
					status = MacOsAgentInstallTask.startService(serverAgent);
				}else if(action.equalsIgnoreCase("stop")){
					status = MacOsAgentInstallTask.stopService(serverAgent);
				}
            }
			// Example: a STOP returning 0 yields SUCCESS=true and
			// MESSAGE=AgentStatus.AGENT_STOPPED.toString().
			if(status==0){
				returnMap.put("SUCCESS", true);
				Integer statusId;
                String message;
					// A successful start reports AGENT_STARTING rather than a running state, since
					// only the start request is confirmed.
					statusId = action.equalsIgnoreCase("start") ? AgentStatus.AGENT_STARTING.toValue() : AgentStatus.AGENT_STOPPED.toValue();
					message = action.equalsIgnoreCase("start") ? AgentStatus.AGENT_STARTING.toString() : AgentStatus.AGENT_STOPPED.toString();

				returnMap.put("MESSAGE",message);
			} else if(status==-2){
				logger.log(Level.SEVERE, "Agent service action failed with error code - {0} for action -{1}", new Object[]{status,action});
				returnMap.put("SUCCESS",false);
				returnMap.put("MESSAGE", rb.getString("adap.agent.service.credentials_not_available"));
			}else if(status!=0){
				logger.log(Level.SEVERE, "Agent service action failed with error code - {0} for action -{1}", new Object[]{status,action});
				returnMap.put("SUCCESS",false);
				returnMap.put("MESSAGE", rb.getString("adap.agent.service.status_cannot_changed"));
			}
		}catch(Exception ex){
			// The caller gets the exception message, or its toString when the message is null.
			ex.printStackTrace();
			returnMap.put("SUCCESS",false);
			returnMap.put("MESSAGE",ex.getMessage()!=null?ex.getMessage():ex.toString());
        }
        return returnMap;
    }
	
	/** Set agent status to manualy stopped while doing stop agent service
    **/	
    public static void updateAgentStatusStopedManullay(ComputerAgent serverAgent){
        try{
            // Looks up the agent's MSI details by the agent's server object GUID.
            DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails", "OBJECT_GUID",serverAgent.getServerObjectGuid(),0);        
            if(!dataObject.isEmpty()){
                // Only the first matching row is changed.
                Row row = dataObject.getRow("AUDAgentMSIDetails");
                // The status is stored as the string form of the enum's numeric value.
                row.set("AGENT_STATUS", AgentStatus.AGENT_STOPPED_MANUALLY.toValue().toString());
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
            
        }catch(Exception ex){
            // Failures are only printed, so the caller goes on to issue the STOP even when this
            // update fails.
            ex.printStackTrace();
        }
    }
}
