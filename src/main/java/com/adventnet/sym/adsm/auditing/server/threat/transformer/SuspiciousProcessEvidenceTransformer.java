/*
 * Adds the process, its parent process and its hashes to the base evidence for a suspicious
 * process alert. It also builds an HTML link to the VirusTotal file page for the first hash,
 * followed by a tooltip icon. Before the hash is placed in the href, it is HTML-escaped.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;
import java.util.List;

public class SuspiciousProcessEvidenceTransformer extends DefaultThreatEvidenceTransformer {
	/**
	 * Loaded once, when the class loads, and used only for the tooltip text in getLinkValue. The
	 * evidence labels come from the bundle passed to getEvidence.
	 */
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	
	@Override
	public List<String> getEvidence(HashMap<String, String> row, AdventNetResourceBundle rb) {
		List<String> evidenceDataList = super.getEvidence(row, rb);
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Process_Name")+" : "+row.get("PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap_Insights_Evidence_Parent_Process")+" : "+row.get("CREATOR_PROCESS_NAME"));
		evidenceDataList.add(rb.getString("adap.AUDRuleVariables.variable_display_name.Hash")+" : "+row.get("PROCESS_HASHES"));
		String hash = row.get("PROCESS_HASHES");
		return evidenceDataList;
	}
	
	@Override
	public String getLinkValue(HashMap<String, String> row) {
		String hash = row.get("PROCESS_HASHES");
		// Uses the text after the first '=' and up to the first ',' or the end. For example,
		// "SHA256=ABC,MD5=DEF" gives "ABC". Without '=', indexOf gives -1 and the start is 0, so
		// the whole string is used. A null hash throws NullPointerException.
		return "<a class=\"link\" target=\"_blank\" href=\"https://www.virustotal.com/gui/file/"+escapeHtml(hash.substring(hash.indexOf("=")+1, hash.contains(",") ? hash.indexOf(",") : hash.length()))+"\">Virus Total Report</a> <a target=\"_blank\" data-toggle=\"tooltip\"  title=\""
				+ RB.getString("adap.workstation.network.virustotalwarning")+"\"><i class=\"inline-icon icn-tips-black\"></i></a>\n";
	}

	/**
	 * Replaces the five characters that are special in HTML with entities, so the value cannot end
	 * the quoted href or start a tag. For example, a"b becomes a&quot;b.
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
