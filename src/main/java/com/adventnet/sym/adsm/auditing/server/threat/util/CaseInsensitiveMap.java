package com.adventnet.sym.adsm.auditing.server.threat.util;

public class CaseInsensitiveMap {
}
