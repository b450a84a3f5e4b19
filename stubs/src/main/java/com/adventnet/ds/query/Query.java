// Stands in for the framework's data layer (com.adventnet.ds.query): a query that can be written as SQL.
package com.adventnet.ds.query;

public interface Query extends Cloneable, java.io.Serializable {
    void appendTo(SqlWriter w);

    Object clone();
}
