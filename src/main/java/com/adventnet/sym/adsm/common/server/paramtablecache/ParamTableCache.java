/*
 * Lookup of string parameters by name, with a setter that also takes a persistence flag.
 */
package com.adventnet.sym.adsm.common.server.paramtablecache;

public interface ParamTableCache {

	public void set(String paramName, String paramValue, Boolean updateInDB) throws Exception;

	public String get(String paramName);

	

}
