/*
 * Builds a tree of JSON conditions from a search criteria and tests log records against it. The
 * tree is tested either by a generated validator class or by reading the JSON directly. A query
 * string goes through a Lucene multi-field parser into a BooleanQuery. That query is walked
 * recursively into nested nodes ("isArr", "logic", "crit") with leaf nodes ("key", "condi",
 * "type", "value"). The same walk writes a batch search string into batchQuery, which is then
 * saved as batchSearchQuery. For alert profiles, the constructors load or generate one
 * AlertValidator class per profile. isCriteriaMatched(Map) tries that class first and falls back
 * to reading the JSON, dropping the class after any failure. A static map and a static list,
 * shared by every instance, hold class name overrides and the ids of profiles whose class could
 * not be generated.
 */
package com.zoho.za.ela.logsearch.criteria;

import com.calvodex.ads.fw.common.util.ClassGenerator;
import com.calvodex.ads.fw.common.util.ClassTemplate;
import com.calvodex.ela.server.alert.AlertProfileClassTemplate;
import com.calvodex.ela.server.alert.AlertValidator;
import com.zoho.za.dae.utils.ElasticUtils;
import com.zoho.za.ela.alerts.AlertUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.BytesRef;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances change per-call state (msgVal, batchQuery, highlightFields, classObj) while they run,
 * and no synchronization is shown, so one instance should serve one caller at a time.
 */
public class JSONCriteriaHandler {

    /**
     * FIELD and MSGFIELD are the names written into the batch search string for fields outside
     * DEFAULT_INDEX_FIELDS; MESSAGE maps to MSGFIELD and every other such field maps to FIELD.
     * Both are also default search fields of the parser.
     */
    private static final String COMMON_FIELD = "FIELD";
    private static final String MSG_FIELD = "MSGFIELD";

    /**
     * Root node of the criteria tree; when it is null, both isCriteriaMatched overloads return
     * false.
     */
    private JSONObject critObj = null;
    /**
     * Generated validator for this profile; it is set to null after any failure, so later calls
     * read the JSON instead.
     */
    private AlertValidator classObj = null;
    private String className = null;
    /**
     * Suffix counter used by updateCriteria, starting at 0 for each instance: the first update of
     * "AlertProfile12" gives "AlertProfile12_0" and the next gives "AlertProfile12_1".
     */
    private int newClassId = 0;

    /**
     * Fields that keep their own name in the batch string and may appear there negated; every
     * other field is folded into FIELD or MSGFIELD and left out when prohibited.
     */
    private static final List<String> DEFAULT_INDEX_FIELDS = Arrays.asList("HOSTNAME", "HOSTID", "HOSTTYPE", "APPID", "FORMATID");

    private static final Logger LOGGER = Logger.getLogger(JSONCriteriaHandler.class.getName());
    /**
     * Computed once when the class loads, from the server.home system property; if that property
     * is unset, string concatenation makes the path begin with "null".
     */
    public static final String CLASS_FILE_LOCATION = System.getProperty("server.home") + File.separator + "lib" + File.separator + "AlertProfiles";
    public static final String CLASS_PACKAGE = "com.calvodex.ela.server.criteria.validator.";
    private static final Logger ALERT_LOGGER = AlertUtils.getAlertLogger(JSONCriteriaHandler.class.getName());

    /**
     * Static and shared by all instances: maps a notification id to a class name that the
     * (JSONObject, long) constructor uses instead of "AlertProfile"+id.
     */
    public static Map<Long, String> alertProfileToClassMapping = new HashMap<Long, String>();
    public static Map<String, String> admpURL = new HashMap<String, String>();

    /**
     * Set only on the query-string path; it stays null for instances built from JSON or for alert
     * profiles.
     */
    private String batchSearchQuery = null;

    /**
     * Keeps a ready-made criteria without a validator class, so isCriteriaMatched(Map) always
     * reads the JSON.
     */
    public JSONCriteriaHandler(JSONObject jsonObj) {
        this.critObj = jsonObj;
        LOGGER.log(Level.FINER, " critObj is {1} got from constructor parameter", new Object[]{this.batchSearchQuery, this.critObj});
    }

    /**
     * Loads or generates the validator named className. If that fails, the failure is logged and
     * classObj stays null, so matching falls back to the JSON.
     */
    public JSONCriteriaHandler(JSONObject jsonObj, String className, boolean writeClassToFile) {
        try {
            initCriteriaClass(jsonObj, className, writeClassToFile);
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.log(Level.SEVERE, "Alert profile class not created : ", e);
        }
    }

    /**
     * The fields are assigned first because createAlertProfileClassFile and deleteProfileClass
     * read className and critObj. An existing compiled class is reused. A missing class is
     * generated. Any other load failure deletes the class file and generates the class again.
     */
    private void initCriteriaClass(JSONObject jsonObj, String className, boolean writeClassToFile) throws InstantiationException, IllegalAccessException {
        this.className = className;
        this.critObj = jsonObj;

        try {
            String fullClassName = className;
            // A name without "com" is put in CLASS_PACKAGE, so "AlertProfile12" becomes
            // CLASS_PACKAGE + "AlertProfile12"; a name containing "com" anywhere is used as given.
            if(!className.contains("com")) {
                fullClassName = CLASS_PACKAGE + className;
            }
            classObj = (AlertValidator) Class.forName(fullClassName).newInstance();
            LOGGER.log(Level.INFO, "Loaded class for : {0}", className);
        } catch (ClassNotFoundException e) {
            createAlertProfileClassFile(writeClassToFile);
        } catch (Exception | Error e) {
            ALERT_LOGGER.log(Level.INFO, e.getMessage(), e);
            ALERT_LOGGER.log(Level.INFO, "Going to delete profile {0}", className);
            deleteProfileClass();
            createAlertProfileClassFile(writeClassToFile);
        }
        LOGGER.log(Level.FINER, " critObj is {1} got from constructor parameter", new Object[]{this.batchSearchQuery, this.critObj});
    }

    /**
     * Compiles a class from the current critObj and className through ClassGenerator, and passes
     * writeClassToFile on to the template. On any failure, the profile id is recorded in
     * errorProfilesNotifId and classObj keeps its previous value.
     */
    public void createAlertProfileClassFile(boolean writeClassToFile) {
        try {
            ClassTemplate alertProfileClassTemplate = new AlertProfileClassTemplate(critObj, className, writeClassToFile);
            classObj = (AlertValidator) ClassGenerator.getInstance().generateClass(alertProfileClassTemplate).newInstance();
            LOGGER.log(Level.FINE, "Created class for using class generator : {0}", className);
        } catch (Exception | Error e) {
            // addErrorProfileNotifId parses the id from className, so the name must look like
            // AlertProfile<n> or AlertProfile<n>_<k>; otherwise a NumberFormatException leaves
            // this catch block.
            addErrorProfileNotifId(className);
            ALERT_LOGGER.log(Level.INFO, e.getMessage(), e);
            ALERT_LOGGER.log(Level.INFO, "Unable to create class file for {0}", className);
        }
    }

    /**
     * The class name defaults to "AlertProfile"+notifId (12 gives "AlertProfile12") unless
     * alertProfileToClassMapping holds an override; the generated class is written to file.
     */
    public JSONCriteriaHandler(JSONObject jsonObject, long notifId) {
        String className = "AlertProfile" + notifId;
        if (alertProfileToClassMapping.containsKey(notifId)) {
            className = alertProfileToClassMapping.get(notifId);
            LOGGER.log(Level.INFO, "loaded Unauthorized AD Changes Alert class for : {0}", notifId);
        }
        try {
            initCriteriaClass(jsonObject, className, true);
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.log(Level.SEVERE, "Alert profile class not created : ", e);
        }
    }

    /**
     * Swaps in the new criteria, deletes the current class file, then generates a class under a
     * versioned name, without writing it to file. Only instantiation failures are caught here;
     * they record the profile as an error and leave the old classObj in place.
     */
    public void updateCriteria(JSONObject jsonObj) {
        this.critObj = jsonObj;
        deleteProfileClass();
        LOGGER.log(Level.FINE, "deleted class :{0}", className);

        // The text before the first "_" is the base name: "AlertProfile12_3" with newClassId 4
        // becomes "AlertProfile12_4".
        className = className.split("_")[0] + "_" + newClassId;
        ClassTemplate alertProfileClassTemplate = new AlertProfileClassTemplate(critObj,className,false);
        try {
            classObj = (AlertValidator) ClassGenerator.getInstance().generateClass(alertProfileClassTemplate).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            addErrorProfileNotifId(className);
            LOGGER.log(Level.SEVERE, "Alert profile class not updated : ", e);
        }

        // The counter advances even when generation failed, so each attempt uses a different name.
        this.newClassId++;

        LOGGER.log(Level.INFO, "Profile updated for class : {0}", className);
    }

    /**
     * Does nothing when className is null, as with the JSONObject and query-string constructors.
     * After the file is deleted, the id is taken off the error list. If the delete throws
     * IOException, the removal from the list is skipped.
     */
    public void deleteProfileClass() {
        if (className != null) {
            try {
                boolean fileDeleteStatus = Files.deleteIfExists(Paths.get(getAlertClassFileLocation() + className + ".class"));
                removeErrorProfileNotifId(className);
                LOGGER.log(Level.INFO, "Profile is deleted for : {0} and status : {1}", new Object[]{className, fileDeleteStatus});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parsing the query also fills batchSearchQuery and highlightFields as a side effect. If
     * parsing fails, critObj becomes an empty object and batchSearchQuery stays null.
     */
    public JSONCriteriaHandler(String basicSearchQuery) throws IOException {
        this.critObj = getJSONObjForQueryStr(basicSearchQuery);
        LOGGER.log(Level.INFO, "batchQueryStr is {0} & critObj is {1}", new Object[]{this.batchSearchQuery, this.critObj});
    }

    public String getJSONString() {
        return this.critObj != null ? this.critObj.toString() : null;
    }
    
    /**
     * Call this only on instances built from a query string, because batchSearchQuery is
     * dereferenced. Each "( -FIELD:value )" loses its parentheses and the spaces inside them: "(
     * -HOSTNAME:abc)" becomes "-HOSTNAME:abc". The field is rewritten in place, so later calls
     * return the same text.
     */
    public String getBatchSearchQuery() {
        if (this.batchSearchQuery.length() > 0) {
            // The field name must be word characters after "-" and before ":". The lazy ".+?" ends
            // the value at the first ")" that may follow optional whitespace.
            Pattern p = Pattern.compile("\\(\\s*(-\\w+:.+?)\\s*\\)");
            Matcher m = p.matcher(this.batchSearchQuery);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String replacement = m.group(1);
                //append and quote
                m.appendReplacement(sb, Matcher.quoteReplacement(replacement.toString()));
            }
            //append the rest of the string to the buffer
            m.appendTail(sb);
            this.batchSearchQuery = sb.toString();
        }
        return this.batchSearchQuery;
    }
    /**
     * Holds the raw field names (case not changed) of every leaf query met while the query string
     * was converted.
     */
    private HashSet<String> highlightFields = new HashSet<>();
    public HashSet<String> getHighlightingFieldSet() {
        return this.highlightFields;
    }

    /**
     * Tests a row given as parallel column names and values, with the Lucene document as a second
     * source of values. This path never uses classObj.
     */
    public boolean isCriteriaMatched(List<?> columnList, String[] colValues, Document luceneDoc) {
        if (this.critObj == null) {
            return false;
        }
        return checkMatching(columnList, colValues, this.critObj, luceneDoc);
    }
    
    /**
     * When set, this value stands in for the MESSAGE column in the row overload; callers set it
     * before matching and reset it afterwards.
     */
    private String msgVal = null;
    public void setMessageVal(String msg) {
        this.msgVal = msg;
    }
    public void resetMessageVal() {
        this.msgVal = null;
    }

    /**
     * After any Throwable from the generated class, classObj is dropped for the rest of this
     * instance's life, and the same record is tested again through the JSON.
     */
    public boolean isCriteriaMatched(Map<?, ?> data) {
        if (this.critObj == null || data == null) {
            return false;
        }
        if (classObj != null) {
            try {
                return classObj.checkAlertCriteria(data);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while processing with class so setting class object as null : ", e);
                classObj =  null;
                return checkMatching(data, critObj);
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing with class so setting class object as null : ", e);
                classObj =  null;
                return checkMatching(data, critObj);
            }
        }
        LOGGER.log(Level.FINE, "Class object is null for Alert profile : {0}", className);
        return checkMatching(data, critObj);
    }

    /**
     * Recursive. A true "matchAll" flag returns true at once. A group stops early: AND at the
     * first false child, OR at the first true child. With any other logic value, every child is
     * run and the last child's result is returned. An empty "crit" array returns true. After an
     * exception, the value reached so far is returned.
     */
    private boolean checkMatching(Map<?, ?> data, JSONObject inputCritObj) {
        boolean isMatched = true;
        if(inputCritObj.optBoolean("matchAll")) {
            return isMatched;
        }
        try {
            boolean hasCritArr = inputCritObj.optBoolean("isArr");
            if (hasCritArr) {
                // logic 111 combines the inner criteria with AND, 100 with OR
                int logicOperator = inputCritObj.has("logic") ? inputCritObj.getInt("logic") : 111;
                JSONArray innerCrit = inputCritObj.getJSONArray("crit");

                for (int i = 0; i < innerCrit.length(); i++) {
                    JSONObject innerObj = innerCrit.getJSONObject(i);
                    isMatched = checkMatching(data, innerObj);
                    // Example: with logic 100 and children that give false, true, false, the loop
                    // returns true at the second child.
                    if ((isMatched && logicOperator == 100) || (!isMatched && logicOperator == 111)) {
                        return isMatched;
                    }
                }
                return isMatched;
            }

            // LOGTYPE reads FORMATID, then HOSTTYPE; TYPE reads TYPE, then FACILITY; the first of
            // these that is present is used.
            String key = inputCritObj.optString("key", null);
            if ("LOGTYPE".equals(key)) {
                return handleMultiKeyBasedConstraint(inputCritObj, data, MULTIKEYS_FOR_LOGTYPE);
            } else if ("TYPE".equals(key)) {
                return handleMultiKeyBasedConstraint(inputCritObj, data, MULTIKEYS_FOR_TYPE);
            } else {
                Object mapValue = data.get(key);
                // For MESSAGE, RAWLOG is tried and then MSGFIELD. Anything still missing becomes
                // the text "null", so an equals-"null" condition and negated conditions can match
                // absent fields.
                if (mapValue == null) {
                    if ("MESSAGE".equals(key)) {
                        mapValue = data.get("RAWLOG");
                        if(mapValue == null) {
                            mapValue = data.get("MSGFIELD");
                        }
                    }
                    mapValue = (mapValue == null ? "null" : mapValue);
                }

                // A record without HOSTTYPE is treated as "application", which is not "windows",
                // so severity names are looked up in SYS_SEVERITY. A HOSTTYPE that is not a String
                // throws ClassCastException, which the catch below handles.
                String hostTypeStr = (String) data.get("HOSTTYPE");
                if (hostTypeStr == null) {
                    hostTypeStr = "application";
                }

                isMatched = isCriteriaMatched(inputCritObj, mapValue.toString(), hostTypeStr.toLowerCase());
                LOGGER.log(Level.FINER, "In JSONCritHanler, key = {0} && isMatched = {1}, logs value = {2}", new Object[]{key, isMatched, mapValue});
            }

        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.WARNING, "Got Exception during checkMatching for JSONCritObj {0}", inputCritObj);
            e.printStackTrace();
        }

        return isMatched;
    }

    /**
     * Null or empty columns give false, and an empty criteria object gives true. Every node must
     * carry "isArr", because getBoolean throws on a missing key, and the catch then returns true.
     */
    private boolean checkMatching(List<?> columnList, String[] colValues, JSONObject inputCritObj, Document luceneDoc) {
        if (columnList == null || columnList.isEmpty()) {
            return false;
        }
        boolean isMatched = true;
        try {

            if (inputCritObj.length() == 0) {
                return true;
            }

            boolean hasCritArr = inputCritObj.getBoolean("isArr");
            if (hasCritArr) {
                int logicOperator = inputCritObj.has("logic") ? inputCritObj.getInt("logic") : 111;
                JSONArray innerCrit = inputCritObj.getJSONArray("crit");

                for (int i = 0; i < innerCrit.length(); i++) {
                    JSONObject innerObj = innerCrit.getJSONObject(i);
                    isMatched = checkMatching(columnList, colValues, innerObj, luceneDoc);
                    if ((isMatched && logicOperator == 100) || (!isMatched && logicOperator == 111)) {
                        return isMatched;
                    }
                }
                return isMatched;
            }

            String key = inputCritObj.optString("key", null);

            // Values come from the row's column first. For MESSAGE only, msgVal is tried next,
            // then the RAWLOG column. The Lucene document's stored field comes after that, and
            // "null" is the last resort. All values are lower-cased.
            int index = columnList.indexOf(key);
            String mapValue;
            if (index < 0) {
                if ("MESSAGE".equals(key)) {
                    if (msgVal != null) {
                        mapValue = msgVal.toLowerCase();
                    } else if ((index = columnList.indexOf("RAWLOG")) > -1) {
                        mapValue = colValues[index].toLowerCase();
                    } else {
                        mapValue = "null";
                    }
                } else if(luceneDoc != null && luceneDoc.get(key) != null) {
                    mapValue = luceneDoc.get(key).toLowerCase();
                } else {
                    mapValue = "null";
                }
            } else if (index >= colValues.length) {
                if ("MESSAGE".equals(key)) {
                    if (msgVal != null) {
                        mapValue = msgVal.toLowerCase();
                    } else if ((index = columnList.indexOf("RAWLOG")) > -1) {
                        mapValue = colValues[index].toLowerCase();
                    } else {
                        mapValue = "null";
                    }
                } else {
                    mapValue = "null";
                }
            } else {
                mapValue = colValues[index].toLowerCase();
            }

            // No host type is passed here, so severity names are not turned into numeric codes on
            // this path.
            isMatched = isCriteriaMatched(inputCritObj, mapValue);
            LOGGER.log(Level.FINER, "In JSONCritHanler, key = {0} && isMatched = {1}, Log's Value = {2}", new Object[]{key, isMatched, mapValue});

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Got Exception during checkMatching for JSONCritObj {0}", inputCritObj);
            e.printStackTrace();
        }

        return isMatched;
    }

    /**
     * A severity's index in these lists is the code compared against the log value: for Windows
     * "warning" becomes "1", and for syslog "warning" becomes "4".
     */
    public static final List<String> WIN_SEVERITY = Arrays.asList("error", "warning", "information", "success", "failure");
    public static final List<String> SYS_SEVERITY = Arrays.asList("emergency", "alert", "critical", "error", "warning", "notice", "information", "debug");
    /**
     * Order matters: FORMATID wins over HOSTTYPE, and TYPE wins over FACILITY, whenever both are
     * present.
     */
    private static final String[] MULTIKEYS_FOR_LOGTYPE = {"FORMATID", "HOSTTYPE"};
    private static final String[] MULTIKEYS_FOR_TYPE = {"TYPE", "FACILITY"};

    /**
     * Compares a comma list against the first present key in multiKeys, with condi 2 negating the
     * result. "any" returns true only for condi 1. If no key is present, the result is false even
     * for condi 2. A missing "value" or "condi" throws, and the catch returns false.
     */
    private boolean handleMultiKeyBasedConstraint(JSONObject inputCritObj, Map<?, ?> data, String[] multiKeys) {
        boolean status = false;
        int condition = 1;
        try {
            String value = inputCritObj.optString("value", null).toLowerCase();
            condition = inputCritObj.getInt("condi");
            if ("any".equals(value)) {
                return condition == 1;
            }
            // Splitting on "," followed by optional spaces means "Windows, Linux" gives
            // ["windows","linux"]; a HOSTTYPE of "Linux" is lower-cased and matches with condi 1.
            List<String> criteriaArr = Arrays.asList(value.split(",\\s*"));

            Object logVal = null;
            for (String key : multiKeys) {
                logVal = data.get(key);
                if (logVal != null) {
                    break;
                }
            }
            if (logVal != null) {
                status = criteriaArr.contains((logVal + "").toLowerCase());
                status = condition == 2 ? !status : status;
            }

            LOGGER.log(Level.FINER, "In handleLogTypeConstraint, given multikey(logtype/type/severity) criteria = {0} and log data = {1} and matching status = {2}", new Object[]{criteriaArr, data, status});
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return status;
    }

    /**
     * A null host type turns off the translation of severity names.
     */
    private boolean isCriteriaMatched(JSONObject inputCritObj, String mapValue) {
        return isCriteriaMatched(inputCritObj, mapValue, null);
    }

    /**
     * Tests one leaf. Both sides are lower-cased, "condi" picks the comparison, and "value" is
     * read as a comma list. An unknown condi returns false. An exception is printed, and the
     * result reached before it is returned.
     */
    private boolean isCriteriaMatched(JSONObject inputCritObj, String mapValue, String hostType) {
        mapValue = mapValue.toLowerCase();
        boolean isMatched = false;
        try {
            int condition = inputCritObj.optInt("condi");
            String value = null;
            String value2 = null;

            // Between (5) and not between (10) read their two bounds from value1 and value2
            // instead of value.
            if (condition == 5 || condition == 10) {
                value = inputCritObj.optString("value1", "").toLowerCase();
                value2 = inputCritObj.optString("value2", "").toLowerCase();
            } else {
                value = inputCritObj.optString("value", "").toLowerCase();
            }

            int type = inputCritObj.optInt("type");
            LOGGER.log(Level.FINER, "In JSONCritHanler, condition value = {0} && condition = {1} && type = {2} && input value = {3}", new Object[]{value, condition, type, mapValue});

            // A leaf must have a "key"; without one, toLowerCase throws on null and the outer
            // catch returns false.
            String keyInLower = inputCritObj.optString("key", null).toLowerCase();
            List<String> multiValueKeys = Arrays.asList("severity", "type", "logtype");
            // "any" on severity, type or logtype matches under every condition, negated ones
            // included.
            if ("any".equals(value) && multiValueKeys.contains(keyInLower)) {
                return true;
            }

            // The parts are not trimmed here. Equals and starts-with trim each part, but contains,
            // ends-with, not-includes and regex use the part as it is: "a, b" tests " b" with its
            // leading space.
            List<String> valueArr = Arrays.asList(value.trim().split(","));
            // Example: with host type "windows", "error,warning" becomes ["0","1"]. Names not in
            // the list are kept as they are, with their spaces.
            if ("severity".equals(keyInLower) && hostType != null) {
                List<String> sevCritVal = new ArrayList<>();
                for (String sev : valueArr) {
                    int sevIndex = -1;
                    if ("windows".equals(hostType)) {
                        sevIndex = WIN_SEVERITY.indexOf(sev.trim());
                    } else {
                        sevIndex = SYS_SEVERITY.indexOf(sev.trim());
                    }
                    if (sevIndex < 0) {
                        sevCritVal.add(sev);
                    } else {
                        sevCritVal.add(sevIndex + "");
                    }
                }
                valueArr = sevCritVal;
                LOGGER.log(Level.FINER, "Given Severity Criteria Values : {0}", valueArr);
            }

            try {
                switch (condition) {
                    case 1: //Equals
                    case 2: //Not Equals
                        // Type 102 compares strings. Other types compare as longs when both sides
                        // parse, and as strings otherwise. Condi 1 is true if any part is equal.
                        // Condi 2 stops with false at the first equal part, so it is true only if
                        // every part differs: with value "5,7" and log "7", condi 1 gives true and
                        // condi 2 gives false.
                        for(String v : valueArr) {
                            if (type == 102) {
                                isMatched = mapValue.equals(v.trim());
                            } else {
                                try {
                                    isMatched = Long.parseLong(mapValue) == Long.parseLong(v.trim());
                                } catch (Exception e) {
                                    isMatched = mapValue.equals(v.trim());
                                }
                            }
                            
                            if (condition == 2) {
                                isMatched = !isMatched;
                                if(!isMatched) {
                                    break;
                                }
                            } else if(isMatched) {
                                break;
                            }
                        }
                        break;
                    case 3: //Starts With
                    case 8: //Not Starts With
                        // Condi 3 is true if the value starts with any part; condi 8 is true only
                        // if it starts with none of them.
                        for(String v : valueArr) {
                            isMatched = mapValue.startsWith(v.trim());
                            if (condition == 8) {
                                isMatched = !isMatched;
                                if(!isMatched) {
                                    break;
                                }
                            } else if(isMatched) {
                                break;
                            }
                        }
                        break;
                    // Codes 4, 6 and 7 all mean substring containment of any part, with no
                    // trimming.
                    case 4: //Contains
                    case 6:
                    case 7:
                        for(String v : valueArr) {
                            isMatched = mapValue.indexOf(v) > -1;
                            if(isMatched) {
                                break;
                            }
                        }
                        break;

                    // Both bounds are included. The comparison is numeric only for type 101 when
                    // all three values parse; otherwise it is lexicographic. For "50" between
                    // "100" and "200", numeric gives false, and lexicographic also gives false,
                    // since "50" sorts after "200".
                    case 5: //Between
                    case 10:
                        String[] values = new String[]{value, value2};
                        if (type == 101) {
                            if (values.length == 2) {
                                try {
                                    long mapValNum = Long.parseLong(mapValue);
                                    isMatched = mapValNum >= Long.parseLong(values[0]) && mapValNum <= Long.parseLong(values[1]);
                                } catch (Exception ee) {
                                    isMatched = (mapValue.compareTo(values[0]) >= 0) && (mapValue.compareTo(values[1]) <= 0);
                                }
                            }
                        } else {
                            isMatched = (mapValue.compareTo(values[0]) >= 0) && (mapValue.compareTo(values[1]) <= 0);
                        }
                        if (condition == 10) {
                            isMatched = !isMatched;
                        }
                        break;

                    // True only if no part occurs in the value.
                    case 9: //Not Includes
                        isMatched = valueArr.size() > 0;
                        for(String v : valueArr) {
                            boolean tempMatch = mapValue.indexOf(v) > -1;
                            if(tempMatch) {
                                isMatched = false;
                                break;
                            }
                        }
                        break;
                    // Only type 101 compares numbers, using the whole unsplit value, so "5,7"
                    // fails to parse and gives false; every other type gives false.
                    case 11://LessThan
                        if (type == 101) {
                            try {
                                isMatched = Long.parseLong(mapValue) < Long.parseLong(value);
                            } catch (Exception ex) {
                                isMatched = false;
                            }
                        } else {
                            isMatched = false;
                        }
                        break;

                    case 12://GreaterThan
                        if (type == 101) {
                            try {
                                isMatched = Long.parseLong(mapValue) > Long.parseLong(value);
                            } catch (Exception ex) {
                                isMatched = false;
                            }
                        } else {
                            isMatched = false;
                        }
                        break;

                    // MESSAGE uses find, so the pattern may match anywhere; other keys use
                    // matches, so the whole value must match. Because the loop stops at the first
                    // true, condi 14 is true if any pattern fails to match: "a.*,b.*" against
                    // "abc" gives true.
                    case 13: //Matches
                    case 14: //Does not Match
                        String fieldName = inputCritObj.optString("key", null);
                        for(String v : valueArr) {
                            if ("MESSAGE".equals(fieldName)) {
                                Pattern p = Pattern.compile(v);
                                isMatched = p.matcher(mapValue).find();
                            } else {
                                isMatched = mapValue.matches(v);
                            }
                            if (condition == 14) {
                                isMatched = !isMatched;
                            }
                            if(isMatched) {
                                break;
                            }
                        }
                        break;

                    // Ends-with does no trimming. Condi 15 is true for any part that matches;
                    // condi 16 is true only when no part matches.
                    case 15://Ends With
                    case 16://Not Ends With
                        for(String v : valueArr) {
                            isMatched = mapValue.endsWith(v);
                            if (condition == 16) {
                                isMatched = !isMatched;
                                if(!isMatched) {
                                    break;
                                }
                            } else if (isMatched) {
                                break;
                            }
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }  
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return isMatched;
    }

    /**
     * A scratch buffer that exists only while getJSONObjForQueryStr runs; the tree-building
     * methods append to it without checking for null.
     */
    private StringBuilder batchQuery = null;

    /**
     * Parses the query, turns it into JSON, and saves the batch text. When ignoreTransformation is
     * true, text fields keep exact equals and starts-with conditions and phrases stay literal,
     * instead of becoming contains or regex conditions.
     */
    private JSONObject getJSONObjForQueryStr(String queryStr, boolean ignoreTransformation) throws IOException {
        batchQuery = new StringBuilder();
        String[] defaultSearchFields = {MSG_FIELD, COMMON_FIELD, "RAWLOG"};
        QueryParser parser = getQueryParserInstance(defaultSearchFields);
        BooleanQuery constructedBooleanQuery;
        try {
            // Both bounds are the current time; they are used only when the query string is empty.
            long time = System.currentTimeMillis();
            constructedBooleanQuery = getConstructedBooleanQuery(queryStr, new long[]{time, time}, parser);
            LOGGER.log(Level.INFO, "QUERY is {0}", constructedBooleanQuery);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
        JSONObject result = constructJSONObjForQueryStr(constructedBooleanQuery, false, ignoreTransformation);
        batchSearchQuery = batchQuery.toString();
        batchQuery = null;
        return result;
    }
    
    /**
     * A query starting with "-(" is parsed without the "-" and added as MUST_NOT next to a
     * MatchAllDocsQuery, because a BooleanQuery with only negative clauses matches nothing in
     * Lucene. If that parse fails, the stripped string is parsed again below as an ordinary query.
     * An empty query becomes an inclusive TIME range.
     */
    public static BooleanQuery getConstructedBooleanQuery(String queryLine, long[] timeRangeinMillis, QueryParser parser) {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        if (queryLine.startsWith("-(")) {
            try {
                queryLine = queryLine.substring(1);
                Query sQuery = parser.parse(queryLine);
                builder.add(new BooleanClause(sQuery, BooleanClause.Occur.MUST_NOT));
                builder.add(new BooleanClause(new MatchAllDocsQuery(), BooleanClause.Occur.MUST));
                return builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        BooleanClause.Occur occur = BooleanClause.Occur.MUST;
        Query o = null;
        try {
            // If parsing throws, o stays null and is added as the only clause.
            o = queryLine.length() > 0 ? parser.parse(queryLine) : new TermRangeQuery("TIME", new BytesRef(getFormatedTime(timeRangeinMillis[0]).getBytes()), new BytesRef(getFormatedTime(timeRangeinMillis[1]).getBytes()), true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add(new BooleanClause(o, occur));
        return builder.build();
    }
    
    /**
     * Leading wildcards are allowed, so "*err" parses as a WildcardQuery. The default operator is
     * AND, so "disk full" requires both terms.
     */
    public static QueryParser getQueryParserInstance(String[] fields) {
        QueryParser parser = new MultiFieldQueryParser(fields, LuceneConstants.KEYWORD_ANALYZER);
        parser.setAllowLeadingWildcard(true);
        parser.setDefaultOperator(QueryParser.Operator.AND);
        return parser;
    }
    
    /**
     * Pads to 13 digits without grouping, so 5 becomes "0000000000005"; equal-width strings let
     * the TIME range compare them as text.
     */
    public static String getFormatedTime(long time) {
        NumberFormat numFormat = NumberFormat.getNumberInstance();
        numFormat.setGroupingUsed(false);
        numFormat.setMinimumIntegerDigits(13);
        return numFormat.format(time);
    }

    private JSONObject getJSONObjForQueryStr(String queryStr) throws IOException {
        return getJSONObjForQueryStr(queryStr, false);
    }
    /**
     * Characters that formTokenBasedWildCardSearchStr copies between or after tokens instead of
     * turning them into spaces.
     */
    private static List<Character> wildcards = new ArrayList<Character>();

    static {
        wildcards.add('*');
        wildcards.add('?');
    }

    /**
     * Handles one query type per branch. MatchAllDocsQuery and unhandled types give an empty
     * object, which the clause-array caller skips. isProhibited is passed down from enclosing
     * clauses.
     */
    private JSONObject constructJSONObjForQueryStr(Query query, boolean isProhibited, boolean ignoreTransformation) throws IOException {

        JSONObject result = new JSONObject();
        if (query instanceof MatchAllDocsQuery) {

        } else if (query instanceof BooleanQuery) {
            BooleanClause[] innerArr = (BooleanClause[]) ((BooleanQuery) query).clauses().toArray(new BooleanClause[0]);
            // Each nested BooleanQuery is wrapped in parentheses in the batch string.
            batchQuery.append("(");
            result = constructJSONObjForQueryStr(innerArr, isProhibited, ignoreTransformation);
            batchQuery.append(")");
            int emptyBraseIndex;
            if ((emptyBraseIndex = batchQuery.indexOf("()")) > -1) {
                batchQuery.delete(emptyBraseIndex, emptyBraseIndex + 3);
            }
        } else if (query instanceof TermQuery) {
            Term term = ((TermQuery) query).getTerm();
            LOGGER.log(Level.FINER, " TERM QUERY Field is {0} & Val is {1} & TermQuery = {2}", new Object[]{term.field(), term.text(), query});

            String fieldName = term.field().toUpperCase();
            highlightFields.add(term.field());
            // Fields listed by ElasticUtils.getTextFields become contains (4), or not-includes (9)
            // when prohibited, unless ignoreTransformation is set. Other fields become equals (1)
            // or not-equals (2). The type is 101 when the text parses as a long.
            result = prepareJSONObject(term.field(), term.text(), isProhibited ? (!ignoreTransformation && ElasticUtils.getTextFields().contains(fieldName) ? 9 : 2) : (!ignoreTransformation && ElasticUtils.getTextFields().contains(fieldName) ? 4 : 1), getCriteriaType(term.text()));
            // Example: a prohibited HOSTNAME:abc appends " -HOSTNAME:abc", and MESSAGE:err appends
            // " MSGFIELD:err". A prohibited term on any other field adds nothing.
            if (DEFAULT_INDEX_FIELDS.contains(fieldName)) {
                String fName = isProhibited ? "-" + fieldName : fieldName;
                batchQuery.append(" ").append(fName).append(":").append(term.text());
            } else {
                if(!isProhibited) {
                    batchQuery.append(" ").append(!"MESSAGE".equals(fieldName) ? COMMON_FIELD : MSG_FIELD).append(":").append(term.text());
                }
            }
        } else if (query instanceof PhraseQuery) {
            // The phrase's terms are joined with single spaces; terms[0] assumes the phrase has at
            // least one term.
            Term[] terms = ((PhraseQuery) query).getTerms();
            String fieldName = terms[0].field();
            highlightFields.add(fieldName);
            StringBuilder val = null;
            for (Term t : terms) {
                val = val == null ? new StringBuilder(t.text()) : val.append(" ").append(t.text());
            }
            String fieldValue = val.toString();
            if (ignoreTransformation)  
                result = prepareJSONObject(fieldName, fieldValue, isProhibited ? 2 : 1, 102);
            else
                result = prepareJSONObject(fieldName, fieldValue.replaceAll(" ", ".*"), isProhibited ? 14 : 13, 102);

            if (DEFAULT_INDEX_FIELDS.contains(fieldName.toUpperCase())) {
                batchQuery.append(" ").append(fieldName).append(":").append("\"").append(fieldValue).append("\"");
            } else {
                if(!isProhibited) {
                batchQuery.append(" ").append(!"MESSAGE".equals(fieldName) ? COMMON_FIELD : MSG_FIELD).append(":").append("\"").append(fieldValue).append("\"");
                }
            }

            LOGGER.log(Level.FINER, "PhraseQuery = {0}", query);
        } else if (query instanceof TermRangeQuery) {
            TermRangeQuery ran = (TermRangeQuery) query;
            // The type is fixed at 102, so ranges become between (5) or not-between (10) leaves
            // compared as trimmed strings.
            int type = 102;
            LOGGER.log(Level.FINER, "RANGE QUERY Field is {0} & Val is {1} TO {2} & INCL LOWER is {3} && INCL UP is {4}", new Object[]{ran.getField(), ran.getLowerTerm().toString(), ran.getLowerTerm().toString(), ran.includesLower(), ran.includesUpper()});
            String fieldName = ran.getField().toUpperCase();
            highlightFields.add(ran.getField());
            String lower = ran.getLowerTerm().utf8ToString().trim();
            String upper = ran.getUpperTerm().utf8ToString().trim();
            if (type == 101 && lower.length() != upper.length()) {
                if (lower.length() > upper.length()) {
                    result = prepareJSONObject(ran.getField(), lower, getFormatedNumber(upper, lower.length()) + "", isProhibited ? 10 : 5, type);
                } else {
                    result = prepareJSONObject(ran.getField(), getFormatedNumber(lower, upper.length()) + "", upper, isProhibited ? 10 : 5, type);
                }
            } else {
                result = prepareJSONObject(ran.getField(), lower, upper, isProhibited ? 10 : 5, type);
            }
            if (DEFAULT_INDEX_FIELDS.contains(fieldName)) {
                batchQuery.append(" ").append(fieldName).append(":").append("[").append(ran.getLowerTerm().toString()).append(" TO ").append(ran.getUpperTerm().toString()).append("]");
            } else {
                if(!isProhibited) {
                    batchQuery.append(" ").append(!"MESSAGE".equals(fieldName) ? COMMON_FIELD : MSG_FIELD).append(":").append("[").append(ran.getLowerTerm().toString()).append(" TO ").append(ran.getUpperTerm().toString()).append("]");
                }
            }
        } else if (query instanceof PrefixQuery) {
            // Prefix queries become starts-with (3) or not-starts-with (8), or contains (4) and
            // not-includes (9) for text fields. In the batch string, the analyzed tokens are
            // joined with AND and a "*" is added after the last one. If the analyzer gave "disk"
            // and "err", the result is " (MSGFIELD:disk AND MSGFIELD:err*)".
            PrefixQuery pQuery = (PrefixQuery) query;
            Term term = pQuery.getPrefix();
            LOGGER.log(Level.FINER, "PREFIX Query Field is {0} & Val is {1}", new Object[]{term.field(), term.text()});
            String fieldName = term.field().toUpperCase();
            highlightFields.add(term.field());
            result = prepareJSONObject(term.field(), term.text(), isProhibited ? (!ignoreTransformation && ElasticUtils.getTextFields().contains(fieldName) ? 9 : 8) : (!ignoreTransformation && ElasticUtils.getTextFields().contains(fieldName) ? 4 : 3), getCriteriaType(term.text()));
            if (DEFAULT_INDEX_FIELDS.contains(fieldName) || !isProhibited) {
                String[] analyzedTokens = getAnalyzedStrArr(fieldName, term.text());
                String critFieldName = DEFAULT_INDEX_FIELDS.contains(fieldName) ? fieldName : ("MESSAGE".equals(fieldName) ? MSG_FIELD : COMMON_FIELD);
                batchQuery.append(" (");
                for (String tokenStr : analyzedTokens) {
                    batchQuery.append(critFieldName).append(":").append(tokenStr).append(" AND ");
                }
                // Removes the final " AND ", which is exactly five characters, before the closing
                // "*)".
                batchQuery.delete(batchQuery.length() - 5, batchQuery.length());
                batchQuery.append("*)");
            }
        } else if (query instanceof WildcardQuery) {
            // Wildcards are turned into regex, "?" to "." and "*" to ".*", so "err?r*" becomes
            // "err.r.*" with condi 13/14, and "origvalue" keeps the raw text. With
            // ignoreTransformation and a leading "*", "*err*" becomes contains "err" and "*err"
            // becomes ends-with "err".
            WildcardQuery wQuery = (WildcardQuery) query;
            Term term = wQuery.getTerm();
            String fullFieldName = term.text();
            String replacedVal = term.text().replaceAll("\\?", ".").replaceAll("\\*", ".*");
            LOGGER.log(Level.FINER, "WildCard Query Field is {0} & Val is {1}", new Object[]{term.field(), term.text()});
            String fieldName = term.field().toUpperCase();
            highlightFields.add(term.field());
            if (ignoreTransformation && term.text().indexOf("*") == 0) {
                if (term.text().endsWith("*")) {
                    result = prepareJSONObject(term.field(), term.text().substring(1, term.text().length() - 1), isProhibited ? 9 : 4, 102);
                } else {
                    result = prepareJSONObject(term.field(), term.text().substring(1), isProhibited ? 16 : 15, 102);
                }
            } else {
                result = prepareJSONObject(term.field(), replacedVal, isProhibited ? 14 : 13, 102);
                try {
                    result.put("origvalue", term.text());
                } catch (JSONException ex) {
                    Logger.getLogger(JSONCriteriaHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The raw wildcard text is rebuilt token by token against the mapped field name.
            if (DEFAULT_INDEX_FIELDS.contains(fieldName) || !isProhibited) {
                String critFieldName = DEFAULT_INDEX_FIELDS.contains(fieldName) ? fieldName : ("MESSAGE".equals(fieldName) ? MSG_FIELD : COMMON_FIELD);
                batchQuery.append(" ");
                String expandedQueryStr = formTokenBasedWildCardSearchStr(critFieldName, fullFieldName, false);
                batchQuery.append(expandedQueryStr);
            }

        } else {
            LOGGER.log(Level.WARNING, "UNHANDLED CLASS FOR QUERY is {0}", query.getClass());
        }

        return result;
    }

    /**
     * Returns the analyzer's terms in order. reset must come before incrementToken, as the
     * TokenStream contract requires, and the stream is closed in finally even if reading fails.
     */
    public static String[] getAnalyzedStrArr (String fieldName, String searchStr) throws IOException {
        List<String> analyzedList = new ArrayList<>();
        TokenStream ts = LuceneConstants.KEYWORD_ANALYZER.tokenStream(fieldName, new StringReader(searchStr));
        CharTermAttribute charTermAttribute = ts.addAttribute(CharTermAttribute.class);
        ts.reset();
        try {
            while(ts.incrementToken()) {
                analyzedList.add(charTermAttribute.toString());
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(ts != null) {
                try {
                    ts.close();
                } catch(Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        
        String[] arr = new String[analyzedList.size()];
        return analyzedList.toArray(arr);
    }
    
    /**
     * Builds "(...)" in which each token gets a "field:" prefix. A wildcard char between tokens is
     * copied and joins the next token to the current one without a prefix; any other gap char
     * becomes a space and starts a new prefixed token. If the analyzer yields "disk" and "full"
     * from "disk*full", the result is "(F:disk*full)". Wildcards before the first token are not
     * copied; those after the last one are.
     */
    public static String formTokenBasedWildCardSearchStr(String fieldName, String value, boolean isBatch) throws IOException {
        int start = 0;
        boolean appendFieldName = true;
        TokenStream ts = LuceneConstants.KEYWORD_ANALYZER.tokenStream(fieldName, new StringReader(value));
        ts.addAttribute(OffsetAttribute.class);
        CharTermAttribute charTermAttribute = ts.addAttribute(CharTermAttribute.class);
        StringBuilder sbf = new StringBuilder("(");
        try {
            ts.reset();
            while (ts.incrementToken()) {
                String tokenStr = charTermAttribute.toString();
                // The token is located in the raw value starting from the end of the previous
                // token, so the gap between them is the text in between.
                int nextTokenStart = value.indexOf(tokenStr, start);
                if (start > 0) {
                    int limit = nextTokenStart - start;
                    for (int i = 0; i < limit; i++) {
                        char c = value.charAt(start + i);
                        if (wildcards.contains(c)) {
                            sbf.append(c);
                            appendFieldName = false;
                        } else {
                            sbf.append(" ");
                            appendFieldName = true;
                        }
                    }
                }
                if (appendFieldName) {
                    sbf.append(fieldName).append(":");
                }
                sbf.append(tokenStr);
                start = nextTokenStart + tokenStr.length();
            }

            if (start < value.length()) {
                int limit = value.length() - start;
                for (int i = 0; i < limit; i++) {
                    char c = value.charAt(start + i);
                    if (wildcards.contains(c)) {
                        sbf.append(c);
                    }
                }
            }

            sbf.append(")");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ts != null) {
                try {
                    ts.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        return sbf.toString();
    }

    /**
     * Zero-pads a long to at least the given number of digits, without grouping: ("7", 3) gives
     * "007". A non-numeric string throws NumberFormatException.
     */
    private String getFormatedNumber(String num, int digits) {
        NumberFormat numFormat = NumberFormat.getNumberInstance();
        numFormat.setGroupingUsed(false);
        numFormat.setMinimumIntegerDigits(digits);
        return numFormat.format(Long.parseLong(num));
    }

    /**
     * Several clauses make a group whose logic comes from the first clause: required gives 111,
     * otherwise 100. When a later clause switches between required and optional, a nested group
     * with the new logic is appended and receives the following children. [MUST a, MUST b, SHOULD
     * c] gives {111:[a, b, {100:[c]}]}. A single clause returns its result directly.
     */
    private JSONObject constructJSONObjForQueryStr(BooleanClause[] clauseArr, boolean inputProhibited, boolean ignoreTransformation) throws IOException {
        JSONObject inputJsonObj = new JSONObject();
        JSONArray finalJsonArr = null;
        if (clauseArr.length > 1) {
            try {
                finalJsonArr = new JSONArray();
                inputJsonObj.put("isArr", true);
                inputJsonObj.put("logic", clauseArr[0].isRequired() ? 111 : 100);
                inputJsonObj.put("crit", finalJsonArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String prevUsedCondition = "";
        boolean prevConditionisAND = false;
        JSONArray inputJsonArr = finalJsonArr;
        for (int i = 0; i < clauseArr.length; i++) {
            BooleanClause booleanClause = clauseArr[i];
            boolean isProhibited = booleanClause.isProhibited();
            Query innerQuery = booleanClause.getQuery();
                   
            int batchQueryLen  = batchQuery.length();
            // Prohibition passes down to every leaf inside a prohibited clause through the OR with
            // inputProhibited.
            JSONObject result = constructJSONObjForQueryStr(innerQuery, inputProhibited || isProhibited, ignoreTransformation);
        
            if (!isProhibited && batchQuery.length() > batchQueryLen) {
                // " OR  " is padded to five characters, the same length as " AND ", so the
                // trailing operator removed later always has that length.
                prevUsedCondition = booleanClause.isRequired() ? " AND " : " OR  ";
                batchQuery.append(prevUsedCondition);
            }
        
            boolean operatorChanged = false;
            if (i == 0) {
                prevConditionisAND = booleanClause.isRequired();
            } else if (prevConditionisAND != booleanClause.isRequired()) {
                prevConditionisAND = booleanClause.isRequired();
                operatorChanged = true;
            }


            if (result != null && result.length() > 0) {
                if (inputJsonArr != null) {
                    if (operatorChanged) {
                        inputJsonArr = new JSONArray();
                        JSONObject tmpJsonObj = new JSONObject();
                        try {
                            tmpJsonObj.put("isArr", true);
                            tmpJsonObj.put("logic", booleanClause.isRequired() ? 111 : 100);
                            tmpJsonObj.put("crit", inputJsonArr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finalJsonArr.put(tmpJsonObj);
                        finalJsonArr = inputJsonArr;
                    }
                    if (result.optBoolean("isArr")) {
                        try {
                            // Nested groups are tagged "sameGroup"; nothing in this class reads
                            // the tag.
                            result.put("sameGroup", true);
                        } catch (JSONException ex) {
                            Logger.getLogger(JSONCriteriaHandler.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    inputJsonArr.put(result);
                } else {
                    inputJsonObj = result;
                    
                }
            }
        }

        JSONArray arr = inputJsonObj.optJSONArray("crit");
        // A root group left with one child is replaced by that child; nested single-child groups
        // are kept as they are.
        if (arr != null && arr.length() == 1) {
            try {
                inputJsonObj = arr.getJSONObject(0);
            } catch (JSONException ex) {
                Logger.getLogger(JSONCriteriaHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Removes the operator written after the last clause that produced text.
        if (prevUsedCondition.length() > 0) {
            batchQuery.replace(batchQuery.length() - prevUsedCondition.length(), batchQuery.length(), "");
        }
        return inputJsonObj;
    }

    /**
     * Leaf shape read by the matchers: isArr false, key, value, condi, and type (101 numeric, 102
     * text).
     */
    private JSONObject prepareJSONObject(String key, String val, int condition, int critType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("isArr", false);
            obj.put("key", key)
                    .put("value", val)
                    .put("condi", condition)
                    .put("type", critType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Leaf shape for between conditions, with the bounds in value1 and value2.
     */
    private JSONObject prepareJSONObject(String key, String firstVal, String lastVal, int condition, int critType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("isArr", false);
            obj.put("key", key)
                    .put("value1", firstVal)
                    .put("value2", lastVal)
                    .put("condi", condition)
                    .put("type", critType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns 101 when the text parses as a long ("404"), and 102 otherwise ("4.5", "abc", or a
     * number beyond the long range).
     */
    private int getCriteriaType(String val) {
        try {
            Long.parseLong(val);
            return 101;
        } catch (NumberFormatException nfe) {
            return 102;
        }
    }

    /**
     * CLASS_PACKAGE ends with ".", so the path ends with a separator and callers append the class
     * file name directly, giving
     * ".../AlertProfiles/com/calvodex/ela/server/criteria/validator/AlertProfile12.class".
     */
    public static String getAlertClassFileLocation() {
        return CLASS_FILE_LOCATION + File.separator + CLASS_PACKAGE.replace(".", File.separator);
    }

    @Override
    public String toString() {
        // batchSearchQuery is shown as stored, without the parenthesis rewriting done by
        // getBatchSearchQuery.
        return "Criteria JSON = " + this.critObj + " & batchSearchQuery = " + this.batchSearchQuery;
    }

    /**
     * Static list of profile ids whose class could not be generated. add does not check for
     * duplicates, so an id can appear more than once.
     */
    public static List<Long> errorProfilesNotifId = new ArrayList<>();
    public static void addErrorProfileNotifId(String className) {
        // "AlertProfile12_3" is split at "_", loses its prefix and becomes 12; a mapped name of
        // any other form throws NumberFormatException.
        errorProfilesNotifId.add(Long.parseLong(className.split("_")[0].replaceFirst("AlertProfile", "")));
    }
    
    public static void removeErrorProfileNotifId(String className) {
        // The long is boxed to a Long, so List.remove(Object) runs and removes one occurrence of
        // that id value, not the element at that index.
        errorProfilesNotifId.remove(Long.parseLong(className.split("_")[0].replaceFirst("AlertProfile", "")));
    }
}
