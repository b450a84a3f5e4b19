/*
 * Holds one directory attribute as SchemaAPI reads it from ADSchemaObjects: its normalized
 * schemaIDGUID, LDAP display name, common name and category, all set once in the constructor.
 */
package com.adventnet.sym.adsm.common.server.schema;

/**
 * An attribute of the directory schema (an attributeSchema object).
 */
public class Attribute
{
    private final String schemaIdGuid;
    private final String ldapDisplayName;
    private final String commonName;
    /**
     * Parsed from CATEGORY_ID; null when the row has none, and getAttributeCategoryId returns that
     * null as it is.
     */
    private final Long categoryId;

    public Attribute(String schemaIdGuid, String ldapDisplayName, String commonName, Long categoryId)
    {
        this.schemaIdGuid = schemaIdGuid;
        this.ldapDisplayName = ldapDisplayName;
        this.commonName = commonName;
        this.categoryId = categoryId;
    }

    public String getSchemaIdGuid()
    {
        return schemaIdGuid;
    }

    public String getLdapDisplayName()
    {
        return ldapDisplayName;
    }

    /** The cn of the attribute, as "NT-Security-Descriptor". */
    public String getCommonName()
    {
        return commonName;
    }

    public Long getCategoryId()
    {
        return categoryId;
    }
}
