/*
 * Helpers for client views: getSqlQuery looks up the stored SQL for a custom view id, and
 * restrictedPascalCase formats identifiers as capitalized words. getSqlQuery accepts either a key
 * starting with AUDCVConfig, resolved through DBObjectUtil.getUVHValues, or a plain numeric id. It
 * returns either the count query or the row query from the matching AUDSQLQuery row.
 */
package com.adventnet.sym.adsm.asa.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

public class CMClientUtil {
	
    public static String getSqlQuery(String cvId, boolean isCountQuery){
        Long genCvId;
        if (cvId.startsWith("AUDCVConfig")) {
            genCvId = DBObjectUtil.getUVHValues("AUDCVConfig", cvId);
        } else {
            genCvId = Long.parseLong(cvId);
        }
        // Matches CV_ID against the resolved id. getFirstRow below reads the first matching row.
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AUDSQLQuery", new Criteria(new Column("AUDSQLQuery", "CV_ID"), genCvId, 0));
        Row row;
        try {
            row = dataObject.getFirstRow("AUDSQLQuery");
        } catch (DataAccessException e) {
            throw new RuntimeException("Unable to get the query", e);
        }
        if(isCountQuery) {
        	return row.getString("COUNT_SQL_STRING");
        }
        return row.getString("SQL_STRING");
    }
    
    /**
     * Splits on runs of underscores or whitespace, upper-cases only the first letter of each word
     * and joins the words with single spaces. "user_name  id" becomes "User Name Id", and "aBC"
     * stays "ABC". Empty tokens from leading separators are skipped, and an empty input gives "".
     */
    public static String restrictedPascalCase(String inputString) {
        String[] words = inputString.split("[_\\s]+");
        StringBuilder pascalCaseBuilder = new StringBuilder();
        
        for (String word : words) {
            if (!word.isEmpty()) {
                String capitalizedWord = word.substring(0, 1).toUpperCase() + word.substring(1);
                pascalCaseBuilder.append(capitalizedWord).append(" ");
            }
        }
        
        if (pascalCaseBuilder.length() > 0) {
            pascalCaseBuilder.deleteCharAt(pascalCaseBuilder.length() - 1); // Remove the trailing space
        }
        
        return pascalCaseBuilder.toString();
    }

    
}
