// Stands in for the framework's data layer (com.adventnet.ds.DataSourceManager): the data sources that
// database_params.conf configures (the main one, "default", and the additional ones such as "asasource").
package com.adventnet.ds;

import com.adventnet.db.api.RelationalAPI;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.sql.DataSource;

public class DataSourceManager {
    private static final Set<String> REMOVED = ConcurrentHashMap.newKeySet();

    private static boolean configured(String name) {
        if (name == null || REMOVED.contains(name)) {
            return false;
        }
        Properties p = RelationalAPI.getDBParams();
        return "default".equalsIgnoreCase(name)
                || Arrays.asList(p.getProperty("additional.datasources", "").split("\\s*,\\s*")).contains(name);
    }

    public static DataSource getDataSource(String name) {
        if (!configured(name)) {
            return null;
        }
        Properties p = RelationalAPI.getDBParams();
        Properties props = new Properties();
        String prefix = "default".equalsIgnoreCase(name) ? "" : name + ".";
        props.setProperty("url", p.getProperty(prefix + "url", p.getProperty("url")).trim());
        if (p.getProperty("username") != null) {
            props.setProperty("username", p.getProperty("username").trim());
        }
        return new DataSourcePlugIn(props).getDataSource();
    }

    public static Object getDSAdapter(String name) {
        return configured(name) ? RelationalAPI.getInstance().getDBAdapter() : null;
    }

    public static void removeDataSource(String name) {
        if (name != null) {
            REMOVED.add(name);
        }
    }
}
