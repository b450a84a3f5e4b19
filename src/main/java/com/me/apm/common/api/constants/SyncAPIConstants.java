package com.me.apm.common.api.constants;

/**
 * The REST calls by which the admin server copies its settings to the managed servers.
 */
public class SyncAPIConstants
{
    public enum ApiUrls
    {
        PROGRAM_ACTION_CREATE("/api/v3/notifications/execute-program", "POST"),//No I18N
        SMS_ACTION_CREATE("/api/v3/notifications/sms", "POST"),//No I18N
        WEBHOOK_ACTION_CREATE("/api/v3/notifications/webhook", "POST");//No I18N

        private final String url;
        private final String method;

        ApiUrls(String url, String method)
        {
            this.url = url;
            this.method = method;
        }

        public String getUrl()
        {
            return url;
        }

        public String getMethod()
        {
            return method;
        }
    }
}
