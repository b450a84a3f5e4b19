/*
 * Handles a request that either disables hosts by license count or moves one host between a local
 * state and an inherited (synced) state, then writes a JSON result to the response.
 * switchHostAndInheritedHost is the entry point: with no SEQUENCE_ID it fails at once, with
 * UPDATE_ACTION true it goes to disableHostBasedOnCount, and otherwise to handlerConvertHost. The
 * conversion path compares the sender's enabled and licensed counts from the request with local
 * license and configured-server counts to choose an InheritedHostHandler call. Each path records
 * its outcome through loadResultData on one shared JSONObject, which the entry point writes before
 * returning null.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.InheritedHostHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ConvertExistingHostAPI {
	private static final Logger LOGGER = Logger.getLogger(ConvertExistingHostAPI.class.getName());
	/**
	 * Created lazily; volatile so that the double-checked locking in getInstance hands other
	 * threads a fully built object.
	 */
	private static volatile ConvertExistingHostAPI instance = null;

	public static ConvertExistingHostAPI getInstance() {
		if (instance == null) {
			synchronized (ConvertExistingHostAPI.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (instance == null) {
					instance = new ConvertExistingHostAPI();
				}
			}
		}
		return instance;
	}

	public String switchHostAndInheritedHost(HttpServletRequest request, HttpServletResponse response)  throws Exception{
		String reqSource_seqNumber=request.getParameter("SEQUENCE_ID");
		LOGGER.info("Request recived from : "+reqSource_seqNumber);
		LOGGER.info("FORWARD_FROM  : "+request.getParameter("FORWARD_FROM"));
		JSONObject responseObj = new JSONObject();
		// Exceptions from either handler are caught here and turned into a FAILED result carrying
		// the exception message, so the caller still gets a JSON body. This includes a
		// NumberFormatException from a missing count parameter.
		try {
            String isUpdateAction = request.getParameter("UPDATE_ACTION");
			// A null SEQUENCE_ID stops processing. Otherwise the sender's sequence number is
			// passed on to every handler call below.
			if(reqSource_seqNumber==null){
				loadResultData(responseObj, "SEQUENCE_ID Not FOund", false);
			}

			else if(isUpdateAction!=null && isUpdateAction.equalsIgnoreCase("TRUE")){
				// Only the text TRUE, in any case, selects the count-based disable path; any other
				// value, or none, falls through to a host conversion.
				disableHostBasedOnCount(request, responseObj, reqSource_seqNumber);
			
			}else{
				handlerConvertHost(request, responseObj, reqSource_seqNumber);
			}
		} catch (Exception exp) {
			loadResultData(responseObj, exp.getMessage(), false);
		}
		LOGGER.fine("responseObj  : "+responseObj);
		CommonUtil.setResponseText(response, responseObj.toString());
		return null;
	}
	/**
	 * Each count parameter is optional, and a missing one adds nothing. The result is always
	 * marked successful, even when both are absent and the total is 0.
	 */
	private void disableHostBasedOnCount(HttpServletRequest request, JSONObject responseObj, String reqSource_seqNumber)
			throws Exception {
		String meberserver_count = request.getParameter("LICENSE_COUNT");
		String workstation_count = request.getParameter("WORKSTATION_LICENSE_COUNT");
		int count=0;
		if (meberserver_count != null) {
			// LICENSE_COUNT is applied with machine type 16 and WORKSTATION_LICENSE_COUNT with
			// 4096. If MSHandler reports 3 and 1 for them, the response reads Total Disabled Count
			// : 4.
			count+=updateMachineByType(meberserver_count,16L,reqSource_seqNumber);
		}
		if (workstation_count != null) {
			count+=updateMachineByType(workstation_count,4096L,reqSource_seqNumber);
		}
		loadResultData(responseObj, "Total Disabled Count : "+count, true);
	}
	/**
	 * A non-numeric count, or any failure inside MSHandler, is printed and counted as 0, so one
	 * bad parameter does not stop the other machine type from being processed.
	 */
	private int updateMachineByType(String meberserver_count, Long machineType, String reqSource_seqNumber) {
		try {
			int count = Integer.parseInt(meberserver_count);
			LOGGER.fine("Disable action count : "+count);
			return MSHandler.checkAndUpdateServers(count, machineType,reqSource_seqNumber);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return 0;
	}
	private boolean handlerConvertHost(HttpServletRequest request, JSONObject responseObj, String reqSource_seqNumber)
			throws  Exception{
		String hostName=request.getParameter("HOST_NAME");
		String domainName=request.getParameter("DOMAIN_NAME");
		String convertToInherited=request.getParameter("CHANGETO_INHERITED");
		String status_Message="";
		// Both counts are parsed before anything else, so a missing or non-numeric
		// CURRENT_ENABLED_COUNT or CURRENT_LICENSED_COUNT throws and is reported as FAILED by the
		// caller.
		int remote_enabled_count=Integer.parseInt(request.getParameter("CURRENT_ENABLED_COUNT"));
		int remote_licensed_count=Integer.parseInt(request.getParameter("CURRENT_LICENSED_COUNT"));
		// A null machine type skips every conversion and ends in the failure message at the bottom
		// of this method.
		Long machineType=MSHandler.getMachineType(hostName,domainName);
		String isMachineTypePrioritized = request.getParameter("MACHINE_TYPE_PRIORITIZED");
		LOGGER.fine("Host : "+hostName +"  DomainName : "+domainName+"  machineType : "+machineType);
		ArrayList list = new ArrayList();
		// A null DOMAIN_NAME throws here. For a workgroup host, the id and machine type come from
		// the stored workgroup properties; without a COMPUTER_ID the list stays empty and the
		// earlier machine type is kept.
		if (domainName.equalsIgnoreCase("WorkGroup")) {
			Properties props = WorkGroupHandler.getWorkGroupProps(hostName);
			Long computerId = props.containsKey("COMPUTER_ID") ? (Long) props.get("COMPUTER_ID") : null;
			if (computerId != null) {
				list = new ArrayList();
				list.add(computerId);
				// This overwrites the type found above; a missing MACHINE_TYPE property makes it
				// null and leads to the failure branch.
				machineType = props.containsKey("MACHINE_TYPE") ? (Long) props.get("MACHINE_TYPE") : null;
			}
		}
		if(machineType!=null){
			// Domain hosts, and workgroup hosts with no stored id, get their computer ids from
			// DomainHandler.
			if (list.isEmpty()) {
				list = DomainHandler.getComputerId(hostName, domainName);
			}
			// The literal text null is treated the same as a missing parameter.
			if(convertToInherited == null || convertToInherited.equalsIgnoreCase("null")) {
				status_Message = "Unknown Action";
				LOGGER.fine("Request recived from  : " + reqSource_seqNumber + "  with " + hostName + " for unknown Action");
				loadResultData(responseObj, status_Message, false);
				return false;
			}
			else if(convertToInherited.equalsIgnoreCase("TRUE")){
				// Without MACHINE_TYPE_PRIORITIZED, the host is made inherited with a null status
				// and no count checks, and the result is SUCCESS.
				if(isMachineTypePrioritized == null) {
					LOGGER.info("Request based on OLD ELA. Update ELA to latest");
					LOGGER.fine("Request recived from  : " + reqSource_seqNumber + "  to convert " + hostName + " host to inherited device");
					status_Message = InheritedHostHandler.convertToInheritedHost(list, domainName, reqSource_seqNumber, machineType, null);
					loadResultData(responseObj, status_Message, true);
					return false;
				}
				LOGGER.info("Request recived from  : " + reqSource_seqNumber + "  to convert " + hostName + " host to inherited device");
				
					// With room on the sender's side (say 5 licensed and 3 enabled), the host
					// becomes inherited. A domain host takes its status from its stored machine
					// row, while a workgroup host keeps false.
					if ( remote_licensed_count > remote_enabled_count) {
						Boolean status = false;
						if (!domainName.equalsIgnoreCase("WorkGroup")) {
							// The status is true only when getStatusFromMachinetype returns the
							// string 1 for the row's MACHINE_TYPE_LONG.
							status = "1".equalsIgnoreCase(InheritedHostHandler.getStatusFromMachinetype((Long) InheritedHostHandler.getMachineRow(domainName, hostName).get("MACHINE_TYPE_LONG")));
						}
						status_Message = InheritedHostHandler.convertToInheritedHost(list, domainName, reqSource_seqNumber, machineType,status);
						loadResultData(responseObj, status_Message, true);
					}
					else{
						// With no room on the sender's side, local counts decide. Spare local
						// licenses make it a local host; otherwise type 4096 becomes a disabled
						// inherited device and any other type a disabled local device.
						int localLicenseCount = MSHandler.getLicenseCount(machineType);
						int localEnabledCount = ServerConfigAPI.getConfiguredServerCount(new long[]{machineType});
						LOGGER.info("Machine Type - " + machineType + "; Local license count - " + localLicenseCount + "; Enabled Count" + localEnabledCount);
						// With 10 local licenses and 10 enabled servers the difference is 0, so
						// this branch is skipped.
						if(localLicenseCount - localEnabledCount > 0) {
							LOGGER.info("License count available in ADAP hence converting to local host - " + hostName);
							Boolean status = false;
							if (!domainName.equalsIgnoreCase("WorkGroup")) {
								status = "1".equalsIgnoreCase(InheritedHostHandler.getStatusFromMachinetype((Long) InheritedHostHandler.getMachineRow(domainName, hostName).get("MACHINE_TYPE_LONG")));
							}
							// The local sequence number from ProductUniqueSeqGenerator is passed
							// here instead of the sender's.
							status_Message = InheritedHostHandler.convertToLocalHost(list, domainName, ProductUniqueSeqGenerator.getCurrentSeqNumber(), machineType, status);
						}else if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[]{4096L}))){
							LOGGER.info("Workstation license count not available in both ELA / ADAP, converting to disabled inherited device - " + hostName);
							status_Message = InheritedHostHandler.convertToInheritedHost(list, domainName, reqSource_seqNumber, machineType,false);
						} else{
							LOGGER.info("Member server license count not available in both ELA / ADAP, converting to disabled local device - " + hostName);
							status_Message = InheritedHostHandler.convertToLocalHost(list, domainName, ProductUniqueSeqGenerator.getCurrentSeqNumber(), machineType, false);
						}
						// The result is marked not successful in all three branches, even though a
						// conversion was carried out.
						loadResultData(responseObj, status_Message, false);
					}


			}
			else if(convertToInherited.equalsIgnoreCase("FALSE")){
				// For FALSE with MACHINE_TYPE_PRIORITIZED present, no counts are checked: the host
				// becomes a disabled local device and the result is SUCCESS.
				if(isMachineTypePrioritized != null) {
					LOGGER.log(Level.INFO, "Device addition failed in ELA, hence converting to disabled local device : {0}", hostName);
					status_Message = InheritedHostHandler.convertToLocalHost(list, domainName, ProductUniqueSeqGenerator.getCurrentSeqNumber(), machineType, false);
					loadResultData(responseObj, status_Message, true);
					return true;
				}
				LOGGER.info("Request based on old ELA. Kindly upgrade ELA to latest");
				LOGGER.fine("Request recived from  : " + reqSource_seqNumber + "  to convert " + hostName + " host to Local device");
				// Without that parameter, the local license count is compared with configured
				// servers of this type. For type 16, the print server count minus
				// getPrintMemberServerCount(16L, false) is added to the enabled count.
				Integer licenseCount = MSHandler.getLicenseCount(machineType);
				int enableCount = ServerConfigAPI.getConfiguredServerCount(new long[]{machineType});
				if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[]{16L}))){
					enableCount += ServerConfigAPI.getPrintServerCount() - ServerConfigAPI.getPrintMemberServerCount(16L, false);
				}
                String requestInitiatedBy = request.getParameter("ADD_REQUEST_INITIATED_BY");
                String deviceStatus = request.getParameter("DEVICE_STATUS");
                //Condition : Request initiated from this instance and source device in disabled state. Decrementing license count by 1 to allow current device addition
                if(requestInitiatedBy != null && requestInitiatedBy.equals(ProductUniqueSeqGenerator.getCurrentSeqNumber()) && Boolean.valueOf(deviceStatus)){
                    LOGGER.info("Request initiated from local device");
                    enableCount--;
                }
				// Say there are 10 licenses and 9 enabled servers plus 1 print server, giving 10:
				// there is no local room. If the sender then has 4 of 5 enabled, the host becomes
				// inherited but the result is still FAILED.
				if ( licenseCount > enableCount ) {
					status_Message = InheritedHostHandler.convertToLocalHost(list, domainName, reqSource_seqNumber, machineType,null);
					loadResultData(responseObj, status_Message, true);
				}
				else if(remote_enabled_count<remote_licensed_count){
					LOGGER.info("current_enabled_count -"+remote_enabled_count+" , current_licensed_count "+remote_licensed_count);
					status_Message = InheritedHostHandler.convertToInheritedHost(list, domainName, reqSource_seqNumber, machineType,null);
					LOGGER.info(
							"License count condn not satisfied, Based on remote device licened count local device is converted to synced device");
					loadResultData(responseObj, "Unable to perform requested action, but based on the license count local device converted to synced device", false);
				}else{
					// Both the local and the remote counts are full, so nothing is converted.
					loadResultData(responseObj, "License limit Reached , raised request was rejected", false);
					LOGGER.info("License limit Reached , raised request was rejected [new parameters are not recived - current_ENABLED_count ]");
				}

			}
			else{
				// Any value other than TRUE, FALSE or null lands here.
				status_Message = "Unknown Action";
				LOGGER.fine("Request recived from  : " + reqSource_seqNumber + "  with " + hostName + " for unknown Action");
				loadResultData(responseObj, status_Message, false);
			}
		}
		else{
			loadResultData(responseObj,"Server was not a member server or workstation in requsted product",false);
		}
		return true;
	}
	/**
	 * Success and failure use different keys, sSTATUS or eSTATUS, so a reader must check which one
	 * is present. STATUS_MESSAGE is set in both cases, and a later call on the same object
	 * replaces it.
	 */
	private void loadResultData(JSONObject responseObj , String status_Message,boolean status){
		try{
		if (status) {
			responseObj.put("sSTATUS", "SUCCESS");
		} else {
			responseObj.put("eSTATUS", "FAILED");
		}
		responseObj.put("STATUS_MESSAGE", status_Message);
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
}
