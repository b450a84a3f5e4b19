/*
 * Translates report and tab parameters into a DEParams for the data engine. It sets the view id,
 * time range, domain, business-hour window and sort, plus filters for objects, client machines,
 * object class, SID and cloud account, and copies search text and export type from the export
 * object. Checks run in order, and later ones override earlier ones, so an all-domains request
 * replaces explicit domain and object names with wildcards. It also writes allObjectSelected into
 * the map the caller passes in.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DEExporter {



    public static DEParams getDEParams(HashMap<String, Object> inputParamsMap, JSONObject tabInputParams, JSONObject reportInputParams, JSONObject exportObject,String domainName) throws JSONException {

        DEParams deParams = new DEParams();
        deParams.viw.element_id = tabInputParams.getLong("cvId");
        //set from time and to_time
        deParams.viw.from_time = Long.parseLong(reportInputParams.optString("startDate"));
        deParams.viw.to_time = Long.parseLong(reportInputParams.optString("endDate"));

        deParams.viw.domain_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainName,"OR",true,true);

        //set Business hour
        deParams.viw.business_hour = reportInputParams.optInt("businessHour",0);

        // Only business (1) or non-business (2) hours need the configured window, and the FromTime
        // and ToTime settings must parse as integers.
        if(deParams.viw.business_hour == 1 || deParams.viw.business_hour == 2)
        {
            HashMap<String,String> businessAlertValues = BusinessServerSettings.getBusinessHourSettings();
            deParams.viw.business_hour_from = Integer.parseInt(businessAlertValues.get("FromTime"));
            deParams.viw.business_hour_to = Integer.parseInt(businessAlertValues.get("ToTime"));
            deParams.viw.business_days = BusinessServerSettings.getDEQueryDays();
        }

        if(tabInputParams.has("sortColumn"))
        {
            String sortCol = tabInputParams.optString("sortColumn");
            if(sortCol != null && ! sortCol.isEmpty()) {
                deParams.viw.extra_params.put("SORT_COL", sortCol);
                // Sort is applied only for a non-empty column, with the order defaulting to desc.
                deParams.viw.extra_params.put("SORT_ORDER", tabInputParams.optString("sortOrder", "desc"));
            }
        }

        if(tabInputParams.has("monitorId"))
        {
            deParams.viw.extra_params.put("MONITOR_ID",tabInputParams.getInt("monitorId"));
        }

        if(inputParamsMap.containsKey("domainDNSName"))
        {
            deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainDNSName"),"OR",true,true);
        }

        if(inputParamsMap.containsKey("domainFlatName"))
        {
            deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainFlatName"),"OR",true,true);
        }

        // objectNameNE takes precedence over objectName when both are present.
        if(inputParamsMap.containsKey("objectNameNE"))
        {
            deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectNameNE"),"OR",true,true));
        }
        else if(inputParamsMap.containsKey("objectName"))
        {
            deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectName"),"OR",true,true));
        }

        if(inputParamsMap.containsKey("objectDNSName"))
        {
            deParams.viw.extra_params.put("OBJECT_DNS_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectDNSName"),"OR",true,true));
        }

        // This block and the next run after the explicit filters. showAllDomains therefore forces
        // wildcard domains and, through allObjectSelected, wildcard object names, DNS names and
        // SIDs; an objectSID entry checked afterwards still replaces the SID wildcard.
        if(inputParamsMap.containsKey("showAllDomains"))
        {
            deParams.viw.domain_dns_name = "*";
            deParams.viw.domain_flat_name = "*";
            inputParamsMap.put("allObjectSelected",true);
        }

        if(inputParamsMap.containsKey("allObjectSelected"))
        {
            deParams.viw.extra_params.put("OBJECT_NAMES", "*");
            deParams.viw.extra_params.put("OBJECT_DNS_NAMES", "*");
            deParams.viw.extra_params.put("OBJECT_SID", "*");
        }

        if(inputParamsMap.containsKey("objectClass"))
        {
            deParams.viw.extra_params.put("OBJECT_CLASS", (String) inputParamsMap.get("objectClass"));
        }

        if(inputParamsMap.containsKey("client_mc_name"))
        {
            deParams.viw.extra_params.put("CLIENT_MC_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("client_mc_name"),"OR",true,true));
        }

        if(inputParamsMap.containsKey("objectSID")){

            String objectSID = (String)inputParamsMap.get("objectSID");
            if(objectSID != null){
                // A value in this form loses its first three and last two characters and is
                // requoted, e.g. '%{ab}' becomes 'ab'.
                if(objectSID.startsWith("'%{")){
                    deParams.viw.extra_params.put("OBJECT_SID",DE.drGeneralQueryParser().parseCommaToLogicalOperator("'"+objectSID.substring(3, objectSID.length()-2)+"'","OR",true,true));
                }
                else{
                    deParams.viw.extra_params.put("OBJECT_SID",DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)objectSID,"OR",true,true));

                }

            }

        }

        if(tabInputParams.has("cmCloudType"))
        {
            // Azure accounts are identified by accountId, and any other cloud type by accountName.
            if(AsaCloudProvider.AZURE.id().equals(tabInputParams.get("cmCloudType")))
            {
                deParams.viw.extra_params.put("ACCOUNT_ID", tabInputParams.get("accountId"));
            }
            else
            {
                deParams.viw.extra_params.put("ACCOUNT_ID", tabInputParams.get("accountName"));
            }
        }


        // Both keys become empty strings when missing; the aggregate exporter puts both before
        // calling.
        deParams.viw.query.search_text = exportObject.optString("searchCriteria");
        deParams.viw.export.exportType = exportObject.optString("exportType");

        return deParams;
    }


}
