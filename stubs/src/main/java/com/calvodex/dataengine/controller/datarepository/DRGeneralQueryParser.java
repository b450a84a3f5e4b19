// Stands in for the data engine's query-text parser (com.calvodex.dataengine.controller.datarepository
// .DRGeneralQueryParser): fills the {{:TOKEN:}} placeholders of a search text from the view parameters, and turns
// comma lists into OR/AND lists. A product extends it with its own tokens.
package com.calvodex.dataengine.controller.datarepository;

import com.calvodex.dataengine.controller.view.DEParams;

import org.apache.lucene.queryparser.classic.QueryParser;

public class DRGeneralQueryParser {

    /** Fills TIME_GENERATED, DOMAIN_NAME, DOMAIN_FLAT_NAME and DOMAIN_DNS_NAME; an unset value becomes "". */
    public String parseQuery(String query, DEParams deParams) throws Exception {
        if (query == null) {
            return null;
        }
        DEParams.View v = deParams.viw;
        String time = v.from_time != null && v.to_time != null ? "TIME_GENERATED:[" + v.from_time + " TO " + v.to_time + "]" : "*:*";
        return query.replace("{{:TIME_GENERATED:}}", time)
                .replace("{{:DOMAIN_NAME:}}", orEmpty(v.domain_name))
                .replace("{{:DOMAIN_FLAT_NAME:}}", orEmpty(v.domain_flat_name))
                .replace("{{:DOMAIN_DNS_NAME:}}", orEmpty(v.domain_dns_name));
    }

    private static String orEmpty(String s) {
        return s == null || s.isEmpty() ? "\"\"" : s;
    }

    /** "a, b" with "OR" gives "a OR b"; quotes around a value are dropped when asked, query syntax escaped when asked. */
    public String parseCommaToLogicalOperator(String parseStr, String logicalOper, boolean replaceSingleQuote, boolean escape) {
        if (parseStr == null || parseStr.trim().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parseStr.split(",")) {
            String value = part.trim();
            if (value.isEmpty()) {
                continue;
            }
            if (replaceSingleQuote && value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            value = escape ? QueryParser.escape(value) : value;
            value = value.replace(" ", "\\ ");
            if (sb.length() > 0) {
                sb.append(' ').append(logicalOper).append(' ');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
