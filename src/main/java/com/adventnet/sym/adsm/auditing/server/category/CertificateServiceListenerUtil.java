package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.delegation.DelegationConstants;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificateServiceListenerUtil {

    private static volatile CertificateServiceListenerUtil instance;
    private static final ADAPObjectCacheAPI ADAP_OBJECT_CACHE_API = ADAPObjectCacheAPI.getInstance();
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    private final HashMap<String, HashMap<String, Long>> certExtensionsWithFlags = new HashMap<>();
    private final HashMap<String, String> extensionOIDs = new HashMap<>();
    private final HashMap<String, HashMap<String, String>> certificateTemplateOIDs = new HashMap<>();
    private final HashMap<Integer, String> propertyNames = new HashMap<>();

    private final Object extensionNameLock = new Object();
    private final Object propertyNamesLock = new Object();
    private final Object certExtensionsWithFlagsLock = new Object();
    private final Object certOIDNameLock = new Object();

    private CertificateServiceListenerUtil() {
    }

    public static CertificateServiceListenerUtil getInstance() {
        if (instance == null) {
            synchronized (CertificateServiceListenerUtil.class) {
                if (instance == null) {
                    instance = new CertificateServiceListenerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Get the value for the property
     * @param jsonArr the array contains the values
     * @param jsonObj the object for which the value is obtained
     * @return value of jsonObj in jsonArr
     */
    protected static String getIfContains(JSONArray jsonArr, JSONObject jsonObj) {

        for(int idx = 0; idx < jsonArr.length(); idx++) {

            final JSONObject objInArr = (JSONObject) jsonArr.get(idx);
            if(objInArr.get("PROPERTY_NAME").toString().equalsIgnoreCase(jsonObj.get("PROPERTY_NAME").toString())) {
                return objInArr.get("PROPERTY_VALUE").toString();
            }
        }
        return "-";
    }

    /**
     * Load certificate template flag names and values from database
     */
    private void checkAndLoadCertExtensionWithFlags() {
        final HashMap<String, Long> flagsProp = new HashMap<>();
        final HashMap<String, Long> keySpecProp = new HashMap<>();
        final HashMap<String, Long> enrollProp = new HashMap<>();
        final HashMap<String, Long> privateProp = new HashMap<>();
        final HashMap<String, Long> nameProp = new HashMap<>();

        try {
            if (!certExtensionsWithFlags.isEmpty()) {
                return;
            }
            synchronized (certExtensionsWithFlagsLock) {
                if (!certExtensionsWithFlags.isEmpty()) {
                    return;
                }
                String tableName = "AUDCertExtFlag";
                final DataObject dObj = CommonUtil.getPersistenceLite().get(tableName, (Criteria) null);
                if (dObj.size(tableName) > 0) {
                    for (Iterator<?> iterator = dObj.getRows(tableName); iterator.hasNext();) {
                        final Row propRow = (Row) iterator.next();

                        final String flagName = (String) propRow.get("CERT_FLAG_NAME");
                        final Long flagValue = (Long) propRow.get("CERT_FLAG_VALUE");
                        final String attribute = (String) propRow.get("CERT_ATTRIBUTE");

                        if (attribute.equalsIgnoreCase("FLAGS")) {
                            flagsProp.put(flagName, flagValue);
                        } else if (attribute.equalsIgnoreCase("ENROLL")) {
                            enrollProp.put(flagName, flagValue);
                        } else if (attribute.equalsIgnoreCase("KEYSPEC")) {
                            keySpecProp.put(flagName, flagValue);
                        } else if (attribute.equalsIgnoreCase("NAME")) {
                            nameProp.put(flagName, flagValue);
                        } else if(attribute.equalsIgnoreCase("PRIVATE")) {
                            privateProp.put(flagName, flagValue);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        certExtensionsWithFlags.put("flags", flagsProp);
        certExtensionsWithFlags.put("pKIDefaultKeySpec", keySpecProp);
        certExtensionsWithFlags.put("msPKI-Enrollment-Flag", enrollProp);
        certExtensionsWithFlags.put("msPKI-Private-Key-Flag", privateProp);
        certExtensionsWithFlags.put("msPKI-Certificate-Name-Flag", nameProp);
    }

    /**
     * Load certificate property names from database
     */
    private void checkAndLoadPropertyNames() {
        try {
            if (propertyNames.isEmpty()) {

                synchronized (propertyNamesLock) {
                    if (propertyNames.isEmpty()) {
                        String tableName = "AUDCertProperty";
                        final DataObject dObj = CommonUtil.getPersistenceLite().get(tableName, (Criteria) null);
                        if (dObj.size(tableName) > 0) {
                            for (Iterator<?> iterator = dObj.getRows(tableName); iterator.hasNext();) {
                                final Row propRow = (Row) iterator.next();

                                final Integer propId = (Integer) propRow.get("CERT_PROP_ID");
                                final String propName = (String) propRow.get("CERT_PROP_NAME");
                                propertyNames.put(propId, propName);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    

    /**
     * Load certificate extension OIDs and names from database
     */
    private void checkAndLoadCertificateExtnOIDs() {
        try {

            if (extensionOIDs.isEmpty()) {

                synchronized (extensionNameLock) {

                    if (extensionOIDs.isEmpty()) {

                        String tableName = "AUDCertOID";
                        final Criteria criteria = new Criteria(Column.getColumn(tableName, "CERT_OID_TYPE"), "extension", 0);

                        final DataObject dObj = CommonUtil.getPersistenceLite().get(tableName, criteria);
                        if (dObj.size(tableName) > 0) {

                            for (Iterator<?> iterator = dObj.getRows(tableName); iterator.hasNext();) {
                                final Row propRow = (Row) iterator.next();

                                final String oid = (String) propRow.get("CERT_OID");
                                final String displayName = (String) propRow.get("CERT_NAME");

                                extensionOIDs.put(oid, displayName);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Load certificate template OIDs and names per domain from database
     */
    private void checkAndLoadCertificateTmplOIDs() {
        try {
            if (certificateTemplateOIDs.isEmpty()) {

                String tableName = "AUDCertOID";
                final Criteria criteria = new Criteria(Column.getColumn(tableName, "CERT_OID_TYPE"), "template", 0);

                final DataObject dObj = CommonUtil.getPersistenceLite().get(tableName, criteria);
                if (dObj.size(tableName) > 0) {

                    for (Iterator<?> iterator = dObj.getRows(tableName); iterator.hasNext();) {
                        final Row propRow = (Row) iterator.next();

                        final String oid = (String) propRow.get("CERT_OID");
                        final String displayName = (String) propRow.get("CERT_NAME");
                        final String domainName = (String) propRow.get("DOMAIN_NAME");

                        HashMap<String, String> templateOIDNameMap = certificateTemplateOIDs.get(domainName);
                        if (templateOIDNameMap == null) {
                            templateOIDNameMap = new HashMap<>();
                        }
                        templateOIDNameMap.put(oid, displayName);

                        certificateTemplateOIDs.put(domainName, templateOIDNameMap);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * To get the property name of the cert template attribute
     * @param propID the ID of the property
     * @return Property name of the given ID if present else null
     */
    protected String getPropertyName(final Integer propID) {
        checkAndLoadPropertyNames();
        final String propertyName = propertyNames.get(propID);
        return propertyName == null ? null : RB.getString(propertyName);
    }

    /**
     * Get certificate name from certificate template OID
     * @param oid The Certificate Template OID
     * @param domainName The domain name of the Certificate Template OID
     */
    protected String getCertificateName(String oid, String domainName) {
        String certTempName = oid;
        synchronized (certOIDNameLock) {
            checkAndLoadCertificateTmplOIDs();
            HashMap<String, String> templateOIDNameMap = certificateTemplateOIDs.get(domainName);
            if (templateOIDNameMap != null) {
                certTempName = templateOIDNameMap.get(oid);
            }
            if (certTempName != null && !certTempName.equalsIgnoreCase(oid)) {
                return certTempName;
            }

            try {
                final String configurationNamingContext = DomainDetailsAPI.getConfigurationNamingContext(domainName);
                final String searchFilter = "(&(objectClass=pKICertificateTemplate)(msPKI-Cert-Template-OID=" + escapeFilterValue(oid) + "))";
                final String searchBase = "CN=Certificate Templates,CN=Public Key Services,CN=Services," + configurationNamingContext;
                final ArrayList<String> attributesList = new ArrayList<>();
                attributesList.add("cn");
                final Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
                final ArrayList<?> certTemplate = ADHandler.getObjectsWithOutListener(domainDetails, searchBase, attributesList, searchFilter);

                if (certTemplate != null && !certTemplate.isEmpty()) {
                    final Properties prop = (Properties) certTemplate.get(0);
                    final ArrayList<?> commonName = (ArrayList<?>) prop.get("cn");
                    final String certName = (String) commonName.get(0);
                    if (certName != null && !certName.trim().isEmpty()) {
                        certTempName = certName;
                        final boolean isUpdated = updateTemplateToDB(certName, oid, domainName);
                        if (isUpdated) {
                            HashMap<String, String> tempNameOID = certificateTemplateOIDs.get(domainName);
                            if (tempNameOID == null) {
                                tempNameOID = new HashMap<>();
                            }
                            tempNameOID.put(oid, certTempName);
                            certificateTemplateOIDs.put(domainName, tempNameOID);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return certTempName;
        }
    }

    /**
     * Escape a value for use in an LDAP search filter (RFC 4515)
     * @param value the assertion value
     * @return the escaped value
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\u0000':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Persist Certificate Template OID into the database 
     * @param certName The Certificate Template Name
     * @param oid The Certificate Template OID
     * @param domainName The domain name of the Certificate Template OID
     * @return true if persistence is successful
     */
    private boolean updateTemplateToDB(String certName, String oid, String domainName) {
        try {
            final String tableName = "AUDCertOID";
            final Row row = new Row(tableName);
            row.set("CERT_OID", oid);
            row.set("CERT_NAME", certName);
            row.set("DOMAIN_NAME", domainName);
            row.set("CERT_OID_TYPE", "template");
            DataObject dObj = CommonUtil.getPersistenceLite().constructDataObject();
            dObj.addRow(row);
            CommonUtil.getPersistenceLite().add(dObj);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * To get the display name of a certificate extension
     * @param oid the oid of the extension
     * @return Extension name of the given OID if present else null
     */
    protected String getExtensionName(String oid) {
        checkAndLoadCertificateExtnOIDs();
        final String extensionName = extensionOIDs.get(oid);
        return extensionName == null ? null : RB.getString(extensionName);
    }

    /**
     * To get the attribute flag type for the given attribute name
     * 
     * @param name name of the attribute
     * @return attribute Flag Type
     */
    protected Integer getTemplateAttributeType(String name) {
        if(name.equalsIgnoreCase("flags") || name.equalsIgnoreCase("pKIDefaultKeySpec") || name.equalsIgnoreCase("msPKI-Enrollment-Flag") || name.equalsIgnoreCase("msPKI-Private-Key-Flag") || name.equalsIgnoreCase("msPKI-Certificate-Name-Flag")) {
            return 1;
        }
        if(name.equalsIgnoreCase("pKICriticalExtensions") || name.equalsIgnoreCase("pKIDefaultCSPs") || name.equalsIgnoreCase("pKIExtendedKeyUsage") || name.equalsIgnoreCase("msPKI-Supersede-Templates") || name.equalsIgnoreCase("msPKI-RA-Policies") || name.equalsIgnoreCase("msPKI-RA-Application-Policies") || name.equalsIgnoreCase("msPKI-Certificate-Policy") || name.equalsIgnoreCase("msPKI-Certificate-Application-Policy")) {
            return 2;
        }
        return -1;
    }

    /**
     * Get the attribute values name from the hex value of the attribute
     * 
     * @param key name of the attribute
     * @param val hex value of the attribute
     * @return value in human readable string format
     */
    protected String getAttrValuesFromHex(String key, String val) {
        // Template Server and Client Versions
        final LinkedHashMap<String,Long> tmplServerVersion = new LinkedHashMap<>();
        final LinkedHashMap<String,Long> tmplClientVersion = new LinkedHashMap<>();

        tmplServerVersion.put("TEMPLATE_SERVER_VER_THRESHOLD", 393216L);
        tmplServerVersion.put("TEMPLATE_SERVER_VER_WINBLUE", 327680L);
        tmplServerVersion.put("TEMPLATE_SERVER_VER_WIN8", 262144L);
        tmplServerVersion.put("TEMPLATE_SERVER_VER_2008R2", 196608L);
        tmplServerVersion.put("TEMPLATE_SERVER_VER_2008", 131072L);
        tmplServerVersion.put("TEMPLATE_SERVER_VER_2003", 65536L);
        tmplServerVersion.put("TEMPLATE_SERVER_VER_NONE", 0L);

        tmplClientVersion.put("TEMPLATE_CLIENT_VER_THRESHOLD", 100663296L);
        tmplClientVersion.put("TEMPLATE_CLIENT_VER_WINBLUE", 83886080L);
        tmplClientVersion.put("TEMPLATE_CLIENT_VER_WIN8", 67108864L);
        tmplClientVersion.put("TEMPLATE_CLIENT_VER_WIN7", 50331648L);
        tmplClientVersion.put("TEMPLATE_CLIENT_VER_VISTA", 33554432L);
        tmplClientVersion.put("TEMPLATE_CLIENT_VER_XP", 16777216L);
        tmplClientVersion.put("TEMPLATE_CLIENT_VER_NONE", 0L);

        final StringBuilder attrBuilder = new StringBuilder();
        checkAndLoadCertExtensionWithFlags();
        final HashMap<String, Long> propMap = certExtensionsWithFlags.get(key.trim());

        Long parsedValue;
        if (val.contains("(")) {
            final int idxOpen = val.indexOf("(");
            final int idxClose = val.indexOf(")");
            final String valueString = val.substring(idxOpen + 1, idxClose);
            parsedValue = Long.parseLong(valueString);
        } else if (val.contains("0x")) {
            final String valueString = val.substring(3);
            parsedValue = Long.parseLong(valueString, 16);
        } else {
            parsedValue = Long.parseLong(val, 16);
        }
        if (propMap != null) {
            for (Map.Entry<String, Long> entry : propMap.entrySet()) {
                final String k = entry.getKey();
                final Long v = entry.getValue();
                if ((parsedValue & v) == v) {
                    attrBuilder.append(k).append(", ");
                }
            }
        }

        if (key.equalsIgnoreCase("msPKI-Private-Key-Flag")) {
            for (Map.Entry<String, Long> entry : tmplServerVersion.entrySet()) {
                final String k = entry.getKey();
                final Long v = entry.getValue();
                if ((parsedValue & v) == v) {
                    attrBuilder.append(k).append(", ");
                    break;
                }
            }
            for (Map.Entry<String, Long> entry : tmplClientVersion.entrySet()) {
                final String k = entry.getKey();
                final Long v = entry.getValue();
                if ((parsedValue & v) == v) {
                    attrBuilder.append(k).append(", ");
                    break;
                }
            }
        }
        if (attrBuilder.length() > 0) {
            attrBuilder.delete(attrBuilder.length() - 2, attrBuilder.length());
        }
        if (attrBuilder.length() == 0) {
            attrBuilder.append("-");
        }
        return attrBuilder.toString();
    }

    /**
     * Get revocation reason of a certificate
     * @param reasonCode revocation reason code
     * @return the string representation of the revocation reason
     */
    protected String getRevocationReason(Integer reasonCode) {
        final String reason;
        switch (reasonCode) {
            case -1:
                reason = RB.getString("adap.CertificateServiceListener.unrevoked");
                break;
            case 1:
                reason = RB.getString("adap.CertificateServiceListener.key_compromise");
                break;
            case 2:
                reason = RB.getString("adap.CertificateServiceListener.ca_compromise");
                break;
            case 3:
                reason = RB.getString("adap.CertificateServiceListener.change_of_affiliation");
                break;
            case 4:
                reason = RB.getString("adap.CertificateServiceListener.superseded");
                break;
            case 5:
                reason = RB.getString("adap.CertificateServiceListener.cease_of_operation");
                break;
            case 6:
                reason = RB.getString("adap.CertificateServiceListener.certificate_hold");
                break;
            default:
                reason = RB.getString("adap.CertificateServiceListener.unspecified");
                break;
        }
        return reason;
    }

    protected String getAuditFilter(Integer filterNum) {
        final StringBuilder auditFilterBuilder = new StringBuilder();
        final int[] settingValues = new int[] { 1, 2, 4, 8, 16, 32, 64 };
        final String[] settingNames = new String[] { RB.getString("adap.CertificateService.audit_filter.start_stop_adcs"), RB.getString("adap.CertificateService.audit_filter.backup_ca"), RB.getString("adap.CertificateService.audit_filter.issue_mangage_cert"), RB.getString("adap.CertificateService.audit_filter.revoke_cert_crls"), RB.getString("adap.CertificateService.audit_filter.change_ca_sec"), RB.getString("adap.CertificateService.audit_filter.store_retrieve_key"), RB.getString("adap.CertificateService.audit_filter.change_CA_conf") };
        for (int i = 0; i < settingValues.length; i++) {
            if ((filterNum & settingValues[i]) == settingValues[i]) {
                auditFilterBuilder.append(settingNames[i]).append(", ");
            }
        }
        if (auditFilterBuilder.length() > 0) {
            auditFilterBuilder.deleteCharAt(auditFilterBuilder.length() - 1);
            auditFilterBuilder.deleteCharAt(auditFilterBuilder.length() - 1);
        }
        return auditFilterBuilder.toString();
    }

    /**
     * Build the JSON representation of a single ACE change
     * 
     * @param domainName the domain of the object
     * @param modificationType type of change in ACL
     * @param aceTable the parsed SDDL of a single ACE
     * @param objectType certificate service Type
     * @param source place where the modification was done
     * @param row related row object
     * @return JSONObject describing the change made to the ACE
     */
    protected JSONObject getACERow(String domainName, String modificationType, HashMap<String, Object> aceTable, String objectType, String source, Row row) {
        final String trustee = (String) aceTable.get("Trustee");
        final String securityPrinciple = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, trustee, "NAME", null, source, "false", null, row);
        final String domainORserver = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, trustee, "NAME", null, source, "true", null, row);
        final Integer aceTypeInt = (Integer) aceTable.get("AceType");
        final Integer aceFlags = (Integer) aceTable.get("AceFlags");
        final boolean isExtendedAttr = aceTable.containsKey("ObjectType") && !aceTable.get("ObjectType").toString().equalsIgnoreCase("DS");
        final String permission = !objectType.equalsIgnoreCase("DS") ? DelegationConstants.getAccessMaskString(aceTable.get("AccessMask").toString(), objectType) : (!isExtendedAttr ? getCertificateTemplateRights(aceTable.get("AccessMask").toString()) : DelegationConstants.getPermissionString(aceTable, domainName, "DS"));
        
        String permissionForDelegationTriggers = permission;
        if("".equals(permission.trim())) {
            permissionForDelegationTriggers = "-";
        }
        
        final String aceTypeStr = DelegationConstants.getFileAceTypeString(aceTypeInt, aceFlags);
        final String appliesTo = !objectType.equalsIgnoreCase("File") ? DelegationConstants.getAppliesToString(aceTable, domainName, "DS") : DelegationConstants.getFileAppliesToString(aceFlags);
        final String inheritedAceStr = DelegationConstants.isInheritedString(aceFlags);
        
        final JSONObject aclChanges = new JSONObject();
        try{
            aclChanges.put("MODIFICATION_TYPE", modificationType);
            aclChanges.put("TRUSTEE_SID", trustee);
            aclChanges.put("SECURITY_PRINCIPAL", securityPrinciple);
            aclChanges.put("DOMAIN_OR_SERVER", domainORserver);
            aclChanges.put("PERMISSION", permissionForDelegationTriggers);
            aclChanges.put("ACE_TYPE", aceTypeStr);
            aclChanges.put("APPLIES_TO", appliesTo);
            aclChanges.put("INHERITED_ACE", inheritedAceStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        return aclChanges;
    }

    public String getCertificateTemplateRights(String accessMaskStr){
        final long accessMask = Long.decode(accessMaskStr);

        final long Read = 0x20014;
        final long write = 0xC0020;
        final long FullControl = 0xF01FF;
        final StringBuilder rights = new StringBuilder();

        if ((accessMask & FullControl) == FullControl) {
            rights.append(RB.getString("adap.AccessMask.display_name.Full_Control"));
        } else {
            if ((accessMask & Read) == Read) {
                rights.append(RB.getString("adap.common.text.read"));
            }

            if ((accessMask & write) == write) {
                if (rights.length() > 0) {
                    rights.append(" ,");
                }
                rights.append(RB.getString("adap.common.text.write"));
            }
        }
        return rights.toString();
    }

    /**
     * Delete certificate data of the given domain from database
     * @param domainName the domain whose certificate template OIDs to be deleted
     */
    public static void deleteCertDataForDomain(String domainName){
        try{
            final String tableName = "AUDCertOID";
            final Criteria domainCriteria = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, 0);
            final Criteria typeCriteria = new Criteria(Column.getColumn(tableName, "CERT_OID_TYPE"), "template", 0);
            domainCriteria.and(typeCriteria);
            CommonUtil.getPersistenceLite().delete(domainCriteria);
            getInstance().deleteCertTemplOIDForDomain(domainName);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Delete Certificate Template OIDs for the corresponding domain from memory
     * @param domainName the domain whose certificate template OIDs to be deleted
     */
    private void deleteCertTemplOIDForDomain(String domainName) {
        synchronized (certOIDNameLock) {
            certificateTemplateOIDs.remove(domainName);
        }
    }
}
