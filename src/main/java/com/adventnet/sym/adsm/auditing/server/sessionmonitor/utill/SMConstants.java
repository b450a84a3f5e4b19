package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill;

public class SMConstants {
}
