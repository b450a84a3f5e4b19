// Stands in for the directory products' container options (com.calvodex.ads.fw.layout.ContainerOptions): a container's
// options (duration, chart type ...) by type, as LayoutBean reads them from ADSContainerOptions; DURATION and TYPE are
// always present (empty when unset).
package com.calvodex.ads.fw.layout;

import org.json.JSONObject;

public class ContainerOptions {

    public JSONObject getDataModel(long containerId) throws Exception {
        JSONObject options = new LayoutBean().getContainerOptions(containerId);
        for (String type : new String[] {"DURATION", "TYPE"}) {
            if (!options.has(type)) {
                options.put(type, new JSONObject());
            }
        }
        return options;
    }
}
