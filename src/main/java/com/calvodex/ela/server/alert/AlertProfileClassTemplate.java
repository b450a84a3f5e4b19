/*
 * Turns a JSON alert-criteria tree into Java source for a subclass of AlertValidator whose
 * generated checkAlertCriteria(Map log) method returns whether a log record matches. The
 * constructor walks the tree with constructCriteriaString, which emits a boolean expression and,
 * as a side effect, fills a key list and a list of extra field declarations. getMethodBody then
 * turns the key list into an args array read from the log map, and wraps the expression in timing
 * and logging code. Pattern and subnet fields are deduplicated through per-instance counters and
 * maps, so one template instance builds exactly one class.
 */
package com.calvodex.ela.server.alert;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.la.util.PersistenceDBUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.util.ClassTemplate;
import com.calvodex.itsf.common.alert.util.AlertUtil;
import com.zoho.za.dae.utils.ElasticUtils;
import com.zoho.za.ela.alerts.AlertUtils;
import com.zoho.za.ela.logsearch.criteria.JSONCriteriaHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertProfileClassTemplate extends ClassTemplate {
    private static final Logger LOGGER = Logger.getLogger(AlertProfileClassTemplate.class.getName());

    /**
     * Log fields that a LOGTYPE leaf expands into; each gets its own args slot and the per-key
     * tests are joined with the condition's between-values operator.
     */
    private static final String[] MULTIKEYS_FOR_LOGTYPE = {"FORMATID","HOSTTYPE"};

    /**
     * Log fields that a TYPE leaf expands into, handled the same way as the LOGTYPE keys.
     */
    private static final String[] MULTIKEYS_FOR_TYPE = {"TYPE","FACILITY"};

    /**
     * Field declarations copied into every generated class so severity expressions can name
     * WIN_SEVERITY and SYS_SEVERITY directly instead of the fully qualified lists.
     */
    private static final ArrayList<String> FIELDS_LIST =  new ArrayList<>();

    /**
     * Condition number (as a string key) to a JSON object holding conditionOperator,
     * conditionMethod and conditionOperatorBetweenValues; it is static, public and filled lazily
     * by getConditionCriteria, so every template shares one copy.
     */
    public static JSONObject alertConditionVsComparator = new JSONObject();

    static{
        FIELDS_LIST.add("private static final java.util.List WIN_SEVERITY = com.zoho.za.ela.logsearch.criteria.JSONCriteriaHandler.WIN_SEVERITY;");
        FIELDS_LIST.add("private static final java.util.List SYS_SEVERITY = com.zoho.za.ela.logsearch.criteria.JSONCriteriaHandler.SYS_SEVERITY;");
    }

    /**
     * patternCount and subnetCount give field names that stay unique within one generated class;
     * the maps send a literal value to the field names already emitted for it, so a repeated value
     * reuses its fields instead of declaring them twice.
     */
    Integer patternCount = 0;
    Map<String,String> patternMap = new ConcurrentHashMap<>();
    Integer subnetCount = 0;
    Map<String,String> subnetMap = new ConcurrentHashMap<>();

    public AlertProfileClassTemplate(JSONObject critObject, String className, boolean writeClassToFile){
        // The class name has to be set first, because getMethodBody and the LOGGER field
        // declaration both read getClassName().
        setClassName("com.calvodex.ela.server.criteria.validator." + className);
        setSuperClass(AlertValidator.class);
        setClassFileLocation(JSONCriteriaHandler.CLASS_FILE_LOCATION);
        setWriteToFile(writeClassToFile);
        ArrayList<String> newClassFieldList = new ArrayList<>();
        ArrayList<String> keysList = new ArrayList<>();
        // Building the criteria must come before getMethodBody: it is the only thing that fills
        // keysList, whose size and order fix the args array, and it adds Pattern and Subnet fields
        // to newClassFieldList. Any "&space;" placeholder left in the expression becomes a real
        // space here.
        String criteria=  constructCriteriaString(keysList, critObject,newClassFieldList).replaceAll("&space;"," ");
        String methodBody = getMethodBody(keysList, criteria);
        // The LOGGER field is added after the pattern and subnet fields, so it ends up in the same
        // list as the shared severity fields added next.
        newClassFieldList.add("private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("+getClassName()+".class.getName());");
        newClassFieldList.addAll(FIELDS_LIST);
        setFields(newClassFieldList);
        setMethod(methodBody);
        LOGGER.log(Level.INFO, "Criteria for AlertProfileClass created using AlertProfileClassTemplate : {0} is {1}", new Object[]{getClassName(), criteria});
    }

    /**
     * Emits the single method of the generated class. Each entry of keysList becomes args[i] =
     * String.valueOf(log.get(key)), so a missing key yields the string "null"; that is why most
     * criteria fragments guard against "null" and "-". The criteria expression then decides
     * whether true or false is returned.
     */
    private String getMethodBody(ArrayList<String> keysList, String criteria) {
        StringBuilder checkCriteriaMethodBuilder = new StringBuilder();

        checkCriteriaMethodBuilder.append("public boolean checkAlertCriteria (java.util.Map log) throws java.lang.Exception{");
        // Adding 20 ms to the start time means the later startTime <= endTime test is met only
        // when evaluation took at least 20 ms. The logged duration subtracts the 20 again, so a 35
        // ms check logs 35.
        checkCriteriaMethodBuilder.append("long startTime=java.lang.System.currentTimeMillis()+20L;\n");
        // The array length is fixed when the source is generated; every args[n] in the criteria
        // was assigned an index from keysList.size() at the moment its key was added, so indexes
        // always fall inside the array.
        checkCriteriaMethodBuilder.append("String args[]=new String["+keysList.size()+"];\n");
        for(int i = 0 ; i < keysList.size() ; i++){
            String key = keysList.get(i);
            // Keys are escaped because they are placed inside a Java string literal in the
            // generated source.
            checkCriteriaMethodBuilder.append("\t\targs["+i+"]=String.valueOf(log.get(\""+escapeJavaString(key)+"\"));\n");
        }
        checkCriteriaMethodBuilder.append("\t\tif("+criteria+"){\n");
        checkCriteriaMethodBuilder.append("long endTime=java.lang.System.currentTimeMillis();\n");
        checkCriteriaMethodBuilder.append("\t\t\tif(startTime <= endTime){LOGGER.log(java.util.logging.Level.FINE,\"check criteria end for "+getClassName()+" with timetaken {0} return true Log : {1}\", new Object[]{Long.valueOf(endTime-(startTime-20)), log.toString()});}\n");
        checkCriteriaMethodBuilder.append("\t\t\treturn true;\n");
        checkCriteriaMethodBuilder.append("\t\t}\n");
        checkCriteriaMethodBuilder.append("long endTime=java.lang.System.currentTimeMillis();\n");
        checkCriteriaMethodBuilder.append("\t\t\tif(startTime <= endTime){LOGGER.log(java.util.logging.Level.FINE,\"check criteria end for "+getClassName()+" with timetaken {0} return false Log : {1}\", new Object[]{Long.valueOf(endTime-(startTime-20)), log.toString()});}\n");
        checkCriteriaMethodBuilder.append("\t\treturn false;\n");
        checkCriteriaMethodBuilder.append("\t}");

        return checkCriteriaMethodBuilder.toString();
    }

    /**
     * Escapes backslash, double quote, newline and carriage return so that text can sit inside a
     * generated Java string literal. Other characters are copied unchanged and null is returned as
     * null. For example, a"b becomes a\"b.
     */
    private static String escapeJavaString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': escaped.append("\\\\"); break;
                case '"': escaped.append("\\\""); break;
                case '\n': escaped.append("\\n"); break;
                case '\r': escaped.append("\\r"); break;
                default: escaped.append(c); break;
            }
        }
        return escaped.toString();
    }

    /**
     * Recursively builds the boolean expression for one criteria node, appending each log field it
     * reads to keyList and any extra field declarations to newClassFieldList. A node with matchAll
     * gives "true". A node with isArr joins its children, in parentheses, with || when logic is
     * 100 and with && otherwise (logic defaults to 111). Any other node is a leaf. On any
     * exception the stack trace is printed and whatever had been appended so far is returned.
     */
    private String constructCriteriaString(ArrayList<String> keyList, JSONObject inputCritObj,ArrayList<String> newClassFieldList) {
        StringBuilder returnString = new StringBuilder();
        try {
            if(inputCritObj.optBoolean("matchAll")) {
                return "true";
            }
            boolean hasCritArr = inputCritObj.optBoolean("isArr");

            if(hasCritArr) {
                int logicOperator= inputCritObj.has("logic")? inputCritObj.getInt("logic") : 111;
                JSONArray innerCrit = inputCritObj.getJSONArray("crit");
                returnString.append("(");
                for( int i=0; i <innerCrit.length();i++){
                    JSONObject innerObj = innerCrit.getJSONObject(i);
                    // Children share keyList and newClassFieldList, so argument indexes and
                    // pattern or subnet names keep growing across the whole tree. For example, an
                    // isArr node with logic 100 and two leaf children on keys A and B gives
                    // "(…args[0]… || …args[1]…)".
                    returnString.append(constructCriteriaString(keyList, innerObj,newClassFieldList));
                    if(i != (innerCrit.length()-1) ){
                        if(logicOperator == 100){
                            returnString.append(" || ");
                        }
                        else{
                            returnString.append(" && ");
                        }
                    }
                }
                returnString.append(")");
            }
            else {
                // A missing value becomes the string "null" through String.valueOf before
                // escaping, so the leaf code further down never sees a null value.
                String key = inputCritObj.optString("key", null);
                String value = String.valueOf(inputCritObj.optString("value", null));
                value = AlertUtils.getEscapedString(value);
                StringBuilder specialAlertStr = new StringBuilder();
                // A field listed in the SpecialAlertFieldDetails table takes priority over every
                // built-in handling, including the LOGTYPE, TYPE and MESSAGE expansions below.
                if(checkAndAddSpecialAlertCriteria(specialAlertStr,inputCritObj))
                {
                    return specialAlertStr.toString();
                }
                else if("LOGTYPE".equals(key)){
                    return handleMultiKeyBasedConstraintForCriteriaString(keyList, inputCritObj, MULTIKEYS_FOR_LOGTYPE,newClassFieldList);
                }
                else if("TYPE".equals(key)){
                    return handleMultiKeyBasedConstraintForCriteriaString(keyList, inputCritObj, MULTIKEYS_FOR_TYPE,newClassFieldList);
                }
                else if("MESSAGE".equals(key)){
                    return handleMultiKeyBasedConstraintForCriteriaString(keyList, inputCritObj, ElasticUtils.DEFAULT_MESSAGE_FIELDS,newClassFieldList);
                }

                // Values are comma separated; a literal comma inside a value arrives as "&comma;"
                // and is restored only after the split. For example, "a&comma;b,c" gives ["a,b",
                // "c"].
                String[] valueArr = value.trim().split(",");
                for(int i = 0;i <valueArr.length;i++){
                    valueArr[i] = valueArr[i].replaceAll("&comma;", ",");
                }
                int condition = inputCritObj.getInt("condi");
                int type = inputCritObj.getInt("type");

                // The operator, method and joiner strings come from the shared condition table and
                // are pasted into the generated source as they are, so the table decides what the
                // emitted code calls.
                JSONObject conditionJSON = getConditionCriteria(condition);
                String conditionOperator = conditionJSON.optString("conditionOperator");
                String conditionMethod = conditionJSON.optString("conditionMethod",null);
                String conditionBetweenValues = conditionJSON.optString("conditionOperatorBetweenValues",null);
                // Severity uses two slots: HOSTTYPE first, then the severity field itself. A
                // generated ternary picks WIN_SEVERITY when the host type equals "windows"
                // ignoring case, and SYS_SEVERITY otherwise.
                if("severity".equals(key.toLowerCase())){
                    int argumentNumber = keyList.size();
                    keyList.add("HOSTTYPE");
                    returnString.append("(((\"windows\".equalsIgnoreCase(args["+argumentNumber+"]))) ? (");
                    argumentNumber = argumentNumber + 1;
                    keyList.add(key);

                    StringBuilder severityString = new StringBuilder();
                    for (String sev : valueArr) {
                        String trimmedLowerCaseSeverity = sev.trim().toLowerCase();
                        // A value of "any" ends the loop. Under the "!" operator it gives false;
                        // otherwise it gives a non-null test, so any values after it are dropped.
                        if (trimmedLowerCaseSeverity.equalsIgnoreCase("any")) {
                            if (conditionOperator.equalsIgnoreCase("!")) {
                                severityString.append("false");
                            } else {
                                severityString.append("(args[" + argumentNumber + "]+\\\"\\\" != null)");
                            }
                            break;
                        }
                        if (severityString.length() != 0) {
                            severityString.append(conditionBetweenValues);
                        }
                        // A severity name matches when it is in the chosen list and the field
                        // equals its list index as text, or when the name itself matches the field
                        // through conditionMethod. $SEVERITY_LIST$ is a placeholder filled in
                        // twice on the next line, once for each branch of the ternary.
                        severityString.append("((($SEVERITY_LIST$.indexOf(\""+trimmedLowerCaseSeverity+"\") != -1) && "+ conditionOperator+"(( (args["+argumentNumber+"])"+conditionMethod+"($SEVERITY_LIST$.indexOf(\""+ trimmedLowerCaseSeverity +"\")+\"\"))) || (\"" + sev + "\"" + conditionMethod + "(args["+argumentNumber+"]))))");
                    }
                    returnString.append(severityString.toString().replaceAll("\\$SEVERITY_LIST\\$","WIN_SEVERITY")).append(") : (").append(severityString.toString().replaceAll("\\$SEVERITY_LIST\\$","SYS_SEVERITY")).append("))");
                }
                else {
                    int argumentNumber = keyList.size();
                    keyList.add(key);
                    returnString.append("(");

                    // The remaining fields use a single args slot. Each case appends its fragment
                    // inside the "(" opened just above, and the matching ")" is added after the
                    // switch. The default case appends nothing.
                    switch (condition) {
                        case 1:
                        case 2:
                            // With conditions 1 and 2, type 102 compares the values as strings
                            // through conditionMethod. Any other type parses both sides as long,
                            // using == for condition 1 and != for condition 2, after checking that
                            // the field is neither "-" nor "null".
                            if(type != 102) {
                                returnString.append("(!args[" + argumentNumber + "].equals(\"-\")) && (!args[" + argumentNumber + "].equals(\"null\")) && ("); //No I18N
                            }
                            // The length is recorded after the optional guard prefix, so the
                            // joiner goes only between values. For example, "22,23" gives
                            // (Long.parseLong(args[0]) == 22L)<joiner>(Long.parseLong(args[0]) ==
                            // 23L).
                            int returnStringLength = returnString.length();
                            for (String v : valueArr) {
                                if (returnString.length() != returnStringLength) {
                                    returnString.append(conditionBetweenValues);
                                }
                                if(type == 102) {
                                    returnString.append("(" + conditionOperator + "((args[" + argumentNumber + "])" + conditionMethod + "(\"" + v.trim() + "\")))");
                                }
                                else {
                                    returnString.append("(Long.parseLong(args[" + argumentNumber + "])");
                                    if (condition == 2) {
                                        returnString.append(" != ");
                                    } else {
                                        returnString.append(" == ");
                                    }
                                    // The value is parsed while the source is generated, so a
                                    // non-numeric value throws here and the outer catch returns
                                    // the fragment built up to this point.
                                    returnString.append(Long.parseLong(v.trim())+"L)");
                                }
                            }
                            if(type != 102) {
                                returnString.append(")");//No I18N
                            }
                            break;

                        case 5:
                        case 10:
                            {
                                // The bounds come from value1 and value2 (lowercased) when either
                                // is given; otherwise value is split on "-". For example, "10-20"
                                // gives bounds 10 and 20.
                                String value1=inputCritObj.optString("value1","").toLowerCase();
                                String value2=inputCritObj.optString("value2","").toLowerCase();
                                String[] values = null;
                                if(value1.isEmpty() && value2.isEmpty()) {
                                    values = value.trim().split("-");
                                }
                                else {
                                    values = new String[] {AlertUtils.getEscapedString(value1), AlertUtils.getEscapedString(value2)};
                                }
                                // Type 101 gives an inclusive numeric range with the "-" and
                                // "null" guards, and only when exactly two bounds were found.
                                // Other types require the conditionMethod result to be at least 0
                                // against the low bound and at most 0 against the high bound.
                                if(type == 101) {
                                    if(values.length == 2){
                                        returnString.append("((!args[" + argumentNumber + "].equals(\"-\")) && (!args[" + argumentNumber + "].equals(\"null\")) && ("+conditionOperator+"(Long.parseLong(args[" + argumentNumber + "]) >= "+ Long.parseLong(values[0].trim())+"L && Long.parseLong(args[" + argumentNumber + "]) <= "+Long.parseLong(values[1].trim())+"L)))");
                                    }
                                }
                                else {
                                    returnString.append(conditionOperator+"((args["+argumentNumber+"])"+conditionMethod+"(\""+values[0]+"\") >= 0 && (args["+argumentNumber+"])"+conditionMethod+"(\""+values[1]+"\") <= 0 )");
                                }
                            }
                            break;

                        case 11:
                            if(type == 101) {
                                // Conditions 11 and 12 are strict numeric less-than and
                                // greater-than against one value. They apply only to type 101;
                                // other types compile to the constant false.
                                returnString.append("((!args[" + argumentNumber + "].equals(\"-\")) && (!args[" + argumentNumber + "].equals(\"null\")) &&  (Long.parseLong(args[" + argumentNumber + "]) < " + Long.parseLong(value.trim()) + "L))");
                            }
                            else {
                                returnString.append("false");
                            }
                            break;

                        case 12:
                            if(type == 101) {
                                returnString.append("((!args[" + argumentNumber + "].equals(\"-\")) && (!args[" + argumentNumber + "].equals(\"null\")) && (Long.parseLong(args[" + argumentNumber + "]) > " + Long.parseLong(value.trim()) + "L))");
                            }
                            else {
                                returnString.append("false");
                            }
                            break;

                        case 3:
                        case 8:
                        case 15:
                        case 16:
                            for (String v : valueArr) {
                                // A length of 1 means only the opening "(" has been written, so no
                                // joiner goes before the first value.
                                if (returnString.length() != 1) {
                                    returnString.append(conditionBetweenValues); // and / or - No I18N
                                }
                                returnString.append("(" + conditionOperator + "(" + conditionMethod + "((args[" + argumentNumber + "]),(\"" + v.trim() + "\"))))");
                            }
                            break;

                        case 13:
                        case 14:
                            for (String v : valueArr) {
                                if (returnString.length() != 1) {
                                    returnString.append(conditionBetweenValues); // and / or  - No I18N
                                }
                                if (v != null && ! v.trim().isEmpty()) {
                                    // Each distinct regex value becomes a static case-insensitive
                                    // Pattern field, compiled once per generated class. A repeated
                                    // value reuses the name stored in patternMap, so patternCount
                                    // advances only for new values.
                                    String patternName = "pattern"+patternCount;
                                    if(!patternMap.containsKey(v))
                                    {
                                        String patternClassField = "private static final java.util.regex.Pattern "+patternName+"=java.util.regex.Pattern.compile(String.valueOf(\""+v+"\"), java.util.regex.Pattern.CASE_INSENSITIVE);";
                                        newClassFieldList.add(patternClassField);
                                        patternMap.put(v,patternName);
                                        patternCount++;
                                    }
                                    else {
                                        patternName = patternMap.get(v);
                                    }
                                    // The match uses find(), so the pattern may hit anywhere in
                                    // the field; "-" and "null" never match.
                                    returnString.append("(" + conditionOperator + "(((!args[" + argumentNumber + "].equals(\"-\")) && (!args[" + argumentNumber + "].equals(\"null\"))) && " + patternName + ".matcher(args[" + argumentNumber + "]).find()))");
                                }
                            }
                            break;

                        case 4:
                        case 6:
                        case 7:
                            for (String v : valueArr) {
                                if (returnString.length() != 1) {
                                    returnString.append(conditionBetweenValues);
                                }
                                returnString.append("(" + conditionMethod + "((args[" + argumentNumber + "]),(\"" + v.trim() + "\")))");
                            }
                            break;

                        case 17:
                        case 18:
                            // Conditions 17 and 18 pass the key name to conditionMethod instead of
                            // a field value, even though the key still takes an args slot.
                            returnString.append(conditionOperator+conditionMethod+"(\""+escapeJavaString(key)+"\")");
                            break;

                        case 19:
                            // Wildcard values are always ORed together. A value starting and
                            // ending with "*" uses contains, a leading "*" uses endsWith, a
                            // trailing "*" uses startsWith, and every "*" is then removed. Because
                            // conditionMethod is reassigned, a value without stars uses the method
                            // chosen for the value before it, or the table's method if it comes
                            // first.
                            for (String v : valueArr) {
                                if (returnString.length() != 1) {
                                    returnString.append(" || ");
                                }
                                String matchStr = v.replaceAll("\\*", "");
                                if (v.startsWith("*") && v.endsWith("*")) {
                                    conditionMethod = ".contains";
                                }
                                else if (v.startsWith("*")) {
                                    conditionMethod = ".endsWith";
                                }
                                else if (v.endsWith("*")) {
                                    conditionMethod = ".startsWith";
                                }
                                returnString.append("((args["+argumentNumber+"])"+conditionMethod+"(\""+matchStr+"\"))");
                            }
                            break;

                        case 9:
                            // Condition 9 negates each value's test and always joins with &&,
                            // whatever the table's joiner is, so the field must fail every value.
                            for (String v : valueArr) {
                                if (returnString.length() != 1) {
                                    returnString.append(" && ");
                                }
                                returnString.append("(!(" + conditionMethod + "((args[" + argumentNumber + "]),(\"" + v + "\"))))");
                            }
                            break;

                        case 21: // subnet match
                            // Each distinct subnet value declares four static fields: the Subnet,
                            // a SubnetUtils built from it, and the low and high addresses as
                            // integers. subnetMap stores the three names the expression needs as
                            // one comma-joined string, which the else branch splits back apart.
                            // Values are ORed together.
                            for (String v : valueArr) {
                                if (returnString.length() != 1) {
                                    returnString.append(" || ");
                                }
                                String subnetName = "subnet"+subnetCount;
                                String subnetUtilName = "subnetUtil"+subnetCount;
                                String lowAddressInIntegerName = "lowAddressInInteger"+subnetCount;
                                String highAddressInIntegerName = "highAddressInInteger"+subnetCount;
                                if(!subnetMap.containsKey(v))
                                {
                                    String subnetClassField = "private static final com.zoho.za.ela.utils.ip.Subnet "+subnetName+"=new com.zoho.za.ela.utils.ip.Subnet(\""+v+"\");";
                                    String subnetUtilClassField = "private static final com.zoho.za.ela.utils.SubnetUtils "+subnetUtilName+"=new com.zoho.za.ela.utils.SubnetUtils("+subnetName+".getSubnet());";
                                    String lowAddressInIntegerClassField = "private static final Integer "+lowAddressInIntegerName+"="+subnetUtilName+".getInfo().asInteger("+subnetUtilName+".getInfo().getLowAddress());";
                                    String highAddressInIntegerClassField = "private static final Integer "+highAddressInIntegerName+"="+subnetUtilName+".getInfo().asInteger("+subnetUtilName+".getInfo().getHighAddress());";

                                    newClassFieldList.add(subnetClassField);
                                    newClassFieldList.add(subnetUtilClassField);
                                    newClassFieldList.add(lowAddressInIntegerClassField);
                                    newClassFieldList.add(highAddressInIntegerClassField);
                                    subnetMap.put(v,(subnetUtilName+","+lowAddressInIntegerName+","+highAddressInIntegerName));
                                    subnetCount++;
                                }
                                else {
                                    String[] subnetNames =  subnetMap.get(v).split(",");
                                    subnetUtilName = subnetNames[0];
                                    lowAddressInIntegerName = subnetNames[1];
                                    highAddressInIntegerName = subnetNames[2];
                                }

                                returnString.append("("+conditionMethod+"((args["+argumentNumber+"])," + subnetUtilName + "," + lowAddressInIntegerName + "," + highAddressInIntegerName + "))");
                            }
                            break;
                        case 22:
                            // Condition 22 passes the field value alone to conditionMethod.
                            returnString.append(conditionOperator+conditionMethod+"(args["+argumentNumber+"])");
                            break;

                        case 23:
                        {
                            // Conditions 23 and 24 leave the value's comma list to be split at run
                            // time inside the generated code; condition 23 also passes the whole
                            // log map.
                            returnString.append("("+conditionMethod+"(log, (args["+argumentNumber+"]),\""+value+"\".split(\",\")))");
                            break;
                        }
                        case 24:
                        {
                            returnString.append("("+conditionMethod+"((args["+argumentNumber+"]),\""+value+"\".split(\",\")))");
                            break;
                        }
                        default:
                            break;
                    }
                    returnString.append(")");
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return returnString.toString();
    }

    /**
     * Expands one leaf onto several log fields, each with its own args slot. Every field tests
     * every value, and both the per-value tests and the per-field groups are joined with the
     * table's joiner, or with && under condition 9. For LOGTYPE with value "a", the shape is
     * ((test(args[0]) && guards)<joiner>(test(args[1]) && guards)).
     */
    private String handleMultiKeyBasedConstraintForCriteriaString(ArrayList<String> keyList, JSONObject inputCritObj, String[] multiKeys,ArrayList<String> newClassFieldList) {
        StringBuilder returnValue = new StringBuilder();
        try {
            String value = String.valueOf(inputCritObj.optString("value", null));
            value = AlertUtils.getEscapedString(value);
            int condition = inputCritObj.getInt("condi");
            // This emits a constant for "any": (true) under condition 1 and (false) otherwise. The
            // loop below still runs afterwards.
            if ("any".equals(value)) {
                if (condition == 1) {
                    returnValue.append("(true)");
                } else {
                    returnValue.append("(false)");
                }
            }
            // The split also removes any whitespace after each comma, so "a, b" gives ["a", "b"]
            // without a later trim.
            String[] criteriaArr = value.split(",\\s*");
            JSONObject conditionJSON = getConditionCriteria(condition);
            String conditionSymbol = conditionJSON.optString("conditionOperator");
            String conditionMethod = conditionJSON.optString("conditionMethod", null);
            String conditionBetweenValues = conditionJSON.optString("conditionOperatorBetweenValues", null);

            returnValue.append("((");
            for (String key : multiKeys) {
                int argumentNumber = keyList.size();
                keyList.add(key);
                boolean isInitialTurn = true;
                for (String individualValue : criteriaArr) {
                    individualValue = individualValue.replaceAll("&comma;", ",");
                    // The two opening characters "((" give a length of 2. Anything longer means an
                    // earlier test exists and needs a joiner, and on the first value of a later
                    // field the joiner is followed by that field's own "(".
                    if (returnValue.length() > 2) {
                        if (condition == 9) {
                            returnValue.append(" && ");
                        }
                        else {
                            returnValue.append(conditionBetweenValues);
                        }
                        if(isInitialTurn) {
                            returnValue.append("(");
                        }
                    }
                    isInitialTurn = false;
                    switch (condition) {
                        case 9:
                            returnValue.append("(!(" + conditionMethod + "((args[" + argumentNumber + "]),(\"" + individualValue + "\"))))");
                            break;

                        case 3:
                        case 8:
                        case 15:
                        case 16:
                            returnValue.append("(" + conditionSymbol + "(" + conditionMethod + "((args[" + argumentNumber + "]),(\"" + individualValue.trim() + "\"))))");
                            break;

                        case 13:
                        case 14:
                            if(individualValue != null && !individualValue.trim().isEmpty()) {
                                String patternName = "pattern"+patternCount;
                                if(!patternMap.containsKey(individualValue))
                                {
                                    String patternClassField = "private static final java.util.regex.Pattern "+patternName+"=java.util.regex.Pattern.compile(String.valueOf(\""+individualValue+"\"), java.util.regex.Pattern.CASE_INSENSITIVE);";
                                    newClassFieldList.add(patternClassField);
                                    patternMap.put(individualValue,patternName);
                                    patternCount++;
                                }
                                else {
                                    patternName = patternMap.get(individualValue);
                                }
                                returnValue.append("(" + conditionSymbol + patternName+".matcher(String.valueOf(args["+argumentNumber+"])).find())");
                            }
                            break;

                        case 4:
                        case 6:
                        case 7:
                            returnValue.append("(" + conditionMethod + "((args[" + argumentNumber + "]),(\"" + individualValue.trim() + "\")))");
                            break;

                        case 17:
                        case 18:
                            returnValue.append("(" + conditionSymbol + conditionMethod + "(\"" + key + "\"))");
                            break;

                        default:
                            returnValue.append("(" + conditionSymbol + "((args[" + argumentNumber + "]))" + conditionMethod + "(\"" + individualValue + "\"))");
                            break;
                    }
                }
                // MESSAGE fields are not guarded against "-" and "null". The check reads the input
                // key, not the expanded field name.
                if(!inputCritObj.optString("key").equalsIgnoreCase("Message")) {
                    returnValue.append(" && (!args[" + argumentNumber + "].equals(\"-\")) && (!args[" + argumentNumber + "].equals(\"null\"))");
                }
                returnValue.append(")");
            }
            returnValue.append(")");
        }
        catch (Exception ee){
            ee.printStackTrace();
        }
        return returnValue.toString();
    }

    /**
     * Returns the operator, method and joiner entry for a condition number. The shared table is
     * loaded from AlertUtil only while it is empty. An unknown condition prints the exception and
     * gives an empty object, so the callers' optString calls return their defaults.
     */
    private JSONObject getConditionCriteria(int condition) {
        JSONObject returnJSON = new JSONObject();
        if(alertConditionVsComparator.length()==0)
            alertConditionVsComparator = AlertUtil.alertConditionVsComparator();

        try {
            returnJSON = alertConditionVsComparator.getJSONObject(String.valueOf(condition));
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }
        return returnJSON;
    }

    /**
     * Looks the leaf's key up in the SpecialAlertFieldDetails table. A row for it means the leaf
     * is compiled into a call to that row's CRITERIA_CLASS.CRITERIA_METHOD(log, value, condition),
     * which is appended to returnString, and true is returned. The full table is read on every
     * call and filtered in memory by FIELD_NAME. Only the first matching row is used, and a lookup
     * or JSON error gives false.
     */
    private boolean checkAndAddSpecialAlertCriteria(StringBuilder returnString, JSONObject innerObj){
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SpecialAlertFieldDetails"));
        selectQuery.addSelectColumn(Column.getColumn("SpecialAlertFieldDetails","*"));
        try {
            String key = innerObj.optString("key", null);
            DataObject specialAlertDO = PersistenceDBUtil.getPersistence().get(selectQuery);
            Iterator specialAlertIt = specialAlertDO.getRows("SpecialAlertFieldDetails",new Criteria(Column.getColumn("SpecialAlertFieldDetails","FIELD_NAME"),key,0));
            if (specialAlertIt.hasNext()) {
                Row specialAlertRow = (Row) specialAlertIt.next();
                String criteriaClass = specialAlertRow.get("CRITERIA_CLASS").toString();
                String criteriaMethod = specialAlertRow.get("CRITERIA_METHOD").toString();
                String value = String.valueOf(innerObj.optString("value", null));
                value = AlertUtils.getEscapedString(value);
                int condition = innerObj.getInt("condi");
                returnString.append(criteriaClass+"."+criteriaMethod+"(log, \""+value+"\", "+condition+")");
                return true;
            }
        } catch (JSONException | DataAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
