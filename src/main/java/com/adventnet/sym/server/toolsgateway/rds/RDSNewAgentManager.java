/*
 * Runs the gateway side of a remote-desktop agent connection. onSocketReady first performs an INIT
 * SESSION handshake that validates the meeting key. It then either joins the agent to the existing
 * RDS session, closing any agent socket already attached, or closes this socket. After that,
 * processCommand routes each agent command: ZB images are forwarded as bytes to every listener and
 * acknowledged back to the agent, echo pings are answered or timed, and a fixed whitelist of other
 * commands is broadcast as text. Upload and download counts are recorded on this agent's and each
 * listener's RDSPerformanceStatistics as traffic passes.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RDSNewAgentManager extends RDSAgentManager {

    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");
    /**
     * ISO-8859-1 maps every byte 0–255 to exactly one char and back, so image bytes survive the
     * String round trip and a string's length equals its byte count, which processZB relies on
     * when comparing remaining.length() with the declared count.
     */
    private final Charset encoding = StandardCharsets.ISO_8859_1;
    private static final int READ_CHUNK_SIZE = 64 * 1024;

    public RDSNewAgentManager(ClientDetails clientObj) {
        super(clientObj);
        // Set before any read, so the handshake and every later readString decode with the same
        // single-byte charset.
        clientSocket.setConversionCharset(encoding);
    }

    /**
     * Reads one message whose first line is "INIT SESSION <n>", then consumes n further lines,
     * taking them from that message first and from fresh socket reads once it runs out; "INIT
     * SESSION 2\nKEY abc" yields the KEY line plus one more readString. Only KEY lines are acted
     * on, and each overwrites isKeyValid, so the last one decides. On a failed key the agent is
     * sent DISCONNECTED; a parse or read error is logged and returned as false.
     */
    boolean handShakeWithAgent() {
        boolean isKeyValid = false;
        try {
            String socketData = clientSocket.readString();
            StringTokenizer lineReader = new StringTokenizer(socketData, "\n");
            String cmdCount = (lineReader.nextToken()).substring("INIT SESSION".length()).trim();
            int count = Integer.parseInt(cmdCount);
            for (int i = 0; i < count; i++) {
                String currentLine; // Represents a line of the message
                if(lineReader.hasMoreTokens()) {
                    currentLine = lineReader.nextToken();
                } else {
                    currentLine = clientSocket.readString();
                }
                if (currentLine.startsWith("KEY")) {
                    String connectionKey = currentLine.substring("KEY".length()).trim();
                    isKeyValid = validateMeetingKey(connectionKey);
                }
            }
            if(!isKeyValid) {
                sendMessage("DISCONNECTED");
            }
        } catch (Exception e) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception during gateway command validation", e);
        }
        return isKeyValid;
    }

    @Override
    public void onSocketReady() {
        rdsGatewayLogger.log(Level.INFO, "{0} - OnSocketReady Event Obtained", uniqueId);

        if (handShakeWithAgent()) {
            // Session type 1 is looked up by meetingKey; a still-connected agent on that session
            // is closed first, so the new connection replaces it rather than running beside it.
            RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(1, meetingKey);
            if (rdsSession != null) {
                if (rdsSession.isAgentConnected()) {
                    rdsSession.closeAgentSocket();
                    rdsGatewayLogger.log(Level.WARNING, "{0} - Existing agent connecctiono closed", uniqueId);
                }
            }
            if (rdsSession == null) {
                closeSocket();
                rdsGatewayLogger.log(Level.WARNING, "{0} - RDS Session is null. Closed the socket", uniqueId);
            } else {
                GatewaySessionManager.getInstance().addClientToSession(1, meetingKey, this);
            }
        }
    }

    /**
     * Do nothing as the init info has already been fetched during the handshake
     *
     * @throws Exception
     */
    @Override
    protected void sendInitInfo() throws Exception {
        // Do Nothing
    }

    /**
     * Passes true to RDSGatewayUtil.initSuccessResponse, where the viewer side passes false.
     */
    @Override
    void sendInitResponse() throws Exception {
        String successMessage = RDSGatewayUtil.initSuccessResponse(true, getClientId());
        sendMessage(successMessage);
    }

    /**
     * Tells the agent that a viewer joined or left in two lines: a "ZS " line carrying a CONN JSON
     * object with state UP or DOWN, then an "ATT CONN" line. For UP that line carries the viewer's
     * id tagged V with its username; for DOWN it carries getClientId() and ends with a space.
     */
    @Override
    protected void sendViewerEventMessage(boolean isConnected, Long id, String type, String ipAddress, String username) throws Exception {

        JSONObject response = new JSONObject();
        response.put("byte_size", 0);
        response.put("protocol", "CONN");
        response.put("state", isConnected?"UP":"DOWN");
        response.put("c_role", "VIEWER");
        response.put("c_id", id);
        response.put("c_tech", type);
        response.put("c_module", type);
        response.put("c_email", "dummy@dummy");
        response.put("c_name", username);
        response.put("comment", "-1");

        String responseData = "ZS " + response.toString() + "\n";
        String client = "V";
        if (isConnected) {
            responseData = responseData + "ATT CONN UP " + client + " " + id + " ATTENDEE HTML5 dummy@dummy " + username;
        } else { //DOWN
            responseData = responseData + "ATT CONN DOWN " + client + " " + getClientId() + " ";
        }
        sendMessage(responseData);
    }

    /**
     * Expects a header whose second space-separated token is the image byte count, then the bytes,
     * then a footer beginning "ZB END". For example "ZB 5 IMG\nABCDEZB END 3" gives count 5,
     * remaining "\nABCDEZB END 3", footer "ZB END 3" and the ack "ZB IB ACK 3". If the image is
     * incomplete, the body comes from readBody and the footer from one more readString, and the
     * three parts are joined before forwarding.
     */
    void processZB(String zbCommand) throws Exception {
        // Agent sends a screenshot to be sent all viewers
        StringTokenizer lineReader = new StringTokenizer(zbCommand, "\n", true);
        String zbHeader = lineReader.nextToken();
        StringTokenizer spacedReader = new StringTokenizer(zbHeader, " ");
        spacedReader.nextToken();
        int numberOfBytes = Integer.parseInt(spacedReader.nextToken());
        // A negative count would make the length test below pass for any input, so it is rejected
        // here as an IOException, which processCommand logs.
        if (numberOfBytes < 0) {
            throw new IOException("Invalid ZB byte count: " + numberOfBytes);
        }
        // remaining starts with the newline that ends the header, which is why the footer starts
        // at numberOfBytes + 1.
        String remaining = zbCommand.substring(zbHeader.length(), zbCommand.length());

        /*
         * Check if full image is obtained in the same Tokenizer or not.
         * If remaining_content_length >= image_size, it means that the image was sent as a single unit,
         * else a separate read from the socket is performed to get the remaining image bytes.
         */
        byte[] sendBinaryData;
        String zbFooter;
        if (remaining.length() >= numberOfBytes) {
            sendBinaryData = zbCommand.getBytes(encoding);
            zbFooter = remaining.substring(numberOfBytes + 1, remaining.length());
        } else { // Image is sent partially
            byte[] zbBody = readBody(numberOfBytes);
            zbFooter = clientSocket.readString();
            sendBinaryData = RDSNewAgentManager.join(zbHeader.getBytes(encoding), RDSNewAgentManager.join(zbBody, zbFooter.getBytes(encoding)));
        }

        broadcastToListeners(sendBinaryData, false);
        rdsPerformanceStatistics.setUploadData(zbCommand.length());
        Set<Long> clientIdSet = getListenerClientIdSet();
        for (Long cliId : clientIdSet) {
            // Every listener is cast to RDSNewViewerManager; a listener of another type throws
            // after the broadcast and before the ack, and processCommand logs it.
            RDSNewViewerManager rdsNewViewer = (RDSNewViewerManager) this.getListener(cliId);
            rdsNewViewer.rdsPerformanceStatistics.setDownloadData(zbCommand.length());
        }
        // Acknowledge the received ZB data to the agent
        String agentAcknowledge = "ZB IB ACK" + zbFooter.substring("ZB END".length());
        sendMessage(agentAcknowledge);
    }
    
    /**
     * A ping "ATT ECHO CHECK ATT" is answered with "ATT ECHO RESP OK"; that same text arriving
     * here answers the gateway's own ping, clears waitingForEchoResponse and records the time
     * since pingStartTime as latency. Other ATT ECHO texts are ignored.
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
    

    @Override
    public void processCommand(String command) throws IOException {
        // ATT ECHO is tested before the whitelist because its ATT prefix would otherwise get it
        // broadcast to viewers. Unmatched commands are dropped, and exceptions are logged here
        // rather than thrown.
        try {
            if (command.startsWith("ZB")) {
                processZB(command);
            } else if (command.startsWith("ATT ECHO")) {
                processEcho(command);
            } else if (canForwardCommand(command)) {
                broadcastToListeners(command, false);
                rdsPerformanceStatistics.setUploadData(command.length());
                Set<Long> clientIdSet = getListenerClientIdSet();
                for (Long cliId : clientIdSet) {
                    RDSNewViewerManager rdsNewViewer = (RDSNewViewerManager) this.getListener(cliId);
                    rdsNewViewer.rdsPerformanceStatistics.setDownloadData(command.length());
                }
            }
            rdsGatewayLogger.log(Level.FINEST, "{0} - Command Received : {1}",new Object[]{uniqueId, command});

        } catch (Exception e) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while processing command", e);
        }
    }

    /**
     * Checked before validCommands, so a command matching both lists is never forwarded.
     */
    private final String[] ignoreCommands = {"I_PERF", "CMD CL_MONITOR"};
    /**
     * Prefix matches, so "RES" also covers "RESTART"; "CUR " keeps its space so it does not cover
     * "CUR_MONITOR", which is listed separately.
     */
    private final String[] validCommands = {"RES", "CUR ", "CTRL", "FWD", "NUMOFMONITORS", "CUR_MONITOR", "RESTART", "ATT", "MONITOR_DETAILS","DESK_ENV","QL_FAILED"};

    private boolean canForwardCommand(String command) {
        for (String ignoreCommand : ignoreCommands) {
            if (command.startsWith(ignoreCommand)) {
                return false;
            }
        }

        for (String validCommand : validCommands) {
            if (command.startsWith(validCommand)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Collects exactly length bytes in reads of at most READ_CHUNK_SIZE: for 150000 it requests
     * 65536, 65536, then 18928. Surplus bytes in a chunk are discarded, a null or empty chunk
     * raises IOException, and length 0 returns an empty array without reading.
     */
    private byte[] readBody(int length) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, READ_CHUNK_SIZE));
        int pending = length;
        while (pending > 0) {
            byte[] chunk = clientSocket.readBytes(Math.min(pending, READ_CHUNK_SIZE));
            if (chunk == null || chunk.length == 0) {
                throw new IOException("Incomplete ZB data");
            }
            int used = Math.min(chunk.length, pending);
            body.write(chunk, 0, used);
            pending -= used;
        }
        return body.toByteArray();
    }

    private static byte[] join(byte[] array1, byte[] array2) {
        final byte[] joinedArray = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, joinedArray, 0, array1.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }
}
