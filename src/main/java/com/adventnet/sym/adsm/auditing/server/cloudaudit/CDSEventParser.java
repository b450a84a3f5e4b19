package com.adventnet.sym.adsm.auditing.server.cloudaudit;

public class CDSEventParser {
}
