/*
 * Connects the server to its agents through a native RPC library. Loading the class calls
 * initialize, which loads the library, runs the native callback setup and starts the RpcListener
 * instance on a new thread. notifyAgent then takes a lock on the agent name from RLOCK, checks
 * that the payload parses as JSON, and passes it to the native send call with the credentials and
 * the notification ordinal. sendMsgToAdapServerCallback and loggerCallback only write what they
 * receive to the AgentLogger.
 */
package com.adventnet.sym.adsm.auditing.server.agent.rpc;

import com.adventnet.sym.adsm.auditing.server.monitor.RLock;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RpcHandler {
    private static Logger agentLogger = Logger.getLogger("AgentLogger");
    private static volatile RpcListener adapRpcListener;
    private static volatile Thread adapRpcListenerThread;
    private static final String LIBRARY_NAME = "AdapServerRpc";
    private static volatile boolean isInitialized=false;
    /**
     * Taken for the agent name in notifyAgent and released in that method's finally block.
     */
    private static final RLock<String> RLOCK;

    static {
        // Runs initialize when the class is first used. An Exception inside it is logged and
        // printed, and isInitialized stays false. Class setup still goes on to create RLOCK.
        RpcHandler.initialize();
        RLOCK = new RLock<>();
    }

    public static void initialize() {
        try {
            agentLogger.log(Level.INFO, "Loading AdapServerRpc.dll...");
            System.loadLibrary(LIBRARY_NAME);
            initCallbackMethods();
            adapRpcListener = RpcListener.getInstance();
            adapRpcListenerThread = new Thread(adapRpcListener);
            adapRpcListenerThread.start();
            isInitialized = true;
        }
        catch (Exception ex) {
            agentLogger.log(Level.INFO, "EXCEPTION while loading AdapServerRpc.dll...");
            ex.printStackTrace();
        }
    }

    private static native long LOC_InitCallbackMethods();

    private static native long REM_NotifyAgentStr(String agentName, String userName, String password, String domainName, int notificationId, String message);

    private static void initCallbackMethods() {
        try {
            LOC_InitCallbackMethods();
        }
        catch (Exception ex) {
            agentLogger.log(Level.INFO, "EXCEPTION :: while calling LOC_InitCallbackMethods");
            ex.printStackTrace();
        }
    }

    /**
     * Returns the native call's result, or -1 when agentName or msgJObject is null. On an
     * Exception it returns whatever response held, which is 0 if the native call never returned.
     */
    public static long notifyAgent(Long serverID, String agentName, String userName, String password, String domainName, SyncAgent.agentNotificationID notificationId, String msgJObject) {
        RLock.LockEntry sourceLock = null;
        long response = 0;
        try {
            sourceLock = RLOCK.lock(agentName);
            agentLogger.log(Level.FINE, "RPC :: Sync configuration started : AgentName :"+agentName+" Configuration :"+notificationId.name());
            if (agentName != null && msgJObject != null) {
               // Parsing and then re-serialising rejects a malformed payload before the native
               // call. The JSON error is caught below and 0 is returned.
               JSONObject jObj = new JSONObject(msgJObject);
               // The agent receives the enum ordinal, not its name, so GENERAL_CONF goes out as 9.
               response = RpcHandler.REM_NotifyAgentStr(agentName, userName, password, domainName, notificationId.ordinal(), jObj.toString());
               agentLogger.log(Level.FINE, "RPC :: Sync configuration finished : AgentName :"+agentName+" Configuration :"+notificationId.name());
            } else {
                response = -1;
                agentLogger.log(Level.INFO,"RPCHandler => notifyAgent : Null check failure for agentName "+agentName);
            }
        } catch (Exception ex) {
            agentLogger.log(Level.FINE, "RPC :: Sync configuration failed : AgentName :"+agentName+" Configuration :"+notificationId.name());
            agentLogger.log(Level.INFO, "EXCEPTION :: while calling REM_NotifyAgentStr");
            ex.printStackTrace();
            return response;
        } finally {
            // Runs on every path, including the early return in the catch, so the lock is always
            // released.
            RLOCK.unLock(sourceLock);  
        }
        return response;
    }

    public static void sendMsgToAdapServerCallback(String agentInfo, int msgId, String msgStr) {
        agentLogger.log(Level.INFO, "Message from Agent ::::: msgId : " + msgId + " || Msg : " + msgStr);
    }

    /**
     * Maps native levels 0 to FINE, 2 to WARNING and 3 to SEVERE. Level 1 and any other value log
     * at INFO.
     */
    public static void loggerCallback(int logLevel, String logMsg) {
        if (logLevel == 0) {
            agentLogger.log(Level.FINE, logMsg);
        } else if (logLevel == 2) {
            agentLogger.log(Level.WARNING, logMsg);
        } else if (logLevel == 3) {
            agentLogger.log(Level.SEVERE, logMsg);
        } else {
            agentLogger.log(Level.INFO, logMsg);
        }
    }
}
