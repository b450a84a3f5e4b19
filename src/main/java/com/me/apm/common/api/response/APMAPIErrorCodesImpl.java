package com.me.apm.common.api.response;

import java.util.LinkedHashMap;
import java.util.Map;

import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * The errors common to every REST call; the name is the code and the end of the i18n key.
 */
public enum APMAPIErrorCodesImpl implements IAPMErrorCode
{
    INTERNAL_SERVER_ERROR,
    MANDATORY_FIELD_MISSING;

    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage()
    {
        return "am.webclient.api.error." + name();//No I18N
    }

    @Override
    public String getErrorCode()
    {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo()
    {
        return additionalInfo;
    }
}
