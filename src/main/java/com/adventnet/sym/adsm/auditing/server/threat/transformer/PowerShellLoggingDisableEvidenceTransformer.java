/*
 * Returns exactly the three base evidence lines, time, domain and source machine, and inherits
 * every other behaviour, including the type-based actor name.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.HashMap;
import java.util.List;

public class PowerShellLoggingDisableEvidenceTransformer extends DefaultThreatEvidenceTransformer {
	@Override
	public List<String> getEvidence(HashMap<String, String> row,AdventNetResourceBundle rb){
		List<String> evidenceDataList = super.getEvidence(row,rb);
		return evidenceDataList;
	}

}
