// Stands in for the usage-tracking framework's error log (com.calvodex.metrack.util.TrackerErrorUtil): tracking errors are counted per
// module in METrackErrorLog (MODULE, MESSAGE, COUNT, LAST_TIME).
package com.calvodex.metrack.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrackerErrorUtil {
    private static final Logger LOGGER = Logger.getLogger(TrackerErrorUtil.class.getName());

    public static void insertorUpdateErrorLogDetails(String message, String module) {
        try {
            DataObject d = DataAccess.get("METrackErrorLog", new Criteria(Column.getColumn("METrackErrorLog", "MODULE"), module, 0));
            if (d.isEmpty()) {
                Row r = new Row("METrackErrorLog");
                r.set("MODULE", module);
                r.set("MESSAGE", message);
                r.set("COUNT", 1);
                r.set("LAST_TIME", System.currentTimeMillis());
                DataObject add = new WritableDataObject();
                add.addRow(r);
                DataAccess.add(add);
            } else {
                Row r = d.getFirstRow("METrackErrorLog");
                r.set("MESSAGE", message);
                r.set("COUNT", ((Number) r.get("COUNT")).intValue() + 1);
                r.set("LAST_TIME", System.currentTimeMillis());
                d.updateRow(r);
                DataAccess.update(d);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Tracking error not recorded : " + message, e);
        }
    }
}
