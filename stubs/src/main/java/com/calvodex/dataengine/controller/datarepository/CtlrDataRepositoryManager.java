// Stands in for the data engine's repository list (what DE.DR() answers, com.calvodex.dataengine.controller
// .datarepository): the repositories are kept as a JSON array in <server.home>/conf/dataengine/
// data_repositories.json, each {"repository_name", "legacy_table_name", "repository_state",
// "block_main_retention_days", ...}; their rows live in the database tables the entries name.
package com.calvodex.dataengine.controller.datarepository;

import com.calvodex.dataengine.controller.DE;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CtlrDataRepositoryManager {

    private static final Logger LOGGER = Logger.getLogger("DataEngineLogger");
    private final List<CtlrDataRepository> repositories = new ArrayList<>();
    private CtlrDataRepositoryActions nodeActions;
    private boolean loaded;

    public CtlrDataRepositoryManager(CtlrDataRepositoryActions nodeActions) {
        this.nodeActions = nodeActions;
    }

    public static File getConfFile() {
        String home = System.getProperty("server.home", "server");
        return new File(home, "conf" + File.separator + "dataengine" + File.separator + "data_repositories.json");
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        repositories.clear();
        File f = getConfFile();
        if (f.isFile()) {
            try {
                JSONArray arr = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < arr.length(); i++) {
                    repositories.add(new CtlrDataRepository(arr.getJSONObject(i)));
                }
            } catch (IOException e) {
                LOGGER.warning("Unable to read " + f + " : " + e);
            }
        }
        loaded = true;
    }

    /** Reads the repository list again from its file. */
    public synchronized void reload() {
        loaded = false;
        load();
    }

    private synchronized void save() throws IOException {
        File f = getConfFile();
        f.getParentFile().mkdirs();
        JSONArray arr = new JSONArray();
        for (CtlrDataRepository r : repositories) {
            arr.put(r.conf());
        }
        Files.write(f.toPath(), arr.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    public CtlrDataRepositoryActions nodeActions() {
        return nodeActions;
    }

    void setNodeActions(CtlrDataRepositoryActions nodeActions) {
        this.nodeActions = nodeActions;
    }

    /** The repository of that name (any case), or the one whose legacy table it is; null if none. */
    public synchronized CtlrDataRepository getDataRepositoryIfExists(String name) {
        load();
        if (name == null) {
            return null;
        }
        for (CtlrDataRepository r : repositories) {
            if (r.getRepositoryName().equalsIgnoreCase(name)) {
                return r;
            }
        }
        return getDataRepositoryByLegacyName(name);
    }

    public CtlrDataRepository getDataRepository(String name) throws Exception {
        CtlrDataRepository r = getDataRepositoryIfExists(name);
        if (r == null) {
            throw new Exception("No data repository named '" + name + "'");
        }
        return r;
    }

    public synchronized CtlrDataRepository getDataRepositoryByLegacyName(String legacyName) {
        load();
        if (legacyName == null) {
            return null;
        }
        for (CtlrDataRepository r : repositories) {
            if (r.getLegacyTableName().equalsIgnoreCase(legacyName)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The repository for a table of a repository: the table itself, or the repository's name followed by
     * "_" and a suffix ("AdapLogonAudit_5"). The longest matching name wins; null if none.
     */
    public synchronized CtlrDataRepository getDataRepositoryWithPrefixIfExists(String tableName) {
        load();
        if (tableName == null) {
            return null;
        }
        CtlrDataRepository exact = getDataRepositoryIfExists(tableName);
        if (exact != null) {
            return exact;
        }
        String t = tableName.toLowerCase();
        CtlrDataRepository best = null;
        for (CtlrDataRepository r : repositories) {
            for (String n : new String[]{r.getRepositoryName().toLowerCase(), r.getLegacyTableName().toLowerCase()}) {
                if (t.startsWith(n + "_") && (best == null || n.length() > best.getRepositoryName().length())) {
                    best = r;
                }
            }
        }
        return best;
    }

    public synchronized List<CtlrDataRepository> getDataRepositories() {
        load();
        return new ArrayList<>(repositories);
    }

    public synchronized JSONArray getDataRepositoriesAsJSON() {
        load();
        JSONArray arr = new JSONArray();
        for (CtlrDataRepository r : repositories) {
            arr.put(r.toJSON());
        }
        return arr;
    }

    /**
     * Merges each given object into the repository its "repository_name" names; a key with a JSON null
     * value is removed. A name not in the list adds a repository. Returns true once the list is saved.
     */
    public synchronized boolean updateDataRepository(JSONArray changes) throws Exception {
        load();
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            String name = change.getString("repository_name");
            CtlrDataRepository target = null;
            for (CtlrDataRepository r : repositories) {
                if (r.getRepositoryName().equalsIgnoreCase(name)) {
                    target = r;
                }
            }
            if (target == null) {
                target = new CtlrDataRepository(new JSONObject().put("repository_name", name));
                repositories.add(target);
            }
            JSONObject conf = target.conf();
            for (String key : change.keySet()) {
                if (change.isNull(key)) {
                    conf.remove(key);
                } else {
                    conf.put(key, change.get(key));
                }
            }
        }
        save();
        return true;
    }

    /** Sets how many days an archive loaded back into the engine stays, on every repository. */
    public synchronized boolean updateDRArchiveLoadedRetentionDays(int days) throws Exception {
        load();
        for (CtlrDataRepository r : repositories) {
            r.conf().put("block_archive_loaded_retention_days", days);
        }
        save();
        return true;
    }

    /** Sets a meta value on every repository that lacks it. */
    synchronized boolean addMetaValue(String key, Object defaultValue) throws Exception {
        load();
        for (CtlrDataRepository r : repositories) {
            if (!r.conf().has(key)) {
                r.conf().put(key, defaultValue);
            }
        }
        save();
        return true;
    }

    synchronized boolean setMetaValue(String key, Object value) throws Exception {
        load();
        for (CtlrDataRepository r : repositories) {
            r.conf().put(key, value);
        }
        save();
        return true;
    }

    static CtlrDataRepositoryManager current() {
        return DE.DR();
    }
}
