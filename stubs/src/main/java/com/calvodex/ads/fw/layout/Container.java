// Stands in for the directory products' layout containers (com.calvodex.ads.fw.layout.Container): a container of a
// layout found by its name (ADSLayoutContainers: CONTAINER_ID, LAYOUT_ID, CONTAINER_NAME).
package com.calvodex.ads.fw.layout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;

import java.util.List;

public class Container {

    public static long getContainerId(String containerName, long layoutId) throws Exception {
        List<Row> rows = LayoutBean.rows("ADSLayoutContainers", new Criteria(Column.getColumn("ADSLayoutContainers", "CONTAINER_NAME"), containerName, 0)
                .and(new Criteria(Column.getColumn("ADSLayoutContainers", "LAYOUT_ID"), layoutId, 0)), "CONTAINER_ID");
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("Layout " + layoutId + " has no container " + containerName);
        }
        return ((Number) rows.get(0).get("CONTAINER_ID")).longValue();
    }
}
