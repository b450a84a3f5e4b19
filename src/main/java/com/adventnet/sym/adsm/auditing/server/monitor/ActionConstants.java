/*
 * Defines integer codes for comparison operators (0 to 15), logical operators (101 to 103) and
 * data types (1001 to 1005), together with parallel arrays that pair codes with resource-bundle
 * keys. The static methods turn these tables into lists of small Hashtables. Each Hashtable
 * carries an operator's code, its key and the key's localized text, and the lists are grouped by
 * data type and input kind. Another method maps a type name to a data-type code. All localized
 * text comes from one bundle held in a static field, so the bundle manager must be usable when the
 * class is first loaded.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ActionConstants
{
   
    /**
     * Fetched once during class initialization; every later lookup in the list-building methods
     * uses this same bundle instance.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Zero marks no valid operator; getStringOperation(int) maps it to the invalid-operator key.
     */
    public static final int INVALID = 0;

    public static final int EQUALS = 1;

    public static final int NOT_EQUALS = 2;

    public static final int LESS_THAN = 3;

    public static final int LESS_THAN_OR_EQUAL = 4;

    public static final int GREATER_THAN = 5;

    public static final int GREATER_THAN_OR_EQUAL = 6;

    public static final int STARTS_WITH = 7;

    public static final int ENDS_WITH = 8;

    public static final int NOT_STARTS_WITH = 9;

    public static final int NOT_ENDS_WITH = 10;
    
    public static final int LIKE = 11;
    
    public static final int NOTLIKE = 12;
    
    public static final int CONTAINS = 13;
    
    public static final int NOTCONTAINS = 14;
    
    public static final int MATCHESREGEX  = 15;

    /**
     * Logical codes start at 101, so they stay apart from the relational codes 0 to 15.
     */
    public static final int AND = 101;

    public static final int OR = 102;

    public static final int NOT = 103;

    /**
     * Parallel to STRING_REL_OPERATOR_STRINGS: entry i of one array goes with entry i of the
     * other, for example index 2 is code 7 and the starts_with key. MATCHESREGEX must stay last,
     * because getRelationalOperaionsEmber drops the regex operator by shortening its loop by one.
     */
    public static final int[] STRING_REL_OPERATORS =
    { 1, 2, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

    public static final String[] STRING_REL_OPERATOR_STRINGS =
    {
        "adap.ActionConstants.equals",
        "adap.ActionConstants.not_equals",
        "adap.ActionConstants.starts_with",
        "adap.ActionConstants.ends_with",
        "adap.ActionConstants.not_starts_with",
        "adap.ActionConstants.not_ends_with",
        "adap.ActionConstants.is_like",
        "adap.ActionConstants.is_not_like",
        "adap.ActionConstants.contains",
        "adap.ActionConstants.does_not_contains",
    	"adap.ActionConstants.matches_regex"
    
    };
    
    public static final String[] STRING_REL_OPERATOR_STRINGS_WITHOUT_REGEX =
    {
        "adap.ActionConstants.equals",
        "adap.ActionConstants.not_equals",
        "adap.ActionConstants.starts_with",
        "adap.ActionConstants.ends_with",
        "adap.ActionConstants.not_starts_with",
        "adap.ActionConstants.not_ends_with",
        "adap.ActionConstants.is_like",
        "adap.ActionConstants.is_not_like",
        "adap.ActionConstants.contains",
        "adap.ActionConstants.does_not_contains"
    
    };
    
   

    /**
     * Parallel to NUMERIC_REL_OPERATOR_STRINGS; codes 1 to 6 cover equality, inequality and the
     * four ordering comparisons.
     */
    public static final int[] NUMERIC_REL_OPERATORS =
    { 1, 2, 3, 4, 5, 6 };

    public static final String[] NUMERIC_REL_OPERATOR_STRINGS =
    {
        "adap.ActionConstants.equals",
        "adap.ActionConstants.not_equals",
        "adap.ActionConstants.less_than",
        "adap.ActionConstants.less_than_or_equals_to",
        "adap.ActionConstants.greater_than",
        "adap.ActionConstants.greater_than_or_equals_to"
    };

    /**
     * Only equality and inequality; these feed every single-select list and both type 1005 lists.
     */
    public static final int[] SELECT_REL_OPERATORS =
    { 1, 2 };

    public static final String[] SELECT_REL_OPERATOR_STRINGS =
    {   "adap.ActionConstants.equals",
        "adap.ActionConstants.not_equals" 
    };


    /**
     * NOT (103) is not included, so the logical list built from this array has two entries.
     */
    public static final int[] LOGIC_OPERATORS =
    { 101, 102 };

    /**
     * Plain words rather than adap-prefixed keys; getLogicalOperaions stores them as
     * OPERATION_NAME and also passes them to the bundle as lookup keys.
     */
    public static final String[] LOGIC_OPERATOR_STRINGS =
    { "and",
            "or" };

    /**
     * Only message keys, with no matching integer codes in this class.
     */
    public static final String[] DATE_REL_OPERATORS =
    {
        "adap.ActionConstants.dateis",
        "adap.ActionConstants.datebefore",
        "adap.ActionConstants.dateafter",
        "adap.ActionConstants.datebetween",
        "adap.ActionConstants.datelastn"
    };

    /**
     * Data-type codes; the list builders use them as map keys, either alone or joined with an
     * input kind as in "1001,INPUT".
     */
    public static final int STRING_DATA = 1001;

    public static final int NUMERIC_DATA = 1002;

    public static final int BOOLEAN_DATA = 1003;
    public static final int TIME_DATA = 1004;
    public static final int HEXA_DATA = 1005;
       
   
    /**
     * The result depends only on type, which is compared ignoring case: relational or logical
     * gives null, anything else gives the invalid-operator key, and operation is never read. A
     * null type throws NullPointerException.
     */
    public static String getStringOperation(int operation, String type)
    {
        if (type.equalsIgnoreCase("relational"))
        {
               return null;
        }
        else if (type.equalsIgnoreCase("logical"))
        {
        	
            return null;
        }
        else
        {
            return "adap.ActionConstants.invalid_operator";
        }
    }

    /**
     * Tests the codes one by one and returns the key of the first match. MATCHESREGEX (15) has no
     * branch, so it reaches the final return and gets the invalid-operator key. Any unknown code
     * such as 104 does the same, as does INVALID.
     */
    public static String getStringOperation(int operation)
    {
        if (operation == EQUALS)
            return "adap.ActionConstants.equals";
        if (operation == NOT_EQUALS)
            return "adap.ActionConstants.not_equals";
        if (operation == LESS_THAN)
            return "adap.ActionConstants.less_than";
        if (operation == LESS_THAN_OR_EQUAL)
            return "adap.ActionConstants.less_than_or_equals_to";
        if (operation == GREATER_THAN)
            return "adap.ActionConstants.greater_than";
        if (operation == GREATER_THAN_OR_EQUAL)
            return "adap.ActionConstants.greater_than_or_equals_to";
        if (operation == STARTS_WITH)
            return "adap.ActionConstants.starts_with";
        if (operation == ENDS_WITH)
            return "adap.ActionConstants.ends_with";
        if (operation == NOT_STARTS_WITH)
            return "adap.ActionConstants.not_starts_with";
        if (operation == NOT_ENDS_WITH)
            return "adap.ActionConstants.not_ends_with";
        if (operation == LIKE)
            return "adap.ActionConstants.is_like";
        if (operation == NOTLIKE)
            return "adap.ActionConstants.is_not_like";
        if (operation == CONTAINS)
            return "adap.ActionConstants.contains";
        if (operation == NOTCONTAINS)
            return "adap.ActionConstants.does_not_contains";
            if (operation == AND)
            return "adap.ActionConstants.and";
        if (operation == OR)
            return "adap.ActionConstants.or";
        if (operation == NOT)
            return "adap.ActionConstants.not";
        if (operation == INVALID)
            return "adap.ActionConstants.invalid_operator";

        return "adap.ActionConstants.invalid_operator";
    }

    

    /**
     * Builds a map keyed by "dataType,inputKind" strings, whose values are lists of operator
     * entries. Each entry holds the code under both OPERATION_ID and value, the message key under
     * OPERATION_NAME and its localized text under name. A new map and new lists are built on every
     * call.
     */
    public static HashMap getRelationalOperaions()
    {
        HashMap relationalOperators = new HashMap();
        ArrayList stringInputList = new ArrayList();
        for (int i = 0; i < STRING_REL_OPERATORS.length; i++)
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put("OPERATION_ID",STRING_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", STRING_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",STRING_REL_OPERATORS[i]);
            // Hashtable rejects null values, so if the bundle returned null for a key this put
            // would throw NullPointerException.
            hashtable.put("name", rb.getString(STRING_REL_OPERATOR_STRINGS[i]));
            stringInputList.add(hashtable);
        }
        
        // String input gets all eleven string operators, including MATCHESREGEX.
        relationalOperators.put("1001,INPUT", stringInputList);
        
        ArrayList stringSelectList = new ArrayList();
        for (int i = 0; i < SELECT_REL_OPERATORS.length; i++)
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put("OPERATION_ID",SELECT_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", SELECT_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",SELECT_REL_OPERATORS[i]);
            hashtable.put("name", rb.getString(SELECT_REL_OPERATOR_STRINGS[i]));
            stringSelectList.add(hashtable);
        }
        relationalOperators.put("1001,SINGLE_SELECT", stringSelectList);
        
        
        ArrayList stringSelectList1 = new ArrayList();
        for (int i = 0; i < SELECT_REL_OPERATORS.length; i++)
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put("OPERATION_ID",SELECT_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", SELECT_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",SELECT_REL_OPERATORS[i]);
            hashtable.put("name", rb.getString(SELECT_REL_OPERATOR_STRINGS[i]));
            stringSelectList1.add(hashtable);
        }
        // Type 1005 gets only equals and not-equals for both single-select and input, each kept in
        // its own list with the same contents.
        relationalOperators.put("1005,SINGLE_SELECT", stringSelectList1);
        
        ArrayList stringInputList1 = new ArrayList();
        for (int i = 0; i < SELECT_REL_OPERATORS.length; i++)
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put("OPERATION_ID",SELECT_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", SELECT_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",SELECT_REL_OPERATORS[i]);
            hashtable.put("name", rb.getString(SELECT_REL_OPERATOR_STRINGS[i]));
            stringInputList1.add(hashtable);
        }
        relationalOperators.put("1005,INPUT", stringInputList1);
        
        // For selection operators.
        ArrayList selectList = new ArrayList();
        for (int i = 0; i < SELECT_REL_OPERATORS.length; i++)
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put("OPERATION_ID",SELECT_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", SELECT_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",SELECT_REL_OPERATORS[i]);
            hashtable.put("name", rb.getString(SELECT_REL_OPERATOR_STRINGS[i]));
            selectList.add(hashtable);
        }
        // Numeric and boolean single-select share one list object, so changing the list fetched
        // under one key also changes what the other key returns.
        relationalOperators.put("1002,SINGLE_SELECT", selectList);
        relationalOperators.put("1003,SINGLE_SELECT", selectList);
        
        ArrayList numericInputList = new ArrayList();
        for (int i = 0; i < NUMERIC_REL_OPERATORS.length; i++)
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put("OPERATION_ID", NUMERIC_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", NUMERIC_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",NUMERIC_REL_OPERATORS[i]);
            hashtable.put("name", rb.getString(NUMERIC_REL_OPERATOR_STRINGS[i]));
            numericInputList.add(hashtable);
        }
        // The ordering comparisons appear only under this key; there is no "1003,INPUT" entry, so
        // looking it up returns null.
        relationalOperators.put("1002,INPUT", numericInputList);
        
        
        return relationalOperators;
    }

    /**
     * Builds the same entry shape as getRelationalOperaions, but keys the map by the bare
     * data-type code with no input kind and adds no entry for 1003. Passing null for addRegex
     * throws NullPointerException when it is unboxed in the comparison.
     */
    public static HashMap<Integer, ArrayList<Hashtable<String, Object>>> getRelationalOperaionsEmber(Boolean addRegex)
    {
        HashMap<Integer, ArrayList<Hashtable<String, Object>>> relationalOperators = new HashMap<>();
        ArrayList<Hashtable<String,Object>> stringInputList = new ArrayList<>();
        int length = STRING_REL_OPERATORS.length;
        if(addRegex == false){
            // The loop then stops one short: length 11 becomes 10, so index 10 (MATCHESREGEX, code
            // 15) is skipped and codes 1 to 14 remain.
            length -= 1; //excluding MATCHES REGEX
        }
        for (int i = 0; i < length; i++)
        {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("OPERATION_ID",STRING_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", STRING_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",STRING_REL_OPERATORS[i]);
            hashtable.put("name", rb.getString(STRING_REL_OPERATOR_STRINGS[i]));
            stringInputList.add(hashtable);
        }

        relationalOperators.put(1001, stringInputList);
        
        ArrayList<Hashtable<String, Object>> stringSelectList1 = new ArrayList<>();
        for (int i = 0; i < SELECT_REL_OPERATORS.length; i++)
        {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("OPERATION_ID",SELECT_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", SELECT_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",SELECT_REL_OPERATORS[i]);
            hashtable.put("name", rb.getString(SELECT_REL_OPERATOR_STRINGS[i]));
            stringSelectList1.add(hashtable);
        }
        // Type 1005 gets the two equality operators, not the full string set.
        relationalOperators.put(1005, stringSelectList1);
        
        ArrayList<Hashtable<String, Object>> numericInputList = new ArrayList<>();
        for (int i = 0; i < NUMERIC_REL_OPERATORS.length; i++)
        {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("OPERATION_ID", NUMERIC_REL_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", NUMERIC_REL_OPERATOR_STRINGS[i]);
            hashtable.put("value",NUMERIC_REL_OPERATORS[i]);
            hashtable.put("name", rb.getString(NUMERIC_REL_OPERATOR_STRINGS[i]));
            numericInputList.add(hashtable);
        }
        relationalOperators.put(1002, numericInputList);
        
        return relationalOperators;
    }
    
    /**
     * Returns a new two-entry list for AND (101) and OR (102) in the same entry shape as the
     * relational lists. The name text is looked up under the bare keys "and" and "or", not the
     * adap-prefixed keys that getStringOperation(int) returns for these codes.
     */
    public static ArrayList<Hashtable<String, Object>> getLogicalOperaions()
    {
        ArrayList<Hashtable<String, Object>> logicalOpList = new ArrayList<>();
        
        for (int i = 0; i < LOGIC_OPERATORS.length; i++)
        {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("OPERATION_ID", LOGIC_OPERATORS[i]);
            hashtable.put("OPERATION_NAME", LOGIC_OPERATOR_STRINGS[i]);
            hashtable.put("value",LOGIC_OPERATORS[i]);
            hashtable.put("name", rb.getString(LOGIC_OPERATOR_STRINGS[i]));
            logicalOpList.add(hashtable);
        }
        return logicalOpList;
    }
        
    /**
     * Maps a type name, matched after upper-casing, to a data-type code. STRING and any unknown
     * name give 1001, INTEGER gives 1002 and LONG gives 1005. BOOLEAN gives 1003, or 1001 when
     * isFilter is true, which puts a boolean filter under the string operator lists. A null type
     * throws NullPointerException.
     */
    public static Integer getType(String type, boolean isFilter)
    {
    	switch(type.toUpperCase())
    	{
    	case "STRING":
    		return STRING_DATA;
    	case "INTEGER":
    		return NUMERIC_DATA;
    	case "LONG":
    		return HEXA_DATA;
    	case "BOOLEAN":
    		return isFilter ? STRING_DATA : BOOLEAN_DATA;
    	default:
    		return STRING_DATA;
    	}
    }
}
