// Part of the data engine stand-in (com.calvodex.dataengine.controller.datarepository): turns a search text in
// Lucene query syntax into a SQL condition over a repository's table, with the values as parameters.
// A field that the table lacks matches nothing; a term without a field matches any column containing it.
package com.calvodex.dataengine.controller.datarepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;

final class DRSqlWhere {

    static final String ANY_FIELD = "__any__";

    /** columns: the table's columns, upper-case name to "numeric" or "text". */
    private final Map<String, String> columns;
    final List<Object> params = new ArrayList<>();

    DRSqlWhere(Map<String, String> columns) {
        this.columns = columns;
    }

    String translate(String searchText) throws Exception {
        if (searchText == null || searchText.trim().isEmpty()) {
            return "TRUE";
        }
        QueryParser parser = new QueryParser(ANY_FIELD, new KeywordAnalyzer());
        parser.setAllowLeadingWildcard(true);
        parser.setDefaultOperator(QueryParser.Operator.OR);
        BooleanQuery.setMaxClauseCount(Math.max(BooleanQuery.getMaxClauseCount(), 100000));
        return sql(parser.parse(searchText));
    }

    private String sql(Query q) {
        if (q instanceof BoostQuery) {
            return sql(((BoostQuery) q).getQuery());
        }
        if (q instanceof ConstantScoreQuery) {
            return sql(((ConstantScoreQuery) q).getQuery());
        }
        if (q instanceof MatchAllDocsQuery) {
            return "TRUE";
        }
        if (q instanceof MatchNoDocsQuery) {
            return "FALSE";
        }
        if (q instanceof BooleanQuery) {
            return bool((BooleanQuery) q);
        }
        if (q instanceof TermQuery) {
            Term t = ((TermQuery) q).getTerm();
            return equal(t.field(), t.text());
        }
        if (q instanceof PhraseQuery) {
            Term[] terms = ((PhraseQuery) q).getTerms();
            if (terms.length == 0) {
                return "FALSE";
            }
            StringBuilder sb = new StringBuilder();
            for (Term t : terms) {
                sb.append(sb.length() > 0 ? " " : "").append(t.text());
            }
            return equal(terms[0].field(), sb.toString());
        }
        if (q instanceof PrefixQuery) {
            Term t = ((PrefixQuery) q).getPrefix();
            return like(t.field(), likeEscape(t.text()) + "%");
        }
        if (q instanceof WildcardQuery) {
            Term t = ((WildcardQuery) q).getTerm();
            if (t.text().equals("*")) {
                return ANY_FIELD.equals(t.field()) ? "TRUE" : notNull(t.field());
            }
            return like(t.field(), wildcardToLike(t.text()));
        }
        if (q instanceof TermRangeQuery) {
            TermRangeQuery r = (TermRangeQuery) q;
            return range(r.getField(), r.getLowerTerm() == null ? null : r.getLowerTerm().utf8ToString(),
                    r.getUpperTerm() == null ? null : r.getUpperTerm().utf8ToString(), r.includesLower(), r.includesUpper());
        }
        throw new IllegalArgumentException("Unsupported search clause : " + q);
    }

    private String bool(BooleanQuery b) {
        List<String> must = new ArrayList<>();
        List<String> should = new ArrayList<>();
        List<String> mustNot = new ArrayList<>();
        for (BooleanClause c : b.clauses()) {
            String s = sql(c.getQuery());
            switch (c.getOccur()) {
                case MUST:
                case FILTER:
                    must.add(s);
                    break;
                case SHOULD:
                    should.add(s);
                    break;
                default:
                    mustNot.add(s);
            }
        }
        List<String> parts = new ArrayList<>(must);
        // As in the search engine, optional clauses only count when nothing is required.
        if (must.isEmpty() && !should.isEmpty()) {
            parts.add("(" + String.join(" OR ", should) + ")");
        }
        for (String n : mustNot) {
            parts.add("NOT COALESCE(" + n + ", FALSE)");
        }
        if (parts.isEmpty()) {
            return "FALSE";
        }
        return "(" + String.join(" AND ", parts) + ")";
    }

    /** The column's quoted-free SQL name, or null when the table lacks it. */
    private String col(String field) {
        String f = field.toUpperCase();
        return columns.containsKey(f) ? f : null;
    }

    private boolean numeric(String c) {
        return "numeric".equals(columns.get(c));
    }

    private String equal(String field, String value) {
        if (ANY_FIELD.equals(field)) {
            return anyColumn(likeEscape(value));
        }
        String c = col(field);
        if (c == null) {
            return "FALSE";
        }
        if (numeric(c)) {
            try {
                params.add(new java.math.BigDecimal(value.trim()));
                return c + " = ?";
            } catch (NumberFormatException e) {
                return "FALSE";
            }
        }
        params.add(value);
        return "LOWER(CAST(" + c + " AS TEXT)) = LOWER(?)";
    }

    private String like(String field, String pattern) {
        if (ANY_FIELD.equals(field)) {
            return anyColumn(pattern.replaceAll("^%|%$", ""));
        }
        String c = col(field);
        if (c == null) {
            return "FALSE";
        }
        params.add(pattern);
        return "CAST(" + c + " AS TEXT) ILIKE ?";
    }

    private String notNull(String field) {
        String c = col(field);
        return c == null ? "FALSE" : c + " IS NOT NULL";
    }

    private String anyColumn(String likeBody) {
        List<String> ors = new ArrayList<>();
        for (String c : columns.keySet()) {
            params.add("%" + likeBody + "%");
            ors.add("CAST(" + c + " AS TEXT) ILIKE ?");
        }
        return ors.isEmpty() ? "FALSE" : "(" + String.join(" OR ", ors) + ")";
    }

    private String range(String field, String lower, String upper, boolean incLower, boolean incUpper) {
        String c = col(field);
        if (c == null) {
            return "FALSE";
        }
        List<String> parts = new ArrayList<>();
        if (lower != null && !lower.equals("*")) {
            parts.add(bound(c, lower, incLower ? ">=" : ">"));
        }
        if (upper != null && !upper.equals("*")) {
            parts.add(bound(c, upper, incUpper ? "<=" : "<"));
        }
        if (parts.isEmpty()) {
            return c + " IS NOT NULL";
        }
        return "(" + String.join(" AND ", parts) + ")";
    }

    private String bound(String c, String value, String op) {
        if (numeric(c)) {
            try {
                params.add(new java.math.BigDecimal(value.trim()));
                return c + " " + op + " ?";
            } catch (NumberFormatException e) {
                return "FALSE";
            }
        }
        params.add(value);
        return "CAST(" + c + " AS TEXT) " + op + " ?";
    }

    static String likeEscape(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static String wildcardToLike(String w) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < w.length(); i++) {
            char ch = w.charAt(i);
            if (ch == '\\' && i + 1 < w.length()) {
                sb.append(likeEscape(String.valueOf(w.charAt(++i))));
            } else if (ch == '*') {
                sb.append('%');
            } else if (ch == '?') {
                sb.append('_');
            } else {
                sb.append(likeEscape(String.valueOf(ch)));
            }
        }
        return sb.toString();
    }
}
