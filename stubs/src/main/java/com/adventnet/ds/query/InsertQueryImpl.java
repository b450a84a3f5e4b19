// Stands in for the framework's data layer (com.adventnet.ds.query.InsertQueryImpl): INSERT of records into a
// table, batchSize rows per batch, in one transaction.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.mickey.ds.Record;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class InsertQueryImpl {
    private final String tableName;
    private final int batchSize;

    public InsertQueryImpl(String tableName, int batchSize) {
        this.tableName = tableName;
        this.batchSize = Math.max(1, batchSize);
    }

    /** Inserts the records' non-null values; gives the number of rows inserted. */
    public int insert(List<Record> records) {
        int count = 0;
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.setAutoCommit(false);
            for (Record r : records) {
                StringBuilder cols = new StringBuilder();
                List<Object> params = new java.util.ArrayList<>();
                for (int i = 0; i < r.getColumns().size(); i++) {
                    Object v = r.getValues().get(i);
                    if (v != null) {
                        cols.append(params.isEmpty() ? "" : ", ").append(r.getColumns().get(i));
                        params.add(v);
                    }
                }
                String sql = "INSERT INTO " + tableName + " (" + cols + ") VALUES ("
                        + String.join(", ", Collections.nCopies(params.size(), "?")) + ")";
                try (PreparedStatement ps = RelationalAPI.prepare(c, sql, params)) {
                    count += ps.executeUpdate();
                }
                if (count % batchSize == 0) {
                    c.commit();
                }
            }
            c.commit();
        } catch (SQLException e) {
            throw new IllegalStateException("insert into " + tableName + " failed: " + e.getMessage(), e);
        }
        return count;
    }
}
