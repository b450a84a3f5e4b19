package com.adventnet.sym.adsm.common.server.schema;

import java.util.ArrayList;

/**
 * A class of the directory schema (a classSchema object) with the schemaIDGUIDs of the
 * attributes its objects may hold.
 */
public class SchemaClass
{
    private final String schemaIdGuid;
    private final String ldapDisplayName;
    private final String commonName;
    private final ArrayList<String> attributeList;

    public SchemaClass(String schemaIdGuid, String ldapDisplayName, String commonName, ArrayList<String> attributeList)
    {
        this.schemaIdGuid = schemaIdGuid;
        this.ldapDisplayName = ldapDisplayName;
        this.commonName = commonName;
        this.attributeList = attributeList;
    }

    public String getSchemaIdGuid()
    {
        return schemaIdGuid;
    }

    public String getLdapDisplayName()
    {
        return ldapDisplayName;
    }

    /** The cn of the class, as "Group-Policy-Container". */
    public String getCommonName()
    {
        return commonName;
    }

    /** The cn in words, as "Group Policy Container". */
    public String getCommonDisplayName()
    {
        return commonName == null ? ldapDisplayName : commonName.replace('-', ' ');
    }

    /** The schemaIDGUIDs of the class's attributes. */
    public ArrayList<String> getAttributeList()
    {
        return attributeList;
    }
}
