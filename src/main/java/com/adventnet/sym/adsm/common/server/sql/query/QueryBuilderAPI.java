/*
 * Chooses the database-specific QueryBuilder once, when the single instance is created, from the
 * database server name.
 */
package com.adventnet.sym.adsm.common.server.sql.query;

import com.adventnet.sym.adsm.common.server.util.CommonUtil;

/**
 * Gives the QueryBuilder of the database the product runs on: MySQL's for "mysql", else the
 * PostgreSQL one.
 */
public class QueryBuilderAPI {

    private static volatile QueryBuilderAPI instance = null;
    private final QueryBuilder queryBuilder;

    private QueryBuilderAPI() {
        String dbName = CommonUtil.getDBServerName();
        // Any name other than "mysql", in any letter case, gives the PostgreSQL builder; a null
        // name does too.
        queryBuilder = "mysql".equalsIgnoreCase(dbName) ? new MySQLQueryBuilder() : new PSQLQueryBuilder();
    }

    public static QueryBuilderAPI getInstance() {
        if (instance == null) {
            synchronized (QueryBuilderAPI.class) {
                if (instance == null) {
                    instance = new QueryBuilderAPI();
                }
            }
        }
        return instance;
    }

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }
}
