package com.adventnet.sym.adsm.common.server.schema;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The directory schema the product knows: classes and attributes by schemaIDGUID (lower case,
 * without braces), LDAP display name or common name. It is kept in table ADSchemaObjects
 * (SCHEMA_ID_GUID, LDAP_DISPLAY_NAME, COMMON_NAME, IS_CLASS, ATTRIBUTES, CATEGORY_ID), which
 * SchemaUpdate fills from the domains.
 */
public class SchemaAPI
{
    private static final Logger LOGGER = Logger.getLogger(SchemaAPI.class.getName());
    static final String TABLE = "ADSchemaObjects";
    /**
     * The classes of the configuration partition; the index is the configuration sub-category
     * stored with their events.
     */
    private static final List<String> CONFIGURATION_CLASSES = Arrays.asList("site", "subnet", "sitelink", "sitelinkbridge",
        "server", "ntdsdsa", "ntdsconnection", "crossref", "intersitetransport", "ntdssitesettings");
    /** The access rights of directory objects (Windows ADS_RIGHT names), for rule choices. */
    private static final Object[][] ACCESS_RIGHTS = {
        {0x1, "ADS_RIGHT_DS_CREATE_CHILD"}, {0x2, "ADS_RIGHT_DS_DELETE_CHILD"}, {0x4, "ADS_RIGHT_ACTRL_DS_LIST"},
        {0x8, "ADS_RIGHT_DS_SELF"}, {0x10, "ADS_RIGHT_DS_READ_PROP"}, {0x20, "ADS_RIGHT_DS_WRITE_PROP"},
        {0x40, "ADS_RIGHT_DS_DELETE_TREE"}, {0x80, "ADS_RIGHT_DS_LIST_OBJECT"}, {0x100, "ADS_RIGHT_DS_CONTROL_ACCESS"},
        {0x10000, "ADS_RIGHT_DELETE"}, {0x20000, "ADS_RIGHT_READ_CONTROL"}, {0x40000, "ADS_RIGHT_WRITE_DAC"},
        {0x80000, "ADS_RIGHT_WRITE_OWNER"}
    };

    private static volatile SchemaAPI instance = null;

    private final Map<String, SchemaClass> classesByGuid = new ConcurrentHashMap<String, SchemaClass>();
    private final Map<String, SchemaClass> classesByName = new ConcurrentHashMap<String, SchemaClass>();
    private final Map<String, Attribute> attributesByGuid = new ConcurrentHashMap<String, Attribute>();
    private final Map<String, Attribute> attributesByName = new ConcurrentHashMap<String, Attribute>();

    private SchemaAPI()
    {
        reload();
    }

    public static SchemaAPI getInstance()
    {
        if (instance == null)
        {
            synchronized (SchemaAPI.class)
            {
                if (instance == null)
                {
                    instance = new SchemaAPI();
                }
            }
        }
        return instance;
    }

    /** "{BF967ABA-...}" and "%{bf967aba-...}" give "bf967aba-...". */
    static String normalize(String key)
    {
        if (key == null)
        {
            return null;
        }
        return key.trim().replace("%", "").replace("{", "").replace("}", "").toLowerCase();
    }

    /** Reads the schema table again. */
    public synchronized void reload()
    {
        classesByGuid.clear();
        classesByName.clear();
        attributesByGuid.clear();
        attributesByName.clear();
        try
        {
            DataObject dobj = DataAccess.get(TABLE, (Criteria) null);
            Iterator rows = dobj.getRows(TABLE);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                String guid = normalize((String) row.get("SCHEMA_ID_GUID"));
                String ldapName = (String) row.get("LDAP_DISPLAY_NAME");
                String cn = (String) row.get("COMMON_NAME");
                if (Boolean.TRUE.equals(row.get("IS_CLASS")) || "true".equalsIgnoreCase(String.valueOf(row.get("IS_CLASS"))))
                {
                    ArrayList<String> attributes = new ArrayList<String>();
                    String list = (String) row.get("ATTRIBUTES");
                    if (list != null)
                    {
                        for (String attribute : list.split(","))
                        {
                            if (!attribute.trim().isEmpty())
                            {
                                attributes.add(normalize(attribute));
                            }
                        }
                    }
                    addClass(new SchemaClass(guid, ldapName, cn, attributes));
                }
                else
                {
                    Object category = row.get("CATEGORY_ID");
                    addAttribute(new Attribute(guid, ldapName, cn, category == null ? null : Long.valueOf(category.toString())));
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the directory schema", e);
        }
    }

    void addClass(SchemaClass schemaClass)
    {
        if (schemaClass.getSchemaIdGuid() != null)
        {
            classesByGuid.put(schemaClass.getSchemaIdGuid(), schemaClass);
        }
        if (schemaClass.getLdapDisplayName() != null)
        {
            classesByName.put(schemaClass.getLdapDisplayName().toLowerCase(), schemaClass);
        }
        if (schemaClass.getCommonName() != null)
        {
            classesByName.putIfAbsent(schemaClass.getCommonName().toLowerCase(), schemaClass);
        }
    }

    void addAttribute(Attribute attribute)
    {
        if (attribute.getSchemaIdGuid() != null)
        {
            attributesByGuid.put(attribute.getSchemaIdGuid(), attribute);
        }
        if (attribute.getLdapDisplayName() != null)
        {
            attributesByName.put(attribute.getLdapDisplayName().toLowerCase(), attribute);
        }
        if (attribute.getCommonName() != null)
        {
            attributesByName.putIfAbsent(attribute.getCommonName().toLowerCase(), attribute);
        }
    }

    /** The class by schemaIDGUID, LDAP display name or common name; null when unknown. */
    public SchemaClass getSchemaClass(String key)
    {
        String normalized = normalize(key);
        if (normalized == null)
        {
            return null;
        }
        SchemaClass schemaClass = classesByGuid.get(normalized);
        return schemaClass != null ? schemaClass : classesByName.get(normalized);
    }

    /** The attribute by schemaIDGUID, LDAP display name or common name; null when unknown. */
    public Attribute getAttribute(String key)
    {
        String normalized = normalize(key);
        if (normalized == null)
        {
            return null;
        }
        Attribute attribute = attributesByGuid.get(normalized);
        return attribute != null ? attribute : attributesByName.get(normalized);
    }

    /** The attribute's common name; the given name when the schema lacks it. */
    public String getAttributeCommonName(String key)
    {
        Attribute attribute = getAttribute(key);
        return attribute != null && attribute.getCommonName() != null ? attribute.getCommonName() : key;
    }

    /** The category of the attribute, or null. */
    public Long getAttributeCategoryId(String key)
    {
        Attribute attribute = getAttribute(key);
        return attribute == null ? null : attribute.getCategoryId();
    }

    /** The schemaIDGUIDs of the known classes. */
    public Set<String> getSchemas()
    {
        return classesByGuid.keySet();
    }

    /** The configuration sub-category of the class (by name or GUID), -1 when it is none. */
    public int isConfigurationClass(String key)
    {
        if (key == null)
        {
            return -1;
        }
        int index = CONFIGURATION_CLASSES.indexOf(key.toLowerCase());
        if (index < 0)
        {
            SchemaClass schemaClass = getSchemaClass(key);
            if (schemaClass != null && schemaClass.getLdapDisplayName() != null)
            {
                index = CONFIGURATION_CLASSES.indexOf(schemaClass.getLdapDisplayName().toLowerCase());
            }
        }
        return index;
    }

    /** As isConfigurationClass(String), the value being of the given kind (ldapDisplayName ...). */
    public int isConfigurationClass(String value, String keyType)
    {
        return isConfigurationClass(value);
    }

    /**
     * The access rights offered for the category's rules: ACCESS_MASK (hex), DISPLAY_NAME and
     * VISIBLE.
     */
    public ArrayList getAccessMaskList(Long categoryId)
    {
        ArrayList<Properties> list = new ArrayList<Properties>();
        for (Object[] right : ACCESS_RIGHTS)
        {
            Properties props = new Properties();
            props.setProperty("ACCESS_MASK", "0x" + Integer.toHexString((Integer) right[0]));
            props.setProperty("DISPLAY_NAME", (String) right[1]);
            props.setProperty("VISIBLE", "true");
            list.add(props);
        }
        return list;
    }
}
