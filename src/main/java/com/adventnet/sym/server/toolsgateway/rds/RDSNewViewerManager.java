/*
 * Runs the gateway side of a remote-desktop viewer connection. onSocketReady performs an INIT
 * SESSION handshake that validates the meeting key and picks up the viewer's technology and
 * display name. It then admits the viewer to the RDS session only if the session exists, accepts
 * this client id and does not already list it. processCommand relays viewer input to the agent:
 * IMAGETIME is rewritten with this viewer's id, a ZB whose header carries CL TXT is split into
 * header, raw bytes and footer, some commands are only counted in usage tracking, and a whitelist
 * of prefixes is forwarded unchanged. sendSessionInfo reports agent UP or DOWN to the viewer in a
 * two-line ZS and ATT CONN format.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.tools.RDSUtil;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RDSNewViewerManager extends RDSViewerManager {

    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");

    public RDSNewViewerManager(ClientDetails clientObj) {
        super(clientObj);
    }

    /**
     * Same "INIT SESSION <n>" framing as the agent handshake. It also reads TECHNOLOGY_USED, which
     * sets viewerType to "HTML5" only when the value starts with HTML5 and otherwise leaves it
     * unchanged, and DISPLAY_NAME, which becomes username. Only KEY lines affect the return value,
     * and the last KEY line wins.
     */
    boolean handShakeWithViewer() {
        boolean isKeyValid = false;
        try {
            String socketData = clientSocket.readString();
            StringTokenizer lineReader = new StringTokenizer(socketData, "\n");
            String cmdCount = (lineReader.nextToken()).substring("INIT SESSION".length()).trim();
            int count = Integer.parseInt(cmdCount);
            for (int i = 0; i < count; i++) {
                String currentLine; // Represents a line of the message
                if (lineReader.hasMoreTokens()) {
                    currentLine = lineReader.nextToken();
                } else {
                    currentLine = clientSocket.readString();
                }
                if (currentLine.startsWith("KEY")) {
                    String connectionKey = currentLine.substring("KEY".length()).trim();
                    isKeyValid = validateMeetingKey(connectionKey);
                } else if (currentLine.startsWith("TECHNOLOGY_USED")) {
                    String technology = currentLine.substring("TECHNOLOGY_USED".length()).trim();
                    if (technology.startsWith("HTML5")) {
                        this.viewerType = "HTML5";
                    }
                } else if (currentLine.startsWith("DISPLAY_NAME")) {
                    this.username = currentLine.substring("DISPLAY_NAME".length()).trim();
                }
            }
            if (!isKeyValid) {
                sendMessage("DISCONNECTED");
            }
        } catch (Exception e) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception during gateway command validation", e);
        }
        return isKeyValid;
    }
    
    /**
     * Sends the message to current viewer
     *
     * @param agentMessage
     * @throws Exception
     */
    void sendMessage(String agentMessage) throws Exception {
        // Wraps the text in RDSClientManager.SendMessage and sends its string form; failures are
        // logged and then rethrown, so callers still see them.
        try {
            RDSClientManager.SendMessage sendMessage = new RDSClientManager.SendMessage(agentMessage);
            sendString(sendMessage.toString(), false);
        } catch (Exception ex) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending message", ex);
            throw ex;
        }
    }

    @Override
    public void onSocketReady() {
        rdsGatewayLogger.log(Level.INFO, "{0} - OnSocketReady Event Obtained", uniqueId);
        // After a failed handshake the method returns without closing the socket.
        if (handShakeWithViewer()) {
            RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(1, meetingKey);
            if (rdsSession != null) {
                // Three cases close the socket: no session for meetingKey, a client id for which
                // isViewerIdValid is false, or an id already in the participants map. A second
                // connection with the same id is therefore refused rather than replacing the
                // first.
                if (rdsSession.isViewerIdValid(getClientId())) {
                    if (rdsSession.getParticipantsMap().get(getClientId()) == null) {
                        GatewaySessionManager.getInstance().addClientToSession(1, meetingKey, this);
                    } else {
                        this.closeSocket();
                        rdsGatewayLogger.log(Level.WARNING, "{0} - Client already present in session", uniqueId);
                    }
                } else {
                    this.closeSocket();
                    rdsGatewayLogger.log(Level.WARNING, "{0} - Client ID is not generated for this session", uniqueId);
                }
            } else if (rdsSession == null) {
                this.closeSocket();
                rdsGatewayLogger.log(Level.WARNING, "{0} - RDS session is null. Closed the socket", uniqueId);
            }
        }
    }

    /**
     * Sends the init success response to the viewer
     *
     * @throws Exception
     */
    @Override
    void sendWsViewerInitInfo() throws Exception {
        // false selects the viewer variant of the init response; the agent passes true.
        String successMessage = RDSGatewayUtil.initSuccessResponse(false, getClientId());
        sendMessage(successMessage);
    }

    @Override
    void sendSessionInfo(boolean isSessionStarted) throws Exception {
        // For DOWN, comment is CLIENT_INACTIVE only when at least 120000 ms passed since
        // getLastContactTime() and an echo reply is still outstanding. With 150000 ms idle,
        // waitingForEchoResponse true gives CLIENT_INACTIVE and false gives LOST. For UP the
        // comment stays empty.
        String comment = "";
        if(!isSessionStarted){
            long idleTime = System.currentTimeMillis() - getLastContactTime();
            boolean isSessionTimeOut = idleTime >= 2*60*1000 && waitingForEchoResponse;
            comment = isSessionTimeOut ? "CLIENT_INACTIVE" : "LOST";
        }
        
        JSONObject response = new JSONObject();
        response.put("byte_size", 0);
        response.put("protocol", "CONN");
        response.put("state", isSessionStarted ? "UP" : "DOWN");
        response.put("c_role", "AGENT");
        response.put("c_id", this.agentClientId);
        response.put("c_tech", "--");
        response.put("c_module", "--");
        response.put("c_email", "");
        response.put("c_name", this.username);
        response.put("comment", comment);

        // The ZS JSON line is followed by ATT CONN UP or DOWN tagged A with agentClientId,
        // mirroring the agent's viewer events.
        String responseData = "ZS " + response.toString() + "\n";
        String client = "A";
        if (isSessionStarted) {
            responseData = responseData + "ATT CONN UP " + client + " " + this.agentClientId + " ATTENDEE -- dummy@dummy " + this.username;
        } else { // DOWN
            responseData = responseData + "ATT CONN DOWN " + client + " " + this.agentClientId + " ";
        }
        sendMessage(responseData);
    }

    /**
     * This and the next three overrides are empty, so these base-class hooks send nothing to this
     * viewer.
     */
    @Override
    protected void sendInitInfo() throws Exception {
        // Do Nothing
    }

    @Override
    protected void sendViewerConnectionInfo() throws Exception {
        // Do Nothing
    }

    @Override
    void sendResolutionCommand(String command) throws Exception {
        // Do Nothing
    }

    @Override
    void sendForwardCommand(String command) throws Exception {
        // Do Nothing
    }

    @Override
    public void processCommand(String command) throws IOException {
        try {
            // Trimmed before logging and matching, so trailing whitespace cannot defeat the equals
            // checks below.
            command = command.trim();
            rdsGatewayLogger.log(Level.FINEST, "{0} - Command received : {1}",new Object[]{uniqueId, command});
            if (command.startsWith("IMAGETIME")) {
                processImageTime(command);
            } else if(command.startsWith("ATT ECHO")) {
                processEcho(command);
            } else if (command.equals("FWD ALT_TAB")) {
                RDSUtil.incrementMETrackParamValues("LinuxAltTab");
                sendToAgent(command);
            } else if (command.startsWith("FWD QUICK_LAUNCH")) {
                RDSUtil.incrementMETrackParamValues("LinuxHtmlViewerQuickLaunch");
                sendToAgent(command);
            } else if (command.startsWith("RDS_PERFORMANCE_STATS")) {
                RDSUtil.incrementMETrackParamValues("RDSPerformanceStatistics");
            } else if (command.startsWith("ZB")) {
                // A command with more than ten space-separated tokens has its first line checked
                // for CL and TXT in the third and fourth fields. For header "ZB 5 CL TXT ..." and
                // second line "helloZB END 1", data is "hello" and footer "ZB END 1". The header
                // and footer go to the agent as text and the data as bytes through sendToListener
                // with true. Lines after the second are not sent, and any other ZB is forwarded
                // whole.
                String[] commandTokens = command.split(" ");
                boolean alreadySent = false;
                if (commandTokens.length > 10) {
                    commandTokens = command.split("\n");
                    String header = commandTokens[0];
                    String[] headerTokens = header.split(" ");
                    if ("CL".equals(headerTokens[2]) && "TXT".equals(headerTokens[3])) {
                        int dataLen = Integer.parseInt(headerTokens[1]);
                        String data = commandTokens[1].substring(0, dataLen);
                        String footer = commandTokens[1].substring(dataLen);
                        sendToAgent(header);//header
                        sendToListener(agentClientId, data.getBytes(), true);
                        sendToAgent(footer);//footer, comment
                        alreadySent = true;
                    }
                }
                if (!alreadySent) {
                    sendToAgent(command);
                }
            } else if (canForwardCommand(command)) {
                sendToAgent(command);
                // Assumes the listener under agentClientId is an RDSNewAgentManager; a missing or
                // different listener throws after sendToAgent, and the catch below logs it.
                RDSNewAgentManager rdsNewAgent = (RDSNewAgentManager) this.getListener(agentClientId);
                rdsNewAgent.rdsPerformanceStatistics.setDownloadData(command.length());
            }
        } catch (Exception ex) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while processing the command", ex);
        }
    }

    /**
     * Same ping and reply handling as the agent side, with the echo flag and latency recorded on
     * this viewer.
     */
    private void processEcho(String command) throws Exception {
        if (command.equals("ATT ECHO CHECK ATT")) {//Ping received
            sendMessage("ATT ECHO RESP OK");//sending pong back
        } else if (command.equals("ATT ECHO RESP OK")) {
            waitingForEchoResponse = false;
            long latency = System.currentTimeMillis() - pingStartTime;
            rdsPerformanceStatistics.setLatency(latency);
        }
    }

    /**
     * Rewrites "IMAGETIME <imageId> <time>" as "IMAGETIME <thisClientId> <imageId> <time>"; from
     * client 42, "IMAGETIME 7 1700" becomes "IMAGETIME 42 7 1700". Both numbers are parsed, so a
     * malformed value throws before anything is sent. Extra tokens are dropped.
     */
    private void processImageTime(String command) throws Exception {
        StringTokenizer tokenizer = new StringTokenizer(command);
        tokenizer.nextToken();//IMAGETIME
        String idString = tokenizer.nextToken();
        int imageId = Integer.parseInt(idString);
        String timeString = tokenizer.nextToken();
        long time = Long.parseLong(timeString);

        String imageTimeCommand = "IMAGETIME " + getClientId() + " " + imageId + " " + time;
        sendToAgent(imageTimeCommand);
    }

    /**
     * The trailing spaces keep "M " and "MS " distinct, so "MS 1" does not match "M ". Commands
     * matching no prefix are dropped by processCommand.
     */
    private final String[] validCommands = {"M ", "K ", "MS ", "FWD", "REFRESH", "ZB", "SHARE_MONITOR"};

    private boolean canForwardCommand(String command) {
        boolean reply = false;

        for (String validCommand : validCommands) {
            if (command.startsWith(validCommand)) {
                reply = true;
                break;
            }
        }
        return reply;
    }

}
