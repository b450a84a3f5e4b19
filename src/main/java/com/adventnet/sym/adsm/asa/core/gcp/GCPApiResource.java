/*
 * Turns GCPApi constants into request URLs from templates in the GCPApiUrl table, cached by API id
 * in a static map that each construction fills. The getAPI variants swap the {project} placeholder
 * and other literal substrings in the template.
 */
package com.adventnet.sym.adsm.asa.core.gcp;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GCPApiResource {

	private static final ConcurrentMap<Long, String> URL_CACHE = new ConcurrentHashMap<>();
	public static GCPApiResource instance = null;

	/**
	 * Every new instance rereads the table into the shared static cache, adding or overwriting
	 * entries.
	 */
	public GCPApiResource () {
		initCache();
	}

	public static GCPApiResource getInstance() {
		if (instance == null) {
			synchronized (GCPApiResource.class) {
				instance = new GCPApiResource();
			}
		}
		return instance;
	}
	
	public String getAPI(String projectID, GCPApi api) {
		String link = getApiUrl(api);
		return link.replace("{project}", projectID);
	}
	
	/**
	 * Each occurrence of replacewith becomes replace; a null projectID leaves {project} untouched.
	 */
	public String getAPI(String projectID, String replacewith, String replace, GCPApi api) {
		String link = getApiUrl(api);
		if(projectID != null){
			return link.replace("{project}", projectID).replace(replacewith, replace);
		}else{
			return link.replace(replacewith, replace);
		}
	}
	
	/**
	 * Pairs are applied in index order, so a later pattern can match text an earlier replacement
	 * produced; the loop runs to replace.length, so replacewith must be at least that long.
	 */
	public String getAPI(String projectID, String[] replacewith, String[] replace, GCPApi api){
		String link = getApiUrl(api);
		if(projectID != null){
			link = link.replace("{project}", projectID);
		}
		for(int i = 0; i < replace.length; i++){
			link = link.replace(replacewith[i], replace[i]);
		}
		return link;
	}

	/**
	 * A null id makes ConcurrentHashMap.containsKey throw NullPointerException; an id with no
	 * cached URL throws RuntimeException naming the API.
	 */
	private String getApiUrl(GCPApi api) {
		if (URL_CACHE.containsKey(api.id())) {
			return URL_CACHE.get(api.id());
		}
		throw new RuntimeException("No row found for the api " + api.apiName());
	}

	private void initCache() {
		try {
			DataObject dataObject = CommonUtil.getAsaPersistence().get("GCPApiUrl", (Criteria) null);
			Iterator iterator = dataObject.getRows("GCPApiUrl");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				Long apiId = row.getLong("API_ID");
				String apiUrl = row.getString("API_URL");
				URL_CACHE.put(apiId, apiUrl);
			}
		} catch (DataAccessException e) {
			// A failed read is only printed and leaves the cache as it was, so lookups of uncached
			// APIs then throw.
			e.printStackTrace();
		}
	}
}
