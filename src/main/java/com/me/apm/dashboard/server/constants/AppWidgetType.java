package com.me.apm.dashboard.server.constants;

/**
 * The widgets an application dashboard can show, by the id stored in AM_MYPAGE_WIDGETS.WIDGETTYPE,
 * each with the i18n key of its name.
 */
public enum AppWidgetType
{
    APDEX_SCORE(1, "am.webclient.appdashboard.widget.apdex"),//No I18N
    RESPONSE_TIME(2, "am.webclient.appdashboard.widget.responsetime"),//No I18N
    THROUGHPUT(3, "am.webclient.appdashboard.widget.throughput"),//No I18N
    ERROR_RATE(4, "am.webclient.appdashboard.widget.errorrate"),//No I18N
    TRANSACTIONS(5, "am.webclient.appdashboard.widget.transactions"),//No I18N
    DATABASE_OPERATIONS(6, "am.webclient.appdashboard.widget.database"),//No I18N
    INSTANCES(7, "am.webclient.appdashboard.widget.instances"),//No I18N
    RUM_PAGE_LOAD(8, "am.webclient.appdashboard.widget.rumpageload");//No I18N

    private final int id;
    private final String displayName;

    AppWidgetType(int id, String displayName)
    {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId()
    {
        return id;
    }

    /** The name key of the widget type, null for an unknown id. */
    public static String getDisplayNameByID(int id)
    {
        for (AppWidgetType type : values())
        {
            if (type.id == id)
            {
                return type.displayName;
            }
        }
        return null;
    }
}
