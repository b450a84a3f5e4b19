// Part of the stand-in for the backup product's domain settings (com.calvodex.rmp.settings): the domains known to
// it, each with an id and whether its backup is enabled, kept in <rmp home>/conf/domains.json.
package com.calvodex.rmp.settings;

import com.calvodex.rmp.util.RmpPaths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;

public final class RmpDomainStore {

    private RmpDomainStore() {
    }

    static File file() {
        return new File(RmpPaths.RMP_ROOT_DIR + File.separator + "conf" + File.separator + "domains.json");
    }

    /** {"next_id": n, "domains": {lower-case name: {"DOMAIN_ID", "DOMAIN_NAME", "ENABLED", ...}}}. */
    public static synchronized JSONObject read() {
        File f = file();
        if (!f.isFile()) {
            return new JSONObject().put("next_id", 1).put("domains", new JSONObject());
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void write(JSONObject store) {
        File f = file();
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), store.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds or updates a domain from its details (DOMAIN_NAME required); answers its id. */
    public static synchronized long put(Properties details) {
        JSONObject store = read();
        JSONObject domains = store.getJSONObject("domains");
        String name = details.getProperty("DOMAIN_NAME").toLowerCase();
        JSONObject d = domains.optJSONObject(name);
        if (d == null) {
            long id = store.getLong("next_id");
            store.put("next_id", id + 1);
            d = new JSONObject().put("DOMAIN_ID", id).put("ENABLED", false);
            domains.put(name, d);
        }
        for (String k : details.stringPropertyNames()) {
            d.put(k, details.getProperty(k));
        }
        d.put("DOMAIN_NAME", name);
        write(store);
        return d.getLong("DOMAIN_ID");
    }
}
