// Stands in for the framework's data layer (com.adventnet.persistence.StandAlonePersistence): the data layer for a
// tool run outside the server. The database itself is run by scripts/db.sh.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.SQLException;

public class StandAlonePersistence {
    /** Opens the data layer; fails where the database is not running. */
    public void startServer() throws SQLException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            if (!c.isValid(5)) {
                throw new SQLException("database connection is not valid");
            }
        }
    }

    /** The tool's connections are closed after each use; the database keeps running for the server. */
    public void stopDB() {
    }
}
