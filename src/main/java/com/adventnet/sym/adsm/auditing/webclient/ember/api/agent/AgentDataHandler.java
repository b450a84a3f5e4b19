/*
 * Receives HTTP posts from monitored-machine agents and routes each payload to server-side
 * utilities. The payloads are event batches, GPO watcher reports and status rows, communication
 * heartbeats, event-read positions with registry details, file share final paths, schedule status
 * and service lists. Most handlers read identity from headers (AgentGuid, AgentName, DomainName,
 * MachineType, AgentAuthID) and turn MachineType bit flags into domain-controller and workgroup
 * flags. They compare AgentAuthID with the cached ComputerAgentUtil.agentUUID entry for the guid,
 * then read the body through the SecurityRequestWrapper. Results are collected in a JSONObject and
 * written with JsonResponse, though some handlers write no reply at all. The static block fills
 * that UUID cache when the class loads.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.agent;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.auditing.server.agent.AgentInstallationStatus;
import com.adventnet.sym.adsm.auditing.server.agent.AutoAddAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.nonsecuritylog.AgentNonSecurityLogUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentCommunicationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentConfigSyncByHTTP;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOManagementListener;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOUtil;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceCollector;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.SMClientHandlerUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentDataHandler {

    /**
     * Shared by every handler for request, auth and result logging.
     */
    private static Logger agentlogger = Logger.getLogger("AgentLogger");
    /**
     * Used only when session recording is enabled, to note a schedule run-time update.
     */
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");

    static {
        // Runs once at class load, before getInstance or any static handler can run, so the
        // agentUUID map used by the auth checks is filled first; a failure is only printed and
        // loading continues.
        try {
            ComputerAgentUtil.cacheAgentUUID(false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * volatile is needed for the double-checked locking below, so a thread that sees a non-null
     * value also sees a fully built object.
     */
    private volatile static AgentDataHandler instance = null;

    /**
     * Lazy singleton: the second null check inside the lock stops two threads that both passed the
     * first check from creating two instances.
     */
    public static AgentDataHandler getInstance() {
        if (instance == null) {
            synchronized (AgentDataHandler.class) {
                if (instance == null) {
                    instance = new AgentDataHandler();
                }
            }
        }
        return instance;
    }

    //EventData
    public void receiveData(HttpServletRequest request, HttpServletResponse response) {
        // Reads the raw body as a JSON array of events and passes each element, converted to a
        // map, to EventDataAdapter.notify, then replies with a success flag and a message.
        JSONObject resultantJson = new JSONObject();
        boolean isDC = false;
        boolean isNonAuthAgent = request.getHeader("AgentAuthID") == null;
        ComputerAgent computerAgent = null;
        boolean isAllowed = true;
        try {
            String object_guid = request.getHeader("AgentGuid");

            if (isAllowed) {
                boolean isValid = true;
                boolean isValidJson = true;
                JSONArray jsonEventArray = null;
                // The cast requires the request to be wrapped; otherwise a ClassCastException
                // reaches the outer catch and no reply is written.
                ServletInputStream is = ((SecurityRequestWrapper) request).getInputStream();
                String body = null;
                // IOUtils.toString(InputStream) decodes with the platform default charset and
                // never returns null, so body can be used directly below.
                body = IOUtils.toString(is);
                try {
                    // Only a body that both starts with "[" and ends with "]" is parsed directly;
                    // anything else, including an empty body, goes to the JSONUtil repair routine,
                    // and only a null result from it leaves isValidJson false.
                    if (body.startsWith("[") && body.endsWith("]")) {
                        jsonEventArray = new JSONArray(body);
                    } else {
                        isValidJson = false;
                        jsonEventArray = JSONUtil.convertInvalidJSONArrayToValidArray(body, request.getHeader("AgentName"));
                        if (jsonEventArray != null) {
                            isValidJson = true;
                        }
                    }
                } catch (Exception e) {
                    agentlogger.log(Level.INFO, "Event array format is invalid. AgentName :: " + request.getHeader("AgentName"));
                    agentlogger.log(Level.FINE, "EventArray is : " + body.toString());
                    ExceptionUtility.traceCaller(e, agentlogger);
                    isValid = false;
                }
                // The invalid reply is sent here and the throw then skips the later sendResponse,
                // so the client gets exactly one body; the outer catch records the trace.
                if (!isValidJson) {
                    resultantJson.put("success", false);
                    resultantJson.put("message", "Invalid JSONFormat");
                    JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
                    agentlogger.log(Level.INFO, "Invalid JSON Format found for the ServerName :"
                            + request.getHeader("AgentName"));
                    agentlogger.log(Level.INFO, " JSONData is : " + body.toString());
                    throw new Exception("Invalid JSONFormat");
                }
                if (isValid) {

                    // Each event is notified on its own: one failing element is printed and the
                    // loop goes on, and the reply still reports success.
                    for (int i = 0; i < jsonEventArray.length(); i++) {
                        try {
                            EventDataAdapter.notify((HashMap) JSONUtil.JSONObjectToMap(jsonEventArray.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    resultantJson.put("success", true);
                    resultantJson.put("message", "Successfully events updated");

                } else {
                    resultantJson.put("success", false);
                    resultantJson.put("message", "EventFormat mismatch");
                }
            } else {
                agentlogger.log(Level.FINE, "Machine {0} :: {1} => Receivedata => failed", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
            JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, agentlogger);
        }
    }

    /**
     * Handles two payload kinds chosen by the isGPOData flag: a GPO report (XML and optional HTML
     * files plus a compare job) or a file watcher status row.
     */
    public void receiveGPOWatcherData(HttpServletRequest request, HttpServletResponse response) {
        boolean isDC = false;
        JSONObject resultantJson = new JSONObject();
        try {
            String object_guid = request.getHeader("AgentGuid");
            boolean isNonAuthAgent = request.getHeader("AgentAuthID") == null;
            if (isNonAuthAgent) {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => GpoWatcher => non-auth agent", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
            // The AgentAuthID header must equal the cached UUID for the guid; an unknown guid maps
            // to "0". Requests that fail this check, including non-auth agents, are logged and
            // receive an empty JSON object.
            if (!isNonAuthAgent && request.getHeader("AgentAuthID").equals(ComputerAgentUtil.agentUUID.getOrDefault(object_guid, "0"))) {
                SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
                JSONObject readObject = (JSONObject) srw.getFilteredStreamObject();

                // remove both reads the flag and drops it from the object; a missing key gives
                // null, the unboxing throws, and the catch prints it without sending a reply.
                boolean isGpoData = (Boolean) readObject.remove("isGPOData");
                if (isGpoData) {
                    // The payload is validated against the AgentGuid header before anything is
                    // written to disk.
                    if (GPOUtil.validateRequest(readObject, request.getHeader("AgentGuid"))) {
                        String fileLocation = GPOUtil.getGPOXMLDir(readObject.optString("DOMAIN_NAME"), readObject.optString("GPO_GUID"));
                        // The target directory is derived from domain and GPO guid, and
                        // resolveInDir rejects any file name that would land outside it.
                        File file = resolveInDir(fileLocation, readObject.optString("VER_FILE_NAME"));
                        // The XML report is written trimmed in UTF-16LE, with no byte-order mark;
                        // the HTML report below uses Java's UTF-16 charset, which writes a
                        // big-endian byte-order mark.
                        BufferedWriter w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_16LE);
                        // A missing xmlReport gives null here and the trim below throws, after the
                        // target file has already been opened.
                        String xml = (String) readObject.remove("xmlReport");
                        xml = xml.trim();
                        w.write(xml);
                        w.flush();
                        w.close();
                        // The HTML report is optional; its file name comes from Html_fileName and
                        // passes the same directory check.
                        if (readObject.has("htmlReport")) {
                            file = resolveInDir(fileLocation, (String) readObject.remove("Html_fileName"));
                            w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_16);
                            w.write((String) readObject.remove("htmlReport"));
                            w.flush();
                            w.close();
                        }
                        // The queued map carries a result table (domain, version file name,
                        // numeric version, target directory, HTML flag), the domain, the GPO guid
                        // in lower case, and isCompare and isAgentData set to true for
                        // GPOManagementListener.
                        HashMap queueMap = new HashMap();
                        Hashtable result = new Hashtable();
                        result.put("DOMAIN_NAME", readObject.optString("DOMAIN_NAME"));
                        result.put("VER_FILE_NAME", readObject.optString("VER_FILE_NAME"));
                        // getInt throws when GPO_VERSION is missing or not numeric; by then the
                        // report files have already been written.
                        result.put("GPO_VERSION", readObject.getInt("GPO_VERSION"));
                        result.put("GPO_TARGET_PATH", fileLocation);
                        result.put("IS_HTML_GENERATED", readObject.optString("IS_HTML_GENERATED"));
                        queueMap.put("result", result);
                        queueMap.put("DomainName", readObject.optString("DOMAIN_NAME"));
                        queueMap.put("GPOGuID", readObject.optString("GPO_GUID").toLowerCase());
                        queueMap.put("isCompare", true);
                        queueMap.put("isAgentData", Boolean.TRUE);
                        agentlogger.log(Level.INFO, "Going to process queueMap " + queueMap);
                        // success is set before queuing, but if addInQueue throws, the catch skips
                        // the reply, so the client never sees it.
                        resultantJson.put("success", true);
                        GPOManagementListener.getInstance().addInQueue(queueMap);
                    } else {
                        agentlogger.log(Level.INFO, "GPO : Invalid Data : DomainName :" + readObject.optString("DOMAIN_NAME") + " GUID : " + readObject.optString("GPO_GUID"));
                        resultantJson.put("success", false);
                    }
                } else {
                    // A non-GPO payload is taken as a whole as a file watcher status row; its
                    // STATUS value is logged before the update.
                    HashMap gpoRowMap = JSONUtil.JSONObjectToMap(readObject);
                    agentlogger.log(Level.INFO, "Going to update GPO File Watcher status as " + gpoRowMap.get("STATUS"));
                    GPOManagementListener.getInstance().updateGPOFileWatcherDetails(gpoRowMap);
                    resultantJson.put("success", true);
                }
            } else {
                agentlogger.log(Level.INFO, "Machine {0} ::  {1} => GpoWatcher => failed", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
            JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins dir and name and returns the file only if its canonical path lies under the canonical
     * dir. The trailing separator on base stops a sibling such as "/data/gpo2" from passing a
     * prefix test for "/data/gpo". Example: dir "/data/gpo", name "../x.xml" gives "/data/x.xml",
     * which does not start with "/data/gpo/", so it throws; "a.xml" gives "/data/gpo/a.xml" and
     * passes.
     */
    private static File resolveInDir(String dir, String name) throws IOException {
        File file = new File(dir + File.separator + name);
        String base = new File(dir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        // An empty name also fails here: "/data/gpo/" canonicalises to "/data/gpo", which lacks
        // the trailing separator. Canonical paths also resolve links before the comparison.
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name resolves outside the GPO directory: " + name);
        }
        return file;
    }

    //updateComputerAgentLastCommunicationTime
    public void updateHttpCommunication(HttpServletRequest request, HttpServletResponse response) {
        // Heartbeat: stamps the agent's last HTTP communication time and writes no reply body.
        boolean isDC = false;
        boolean isWG = false;
        try {
            String object_guid = request.getHeader("AgentGuid");
            // A missing or non-numeric MachineType header throws NumberFormatException, which is
            // logged as SEVERE below. Bit 1 or 2 marks a domain controller and bit 0x400000 or
            // 0x800000 marks a workgroup machine; for example, 0x400002 (4194306) sets both flags.
            Long MachineType = Long.parseLong(request.getHeader("MachineType"));
            if (((MachineType & 1) == 1) || ((MachineType & 2) == 2)) {
                isDC = true;
            }
            if (((MachineType & 0x400000) == 0x400000) || ((MachineType & 0x800000) == 0x800000)) {
                isWG = true;
            }
            // The agent is looked up by guid with the decoded flags before the auth check runs.
            ComputerAgent computerAgent = ComputerAgentUtil.getServerAgent(object_guid, isDC, isWG, "guid");

            boolean isNonAuthAgent = request.getHeader("AgentAuthID") == null;
            if (isNonAuthAgent) {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => updatehttpcomm => non-auth agent", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }

            // Uses the same gate as the other handlers: the header case compares AgentAuthID with
            // the cached UUID, defaulting to "0" for an unknown guid.
            if ((isNonAuthAgent && !AgentStatusUpdate.allowNonAuthAgentCommunication) || (!isNonAuthAgent && (request.getHeader("AgentAuthID").equals(ComputerAgentUtil.agentUUID.getOrDefault(object_guid, "0"))))) {
                // The returned Boolean is unboxed in the test below, so a null result would throw
                // and be logged by the catch.
                Boolean status = AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(computerAgent, ManageAgentConfig.HTTP_COMMUNICATION, System.currentTimeMillis(), Boolean.TRUE);
                if (status) {
                    agentlogger.log(Level.FINE, "Http communication time updated successfuly for servername :" + computerAgent.getServerName());
                } else {
                    agentlogger.log(Level.INFO, "Http communication update failed  for servername :" + computerAgent.getServerName());
                }
            } else {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => updatehttpcomm => failed", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
        } catch (Exception ex) {
            agentlogger.log(Level.SEVERE, "Error while receiving data", ex);
        }
    }

    //updateAgentNonSecurityLogEventRead
    public void updateAgentNonSecurityLogEventRead(HttpServletRequest request, HttpServletResponse response) {
        // Records event-read progress for an agent and refreshes its registry and configuration
        // state; the reply is sent after the try, so the client gets a body even after a failure,
        // possibly only partly filled or empty.
        boolean isDC = false;
        boolean isWG = false;
        // The bundle is used only when serverConfigStatus auto-adds an unconfigured server.
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject resultantJson = new JSONObject();
        try {
            String objectGuid = request.getHeader("AgentGuid");
            agentlogger.log(Level.INFO, "Requesting to update non-securitylog details :: agenntServerName  :: {0}", request.getHeader("AgentName"));
            boolean isNonAuthAgent = request.getHeader("AgentAuthID") == null;
            if (isNonAuthAgent) {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => updatenonsecurity => non-auth agent", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
            Long MachineType = Long.parseLong(request.getHeader("MachineType"));
            if (((MachineType & 1) == 1) || ((MachineType & 2) == 2)) {
                isDC = true;
            }
            if (((MachineType & 0x400000) == 0x400000) || ((MachineType & 0x800000) == 0x800000)) {
                isWG = true;
            }
            ComputerAgent computerAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");
            // The MSI retry details are recorded for every request that gets this far, whether or
            // not the auth check below passes.
            AgentInstallTaskUtil.addAgentMSIDetailsForRetryJobDeletedServer(computerAgent, AgentInstallationStatus.INSTALL.toValue(), request);
            if ((isNonAuthAgent && !AgentStatusUpdate.allowNonAuthAgentCommunication) || !isNonAuthAgent && (request.getHeader("AgentAuthID").equals(ComputerAgentUtil.agentUUID.getOrDefault(objectGuid, "0")))) {
                SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
                JSONObject agentDetails = (JSONObject) srw.getFilteredStreamObject();
                JSONObject eventReadDetails = null;
                JSONObject registryDetails = null;
                // Two body shapes are accepted: a wrapper with EventDetails and RegistryDetails
                // (then RegistryDetails must be present or getJSONObject throws), or flat event
                // details, where registryDetails stays null and no RegistryStatus entry is added.
                if (agentDetails.has("EventDetails")) {
                    eventReadDetails = agentDetails.getJSONObject("EventDetails");
                    registryDetails = agentDetails.getJSONObject("RegistryDetails");
                } else {
                    eventReadDetails = agentDetails;
                }

                HashMap prop = EventDataUtil.getComputerProperties(request.getHeader("DomainName"), request.getHeader("AgentName"));
                // The test passes only when properties exist and IS_AGENT is true; a null IS_AGENT
                // value throws on unboxing.
                if ((prop != null) && ((prop == null) || ((Boolean) prop.get("IS_AGENT")))) {
                    updateLogDetails(computerAgent, eventReadDetails, MachineType, resultantJson);
                    updateRegistryDetails(computerAgent, registryDetails, resultantJson);
                    AgentConfigSyncByHTTP.updateRPCSyncTimeForAllConfig(computerAgent);
                } else {
                    // For unknown or non-agent computers, configuration is settled first and may
                    // disable or auto-add the server. serverConfigStatus can build a new agent
                    // object for its own updates, while updateLogDetails still receives the object
                    // looked up from the guid.
                    serverConfigStatus(computerAgent, request, resultantJson, registryDetails,rb);
                    updateLogDetails(computerAgent, eventReadDetails, MachineType, resultantJson);
                }
                agentlogger.log(Level.INFO, "Update non-securitylog details finished:: agenntServerName  :: {0}", request.getHeader("AgentName"));
            } else {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => updatenonsecurity => failed", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
        } catch (Exception ex) {
            ExceptionUtility.traceCaller(ex, agentlogger);
            agentlogger.log(Level.SEVERE, "Non-sec log update failed : {0}", request.getHeader("AgentName"));
        }

        // Runs outside the try, so a reply goes out whatever happened above.
        JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    }

    /**
     * Stamps both HTTP and RPC communication times, then stores the non-security and security
     * event-read results under NonSecLogStatus and SecLogStatus. When session recording is
     * enabled, it also records the session monitoring schedule time. Only the HTTP stamp result is
     * checked; the RPC stamp result is ignored.
     */
    private static void updateLogDetails(ComputerAgent computerAgent, JSONObject eventReadDetails,
            Long MachineType, JSONObject resultantJson) {
        Boolean status = AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(computerAgent, ManageAgentConfig.HTTP_COMMUNICATION, System.currentTimeMillis(), Boolean.TRUE);
        AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(computerAgent, ManageAgentConfig.RPC_COMMUNICATION, System.currentTimeMillis(), Boolean.TRUE);
        // The non-security read positions are written by server object guid, while the security
        // ones below also take the agent and machine type.
        boolean isUpdated = AgentNonSecurityLogUtil.updateNonSecurityLogEventRead(eventReadDetails, computerAgent.getServerObjectGuid());
        if (status) {
            agentlogger.log(Level.FINE, "Http communication time is updated successfully :" + computerAgent.getServerName());
        } else {
            agentlogger.log(Level.FINE, "Failed to update HTTP communication :" + computerAgent.getServerName());
        }
        JSONObject nonSecLogResult = new JSONObject();
        if (isUpdated) {
            agentlogger.log(Level.FINE, "NonSecurityLog eventread updated successfully :" + computerAgent.getServerName());
            nonSecLogResult.put("success", true);
            nonSecLogResult.put("message", "Nonsecuritylog eventread table updated successfully");
        } else {
            agentlogger.log(Level.FINE, "NonSecurityLog eventread updation failed :" + computerAgent.getServerName());
            nonSecLogResult.put("success", false);
            nonSecLogResult.put("message", "Nonsecuritylog eventread table updation failed");
        }
        resultantJson.put("NonSecLogStatus", nonSecLogResult);

        // A fresh object is required because JSONObject.put stores the reference; refilling the
        // old one would overwrite the NonSecLogStatus entry already placed in the reply.
        nonSecLogResult = new JSONObject();
        isUpdated = AgentNonSecurityLogUtil.updateAgentSecurityLogEventRead(eventReadDetails, computerAgent, MachineType);
        if (isUpdated) {
            nonSecLogResult.put("success", true);
            nonSecLogResult.put("message", "SecurityLog eventread updated successfully");
            agentlogger.log(Level.FINE, "SecurityLog eventread updated successfully :" + computerAgent.getServerName());
        } else {
            nonSecLogResult.put("success", false);
            nonSecLogResult.put("message", "SecurityLog eventread updation failed");
            agentlogger.log(Level.FINE, "SecurityLog eventread updation failed :" + computerAgent.getServerName());
        }

        // The schedule update result is only logged at FINE; the INFO line in the session monitor
        // log is written either way.
        if (computerAgent.isSessionRecordingEnabled()) {
            isUpdated = SMClientHandlerUtil.updateSMScheduledRunTime(eventReadDetails, computerAgent.getServerObjectGuid());
            if (isUpdated) {
                agentlogger.log(Level.FINE, "SMonitoring schedule run-time updated successfully");
            } else {
                agentlogger.log(Level.FINE, "SMonitoring schedule run-time updation failed");
            }
            sMonitorLogger.log(Level.INFO, "Session Monitoring schedule run-time updated for server : {0}", computerAgent.getServerName());
        }

        // SecLogStatus is added only after the session monitoring step, so an exception there
        // leaves it out of the reply.
        resultantJson.put("SecLogStatus", nonSecLogResult);
    }

    /**
     * Adds RegistryStatus only when registry details were sent, but always sets ServerConf from
     * updateAgentConfiguration.
     */
    private static void updateRegistryDetails(ComputerAgent computerAgent, JSONObject registryDetails,
            JSONObject resultantJson) throws Exception {
        JSONObject nonSecLogResult = new JSONObject();
        if (registryDetails != null) {
            boolean isUpdated = AgentConfigSyncByHTTP.updateRegistryDetails(computerAgent, registryDetails);
            if (isUpdated) {
                nonSecLogResult.put("success", true);
                nonSecLogResult.put("message", "ReistryDetails updated successfully");
                agentlogger.log(Level.FINE, "ReistryDetails updated successfully :" + computerAgent.getServerName());
            } else {
                nonSecLogResult.put("success", false);
                nonSecLogResult.put("message", "ReistryDetails updation failed");
                agentlogger.log(Level.FINE, "ReistryDetails updation failed :" + computerAgent.getServerName());
            }
            resultantJson.put("RegistryStatus", nonSecLogResult);
        }
        // This replaces any ServerConf already in the reply; on the auto-add path
        // serverConfigStatus sets it once and then sets it again through this call.
        resultantJson.put("ServerConf", AgentConfigSyncByHTTP.updateAgentConfiguration(computerAgent));

    }

    /**
     * Settles an agent whose computer is unknown or not flagged as an agent. A configured server
     * has its details refreshed; an unconfigured one is auto-added when
     * AutoAddAgent.autoConfigureServer is set, otherwise it is told to disable itself.
     * Communication times, registry details and sync times are updated only when a usable agent
     * results.
     */
    private static void serverConfigStatus(ComputerAgent computerAgent, HttpServletRequest request,
            JSONObject resultantJson, JSONObject registryDetails, AdventNetResourceBundle rb) throws Exception {
        boolean isConfigured = ComputerAgentUtil.getComputerConfiguredStatus(computerAgent.getServerObjectGuid(), computerAgent.getServerIsDC(), computerAgent.getServerIsWG(),
                true);
        boolean updateRPCTime = true;
        if (!isConfigured) {
            agentlogger.info("Server not configured in product(might be deleted in product but agent was not uninstalled) ServerName : " + request.getHeader("AgentName") + " : DomainName :" + request.getHeader("DomainName"));
            if (AutoAddAgent.autoConfigureServer) {
                agentlogger.info("Auto configuration trying to add ServerName : " + request.getHeader("AgentName") + " : DomainName :" + request.getHeader("DomainName"));
                //auto add server
                String build_number = request.getHeader("Build") != null ? request.getHeader("Build"):"7003";
                computerAgent = ComputerAgentUtil.getServerAgentObject(request.getHeader("AgentName"), request.getHeader("DomainName"), true, request.getHeader("AgentName"), build_number,rb);
                if (computerAgent != null) {
                    // Loads the computer's details from domain and server name; its return value
                    // is not used here.
                    EventDataUtil.getComputerDetails(computerAgent.getServerDomainName(), computerAgent.getServerName());
                    resultantJson.put("ServerConf", AgentConfigSyncByHTTP.updateAgentConfiguration(computerAgent));
                } else {
                    agentlogger.log(Level.INFO, "Server not configured, AgentName :" + request.getHeader("AgentName") + " DomainName: " + request.getHeader("DomainName") + "NonSecLogUpdate");
                    // Auto-add produced no agent, so no times or registry details are updated for
                    // this request.
                    updateRPCTime = false;
                }
            } else {
                //disable agent
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("IS_ENABLED", false);
                // The disable instruction is stored as a JSON string rather than a nested object,
                // so the client receives the text {"IS_ENABLED":false}.
                resultantJson.put("UnconfiguredServer", jsonObject.toString());
                updateRPCTime = false;
            }
        } else {
            agentlogger.info("Server already configured in product(server not available in server object map) ServerName : " + request.getHeader("AgentName") + " : DomainName :" + request.getHeader("DomainName"));
            EventDataUtil.getComputerDetails(computerAgent.getServerDomainName(), computerAgent.getServerName());
        }
        // Reached with updateRPCTime true only for a configured server or a successful auto-add;
        // the agent used is the new object in the latter case.
        if (updateRPCTime) {
            Boolean status = AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(computerAgent, ManageAgentConfig.HTTP_COMMUNICATION, System.currentTimeMillis(), Boolean.TRUE);
            AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(computerAgent, ManageAgentConfig.RPC_COMMUNICATION, System.currentTimeMillis(), Boolean.TRUE);
            if (status) {
                agentlogger.log(Level.FINE, "Http communication time is updated successfully :" + computerAgent.getServerName());
            } else {
                agentlogger.log(Level.FINE, "Failed to update HTTP communication :" + computerAgent.getServerName());
            }

            updateRegistryDetails(computerAgent, registryDetails, resultantJson);
            AgentConfigSyncByHTTP.updateRPCSyncTimeForAllConfig(computerAgent);
        }
    }

    //updateFileShareFinalName
    public static void updateFileShareFinalNamePath(HttpServletRequest request, HttpServletResponse response) {
        // Passes the agent's file share final path details to AgentSyncTaskUtil with the guid and
        // decoded flags, then replies with success and a message; requests that fail the auth
        // check get an empty JSON object.
        boolean isDC = false;
        boolean isWG = false;
        JSONObject resultantJson = new JSONObject();
        try {
            String objectGuid = request.getHeader("AgentGuid");

            boolean isNonAuthAgent = request.getHeader("AgentAuthID") == null;
            if (isNonAuthAgent) {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => filesharefinalpath => non-auth agent", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
            if ((isNonAuthAgent && !AgentStatusUpdate.allowNonAuthAgentCommunication) || !isNonAuthAgent && (request.getHeader("AgentAuthID").equals(ComputerAgentUtil.agentUUID.getOrDefault(objectGuid, "0")))) {
                // Unlike the heartbeat handler, MachineType is parsed only after the auth check,
                // so a missing header matters only for requests that pass it.
                Long MachineType = Long.parseLong(request.getHeader("MachineType"));
                if (((MachineType & 1) == 1) || ((MachineType & 2) == 2)) {
                    isDC = true;
                }
                if (((MachineType & 0x400000) == 0x400000) || ((MachineType & 0x800000) == 0x800000)) {
                    isWG = true;
                }
                SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
                JSONObject finalPathDetails = (JSONObject) srw.getFilteredStreamObject();
                boolean isUpdated = AgentSyncTaskUtil.updateFileShareFinalName(objectGuid, isDC, isWG, finalPathDetails);
                resultantJson.put("success", isUpdated);
                if (isUpdated) {
                    resultantJson.put("message", "Fileshare final path updated successfully");
                } else {
                    resultantJson.put("message", "Fileshare final path updation failed");
                }
            } else {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => filesharefinalpath => failed", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
            JsonResponse.getInstance().sendResponse(response, resultantJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //updateAgentScheduleStatus
    public static void updateAgentScheduleStatus(HttpServletRequest request, HttpServletResponse response) {
        // Stamps the HTTP communication time, then hands the schedule details, request, guid and
        // flags to AgentStatusUpdate.updateAgentEventCollectionStatus; no reply body is written.
        boolean isDC = false;
        boolean isWG = false;
        try {
            String objectGuid = request.getHeader("AgentGuid");
            boolean isNonAuthAgent = request.getHeader("AgentAuthID") == null;
            if (isNonAuthAgent) {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => schedulestatus => non-auth agent", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
            if ((isNonAuthAgent && !AgentStatusUpdate.allowNonAuthAgentCommunication) || !isNonAuthAgent
                    && (request.getHeader("AgentAuthID").equals(ComputerAgentUtil.agentUUID.getOrDefault(objectGuid, "0")))) {
                Long MachineType = Long.parseLong(request.getHeader("MachineType"));
                if (((MachineType & 1) == 1) || ((MachineType & 2) == 2)) {
                    isDC = true;
                }
                if (((MachineType & 0x400000) == 0x400000) || ((MachineType & 0x800000) == 0x800000)) {
                    isWG = true;
                }
                SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
                JSONObject agentScheduleDetails = (JSONObject) srw.getFilteredStreamObject();
                // The agent is looked up only after the auth check, and its server name is used in
                // the logs below, so the lookup is expected to find it.
                ComputerAgent computerAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");
                Boolean status = AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(computerAgent, ManageAgentConfig.HTTP_COMMUNICATION, System.currentTimeMillis(), Boolean.TRUE);

                if (status) {
                    agentlogger.log(Level.FINE, "Http communication time is updated successfuly :" + computerAgent.getServerName());
                } else {
                    agentlogger.log(Level.INFO, "Http communication time update failed :" + computerAgent.getServerName());
                }
                AgentStatusUpdate.updateAgentEventCollectionStatus(request, agentScheduleDetails, objectGuid, isDC, isWG);
            } else {
                agentlogger.log(Level.INFO, "Machine {0} :: {1}  => schedulestatus => failed", new Object[]{request.getHeader("AgentName"), request.getHeader("DomainName")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the raw body as a JSON array of services and stores it through a new
     * ServiceCollector, tagged with agent name, domain and guid; no reply is written.
     */
    public static void getServices(HttpServletRequest request, HttpServletResponse response) {

        agentlogger.log(Level.INFO, "Services Data Recieved from Agent For the machine  " + request.getHeader("AgentName"));
        InputStream in = null;
        JSONArray jsonEventArray = null;
        try {
            in = request.getInputStream();
            String body = null;
            body = IOUtils.toString(in);
            Object eventObject =body;
            String eventObjectString = eventObject.toString();
            // A malformed body throws JSONException, which is unchecked and not caught by the
            // IOException handler, so it goes to the caller.
            jsonEventArray = new JSONArray(eventObjectString);
            // A fresh collector is built for each request, so this handler keeps no collector
            // state between calls.
            ServiceCollector serviceCollectorInstance = new ServiceCollector();

            serviceCollectorInstance.addRow(jsonEventArray, request.getHeader("AgentName"), request.getHeader("DomainName"), true,request.getHeader("AgentGuid"));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
