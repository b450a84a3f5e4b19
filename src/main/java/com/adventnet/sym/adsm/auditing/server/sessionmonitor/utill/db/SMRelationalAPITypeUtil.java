/*
 * Tags each query parameter with a type that SMRelationalAPI uses to choose setString or setLong,
 * carrying a lowercase label and a numeric code.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db;

public enum SMRelationalAPITypeUtil {
    INT("int",1),
    STRING("string",2),
    LONG("long",4);
    
    private String i18nString;
    private Integer value;
    
    private SMRelationalAPITypeUtil(String i18nString,Integer value) {
    	this.i18nString=i18nString;
    	this.value=value;
    }

    @Override
    public String toString() {
        return this.i18nString;
    }
    
    public Integer toValue() {
    	return this.value;
    }
    
    /**
     * Looks up the label by code (1, 2 or 4); unknown or null codes fall back to "string".
     */
    public static String getI18nString(Integer id) {
    	for(SMRelationalAPITypeUtil status:SMRelationalAPITypeUtil.values()) {
    		if(status.value.equals(id)) {
    			return status.i18nString;
    		}
    	}
    	return "string";
    }
}
