/*
 * Flattens two Group Policy report XML files into maps of settings and diffs them, giving per-path
 * added, modified and removed settings or changed link states. settings and collect turn a file
 * into a map from policy path to setting name to trimmed text, skipping the LinksTo, ReadTime and
 * ModifiedTime subtrees. links, by contrast, reads only the LinksTo elements. compareGPO walks the
 * new map for additions and modifications, then the old map for removals, and add files each
 * change under the id GPOPolicyPathAPI assigns to its path. Both comparisons treat a null or
 * missing old file as an empty earlier version.
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Compares two versions of a Group Policy report XML. Each leaf element is a setting: its path (the
 * element names above it, e.g. Computer/ExtensionData/Extension/Account) is the policy path and its
 * name the setting's name. Settings only in the new file are added, only in the old one removed,
 * in both with other text modified.
 */
public class GPOComparator {

    private static final GPOComparator INSTANCE = new GPOComparator();

    private GPOComparator() {
    }

    public static GPOComparator getInstance() {
        return INSTANCE;
    }

    /** Policy path id to the changed settings (CHANGE_TYPE, CHANGE_TYPE_TEXT, SETTING_NAME, SETTING_OLD_VALUE, SETTING_NEW_VALUE). */
    public HashMap compareGPO(String newFile, String oldFile, String domainName) throws Exception {
        Map<String, Map<String, String>> current = settings(newFile);
        // When no earlier file exists, the old map is empty and every setting of the new file is
        // reported as added.
        Map<String, Map<String, String>> previous = oldFile == null || !new File(oldFile).exists() ? new LinkedHashMap<>() : settings(oldFile);
        HashMap<Long, ArrayList<HashMap<String, Object>>> changes = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> path : current.entrySet()) {
            Map<String, String> old = previous.getOrDefault(path.getKey(), new LinkedHashMap<>());
            for (Map.Entry<String, String> setting : path.getValue().entrySet()) {
                String oldValue = old.get(setting.getKey());
                // Stored values are trimmed text and never null, so a null here means the setting
                // was absent before.
                if (oldValue == null) {
                    add(changes, path.getKey(), setting.getKey(), GPOUtil.GP_SETTING_ADDED, null, setting.getValue());
                } else if (!oldValue.equals(setting.getValue())) {
                    add(changes, path.getKey(), setting.getKey(), GPOUtil.GP_SETTING_MODIFIED, oldValue, setting.getValue());
                }
            }
        }
        // This second pass over the old version finds settings that vanished. A removed setting
        // gets "-" as its new value, while an added one gets null as its old value.
        for (Map.Entry<String, Map<String, String>> path : previous.entrySet()) {
            Map<String, String> now = current.getOrDefault(path.getKey(), new LinkedHashMap<>());
            for (Map.Entry<String, String> setting : path.getValue().entrySet()) {
                if (!now.containsKey(setting.getKey())) {
                    add(changes, path.getKey(), setting.getKey(), GPOUtil.GP_SETTING_REMOVED, setting.getValue(), "-");
                }
            }
        }
        return changes;
    }

    /** The links (LinksTo: SOMPath and Enabled) whose state differs between the versions, as "path: old -> new". */
    public ArrayList compareGPOForLink(String newFile, String oldFile) throws Exception {
        Map<String, String> current = links(newFile);
        Map<String, String> previous = oldFile == null || !new File(oldFile).exists() ? new LinkedHashMap<>() : links(oldFile);
        ArrayList<String> changed = new ArrayList<>();
        for (Map.Entry<String, String> link : current.entrySet()) {
            String old = previous.get(link.getKey());
            // A link present in only one version is not reported, only a changed Enabled text. For
            // example, an OU path mapped to true before and to false now gives "path: true ->
            // false".
            if (old != null && !old.equals(link.getValue())) {
                changed.add(link.getKey() + ": " + old + " -> " + link.getValue());
            }
        }
        return changed;
    }

    private static void add(HashMap<Long, ArrayList<HashMap<String, Object>>> changes, String path, String name, int type,
                            String oldValue, String newValue) throws Exception {
        HashMap<String, Object> setting = new HashMap<>();
        setting.put("CHANGE_TYPE", type);
        setting.put("CHANGE_TYPE_TEXT", GPOUtil.getChangeText(type));
        setting.put("SETTING_NAME", name);
        setting.put("SETTING_OLD_VALUE", oldValue);
        setting.put("SETTING_NEW_VALUE", newValue);
        // Changes are grouped by policy path id, and asking for the id of a path not seen before
        // numbers it in the database.
        changes.computeIfAbsent(GPOPolicyPathAPI.getInstance().getPolicyPathId(path), k -> new ArrayList<>()).add(setting);
    }

    private static Map<String, Map<String, String>> settings(String file) throws Exception {
        Map<String, Map<String, String>> settings = new LinkedHashMap<>();
        Document document = XMLParserUtil.parse(file);
        collect(document.getDocumentElement(), "", settings);
        return settings;
    }

    private static void collect(Element element, String path, Map<String, Map<String, String>> settings) {
        // The local name is null for nodes built without namespace support, and the node name then
        // stands in.
        String name = element.getLocalName() == null ? element.getNodeName() : element.getLocalName();
        // These subtrees are left out of the settings, so link changes and read or modification
        // times never show up as setting changes.
        if (name.equals("LinksTo") || name.equals("ReadTime") || name.equals("ModifiedTime")) {
            return;
        }
        NodeList children = element.getChildNodes();
        boolean leaf = true;
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                leaf = false;
                // The path passed down includes this element's name, so a leaf is filed under the
                // names of all its ancestors. For
                // <GPO><Computer><Enabled>true</Enabled></Computer></GPO>, the setting Enabled
                // lands under GPO/Computer.
                collect((Element) children.item(i), path.isEmpty() ? name : path + "/" + name, settings);
            }
        }
        if (leaf) {
            Map<String, String> atPath = settings.computeIfAbsent(path, k -> new LinkedHashMap<>());
            String key = name;
            // Repeated leaf names at one path are told apart by order, as Account, Account (2),
            // Account (3). As a result, reordered siblings compare as modified values.
            for (int n = 2; atPath.containsKey(key); n++) {
                key = name + " (" + n + ")";
            }
            // Text is trimmed, so differences only in surrounding whitespace count as unchanged.
            atPath.put(key, element.getTextContent().trim());
        }
    }

    private static Map<String, String> links(String file) throws Exception {
        Map<String, String> links = new LinkedHashMap<>();
        // The "*" namespace matches LinksTo in any namespace, wherever it sits in the document.
        NodeList linkNodes = XMLParserUtil.parse(file).getElementsByTagNameNS("*", "LinksTo");
        for (int i = 0; i < linkNodes.getLength(); i++) {
            String somPath = null;
            String enabled = null;
            NodeList children = linkNodes.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                String name = children.item(j).getLocalName();
                if ("SOMPath".equals(name)) {
                    somPath = children.item(j).getTextContent().trim();
                } else if ("Enabled".equals(name)) {
                    enabled = children.item(j).getTextContent().trim();
                }
            }
            // A link without a SOMPath is dropped. A repeated SOMPath keeps the last Enabled text,
            // which is null when that link has no Enabled element.
            if (somPath != null) {
                links.put(somPath, enabled);
            }
        }
        return links;
    }
}
