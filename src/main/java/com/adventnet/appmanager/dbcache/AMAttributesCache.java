package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Attribute look-ups by kind: availability (AM_ATTRIBUTES.TYPE 1) and health (2), and whether
 * they belong to a component of a monitor (second level: AM_ATTRIBUTES_EXT.ATTRIBUTE_LEVEL 2).
 */
public class AMAttributesCache
{
    /** The id of the type's availability attribute, as text ("-1" when it has none). */
    public static String getAvailabilityId(String resourceType)
    {
        return String.valueOf(AttributesGlobalCache.getAvailabilityId(resourceType));
    }

    /** The id of the type's attribute of that name, as text, null when there is none. */
    public static String getAttributeId(String attribute, String resourceType)
    {
        return DBUtil.getSingleValue("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE=? AND RESOURCETYPE=?", attribute, resourceType);//No I18N
    }

    public static boolean isHealthAttribute(long attributeId)
    {
        return AttributesGlobalCache.getAttributeType(attributeId) == 2;
    }

    public static boolean isSecondaryLevelHealthAttribute(long attributeId)
    {
        return isHealthAttribute(attributeId) && isSecondLevel(attributeId);
    }

    public static boolean isSecondaryLevelAvailAttribute(long attributeId)
    {
        return AttributesGlobalCache.isAvailabilityId(attributeId) && isSecondLevel(attributeId);
    }

    private static boolean isSecondLevel(long attributeId)
    {
        return "2".equals(DBUtil.getSingleValue("SELECT ATTRIBUTE_LEVEL FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID=?", attributeId));//No I18N
    }
}
