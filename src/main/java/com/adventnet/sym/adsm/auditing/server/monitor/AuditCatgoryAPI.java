/*
 * Loads all audit categories once, on the first call to getCategories, and keeps them in memory;
 * nothing in this class reloads them. The load reads the variables, their category mapping and the
 * categories in full. It orders the categories by priority and then by id, and builds each
 * Category with its split class lists and its variables. getCategoryObject and the type filter
 * both read from this cached map.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The audit categories, read once from AUDCategories (ordered by PRIORITY_ID) with their
 * variables (the AUDRuleVariables rows that AUDEvtVarActionMapping maps to the category).
 */
public class AuditCatgoryAPI {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");
    private static final AuditCatgoryAPI INSTANCE = new AuditCatgoryAPI();

    /**
     * Volatile so that a thread that sees the map set also sees it fully built; it is only set
     * inside the lock.
     */
    private volatile LinkedHashMap<Long, Category> categories;

    private AuditCatgoryAPI() {
    }

    public static AuditCatgoryAPI getInstance() {
        return INSTANCE;
    }

    public Category getCategoryObject(Object categoryId) {
        // The id is parsed from its text, so Integer, Long and numeric String ids find the same
        // category; an unknown id gives null.
        return categoryId == null ? null : (Category) getCategories().get(Long.valueOf(categoryId.toString()));
    }

    /** All categories, category id to Category, in priority order. */
    public LinkedHashMap getCategories() {
        LinkedHashMap<Long, Category> map = categories;
        if (map == null) {
            // Checked again under the lock so that two first callers load only once.
            synchronized (this) {
                if (categories == null) {
                    categories = load();
                }
                map = categories;
            }
        }
        return map;
    }

    /** The categories of one type, in priority order. */
    public LinkedHashMap getCategories(int categoryType) {
        // A new map is built on each call, and categories with no type never match.
        LinkedHashMap<Long, Category> result = new LinkedHashMap<>();
        for (Map.Entry<Long, Category> entry : ((LinkedHashMap<Long, Category>) getCategories()).entrySet()) {
            Integer type = entry.getValue().getCategoryType();
            if (type != null && type == categoryType) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    private LinkedHashMap<Long, Category> load() {
        LinkedHashMap<Long, Category> map = new LinkedHashMap<>();
        try {
            DataObject variablesDO = DataObjectUtill.getDataObjectFromCriteria("AUDRuleVariables", null);
            DataObject mappingDO = DataObjectUtill.getDataObjectFromCriteria("AUDEvtVarActionMapping", null);
            DataObject categoryDO = DataObjectUtill.getDataObjectFromCriteria("AUDCategories", null);
            TreeMap<String, Row> ordered = new TreeMap<>();
            Iterator<?> rows = categoryDO.getRows("AUDCategories");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Object priority = row.get("PRIORITY_ID");
                // A missing priority sorts after every set one.
                long p = priority == null ? Long.MAX_VALUE / 2 : Long.parseLong(priority.toString());
                // Both numbers are zero-padded to 20 digits so that text order is numeric order:
                // priority 3 with id 12 gives 00000000000000000003_00000000000000000012, which
                // sorts before priority 10. Equal priorities fall back to the category id.
                ordered.put(String.format("%020d_%020d", p, (Long) row.get("CATEGORY_ID")), row);
            }
            for (Row row : ordered.values()) {
                Long categoryId = (Long) row.get("CATEGORY_ID");
                String select = (String) row.get("SELECT_OBJECT_CLASSES");
                Object show = row.get("SHOW_SELECT_OBJECTS");
                Object type = row.get("CATEGORY_TYPE");
                // SHOW_SELECT_OBJECTS is true only for a value whose text is "true" in any case; a
                // missing type stays null.
                Category category = new Category(categoryId, (String) row.get("CATEGORY_NAME"),
                        type == null ? null : Integer.valueOf(type.toString()),
                        (String) row.get("LISTENER_CLASS"), (String) row.get("RESULT_OBJECT_CLASS"),
                        split(select),
                        show != null && Boolean.parseBoolean(show.toString()),
                        (String) row.get("TABLE_NAME"), split((String) row.get("SCHEMA_CLASSES")),
                        getVariables(categoryId, mappingDO, variablesDO));
                map.put(categoryId, category);
            }
        } catch (Exception e) {
            // A failed read leaves the categories built so far, possibly none, and getCategories
            // caches that map.
            LOGGER.log(Level.WARNING, "Unable to read the audit categories", e);
        }
        return map;
    }

    private static String[] split(String list) {
        // A null or blank list gives null, not an empty array; " a , b " gives [a, b].
        return list == null || list.trim().isEmpty() ? null : list.trim().split("\\s*,\\s*");
    }

    private ArrayList getVariables(Long categoryId, DataObject mappingDO, DataObject variablesDO) throws Exception {
        LinkedHashSet<Object> variableIds = new LinkedHashSet<>();
        Iterator<?> mappings = mappingDO.getRows("AUDEvtVarActionMapping");
        while (mappings.hasNext()) {
            Row mapping = (Row) mappings.next();
            // A category's variable ids are gathered from the mapping rows, with a repeated id
            // kept once.
            if (categoryId.equals(mapping.get("CATEGORY_ID"))) {
                variableIds.add(mapping.get("VARIABLE_ID"));
            }
        }
        ArrayList<Hashtable<String, Object>> variables = new ArrayList<>();
        Iterator<?> rows = variablesDO.getRows("AUDRuleVariables");
        // Variables follow the order of the AUDRuleVariables rows, not the mapping order; both
        // full data objects are scanned for each category.
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            if (!variableIds.contains(row.get("VARIABLE_ID"))) {
                continue;
            }
            Hashtable<String, Object> variable = new Hashtable<>();
            for (String column : new String[] {"VARIABLE_ID", "VARIABLE_NAME", "VARIABLE_DISPLAY_NAME", "VARIABLE_DATATYPE", "INPUT_TYPE"}) {
                Object value = row.get(column);
                // Only the five listed columns are copied, and each is left out when null.
                if (value != null) {
                    variable.put(column, value);
                }
            }
            variables.add(variable);
        }
        return variables;
    }
}
