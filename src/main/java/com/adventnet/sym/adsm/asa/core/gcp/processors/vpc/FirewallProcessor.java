/*
 * Stores a VPC firewall and its rules. processResource shortens selfLink and network through the
 * inherited getUniqueName, sets region to global, writes each rule through addFirewallRules, then
 * maps the firewall itself. Rules are written before the firewall. A failure inside
 * addFirewallRules is caught there, so the firewall is still stored.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.vpc;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirewallProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try {
            logger.debug("Started Processing: GCP Cloud VPC Firewall Processor");
            resourceData.put("selfLink", getUniqueName(resourceData.getString("selfLink")));
            resourceData.put("network", getUniqueName(resourceData.getString("network")));
            resourceData.put("region", "global");
            // Runs after selfLink is shortened, so each rule copies the short form.
            addFirewallRules(resourceData);
            DBMapper mapper = DBMapper.Manager.getMapper("gcpFirewallInfoMapper");
            mapper.map(resourceData);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void addFirewallRules(Object firewallInfo){
        if(firewallInfo instanceof JSONObject){
            try {
                boolean isAllowedRule = false;
                JSONObject data = (JSONObject) firewallInfo;
                isAllowedRule = data.has("allowed");
                // Only one list is read: if allowed exists, denied is ignored. If neither key
                // exists, the JSONException stops all rules.
                JSONArray listOfRules = isAllowedRule ? data.getJSONArray("allowed") : data.getJSONArray("denied");
                for (int index = 0; index < listOfRules.length(); ++index) {
                    JSONObject rule = listOfRules.getJSONObject(index);
                    rule.put("selfLink", data.get("selfLink"));
                    // Key for each rule: selfLink fw1, id 42 and IPProtocol tcp give fw1_42_tcp.
                    rule.put("firewallLink",data.get("selfLink").toString()+"_"+data.get("id") + "_" + rule.get("IPProtocol"));
                    rule.put("accountUID", data.get("accountUID"));
                    DBMapper mapper = DBMapper.Manager.getMapper(isAllowedRule ? "gcpFirewallAllowedRules" : "gcpFirewallDeniedRules");
                    mapper.map(rule);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
