// Stands in for com.calvodex.adssp.server.db.util.DBUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.db.util;

public class DBUtil {
}
