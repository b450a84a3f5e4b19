package com.adventnet.sym.adsm.common.webclient.reports;

import org.apache.struts.validator.DynaValidatorForm;

/**
 * The form of the report pages: reportId, previousReportId, domainName, domains, domainList,
 * domainOUList, ascending and the enrollment filters, read and written by name.
 */
public class ReportBean extends DynaValidatorForm {
}
