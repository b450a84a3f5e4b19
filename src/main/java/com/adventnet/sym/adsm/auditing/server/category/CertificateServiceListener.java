/*
 * Turns certificate-services audit events into report rows. getEventRowList asks getEventRow for
 * one row, which starts from the parent listener's row and is enriched per event code: revocation
 * reason, property names, audit filter, extension names, key-value attribute lists, permission
 * entries, format message and operation text. For template events, getEventRowList then stores the
 * template option lists and an old/new change list. For descriptor and permission events, it marks
 * the ACL column or expands ACL changes through UserAttributeUtil and multiRowHandler. The helpers
 * change the single row in place and read the shared eventTbl map. setTemplateContent runs before
 * setSDDLEvents, so for 4900 ATTRIBUTES_TEXT ends as "NT-Security-Descriptor".
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;
import com.adventnet.sym.adsm.common.server.util.UserAttributeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificateServiceListener extends DefaultCategoryListener {

    /**
     * Resource bundle that supplies localized labels, message templates and the key names under
     * which parsed event fields sit in eventTbl; shared by all instances.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();


    /**
     * Formatter that produces the default FORMAT_MESSAGE for an event code when no alternate
     * template applies.
     */
    private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();
    /**
     * Returns null when getEventRow yields no row. For most codes it returns a single-row list.
     * For 4898, 4900, 4882 and 4890 it returns whatever ACL handling and multiRowHandler make of
     * that list.
     */
    @Override
    public ArrayList<Row> getEventRowList(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass, Long categoryId) throws Exception {
    
        ArrayList<Row> rowList = null;
    
        Row row  = getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
        
        if(row != null) {
            rowList = new ArrayList<>();
            rowList.add(row);
        
            // The code is read back from the row here, while getEventRow reads it from eventTbl
            // "EventCode".
            Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
        
            // 4898 stores one template's options, while 4899 and 4900 store old and new options
            // plus a change list. This must run before setSDDLEvents, which overwrites
            // ATTRIBUTES_TEXT for 4900.
            if (eventNumber == 4898 || eventNumber == 4899 || eventNumber == 4900) {
                setTemplateContent(eventNumber, rowList, eventTbl);
            }
        
            // 4898 and 4900 appear in both branches, so they get template content and ACL
            // handling.
            if (eventNumber == 4898 || eventNumber == 4900 || eventNumber == 4882 || eventNumber == 4890) {
                rowList = setSDDLEvents(eventNumber, domainName, rowList, eventTbl);
            
                // multiRowHandler only runs when the list still holds rows; an empty list is
                // returned as is.
                return rowList.isEmpty() ? rowList : (ArrayList) multiRowHandler(eventTbl, rowList);
            }   
        }
        
    
        return rowList;
    
    }
    
    /**
     * Overwrites or adds columns according to the event code from eventTbl. It then sets
     * FORMAT_MESSAGE, sets OPERATION_TYPE for some codes, and sets PRIMARY_DOMAIN on every row.
     */
    @Override
    public Row getEventRow(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass, Long categoryId) throws Exception {
        Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
        Integer eventNumber = (Integer) eventTbl.get("EventCode");
        
        if (eventNumber == 4870) {
            // Reason is a numeric string that maps to readable revocation text; the value -1 is
            // also checked below to pick the no-reason message.
            Integer reasonCode = Integer.parseInt((String)eventTbl.get("Reason"));
            row.set("OBJECT_TYPE_TEXT", CertificateServiceListenerUtil.getInstance().getRevocationReason(reasonCode));
        } else if (eventNumber == 4892) {
            Integer propId = Integer.parseInt((String)eventTbl.get("Property"));
            String propertyName = CertificateServiceListenerUtil.getInstance().getPropertyName(propId);
            // When the lookup returns null, the id itself is shown, e.g. id 57 becomes "57".
            if(propertyName == null)
                propertyName = propId.toString();
            
            // For property 29 the new value is a newline-separated list whose even-indexed lines
            // are kept as template names.
            if(propId == 29){
                String value = row.get("ATTRIBUTES_NEW_VALUE").toString();
                String templateNamesList = getTemplateNamesList(value);
                row.set("ATTRIBUTES_NEW_VALUE", templateNamesList);
            }
            
            row.set("EXTRA_COLUMN3", propertyName);
            
            
        } else if (eventNumber == 4885) {
            Integer filterNumValue = Integer.parseInt((String)eventTbl.get("Filter"));
            row.set("ADDITIONAL_INFO", CertificateServiceListenerUtil.getInstance().getAuditFilter(filterNumValue));
        } else if (eventNumber == 4873) {
            
            
            // ADDITIONAL_INFO2 holds an extension OID from the parent row. It is replaced only
            // when a name is known; otherwise the OID stays.
            String extensionOID = (String) row.get("ADDITIONAL_INFO2");
            String extensionName = CertificateServiceListenerUtil.getInstance().getExtensionName(extensionOID);
           
            if (extensionName != null) {
                row.set("ADDITIONAL_INFO2", extensionName);
            }
        }else if (eventNumber == 4882 || (eventNumber == 4890 && eventTbl.get("Enable").toString().equalsIgnoreCase("Yes")))   {
            
            setPermissionMessageEvents(row, eventTbl, eventNumber, domainName);
        } else if(eventNumber == 4874 || eventNumber == 4886 || eventNumber == 4887 || eventNumber == 4888 || eventNumber == 4889) {
            // The field is looked up under the localized key name from the bundle.
            String attr = (String) eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.certificate.attributes"));
            JSONArray attributesList = new JSONArray();
            if (attr != null) {
                BufferedReader reader = new BufferedReader(new StringReader(attr));
                String currentLine;
                int idx;
                // Each "name:value" line is split at the first colon only, so "Template:A:B"
                // yields name "Template" and value "A:B". Lines without a colon are dropped, and a
                // missing field leaves both columns untouched.
                for (currentLine = reader.readLine(); currentLine != null; currentLine = reader.readLine()) {
                    JSONObject attributeObj = new JSONObject();
                    idx = currentLine.indexOf(":");
                    if (idx != -1) {
                        attributeObj.put("PROPERTY_NAME", currentLine.substring(0, idx));
                        attributeObj.put("PROPERTY_VALUE", currentLine.substring(idx + 1)); //After colon
                        attributesList.put(attributeObj);
                    }
                }
                // "Key-Value" marks ATTRIBUTES_VALUE as a JSON array of
                // PROPERTY_NAME/PROPERTY_VALUE pairs.
                row.set("ATTRIBUTES_VALUE", attributesList.toString());
                row.set("ATTRIBUTES_TEXT", "Key-Value");
            }
           
        }
        
        // Both special cases bypass EventFormatMessageAPI and format their own bundle template
        // against the row. Reason is parsed again here, so it must be numeric for every 4870
        // event.
        if (eventNumber == 4870 && Integer.parseInt((String) eventTbl.get("Reason")) == (-1)) { //no reason is given while certificate revocation
            row.set("FORMAT_MESSAGE", FormatUtil.getFormatMessage(row, RB.getString("adap.AUDEvtFormatMessage.certificate_event_4870_2"), false));

        } else if (eventNumber == 4890 && eventTbl.get("Enable").toString().equalsIgnoreCase("No")){ //For permission changes
            row.set("FORMAT_MESSAGE", FormatUtil.getFormatMessage(row, RB.getString("adap.AUDEvtFormatMessage.certificate_event_4890_2"), false));
        } else {
            // The generic message is looked up with "domainDNS". An empty or "-" result leaves
            // whatever FORMAT_MESSAGE the parent row already had.
            String formattedMessage = EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber, "domainDNS");
            if (formattedMessage != null && !formattedMessage.equalsIgnoreCase("") && !formattedMessage.equalsIgnoreCase("-"))
            {
                //Only set a non-empty format message
                row.set("FORMAT_MESSAGE", formattedMessage);
              
            }
        }
        
        
        
        // Only these codes get OPERATION_TYPE here; other rows keep the parent's value.
        if(eventNumber == 4869 || eventNumber == 4870 ||  eventNumber == 4884 || eventNumber == 4886 || eventNumber == 4887 || eventNumber == 4888 || eventNumber == 4889) {
            setOperationText(row, eventNumber);
        } 
        
        row.set("PRIMARY_DOMAIN", domainName);
        
        return row;
    }

    /**
     * Keeps every other line starting with the first, trimmed and joined by ", ", so "A\nx\nB\ny"
     * gives "A, B". The separator is omitted only when i+2 equals the line count.
     */
    private String getTemplateNamesList(String value){
         String[] templatesList =  value.split("\n");
         StringBuilder templatesBuilder = new StringBuilder();
         for(int i=0; i<templatesList.length; i+=2){
             templatesBuilder.append(templatesList[i].trim());
             if( i+2 != templatesList.length){
                 templatesBuilder.append(", ");
             }
         }
         
         return templatesBuilder.toString();
    }
    
    /**
     * Maps each listed code to its localized action text. Any other code gets "-", though
     * getEventRow only calls this for codes that have a case.
     */
    private void setOperationText( Row row,  Integer eventNumber) {
        switch(eventNumber) {
            case 4869: row.set("OPERATION_TYPE", RB.getString("adap.AUDAction.action_name.received_resubmitted_request"));
            break;
            case 4870: row.set("OPERATION_TYPE", RB.getString("adap.AUDAction.action_name.revoked_a_certificate")); 
            break;
            case 4884: row.set("OPERATION_TYPE", RB.getString("adap.AUDAction.action_name.imported_certificate_into_database"));
            break;
            case 4886: row.set("OPERATION_TYPE", RB.getString("adap.AUDAction.action_name.certificate_request_received"));
            break;
            case 4887: row.set("OPERATION_TYPE", RB.getString("adap.AUDAction.action_name.certificate_request_approved"));
            break; 
            case 4888: row.set("OPERATION_TYPE", RB.getString("adap.AUDAction.action_name.certificate_request_denied"));
            break; 
            case 4889: row.set("OPERATION_TYPE", RB.getString("adap.AUDAction.action_name.certificate_request_set_to_pending"));
            break;                    

            default: row.set("OPERATION_TYPE", "-");
            break;

        }

        
        
      
    }
    
    /**
     * Called only for 4898, 4900, 4882 and 4890, on the list holding the single row from
     * getEventRow. Category 3 and ATTRIBUTES_TEXT are set first for all four codes.
     */
    private ArrayList<Row> setSDDLEvents(Integer eventNumber, String domainName, ArrayList<Row> rowList, HashMap<String, Object> eventTbl ) {
        
        Row row = rowList.get(0);

        row.set("ATTRIBUTE_CATEGORY_ID", 3L);

        if (eventNumber == 4882 || eventNumber == 4890) {
            row.set("ATTRIBUTES_TEXT", "Certificate-Permissions");
        } else {
            row.set("ATTRIBUTES_TEXT", "NT-Security-Descriptor");
        }

        // These three codes carry no descriptor diff, so the ACL column gets a marker value and
        // the list returns unchanged. If the column name comes back as a list, its first entry is
        // used.
        if(eventNumber == 4898 || eventNumber == 4882 || eventNumber == 4890){
            Object columnName = ObjectAccessListener.getACLColumnName(row.getTableName());

            if (columnName instanceof List) {
                columnName = ((ArrayList) columnName).get(0).toString();
            }
            if(eventNumber == 4882){
                row.set(columnName.toString(), "CS_Permission");
            } else if(eventNumber == 4890){
                row.set(columnName.toString(), "Manager_Setting");
            }else{            
                row.set(columnName.toString(), "no_change");
            }
            return rowList;
        }

        // Only 4900 reaches here, because of the caller's code filter. The list is replaced by
        // what setACLChanges returns for NT-Security-Descriptor, and AClMultiRowNotify is written
        // into the shared eventTbl.
        rowList = (ArrayList<Row>) UserAttributeUtil.setACLChanges(rowList, domainName, "NT-Security-Descriptor");
        eventTbl.put("AClMultiRowNotify", Boolean.TRUE);

        return rowList;
    }
    
 /*Information for certificate template modified
        ATTRIBUTES_TEXT
        ATTRIBUTE_OLD_VALUE
        ATTRIBUTE_NEW_VALUE
        ATTRIBUTE_CATEGORY_ID = 3  
    */
    
    private void setTemplateContent(Integer eventNumber,  ArrayList<Row> rowList, HashMap<String, Object> eventTbl ) throws Exception {
        // Works on the first and only row; the template text fields are fetched under localized
        // key names.
        Row row = rowList.get(0);
        String templateContent = null ;
        // 4898 stores one option list. 4899 and 4900 store old and new lists in the ACTUAL_ATTR_*
        // columns and then diff them, so both fields must be present.
        if (eventNumber == 4898) {
            templateContent = (String) eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.certificate.template_content"));
            setTemplateOptionsList(templateContent, row, "ATTRIBUTES_VALUE");            
        } else {
            String oldTemplateContent = (String) eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.certificate.old_template_content"));  
            setTemplateOptionsList(oldTemplateContent, row, "ACTUAL_ATTR_OLD_VALUE");
            
            String newTemplateContent = (String) eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.certificate.new_template_content"));
            setTemplateOptionsList(newTemplateContent, row, "ACTUAL_ATTR_NEW_VALUE");
            
            row.set("ATTRIBUTES_TEXT", "PKI-Certificate-Template");
            
            // setTemplateChanges reads the two columns just written, so they must be set before
            // this call.
            setTemplateChanges(row, row.get("ACTUAL_ATTR_OLD_VALUE"), row.get("ACTUAL_ATTR_NEW_VALUE"));
        }
    }  
    
    /**
     * Parses the two option lists written by setTemplateOptionsList and builds one change entry
     * per non-empty option of the new template. It then writes a count summary and the JSON change
     * list to the table's ACL columns.
     */
    private void setTemplateChanges(Row row, Object old_template_content, Object new_template_content) {
        JSONArray oldTemplateOptionsArray = new JSONArray(old_template_content.toString());
        JSONArray newTemplateOptionsArray = new JSONArray(new_template_content.toString());
        JSONArray templateChangesList = new JSONArray();
        
        for( int i = 0 ; i< newTemplateOptionsArray.length(); i++){
            JSONObject templateContent =  (JSONObject) newTemplateOptionsArray.get(i);
            if (!templateContent.isEmpty()){
                // Every non-empty new option is listed whether or not getIfContains finds an old
                // value, so the summary count equals the number of such options.
                String oldValue =  CertificateServiceListenerUtil.getIfContains(oldTemplateOptionsArray, templateContent);
                JSONObject templateContentChanged = new JSONObject();
                templateContentChanged.put("ATTRIBUTE_NAME", templateContent.get("PROPERTY_NAME"));
                templateContentChanged.put("ATTRIBUTE_OLD_VALUE", oldValue);
                templateContentChanged.put("ATTRIBUTE_NEW_VALUE", templateContent.get("PROPERTY_VALUE"));
                
                templateChangesList.put(templateContentChanged);
            }
        }
        
        //Creating the template change summary
        String templateChangeSummaryColumn = ObjectAccessListener.getACLChangeSummaryColumn(row.getTableName());
        StringBuilder templateChangesSummary = new StringBuilder();
        if(templateChangesList.length() > 0){
            // For example, 5 entries give "5 " followed by the localized attributes-modified text.
            templateChangesSummary.append(templateChangesList.length()).append(" ").append(RB.getString("adap.CertificateServiceListener.attributes_modified"));
        }
        if (templateChangesSummary.length() > 0) {
            row.set(templateChangeSummaryColumn, templateChangesSummary.toString());
        } else {
            // Setting the local parameter to null only skips the block below; the caller's row is
            // unaffected and simply gets no summary or change list.
            row = null;
        }
        
        if (row != null && !templateChangesList.isEmpty()) {
            try {
                Object columnName = ObjectAccessListener.getACLColumnName(row.getTableName());
                if (columnName instanceof List) {
                    // The ACL column name may be a list, in which case its first entry is used, as
                    // in setSDDLEvents.
                    columnName = ((ArrayList) columnName).get(0).toString();
                }
                
                row.set(columnName.toString(), templateChangesList.toString());
            } catch (Exception e) {
                // A failure while writing the change list is printed and swallowed, so the summary
                // can be set without the list.
                e.printStackTrace();
            }
        }
    }
    /**
     * Parses "name = value" template text into a JSON array of PROPERTY_NAME/PROPERTY_VALUE
     * objects stored in columnName. Lines without "=" continue the previous option, handled by the
     * type that CertificateServiceListenerUtil reports. Type 1 values are decoded from hex and
     * their continuations skipped. Type 2 continuations are joined with ", ". Other types are
     * concatenated directly.
     */
    private void setTemplateOptionsList(String templateContent, Row row, String columnName) throws IOException {
        BufferedReader templateContentReader = new BufferedReader(new StringReader(templateContent));
        String nextLine = templateContentReader.readLine();
        JSONArray templateOptionsList = new JSONArray();
        
        while( nextLine != null){
            // split drops trailing empty parts, so "KeyUsage =" gives one element and takes the
            // else branch. Only the text between the first and second "=" becomes the value.
            String[] splitValuesArr = nextLine.split("=");
            if(splitValuesArr.length > 1){ 
                
                JSONObject optionObj = new JSONObject();
                optionObj.put("PROPERTY_NAME", splitValuesArr[0].trim());
                Integer type = CertificateServiceListenerUtil.getInstance().getTemplateAttributeType(splitValuesArr[0].trim());
                if(type == 1){
                    // An empty decoding result falls back to the raw text after "=".
                    String val = CertificateServiceListenerUtil.getInstance().getAttrValuesFromHex(splitValuesArr[0].trim(), splitValuesArr[1].trim());
                    if (val.isEmpty()){
                        val = splitValuesArr[1].trim();
                    }
                    optionObj.put("PROPERTY_VALUE", val);
                    // Continuation lines of a decoded type 1 value are consumed unused, so they
                    // are not taken as new options.
                    nextLine = templateContentReader.readLine();
                    while (nextLine != null && !nextLine.contains("=")){
                        nextLine = templateContentReader.readLine();
                    }
                } else {
                    
                    StringBuilder builder = new StringBuilder();
                    builder.append(splitValuesArr[1].trim());
                    nextLine = templateContentReader.readLine();
                    while(nextLine != null && !nextLine.contains("=")){
                        // Type 2 puts ", " before each continuation, so "A = x" followed by "y"
                        // gives "x, y".
                        if(type == 2){
                            builder.append(", ");
                        }
                        builder.append(nextLine);
                        nextLine = templateContentReader.readLine();
                    }

                    // Drops a trailing ", " that is left when the last continuation line was
                    // empty, e.g. "x, " becomes "x".
                    if (builder.length() > 2 && builder.charAt(builder.length() - 1) == ' ' && builder.charAt(builder.length() - 2) == ',') {
                        builder.delete(builder.length() - 2, builder.length());
                    }
                    optionObj.put("PROPERTY_VALUE", builder.toString().trim());
                }
                
                templateOptionsList.put(optionObj);
              
                
            } else {
                // A name with no value, or a line with no "=" at all, names an option whose value
                // is on the following lines; type 1 names are skipped one line at a time.
                Integer type = CertificateServiceListenerUtil.getInstance().getTemplateAttributeType(splitValuesArr[0].trim());
                if(type != 1){
                    JSONObject optionObj = new JSONObject();
                    optionObj.put("PROPERTY_NAME", splitValuesArr[0].trim());
                    StringBuilder builder = new StringBuilder();

                    nextLine = templateContentReader.readLine();
                    while (nextLine != null && !nextLine.contains("=")){
                        builder.append(nextLine);
                        
                    
                        // Here ", " follows each line. With type 2, "KeyUsage =", "Sign",
                        // "Encrypt" gives "Sign, Encrypt, ", which the check below trims to "Sign,
                        // Encrypt".
                        if(type == 2){
                            builder.append(", ");
                        }
                        nextLine = templateContentReader.readLine();
                    }
                    
                    
                    


                    if (builder.length() > 2 && builder.charAt(builder.length() - 1) == ' ' && builder.charAt(builder.length() - 2) == ',') {
                        builder.delete(builder.length() - 2, builder.length());
                    }

                    optionObj.put("PROPERTY_VALUE", builder.toString().trim());
                    templateOptionsList.put(optionObj);
            
                    // nextLine already holds the next "=" line or null, so the loop must not read
                    // again.
                    continue;

                } else {
                    // For type 1 only this line is consumed; any following lines without "=" are
                    // then examined one by one as option names.
                    nextLine = templateContentReader.readLine();
                }
                
                
            }
            
        }
       
        // Text with no usable lines yields "[]".
        row.set(columnName, templateOptionsList.toString());
    }  
    
    /**
     * Fills ATTRIBUTES_VALUE from the event's permission text: 4882 yields one entry per ACE with
     * its permissions, and 4890 yields one entry per restricted object. Lines starting with the
     * localized Allow or Deny text begin a new entry; other lines belong to it.
     */
    private void setPermissionMessageEvents(Row row, HashMap<String, Object> eventTbl, Integer eventNumber, String domainName) throws Exception {
        String rbAllow = RB.getString("adap.CertificateServiceParser.Allow");
        String rbDeny = RB.getString("adap.CertificateServiceParser.Deny");
        String rbSecuritySettings = RB.getString("adap.AUDRuleVariables.variable_name.certificate.security_settings");
        String rbRestrictedPermissions = RB.getString("adap.AUDRuleVariables.variable_name.certificate.restricted_permissions");

        String modificationType;

        if(eventNumber == 4882){ //Security settings modified
            
            String permissionDetails = (String) eventTbl.get(rbSecuritySettings);
            BufferedReader permissionReader = new BufferedReader(new StringReader(permissionDetails));
            ArrayList<JSONObject> permissionList = new ArrayList<>();
      
            String currentLine;
            for(currentLine = permissionReader.readLine(); currentLine!= null; ){
                JSONObject json = new JSONObject();
                StringBuilder permissionBuilder= new StringBuilder();
                
                // The principal follows the first tab, or the first space if there is no tab. With
                // neither, idx is -1 and the whole line is used.
                int idx = currentLine.indexOf("\t");
                //Fall back to a space separator
                if (idx == -1) {
                    idx = currentLine.indexOf(" ");
                } 
                
                
                // A header that does not start with the Allow text counts as Deny. Only the first
                // line can be such a header, since later headers are found by these prefixes.
                if (currentLine.startsWith(rbAllow)) {
                    modificationType = rbAllow;
                } else {
                    modificationType = rbDeny;
                }
                json.put("ACE_TYPE", modificationType);
                json.put("SECURITY_PRINCIPAL", currentLine.substring(idx + 1).trim());
                currentLine = permissionReader.readLine();
                
                while( currentLine != null && !(currentLine.startsWith(rbAllow)) && !(currentLine.startsWith(rbDeny))){
                    // Blank lines add nothing and no comma, so "Allow\tAdmins", " Read", "", "
                    // Enroll" gives PERMISSION "Read,Enroll".
                    permissionBuilder.append(currentLine.trim());
                    if(!currentLine.trim().isEmpty()){
                        permissionBuilder.append(',');
                    }
                    
                    currentLine = permissionReader.readLine();
                    
                }
                if (permissionBuilder.length() > 0) {
                    // Removes the comma after the last permission.
                    permissionBuilder.deleteCharAt(permissionBuilder.length()-1);
                }
                
                json.put("PERMISSION", permissionBuilder.toString());
                // The event text has no source for these columns, so they are left blank.
                json.put("APPLIES_TO", "");
                json.put("INHERITED_ACE", "");
                
                
                permissionList.add(json);
                
                
            }
            // ArrayList.toString joins the JSON objects as "[{...}, {...}]".
            row.set("ATTRIBUTES_VALUE", permissionList.toString());

        } else if(eventNumber == 4890){ //Restricted permissions
           
            String permissionDetails = (String) eventTbl.get(rbRestrictedPermissions);
            BufferedReader permissionReader = new BufferedReader(new StringReader(permissionDetails));
            ArrayList<JSONObject> permissionList = new ArrayList<>();
            String currentLine;
            int idx;
            for( currentLine = permissionReader.readLine(); currentLine != null; ){
               
                JSONObject json = new JSONObject();
                
                idx = currentLine.indexOf("\t");
                if(idx == -1)
                    idx = currentLine.indexOf(" ");
                
                if (currentLine.startsWith(rbAllow)) {
                    modificationType = rbAllow;
                } else {
                    modificationType = rbDeny;
                }
                json.put("ACE_TYPE", modificationType);
                
                // The header layout is type, tab or space, enrollment agent, tab, template;
                // lastIdx marks the tab before the template.
                int lastIdx = currentLine.indexOf("\t", idx+1);
                //if certificate template name is given
               
                if(lastIdx != -1){ 
                    
                    String certificateTemplateOIDorName = currentLine.substring(lastIdx+1).trim();
                    // Values starting with this OID prefix are resolved to a template name for the
                    // domain. If getCertificateName returns null, the OID is kept.
                    if(certificateTemplateOIDorName.startsWith("1.3.6.1.4.1.311.21.8")){
                        String certificateTemplateName = CertificateServiceListenerUtil.getInstance().getCertificateName(certificateTemplateOIDorName, domainName);
                        if (certificateTemplateName != null) {
                            certificateTemplateOIDorName = certificateTemplateName;
                        }
                    }
                    
                    json.put("CERTIFICATE_TEMPLATE", certificateTemplateOIDorName);
                } else {
                    json.put("CERTIFICATE_TEMPLATE", "All Certificates");
                    
                    // Without a template the agent runs to the end of the line, so "Allow\tAgents"
                    // gives agent "Agents" and template "All Certificates".
                    lastIdx = currentLine.length();
                }
                
               
                json.put("ENROLLMENT_AGENT", currentLine.substring(idx + 1, lastIdx).trim());
                
                
                currentLine = permissionReader.readLine();
                
                while( currentLine != null && !(currentLine.startsWith(rbAllow)) && !(currentLine.startsWith(rbDeny))){
                    if(!currentLine.trim().isEmpty()){
                        // The entry is copied through its JSON text so each restricted object gets
                        // its own object. A header with no following non-blank lines adds no
                        // entry.
                        JSONObject jsonClone = new JSONObject(json.toString());
                        jsonClone.put("RESTRICTED_OBJECT", currentLine.trim());
                        permissionList.add(jsonClone);
                    }
                    
                    currentLine = permissionReader.readLine();
                }
                
            }
            
            row.set("ATTRIBUTES_VALUE", permissionList.toString());
            
            
        }
    }

    
    
}
