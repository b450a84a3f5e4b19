package com.adventnet.sym.adsm.auditing.server.threat.cache.builder;

public class EhcacheFileUtil {
}
