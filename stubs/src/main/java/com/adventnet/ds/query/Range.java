// Stands in for the framework's data layer (com.adventnet.ds.query): a page of rows, from a 1-based start.
package com.adventnet.ds.query;

import java.io.Serializable;

public class Range implements Serializable {
    private final int startIndex;
    private final int numberOfObjects;

    public Range(int startIndex, int numberOfObjects) {
        this.startIndex = startIndex;
        this.numberOfObjects = numberOfObjects;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumberOfObjects() {
        return numberOfObjects;
    }

    void appendTo(SqlWriter w) {
        if (numberOfObjects > 0) {
            w.sb.append(" LIMIT ").append(numberOfObjects);
        }
        if (startIndex > 1) {
            w.sb.append(" OFFSET ").append(startIndex - 1);
        }
    }
}
