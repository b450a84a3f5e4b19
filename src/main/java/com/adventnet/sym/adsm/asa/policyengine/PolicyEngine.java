/*
 * Evaluates a policy request against a set of accounts and returns the matching resource ids. Each
 * request query is parsed into a SelectQuery, joined to AsaResources, narrowed by account,
 * executed, and its UNIQUE_ID list is stored back on the Query. An optional filter then combines
 * the aliased results into one more query on the "show" alias's table, and that result replaces
 * the alias's own result. The response holds that table name, the final ids and the generated SQL
 * for each step.
 */
package com.adventnet.sym.adsm.asa.policyengine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.policyengine_v2.Parser;
import com.adventnet.sym.adsm.asa.policyengine_v2.visitor.SqlVisitor;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyEngine {

    /**
     * Queries run in request order, and each result is stored before the filter runs, because the
     * filter builds its criteria from those stored results. Queries without an alias still run and
     * appear in gen-queries, but neither the filter nor show can refer to them.
     */
    public static JSONObject run(PolicyEngineRequest request, List<Long> accounts) throws Exception {
        JSONObject response = new JSONObject();
        JSONArray genQueries = new JSONArray();
        Map<String, Query> aliasMapping = new HashMap<>();
        for (Query query : request.getQueries()) {
            if (query.getAlias() != null) {
                aliasMapping.put(query.getAlias(), query);
            }
            SqlVisitor visitor = new SqlVisitor(query.getTableName());
            SelectQuery sq = visitor.getSelectQuery(Parser.parse(query.getQuery()));
            sq.addJoin(new Join(query.getTableName(), "AsaResources", new String[]{"UNIQUE_ID"}, new String[]{"UNIQUE_ID"}, 1));
            Criteria criteria = sq.getCriteria();
            // A query with no conditions has no criteria, so the account criterion becomes the
            // whole condition; otherwise it is ANDed onto the parsed one.
            if (criteria == null) {
                criteria = new Criteria(Column.getColumn("AsaResources", "ACCOUNT_ID"), accounts.toArray(), 8);
            }
            else {
                criteria = criteria.and(new Criteria(Column.getColumn("AsaResources", "ACCOUNT_ID"), accounts.toArray(), 8));
            }
            sq.setCriteria(criteria);

            JSONObject genQuery = new JSONObject();
            List<Long> result = execute(sq, query.getTableName());
            query.setResult(result);

            genQuery.put("json-query", query.getQuery());
            genQuery.put("query-result", query.getResult());
            genQuery.put("sql-query", RelationalAPI.getInstance().getSelectSQL(sq));
            genQueries.put(genQuery);
        }
        String filterQuery = request.getFilter();
        // This check comes after every query has executed, so an unknown show alias is reported
        // only after all queries have run.
        if (aliasMapping.get(request.getShow()) == null) {
            throw new RuntimeException("Requested alias does not exist.");
        }
        // A missing filter arrives as an empty string, which leaves the show alias's own result as
        // the answer.
        if (!StringUtils.isEmpty(filterQuery)) {
            SelectQuery sq = runFilterQuery(filterQuery, aliasMapping, request.getShow());
            JSONObject query = new JSONObject();
            query.put("filter-query", RelationalAPI.getInstance().getSelectSQL(sq));
            genQueries.put(query);

            Query q = aliasMapping.get(request.getShow());
            List<Long> res = execute(sq, q.getTableName());
            q.setResult(res);
        }
        response.put("showTable", aliasMapping.get(request.getShow()).getTableName());
        response.put("gen-queries", genQueries);
        response.put("resources", aliasMapping.get(request.getShow()).getResult());
        return response;
    }

    /**
     * For each alias, records its table and a criterion limiting that table's UNIQUE_ID to the ids
     * the alias's query returned. The visitor then turns the filter expression into a query on the
     * show table. If two queries share an alias, the map holds only the later one.
     */
    private static SelectQuery runFilterQuery(String query, Map<String, Query> aliasMapping, String showAlias) {
        if (aliasMapping.get(showAlias) == null) {
            throw new RuntimeException("Query corresponding to alias " + showAlias + " missing.");
        }
        String resultTableName = aliasMapping.get(showAlias).getTableName();
        Map<String, String> aliasTableMapping = new HashMap<>();
        Map<String, Criteria> aliasCriteriaMapping = new HashMap<>();
        for (Map.Entry<String, Query> entry : aliasMapping.entrySet()) {
            Query value = entry.getValue();
            aliasTableMapping.put(entry.getKey(), value.getTableName());
            Criteria criteria = new Criteria(Column.getColumn(value.getTableName(), "UNIQUE_ID"), value.getResult().toArray(), 8);
            aliasCriteriaMapping.put(entry.getKey(), criteria);
        }

        return new SqlVisitor(
            resultTableName,
            aliasTableMapping,
            aliasCriteriaMapping
        ).getSelectQuery(Parser.parse(query), showAlias);
    }


    /**
     * Only rows of tableName are read, so ids come from the queried table and not from the joined
     * AsaResources rows. No match gives an empty list; a null DataObject is treated as a failure.
     */
    private static List<Long> execute(SelectQuery sq, String tableName) throws Exception {
        DataObject dataObject = AsaDOUtil.getDataObjectByQuery(sq);
        if (dataObject == null) {
            throw new RuntimeException("error while running query " + sq);
        }
        Iterator<Row> rows = dataObject.getRows(tableName);
        List<Long> result = new ArrayList<>();
        rows.forEachRemaining(row -> result.add(row.getLong("UNIQUE_ID")));
        return result;
    }

}
