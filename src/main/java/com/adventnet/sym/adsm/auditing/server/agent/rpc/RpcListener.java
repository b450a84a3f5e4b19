package com.adventnet.sym.adsm.auditing.server.agent.rpc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the server side of the agent RPC (the native AdapServerRpc library, loaded by RpcHandler):
 * the native listen call blocks for the life of the server and delivers agent messages through
 * RpcHandler's callbacks.
 */
public class RpcListener implements Runnable {

    private static final Logger AGENT_LOGGER = Logger.getLogger("AgentLogger");
    private static final RpcListener INSTANCE = new RpcListener();

    private RpcListener() {
    }

    public static RpcListener getInstance() {
        return INSTANCE;
    }

    private static native long LOC_StartRpcListener();

    @Override
    public void run() {
        try {
            long status = LOC_StartRpcListener();
            AGENT_LOGGER.log(Level.INFO, "RPC listener stopped with status {0}", status);
        } catch (Throwable t) {
            AGENT_LOGGER.log(Level.SEVERE, "RPC listener could not run", t);
        }
    }
}
