// Stands in for the framework's data layer (com.adventnet.ds.query): arithmetic between two columns.
package com.adventnet.ds.query;

public class Operation {
    public enum operationType {
        ADD("+"), SUBTRACT("-"), MULTIPLY("*"), DIVIDE("/"), MODULO("%");

        final String symbol;

        operationType(String symbol) {
            this.symbol = symbol;
        }
    }
}
