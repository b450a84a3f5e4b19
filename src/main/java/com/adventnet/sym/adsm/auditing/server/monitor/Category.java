package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.sym.adsm.auditing.server.category.DefaultCategoryListener;
import com.adventnet.sym.adsm.auditing.server.category.EventCategoryListener;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An audit category (a row of AUDCategories): its name (a resource key), type (1 AD, 2 file server,
 * 3 member server, ...), the listener class that builds its report rows, the object class of its
 * results and the object classes a report profile may select, and its event variables.
 */
public class Category {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");

    private final Long id;
    private final String name;
    private final Integer categoryType;
    private final String listenerClassName;
    private final String resultObjectClass;
    private final String[] selectObjectClasses;
    private final boolean showSelectObjects;
    private final String tableName;
    private final String[] schemaClasses;
    private final ArrayList variablesList;
    private EventCategoryListener categoryListener;

    Category(Long id, String name, Integer categoryType, String listenerClassName, String resultObjectClass,
             String[] selectObjectClasses, boolean showSelectObjects, String tableName, String[] schemaClasses,
             ArrayList variablesList) {
        this.id = id;
        this.name = name;
        this.categoryType = categoryType;
        this.listenerClassName = listenerClassName;
        this.resultObjectClass = resultObjectClass;
        this.selectObjectClasses = selectObjectClasses;
        this.showSelectObjects = showSelectObjects;
        this.tableName = tableName;
        this.schemaClasses = schemaClasses == null ? new String[0] : schemaClasses;
        this.variablesList = variablesList;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getCategoryType() {
        return categoryType;
    }

    /** Hashtables of the category's variables (VARIABLE_ID, VARIABLE_NAME, VARIABLE_DISPLAY_NAME, VARIABLE_DATATYPE, INPUT_TYPE). */
    public ArrayList getVariablesList() {
        return variablesList;
    }

    /** The report table that the category's events are stored in. */
    public String getTableName() {
        return tableName;
    }

    /** The directory schema classes whose objects the category's events are about. */
    public String[] getCategorySchemaClasses() {
        return schemaClasses;
    }

    public boolean getShowSelectObjects() {
        return showSelectObjects;
    }

    /**
     * The listener named by the category, created once; a missing or unloadable class falls back to
     * the default listener, which builds rows from the event-variable mapping alone.
     */
    public synchronized EventCategoryListener getCategoryListener() {
        if (categoryListener == null) {
            if (listenerClassName != null && !listenerClassName.trim().isEmpty()) {
                String className = listenerClassName.contains(".") ? listenerClassName
                        : "com.adventnet.sym.adsm.auditing.server.category." + listenerClassName;
                try {
                    categoryListener = (EventCategoryListener) Class.forName(className).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Unable to load the listener " + className + " of category " + id, e);
                }
            }
            if (categoryListener == null) {
                categoryListener = new DefaultCategoryListener();
            }
        }
        return categoryListener;
    }

    public ObjectClass getResultObjectClass() {
        return DirectoryObjectAPI.getInstance().getObjectClass(resultObjectClass == null ? "domainDNS" : resultObjectClass);
    }

    public ObjectClass[] getCategorySelectObjects() {
        if (selectObjectClasses == null) {
            return null;
        }
        ArrayList<ObjectClass> objectClasses = new ArrayList<>();
        for (String objectClass : selectObjectClasses) {
            ObjectClass oc = DirectoryObjectAPI.getInstance().getObjectClass(objectClass.trim());
            if (oc != null) {
                objectClasses.add(oc);
            }
        }
        return objectClasses.toArray(new ObjectClass[0]);
    }
}
