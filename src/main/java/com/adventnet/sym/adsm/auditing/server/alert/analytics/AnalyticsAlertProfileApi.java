package com.adventnet.sym.adsm.auditing.server.alert.analytics;

public class AnalyticsAlertProfileApi {
}
