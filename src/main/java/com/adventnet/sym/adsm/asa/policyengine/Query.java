package com.adventnet.sym.adsm.asa.policyengine;

import java.util.List;

/**
 * One JSON query of a policy request: the query text, the alias that the filter query refers to it
 * by, and the resource table it runs on. After it has run, it holds the matched UNIQUE_IDs.
 */
public class Query {

    private final String query;
    private final String alias;
    private final String tableName;
    private List<Long> result;

    public Query(String query, String alias, String tableName) {
        this.query = query;
        this.alias = alias;
        this.tableName = tableName;
    }

    public String getQuery() {
        return query;
    }

    public String getAlias() {
        return alias;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Long> getResult() {
        return result;
    }

    public void setResult(List<Long> result) {
        this.result = result;
    }
}
