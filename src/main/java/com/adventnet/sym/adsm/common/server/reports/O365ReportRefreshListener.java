package com.adventnet.sym.adsm.common.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * A refresh of a Microsoft 365 report stores its rows under a new generation id (REPORT_GENERATION_ID) and records it
 * as the account's current generation of the report (O365ReportGeneration).
 */
public class O365ReportRefreshListener {

	/** Rows of the report's current generation for the account; null when the report was never refreshed for it. */
	public static Criteria O365ReportGenerationIdCriteria(Long o365AccountId, Long reportId) throws Exception {
		Criteria crit = new Criteria(Column.getColumn("O365ReportGeneration", "O365_ACCOUNT_ID"), o365AccountId, 0)
				.and(new Criteria(Column.getColumn("O365ReportGeneration", "REPORT_ID"), reportId, 0));
		DataObject dobj = DataAccess.get("O365ReportGeneration", crit);
		if (dobj.isEmpty()) {
			return null;
		}
		return new Criteria(Column.getColumn(null, "REPORT_GENERATION_ID"), dobj.getFirstRow("O365ReportGeneration").get("GENERATION_ID"), 0);
	}
}
