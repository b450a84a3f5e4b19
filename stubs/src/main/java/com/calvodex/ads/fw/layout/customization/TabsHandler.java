// Stands in for the directory products' dashboard tabs (com.calvodex.ads.fw.layout.customization.TabsHandler).
package com.calvodex.ads.fw.layout.customization;

import com.calvodex.ads.fw.layout.LayoutBean;

public class TabsHandler {

    /** The layout's tab of lowest PRIORITY (its first), or null when it has none. */
    public static Long getTabIdWithLowestPriority(Long layoutId) throws Exception {
        return new LayoutBean().getFirstTabId(layoutId);
    }
}
