/*
 * Formats a byte count column as a size, dividing by 1024 at each unit step from Bytes through KB,
 * MB and GB to TB, with at most two decimals.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FileAnalysisSizeColumnTransformer extends DefaultColumnTransformer{
    @Override
    public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList,String exportType,HashMap valueMap,Boolean isEmber,HashMap inputParams) throws Exception {     
    	String columnName = (String) columnMap.get("COLUMNALIAS");

    	// The long value is widened to double so the divisions keep fractions.
    	double size = resultSet.getLong(columnName) ;

		// Zero or a negative value returns "0" with no unit.
		if(size <= 0){
			return "0";
		}else if(size < 1024){ //No I18N
			return (new DecimalFormat("#.##")).format(size) + " Bytes"; //No I18N
		}else{
			// Each step divides by 1024; for example, 1536 bytes becomes 1.5 and is shown as "1.5
			// KB".
			size = size/1024;
			if(size < 1024){
				return (new DecimalFormat("#.##")).format(size) + " KB"; //No I18N
			}else{
				size = size/1024;
				if(size < 1024){
					return (new DecimalFormat("#.##")).format(size) + " MB"; //No I18N
				}else{
			size = size/1024;
				if(size < 1024)
					return (new DecimalFormat("#.##")).format(size) + " GB"; //No I18N
    			// Values of 1024 GB or more always end in TB, with no larger unit; 2048 TB is
    			// shown as "2048 TB".
    			size = size/1024;
				return (new DecimalFormat("#.##")).format(size) + " TB"; //No I18N
				}
			}
		}
    }
}
