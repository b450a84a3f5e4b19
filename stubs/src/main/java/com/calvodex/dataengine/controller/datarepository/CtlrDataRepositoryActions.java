// Stands in for the data engine's repository actions (what DE.DR().nodeActions() answers,
// com.calvodex.dataengine.controller.datarepository): runs the searches and aggregations of DRQuery over the
// repositories' database tables, loads dump files into them and keeps them within their retention.
// Results come in the engine's shapes: {"totalHits", "hitsArr", "searchAfter"} for plain searches and
// {"aggrResult": {"terms", "total_groups"} or {"date_histogram"}} for aggregations.
package com.calvodex.dataengine.controller.datarepository;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.calvodex.dataengine.commons.datarepository.DRQueryType;
import com.calvodex.dataengine.commons.utils.DateTimeUnit;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CtlrDataRepositoryActions {

    private static final Logger LOGGER = Logger.getLogger("DataEngineLogger");
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Map<String, Map<String, String>> COLUMNS = new ConcurrentHashMap<>();
    private static volatile boolean archiveRunning;
    private static volatile JSONArray lastDeletedBlocks = new JSONArray();
    private volatile int schedulerIntervalHours = 24;
    private volatile JSONArray archiveLocations = new JSONArray();

    protected Connection connection() throws SQLException {
        return RelationalAPI.getInstance().getConnection();
    }

    // ---------------------------------------------------------------- search

    public HashMap<String, Object> executeSearchQuery(DEParams deParams) throws Exception {
        DEParams.View v = deParams.viw;
        if (v.query.obj == null) {
            v.query.obj = DE.deLegacyViewHandler().buildDRQuery(v.element_id);
            v.query.obj.addSearchStr(v.query.search_text, "AND");
        }
        DRQuery q = v.query.obj;
        String text = DE.drGeneralQueryParser().parseQuery(q.getSearchStr(), deParams);
        try (Connection con = connection()) {
            List<String> tables = tables(q);
            Map<String, String> cols = columns(con, tables.get(0));
            DRSqlWhere where = new DRSqlWhere(cols);
            String cond = where.translate(text) + businessHours(v, cols);
            String from = from(con, tables, cols);
            if (q.getQueryType() == DRQueryType.SEARCH_ONLY) {
                return search(con, v, cols, from, cond, where.params);
            }
            HashMap<String, Object> res = new HashMap<>();
            res.put("aggrResult", aggregate(con, v, q, cols, from, cond, where.params));
            return res;
        }
    }

    private List<String> tables(DRQuery q) {
        List<String> tables = new ArrayList<>();
        if (!q.getRefDataRepositoryBlockNameList().isEmpty()) {
            tables.addAll(q.getRefDataRepositoryBlockNameList());
        } else {
            for (CtlrDataRepository r : q.getRefDataRepositoryList()) {
                tables.add(r.getLegacyTableName());
            }
        }
        if (tables.isEmpty()) {
            throw new IllegalArgumentException("The query names no data repository");
        }
        for (String t : tables) {
            name(t);
        }
        return tables;
    }

    private static String name(String n) {
        if (n == null || !NAME.matcher(n).matches()) {
            throw new IllegalArgumentException("Invalid name : " + n);
        }
        return n;
    }

    /** The table's columns in order, upper-case name to "numeric" or "text". */
    protected static Map<String, String> columns(Connection con, String table) throws SQLException {
        Map<String, String> cached = COLUMNS.get(table.toLowerCase());
        if (cached != null) {
            return cached;
        }
        Map<String, String> cols = new LinkedHashMap<>();
        DatabaseMetaData md = con.getMetaData();
        for (String t : new String[]{table.toLowerCase(), table, table.toUpperCase()}) {
            try (ResultSet rs = md.getColumns(null, null, t, null)) {
                List<Object[]> found = new ArrayList<>();
                while (rs.next()) {
                    found.add(new Object[]{rs.getInt("ORDINAL_POSITION"), rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE")});
                }
                found.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
                for (Object[] f : found) {
                    cols.put(((String) f[1]).toUpperCase(), isNumeric((Integer) f[2]) ? "numeric" : "text");
                }
            }
            if (!cols.isEmpty()) {
                break;
            }
        }
        if (cols.isEmpty()) {
            throw new SQLException("Table of data repository not found : " + table);
        }
        COLUMNS.put(table.toLowerCase(), cols);
        return cols;
    }

    private static boolean isNumeric(int type) {
        switch (type) {
            case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
            case Types.NUMERIC: case Types.DECIMAL: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return true;
            default:
                return false;
        }
    }

    private String from(Connection con, List<String> tables, Map<String, String> cols) throws SQLException {
        if (tables.size() == 1) {
            return tables.get(0) + " dr";
        }
        List<String> selects = new ArrayList<>();
        for (String t : tables) {
            Map<String, String> tc = columns(con, t);
            List<String> s = new ArrayList<>();
            for (String c : cols.keySet()) {
                s.add(tc.containsKey(c) ? c : "NULL AS " + c);
            }
            selects.add("SELECT " + String.join(", ", s) + " FROM " + t);
        }
        return "(" + String.join(" UNION ALL ", selects) + ") dr";
    }

    private static String businessHours(DEParams.View v, Map<String, String> cols) {
        if ((v.business_hour != 1 && v.business_hour != 2) || !cols.containsKey("TIME_GENERATED")) {
            return "";
        }
        String zone = v.time_zone_id == null ? java.util.TimeZone.getDefault().getID() : v.time_zone_id;
        name(zone.replace("/", "_").replace("-", "_").replace("+", "_"));
        String ts = "(to_timestamp(TIME_GENERATED) AT TIME ZONE '" + zone + "')";
        StringBuilder days = new StringBuilder();
        for (int i = 0; v.business_days != null && i < v.business_days.length(); i++) {
            days.append(days.length() > 0 ? "," : "").append(v.business_days.getInt(i));
        }
        String within = "(EXTRACT(HOUR FROM " + ts + ") BETWEEN " + v.business_hour_from + " AND " + (v.business_hour_to - 1)
                + (days.length() > 0 ? " AND EXTRACT(ISODOW FROM " + ts + ") IN (" + days + ")" : "") + ")";
        return v.business_hour == 1 ? " AND " + within : " AND NOT " + within;
    }

    private HashMap<String, Object> search(Connection con, DEParams.View v, Map<String, String> cols, String from, String cond,
                                           List<Object> params) throws SQLException {
        HashMap<String, Object> res = new HashMap<>();
        long total = count(con, "SELECT COUNT(*) FROM " + from + " WHERE " + cond, params);
        List<String> select = new ArrayList<>();
        if (v.rtable.select_cols == null || v.rtable.select_cols.length() == 0) {
            select.addAll(cols.keySet());
        } else {
            for (int i = 0; i < v.rtable.select_cols.length(); i++) {
                String c = v.rtable.select_cols.optString(i).toUpperCase();
                select.add(cols.containsKey(c) ? c : "NULL");
            }
        }
        long offset = Math.max(0, v.rtable.row_from - 1);
        if (v.query.search_after != null && !v.query.search_after.isEmpty()) {
            offset = Long.parseLong(v.query.search_after);
        }
        String sql = "SELECT " + String.join(", ", select) + " FROM " + from + " WHERE " + cond + orderBy(v, cols, null)
                + " LIMIT " + Math.max(0, v.rtable.page_size) + " OFFSET " + offset;
        JSONArray hits = new JSONArray();
        try (PreparedStatement ps = RelationalAPI.prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                JSONArray row = new JSONArray();
                for (int i = 1; i <= n; i++) {
                    row.put(json(rs.getObject(i)));
                }
                hits.put(row);
            }
        }
        res.put("totalHits", (int) Math.min(Integer.MAX_VALUE, total));
        res.put("hitsArr", hits);
        res.put("searchAfter", String.valueOf(offset + hits.length()));
        return res;
    }

    private static String orderBy(DEParams.View v, Map<String, String> cols, Map<String, String> aliases) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < v.query.sort_col_list.size(); i++) {
            String c = v.query.sort_col_list.get(i).toUpperCase();
            String expr = aliases != null ? aliases.get(c) : (cols.containsKey(c) ? c : null);
            if (expr != null) {
                String ord = i < v.query.sort_col_order.size() ? v.query.sort_col_order.get(i) : "asc";
                parts.add(expr + ("desc".equalsIgnoreCase(ord) ? " DESC" : " ASC"));
            }
        }
        return parts.isEmpty() ? "" : " ORDER BY " + String.join(", ", parts);
    }

    private static long count(Connection con, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = RelationalAPI.prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getLong(1) : 0L;
        }
    }

    private static Object json(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof java.sql.Timestamp) {
            return ((java.sql.Timestamp) o).getTime();
        }
        if (o instanceof java.math.BigDecimal) {
            java.math.BigDecimal d = (java.math.BigDecimal) o;
            return d.scale() <= 0 ? (Object) d.longValue() : (Object) d.doubleValue();
        }
        return o;
    }

    private static String groupCol(Map<String, String> cols, String c) {
        return cols.containsKey(c.toUpperCase()) ? c.toUpperCase() : "NULL";
    }

    private static String statExpr(Map<String, String> cols, String func, String col) {
        String c = col == null ? null : groupCol(cols, col);
        switch (func) {
            case "sum": return "SUM(" + c + ")";
            case "min": return "MIN(" + c + ")";
            case "max": return "MAX(" + c + ")";
            case "avg": return "AVG(" + c + ")";
            case "cardinality": return "COUNT(DISTINCT " + c + ")";
            default: return c == null ? "COUNT(*)" : "COUNT(" + c + ")";
        }
    }

    private JSONObject aggregate(Connection con, DEParams.View v, DRQuery q, Map<String, String> cols, String from, String cond,
                                 List<Object> params) throws SQLException {
        JSONObject aggr = new JSONObject();
        List<String> groups = new ArrayList<>();
        for (String g : q.getGroupByColList()) {
            groups.add(groupCol(cols, g));
        }
        DRQueryType type = q.getQueryType();
        if (type == DRQueryType.AGGR_TERMS_DATE_HISTOGRAM && groups.isEmpty()) {
            aggr.put("date_histogram", histogram(con, v, q, from, cond, params));
            return aggr;
        }
        if (type == DRQueryType.AGGR_TERMS) {
            List<String> select = new ArrayList<>(groups);
            Map<String, String> aliases = new HashMap<>();
            for (int i = 0; i < groups.size(); i++) {
                aliases.put(q.getGroupByColList().get(i), String.valueOf(i + 1));
            }
            select.add("COUNT(*)");
            aliases.put(q.getCountColAlias().toUpperCase(), String.valueOf(select.size()));
            if (q.getMinCol() != null) {
                select.add("MIN(" + groupCol(cols, q.getMinCol()) + ")");
            }
            if (q.getMaxCol() != null) {
                select.add("MAX(" + groupCol(cols, q.getMaxCol()) + ")");
            }
            if (q.getSumCol() != null) {
                select.add("SUM(" + groupCol(cols, q.getSumCol()) + ")");
            }
            for (int i = 0; i < q.getStatsColAliasList().size(); i++) {
                select.add(statExpr(cols, q.getStatsFuncList().get(i), q.getStatsColList().get(i)));
                aliases.put(q.getStatsColAliasList().get(i).toUpperCase(), String.valueOf(select.size()));
            }
            String groupBy = groups.isEmpty() ? "" : " GROUP BY " + String.join(", ", groups);
            String order = orderBy(v, cols, aliases);
            if (order.isEmpty()) {
                order = " ORDER BY " + (groups.size() + 1) + " DESC";
            }
            aggr.put("total_groups", count(con, "SELECT COUNT(*) FROM (SELECT 1 FROM " + from + " WHERE " + cond + groupBy + ") g", params));
            aggr.put("terms", rows(con, "SELECT " + String.join(", ", select) + " FROM " + from + " WHERE " + cond + groupBy + order
                    + page(v), params));
            return aggr;
        }
        // The primary groups, most frequent first (or as the sort asks), one page of them.
        List<String> prim = new ArrayList<>();
        List<String> primNames = type == DRQueryType.AGGR_TERMS_DATE_HISTOGRAM ? q.getGroupByColList() : q.getPrimGroupByCol();
        for (String g : primNames) {
            prim.add(groupCol(cols, g));
        }
        Map<String, String> aliases = new HashMap<>();
        for (int i = 0; i < prim.size(); i++) {
            aliases.put(primNames.get(i), String.valueOf(i + 1));
        }
        aliases.put(q.getCountColAlias().toUpperCase(), String.valueOf(prim.size() + 1));
        String order = orderBy(v, cols, aliases);
        if (order.isEmpty()) {
            order = " ORDER BY " + (prim.size() + 1) + " DESC";
        }
        String primGroupBy = " GROUP BY " + String.join(", ", prim);
        aggr.put("total_groups", count(con, "SELECT COUNT(*) FROM (SELECT 1 FROM " + from + " WHERE " + cond + primGroupBy + ") g", params));
        JSONArray primRows = rows(con, "SELECT " + String.join(", ", prim) + ", COUNT(*) FROM " + from + " WHERE " + cond + primGroupBy
                + order + page(v), params);
        JSONArray terms = new JSONArray();
        for (int i = 0; i < primRows.length(); i++) {
            JSONArray pr = primRows.getJSONArray(i);
            JSONObject term = new JSONObject();
            if (prim.size() == 1) {
                term.put("term", pr.get(0));
            } else {
                JSONArray t = new JSONArray();
                for (int j = 0; j < prim.size(); j++) {
                    t.put(pr.get(j));
                }
                term.put("term", t);
            }
            term.put("count", pr.getLong(prim.size()));
            List<Object> p = new ArrayList<>(params);
            StringBuilder termCond = new StringBuilder(cond);
            for (int j = 0; j < prim.size(); j++) {
                if (pr.isNull(j)) {
                    termCond.append(" AND ").append(prim.get(j)).append(" IS NULL");
                } else {
                    termCond.append(" AND ").append(prim.get(j)).append(" = ?");
                    p.add(pr.get(j));
                }
            }
            if (type == DRQueryType.AGGR_TERMS_DATE_HISTOGRAM) {
                term.put("histogram", histogram(con, v, q, from, termCond.toString(), p));
            } else {
                List<String> select = new ArrayList<>(groups);
                if (type == DRQueryType.AGGR_TERMS_SUMMARY_STATS && !q.getStatsColAliasList().isEmpty()) {
                    for (int s = 0; s < q.getStatsColAliasList().size(); s++) {
                        select.add(statExpr(cols, q.getStatsFuncList().get(s), q.getStatsColList().get(s)));
                    }
                } else {
                    select.add("COUNT(*)");
                }
                term.put("summary", rows(con, "SELECT " + String.join(", ", select) + " FROM " + from + " WHERE " + termCond
                        + " GROUP BY " + String.join(", ", groups) + " ORDER BY " + (groups.size() + 1) + " DESC", p));
            }
            terms.put(term);
        }
        aggr.put("terms", terms);
        return aggr;
    }

    private static String page(DEParams.View v) {
        return " LIMIT " + Math.max(0, v.rtable.page_size) + " OFFSET " + Math.max(0, v.rtable.row_from - 1);
    }

    /** [[bucket start in milliseconds, count], ...] over TIME_GENERATED (seconds), floored in the view's time zone. */
    private JSONArray histogram(Connection con, DEParams.View v, DRQuery q, String from, String cond, List<Object> params)
            throws SQLException {
        DateTimeUnit unit = DateTimeUnit.get(q.getTimeInterval());
        org.joda.time.DateTimeZone zone = v.time_zone_id == null ? org.joda.time.DateTimeZone.getDefault()
                : org.joda.time.DateTimeZone.forID(v.time_zone_id);
        org.joda.time.DateTimeField field = unit.field(zone);
        TreeCounts counts = new TreeCounts();
        try (PreparedStatement ps = RelationalAPI.prepare(con, "SELECT TIME_GENERATED, COUNT(*) FROM " + from + " WHERE " + cond
                + " GROUP BY TIME_GENERATED", params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                long seconds = rs.getLong(1);
                if (!rs.wasNull()) {
                    counts.add(field.roundFloor(seconds * 1000L), rs.getLong(2));
                }
            }
        }
        return counts.toJSON();
    }

    private static final class TreeCounts {
        private final java.util.TreeMap<Long, Long> map = new java.util.TreeMap<>();

        void add(long key, long n) {
            map.merge(key, n, Long::sum);
        }

        JSONArray toJSON() {
            JSONArray arr = new JSONArray();
            for (Map.Entry<Long, Long> e : map.entrySet()) {
                arr.put(new JSONArray().put(e.getKey()).put(e.getValue()));
            }
            return arr;
        }
    }

    private static JSONArray rows(Connection con, String sql, List<Object> params) throws SQLException {
        JSONArray out = new JSONArray();
        try (PreparedStatement ps = RelationalAPI.prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                JSONArray row = new JSONArray();
                for (int i = 1; i <= n; i++) {
                    row.put(json(rs.getObject(i)));
                }
                out.put(row);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- data in

    /**
     * Loads a dump file (UTF-8, tab-separated, quoted as CSV, the columns in the order of the repository's table
     * definition, no header) into the repository's table. Returns {"error_count", "error_line_list"}.
     */
    public JSONObject addData(CtlrDataRepository repo, String fileName) throws Exception {
        return load(repo, new File(fileName), StandardCharsets.UTF_8.name(), "\t");
    }

    private JSONObject load(CtlrDataRepository repo, File file, String encoding, String splitBy) throws Exception {
        String table = name(repo.getLegacyTableName());
        TableDefinition def = MetaDataUtil.getTableDefinitionByName(table);
        List<String> columns = def.getColumnNames();
        List<String> types = new ArrayList<>();
        for (String c : columns) {
            types.add(def.getColumnDefinitionByName(c).getDataType());
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
        StringBuilder qs = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(name(columns.get(i)));
            qs.append(i > 0 ? ", " : "").append('?');
        }
        sql.append(") VALUES (").append(qs).append(')');
        JSONArray errorLines = new JSONArray();
        int lineNo = 0;
        char sep = splitBy == null || splitBy.isEmpty() ? '\t' : splitBy.charAt(0);
        try (Connection con = connection();
             CSVReader reader = new CSVReaderBuilder(new InputStreamReader(new FileInputStream(file), encoding))
                     .withCSVParser(new CSVParserBuilder().withSeparator(sep).build()).build();
             PreparedStatement ps = con.prepareStatement(sql.toString())) {
            String[] line;
            while ((line = reader.readNext()) != null) {
                lineNo++;
                if (line.length == 1 && line[0].isEmpty()) {
                    continue;
                }
                if (line.length != columns.size()) {
                    errorLines.put(lineNo);
                    continue;
                }
                try {
                    for (int i = 0; i < columns.size(); i++) {
                        Object value = line[i].isEmpty() && !types.get(i).toUpperCase().contains("CHAR") ? null
                                : MetaDataUtil.convert(line[i], types.get(i));
                        ps.setObject(i + 1, RelationalAPI.jdbcValue(value));
                    }
                    ps.executeUpdate();
                } catch (Exception e) {
                    LOGGER.warning("Line " + lineNo + " of " + file + " not added : " + e.getMessage());
                    errorLines.put(lineNo);
                }
            }
        }
        return new JSONObject().put("error_count", errorLines.length()).put("error_line_list", errorLines).put("line_count", lineNo);
    }

    private static final Map<Long, JSONObject> MIGRATIONS = new ConcurrentHashMap<>();

    /**
     * Loads migrated files into the repository; each file is read with the given encoding and separator.
     * Answers {"error_count", "line_count", "indexed_doc_count", "actual_doc_count"} and keeps the outcome under
     * creationTime for validateMigrationData.
     */
    public JSONObject addMigrationData(CtlrDataRepository repo, JSONArray files, long creationTime, String encoding, char splitBy)
            throws Exception {
        if (repo == null) {
            throw new Exception("No data repository for the migrated tables");
        }
        int errors = 0;
        int lines = 0;
        for (int i = 0; i < files.length(); i++) {
            JSONObject r = load(repo, new File(files.getString(i)), encoding == null ? StandardCharsets.UTF_8.name() : encoding,
                    String.valueOf(splitBy));
            errors += r.getInt("error_count");
            lines += r.getInt("line_count");
        }
        JSONObject res = new JSONObject().put("error_count", errors).put("line_count", lines)
                .put("indexed_doc_count", lines - errors).put("actual_doc_count", lines);
        MIGRATIONS.put(creationTime, new JSONObject().put("migration_status", errors == 0 ? 0 : 1).put("error_count", errors));
        return res;
    }

    /** {"migration_status": 0} when the load made at creationTime went through whole, 1 when not, -1 when unknown. */
    public JSONObject validateMigrationData(CtlrDataRepository repo, long creationTime) throws Exception {
        JSONObject r = MIGRATIONS.get(creationTime);
        return r != null ? r : new JSONObject().put("migration_status", -1);
    }

    // ---------------------------------------------------------------- blocks and retention

    /**
     * Each repository's table is one block: its name, rows, first and last TIME_GENERATED (seconds) and size on disk.
     * Blocks overlapping [startTime, endTime] (0 and 0: all), in the given order; stateFilter is a SQL-like
     * "STATE like '%X%'" over the block state, which is "HOT" for a table in the database.
     */
    public JSONObject fetchDRBlocksMetaInfo(Object repositories, long startTime, long endTime, int from, int limit, String sortBy,
                                            String sortOrder, String stateFilter, boolean includeSize) throws Exception {
        List<CtlrDataRepository> repos = resolve(repositories);
        JSONArray blocks = new JSONArray();
        if (stateFilter != null && !stateFilter.toUpperCase().contains("HOT")) {
            return new JSONObject().put("dr_blocks_meta", blocks);
        }
        List<JSONObject> list = new ArrayList<>();
        try (Connection con = connection()) {
            for (CtlrDataRepository r : repos) {
                JSONObject b = blockInfo(con, r, includeSize);
                long lo = b.optLong("range_from", 0L);
                long hi = b.optLong("range_to", 0L);
                if ((startTime == 0 && endTime == 0) || (hi >= startTime && lo <= endTime)) {
                    list.add(b);
                }
            }
        }
        String key = sortBy == null ? "range_from" : sortBy.toLowerCase();
        list.sort((a, b) -> Long.compare(a.optLong(key), b.optLong(key)) * ("DESC".equalsIgnoreCase(sortOrder) ? -1 : 1));
        for (int i = Math.max(0, from); i < list.size() && (limit <= 0 || blocks.length() < limit); i++) {
            blocks.put(list.get(i));
        }
        return new JSONObject().put("dr_blocks_meta", blocks);
    }

    private List<CtlrDataRepository> resolve(Object repositories) {
        List<CtlrDataRepository> repos = new ArrayList<>();
        if (repositories instanceof CtlrDataRepository) {
            repos.add((CtlrDataRepository) repositories);
        } else if (repositories instanceof JSONArray) {
            JSONArray arr = (JSONArray) repositories;
            for (int i = 0; i < arr.length(); i++) {
                String n = arr.optString(i);
                if ("all".equalsIgnoreCase(n)) {
                    return DE.DR().getDataRepositories();
                }
                CtlrDataRepository r = DE.DR().getDataRepositoryIfExists(n);
                if (r != null) {
                    repos.add(r);
                }
            }
        } else if (repositories instanceof List) {
            for (Object o : (List<?>) repositories) {
                repos.addAll(resolve(o instanceof String ? new JSONArray().put(o) : o));
            }
        }
        return repos;
    }

    private JSONObject blockInfo(Connection con, CtlrDataRepository r, boolean includeSize) throws SQLException {
        String table = name(r.getLegacyTableName());
        JSONObject b = new JSONObject().put("block_name", table).put("repository_name", r.getRepositoryName()).put("state", "HOT");
        boolean hasTime = columns(con, table).containsKey("TIME_GENERATED");
        try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*)" + (hasTime ? ", MIN(TIME_GENERATED), MAX(TIME_GENERATED)" : "")
                + " FROM " + table); ResultSet rs = ps.executeQuery()) {
            rs.next();
            b.put("row_count", rs.getLong(1));
            if (hasTime) {
                b.put("range_from", rs.getLong(2));
                b.put("range_to", rs.getLong(3));
            }
        }
        if (includeSize) {
            b.put("size", tableSize(con, table));
        }
        return b;
    }

    private static long tableSize(Connection con, String table) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT pg_total_relation_size(to_regclass(?))")) {
            ps.setString(1, table.toLowerCase());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : 0L;
            }
        }
    }

    /** {"dr_disk_size": {repository: bytes}} for the named repositories. */
    public JSONObject fetchMainDRBlocksDiskSize(JSONArray repositories) throws Exception {
        JSONObject sizes = new JSONObject();
        try (Connection con = connection()) {
            for (CtlrDataRepository r : resolve(repositories)) {
                sizes.put(r.getRepositoryName(), tableSize(con, name(r.getLegacyTableName())));
            }
        }
        return new JSONObject().put("dr_disk_size", sizes);
    }

    /**
     * {"dr_disk_size": {repository: bytes}} of the rows older than the repository's main retention, estimated
     * from the share of rows past it.
     */
    public JSONObject fetchMainDRBlocksDiskSizeOlderThan(Object repositories) throws Exception {
        JSONObject sizes = new JSONObject();
        try (Connection con = connection()) {
            for (CtlrDataRepository r : resolve(repositories)) {
                String table = name(r.getLegacyTableName());
                long size = tableSize(con, table);
                long old = 0;
                if (r.getMainBlockRetentionDays() >= 0 && columns(con, table).containsKey("TIME_GENERATED")) {
                    List<Object> p = new ArrayList<>();
                    p.add(cutoff(r));
                    long all = count(con, "SELECT COUNT(*) FROM " + table, new ArrayList<>());
                    long older = count(con, "SELECT COUNT(*) FROM " + table + " WHERE TIME_GENERATED < ?", p);
                    old = all == 0 ? 0 : size * older / all;
                }
                sizes.put(r.getRepositoryName(), old);
            }
        }
        return new JSONObject().put("dr_disk_size", sizes);
    }

    private static long cutoff(CtlrDataRepository r) {
        return System.currentTimeMillis() / 1000L - r.getMainBlockRetentionDays() * 86400L;
    }

    /** The rows that the next archive run deletes: per repository, those older than its main retention within the range. */
    public JSONObject fetchToBeDeletedBlocksMetaInfo(JSONArray repositories, long startTime, long endTime, String search) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject blocks = fetchDRBlocksMetaInfo(repositories, startTime, endTime, 0, 0, "RANGE_FROM", "ASC", null, false);
        JSONArray arr = blocks.getJSONArray("dr_blocks_meta");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject b = arr.getJSONObject(i);
            CtlrDataRepository r = DE.DR().getDataRepositoryIfExists(b.getString("repository_name"));
            if (r != null && r.getMainBlockRetentionDays() >= 0 && b.optLong("range_from", Long.MAX_VALUE) < cutoff(r)
                    && (search == null || search.isEmpty() || b.getString("block_name").toLowerCase().contains(search.toLowerCase()))) {
                out.put(b);
            }
        }
        return new JSONObject().put("dr_to_delete_blocks_meta", out);
    }

    /** {"dr_archive_page_info": {repository: {"row_count", "range_from", "range_to", "retention_days"}}}. */
    public JSONObject fetchArchivePageInfo(Object repositories) throws Exception {
        JSONObject info = new JSONObject();
        try (Connection con = connection()) {
            for (CtlrDataRepository r : resolve(repositories)) {
                JSONObject b = blockInfo(con, r, true);
                b.put("retention_days", r.getMainBlockRetentionDays());
                info.put(r.getRepositoryName(), b);
            }
        }
        return new JSONObject().put("dr_archive_page_info", info);
    }

    /** Deletes from each repository the rows older than its main retention; a retention of -1 keeps all. */
    public JSONObject archiveOldBlocks() throws Exception {
        archiveRunning = true;
        JSONArray deleted = new JSONArray();
        try (Connection con = connection()) {
            for (CtlrDataRepository r : DE.DR().getDataRepositories()) {
                String table = name(r.getLegacyTableName());
                if (r.getMainBlockRetentionDays() < 0 || !columns(con, table).containsKey("TIME_GENERATED")) {
                    continue;
                }
                try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE TIME_GENERATED < ?")) {
                    ps.setLong(1, cutoff(r));
                    int n = ps.executeUpdate();
                    if (n > 0) {
                        deleted.put(new JSONObject().put("repository_name", r.getRepositoryName()).put("block_name", table).put("row_count", n));
                    }
                }
            }
        } finally {
            lastDeletedBlocks = deleted;
            archiveRunning = false;
        }
        return new JSONObject().put("de_deleted_blocks", deleted);
    }

    public static JSONObject archiveStatus() {
        return new JSONObject().put("is_archive_running", archiveRunning).put("de_deleted_blocks", lastDeletedBlocks);
    }

    /** Keeps the archive locations; the first entry is where archives are written. */
    public boolean updateArchiveLocation(JSONArray locations, boolean moveExisting, boolean validate) throws Exception {
        for (int i = 0; validate && i < locations.length(); i++) {
            JSONObject l = locations.getJSONObject(i);
            String path = l.optString("location", l.optString("path", null));
            if (path != null && !path.startsWith("\\\\") && !new File(path).isDirectory() && !new File(path).mkdirs()) {
                return false;
            }
        }
        archiveLocations = locations;
        return true;
    }

    public JSONArray getArchiveLocations() {
        return archiveLocations;
    }

    public boolean updateSchedulerInterval(int hours) {
        schedulerIntervalHours = hours;
        return true;
    }

    public int getSchedulerInterval() {
        return schedulerIntervalHours;
    }
}
