/*
 * Immutable value naming one pending link: the parent's unique id, the child's resource id as read
 * from the data, and the mapping table to write it to. Equality and hashing cover all three
 * fields, so two entries with the same values compare equal. toString ends with a newline.
 */
package com.adventnet.sym.adsm.asa.orm;

import java.io.Serializable;
import java.util.Objects;

public class ForeignMapEntry implements Serializable {
    private final long parentId;
    private final String childId;
    private final String mappingTable;

    public ForeignMapEntry(long parentId, String childId, String mappingTable) {
        this.parentId = parentId;
        this.childId = childId;
        this.mappingTable = mappingTable;
    }

    public long getParentId() {
        return parentId;
    }

    public String getChildId() {
        return childId;
    }

    public String getMappingTable() {
        return mappingTable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ForeignMapEntry that = (ForeignMapEntry) o;
        return parentId == that.parentId && Objects.equals(childId, that.childId) && Objects.equals(mappingTable, that.mappingTable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parentId, childId, mappingTable);
    }

    @Override
    public String toString() {
        return String.format("mappingTable: %s parentId: %d childId: %s\n", mappingTable, parentId, childId);
    }
}
