// Stands in for the framework's data layer (com.adventnet.ds.query): comparator codes of Criteria.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    int LIKE = 2;
    int NOT_LIKE = 3;
    int GREATER_EQUAL = 4;
    int GREATER_THAN = 5;
    int LESS_EQUAL = 6;
    int LESS_THAN = 7;
    int IN = 8;
    int NOT_IN = 9;
    int STARTS_WITH = 10;
    int ENDS_WITH = 11;
    int CONTAINS = 12;
    int NOT_CONTAINS = 13;
    int BETWEEN = 14;
    int NOT_BETWEEN = 15;

    /** The SQL operator of a comparator: "=", "!=", "LIKE", ... "IN", "NOT IN". */
    static String getString(int comparator) {
        String[] ops = {"=", "!=", "LIKE", "NOT LIKE", ">=", ">", "<=", "<", "IN", "NOT IN", "LIKE", "LIKE", "LIKE", "NOT LIKE",
            "BETWEEN", "NOT BETWEEN"};
        if (comparator < 0 || comparator >= ops.length) {
            throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
        return ops[comparator];
    }
}
