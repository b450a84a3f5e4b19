/* Stand-in for the framework class com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI: the data
   collection settings of the monitored resources, by resource name and type, kept in memory here. */
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplnDataCollectionAPI {

    private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
    private final Map<Object, String> keys = new ConcurrentHashMap<Object, String>();

    /** The settings of the resource; a HOST resource gets new ones when it has none. */
    public Object getCollectData(String resourceName, String type) {
        String key = type + ":" + resourceName;
        Object d = data.get(key);
        if (d == null && "HOST".equals(type)) {
            d = new HostDetails();
            data.put(key, d);
            keys.put(d, key);
        }
        return d;
    }

    public void updateCollectData(Object collectData) {
        String key = keys.get(collectData);
        if (key != null) {
            data.put(key, collectData);
        }
    }
}
