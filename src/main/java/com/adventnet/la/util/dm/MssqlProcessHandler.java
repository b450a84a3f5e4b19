package com.adventnet.la.util.dm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the data management SQL into the form SQL Server takes: "LIMIT n" becomes "TOP n" after
 * SELECT. A SELECT ... INTO #table is a memory query: SQL Server keeps its rows in a temporary
 * table, whose name the pre process hands on instead of running it. A statement that names a
 * temporary table (#name) is one that only SQL Server runs. What the last handled statement was is
 * kept per thread, since the task groups' threads share this handler.
 */
public class MssqlProcessHandler
{
    private static final MssqlProcessHandler INSTANCE = new MssqlProcessHandler();
    private static final Pattern LIMIT = Pattern.compile("(?is)^(\\s*select\\s+)(.*?)\\s+limit\\s+(\\d+)\\s*;?\\s*$");
    private static final Pattern SELECT_INTO = Pattern.compile("(?is)^\\s*select\\s+.*?\\s+into\\s+(#\\w+)\\s+.*$");
    private static final Pattern TEMP_TABLE = Pattern.compile("#\\w+");

    private final ThreadLocal<String> memoryTable = new ThreadLocal<String>();
    private final ThreadLocal<Boolean> unique = new ThreadLocal<Boolean>();

    public static MssqlProcessHandler getInstance()
    {
        return INSTANCE;
    }

    public String handleSQL(String sql)
    {
        Matcher limit = LIMIT.matcher(sql);
        if (limit.matches())
        {
            sql = limit.group(1) + "TOP " + limit.group(3) + " " + limit.group(2);
        }
        Matcher into = SELECT_INTO.matcher(sql);
        memoryTable.set(into.matches() ? into.group(1) : null);
        unique.set(TEMP_TABLE.matcher(sql).find());
        return sql;
    }

    /** Whether the last handled statement works on a temporary table, which only SQL Server has. */
    public boolean isUniqueMSSQLQuery()
    {
        return Boolean.TRUE.equals(unique.get());
    }

    public boolean isMemoryQuery()
    {
        return memoryTable.get() != null;
    }

    public String getDMMemoryTableName()
    {
        return memoryTable.get();
    }
}
