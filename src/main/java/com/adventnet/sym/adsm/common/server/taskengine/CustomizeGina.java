/*
 * Runs on a schedule and pushes logon-agent customization settings to every computer still pending
 * for the agent configuration tied to that schedule. executeTask checks the license, opens one
 * agent audit action, reads the shared customization Properties, lists the pending computers'
 * object GUIDs and calls customize for each, then links the schedule's audit row to that action.
 * customize reads each machine's details and picks a push path by OS: a remote package or task for
 * Mac and Linux, or a registry update over the ADMIN$ share for Windows. The same Properties
 * object is reused for every computer, and getVPNProperties and the Windows branch write their
 * keys into it.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.util.AgentSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.GinaUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.adssp.server.admin.VPNSettingsHandler;
import com.calvodex.adssp.server.agent.AgentTaskExecutor;
import com.calvodex.adssp.server.configuration.logonagent.LogonAgentInstallationHandler;
import com.calvodex.adssp.server.configuration.mfa.endpoint.MachineMFAHandler;
import com.calvodex.adssp.server.exception.ADSSPException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CustomizeGina implements Task
{
	private static Logger out = Logger.getLogger("ADSAgentInstall");

	public void executeTask(TaskContext taskContext) throws TaskExecutionException
	{
		DataSet ds = null;
		Connection conn = null;
		try
		{
			out.log(Level.INFO,"CustomizeGina TaskEngine called");
			Long scheduleId = taskContext.getScheduleID();
			
			// Without the remote-action license the exception goes to the outer catch, so no audit
			// action is created and no computer is touched.
			if(!LogonAgentInstallationHandler.isRemoteActionLicensed()){
				throw new ADSSPException("Insufficient License permissions, restricting agent customization scheduler");
			}
			// One audit action is made per run, and every computer's result below is filed under
			// this id.
			Long agentAuditId = GinaUtil.addToAgentAuditActions(new Long(-1),"SCHED_CUSTOM_GINA");
			
			// The configuration row whose SCHEDULE_ID matches this schedule supplies the AGENT_ID
			// that is mapped to the audit action at the end.
			DataObject dObj = CommonUtil.getPersistence().get("SSPASConfiguration",new Criteria(new Column("SSPASConfiguration","SCHEDULE_ID"),scheduleId,QueryConstants.EQUAL));
			Row r = dObj.getFirstRow("SSPASConfiguration");
			Long agentId = (Long)r.get("AGENT_ID");
			Properties customProps = GinaUtil.getAgentCustomizationParams();

			String configTableName = new String("SSPASConfiguration");
			Table configTable = new Table(configTableName);
			SelectQuery query  = new SelectQueryImpl(configTable);
			Criteria crit = new Criteria(new Column(configTableName,"SCHEDULE_ID"),scheduleId,QueryConstants.EQUAL);
			query.setCriteria(crit);

			// The inner join on AGENT_ID limits the result to computers pending for this
			// schedule's configuration, one row per pending computer.
			Join pendCompJoin = new Join("SSPASConfiguration","SSPASPendingComputers",new String[] {"AGENT_ID"},new String[] {"AGENT_ID"},Join.INNER_JOIN);
			query.addJoin(pendCompJoin);
			query.addSelectColumn(new Column("SSPASPendingComputers","OBJECT_GUID"));

			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query,conn);

			MSIPatchUpdate.getUniqueID();
			// Each pending computer is handled in turn, and a failure inside customize is caught
			// there, so one bad computer does not stop the loop.
			while(ds.next())
			{
				String objGuid = (String)ds.getValue("OBJECT_GUID");
				customize(objGuid,customProps,agentAuditId);
			}
			// The schedule's own audit row is read only after all computers are done, then tied to
			// the agent audit action.
			Row auditRow = taskContext.getAuditRow();
			Long scheduleAuditId = (Long)auditRow.get("AUDIT_ID");
			AgentSchedulerUtil.mapAgentAuditAction(agentId, scheduleAuditId, agentAuditId);
		}
		catch(Exception e)
		{out.log(Level.SEVERE,"CustomizeGina :: executeTask :: Exception - ",e);}
		finally
		{
			try
			{
				if(conn != null)
					conn.close();
				if(ds != null)
					ds.close();
			}
			catch(Exception e)
			{out.log(Level.SEVERE,"CustomizeGina :: executeTask :: Exception - ",e);}
		}
	}

	public void stopTask() throws TaskExecutionException
	{}

	/**
	 * Pushes the customization to one computer and always records a status for it under actionId.
	 * A computer with no details skips straight to the audit step with an empty status.
	 */
	public static void customize(String objGuid,Properties customProps,Long actionId)
	{
		String status = new String();
		try
		{
			Properties machineProp = AgentSchedulerUtil.getDetails(objGuid);

			if(!machineProp.isEmpty())
			{	

				// The MFA flag is written both into the machine Properties, for the Mac and Linux
				// paths, and into customProps as IS_MFA_ENFORCED, for the Windows path.
				boolean isMachineMFAEnforced = MachineMFAHandler.isEnforced((String) machineProp.getProperty("sAMAccountName"),(String) machineProp.getProperty("domainName"));
				machineProp.setProperty("isMachineMFAEnforced", String.valueOf(isMachineMFAEnforced));
				
				Properties defaultCustomProps = AgentSchedulerUtil.getCustomProps(new Long(-1));
				// The default customization Properties, read with id -1, decide the machine
				// address used: INSTALL_WITH "1" selects sAMAccountName, any other value selects
				// dNSHostName. If the key is absent, the call throws, the generic catch logs it,
				// and an empty status is audited.
				String installWith = (((String)defaultCustomProps.get("INSTALL_WITH")).equalsIgnoreCase("1"))?"sAMAccountName":"dNSHostName";

				String os = machineProp.getProperty("os");
				
				if(GinaUtil.isMac(os))
				{
					machineProp.setProperty("installAction", "customize");
					ArrayList arrList = CommonUtil.getDomainUserDetails((String)machineProp.getProperty("domainName"));
					// If there are no domain user details, nothing is pushed and status stays
					// empty, so the computer stays pending for a later run. Otherwise the first
					// two entries are passed on.
					if(arrList.size()>0)
					{
						GinaUtil.installMacPackage(machineProp,(String)arrList.get(0),(String)arrList.get(1),installWith);
						// The Mac and Linux paths report their outcome through the installStatus
						// property that the called code sets on machineProp.
						status = machineProp.getProperty("installStatus");
					}
				}
				else if (GinaUtil.isWindows(os))
				{
					String compName = (String) machineProp.getProperty(installWith);
					// For compName "PC01" this gives \\PC01\ADMIN$\System32\reset_icon.bmp; the
					// title icon and the custom logo use the same folder.
					String destPath = "\\\\"+compName+"\\ADMIN$\\System32"+"\\"+"reset_icon.bmp";
					String titleIconPath = "\\\\"+compName+"\\ADMIN$\\System32"+"\\"+"ADSSPDesktop.ico";				
					
					// CUSTOM_LOGO_DESTINATION is set only when a logo name is configured.
					if(customProps.get("OFFLINE_WEB_LOGO_NAME") != null)
					{
						String logoPath = "\\\\"+compName+"\\ADMIN$\\System32"+"\\"+((String)customProps.getProperty("OFFLINE_WEB_LOGO_NAME"));
						customProps.put("CUSTOM_LOGO_DESTINATION",logoPath );
					}
					
					customProps.put("DESTINATION",destPath );
					customProps.put("TITLEICON_DESTINATION",titleIconPath );
					// String.valueOf turns a missing PORT_NO into the text "null".
					customProps.put("PORT_NO",String.valueOf((customProps.get("PORT_NO"))));
					customProps.put("IS_MFA_ENFORCED",String.valueOf(isMachineMFAEnforced));
					// VPN keys are reset and refilled on every Windows computer before the
					// registry update reads customProps.
					getVPNProperties(customProps);
					status = ADHandler.UpdateRegistry(compName,customProps,(String) machineProp.getProperty("domainName"), false);
				}
				else if(GinaUtil.isSupportedLinuxDistro(os))
				{
					machineProp.setProperty("installAction", "customize");
					ArrayList arrList = CommonUtil.getDomainUserDetails((String)machineProp.getProperty("domainName"));
					if(arrList.size()>0)
					{
						AgentTaskExecutor.handleRemoteTask(machineProp,(String)arrList.get(0),(String)arrList.get(1),installWith);
						status = machineProp.getProperty("installStatus");
					}
				}
				else
				{
					out.log(Level.INFO, "Unknown OS, skipping push with failure status");
					machineProp.put("installStatus", "adssp_configuration_gina_mac_error_unsupported_os");
				}
				out.log(Level.FINE,"Gina customization status ["+(String) machineProp.getProperty("sAMAccountName")+"] : "+status); 
				// Only these two status values count as success. Any other status, including an
				// empty one, leaves the computer pending so a later run tries it again.
				if(status.equals("adssp.config.management.agent_scheduler.update_registry_success") || status.equals("adssp_admin_gina_install_success"))
				{
					AgentSchedulerUtil.removePendingComp(objGuid);
				}
			}
		}
		catch(com.adventnet.sym.adsm.common.server.ADSSPException aE)
		{status = aE.getMessage();}
		catch(Exception e)
		{out.log(Level.SEVERE,"CustomizeGina :: customize :: Exception - ",e);}

		// Runs in its own try after the main block, so a result row is written even when the push
		// failed or threw.
		try
		{
			AgentSchedulerUtil.addToAuditActionResult(objGuid,actionId,status);
		}
		catch(Exception e)
		{out.log(Level.SEVERE,"CustomizeGina :: customize :: Exception - ",e);}
	}    

	/**
	 * Fills the VPN keys in customProps from the current VPN provider settings. Every key is first
	 * set to an empty string, so when VPN is disabled no value left from an earlier computer stays
	 * in the shared Properties.
	 */
	public static void getVPNProperties(Properties customProps)
	{
		try
		{
			out.log(Level.SEVERE, "CustomizeGina :: getVPNProperties :: Started ");
			JSONObject VPNProviderSettings = VPNSettingsHandler.getVPNProviderSettings(true);
			
			customProps.put("IS_VPN_ENABLED","");
			customProps.put("IS_TP_VPN_ENABLED","");
			customProps.put("VPN_SERVER_NAME","");
			customProps.put("VPN_PORT_NO","");
			customProps.put("PRE_SHARED_KEY","");
			customProps.put("VPN_GROUP_NAME","");
			customProps.put("VPN_DOMAIN_NAME","");
			customProps.put("VPN_TYPE","");
			customProps.put("VPN_CLIENT_LOCATION","");
			customProps.put("VPN_CONNECT_CMD","");
			customProps.put("VPN_DISCONNECT_CMD","");
			
			if(VPNProviderSettings.optBoolean("IS_VPN_ENABLED",false))
			{
				out.log(Level.SEVERE, "CustomizeGina :: getVPNProperties :: VPN is Enabled ");
				JSONObject VPNProviderParams = VPNProviderSettings.optJSONObject("VPN_PARAMS");
				String vpnName = VPNProviderSettings.optString("VPN_NAME");
				customProps.put("VPN_SERVER_NAME",VPNProviderSettings.optString("VPN_SERVER_NAME"));
				customProps.put("VPN_PORT_NO",VPNProviderSettings.optString("VPN_PORT_NO"));
				out.log(Level.SEVERE, "CustomizeGina :: getVPNProperties :: VPN Name - "+vpnName);
				// A WINDOWS_NATIVE provider only needs the pre-shared key and marks
				// IS_TP_VPN_ENABLED "f". Any other provider gets the client location and connect
				// command, plus the optional keys that are present, and is marked "t".
				if(vpnName.equalsIgnoreCase("WINDOWS_NATIVE"))
				{
					customProps.put("PRE_SHARED_KEY",VPNProviderParams.optString("PRE_SHARED_KEY"));
					customProps.put("IS_TP_VPN_ENABLED","f");
				}
				else
				{
					customProps.put("VPN_CLIENT_LOCATION",VPNProviderParams.optString("VPN_CLIENT_LOCATION"));
					customProps.put("VPN_CONNECT_CMD",VPNProviderParams.optString("CONNECT_CMD"));
					if(VPNProviderParams.has("DISCONNECT_CMD"))
					{
						customProps.put("VPN_DISCONNECT_CMD",VPNProviderParams.optString("DISCONNECT_CMD"));
					}
					if(VPNProviderParams.has("VPN_GROUP_NAME"))
					{
						customProps.put("VPN_GROUP_NAME",VPNProviderParams.optString("VPN_GROUP_NAME"));
					}
					if(VPNProviderParams.has("VPN_DOMAIN_NAME"))
					{
						customProps.put("VPN_DOMAIN_NAME",VPNProviderParams.optString("VPN_DOMAIN_NAME"));
					}
					customProps.put("IS_TP_VPN_ENABLED","t");
				}
				customProps.put("IS_VPN_ENABLED","t");
				customProps.put("VPN_TYPE",VPNProviderSettings.optString("VPN_TYPE"));
			}
		}
		catch(Exception e)
		{out.log(Level.SEVERE, "CustomizeGina :: getVPNProperties :: Exception - ",e.getMessage());}
	}
}
