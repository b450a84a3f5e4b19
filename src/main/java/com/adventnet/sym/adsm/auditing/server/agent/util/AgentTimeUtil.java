package com.adventnet.sym.adsm.auditing.server.agent.util;

public class AgentTimeUtil {
}
