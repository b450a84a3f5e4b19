// Stands in for the framework's data layer (com.adventnet.db.persistence.metadata.util.MetaDataUtil): table
// definitions read from the PostgreSQL catalog. The database folds unquoted names to lower case; the names are
// given back in the case that the schema files (and tables created through the data layer) wrote them. A column's
// comment may declare what the data dictionary says of it that the database does not hold (NCHAR, REFERENCES).
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaDataUtil {
    private static final Map<String, TableDefinition> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();
    private static final Map<String, String> TEXT_NAMES = new ConcurrentHashMap<>();
    private static final Pattern TEXT = Pattern.compile("--[^\n]*|'[^']*'");
    private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Pattern REFERENCE = Pattern.compile("REFERENCES (\\w+)\\((\\w+)\\)");

    /**
     * Remembers the case of every name in a schema text. Words of comments and string literals (seed values such as a
     * module's column UserName) name nothing: they count only for a name that no statement writes.
     */
    public static void registerNames(String sql) {
        Matcher text = TEXT.matcher(sql);
        StringBuffer statements = new StringBuffer();
        while (text.find()) {
            register(text.group(), TEXT_NAMES);
            text.appendReplacement(statements, " ");
        }
        text.appendTail(statements);
        register(statements.toString(), NAMES);
    }

    private static void register(String sql, Map<String, String> names) {
        Matcher m = WORD.matcher(sql);
        while (m.find()) {
            String w = m.group();
            if (!w.equals(w.toLowerCase())) {
                names.putIfAbsent(w.toLowerCase(), w);
            }
        }
    }

    /** A name as the schema writes it; a column unknown to the schema files in upper case. */
    public static String displayName(String lowerName, boolean column) {
        String n = NAMES.getOrDefault(lowerName.toLowerCase(), TEXT_NAMES.get(lowerName.toLowerCase()));
        return n != null ? n : column ? lowerName.toUpperCase() : lowerName;
    }

    /** Forgets a table's definition, after the table was altered or dropped. */
    public static void removeTableDefinition(String tableName) {
        TABLES.remove(tableName.toLowerCase());
    }

    /** The definition of the table, or null where the database has no such table. */
    public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        if (tableName == null) {
            return null;
        }
        TableDefinition td = TABLES.get(tableName.toLowerCase());
        if (td != null) {
            return td;
        }
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            td = read(c, tableName);
        } catch (SQLException e) {
            throw new MetaDataException("definition of table " + tableName + " can't be read: " + e.getMessage(), e);
        }
        if (td != null) {
            TABLES.put(tableName.toLowerCase(), td);
        }
        return td;
    }

    private static TableDefinition read(Connection c, String tableName) throws SQLException {
        TableDefinition td = new TableDefinition();
        td.setTableName(displayName(tableName, false));
        List<String[]> declared = new ArrayList<>();
        String lower = tableName.toLowerCase();
        try (PreparedStatement ps = c.prepareStatement("SELECT column_name, data_type, character_maximum_length, is_nullable,"
                + " column_default, numeric_precision, is_identity, pg_get_serial_sequence(table_name, column_name),"
                + " col_description(to_regclass(table_name)::oid, ordinal_position::int)"
                + " FROM information_schema.columns WHERE table_schema = current_schema() AND table_name = ? ORDER BY ordinal_position")) {
            ps.setString(1, lower);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ColumnDefinition cd = new ColumnDefinition();
                    cd.setTableName(td.getTableName());
                    cd.setColumnName(displayName(rs.getString(1), true));
                    setType(cd, rs.getString(2));
                    // Text the code takes as resource keys is NCHAR in the data dictionary: the column's comment says so.
                    if ("NCHAR".equals(rs.getString(9))) {
                        cd.setDataType("NCHAR");
                    }
                    // A reference the data dictionary joins by but the database does not enforce: "REFERENCES Table(COLUMN)".
                    Matcher ref = REFERENCE.matcher(String.valueOf(rs.getString(9)));
                    if (ref.matches()) {
                        declared.add(new String[]{cd.getColumnName(), ref.group(1), ref.group(2)});
                    }
                    cd.setMaxLength(rs.getObject(3) == null ? -1 : rs.getInt(3));
                    cd.setNullable("YES".equals(rs.getString(4)));
                    String def = rs.getString(5);
                    cd.setPrecision(rs.getInt(6));
                    String sequence = rs.getString(8);
                    if (sequence != null || "YES".equals(rs.getString(7))) {
                        cd.setUniqueValueGeneration(new UniqueValueGeneration(sequence));
                    } else if (def != null) {
                        cd.setDefaultValue(defaultValue(def, cd.getDataType()));
                    }
                    td.addColumnDefinition(cd);
                }
            }
        }
        if (td.getColumnList().isEmpty()) {
            return null;
        }
        try (PreparedStatement ps = c.prepareStatement("SELECT a.attname, c.conname FROM pg_constraint c"
                + " JOIN unnest(c.conkey) WITH ORDINALITY k(n, i) ON true"
                + " JOIN pg_attribute a ON a.attrelid = c.conrelid AND a.attnum = k.n"
                + " WHERE c.contype = 'p' AND c.conrelid = to_regclass(?) ORDER BY k.i")) {
            ps.setString(1, lower);
            try (ResultSet rs = ps.executeQuery()) {
                PrimaryKeyDefinition pk = null;
                while (rs.next()) {
                    if (pk == null) {
                        pk = new PrimaryKeyDefinition();
                        pk.setName(rs.getString(2));
                        pk.setTableName(td.getTableName());
                    }
                    pk.addColumnName(displayName(rs.getString(1), true));
                    td.getColumnDefinitionByName(rs.getString(1)).setKey(true);
                }
                td.setPrimaryKey(pk);
            }
        }
        try (PreparedStatement ps = c.prepareStatement("SELECT c.conname, m.relname, a.attname, b.attname, c.confdeltype FROM pg_constraint c"
                + " JOIN pg_class m ON m.oid = c.confrelid"
                + " JOIN unnest(c.conkey, c.confkey) WITH ORDINALITY k(l, r, i) ON true"
                + " JOIN pg_attribute a ON a.attrelid = c.conrelid AND a.attnum = k.l"
                + " JOIN pg_attribute b ON b.attrelid = c.confrelid AND b.attnum = k.r"
                + " WHERE c.contype = 'f' AND c.conrelid = to_regclass(?) ORDER BY c.conname, k.i")) {
            ps.setString(1, lower);
            try (ResultSet rs = ps.executeQuery()) {
                ForeignKeyDefinition fk = null;
                while (rs.next()) {
                    if (fk == null || !fk.getName().equals(rs.getString(1))) {
                        fk = new ForeignKeyDefinition();
                        fk.setName(rs.getString(1));
                        fk.setMasterTableName(displayName(rs.getString(2), false));
                        fk.setSlaveTableName(td.getTableName());
                        String del = rs.getString(5);
                        fk.setConstraints("c".equals(del) ? ForeignKeyDefinition.ON_DELETE_CASCADE
                                : "n".equals(del) ? ForeignKeyDefinition.ON_DELETE_SET_NULL : ForeignKeyDefinition.ON_DELETE_RESTRICT);
                        td.addForeignKey(fk);
                    }
                    addReference(fk, td.getColumnDefinitionByName(rs.getString(3)), displayName(rs.getString(4), true));
                }
            }
        }
        for (String[] d : declared) {
            ForeignKeyDefinition fk = new ForeignKeyDefinition();
            fk.setName(td.getTableName() + "_" + d[0] + "_REF");
            fk.setMasterTableName(displayName(d[1], false));
            fk.setSlaveTableName(td.getTableName());
            fk.setConstraints(ForeignKeyDefinition.ON_DELETE_RESTRICT);
            td.addForeignKey(fk);
            addReference(fk, td.getColumnDefinitionByName(d[0]), displayName(d[2], true));
        }
        return td;
    }

    private static void addReference(ForeignKeyDefinition fk, ColumnDefinition local, String masterColumn) {
        ForeignKeyColumnDefinition col = new ForeignKeyColumnDefinition();
        col.setLocalColumnDefinition(local);
        ColumnDefinition ref = new ColumnDefinition();
        ref.setTableName(fk.getMasterTableName());
        ref.setColumnName(masterColumn);
        col.setReferencedColumnDefinition(ref);
        fk.addForeignKeyColumns(col);
    }

    private static void setType(ColumnDefinition cd, String pgType) {
        switch (pgType) {
            case "character varying":
            case "text":
            case "character":
                cd.setDataType("CHAR");
                cd.setSQLType(Types.VARCHAR);
                break;
            case "bigint":
                cd.setDataType("BIGINT");
                cd.setSQLType(Types.BIGINT);
                break;
            case "integer":
            case "smallint":
                cd.setDataType("INTEGER");
                cd.setSQLType(Types.INTEGER);
                break;
            case "boolean":
                cd.setDataType("BOOLEAN");
                cd.setSQLType(Types.BOOLEAN);
                break;
            case "double precision":
                cd.setDataType("DOUBLE");
                cd.setSQLType(Types.DOUBLE);
                break;
            case "real":
                cd.setDataType("FLOAT");
                cd.setSQLType(Types.FLOAT);
                break;
            case "numeric":
                cd.setDataType("DECIMAL");
                cd.setSQLType(Types.DECIMAL);
                break;
            case "date":
                cd.setDataType("DATE");
                cd.setSQLType(Types.DATE);
                break;
            case "bytea":
                cd.setDataType("BLOB");
                cd.setSQLType(Types.BLOB);
                break;
            default:
                if (pgType.startsWith("timestamp")) {
                    cd.setDataType("TIMESTAMP");
                    cd.setSQLType(Types.TIMESTAMP);
                } else {
                    cd.setDataType(pgType.toUpperCase());
                    cd.setSQLType(Types.OTHER);
                }
        }
    }

    /** A constant column default ('text'::character varying, 0, false ...) as a value; an expression stays unread. */
    private static Object defaultValue(String def, String type) {
        String d = def.replaceAll("::[a-z ]+(\\[\\])?$", "");
        if (d.startsWith("'") && d.endsWith("'")) {
            return convert(d.substring(1, d.length() - 1).replace("''", "'"), type);
        }
        if (d.matches("-?[0-9.]+|true|false")) {
            return convert(d, type);
        }
        return null;
    }

    /** A value given as text, in the Java type of the column's data type. */
    public static Object convert(String value, String type) {
        if (value == null || type == null) {
            return value;
        }
        switch (type.toUpperCase()) {
            case "INTEGER":
            case "TINYINT":
                return Integer.valueOf(value.trim());
            case "BIGINT":
                return Long.valueOf(value.trim());
            case "BOOLEAN":
                return Boolean.valueOf(value.trim()) || "1".equals(value.trim());
            case "DOUBLE":
                return Double.valueOf(value.trim());
            case "FLOAT":
                return Float.valueOf(value.trim());
            case "DECIMAL":
                return new java.math.BigDecimal(value.trim());
            default:
                return value;
        }
    }
}
