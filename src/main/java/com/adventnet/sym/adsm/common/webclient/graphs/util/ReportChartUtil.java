package com.adventnet.sym.adsm.common.webclient.graphs.util;

public class ReportChartUtil {
}
