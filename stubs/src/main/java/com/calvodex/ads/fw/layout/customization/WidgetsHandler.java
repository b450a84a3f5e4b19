// Stands in for the directory products' dashboard widgets (com.calvodex.ads.fw.layout.customization.WidgetsHandler):
// removes a container from the dashboard with its place, component link and options.
package com.calvodex.ads.fw.layout.customization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

public class WidgetsHandler {

    public static void removeComponent(Long containerId) throws Exception {
        for (String table : new String[] {"ADSTabVsContainer", "ADSContainerVsComponent", "ADSContainerOptions", "ADSLayoutContainers"}) {
            DataAccess.delete(new Criteria(Column.getColumn(table, "CONTAINER_ID"), containerId, 0));
        }
    }
}
