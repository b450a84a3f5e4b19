package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

public class CustomReportConfigUtil {
}
