package com.adventnet.sym.adsm.common.server.querygenerator;

import java.util.ArrayList;

/**
 * Builds SQL text from SQL text.
 */
public class QueryGenerator
{
    /**
     * The union of the queries (duplicates removed), sorted by the column the queries name
     * sortColumn; noOfRows rows from the startIndex-th (1 = first), all rows when noOfRows is 0.
     */
    public String getUnionQuery(int startIndex, int noOfRows, String sortColumn, boolean ascending, ArrayList queries)
    {
        StringBuilder sql = new StringBuilder("SELECT * FROM (");
        for (int i = 0; i < queries.size(); i++)
        {
            sql.append(i > 0 ? " UNION " : "").append(queries.get(i));
        }
        sql.append(") unionQuery");
        if (sortColumn != null)
        {
            sql.append(" ORDER BY ").append(sortColumn).append(ascending ? " ASC" : " DESC");
        }
        if (noOfRows > 0)
        {
            sql.append(" LIMIT ").append(noOfRows).append(" OFFSET ").append(Math.max(startIndex - 1, 0));
        }
        return sql.toString();
    }
}
