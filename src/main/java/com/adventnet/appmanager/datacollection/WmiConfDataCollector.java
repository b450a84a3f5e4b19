/*
 * Collects Windows configuration data over WMI for a monitor and reports it either as key=value
 * lines (callMain) or as a JSON object (getWMIDataAndOutputInJSON). Both paths first call
 * CheckAuthentication, which runs a processor query through WMIDataCollector as a connection test.
 * It translates known WMI error texts into localized messages plus an availability code. Only when
 * authentication passes do the paths ask WMIconfUtil for the configuration data.
 * CheckAuthentication can rewrite HostName and kerberos in the caller's props, so the later
 * collection uses the resolved host. Discovery reuses ping discovery.
 */
package com.adventnet.appmanager.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.WMIUtil;
import com.calvodex.appmanager.util.UpdateIPUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WmiConfDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Both helpers are shared by every call on this instance: the first runs the authentication
     * query, the second gathers and converts the configuration data.
     */
    WMIDataCollector wmiDataCollector = new WMIDataCollector();
    WMIconfUtil wmiutil = new WMIconfUtil();

    public WmiConfDataCollector() {

    }

    @Override
    public Properties discover(Properties config) {
        // Discovery only checks reachability through ping; AgentUtil converts the result map into
        // Properties.
        PingDataCollector pingDatacollector = new PingDataCollector();
        HashMap discoveryResult = pingDatacollector.discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

    @Override
    public String callMain(Properties props) {
        StringBuffer toReturn = new StringBuffer();
        // A missing monitorType is looked up from the resource's stored type and written back into
        // props before authentication, so collectWMIData and jsontoConfData both receive it.
        String monType = props.getProperty("monitorType");
        // Stays 1 unless the Output JSON parses and converts; 0 is the value written after a
        // successful parse.
        int availability = 1;
        if(monType == null){
            monType = DBUtil.getResourceType((String) props.get("resourceid"));
        }
        props.setProperty("monitorType", monType);
        Properties authprops = CheckAuthentication(props);
        // CheckAuthentication sets authentication on every path, including its early kerberos
        // return and its catch block, so this comparison always has a value to work with.
        if (authprops.getProperty("authentication").equals("passed")) {

            HashMap<String, String> wmiOutputData = wmiutil.collectWMIData(props);
            AMLog.info("WMIConfDataCollector:: WMI Data Output for resourceid :" + props.getProperty("resourceid") + "is \n " + wmiOutputData);
            // When the utility returns null, only the optional event-log fetch follows, and the
            // returned string is empty.
            if (wmiOutputData != null) {
                if (wmiOutputData.containsKey("ErrorMsg")) {
                    String errmsg = wmiOutputData.get("ErrorMsg");
                    // Two errors are mapped specifically, any other ErrorMsg is reported generically. For
                    // RPC errors availability is 0 when the host check returns true, otherwise 1.
                    if (errmsg.indexOf("The RPC server is unavailable") != -1) {
                        toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text") + "\n");
                        toReturn.append("script_availability=" + (WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"), props.getProperty("resourceid")) ? "0" : "1") + "\n");
                        toReturn.append("script_message=" + errmsg + "\n");
                    } else if (errmsg.indexOf("Access is denied") != -1) {
                        toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text") + "\n");
                        // Unlike CheckAuthentication, this branch matches only the exact phrase
                        // "Access is denied"; other wordings fall through to the generic branch.
                        toReturn.append("script_availability=0\n");
                        toReturn.append("script_message=" + errmsg + "\n");
                    } else {
                        // The full error text is the format argument here; it is not trimmed to
                        // 150 characters as in the JSON path.
                        toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.WMI.dc.failed", new String[]{errmsg}) + "\n");
                        toReturn.append("script_availability=0\n");
                        toReturn.append("script_message=" + errmsg + "\n");
                    }
                } else {
                    String wmiData = wmiOutputData.get("Output");

                    JSONObject jsObj = null;
                    String confOutput = null;
                    try {
                        // If the Output key is missing, availability stays 1 and no configuration
                        // lines are built; a JSONException from parsing or conversion has the same
                        // result after its trace is printed.
                        if (wmiData != null) {
                            jsObj = new JSONObject(wmiData);
                            confOutput = wmiutil.jsontoConfData(jsObj, monType, props);
                            availability = 0;
                        }
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }
                    toReturn.append("script_availability=" + availability + "\n");
                    toReturn.append(confOutput);
                }
            }
        } else {
            // Writes availability 0 on an authentication failure, whatever availability
            // CheckAuthentication computed, and adds no script_message line.
            toReturn.append("custom_dc_error_message=" + authprops.getProperty("error") + "\n");
            toReturn.append("script_availability=0\n");
        }
        // Event logs are fetched whenever EventLog is Yes or True, in any letter case, even after
        // a failed authentication or collection.
        if (props.containsKey("EventLog") && (props.getProperty("EventLog").equalsIgnoreCase("Yes") || props.getProperty("EventLog").equalsIgnoreCase("True"))) {
            wmiutil.getEventLogs(props, 0);
        }
        AMLog.debug("WmiConfDataCollector::CONF DATA OUTPUT for resourceid :" + props.getProperty("resourceid") + " is : \n" + toReturn.toString());
        return toReturn.toString();
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        // Starts from a passed result with availability 0 and changes it only when the WMI query
        // returns an ErrorMsg or an exception occurs.
        Properties authresult = new Properties();
        String availmess = "Authentication Passed";
        String healthErrMsg = "";
        String authentication = "passed";
        String availability = "0";
        try{
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        // Falls back to the lower-case username and password keys when the capitalized ones are
        // missing or empty.
        username = (username != null && !username.isEmpty()) ? username : props.getProperty("username");
        password = (password != null && !password.isEmpty()) ? password : props.getProperty("password");
        // This processor query is the connection test; only the ErrorMsg in its output is
        // examined.
        String wmiquery = "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
        Vector args = new Vector();
        String kerberos = props.getProperty("kerberos");
                // When kerberos is present, the caller's props are rewritten to True or False;
                // when it is absent, props are left as they are and args stays empty.
                if(kerberos != null){
                    if("true".equalsIgnoreCase(kerberos)){
                     // In kerberos mode, an address given in IP form is replaced by its resolved
                     // name before the query runs.
                     if(IPV6Util.isValidAddressFormat(host)){
                         host = UpdateIPUtil.getResolvedname(host, "resolveall");
                         AMLog.debug("WmiConfDataCollector::CheckAuthentication: Resolved hostname for kerberos mode : "+host);
                     }
                     // A host that cannot be resolved returns early with failed authentication,
                     // and this result carries no availability property.
                     if(host == null){
                       authentication = "failed";
                        availmess = FormatUtil.getString("am.webclient.kerberos.no.domain") + " " + FormatUtil.getString("am.webclient.kerberos.error.resolve.host");
                       authresult.setProperty("authentication", authentication);
                       authresult.setProperty("error", availmess);
                       authresult.setProperty("HealthErrMsg", availmess);
                       AMLog.debug("WmiConfDataCollector::CheckAuthentication: "+authresult);
                          return authresult;
                     }
                         props.setProperty("HostName", host);
                         props.setProperty("kerberos", "True");
                         // This is the only script argument, and it is added only in kerberos
                         // mode.
                         args.add("true");
                }else{
                    props.setProperty("kerberos", "False");
                }
                }
        Properties output = wmiDataCollector.getData(host, username, password, wmiquery, args, "wmicheckauthentication.vbs");
        if (output.get("ErrorMsg") != null) {
            String errorMsg = (String) output.get("ErrorMsg");
            AMLog.debug("WmiConfDataCollector CheckAuthentication Error :: Hostname : " +host+" :: ErrorMsg : "+output.get("ErrorMsg"));
            authentication = "failed";
            // RPC failures are checked against host reachability: if the server check fails,
            // availability becomes 1 and both messages switch to the ping-failed text naming the
            // host.
            if (errorMsg.contains("The RPC server is unavailable") || errorMsg.contains("The remote procedure call failed")) {
                availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
                healthErrMsg = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text.health.error");
                if (!WMIUtil.checkWindowsServerAvailability(host, props.getProperty("resourceid"))) {
                    availability = "1";
                    availmess = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{host});
                    healthErrMsg = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{host});
                }
            } else if (errorMsg.contains("Access is denied") || errorMsg.contains("Access denied") || errorMsg.contains("required privilege is not held by the client")) { 
                availmess = FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text");
                healthErrMsg = FormatUtil.getString("am.webclient.exchange.authfailed");
            } else if (errorMsg.contains("Domain not available for Kerberos")) {
                availmess = FormatUtil.getString("am.webclient.kerberos.no.domain");
                healthErrMsg = FormatUtil.getString("am.webclient.kerberos.no.domain");
            } else {
                // Unknown errors are shortened for display: a leading "Error #" marker is removed
                // and text over 150 characters is cut. For example, a 200-character message
                // becomes its first 150 characters plus "...", 153 characters in all.
                if (errorMsg.trim().startsWith("Error #")) { 
                    errorMsg = errorMsg.replace("Error #", "").trim();
                }
                errorMsg = errorMsg.length() > 150 ? errorMsg.substring(0, 150) + "..." : errorMsg;
                availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorMsg});
                healthErrMsg = FormatUtil.getString("am.webclient.wmi.unknown.error.health.text", new String[]{errorMsg});
            }
        }
        authresult.setProperty("availability", availability);
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        authresult.setProperty("HealthErrMsg", healthErrMsg);
        }catch(Exception ex){
        ex.printStackTrace();
        authresult.setProperty("availability", availability);
        authresult.setProperty("authentication", "failed");
        authresult.setProperty("error", ex.toString());
        authresult.setProperty("HealthErrMsg", ex.toString());
        }
        AMLog.debug("WmiConfDataCollector::CheckAuthentication: "+authresult);
        return authresult;
    }
    
    /**
     * Follows the same flow as callMain but returns JSON with an added health_error_message, and
     * skips the monitor-type lookup and the event logs. On success the result is whatever JSON the
     * Output text holds; if Output is missing or cannot be parsed, an empty object is returned.
     */
    public JSONObject getWMIDataAndOutputInJSON(Properties props){
        JSONObject jsObj = new JSONObject();
         Properties authprops = CheckAuthentication(props);
        if (authprops.getProperty("authentication").equals("passed")) {
        HashMap<String,String> wmiOutputData = wmiutil.collectWMIData(props);
        if (wmiOutputData != null) {
                if (wmiOutputData.containsKey("ErrorMsg")) {
                    try {
                        String errmsg = wmiOutputData.get("ErrorMsg");
                        // Matches the same error phrases as CheckAuthentication, including the
                        // remote-procedure-call wording that callMain does not check.
                        if (errmsg.contains("The RPC server is unavailable") || errmsg.contains("The remote procedure call failed")) {
                            // An RPC error on a reachable host gives availability 0; on an
                            // unreachable host it gives 1 and a ping-failed message naming the
                            // host.
                            if(WMIUtil.checkWindowsServerAvailability(props.getProperty("HostName"),props.getProperty("resourceid"))){
                             jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"));
                             jsObj.put("health_error_message", FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text.health.error"));
                             jsObj.put("script_availability", "0");
                         }else{
                              jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed",new String[]{props.getProperty("HostName")}));
                              jsObj.put("health_error_message", FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed",new String[]{props.getProperty("HostName")}));
                              jsObj.put("script_availability", "1");
                         }
                            jsObj.put("script_message", errmsg);
                         } else if (errmsg.contains("Access is denied") || errmsg.contains("Access denied") || errmsg.contains("required privilege is not held by the client")) {
                            jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text"));
                            jsObj.put("health_error_message", FormatUtil.getString("am.webclient.exchange.authfailed"));
                            jsObj.put("script_availability", "0");
                            jsObj.put("script_message", errmsg);
                         } else if (errmsg.contains("Domain not available for Kerberos")) {
                             jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.kerberos.no.domain"));
                            jsObj.put("health_error_message", FormatUtil.getString("am.webclient.kerberos.no.domain"));
                             jsObj.put("script_availability", "0");
                            jsObj.put("script_message", errmsg);
                         } else {
                             // script_message keeps the raw error, because it is stored before the
                             // "Error #" marker is removed and the text is cut to 150 characters.
                             jsObj.put("script_message", errmsg);
                              if (errmsg.trim().startsWith("Error #")) { 
                                errmsg = errmsg.replace("Error #", "").trim();
                            }
                              errmsg = errmsg.length() > 150 ? errmsg.substring(0, 150) + "..." : errmsg;
                             jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.WMI.dc.failed",new String[]{errmsg}));
                             jsObj.put("health_error_message", FormatUtil.getString("am.webclient.WMI.dc.failed",new String[]{errmsg}));
                            jsObj.put("script_availability", "0");
                         }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
         } else {
             String wmiData = wmiOutputData.get("Output");
                    try {
                        if (wmiData != null) {
                            // The parsed Output replaces the empty object only when parsing
                            // succeeds; after a JSONException, jsObj stays empty.
                            jsObj = new JSONObject(wmiData);
                         }
                      } catch (JSONException jse) {
                            jse.printStackTrace();
                        }
              }
         }
        } else {
                 // Authentication failures reuse CheckAuthentication's messages and availability
                 // through sendErrormsg.
                 jsObj=sendErrormsg(authprops);
        }
        AMLog.info("JSON Output of WmiConfDataCollector::getWMIDataAndOutputInJSON method for resourceid :" + props.getProperty("resourceid")+"is \n "+(jsObj!=null ? jsObj.toString(): ""));
         return jsObj;
    }
    
    /**
     * Copies the authentication result into the same JSON keys the data path uses, with error also
     * serving as script_message. A missing property, such as availability after the early kerberos
     * return, gives a null value, and org.json's put then removes that key instead of storing it.
     */
    public JSONObject sendErrormsg(Properties authprops) {
        JSONObject toReturn = new JSONObject();
        try {
            toReturn.put("custom_dc_error_message", authprops.getProperty("error"));
            toReturn.put("health_error_message", authprops.getProperty("HealthErrMsg"));
            toReturn.put("script_availability", authprops.getProperty("availability"));
            toReturn.put("script_message", authprops.getProperty("error"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toReturn;
    }
}
