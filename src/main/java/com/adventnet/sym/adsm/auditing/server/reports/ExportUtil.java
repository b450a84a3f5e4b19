package com.adventnet.sym.adsm.auditing.server.reports;

public class ExportUtil {
}
