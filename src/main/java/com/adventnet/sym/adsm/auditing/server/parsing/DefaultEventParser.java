/*
 * Base parser for Windows security-event text: every eventData entry except "Message" is copied
 * unchanged, and the Message body is read line by line into label-to-value entries. Label-only
 * header lines open multi-line sections. Subject, Member and User prefix a fixed number of
 * following fields, while policy, account-control, device-id and privilege lists are gathered and
 * joined. A few labels, some only for specific event numbers, take the rest of the message as
 * their value. A one-line push-back (nextLine with nextLineRead) lets a section reader that stops
 * on the next labelled line hand it back to the main loop. setAttributeList is offered to
 * subclasses for schema attribute matching.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.schema.Attribute;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DefaultEventParser implements EventParser
{
    /**
     * Assigned in the static block at the end of the class.
     */
    private static final AdventNetResourceBundle RB;
    /**
     * GUID of the schema class whose attributes setAttributeList adds to every match; that method
     * passes the same value as a literal.
     */
    private static final String TOP_CLASS_GUID = "bf967ab7-0de6-11d0-a285-00aa003049e2";
    
    @Override
    public HashMap<String, Object> parseEvent(final Integer eventNumber, final Map<String, Object> eventData) throws IOException {
        final HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
        // Localized label texts are looked up once per call and compared case-insensitively
        // against each line's label.
        final String rbSubject = DefaultEventParser.RB.getString("adap.AccountMgmt2k8Parser.Subject");
        final String rbMember = DefaultEventParser.RB.getString("adap.AccountMgmt2k8Parser.Member");
        final String rbUser = DefaultEventParser.RB.getString("adap.DefaultEventParser.User");
        final String rbNewPolicy = DefaultEventParser.RB.getString("adap.DefaultEventParser.New_Policy");
        final String rbUserAccountControl = DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.User_Account_Control");
        final String compatibleId = DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Compatible_Ids");
        final String vendorId = DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Vendor_Ids");
        final String locationInformation = DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Location_Information");
        final String rbTaskContent = DefaultEventParser.RB.getString("adap.DefaultEventParser.Task_Content");
        final String rbTaskNewContent = DefaultEventParser.RB.getString("adap.DefaultEventParser.Task_New_Content");
        final String rbPrivileges = DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Privileges");
        final String rbSplGrpAssigned = DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Special_Groups_Assigned");
        final String rbSplGrp = DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Special_Groups");
        final String errValStr = DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Error_value");
    keyLoop:
        for (final String key : eventData.keySet()) {
            if (key.equals("Message")) {
                final String msg = (String) eventData.get(key);
                final BufferedReader reader = new BufferedReader(new StringReader(msg));
                final String firstLine = reader.readLine();
                parsedEventData.put("FirstLine", firstLine.replace(':', ' '));
                String nextLine = null;
                // When true, the loop reuses nextLine instead of reading, so the labelled line
                // that ended a multi-line value is still parsed as its own label.
                boolean nextLineRead = false;
                // Whether the latest header line was "Group" in an event carrying AzureADDSEvent;
                // it stays set until the next header line and is used for event 4756.
                boolean isGroupProperty = false;
                while (true) {
                    if (nextLineRead) {
                        nextLineRead = false;
                    }
                    else {
                        nextLine = reader.readLine();
                    }
                    if (nextLine == null) {
                        // End of the message text: resume with the next eventData key.
                        continue keyLoop;
                    }
                    if (!nextLine.contains(":")) {
                        continue;
                    }
                    // Trimming first makes "Subject:   " split to one element, so a header with
                    // trailing spaces is still recognised as label-only.
                    nextLine = nextLine.trim();
                    final int ind = nextLine.indexOf(":");
                    final String[] arr = nextLine.split(":");
                    // split drops trailing empty pieces, so one element means a header with
                    // nothing after its colon.
                    if (arr.length == 1) {
                        final String property = arr[0].trim();
                        isGroupProperty = (property.equalsIgnoreCase("Group") && eventData.containsKey("AzureADDSEvent"));
                        if (property.equalsIgnoreCase(rbSubject) || property.equalsIgnoreCase(rbMember) || property.equalsIgnoreCase(rbUser)) {
                            // Subject and User take the next four lines and Member the next two;
                            // see setParsedEventData.
                            this.setParsedEventData(reader, property, parsedEventData, rbSubject, rbMember, rbUser);
                        }
                        else if (property.equalsIgnoreCase(rbNewPolicy)) {
                            // Always consumes the next 22 lines; see setNewPolicy.
                            parsedEventData.put(rbNewPolicy, this.setNewPolicy(reader, property));
                        }
                        else if (property.equalsIgnoreCase(rbUserAccountControl) || property.equalsIgnoreCase(locationInformation) || property.equalsIgnoreCase(vendorId) || property.equalsIgnoreCase(compatibleId)) {
                            String valueString = "";
                            while (!nextLineRead) {
                                final String nextLineString = reader.readLine();
                                if (nextLineString == null) {
                                    break;
                                }
                                if (nextLineString.contains(":")) {
                                    nextLine = nextLineString;
                                    nextLineRead = true;
                                    break;
                                }
                                if (nextLineString.trim().equals("")) {
                                    continue;
                                }
                                if (!valueString.equalsIgnoreCase("")) {
                                    valueString += ", ";
                                }
                                valueString += nextLineString.trim();
                            }
                            parsedEventData.put(arr[0].trim(), valueString);
                        }
                        else if ((property.equalsIgnoreCase(rbPrivileges) && eventNumber == 4672) || (property.equalsIgnoreCase(rbSplGrpAssigned) && eventNumber == 4964) || (arr[0].trim().equalsIgnoreCase(rbSplGrp) && eventNumber == 4908)) {
                            this.setPrivileges(property, reader, parsedEventData);
                        }
                    }
                    else {
                        // A line that is only ":" splits to an empty array and is skipped.
                        if (arr.length < 2) {
                            continue;
                        }
                        // The value is every colon-separated piece after the label, joined by
                        // newline (or " : " for event 1535), followed by every remaining line
                        // appended after a space. For example, event 1535 with "Error value: 5:
                        // denied" gives "5 : denied".
                        if (arr[0].trim().equalsIgnoreCase(rbTaskContent) || arr[0].trim().equalsIgnoreCase(rbTaskNewContent) || (arr[0].trim().equalsIgnoreCase(errValStr) && eventNumber == 1535)) {
                            String valueString = "";
                            String delimiter = "\n";
                            if (eventNumber == 1535) {
                                delimiter = " : ";
                            }
                            for (int i = 1; i < arr.length; ++i) {
                                valueString = (valueString.equals("") ? arr[i].trim() : (valueString + delimiter + arr[i].trim()));
                            }
                            while ((nextLine = reader.readLine()) != null) {
                                valueString = valueString + " " + nextLine.trim();
                            }
                            parsedEventData.put(arr[0].trim(), valueString);
                            // This label swallows the rest of the message, so parsing of the
                            // Message ends here.
                            continue keyLoop;
                        }
                        // The text after the colon on this line is not kept; only the following
                        // lines are collected by setPrivileges.
                        if ((arr[0].trim().equalsIgnoreCase(rbPrivileges) && eventNumber == 4672) || (arr[0].trim().equalsIgnoreCase(rbSplGrpAssigned) && eventNumber == 4964) || (arr[0].trim().equalsIgnoreCase(rbSplGrp) && eventNumber == 4908)) {
                            this.setPrivileges(arr[0].trim(), reader, parsedEventData);
                        }
                        else if (arr[0].trim().equalsIgnoreCase(rbUserAccountControl)) {
                            // Starts from the inline value, then appends ", " and each nonblank
                            // continuation line until a labelled line, which is pushed back.
                            String valueString = nextLine.substring(ind + 1).trim();
                            while (!nextLineRead) {
                                final String nextLineString = reader.readLine();
                                if (nextLineString == null) {
                                    break;
                                }
                                if (nextLineString.contains(":")) {
                                    nextLine = nextLineString;
                                    nextLineRead = true;
                                    break;
                                }
                                if (nextLineString.trim().equals("")) {
                                    continue;
                                }
                                valueString = valueString + ", " + nextLineString.trim();
                            }
                            parsedEventData.put(arr[0].trim(), valueString);
                        }
                        else if (isGroupProperty && eventNumber.equals(4756) && eventData.containsKey("AzureADDSEvent")) {
                            String fieldName = arr[0].trim();
                            fieldName = fieldName.replaceFirst("Account", "Group");
                            parsedEventData.put(fieldName, nextLine.substring(ind + 1).trim());
                        }
                        else {
                            // Default case: trimmed label mapped to the trimmed text after the
                            // first colon.
                            parsedEventData.put(arr[0].trim(), nextLine.substring(ind + 1).trim());
                        }
                    }
                }
            }
            else {
                parsedEventData.put(key, eventData.get(key));
            }
        }
        return parsedEventData;
    }
    
    /**
     * Reads exactly toReadLines lines (four for Subject or User, two for Member, none otherwise),
     * so that many lines must remain. Each "label: value" is stored as "<header> <label>", and
     * lines with nothing after their colon are dropped.
     */
    private void setParsedEventData(final BufferedReader reader, final String property, final HashMap<String, Object> parsedEventData, final String rbSubject, final String rbMember, final String rbUser) throws IOException {
        int toReadLines = 0;
        if (property.equalsIgnoreCase(rbSubject) || property.equalsIgnoreCase(rbUser)) {
            toReadLines = 4;
        }
        else if (property.equalsIgnoreCase(rbMember)) {
            toReadLines = 2;
        }
        for (int i = 0; i < toReadLines; ++i) {
            final String nextLineString = reader.readLine();
            final String[] arrStrings = nextLineString.split(":");
            final int index = nextLineString.indexOf(":");
            if (arrStrings.length > 1) {
                parsedEventData.put(property + " " + arrStrings[0].trim(), nextLineString.substring(index + 1).trim());
            }
        }
    }
    
    /**
     * Joins the following lines with " , " and stores them only if at least one was read, e.g.
     * "%{a}", "%{b}", "Next: x" gives "%{a} , %{b}". When property exactly equals the Privileges
     * text, every remaining line of the message is taken. Otherwise reading stops at the first
     * line not starting with "%{", and that line is consumed and lost. A case-only difference from
     * the Privileges text counts as the stopping kind.
     */
    private void setPrivileges(final String property, final BufferedReader reader, final HashMap<String, Object> parsedEventData) throws IOException {
        String privileges = null;
        int i = 0;
        String nextLineString;
        while ((nextLineString = reader.readLine()) != null) {
            if (!nextLineString.trim().startsWith("%{") && !property.equals(DefaultEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Privileges"))) {
                break;
            }
            privileges = ((privileges == null) ? nextLineString.trim() : (privileges + " , " + nextLineString.trim()));
            ++i;
        }
        if (privileges != null) {
            parsedEventData.put(property, privileges);
        }
    }
    
    /**
     * Reads exactly 22 lines, so that many must remain; blank lines are skipped, tabs removed, and
     * the rest joined with ", ".
     */
    private String setNewPolicy(final BufferedReader reader, final String property) throws IOException {
        final int toReadLines = 22;
        String valueString = "";
        for (int i = 0; i < toReadLines; ++i) {
            final String nextLine = reader.readLine().trim();
            if (!nextLine.equals("")) {
                if (valueString != "") {
                    valueString += ", ";
                }
                valueString += nextLine.replaceAll("\t", "");
            }
        }
        return valueString;
    }
    
    /**
     * Matches the given class's attributes and then the attributes of the TOP_CLASS_GUID class,
     * appending both to the same pair of lists.
     */
    protected void setAttributeList(final ArrayList<String> attributeList, final ArrayList<String> attributeGuidList, final ArrayList<String> attributeStringList, final String propValue) {
        this.setAttributes(attributeList, attributeGuidList, attributeStringList, propValue);
        this.setAttributes(SchemaAPI.getInstance().getSchemaClass("bf967ab7-0de6-11d0-a285-00aa003049e2").getAttributeList(), attributeGuidList, attributeStringList, propValue);
    }
    
    /**
     * Each attribute id found as a substring of propValue adds its id to attributeGuidList and its
     * common name at the same index of attributeStringList. Assumes getAttribute returns an
     * Attribute for every listed id.
     */
    private void setAttributes(final ArrayList<String> attributeList, final ArrayList<String> attributeGuidList, final ArrayList<String> attributeStringList, final String propValue) {
        for (final String attributeName : attributeList) {
            if (propValue.contains(attributeName)) {
                attributeGuidList.add(attributeName);
                final Attribute attribute = SchemaAPI.getInstance().getAttribute(attributeName);
                attributeStringList.add(attribute.getCommonName());
            }
        }
    }
    
    static {
        RB = ResourceBundleMgr.getInstance().getBundle();
    }
}
