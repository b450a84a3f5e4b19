package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton handler for reports: resolves the domain used as report input
 * and builds the input parameter map for a report.
 */
public class ReportHandler {

    private static volatile ReportHandler instance=null;

    private ReportHandler() {
    }

    private static Logger queryLogger = Logger.getLogger( "QueryLogger" );
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
 
   
    /**
     * Both lookups run once, when the class loads.
     */
    private static long hybridLogonActivityId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:41006");
    public static final Long[] GRAPH_OPT_ID  =  DBObjectUtil.getUVHValues("AUDGraphOptions", new String[] {"AUDGraphOptions:graph_opt_id:290061","AUDGraphOptions:graph_opt_id:36059"}) ;
   
    /**
     * Double-checked locking; the field is volatile so another thread never sees a partly built
     * instance.
     */
    public static ReportHandler getInstance() {
        if(instance==null) {
            synchronized (ReportHandler.class) {
                if(instance==null) {
                    instance=new ReportHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns selectedDomain unchanged unless it does not fit the selection type, and then returns
     * a replacement. A null type skips all checks. Any exception, such as a missing "domainsList",
     * "list_cloud" or "list_workgroup" array, also returns selectedDomain.
     */
    public String getDomainNameForReportInputParams(JSONObject domainData, String domainSelectionType, String selectedDomain) {
    	try{
			if (domainSelectionType == null) {
				return selectedDomain;
			}
			// "single" is handled exactly like "showDomains".
			if (domainSelectionType.equals("single")) {
				domainSelectionType = "showDomains";
			}
			JSONArray domainsList = domainData.getJSONArray("domainsList");
			JSONArray list_cloud = domainData.getJSONArray("list_cloud");
			JSONArray list_workgroup = domainData.getJSONArray("list_workgroup");
			JSONArray accountList = domainData.optJSONArray("accountList") != null ? domainData.getJSONArray("accountList") : new JSONArray();

			Boolean isDomain = false;
			Boolean isCloud = false;
			Boolean isWorkgroup = false;
			Boolean needToChange = false;
			Boolean isCmCloudProvider = false;

			int index = 0;
			for (index = 0; index < domainsList.length(); index++) {

				String name = domainsList.getJSONObject(index).optString("value");
				if (selectedDomain.equals(name)) {
					// Sets the flag to true on a match, and once true it stays true. The same
					// pattern is used for every flag below.
					isDomain = !isDomain ? !isDomain : isDomain;
				}
			}
			for (index = 0; index < list_cloud.length(); index++) {
				String name = list_cloud.getJSONObject(index).optString("value");
				if (selectedDomain.equals(name)) {
					isCloud = !isCloud ? !isCloud : isCloud;
				}
			}
			for (index = 0; index < list_workgroup.length(); index++) {
				String name = list_workgroup.getJSONObject(index).optString("value");
				if (selectedDomain.equals(name)) {
					isWorkgroup = !isWorkgroup ? !isWorkgroup : isWorkgroup;
				}
			}
			for (index = 0; index < accountList.length(); index++) {
				String name = accountList.getJSONObject(index).optString("value");
				// Account names match ignoring case; the other lists match exactly.
				if (selectedDomain.equalsIgnoreCase(name)) {
					isCmCloudProvider = !isCmCloudProvider ? !isCmCloudProvider : isCmCloudProvider;
				}
			}
			
			// The type is tested by substring, so one type string can enable several kinds at
			// once.
			if (isDomain && domainSelectionType.indexOf("showDomains") == -1) {
				needToChange = !needToChange ? !needToChange : needToChange;
			} else if (domainSelectionType.indexOf("showDomains") != -1 && selectedDomain.equalsIgnoreCase("All")) {
				isDomain = !isDomain ? !isDomain : isDomain;
			}
			if (isWorkgroup && domainSelectionType.indexOf("showWorkgroup") == -1) {
				needToChange = !needToChange ? !needToChange : needToChange;
			} 
			if (isCloud && domainSelectionType.indexOf("showCloud") == -1) {
				needToChange = !needToChange ? !needToChange : needToChange;
			}
			// A name found in none of the domain, workgroup or cloud lists is replaced, even when
			// it matches an account.
			if (!isDomain && !isWorkgroup && !isCloud) {
				needToChange = !needToChange ? !needToChange : needToChange;
			}
			if (isCmCloudProvider && domainSelectionType.indexOf("showCmAccount") == -1) {
				needToChange = !needToChange ? !needToChange : needToChange;
			}
			if (!needToChange) {
				return selectedDomain;
			}
			else if (domainSelectionType.indexOf("showDomains") > -1) {
				return domainData.optString("defaultDomain");
				}
			else if (domainSelectionType.indexOf("showWorkgroup") > -1) {
				if(list_workgroup.length() > 0){
				return list_workgroup.getJSONObject(0).optString("value");
				}
				return "";
			}
			else if (domainSelectionType.indexOf("showCloud") > -1) {
				if(list_cloud.length() > 0){
				return list_cloud.getJSONObject(0).optString("value");
				}
				return "";
			}else if(domainSelectionType.indexOf("showCmAccount") > -1) {
				if(accountList.length() > 0) {
				return accountList.getJSONObject(0).optString("value");
				} 
				return "";
			}
			return selectedDomain;
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		return selectedDomain;
    	}
    }
    

    /**
     * "reportId" and "deEnabled" must be present or this throws. "objectInput" is read only when
     * domainName is "All".
     */
    public HashMap getInputParamsMap(JSONObject reportInputParams) throws Exception {

    	Long reportId = reportInputParams.getLong("reportId");
        JSONArray objectGuids = reportInputParams.optJSONArray("object_guid");
        ArrayList<Object> objectGuidList = null;
        if(objectGuids != null) {
        	objectGuidList = (ArrayList) JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
        }
        else {
        	objectGuidList = new ArrayList<>();
        }
        HashMap<String, Object> inputParams = new HashMap<>();
        if (reportInputParams.has("isUWH")) {
			inputParams.put("escape",false);
			inputParams.put("isUWH", true);
		} 
        if(reportInputParams.has("isSelectAllSelected")) {
        	 if(reportInputParams.getBoolean("isSelectAllSelected")) {
                 // Stores the string form of the flag ("true"), not a Boolean.
                 inputParams.put("allObjectSelected",reportInputParams.optString("isSelectAllSelected"));
        	 }else {
        		 inputParams.remove("allObjectSelected");
        	 }
        }

        inputParams.put("objectClass", reportInputParams.optString("objectClass"));
        inputParams.put("object_guid", objectGuidList);
        inputParams.put("domainName", reportInputParams.optString("domainName"));
        inputParams.put("objectName", reportInputParams.optString("objectName"));
        inputParams.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
        inputParams.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
        inputParams.put("deEnabled", reportInputParams.getBoolean("deEnabled"));
     
       
       
       inputParams = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, reportInputParams.optString("domainName"), reportId);
	   // Put again after the helper, which may hand back a different map, so the request's GUID
	   // list is what inputParams holds.
	   inputParams.put("object_guid", objectGuidList);
		HashMap<String, Object> inputParamsMap = new HashMap<>();
		if(inputParamsMap.get("objectSIDStr") == null) {
			inputParamsMap.put("objectSIDStr",inputParams.get("objectSIDStr"));
			inputParamsMap.put("objectSID",inputParams.get("objectSID"));
		}
		if(inputParams.containsKey("allObjectSelected")) { 
			inputParamsMap.put("allObjectSelected", inputParams.get("allObjectSelected"));
		}
		// "All" marks the report as spanning all domains. With object input it also forces
		// allObjectSelected to "true", overriding the value copied above.
		if(reportInputParams.optString("domainName").equalsIgnoreCase("All")) {
			inputParamsMap.put("showAllDomains", "true");
			if(reportInputParams.getBoolean("objectInput")) {
				inputParamsMap.put("allObjectSelected", "true");
			}
		}
		inputParamsMap.put("objectDNSName",inputParams.get("objectDNSName"));
		inputParamsMap.put("client_mc_name",inputParams.get("client_mc_name"));
		inputParamsMap.put("guidStr", inputParams.get("guidStr"));
		inputParamsMap.put("objectClass", inputParams.get("objectClass"));
		inputParamsMap.put("objectName", inputParams.get("objectName"));
		inputParamsMap.put("objectNameNE", inputParams.get("objectNameNE"));
		inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
	    inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
		inputParamsMap.put("RDNC", inputParams.get("RDNC"));
		inputParamsMap.put("domainDNSName", inputParams.get("domainDNSName"));
		inputParamsMap.put("domainFlatName", inputParams.get("domainFlatName"));
		inputParamsMap.put("domainName", inputParams.get("domainName"));
		inputParamsMap=ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap, reportId);

		// Falls back to the request's objectSID only if the lookups and formInputParamsMap left it
		// null.
		if(inputParamsMap.get("objectSID") == null && reportInputParams.has("objectSID")) {
			inputParamsMap.put("objectSID", reportInputParams.optString("objectSID"));
		}
       
		return inputParamsMap;
    }
    
}
