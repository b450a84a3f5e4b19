/*
 * Carries the inputs getDefaultRoute needs for one sub-tab: the configured default route, the
 * user's action ids, the sub-tab id, the shared DefaultRoutes and the TAB_NAME.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import java.util.ArrayList;

public class SubTabProperty {
    private String defaultRouteName;
    /**
     * Keeps the reference it is given; getSubTabDetails passes the same list for every sub-tab.
     */
    private ArrayList<Long> userActions;
    private Long subTabId;
    private DefaultRoutes defaultRoutes;
    /**
     * Not set by the constructor; getSubTabDetails sets it right after construction, and the
     * getTabName fallback in getDefaultRoute needs it non-null.
     */
    private String subTabName;

    public SubTabProperty(String defaultRouteName,ArrayList<Long> userActions,Long subTabId,DefaultRoutes defaultRoutes) {
        this.defaultRouteName=defaultRouteName;
        this.userActions =userActions;
        this.subTabId = subTabId;
        this.defaultRoutes = defaultRoutes;
    }

    public String getDefaultRouteName() {
        return defaultRouteName;
    }

    public void setDefaultRouteName(String defaultRouteName) {
        this.defaultRouteName = defaultRouteName;
    }

    public ArrayList<Long> getUserActions() {
        return userActions;
    }

    public void setUserActions(ArrayList<Long> userActions) {
        this.userActions = userActions;
    }

    public Long getSubTabId() {
        return subTabId;
    }

    public void setSubTabId(Long subTabId) {
        this.subTabId = subTabId;
    }

    public DefaultRoutes getDefaultRoutes() {
        return defaultRoutes;
    }

    public void setDefaultRoutes(DefaultRoutes defaultRoutes) {
        this.defaultRoutes = defaultRoutes;
    }
    
    public String getSubTabName() {
	    return subTabName;
    }

    public void setSubTabName(String subTabName) {
	    this.subTabName=subTabName;
    }
}
