package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscoveryProfileUtil {
	DiscoveryUtil discUtil = new DiscoveryUtil();
	public static final int ADDM_STARTDISCOVERY = 204;
	public static final int ADDM_EDITDISCOVERY = 209;
	
	/**
	 * Returns true as soon as start() returns without throwing. It does not report how the
	 * discovery itself turns out.
	 */
	public boolean initiateDiscovery(JSONObject networkDetails, long discoveryID) {
		boolean status = false;
		try {
			StartDiscovery startDiscovery = new StartDiscovery();
			startDiscovery.networkDetails = networkDetails;
			startDiscovery.discoveryID = discoveryID;
			startDiscovery.start();
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Builds the completion message from two counts. Devices named 'none' and services named
	 * VirtualMachine are not counted. Each query has its own try, so if the first fails the second
	 * still runs. Returns "" only if the message itself cannot be formatted.
	 */
	public String getDiscoveredMonitorsCount(long discoveryID) {
	        String scanMsg = "";
	        try {
	            String serversCount;
	            PreparedStatement ps = null;
	            // Both counts start at "0", so a failed query still yields a number in the
	            // message.
	            String applicationsCount = serversCount = "0";
	            ResultSet rs = null;
	            try {
	                String query = "SELECT COUNT(*) as DEVICESCOUNT from DISCOVEREDDEVICESINFO where DISCOVERYID = ? and devicename != '" + "none" + "'";
	                ps = AMConnectionPool.getPreparedStatement(query);
	                ps.setLong(1, discoveryID);
	                rs = AMConnectionPool.executeQuery(ps);
	                while (rs.next()) {
	                    serversCount = rs.getString("DEVICESCOUNT");
	                }
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
	            finally {
	                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	            }
	            // ps and rs are reused here, which is safe only because the finally above has
	            // already closed the first pair.
	            try {
	                String query = "select COUNT(*) as APPLICATIONSCOUNT from DISCOVEREDSERVICESINFO where DISCOVERYID=? and SERVICENAME!='VirtualMachine'";
	                ps = AMConnectionPool.getPreparedStatement(query);
	                ps.setLong(1, discoveryID);
	                rs = AMConnectionPool.executeQuery(ps);
	                while (rs.next()) {
	                    applicationsCount = rs.getString("APPLICATIONSCOUNT");
	                }
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
	            finally {
	                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	            }
	            scanMsg = FormatUtil.getString("am.webclient.discovery.completed.pingable.devcount.applications.addedcount", new String[] { String.valueOf(serversCount), String.valueOf(applicationsCount) });
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        return scanMsg;
	}
	
	/**
	 * The flag picks the audit key. Both keys take id, name and deleted count, in that order.
	 */
	public void updateValuesToAuditTable(int auditId, String discoveryId, String discoveryName, int numberOfMonitorsDeleted, boolean isDetailsDeleted) {
		AuditUtil auditUtil = new AuditUtil();
		if (isDetailsDeleted) {
			auditUtil.addChangestoAudit(auditId, 0L, "am.discovery.audit.deleteDiscoveryDetailsAndMonitors", new String[]{discoveryId, discoveryName, String.valueOf(numberOfMonitorsDeleted)}, System.currentTimeMillis());
		} else {
			auditUtil.addChangestoAudit(auditId, 0L, "am.discovery.audit.deleteDiscoveryMonitors", new String[]{discoveryId, discoveryName, String.valueOf(numberOfMonitorsDeleted)}, System.currentTimeMillis());
		}
	}
	
	public void updateValuesToAuditTable(int auditId, String discoveryId, String discoveryName, String auditMessage) {
		AuditUtil auditUtil = new AuditUtil();
		auditUtil.addChangestoAudit(auditId, 0L, auditMessage, new String[]{discoveryId, discoveryName}, System.currentTimeMillis());
	}
	
	/**
	 * Audit params go in a fixed order: name, id, the type-specific values, then the admin-server
	 * values. Any category other than "edit" is audited as a start. Any type other than range or
	 * cidr is audited as vCenter. A null argument or a non-String value throws, is caught and
	 * printed, and no audit row is written.
	 */
	public void updateValuesToAuditTable(String discoveryId, String discoveryName, String discoveryCateg, String discoveryType, JSONObject networkDetails) {
		try {
				int auditID = discoveryCateg.equalsIgnoreCase("edit") ? DiscoveryProfileUtil.ADDM_EDITDISCOVERY : DiscoveryProfileUtil.ADDM_STARTDISCOVERY;
				String auditMessage = "";
				List<String> auditParamsList = new ArrayList<>();
				AuditUtil auditUtil = new AuditUtil();
				auditParamsList.add(discoveryName);
				auditParamsList.add(discoveryId);
				if(discoveryType.equalsIgnoreCase("range")) {
					StringBuilder rangeDetails = new StringBuilder();
					if(discoveryCateg.equalsIgnoreCase("edit"))
						auditMessage = "am.discovery.audit.editDiscoveryRange";
					else auditMessage = "am.discovery.audit.startDiscoveryRange";
					if(networkDetails.has("IPRange")) {
						List<String> rangeList = discUtil.getRangeList(networkDetails);
						String delim = "),(";
						// Wraps each range in brackets, e.g. entries A and B become "(A),(B)".
						String rangeStr = String.join(delim, rangeList);
						auditParamsList.add(rangeDetails.append("(").append(rangeStr).append(")").toString());
					}
					else {
						rangeDetails.append((String)networkDetails.get("fromAddress")).append("-").append((String)networkDetails.get("toAddress"));
						auditParamsList.add(rangeDetails.toString());
					}
				}
				else if(discoveryType.equalsIgnoreCase("cidr")) {
					if(discoveryCateg.equalsIgnoreCase("edit"))
						auditMessage = "am.discovery.audit.editDiscoveryCIDR";
					else auditMessage = "am.discovery.audit.startDiscoveryCIDR";
					auditParamsList.add((String)networkDetails.get("netWorkAddress"));
					auditParamsList.add((String)networkDetails.get("cidr"));
				}
				else {
					if(discoveryCateg.equalsIgnoreCase("edit"))
						auditMessage = "am.discovery.audit.editDiscoveryVCenter";
					else auditMessage = "am.discovery.audit.startDiscoveryVCenter";
					auditParamsList.add((String)networkDetails.get("virtualHost"));
					auditParamsList.add((String)networkDetails.get("virtualPort"));
				}
				if (EnterpriseUtil.isAdminServer()) {
					auditParamsList.add((String)networkDetails.get("masDisplayName"));
					auditParamsList.add((String)networkDetails.get("masPort"));
					// The suffix is added after the type-specific key is chosen, e.g.
					// editDiscoveryCIDR becomes editDiscoveryCIDRAdmin, a key that expects the two
					// extra params.
					auditMessage = auditMessage+"Admin";
				}
				String[] auditParams = new String[auditParamsList.size()];
				auditParams = auditParamsList.toArray(auditParams);
				auditUtil.addChangestoAudit(auditID, 0L, auditMessage, auditParams, System.currentTimeMillis());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
