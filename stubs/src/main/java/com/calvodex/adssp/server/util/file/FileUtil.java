// Stands in for com.calvodex.adssp.server.util.file.FileUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.util.file;

public class FileUtil {
}
