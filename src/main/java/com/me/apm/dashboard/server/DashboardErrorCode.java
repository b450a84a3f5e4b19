package com.me.apm.dashboard.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * The errors of the dashboard operations; the name is the code and the end of the i18n key.
 */
public enum DashboardErrorCode implements IAPMErrorCode
{
    APP_DASHBOARD_INTERNAL_DAO_ERROR;

    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage()
    {
        return "am.webclient.api.dashboard.error." + name();//No I18N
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
