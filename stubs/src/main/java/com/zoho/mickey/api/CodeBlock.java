// Stands in for the framework's data layer (com.zoho.mickey.api.CodeBlock): which data source (and whether in a
// transaction) a looked-up Persistence works with.
package com.zoho.mickey.api;

public class CodeBlock {
    private String dataSourceName;
    private boolean transaction;

    public static CodeBlock newBlock() {
        return new CodeBlock();
    }

    public CodeBlock dataSourceName(String name) {
        this.dataSourceName = name;
        return this;
    }

    public CodeBlock withTransaction() {
        this.transaction = true;
        return this;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public boolean isTransaction() {
        return transaction;
    }
}
