package com.adventnet.sym.adsm.auditing.server.agent.service;

public class AgentStartStopServiceMgr {
}
