/*
 * Escapes text for HTML, XML, JavaScript, regular expressions and SQL string and LIKE literals.
 * Every context runs through one table-driven replacer, replaceChar, and supplies a pair of
 * parallel arrays: the characters to match and their replacements at the same index. The SQL
 * methods pick their tables from the database server name read once when the class loads, treating
 * anything that is not mssql or mysql as PostgreSQL. The class also checks table and column names
 * against fixed patterns and runs one MSSQL update that rewrites a column with REPLACE.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.sym.adsm.common.server.sql.QueryUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscapeUtil {

    /**
     * Each char array pairs by index with the String array after it, so the two must keep the same
     * length and order; replaceChar looks up replaceStr[j] for the matched matchChar[j].
     */
    public static final char[] SPECIALCHARS_HTML = {'&', '\'', '"', '<', '>'};
    public static final String[] REPL_SPECIALCHARS_HTML = {"&amp;", "&#39;", "&quot;", "&lt;", "&gt;"};

    /**
     * The backslash entry becomes four backslashes, two levels of escaping, where the other
     * entries get a single backslash.
     */
    public static final char[] LIKE_SPECIALCHARS_SQL = {'\'', '%', '\\','"','_',};
    public static final String[] LIKE_REPL_SPECIALCHARS_SQL = {"\\'", "\\%", "\\\\\\\\","\\\"","\\_"};

    public static final char[] IN_SPECIALCHARS_SQL = {'\'', '\\', '"'};
    public static final String[] IN_REPL_SPECIALCHARS_SQL = {"\\'", "\\\\", "\\\""};

    public static final char[] JS_SPECIALCHARS = {'\r', '\n', '"', '\'', '/', '\\'};
    public static final String[] JS_REPL_SPECIALCHARS = {"\\r", "\\n", "\\\"", "\\'", "\\/", "\\\\"};

    public static final char[] REGEX_SPECIALCHARS = {'\\','(','[','{','^','$','|',')','?','*','+','.'};
    public static final String[] REGEX_REPL_SPECIALCHARS = {"\\\\","\\(","\\[","\\{","\\^","\\$","\\|","\\)","\\?","\\*","\\+","\\."};

    public static final char[] SPECIALCHARS_XML = {'&', '\'', '"', '<', '>'};
    public static final String[] REPL_SPECIALCHARS_XML = {"&amp;", "&apos;", "&quot;", "&lt;", "&gt;"};

    public static final char[] EQUAL_SPECIALCHARS_MSSQL = {'\''};
    public static final String[] EQUAL_REPL_SPECIALCHARS_MSSQL = {"''"};

    /**
     * Single quotes are doubled in standard SQL style, and the underscore is wrapped in brackets
     * so that LIKE reads it as a literal.
     */
    public static final char[] LIKE_SPECIALCHARS_MSSQL = {'\'', '%','"','_'};
    public static final String[] LIKE_REPL_SPECIALCHARS_MSSSQL = {"''", "\\%","\\\"","[_]"};

    /**
     * Unlike the table above, this one leaves the single quote alone and turns '[' into "[[]", so
     * a bracket in the value does not open a character range.
     */
    public static final char[] LIKE_SPECIALCHAR_MSSQL = { '%','"','_','['}; 
    public static final String[] LIKE_REPL_SPECIALCHAR_MSSSQL = { "\\%","\\\"","[_]","[[]"};
    
    public static final char[] LIKE_SPECIALCHAR_PGSQL = { '%','"','_'}; 
    public static final String[] LIKE_REPL_SPECIALCHAR_PGSQL = { "\\%","\\\"","\\_"};
    
    /**
     * escSplCharsAsSQLForLike uses this for any server other than mssql or mysql. It doubles
     * backslashes and single quotes and puts a backslash before the LIKE wildcards.
     */
    public static final char[] LIKE_SPECIALCHARS_PGSQL = {'\\', '\'', '%','"','_'};
    public static final String[] LIKE_REPL_SPECIALCHARS_PGSSQL = {"\\\\", "''", "\\%","\\\"","\\_"};

    public static final char[] IN_SPECIALCHARS_PGSQL = {'\'', '"'};
    public static final String[] IN_REPL_SPECIALCHARS_PGSQL = {"''", "\\\""};

    public static final char[] IN_SPECIALCHARS_MSSQL = {'\'', '"'};
    public static final String[] IN_REPL_SPECIALCHARS_MSSQL = {"''", "\\\""};

    public static final char[] IN_SPECIALCHARS_STRING_PGSQL = { '\\'};
    public static final String[] IN_REPL_SPECIALCHARS_STRING_PGSQL = {"\\\\"};
    
    public static final char[] IN_SPECIALCHARS_STRING_SQL = { '\\'};
    /**
     * Each backslash becomes eight backslashes; escINSplChars uses this table for mysql and the
     * two-backslash table for all other servers.
     */
    public static final String[] IN_REPL_SPECIALCHARS_STRING_SQL = {"\\\\\\\\\\\\\\\\"};

    /**
     * Read once at class initialisation, so every database-dependent method keeps using the name
     * seen at load time.
     */
    private static String dbName = CommonUtil.getDBServerName();

    /**
     * null stays null, and Number or Boolean values skip escaping, so 5 returns "5" and true
     * returns "true"; everything else goes through replaceChar.
     */
    public static String replaceCharExcludeNumbersFromCheck(Object str, char []matchChar, String[] replaceStr){
        if(str == null ){
            return null;
        }
        else if (!(str instanceof Number)  && !(str instanceof Boolean)){
            return replaceChar(str, matchChar, replaceStr);
        }
        return String.valueOf(str);
    }
    /**
     * Single pass where the first matching table entry wins. Replacement text is never rescanned,
     * so nothing is escaped twice. For example, "a<b" with the HTML table gives "a&lt;b". Input
     * without matches returns the same string, with no builder allocated.
     */
    public static String replaceChar(Object str, char []matchChar, String[] replaceStr){
       if(str == null )
        {
            return null;
        }
   
        int i, j, length, splSize;
        char ch;
        String strToEsc = String.valueOf(str);
        StringBuilder sbf = null;
        length = strToEsc.length();
        splSize = matchChar.length;
        // For each character, the inner loop tries the table entries in order; on a hit it breaks
        // with j still below splSize.
        for(i = 0; i < length; i++){
            ch =  strToEsc.charAt(i);
            for(j = 0 ; j < splSize; j++){
                if(matchChar[j] == ch){
                    if(sbf == null){
                        // The builder is created at the first match and seeded with the untouched
                        // prefix before index i, since none of the earlier characters were
                        // appended.
                        sbf = new StringBuilder(strToEsc.length() + 10);
                        sbf.append(strToEsc.substring(0, i));
                    }
                    sbf.append(replaceStr[j]);
                    break;
                }
            }
            // j equal to splSize means no entry matched. The character is copied only once a
            // builder exists; before that it is still part of the prefix that the first match
            // copies, or of the input returned unchanged.
            if(j == splSize && sbf != null){
                sbf.append(ch);
            }
        }
        return sbf != null ? sbf.toString() : strToEsc;
    }

    /**
     * The value in double quotes, a quote inside doubled, as a row of the object queues (and a
     * CSV copy) holds text. null gives "".
     */
    public static String getEscapedQuotedString(String str) {
        return "\"" + (str == null ? "" : str.replace("\"", "\"\"")) + "\"";
    }

    public static String escSplCharsAsHTML(Object str) {
        return replaceCharExcludeNumbersFromCheck (str, SPECIALCHARS_HTML, REPL_SPECIALCHARS_HTML);
    }

    /**
     * For example, with mysql "50%_x" becomes "50\%\_x"; with mssql the underscore becomes "[_]"
     * instead, giving "50\%[_]x".
     */
    public static String escSplCharsAsSQLForLike(Object str){
        if(dbName.equalsIgnoreCase("mssql")) {
            return replaceCharExcludeNumbersFromCheck (str, LIKE_SPECIALCHARS_MSSQL, LIKE_REPL_SPECIALCHARS_MSSSQL);
        } else if(dbName.equalsIgnoreCase("mysql")) {
            return replaceCharExcludeNumbersFromCheck (str, LIKE_SPECIALCHARS_SQL, LIKE_REPL_SPECIALCHARS_SQL);
        }
        return replaceCharExcludeNumbersFromCheck (str, LIKE_SPECIALCHARS_PGSQL, LIKE_REPL_SPECIALCHARS_PGSSQL);
    }
    
    /**
     * Unlike the mssql branch of escSplCharsAsSQLForLike, this leaves single quotes as they are
     * and escapes '[' as well.
     */
    public static String escSplCharsAsMSSQLForLike(Object str){
        return replaceCharExcludeNumbersFromCheck (str, LIKE_SPECIALCHAR_MSSQL, LIKE_REPL_SPECIALCHAR_MSSSQL);
    }
    
    public static String escSplCharsAsPGSQLForLike(Object str){
        return replaceCharExcludeNumbersFromCheck (str, LIKE_SPECIALCHAR_PGSQL, LIKE_REPL_SPECIALCHAR_PGSQL);

    }
    
    /**
     * For quoted literals, mysql puts a backslash before quotes and backslashes, while mssql and
     * the default double the single quote and put a backslash before the double quote.
     */
    public static String escSplCharsAsSQL(Object str){
        if(dbName.equalsIgnoreCase("mssql")) {
            return replaceCharExcludeNumbersFromCheck (str, IN_SPECIALCHARS_MSSQL, IN_REPL_SPECIALCHARS_MSSQL);
        } else if(dbName.equalsIgnoreCase("mysql")) {
            return replaceCharExcludeNumbersFromCheck (str, IN_SPECIALCHARS_SQL, IN_REPL_SPECIALCHARS_SQL);
        }
        return replaceCharExcludeNumbersFromCheck (str, IN_SPECIALCHARS_PGSQL, IN_REPL_SPECIALCHARS_PGSQL);
    }

    public static String escSplCharsAsJS(Object str) {
        return replaceCharExcludeNumbersFromCheck (str, JS_SPECIALCHARS, JS_REPL_SPECIALCHARS);
    }

    public static String escSplCharsAsXML(Object str){
        return replaceCharExcludeNumbersFromCheck (str, SPECIALCHARS_XML, REPL_SPECIALCHARS_XML); 
    }
    
    public static String escRegExCharAsJavaString(Object str){
    	return replaceCharExcludeNumbersFromCheck(str, REGEX_SPECIALCHARS, REGEX_REPL_SPECIALCHARS);
    }

    /**
     * JS escaping runs first; the HTML pass then turns its quotes into entities. For example, '
     * becomes \' and then \&#39;.
     */
    public static String escSplCharsAsJSThenHtml(Object str){
        // Numbers come back as their string form without either pass; every other non-null value,
        // Booleans included, goes through both.
        if (str == null) {
            return null;
        } else if (str instanceof Number) {
            return String.valueOf(str);
        }
    String val = escSplCharsAsJS(str);

    return escSplCharsAsHTML(val);
    }

    public static String escSplCharsAsMSSQL(Object str){
        return replaceCharExcludeNumbersFromCheck (str, EQUAL_SPECIALCHARS_MSSQL, EQUAL_REPL_SPECIALCHARS_MSSQL);
    }

    /**
     * Only backslashes are escaped here; quotes pass through unchanged.
     */
    public static String escINSplChars(Object str){
        if (dbName.equalsIgnoreCase("mysql")) {
            return replaceCharExcludeNumbersFromCheck (str, IN_SPECIALCHARS_STRING_SQL, IN_REPL_SPECIALCHARS_STRING_SQL);
        }
        return replaceCharExcludeNumbersFromCheck (str, IN_SPECIALCHARS_STRING_PGSQL, IN_REPL_SPECIALCHARS_STRING_PGSQL);
    }
    /**
     * Checks that the string holds only digits, '-', spaces and the separator.
     * eg) 1234567890 123456 123451 45345
     * @return true if string is in format [0-9- <separator>], false otherwise.
     */
    public static boolean isListOfLongNumbers(String value, char sepChar) {
        // Empty input returns true, and a null value throws NullPointerException at length().
        int j = value.length();
        for (int i = 0; i < j; i++) {
            char c = value.charAt(i);
            if ((c < '0' || c > '9') && c!='-' && c!=sepChar && c != ' ') return false;
        }
        return true;
    }

    public static void replaceCharacters(String existingPattern, String replacePattern) {
        // Runs only when the server is mssql; on any other database the method does nothing. Both
        // patterns go through escSplCharsAsMSSQL, so a value such as a'b is written as a''b inside
        // the literal. Exceptions from the update are printed and not rethrown.
        if("mssql".equalsIgnoreCase(dbName)) {
            StringBuilder queryBuilder = new StringBuilder("update audsecpolicypath set policy_key=replace(policy_key,'");
            queryBuilder.append(escSplCharsAsMSSQL(existingPattern));
            queryBuilder.append("','");
            queryBuilder.append(escSplCharsAsMSSQL(replacePattern));
            queryBuilder.append("')");
            try {
                QueryUtil.executeUpdate(queryBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private EscapeUtil() {
    	
    }
    /**
     * Requires a full match: one of the listed prefix spellings, letters only, and an optional
     * suffix. For example, "ADAPApps_0" passes, while "adapApps_1" fails because _1 is not an
     * allowed suffix. The pattern is compiled on every call.
     */
    public static boolean escapeTableName(String tableName){
    	// Letters after an adap/aud/asa prefix, optionally followed by _0, _0_<13 digits> or _<13 digits>
    	// eg : ADAPSoftwareInstalledApps_0 and ADAPSoftwareInstalledApps_0_number
    	Pattern pattern = Pattern.compile("(adap|ADAP|Adap|AUD|Aud|ASA|Asa)([a-zA-Z]*)((_0_[0-9]{13})|(_0)|(_[0-9]{13}))?");
    	Matcher m= pattern.matcher(tableName);
    	return m.matches();
    }
    /**
     * Digits anywhere make the check fail, so "col1" is rejected, and an empty name fails because
     * at least one character is required.
     */
    public static boolean escapeColumnName(String columnName){

        // At most 30 characters, only letters (lowercase and uppercase) and "_".
    	Pattern pattern = Pattern.compile("(^[a-zA-Z_]{1,30}$)");
    	Matcher m= pattern.matcher(columnName);
    	return m.matches();
    	
    }
}
