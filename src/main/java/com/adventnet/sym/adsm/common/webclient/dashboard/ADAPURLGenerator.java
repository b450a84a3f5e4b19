package com.adventnet.sym.adsm.common.webclient.dashboard;

public class ADAPURLGenerator {
}
