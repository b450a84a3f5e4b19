package com.adventnet.sym.adsm.auditing.server.importlog;

public class ImportLogFileUtil {
}
