// Stands in for the framework's data layer (com.adventnet.db.persistence.metadata): a foreign key from a slave
// table to a master table.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForeignKeyDefinition implements Serializable {
    public static final int ON_DELETE_CASCADE = 1;
    public static final int ON_DELETE_RESTRICT = 0;
    public static final int ON_DELETE_SET_NULL = 2;

    private String name;
    private String masterTableName;
    private String slaveTableName;
    private int constraints = ON_DELETE_RESTRICT;
    private boolean bidirectional;
    private final List<ForeignKeyColumnDefinition> columns = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMasterTableName() {
        return masterTableName;
    }

    public void setMasterTableName(String masterTableName) {
        this.masterTableName = masterTableName;
    }

    public String getSlaveTableName() {
        return slaveTableName;
    }

    public void setSlaveTableName(String slaveTableName) {
        this.slaveTableName = slaveTableName;
    }

    public int getConstraints() {
        return constraints;
    }

    public void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    public void addForeignKeyColumns(ForeignKeyColumnDefinition column) {
        columns.add(column);
    }

    public List<ForeignKeyColumnDefinition> getForeignKeyColumns() {
        return columns;
    }
}
