/*
 * Installs five PostgreSQL PL/pgSQL functions so that later queries can call PortInRange,
 * AgeInDays, GetRetentionDays, GetCSVLength and RowCount. Each initialize method builds one CREATE
 * OR REPLACE statement as a string and runs it once through RelationalAPI. It turns a SQLException
 * into an unchecked RuntimeException. The SqlFunctions constructor calls all five, so creating an
 * instance is what installs them, and CREATE OR REPLACE lets a repeat install replace the
 * functions instead of failing.
 */
package com.adventnet.sym.adsm.asa.policyengine.functions;

import com.adventnet.db.api.RelationalAPI;

import java.sql.SQLException;

public class PgSqlFunctions extends SqlFunctions {

    /**
     * PortInRange(value, start, end) reads value as a comma list of '*', single ports or
     * 'low-high' ranges and is true when any entry meets the inclusive span start..end. A null
     * value gives false and empty entries are skipped. Example: '80,1000-2000' with 1500..1600
     * fails on 80, then 1500 <= 2000 and 1000 <= 1600 both hold, so the result is true.
     */
    @Override
    public void initializePortInRange() {
        String sql = "create or replace function PortInRange(value varchar, range_start varchar, range_end varchar)"
                + "returns boolean as $$\n" +
                "\tdeclare part varchar;\n" +
                "\tdeclare lower_val int;\n" +
                "\tdeclare higher_val int;\n" +
                "\tbegin\n" +
                "\tif value is null then\n" +
                "\t\treturn false;\n" +
                "\tend if;\n" +
                "\t\n" +
                "\tforeach part in array string_to_array(value, ',')\n" +
                "\tloop\n" +
                "\t\tif part = '' then\n" +
                "\t\t\tcontinue;\n" +
                "\t\tend if;\n" +
                "\n" +
                "\t\tif part = '*' then\n" +
                "\t\t\treturn true;\n" +
                "\t\telsif (strpos(part, '-') != 0) then\n" +
                "\t\t\tlower_val = split_part(part, '-', 1)::int;\n" +
                "\t\t\thigher_val = split_part(part, '-', 2)::int;\n" +
                "\t\t\t\n" +
                "\t\t\tif range_start::int <= higher_val and lower_val <= range_end::int then\n" +
                "\t\t\t\treturn true;\n" +
                "\t\t\tend if;\n" +
                "\t\telse\n" +
                "\t\t\tif part::int >= range_start::int and part::int <= range_end::int then\n" +
                "\t\t\t\treturn true;\n" +
                "\t\t\tend if;\n" +
                "\t\tend if;\n" +
                "\tend loop;\n" +
                "\treturn false;\n" +
                "end;\n" +
                "$$ language PLPGSQL;";
        try {
            RelationalAPI.getInstance().execute(sql);
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * AgeInDays takes an epoch in seconds and returns the whole days elapsed, floored: 259200
     * seconds ago gives 3, and 1.5 days ago gives 1.
     */
    @Override
    public void initializeAgeInDays() {
        String sql = "CREATE or replace function AgeInDays(user_epoch bigint) RETURNS integer AS $$\n" +
                "begin\n" +
                "return floor((extract(epoch from now()) - user_epoch) / 86400);\n" +
                "end;\n" +
                "$$ LANGUAGE PLPGSQL;";
        try {
            RelationalAPI.getInstance().execute(sql);
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * GetRetentionDays(a, b) is a minus AgeInDays(b), so AgeInDays must exist when it is called.
     * For a = 30 with b ten days ago it returns 20, and it goes negative once b is more than a
     * days old.
     */
    @Override
    public void initializeGetRetentionDays() {
        String sql = "Create or replace function GetRetentionDays(a bigint, b bigint) returns integer LANGUAGE PLPGSQL as $$ Declare d integer; \nBegin "+
                " select a-AgeInDays(b) into d ;  \nreturn d;  \nEnd;  \n$$;  ";
        try {
            RelationalAPI.getInstance().execute(sql);
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts comma-separated fields, empty ones included, so 'a,,b' gives 3; a null value yields
     * null.
     */
    @Override
    public void initializeGetCSVLength() {
        String sql = "Create or replace function GetCSVLength(value varchar) returns integer LANGUAGE PLPGSQL as $$ Declare d integer; \nBegin "+
                " select array_length(regexp_split_to_array(value,','),1) into d ;  \nreturn d;\nEnd;\n$$;";
        try {
            RelationalAPI.getInstance().execute(sql);
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * RowCount appends the given table name to SELECT COUNT(*) and runs it with EXECUTE, because a
     * table name cannot be passed as a bound parameter.
     */
    @Override
    public void initializeRowCount() {
        String sql = "CREATE OR REPLACE FUNCTION RowCount(tName varchar) \n" +
                "RETURNS integer AS \n" +
                "$$\n" +
                "DECLARE\n" +
                "    row_count integer;\n" +
                "BEGIN\n" +
                "    EXECUTE 'SELECT COUNT(*) FROM ' || tName INTO row_count;\n" +
                "    RETURN row_count;\n" +
                "END;\n" +
                "$$\n" +
                "LANGUAGE plpgsql;";
        try {
            RelationalAPI.getInstance().execute(sql);
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
