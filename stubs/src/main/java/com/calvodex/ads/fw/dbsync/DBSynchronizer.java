// Stands in for the directory products' data sync delivery (com.calvodex.ads.fw.dbsync.DBSynchronizer): sends each waiting
// event (ADSDBSyncEvents, oldest first) to each integrated product that it has not reached, through that product's
// DBSYNC_EXECUTE API (RestAPI, parameter EVENT), and records each delivery in ADSDBSyncDistribution.
package com.calvodex.ads.fw.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.api.RestAPIUtil;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBSynchronizer {

    private static final Logger LOGGER = Logger.getLogger("ADSDBSyncLogger");

    public static synchronized void syncWithSubscribers() {
        try {
            Long ownId = CommonUtil.getProductId();
            List<Long> subscribers = new ArrayList<>();
            Iterator products = DataAccess.get("ADSProductDetails", (Criteria) null).getRows("ADSProductDetails");
            while (products.hasNext()) {
                Long id = ((Number) ((Row) products.next()).get("PRODUCT_ID")).longValue();
                if (!id.equals(ownId) && !subscribers.contains(id)) {
                    subscribers.add(id);
                }
            }
            List<Row> events = new ArrayList<>();
            Iterator it = DataAccess.get("ADSDBSyncEvents", (Criteria) null).getRows("ADSDBSyncEvents");
            while (it.hasNext()) {
                events.add((Row) it.next());
            }
            events.sort((a, b) -> Long.compare(((Number) a.get("EVENT_ID")).longValue(), ((Number) b.get("EVENT_ID")).longValue()));
            for (Long productId : subscribers) {
                Long apiId = RestAPIUtil.getAPIId(productId, "DBSYNC_EXECUTE");
                if (apiId == null) {
                    continue;
                }
                for (Row event : events) {
                    Object target = event.get("TARGET_PRODUCT_ID");
                    if (target != null && ((Number) target).longValue() != productId) {
                        continue;
                    }
                    Criteria delivered = new Criteria(Column.getColumn("ADSDBSyncDistribution", "EVENT_ID"), event.get("EVENT_ID"), 0)
                            .and(new Criteria(Column.getColumn("ADSDBSyncDistribution", "PRODUCT_ID"), productId, 0));
                    if (!DataAccess.get("ADSDBSyncDistribution", delivered).isEmpty()) {
                        continue;
                    }
                    Properties params = new Properties();
                    params.setProperty("EVENT", String.valueOf(event.get("EVENT_DATA")));
                    try {
                        new RestAPI().execute(apiId, params);
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Product " + productId + " not reached; its events wait", e);
                        break;
                    }
                    Row row = new Row("ADSDBSyncDistribution");
                    row.set("EVENT_ID", event.get("EVENT_ID"));
                    row.set("PRODUCT_ID", productId);
                    DataObject dataObject = new WritableDataObject();
                    dataObject.addRow(row);
                    DataAccess.add(dataObject);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Sync with the integrated products failed", e);
        }
    }
}
