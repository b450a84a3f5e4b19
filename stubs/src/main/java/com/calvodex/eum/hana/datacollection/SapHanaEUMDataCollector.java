// Stands in for the monitoring agent's SAP HANA monitor (com.calvodex.eum.hana.datacollection.SapHanaEUMDataCollector): reads system
// views over the given JDBC connection.
package com.calvodex.eum.hana.datacollection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

public class SapHanaEUMDataCollector {
    public HashMap startDataCollection(Properties props, Connection con) {
        HashMap m = new HashMap();
        long t = System.currentTimeMillis();
        try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("SELECT VERSION, START_TIME FROM SYS.M_DATABASE")) {
            m.put("script_availability", 1);
            m.put("script_responsetime", System.currentTimeMillis() - t);
            if (rs.next()) {
                m.put("Version", rs.getString(1));
                m.put("StartTime", String.valueOf(rs.getTimestamp(2)));
            }
        } catch (Exception e) {
            m.put("script_availability", 0);
            m.put("script_message", e.getMessage());
        }
        return m;
    }
}
