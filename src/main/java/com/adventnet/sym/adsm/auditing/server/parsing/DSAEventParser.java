/*
 * Parses directory-service audit events whose Message text lists "label: value" lines, copying
 * every other eventData entry unchanged. Each labelled line becomes an entry keyed by its trimmed
 * label. The Properties label is the exception: the lines after it are matched against every
 * schema name SchemaAPI knows, to fill the ObjectClass, ObjectClassString and attribute entries.
 * Once all keys are processed, an Access Mask starting with "%" is replaced by "0x0".
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.schema.Attribute;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;
import com.adventnet.sym.adsm.common.server.schema.SchemaClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implements EventParser directly and matches the Properties block against all known schema names
 * instead of a fixed GUID list; attributes come only from the matched class itself.
 */
public final class DSAEventParser implements EventParser
{
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    
    /**
     * The returned SchemaAPI instance is discarded, so this call matters only for whatever
     * getInstance does on first use.
     */
    public DSAEventParser() {
        SchemaAPI.getInstance();
    }
    
    @Override
    public HashMap<String, Object> parseEvent(final Integer eventNumber, final Map<String, Object> eventData) throws IOException {
        final HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
    keyLoop:
        for (final String key : eventData.keySet()) {
            if (key.equals("Message")) {
                final String msg = (String) eventData.get(key);
                final BufferedReader reader = new BufferedReader(new StringReader(msg));
                final String firstLine = reader.readLine();
                parsedEventData.put("FirstLine", firstLine.replace(':', ' '));
                while (true) {
                    // Lines are not trimmed before splitting here; only the label and value pieces
                    // are trimmed.
                    final String nextLine = reader.readLine();
                    if (nextLine == null) {
                        continue keyLoop;
                    }
                    if (!nextLine.contains(":")) {
                        continue;
                    }
                    // Values are cut at the first colon, so "a: b:c" stores "b:c" under "a".
                    final int ind = nextLine.indexOf(":");
                    final String[] arr = nextLine.split(":");
                    // Guards lines made only of colons, which split to an empty array.
                    if (arr.length <= 0) {
                        continue;
                    }
                    if (!arr[0].trim().equalsIgnoreCase(DSAEventParser.RB.getString("adap.DSAEventParser.properties"))) {
                        parsedEventData.put(arr[0].trim(), nextLine.substring(ind + 1).trim());
                    }
                    else {
                        // Expects a fixed shape after the Properties label: one skipped line, then
                        // line2, which is searched for schema and attribute names, then line3,
                        // which is checked for the version text. All three lines are consumed.
                        reader.readLine();
                        final String line2 = reader.readLine();
                        final String line3 = reader.readLine();
                        final Set<String> set = SchemaAPI.getInstance().getSchemas();
                        // Iterates over a copy, so the loop does not walk SchemaAPI's own set; the
                        // order of names is unspecified.
                        final HashSet<String> keySet = new HashSet<String>(set);
                        final Iterator<String> iterator = keySet.iterator();
                        while (iterator.hasNext()) {
                            final String schemaName = iterator.next();
                            // Plain substring match of the schema name within line2.
                            if (line2.contains(schemaName)) {
                                parsedEventData.put(DSAEventParser.RB.getString("adap.AUDRuleVariables.variable_name.ObjectClass"), schemaName);
                                final SchemaClass schemaClass = SchemaAPI.getInstance().getSchemaClass(schemaName);
                                // Assumes getSchemaClass returns a class for every name that
                                // getSchemas reports.
                                parsedEventData.put("ObjectClassString", schemaClass.getCommonDisplayName());
                                final ArrayList<String> attributeList = schemaClass.getAttributeList();
                                final ArrayList<String> attributeGuidList = new ArrayList<String>();
                                final ArrayList<String> attributeStringList = new ArrayList<String>();
                                // Attribute ids are matched by substring against line2, and each
                                // match adds its id and common name at the same index of the two
                                // lists.
                                for (final String attributeName : attributeList) {
                                    if (line2.contains(attributeName)) {
                                        attributeGuidList.add(attributeName);
                                        final Attribute attribute = SchemaAPI.getInstance().getAttribute(attributeName);
                                        attributeStringList.add(attribute.getCommonName());
                                    }
                                }
                                if (!attributeGuidList.isEmpty()) {
                                    parsedEventData.put(DSAEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Attributes"), attributeGuidList);
                                    parsedEventData.put(DSAEventParser.RB.getString("adap.AUDRuleVariables.variable_name.AttributesString"), attributeStringList);
                                    break;
                                }
                                break;
                            }
                            else if (line3.contains(DSAEventParser.RB.getString("adap.AUDRuleVariables.variable_name.versionNumber"))) {
                                parsedEventData.put(DSAEventParser.RB.getString("adap.AUDRuleVariables.variable_name.Attributes"), line3.trim());
                                break;
                            }
                        }
                    }
                }
            }
            else {
                parsedEventData.put(key, eventData.get(key));
            }
        }
        // Applies whether Access Mask came from a Message label or straight from eventData.
        if (parsedEventData.containsKey("Access Mask") && ((String) parsedEventData.get("Access Mask")).startsWith("%")) {
            parsedEventData.put("Access Mask", "0x0");
        }
        return parsedEventData;
    }
}
