package com.adventnet.sym.adsm.auditing.server.userworkhours;

public class UWHShiftHoursHandler {
}
