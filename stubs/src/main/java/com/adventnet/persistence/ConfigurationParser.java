// Stands in for the framework's data layer (com.adventnet.persistence.ConfigurationParser): the persistence
// configuration (DBName, DSAdapter, StartDBServer ...), kept as properties in
// <server.home>/conf/Persistence/persistence-configurations.conf.
package com.adventnet.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigurationParser {
    private final Map<String, String> values = new HashMap<>();
    private final HashMap<String, Properties> props = new HashMap<>();
    private final List<String> list = new ArrayList<>();

    /** Reads a configuration file: "name = value" lines, and "name.key = value" lines as the props of name. */
    public ConfigurationParser(String fileName) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(fileName)) {
            p.load(in);
        }
        for (String k : p.stringPropertyNames()) {
            int dot = k.indexOf('.');
            if (dot > 0) {
                props.computeIfAbsent(k.substring(0, dot), x -> new Properties()).setProperty(k.substring(dot + 1), p.getProperty(k));
            } else {
                values.put(k, p.getProperty(k));
                list.add(k);
            }
        }
    }

    public Map<String, String> getConfigurationValues() {
        return values;
    }

    public HashMap<String, Properties> getConfigurationProps() {
        return props;
    }

    public List<String> getConfigurationList() {
        return list;
    }

    static File file() {
        return new File(System.getProperty("server.home", "server"),
                "conf" + File.separator + "Persistence" + File.separator + "persistence-configurations.conf");
    }

    static Properties read() {
        Properties p = new Properties();
        File f = file();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(f + " can't be read", e);
            }
        }
        return p;
    }

    /** Writes the values and props over those of the file, keeping the others. The last two arguments are not kept. */
    public static void writeExtendedPersistenceConfFile(Map confNameVsValue, Map confNameVsProps, Object confList, Object other)
            throws IOException {
        Properties p = read();
        if (confNameVsValue != null) {
            for (Object k : confNameVsValue.keySet()) {
                p.setProperty(k.toString(), String.valueOf(confNameVsValue.get(k)));
            }
        }
        if (confNameVsProps != null) {
            for (Object k : confNameVsProps.keySet()) {
                Properties sub = (Properties) confNameVsProps.get(k);
                for (String sk : sub.stringPropertyNames()) {
                    p.setProperty(k + "." + sk, sub.getProperty(sk));
                }
            }
        }
        File f = file();
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, "persistence configuration");
        }
    }
}
