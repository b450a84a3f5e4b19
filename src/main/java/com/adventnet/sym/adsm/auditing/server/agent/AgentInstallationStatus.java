package com.adventnet.sym.adsm.auditing.server.agent;

public class AgentInstallationStatus {
}
