/*
 * Defines what each threat type supplies to the alert view for one audit row, given as column
 * names mapped to values. This covers the object class, the actor, localized evidence lines and
 * map, history criteria, related-activity parameters and link HTML.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public interface ThreatEvidenceTransformer {
	
	public String getObjectClass(HashMap<String, String> row);
	
	public String getActorName(HashMap<String, String> row);
	
	/**
	 * The bundle supplies the localized labels, and the row supplies the values placed after them.
	 */
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb);
	
	public HashMap<String, Object> getEvidenceMap(HashMap<String, String> row, AdventNetResourceBundle rb);

	public String getHistoryCriteria(HashMap<String, Object> params, HashMap<String, String> detsMap);
	
	public HashMap<String, Object> getRelatedActivityParamsMap(HashMap<String, Object> params, Long reportId);
	
	public String getLinkValue(HashMap<String, String> row);
}
