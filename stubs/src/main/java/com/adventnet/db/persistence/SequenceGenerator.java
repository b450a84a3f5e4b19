// Stands in for the framework's data layer (com.adventnet.db.persistence.SequenceGenerator): the next values of
// a database sequence.
package com.adventnet.db.persistence;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SequenceGenerator {
    private final String name;

    public SequenceGenerator(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Long nextValue() {
        try (Connection c = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = c.prepareStatement("SELECT nextval(?::regclass)")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("sequence " + name + " gives no value: " + e.getMessage(), e);
        }
    }
}
