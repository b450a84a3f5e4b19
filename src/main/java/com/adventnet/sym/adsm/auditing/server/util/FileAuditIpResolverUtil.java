package com.adventnet.sym.adsm.auditing.server.util;

public class FileAuditIpResolverUtil {
}
