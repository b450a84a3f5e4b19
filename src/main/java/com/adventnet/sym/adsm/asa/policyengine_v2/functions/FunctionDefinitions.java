/*
 * Keeps a registry of SQL helper functions by name and creates each of them in the "asasource"
 * database when the class is first initialized. It uses the PostgreSQL or MS SQL text that matches
 * the configured server. Each nested definition supplies a name, a java.sql.Types return code and
 * the DDL for both dialects, and getFunctionDef serves lookups by that name. Any SQLException
 * during creation is rethrown unchecked from the static initializer, so class initialization fails
 * and the class cannot be used afterwards.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.functions;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionDefinitions {

    private static final Logger LOGGER = LoggerFactory.getLogger(FunctionDefinitions.class);
    /**
     * Keyed by each definition's getName, so lookups need that exact, case-sensitive spelling,
     * such as "GetCSVLength".
     */
    private static final Map<String, FunctionDefinition> PREDEFINED_FUNCTIONS = new HashMap<>();

    static {
        // Registration must finish before the loop below, which creates every registered function.
        addFunction(new PortInRange());
        addFunction(new AgeInDays());
        addFunction(new GetRetentionDays());
        addFunction(new GetCsvLength());

        // Only the exact upper-cased name "MSSQL" selects the MS SQL text; any other server name
        // uses the PostgreSQL text.
        String dbServer = CommonUtil.getDBServerName().toUpperCase();
        LOGGER.info("Initializing Asa functions for {} DB.", dbServer);

        // Iteration follows HashMap order, not the order of the addFunction calls. Each function
        // opens its own connection, which try-with-resources closes.
        for (FunctionDefinition functionDef : PREDEFINED_FUNCTIONS.values()) {
            try (Connection connection = RelationalAPI.getInstance().getConnection("asasource")) {
                // Both dialect texts use create-or-replace or create-or-alter, so running
                // initialization again redefines the functions instead of failing on existing
                // ones.
                String sql = dbServer.equals("MSSQL") ? functionDef.getMsSqlCode() : functionDef.getPgSqlCode();
                RelationalAPI.getInstance().execute(connection, sql);
            } catch (SQLException e) {
                LOGGER.error("error while creating function {}", functionDef.getName(), e);
                // Thrown from the static block, this aborts class initialization, and functions
                // not yet reached are not created.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the registered definition for an exact name match. An unknown name raises a
     * RuntimeException rather than returning null.
     */
    public static FunctionDefinition getFunctionDef(String name) {
        if (PREDEFINED_FUNCTIONS.containsKey(name)) {
            return PREDEFINED_FUNCTIONS.get(name);
        }
        throw new RuntimeException("unknown function " + name + " provided.");

    }

    /**
     * A later definition with the same name replaces an earlier one.
     */
    private static void addFunction(FunctionDefinition functionDefinition) {
        PREDEFINED_FUNCTIONS.put(functionDefinition.getName(), functionDefinition);
    }

    /**
     * Tests whether a comma-separated list of ports and port ranges overlaps an inclusive range.
     */
    static class PortInRange implements FunctionDefinition {
        @Override
        public String getName() {
            return "PortInRange";
        }

        @Override
        public int getReturnType() {
            return Types.BOOLEAN;
        }

        @Override
        public String getPgSqlCode() {
            // Null input gives false, empty items are skipped and '*' matches anything. A "lo-hi"
            // item matches when it overlaps the range, and a single port must lie inside it. For
            // value "80,1000-2000" with range 1500 to 1600, 80 fails and 1000-2000 overlaps
            // because 1500 <= 2000 and 1000 <= 1600, so the result is true. Items and bounds are
            // cast to int, so non-numeric text raises an error.
            return """
                    create or replace function PortInRange(value varchar, range_start varchar, range_end varchar)returns boolean as $$
                    declare part varchar;
                    declare lower_val int;
                    declare higher_val int;
                    begin
                    if value is null then
                    return false;
                    end if;
                    foreach part in array string_to_array(value, ',')
                    loop
                    if part = '' then
                    continue;
                    end if;
                    if part = '*' then
                    return true;
                    elsif (strpos(part, '-') != 0) then
                    lower_val = split_part(part, '-', 1)::int;
                    higher_val = split_part(part, '-', 2)::int;
                    if range_start::int <= higher_val and lower_val <= range_end::int then
                    return true;
                    end if;
                    else
                    if part::int >= range_start::int and part::int <= range_end::int then
                    return true;
                    end if;
                    end if;
                    end loop;
                    return false;
                    end;
                    $$ language PLPGSQL;""";
        }

        @Override
        public String getMsSqlCode() {
            // Applies the same rules but returns BIT 1 or 0. Items are copied into a table
            // variable and taken one at a time. The DELETE removes every row equal to the current
            // item, so repeated items are tested once.
            return """
                    CREATE OR ALTER FUNCTION PortInRange(@value NVARCHAR(MAX), @range_start NVARCHAR(MAX), @range_end NVARCHAR(MAX)) RETURNS BIT
                    AS
                    BEGIN
                    DECLARE @part NVARCHAR(MAX);
                    DECLARE @lower_val INT;
                    DECLARE @higher_val INT;
                    IF @value IS NULL
                    RETURN 0;
                    DECLARE @parts TABLE (part NVARCHAR(MAX));
                    INSERT INTO @parts (part) SELECT value FROM STRING_SPLIT(@value, ',');
                    WHILE EXISTS (SELECT 1 FROM @parts)
                    BEGIN
                    SELECT TOP 1 @part = part FROM @parts;
                    DELETE FROM @parts WHERE part = @part;
                    IF @part = ''
                    CONTINUE;
                    IF @part = '*'
                    RETURN 1;
                    ELSE IF CHARINDEX('-', @part) > 0
                    BEGIN
                    SET @lower_val = CAST(LEFT(@part, CHARINDEX('-', @part) - 1) AS INT);
                    SET @higher_val = CAST(RIGHT(@part,(LEN(@part)-CHARINDEX('-', @part))) AS INT);
                    IF @range_start <= @higher_val AND @lower_val <= @range_end
                    RETURN 1;
                    END
                    ELSE IF CAST(@part AS INT) BETWEEN @range_start AND @range_end
                    RETURN 1;
                    END;
                    RETURN 0;
                    END;""";
        }
    }

    /**
     * Whole days elapsed since a Unix epoch value given in seconds.
     */
    static class AgeInDays implements FunctionDefinition {

        @Override
        public String getName() {
            return "AgeInDays";
        }

        @Override
        public int getReturnType() {
            return Types.INTEGER;
        }

        @Override
        public String getPgSqlCode() {
            // The seconds between now and user_epoch are divided by 86400 and floored. A value
            // 172800 seconds in the past gives 2, and a future value gives a negative count.
            return """
                    CREATE or replace function AgeInDays(user_epoch bigint) RETURNS integer AS $$
                    begin
                    return floor((extract(epoch from now()) - user_epoch) / 86400);
                    end;
                    $$ LANGUAGE PLPGSQL;""";
        }

        @Override
        public String getMsSqlCode() {
            // Elapsed seconds come from DATEDIFF against the epoch literal, and dividing by 86400
            // gives whole days, so 172800 seconds gives 2.
            return """
                    CREATE or ALTER function AgeInDays(@user_epoch bigint) returns int AS
                    begin
                    DECLARE @age_in_days int;
                    SET @age_in_days = FLOOR((DATEDIFF(SECOND, '19700101', GETDATE()) - @user_epoch) / 86400);
                    RETURN @age_in_days;
                    end;""";
        }
    }

    /**
     * Days left in a retention window: the first argument is the window in days, the second the
     * epoch seconds passed to AgeInDays.
     */
    static class GetRetentionDays implements FunctionDefinition {

        @Override
        public String getName() {
            return "GetRetentionDays";
        }

        @Override
        public int getReturnType() {
            return Types.INTEGER;
        }

        @Override
        public String getPgSqlCode() {
            // Computes a minus AgeInDays(b): a 30-day window on a record 12 days old gives 18, and
            // once the age passes a the result turns negative. AgeInDays must exist when this is
            // called.
            return """
                    Create or replace function GetRetentionDays(a bigint, b bigint) returns integer as $$declare d integer;
                    Begin select a-AgeInDays(b) into d;
                    return d;
                    End;
                    $$ LANGUAGE PLPGSQL;""";
        }

        @Override
        public String getMsSqlCode() {
            // Calls AgeInDays with the dbo schema prefix, which MS SQL requires when invoking a
            // scalar user function.
            return """
                    Create or ALTER function GetRetentionDays(@a bigint, @b bigint) returns int as
                    Begin
                    declare @d int;;
                    SET @d = @a - dbo.AgeInDays(@b)
                    return @d;
                    End;""";
        }
    }

    /**
     * Counts the items in a comma-separated string.
     */
    static class GetCsvLength implements FunctionDefinition {

        @Override
        public String getName() {
            return "GetCSVLength";
        }

        @Override
        public int getReturnType() {
            return Types.INTEGER;
        }

        @Override
        public String getPgSqlCode() {
            // Splits on ',' and returns the array length, so "a,b,c" gives 3 and empty items
            // between commas are counted.
            return """
                    Create or replace function GetCSVLength(value varchar) returns integer as $$ Declare d integer;
                    Begin select array_length(regexp_split_to_array(value,','),1) into d;
                    return d;
                    End;
                    $$ LANGUAGE PLPGSQL;""";
        }

        @Override
        public String getMsSqlCode() {
            // Counts the rows STRING_SPLIT produces, which matches the PostgreSQL count for
            // ordinary input such as "a,b,c".
            return """
                    Create or ALTER function GetCSVLength(@value varchar(MAX)) returns int as
                    Begin
                    DECLARE @count INT = 0;
                    SELECT @count = COUNT(*) FROM STRING_SPLIT(@value,',');
                    RETURN @count;
                    End;""";
        }
    }
}
