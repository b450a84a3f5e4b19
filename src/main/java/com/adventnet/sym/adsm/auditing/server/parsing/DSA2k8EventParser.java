/*
 * Turns a directory-service audit event into a flat map: every entry except "Message" is copied
 * unchanged, and the Message text is read line by line so that each "label: value" line becomes a
 * map entry. A few labels get special handling. The label-only Subject header pulls in its four
 * following lines as "Subject <label>" keys, and the two parameter labels are stored under the
 * Additional Info keys. The Properties block is gathered across lines, searched for a fixed set of
 * schema-class GUIDs, and resolved through SchemaAPI and the inherited setAttributeList into
 * object-class and attribute entries.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;
import com.adventnet.sym.adsm.common.server.schema.SchemaClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reuses DefaultEventParser's protected setAttributeList; its own parseEvent replaces the
 * inherited one and never calls super.
 */
public final class DSA2k8EventParser extends DefaultEventParser
{
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Schema-class GUIDs tried in this order against the gathered Properties text; the first one
     * contained there decides the ObjectClass entry.
     */
    private static final String[] SCHEMA_GUIDS = new String[]{"bf967a8f-0de6-11d0-a285-00aa003049e2", "bf967a83-0de6-11d0-a285-00aa003049e2", "bf967a80-0de6-11d0-a285-00aa003049e2", "5a8b3261-c38d-11d1-bbc9-0080c76670c0", "52ab8671-5709-11d1-a9c6-0000f80367c1", "bf967a86-0de6-11d0-a285-00aa003049e2"};
    
    /**
     * The returned SchemaAPI instance is discarded, so this call matters only for whatever
     * getInstance does on first use.
     */
    public DSA2k8EventParser() {
        SchemaAPI.getInstance();
    }
    
    @Override
    public HashMap<String, Object> parseEvent(final Integer eventNumber, final Map<String, Object> eventData) throws IOException {
        final HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
        // Localized label texts are looked up once per call, not once per line, and compared
        // case-insensitively against each line's label.
        final String rbSubject = DSA2k8EventParser.RB.getString("adap.AccountMgmt2k8Parser.Subject");
        final String rbParamemter1 = DSA2k8EventParser.RB.getString("adap.DSA2k8EventParser.Parameter_1");
        final String rbParameter2 = DSA2k8EventParser.RB.getString("adap.DSA2k8EventParser.Parameter_2");
        final String rbAddlnInfo1 = DSA2k8EventParser.RB.getString("adap.AUDRuleVariables.variable_name.Additional_Info");
        final String rbAddlnInfo2 = DSA2k8EventParser.RB.getString("adap.AUDRuleVariables.variable_name.Additional_Info2");
        final String rbProperties = DSA2k8EventParser.RB.getString("adap.DSAEventParser.properties");
    keyLoop:
        for (final String key : eventData.keySet()) {
            if (key.equals("Message")) {
                final String msg = (String) eventData.get(key);
                final BufferedReader reader = new BufferedReader(new StringReader(msg));
                final String firstLine = reader.readLine();
                // Kept as a heading with colons turned into spaces, e.g. "Title: x" becomes "Title
                // x".
                parsedEventData.put("FirstLine", firstLine.replace(':', ' '));
                String nextLine = null;
                boolean nextLineRead = false;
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
                    // Lines with no colon carry no label and are skipped.
                    if (!nextLine.contains(":")) {
                        continue;
                    }
                    nextLine = nextLine.trim();
                    // Values are cut at the first colon, so later colons survive: "a: b:c" stores
                    // "b:c" under "a".
                    final int ind = nextLine.indexOf(":");
                    final String[] arr = nextLine.split(":");
                    // split drops trailing empty pieces, so a label with nothing after its colon
                    // ("Subject:") gives one element; such lines are section headers.
                    if (arr.length == 1) {
                        final String property = arr[0].trim();
                        if (!property.equalsIgnoreCase(rbSubject)) {
                            continue;
                        }
                        // Reads the next four lines unconditionally and keys each as "<header>
                        // <label>", e.g. "Account Name: x" under Subject is stored as "Subject
                        // Account Name" with the value "x". A line with nothing after its colon is
                        // dropped.
                        int toReadLines = 4;
                        for (int i = 0; i < toReadLines; ++i) {
                            final String nextLineString = reader.readLine();
                            final String[] arrStrings = nextLineString.split(":");
                            final int index = nextLineString.indexOf(":");
                            if (arrStrings.length > 1) {
                                parsedEventData.put(property + " " + arrStrings[0].trim(), nextLineString.substring(index + 1).trim());
                            }
                        }
                    }
                    else {
                        // A line that is only ":" splits to an empty array and is skipped here.
                        if (arr.length < 2) {
                            continue;
                        }
                        final String property = arr[0].trim();
                        // The parameter lines are stored under the Additional Info names rather
                        // than their own labels.
                        if (property.equalsIgnoreCase(rbParamemter1)) {
                            parsedEventData.put(rbAddlnInfo1, nextLine.substring(ind + 1).trim());
                        }
                        else if (property.equalsIgnoreCase(rbParameter2)) {
                            parsedEventData.put(rbAddlnInfo2, nextLine.substring(ind + 1).trim());
                        }
                        else if (property.equalsIgnoreCase(rbProperties)) {
                            // Starts from the text after the colon and appends each following line
                            // until one contains a colon or is empty, stripping CR, LF and tab and
                            // joining with no separator. The line that ends the block is consumed
                            // and never parsed as a label. If the inline text already contains a
                            // colon, nothing is gathered and Properties is stored as "".
                            String propValue = nextLine.substring(ind + 1).trim();
                            String propVaueString = "";
                            final ArrayList<String> attributeLists = new ArrayList<String>();
                            while (!propValue.contains(":") && !propValue.equals("")) {
                                propValue = propValue.replaceAll("[\n\r\t]", "");
                                attributeLists.add(propValue);
                                propVaueString += propValue;
                                propValue = reader.readLine();
                            }
                            final String[] array = DSA2k8EventParser.SCHEMA_GUIDS;
                            // The first GUID found in array order ends the search, even when
                            // SchemaAPI has no class for it; in that case ObjectClass is set but
                            // ObjectClassString is not.
                            for (int length = array.length, j = 0; j < length; ++j) {
                                final String schemaGuid = array[j];
                                if (propVaueString.contains(schemaGuid)) {
                                    parsedEventData.put(DSA2k8EventParser.RB.getString("adap.AUDRuleVariables.variable_name.ObjectClass"), schemaGuid);
                                    final SchemaClass schemaClass = SchemaAPI.getInstance().getSchemaClass(schemaGuid);
                                    if (schemaClass != null) {
                                        parsedEventData.put("ObjectClassString", schemaClass.getCommonDisplayName());
                                        final ArrayList<String> attributeList = schemaClass.getAttributeList();
                                        final ArrayList<String> attributeGuidList = new ArrayList<String>();
                                        final ArrayList<String> attributeStringList = new ArrayList<String>();
                                        // Fills both lists in step, with an attribute id and its
                                        // common name at the same index. The two attribute keys
                                        // are written only when at least one attribute matched.
                                        this.setAttributeList(attributeList, attributeGuidList, attributeStringList, propVaueString);
                                        if (!attributeGuidList.isEmpty()) {
                                            parsedEventData.put(DSA2k8EventParser.RB.getString("adap.AUDRuleVariables.variable_name.Attributes"), attributeGuidList);
                                            parsedEventData.put(DSA2k8EventParser.RB.getString("adap.AUDRuleVariables.variable_name.AttributesString"), attributeStringList);
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }
                            // The gathered text is stored under both keys whether or not any GUID
                            // matched.
                            parsedEventData.put("propValue", propVaueString);
                            parsedEventData.put("Properties", propVaueString);
                        }
                        else {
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
}
