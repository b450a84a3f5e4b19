// Stands in for the directory products' layout model (com.calvodex.ads.fw.layout.Layout): a user's dashboard layout, as
// LayoutBean reads it.
package com.calvodex.ads.fw.layout;

import org.json.JSONObject;

public class Layout {

    public JSONObject getDataModel(Long userId, String layoutName) throws Exception {
        return new LayoutBean().getLayout(userId, layoutName);
    }
}
