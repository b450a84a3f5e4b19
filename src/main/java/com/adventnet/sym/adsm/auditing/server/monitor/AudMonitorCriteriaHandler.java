package com.adventnet.sym.adsm.auditing.server.monitor;

public class AudMonitorCriteriaHandler {
}
