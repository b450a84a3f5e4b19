package com.adventnet.sym.adsm.common.webclient.graphs;

public class ADAPChartHandler {
}
