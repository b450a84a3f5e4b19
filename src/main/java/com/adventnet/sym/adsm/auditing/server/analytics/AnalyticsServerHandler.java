package com.adventnet.sym.adsm.auditing.server.analytics;

public class AnalyticsServerHandler {
}
