/*
 * Error codes for the reports API, each tied to an i18n key that is resolved into a message only
 * when asked for. The code string is the constant's name. Extra details attach to a constant
 * through chained setInfo calls.
 */
package com.me.apm.reporting.server.api.v3.response;

import com.calvodex.eum.agent.util.FormatUtil;
import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum GeneralReportErrorCodeImpl implements IAPMErrorCode {
	
	REPORTID_DOES_NOT_EXIST ("am.webclient.api.reports.error.code.reportid.not.exist.text"),
	DUPLICATE_DISPLAYNAME ("am.webclient.api.reports.error.code.duplicate.displayname.text"),
	INVALID_REPORT_TYPE ("am.webclient.api.reports.error.code.invalid.report.type.text"),
    EXPORT_FAILURE ("am.webclient.api.reports.error.code.invalid.report.type.text");

    private String 							i18nKey;
    /**
     * Each constant is a single shared instance, so entries put here stay on it and are seen by
     * every later use of that constant.
     */
    private Map<String, Object> 			additionalInfo = new LinkedHashMap<>();

    GeneralReportErrorCodeImpl(String i18nKey) {

        this.i18nKey         = i18nKey;
    }

    /**
     * Returns the same constant so calls can be chained; an existing key is overwritten.
     */
    public GeneralReportErrorCodeImpl setInfo(String key, Object data) {
        additionalInfo.put(key, data);
        return this;
    }

    @Override
    public String getI18nErrorMessage() {
        // Resolved on every call, so the text reflects the resources loaded at call time.
        return FormatUtil.getString(i18nKey);
    }

   
	@Override
    public String getErrorCode() {
        // Uses the constant name, so renaming a constant changes the code clients receive.
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }


}
