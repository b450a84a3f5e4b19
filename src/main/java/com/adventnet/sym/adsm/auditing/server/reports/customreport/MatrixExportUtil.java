package com.adventnet.sym.adsm.auditing.server.reports.customreport;

public class MatrixExportUtil {
}
