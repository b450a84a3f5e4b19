// Stands in for the self-service product's audit table writer (com.calvodex.adssp.server.audit.AuditOperation): adds rows to one audit
// table through the data layer.
package com.calvodex.adssp.server.audit;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Map;
import org.json.JSONObject;

public class AuditOperation {
    private final String tableName;

    private AuditOperation(String tableName) {
        this.tableName = tableName;
    }

    public static AuditOperation getInstance(String tableName) {
        return new AuditOperation(tableName);
    }

    /** props: column to value (a Map, Properties or JSONObject). */
    public void addAudit(Object props) throws Exception {
        Row r = new Row(tableName);
        if (props instanceof JSONObject) {
            JSONObject o = (JSONObject) props;
            for (String k : o.keySet()) {
                r.set(k, o.isNull(k) ? null : o.get(k));
            }
        } else {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) props).entrySet()) {
                r.set(e.getKey().toString(), e.getValue());
            }
        }
        DataObject d = new WritableDataObject();
        d.addRow(r);
        DataAccess.add(d);
    }
}
