package com.adventnet.la;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Runs a report building block: the SQLSTRING of its ReportBuildingBlock row, with each $P!{key}
 * replaced by the report context's value (the text substitution the Jasper templates use on the
 * same parameters: criteria fragments such as TimeCriteria, devCrit or loginUserIDSA).
 */
public class SQLConstructor
{
    private static final Logger LOGGER = Logger.getLogger(SQLConstructor.class.getName());
    private static final Pattern PARAM = Pattern.compile("\\$P!\\{([^}]+)\\}");

    /** The table view (viewType 2) shows End_Index rows (the page size the table tag hands) from Start_Index on, unless completeData is "true". */
    public static final int TABLE_VIEW = 2;

    /** The block's rows as a table model, or null when the block is unknown or its query fails. */
    public static TableDatasetModel generateReport(String rbbname, Map reportCtxt, int viewType)
    {
        try
        {
            DataObject block = DataAccess.get("ReportBuildingBlock", new Criteria(Column.getColumn("ReportBuildingBlock", "RBBNAME"), rbbname, 0));
            if (block.isEmpty())
            {
                LOGGER.log(Level.INFO, "No report building block {0}", rbbname);
                return null;
            }
            String sql = substitute((String) block.getFirstValue("ReportBuildingBlock", "SQLSTRING"), reportCtxt);
            if (viewType == TABLE_VIEW && !"true".equals(reportCtxt.get("completeData")) && reportCtxt.get("End_Index") != null)
            {
                sql = sql + " LIMIT " + Long.parseLong(reportCtxt.get("End_Index").toString()) + " OFFSET "
                        + Long.parseLong(String.valueOf(reportCtxt.getOrDefault("Start_Index", "0")));
            }
            try (Connection con = RelationalAPI.getInstance().getConnection(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql))
            {
                return new TableDatasetModel(rbbname, rs, block, reportCtxt);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to run report building block " + rbbname, e);
            return null;
        }
    }

    static String substitute(String sql, Map reportCtxt)
    {
        Matcher m = PARAM.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find())
        {
            Object value = reportCtxt.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(out);
        return out.toString();
    }
}
