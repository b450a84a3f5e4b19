// Stands in for the directory products' dashboard page tag (com.calvodex.ads.fw.taglib.LayoutTag): the settings that a
// dashboard page is drawn with (layout type, menu and container pages, user, message bundle, parameters), each tag
// with its own id.
package com.calvodex.ads.fw.taglib;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class LayoutTag {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long uniqueLayoutTagId = NEXT_ID.getAndIncrement();
    private String layoutType = "default";
    private String containerMenusSrc;
    private String lhsContainersSrc;
    private String resourceBundleBaseName;
    private Long userId;
    private JSONObject params = new JSONObject();
    private boolean configurationLoaded;

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    /** Marks the tag's configuration as loaded; with a true flag it is loaded again even when it was. */
    public void loadConfiguration(boolean... force) {
        if (!configurationLoaded || (force.length > 0 && force[0])) {
            configurationLoaded = true;
        }
    }

    public void setContainerMenusSrc(String containerMenusSrc) {
        this.containerMenusSrc = containerMenusSrc;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setResourceBundleBaseName(String resourceBundleBaseName) {
        this.resourceBundleBaseName = resourceBundleBaseName;
    }

    public void setLhsContainersSrc(String lhsContainersSrc) {
        this.lhsContainersSrc = lhsContainersSrc;
    }

    public long getUniqueLayoutTagId() {
        return uniqueLayoutTagId;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }
}
