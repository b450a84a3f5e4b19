package com.adventnet.sym.adsm.auditing.server.agent.rpc;

public class RpcListener {
}
