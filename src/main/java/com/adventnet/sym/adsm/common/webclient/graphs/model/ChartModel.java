package com.adventnet.sym.adsm.common.webclient.graphs.model;

public class ChartModel {
}
