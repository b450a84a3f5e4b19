package com.adventnet.sym.adsm.auditing.server.agent.job;

public class AgentJobMgr {
}
