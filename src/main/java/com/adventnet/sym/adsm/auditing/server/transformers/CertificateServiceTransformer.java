/*
 * Renders certificate-service audit columns for one report row. Raw ACL and certificate-template
 * values are replaced with a short localized label, and colMetaInfoMap is filled with link
 * metadata (action name, a JSON array input and link text) that opens a permission popup or a
 * certificate sub-report. transformColumn first decides whether the column needs this handling at
 * all. A switch on the column alias then picks the label, the row column holding the popup payload
 * and values such as the ACL action flag. Finally, a chain of branches keyed on alias and
 * ATTRIBUTES_TEXT builds the link, while rows outside these cases are returned unchanged.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.auditing.server.category.ObjectAccessListener;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.sourceforge.jtds.jdbc.ClobImpl;

import org.json.JSONArray;

/**
 * Transforms certificate service audit columns, turning ACL and certificate template values
 * into links that open the matching permission or sub-report popups.
 */
public class CertificateServiceTransformer extends PermissionTransformer {

    /**
     * Localized bundle that supplies the labels and link texts written by transformColumn; it is
     * looked up once per transformer instance.
     */
    private final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Returns true if the value is null, the text "null" or an empty list "[]".
     *
     * @param value the Object to check
     */
    protected Boolean deNullCheck(Object value) {
        Boolean isNull = false;
        // The null test runs first, so the toString calls never see null. A value printing as
        // "[]", such as an empty ArrayList, counts as missing, as does the literal text "null".
        // "null" is compared case-sensitively, and "[]" ignoring case.
        if (value==null||value.toString().equals("null")||value.toString().equalsIgnoreCase("[]")) {
            isNull = true;
        }
        return isNull;
    }

    /**
     * Get the String Value for the Column which needs to be transformed
     *
     * @param columnMap column configuration
     * @param colValueMap column values of the current row
     * @param colMetaInfoMap receives the link metadata
     * @param isEmber
     * @return the transformed column value
     * @throws Exception
     */
    @Override
    public Object transformColumn(HashMap columnMap, HashMap<String,Object> colValueMap, HashMap colMetaInfoMap, Boolean isEmber) throws Exception {
        String displayName = (String) columnMap.get("COLUMNALIAS");
        Object value = colValueMap.get(displayName);
        String attributeText=colValueMap.get("ATTRIBUTES_TEXT") != null ? (String) colValueMap.get("ATTRIBUTES_TEXT") : null;

        // By Java precedence this reads (attributeText present AND (alias is not REMARKS OR
        // attribute is a template or security descriptor)) OR alias is ATTRIBUTES_VALUE. So
        // ATTRIBUTES_VALUE is processed even without ATTRIBUTES_TEXT, while REMARKS for any other
        // attribute goes straight to the raw-value return.
        if (attributeText!=null&& (!displayName.equalsIgnoreCase("REMARKS")||(attributeText.equalsIgnoreCase("PKI-Certificate-Template") || attributeText.equalsIgnoreCase("NT-Security-Descriptor"))) || displayName.equalsIgnoreCase("ATTRIBUTES_VALUE")) {
            StringBuilder columnBuilder = new StringBuilder();
            String tableAlias = (String) columnMap.get("TABLEALIAS");
            // The alias is needed to look up the ACL column through ObjectAccessListener; when the
            // column configuration omits it, the auditing info table alias is assumed.
            if (tableAlias == null) {
                tableAlias = "AUDADOAuditInfo";
            }
            Object popUpData = "";
            String popUpDataColumn = "";
            // action is sent in the ACL popup input, 0 for the old ACL and 1 for the new or
            // current one; aclEventName is filled only for Certificate-Permissions rows.
            Long action=0L;
            String aclEventName ="";
            // deNullCheck is evaluated first, so a null value never reaches equals. Any missing or
            // empty value becomes the placeholder "-", which skips the switch below and so leaves
            // no popup column selected.
            if (  deNullCheck(value) || value.equals("") || value.toString().isEmpty())
                value = "-";
            // jTDS can hand back large text as a Clob, so its whole content is read into a String
            // (positions start at 1) and the rest of the method works on text.
            if(!value.equals("-") && value.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")){
                ClobImpl val = (ClobImpl) (colValueMap.get(displayName));
                value = (val.getSubString(1, (int) val.length()));
            }
            if(!value.equals("-")) {
                // Each case chooses the label shown in place of the raw value and popUpDataColumn,
                // the row column whose raw content becomes the popup payload. Aliases not listed
                // keep their value and get no payload.
                switch (displayName.toUpperCase()) {
                    case "ATTRIBUTES_OLD_VALUE":
                    case "ATTRIBUTES_NEW_VALUE":
                    case "NEW_HANDLE_ID":
                        attributeText = colValueMap.get("ATTRIBUTES_TEXT") != null ? (String) colValueMap.get("ATTRIBUTES_TEXT") : null;
                        // Only security-descriptor changes are relabelled. The column's own raw
                        // ACL text is later read back from colValueMap as the payload, so the cell
                        // shows the adap.common.text.old_acl label while the link carries the
                        // descriptor itself.
                        if (attributeText != null && attributeText.equalsIgnoreCase("NT-Security-Descriptor")) {
                            action = 1L;
                            if (displayName.equalsIgnoreCase("ATTRIBUTES_OLD_VALUE")) {
                                action = 0L;
                                value = rb.getString("adap.common.text.old_acl");
                            } else if(displayName.equalsIgnoreCase("ATTRIBUTES_NEW_VALUE")) {
                                value = rb.getString("adap.common.text.new_acl");
                            }
                            else if(displayName.equalsIgnoreCase("NEW_HANDLE_ID")) {
                                value = rb.getString("adap.CertificateServiceTransformer.text.current_acl");

                            }
                            popUpDataColumn = displayName.toUpperCase();
                        }
                        break;
                    // REMARKS keeps its own text as the label. Its payload comes from the table's
                    // ACL column, and when getACLColumnName yields a List, the first entry names
                    // that column.
                    case "REMARKS":
                        attributeText=colValueMap.get("ATTRIBUTES_TEXT") != null ? (String) colValueMap.get("ATTRIBUTES_TEXT") : null;
                        if(attributeText != null && (attributeText.equalsIgnoreCase("NT-Security-Descriptor") || attributeText.equalsIgnoreCase("PKI-Certificate-Template"))){
                            Object columnName = ObjectAccessListener.getACLColumnName(tableAlias);
                            if (columnName instanceof List) {
                                popUpDataColumn = ((ArrayList)columnName).get(0).toString();
                            }
                            else {
                                popUpDataColumn = columnName.toString();
                            }
                        }
                        break;
                    case "ACTUAL_ATTR_OLD_VALUE":
                    case "ACTUAL_ATTR_NEW_VALUE":
                        // Both template attribute columns are forced to the template type whatever
                        // the row says, which later routes them to the Certificate-Template
                        // sub-report link.
                        attributeText="PKI-Certificate-Template";
                        if (displayName.equalsIgnoreCase("ACTUAL_ATTR_OLD_VALUE")) {
                            value = rb.getString("adap.CertificateServiceTransformer.text.old_template");
                        }
                        else {
                            value = rb.getString("adap.CertificateServiceTransformer.text.new_template");
                        }
                        popUpDataColumn = displayName.toUpperCase();
                        break;

                    // The label is blanked, so the cell starts with only the separating space. For
                    // Certificate-Permissions, the value in the table's ACL column (CS_Permission
                    // and Manager_Setting are recognised below) selects the popup type. A security
                    // descriptor here is retyped and labelled as the current certificate template.
                    case "ATTRIBUTES_VALUE":
                        attributeText=colValueMap.get("ATTRIBUTES_TEXT") != null ? (String) colValueMap.get("ATTRIBUTES_TEXT") : null;
                        value = "";
                        if(attributeText != null && attributeText.equalsIgnoreCase("Certificate-Permissions")){
                            Object columnName = ObjectAccessListener.getACLColumnName(tableAlias);
                            String columnNameStr = columnName instanceof List? ((List) columnName).get(0).toString() : columnName.toString();
                            aclEventName = colValueMap.get(columnNameStr).toString();
                        }
                        else if(attributeText != null && attributeText.equalsIgnoreCase("NT-Security-Descriptor")){
                            attributeText="PKI-Certificate-Template";
                            value = rb.getString("adap.CertificateServiceTransformer.text.current_template");
                        }
                        popUpDataColumn = "ATTRIBUTES_VALUE";
                        break;

                }
            }
            // With no column chosen (an unlisted alias or a "-" value), popUpData stays "", which
            // every link branch below treats as having no payload.
            if(!popUpDataColumn.equals(""))
                popUpData = colValueMap.get(popUpDataColumn);
            if(popUpData != null && !popUpData.equals("") &&popUpData.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")){
                ClobImpl val = (ClobImpl) popUpData;
                popUpData = (val.getSubString(1, (int) val.length()));
            }
            // Normalizes the payload to trimmed text, with null, "null" and "[]" all becoming "".
            // The isEmpty checks below rely on this.
            popUpData = !deNullCheck(popUpData) && popUpData != null ? popUpData.toString().trim() : "";
            // The label is HTML-escaped before it enters the cell and is followed by one space.
            value = FimPermissionTransformer.htmlEscape(value.toString());
            columnBuilder.append(value).append(' ');

            // Without an attribute type, no link metadata is written and the escaped label alone
            // is returned.
            if(attributeText != null) {
                // Old, new and current ACL columns of a security descriptor open the old/new
                // permission popup. With an empty payload, the whole cell, label included, becomes
                // "-".
                if ((displayName.equalsIgnoreCase("ATTRIBUTES_NEW_VALUE") || displayName.equalsIgnoreCase("ATTRIBUTES_OLD_VALUE") || displayName.equalsIgnoreCase("NEW_HANDLE_ID")) && attributeText.equalsIgnoreCase("NT-Security-Descriptor")) {
                    if (popUpData.toString().isEmpty()) {
                        columnBuilder = new StringBuilder("-");
                    } else {
                        // Input order is fixed: popup type, action flag, attribute type, the
                        // literal "object", the ACL payload, then the domain. For example, a
                        // new-ACL row yields
                        // ["ADCSTemplatePermissions",1,"NT-Security-Descriptor","object",payload,domain].
                        JSONArray clickInput = new JSONArray();
                        clickInput.put("ADCSTemplatePermissions");
                        clickInput.put(action);
                        clickInput.put(attributeText);
                        clickInput.put("object");
                        clickInput.put(popUpData);
                        String domain = "";
                        // The domain is taken from ACCOUNT_DOMAIN, then DOMAIN, whichever first
                        // holds a non-null value. Otherwise PRIMARY_DOMAIN is used if that key
                        // exists (its value is not null-checked), else an empty string; every link
                        // branch repeats this order.
                        if (colValueMap.containsKey("ACCOUNT_DOMAIN") && colValueMap.get("ACCOUNT_DOMAIN") != null) {
                            domain = colValueMap.get("ACCOUNT_DOMAIN").toString();
                        } else if (colValueMap.containsKey("DOMAIN") && colValueMap.get("DOMAIN") != null) {
                            domain = colValueMap.get("DOMAIN").toString();
                        } else if (colValueMap.containsKey("PRIMARY_DOMAIN")) {
                            domain = colValueMap.get("PRIMARY_DOMAIN").toString();
                        }
                        clickInput.put(domain);
                        colMetaInfoMap.put("isLink", true);
                        colMetaInfoMap.put("actionName", "showOldOrNewPermission");
                        colMetaInfoMap.put("linkInput", clickInput);
                        colMetaInfoMap.put("isData", false);
                        colMetaInfoMap.put("linkText", rb.getString("adap.common.text.more"));
                    }

                } else if (displayName.equalsIgnoreCase("REMARKS") && !value.toString().equals("-") && !value.toString().equals("User Modified") && !value.toString().toLowerCase().startsWith("owner") && !value.toString().equalsIgnoreCase(rb.getString("adap.ObjectAccessListener.no_changes_on_sd")) && attributeText.equalsIgnoreCase("NT-Security-Descriptor")) {
                    // Unlike the other branches, a missing or "no_change" payload keeps the remark
                    // text and only omits the link.
                    if (!popUpData.toString().isEmpty() && !popUpData.toString().equals("no_change")) {
                        JSONArray clickInput = new JSONArray();
                        clickInput.put(" ");
                        clickInput.put("userAttribute");
                        clickInput.put(popUpData);
                        String domain = "";
                        if (colValueMap.containsKey("ACCOUNT_DOMAIN") && colValueMap.get("ACCOUNT_DOMAIN") != null) {
                            domain = colValueMap.get("ACCOUNT_DOMAIN").toString();
                        } else if (colValueMap.containsKey("DOMAIN") && colValueMap.get("DOMAIN") != null) {
                            domain = colValueMap.get("DOMAIN").toString();
                        } else if (colValueMap.containsKey("PRIMARY_DOMAIN")) {
                            domain = colValueMap.get("PRIMARY_DOMAIN").toString();
                        }
                        clickInput.put(domain);
                        colMetaInfoMap.put("isLink", true);
                        colMetaInfoMap.put("actionName", "showPermissions");
                        colMetaInfoMap.put("linkInput", clickInput);
                        colMetaInfoMap.put("isData", false);
                        colMetaInfoMap.put("linkText", rb.getString("adap.common.text.more"));
                    }

                } else if ((displayName.equalsIgnoreCase("ATTRIBUTES_VALUE") || displayName.equalsIgnoreCase("ACTUAL_ATTR_OLD_VALUE") || displayName.equalsIgnoreCase("ACTUAL_ATTR_NEW_VALUE")) && !attributeText.equalsIgnoreCase("Certificate-Permissions")) {
                    if (popUpData.toString().isEmpty()) {
                        columnBuilder = new StringBuilder("-");
                    } else {
                        JSONArray clickInput = new JSONArray();
                        // Only ATTRIBUTES_VALUE with a non-template type counts as a request
                        // attribute. Security-descriptor rows were retyped as templates above, so
                        // they and both ACTUAL_ATTR columns open the Certificate-Template report.
                        if (displayName.equalsIgnoreCase("ATTRIBUTES_VALUE") && !attributeText.equalsIgnoreCase("PKI-Certificate-Template")) {
                            clickInput.put("Request-Attribute");
                        } else {
                            clickInput.put("Certificate-Template");
                        }
                        clickInput.put(popUpData);
                        String domain = "";
                        if (colValueMap.containsKey("ACCOUNT_DOMAIN") && colValueMap.get("ACCOUNT_DOMAIN") != null) {
                            domain = colValueMap.get("ACCOUNT_DOMAIN").toString();
                        } else if (colValueMap.containsKey("DOMAIN") && colValueMap.get("DOMAIN") != null) {
                            domain = colValueMap.get("DOMAIN").toString();
                        } else if (colValueMap.containsKey("PRIMARY_DOMAIN")) {
                            domain = colValueMap.get("PRIMARY_DOMAIN").toString();
                        }
                        clickInput.put(domain);
                        colMetaInfoMap.put("isLink", true);
                        colMetaInfoMap.put("actionName", "showCertificateSubReports");
                        colMetaInfoMap.put("linkInput", clickInput);
                        colMetaInfoMap.put("isData", false);
                        if (displayName.equalsIgnoreCase("ATTRIBUTES_VALUE") && attributeText.equalsIgnoreCase("Key-Value")) {
                            colMetaInfoMap.put("linkText", rb.getString("adap.common.text.details"));
                        } else {
                            colMetaInfoMap.put("linkText", rb.getString("adap.common.text.more"));
                        }
                    }
                } else if ((displayName.equalsIgnoreCase("ATTRIBUTES_VALUE")) && attributeText.equalsIgnoreCase("Certificate-Permissions")) {
                    if (popUpData.toString().isEmpty()) {
                        columnBuilder = new StringBuilder("-");
                    } else {
                        JSONArray clickInput = new JSONArray();

                        // The first input element names the permission set from the ACL column
                        // value; for any other value no type is added, and the input holds only
                        // payload and domain.
                        if (Objects.equals(aclEventName, "CS_Permission")) {
                            clickInput.put("adcsPermission");

                        } else if (Objects.equals(aclEventName, "Manager_Setting")) {
                            clickInput.put("managerPermission");
                        }
                        clickInput.put(popUpData);
                        String domain = "";
                        if (colValueMap.containsKey("ACCOUNT_DOMAIN") && colValueMap.get("ACCOUNT_DOMAIN") != null) {
                            domain = colValueMap.get("ACCOUNT_DOMAIN").toString();
                        } else if (colValueMap.containsKey("DOMAIN") && colValueMap.get("DOMAIN") != null) {
                            domain = colValueMap.get("DOMAIN").toString();
                        } else if (colValueMap.containsKey("PRIMARY_DOMAIN")) {
                            domain = colValueMap.get("PRIMARY_DOMAIN").toString();
                        }
                        clickInput.put(domain);
                        colMetaInfoMap.put("isLink", true);
                        colMetaInfoMap.put("actionName", "showCertificateSubReports");
                        colMetaInfoMap.put("linkInput", clickInput);
                        colMetaInfoMap.put("isData", false);
                        String linkText;
                        // Any aclEventName other than CS_Permission, compared ignoring case, gets
                        // the manager-permissions link text.
                        if (aclEventName.equalsIgnoreCase("CS_Permission")) {
                            linkText= rb.getString("adap.CertificateServiceTransformer.text.adcs_permissions");
                        } else {
                            linkText= rb.getString("adap.CertificateServiceTransformer.text.adcs_man_permissions");

                        }
                        colMetaInfoMap.put("linkText", linkText);
                    }
                } else if (displayName.equalsIgnoreCase("REMARKS") && attributeText.equalsIgnoreCase("PKI-Certificate-Template")) {
                    if (popUpData.toString().isEmpty()) {
                        columnBuilder = new StringBuilder("-");
                    } else {
                        JSONArray clickInput = new JSONArray();
                        clickInput.put("CT-Changes");
                        clickInput.put(popUpData);
                        String domain = "";
                        if (colValueMap.containsKey("ACCOUNT_DOMAIN") && colValueMap.get("ACCOUNT_DOMAIN") != null) {
                            domain = colValueMap.get("ACCOUNT_DOMAIN").toString();
                        } else if (colValueMap.containsKey("DOMAIN") && colValueMap.get("DOMAIN") != null) {
                            domain = colValueMap.get("DOMAIN").toString();
                        } else if (colValueMap.containsKey("PRIMARY_DOMAIN")) {
                            domain = colValueMap.get("PRIMARY_DOMAIN").toString();
                        }
                        clickInput.put(domain);
                        colMetaInfoMap.put("isLink", true);
                        colMetaInfoMap.put("actionName", "showCertificateSubReports");
                        colMetaInfoMap.put("linkInput", clickInput);
                        colMetaInfoMap.put("isData", false);
                        colMetaInfoMap.put("linkText", rb.getString("adap.common.text.more"));
                    }
                }
            }
            return columnBuilder.toString();
        }
        // Columns outside the handled set return the raw value untouched, which may still be null
        // or a Clob, since conversion happens only inside the branch above.
        return value;

    }
}
