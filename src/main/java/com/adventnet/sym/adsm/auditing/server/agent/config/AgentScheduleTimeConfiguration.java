/*
 * Builds the schedule and log selection JSON for an agent. The polling interval and real-time flag
 * come from one of three tables, chosen by the agent's role: domain controller, workgroup machine,
 * or other computer. The non-security log id is then read as a bit mask, each bit turning one
 * named Windows event log to "Enable" or "Disable". The Security log follows the machine type, and
 * session monitoring follows the agent's recording setting. An exception stops at that point and
 * returns whatever keys were already set.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.nonsecuritylog.AgentNonSecurityLog;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentScheduleTimeConfiguration implements AgentSyncConfig {
	private static Logger logger = Logger.getLogger(AgentScheduleTimeConfiguration.class.getName());
 @Override
 public JSONObject getConfiguration(final ComputerAgent serverAgent) {
    JSONObject scheduleObject=new JSONObject();
    
    try {
    	Row row=null;
    	DataObject dataObj=null;
        // The DC check comes first, so when both flags are true only the DC table is read.
        final boolean isDC=serverAgent.getServerIsDC();
        final boolean isWG=serverAgent.getServerIsWG();
        if(isDC){
                // When the DC has no AUDDCEventRead row, IntervalMins and IsRealTime are both left
                // out.
                final DataObject dcEventObject=DataObjectUtill.getDataObject("AUDDCEventRead","OBJECT_GUID",(Object)serverAgent.getServerObjectGuid(), 0);
                if(!dcEventObject.isEmpty()) {
                    row=dcEventObject.getRow("AUDDCEventRead");
                    final Integer eventFetchMode=(Integer)row.get("EVENT_FETCH_MODE");
                    // A fetch mode of 3 marks real-time reading; any other value reports "False".
                    if (eventFetchMode == 3) {
                        scheduleObject.put("IsRealTime", (Object)"True");
                    } else {
                        scheduleObject.put("IsRealTime", (Object)"False");
                    }
                    final Long scheduleId=(Long)row.get("SCHEDULE_ID");
                    // The interval is not stored on the event-read row itself; it is looked up in
                    // PERIODIC by the row's SCHEDULE_ID and taken from TIME_PERIOD.
                    Criteria crit1 = new Criteria(Column.getColumn("PERIODIC","SCHEDULE_ID"), scheduleId, 0);
                    DataObject dataObj1 = CommonUtil.getPersistence().get("PERIODIC", crit1);
                    Row row1 = dataObj1.getRow("PERIODIC");
                    final Long recentEventTime=(Long)row1.get("TIME_PERIOD");
                    scheduleObject.put("IntervalMins", (Object)recentEventTime);
                  }
        }else  if(isWG){
            	// Workgroup rows are matched on MACHINE_GUID rather than OBJECT_GUID.
            	Criteria crit=new Criteria(Column.getColumn("AUDWorkGroupEventRead","MACHINE_GUID"), serverAgent.getServerObjectGuid(), 0);
            	dataObj = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", crit);
            	row=dataObj.getRow("AUDWorkGroupEventRead");
                final Long recentEventTime=(Long)row.get("TIME_PERIOD");	
                scheduleObject.put("IntervalMins", (Object)recentEventTime);
                final Integer eventFetchMode=(Integer)row.get("EVENT_FETCH_MODE");
                if (eventFetchMode == 3) {
                    scheduleObject.put("IsRealTime", (Object)"True");
                } else {
                    scheduleObject.put("IsRealTime", (Object)"False");
                }
        }else {

                Criteria crit=new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
                dataObj = CommonUtil.getPersistence().get("AUDComputerEventRead", crit);
                row=dataObj.getRow("AUDComputerEventRead");
                if (dataObj != null) {
                    if(!dataObj.isEmpty()){
                        final Long recentEventTime=(Long)row.get("TIME_PERIOD");
                        scheduleObject.put("IntervalMins", (Object)recentEventTime);
                        final Integer eventFetchMode=(Integer)row.get("EVENT_FETCH_MODE");
                        if (eventFetchMode == 3) {
                            scheduleObject.put("IsRealTime", (Object)"True");
                        } else {
                            scheduleObject.put("IsRealTime", (Object)"False");
                        }
                    }
                }

        }      
        // Both values are re-parsed through their string form, so a non-numeric value throws here
        // and skips every log flag below.
        final Long machineType=Long.valueOf(serverAgent.getServerMachineType().toString());
        final Integer nonSecurityLogId = Integer.valueOf(serverAgent.getNonSecurityLogId().toString());
        JSONObject nonSecurityLogObject = AgentNonSecurityLog.getNonSecurityLogNames(serverAgent);
        Long nonSecurityMachineType = (Long)nonSecurityLogObject.get("NonSecurityLogMachineType");
        // Each bit of nonSecurityLogId maps to one log name. For example, an id of 6 (2 + 4)
        // enables System and Directory Service and disables every other listed log. Bit 0x100, for
        // the print service log, is checked last.
        if((nonSecurityLogId & 1) == 1) {
        	scheduleObject.put("Microsoft-Windows-TerminalServices-Gateway/Operational", (Object)"Enable");
        }
        else {
        	scheduleObject.put("Microsoft-Windows-TerminalServices-Gateway/Operational", (Object)"Disable");
        }
        if((nonSecurityLogId & 2) == 2) {
        	scheduleObject.put("System", (Object)"Enable");
        }
        else {
        	scheduleObject.put("System", (Object)"Disable");
        }
        if((nonSecurityLogId & 4) == 4) {
        	scheduleObject.put("Directory Service", (Object)"Enable");
        }
        else {
        	scheduleObject.put("Directory Service", (Object)"Disable");
        }
        if((nonSecurityLogId & 8) == 8) {
        	scheduleObject.put("Microsoft-Windows-PowerShell/Operational", (Object)"Enable");
        }
        else {
        	scheduleObject.put("Microsoft-Windows-PowerShell/Operational", (Object)"Disable");
        }
        if((nonSecurityLogId & 16) == 16) {
        	scheduleObject.put("Microsoft-AzureADPasswordProtection-DCAgent/Admin", (Object)"Enable");
        }
        else {
        	scheduleObject.put("Microsoft-AzureADPasswordProtection-DCAgent/Admin", (Object)"Disable");
        }
        if((nonSecurityLogId & 32) == 32) {
        	scheduleObject.put("DNS Server", (Object)"Enable");
        }
        else {
        	scheduleObject.put("DNS Server", (Object)"Disable");
        }
        if((nonSecurityLogId & 64) == 64) {
        	scheduleObject.put("Microsoft-Windows-DNSServer/Audit", (Object)"Enable");
        }
        else {
        	scheduleObject.put("Microsoft-Windows-DNSServer/Audit", (Object)"Disable");
        }
        if((nonSecurityLogId & 128) == 128) {
        	scheduleObject.put("Microsoft-Windows-Sysmon/Operational", (Object)"Enable");
        }
        else {
        	scheduleObject.put("Microsoft-Windows-Sysmon/Operational", (Object)"Disable");
        } 
        if((nonSecurityLogId & 0x200) == 0x200) {
        	scheduleObject.put("Microsoft-Windows-WLAN-AutoConfig/Operational", (Object)"Enable");
        }
        else {
        	scheduleObject.put("Microsoft-Windows-WLAN-AutoConfig/Operational", (Object)"Disable");
        }
        // Security is enabled when MachineTypeUtil.checkMachineTypeExists matches the machine type
        // against any of the five listed values; the same five values are checked in
        // AgentServerConfiguration.isServerEnabled.
        if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L, 4096L ,1L ,4L ,64L))) {   	
        	 scheduleObject.put("Security", (Object)"Enable");
        }else {
        	 scheduleObject.put("Security", (Object)"Disable");
        }
		// The interval is sent whether monitoring is on or off, so SessionMonitoringIntervalMins
		// is set in both branches.
		if (serverAgent.isSessionRecordingEnabled()) {
			scheduleObject.put("SessionMonitoring", (Object) "Enable");
			scheduleObject.put("SessionMonitoringIntervalMins", SMonitorUtil.getSMScheduleTime(serverAgent));
		} else {
			scheduleObject.put("SessionMonitoring", (Object) "Disable");
			scheduleObject.put("SessionMonitoringIntervalMins", SMonitorUtil.getSMScheduleTime(serverAgent));
		}
		if ((nonSecurityLogId & 0x100) == 0x100) {
			scheduleObject.put("Microsoft-Windows-PrintService/Operational", (Object) "Enable");
		} else {
			scheduleObject.put("Microsoft-Windows-PrintService/Operational", (Object) "Disable");
		}
        
    }
    catch (Exception e) {
    	e.printStackTrace();
    }
    return scheduleObject;
  }
 
}
