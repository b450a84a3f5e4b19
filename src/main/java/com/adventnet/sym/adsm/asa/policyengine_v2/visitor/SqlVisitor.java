/*
 * Translates a policy expression tree into a persistence-layer SelectQuery over a base table by
 * visiting each node. Json paths become plain columns or derived sub-query columns, values and
 * functions become comparison operands, and unary and binary operators combine them into Criteria.
 * getSelectQuery starts the walk and selects the base table's UNIQUE_ID, so the query returns the
 * matching base rows. Paths that cross array or filter properties join mapping tables and group
 * per parent UNIQUE_ID, and comparisons on such derived columns become UNIQUE_ID tests against a
 * sub-query. baseTable is swapped while filter expressions are visited, and two counters name
 * derived columns and case expressions; these are plain fields with no locking.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.visitor;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.core.ApiNameResolver;
import com.adventnet.sym.adsm.asa.policyengine.core.Property;
import com.adventnet.sym.adsm.asa.policyengine.core.PropertyColumnMapper;
import com.adventnet.sym.adsm.asa.policyengine.core.TableMappingResolver;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.BinaryExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.Expr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.FunctionExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.JsonPathExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.Operator;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.UnaryExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.ValueExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.functions.FunctionDefinition;
import com.adventnet.sym.adsm.asa.policyengine_v2.functions.FunctionDefinitions;
import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.Token;
import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.TokenType;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SqlVisitor implements Visitor<Object> {
    /**
     * Table whose UNIQUE_ID the criteria are tied to; it is not final because visitJsonPathExpr
     * replaces it with the joined table while a filter expression is visited, then puts it back.
     */
    private String baseTable;
    /**
     * Maps a json path alias to the table that path starts from; a path whose alias has no
     * non-empty table here makes visitJsonPathExpr throw.
     */
    private final Map<String, String> aliasTableMapping;
    /**
     * Maps an alias to extra criteria: they become the criteria of that alias's path sub-query,
     * and getSelectQuery(expr, alias) ANDs them into the outer query.
     */
    private final Map<String, Criteria> aliasCriteriaMapping;
    /**
     * Read once per instance; on MSSQL, visitFunctionExpr prefixes function names with the dbo.
     * schema.
     */
    private final boolean isMssqlDB = "MSSQL".equalsIgnoreCase(CommonUtil.getDBServerName());
    /**
     * Counters behind the DE and CE_ name suffixes, so each derived column and case expression
     * built by one instance gets a distinct alias.
     */
    private long derivedColumnCount = 0;
    private long caseExpressionCount = 0;

    public SqlVisitor(String table) {
        // Starts with empty alias maps, so any json path that carries an alias fails in
        // visitJsonPathExpr.
        this(table, new HashMap<>(), new HashMap<>());
    }

    public SqlVisitor(String table, Map<String, String> aliasTableMapping, Map<String, Criteria> aliasCriteriaMapping) {
        // The maps are kept as the caller passed them, so later changes the caller makes to them
        // are seen by this visitor.
        this.baseTable = table;
        this.aliasTableMapping = aliasTableMapping;
        this.aliasCriteriaMapping = aliasCriteriaMapping;
    }

    /**
     * The root of the tree must evaluate to a Criteria, otherwise the cast throws
     * ClassCastException; the base table's UNIQUE_ID is the only select column.
     */
    public SelectQuery getSelectQuery(Expr expr)  {
        SelectQuery sq = new SelectQueryImpl(Table.getTable(this.baseTable));
        var queryCriteria = (Criteria) expr.accept(this);

        sq.setCriteria(queryCriteria);
        sq.addSelectColumn(new Column(this.baseTable, "UNIQUE_ID"));
        return sq;
    }

    /**
     * Builds the query for expr, then ANDs in the alias's criteria; an alias with no entry gives
     * null, which setCriteria ignores, leaving the query unchanged.
     */
    public SelectQuery getSelectQuery(Expr expr, String alias) {
        var sq = this.getSelectQuery(expr);
        var uniqueIdCriteria = this.aliasCriteriaMapping.get(alias);
        this.setCriteria(sq, uniqueIdCriteria);
        return sq;
    }

    /**
     * NOT negates the operand's Criteria; EXISTS needs a Column operand and goes to processOp with
     * no value. Any other unary operator throws.
     */
    @Override
    public Object visitUnaryExpr(UnaryExpr expr) {
        Operator op = expr.getOperation();
        var left = expr.getExpr().accept(this);
        if (op.equals(Operator.NOT)) {
            return this.checkValueIsType(left, Criteria.class).negate();
        }
        if (op.getOp().equals(Token.EXISTS)) {
            return this.processOp(this.checkValueIsType(left, Column.class), null, op);
        }
        throw new RuntimeException("Operator " + op + " not implemented for unary expr.");
    }

    @Override
    public Object visitBinaryExpr(BinaryExpr expr) {
        var left = expr.getLeft().accept(this);
        Operator op = expr.getOperation();

        Object right = null;
        if (expr.getRight() != null) {
            right = expr.getRight().accept(this);
        }
        // AND and OR need Criteria on both sides; every other operator treats the left as a Column
        // and the right as the value, which may be a literal, an array, a function or a derived
        // column.
        if (op == Operator.AND || op == Operator.OR) {
            Criteria lhs = this.checkValueIsType(left, Criteria.class);
            var rhs = this.checkValueIsType(right, Criteria.class);
            if (op.equals(Operator.AND)) {
                return lhs.and(rhs);
            }
            return lhs.or(rhs);
        }
        return this.processOp(this.checkValueIsType(left, Column.class), right, op);
    }

    /**
     * Null passes the cast and comes back as null; any other mismatch is rethrown with both types
     * named.
     */
    private <T> T checkValueIsType(Object value, Class<T> clazz) {
        try {
            return clazz.cast(value);
        } catch (ClassCastException e) {
            throw new RuntimeException("BUG: Expected value of type " + clazz + " but got type " + value.getClass(), e);
        }
    }

    /**
     * Builds the criteria for one comparison. For a plain column it is column op value, or the
     * non-empty test for EXISTS. When operand or value is a derived column, the comparison moves
     * into the sub-query and the result compares base UNIQUE_ID with comparator 8, the code IN
     * maps to, against a sub-query of base ids. Example: an array path compared with EQUALS "x"
     * gains path = "x" inside its sub-query, and the outer criteria tests base UNIQUE_ID with
     * comparator 8 against that sub-query.
     */
    private Criteria processOp(Column operand, Object value, Operator op) {
        TokenType opType = op.getOp().type;
        var uniqColumn = Column.getColumn(this.baseTable, "UNIQUE_ID");
        int mickeyComparator = opTypeToComparator(opType);
        // Only EQUAL_IGNORE_CASE and CONTAINS compare without regard to case; every other operator
        // is case sensitive.
        boolean caseSensitive = opType != TokenType.EQUAL_IGNORE_CASE && opType != TokenType.CONTAINS;
        if (operand instanceof DerivedColumn) {
            var sq = (SelectQuery) ((DerivedColumn) operand).getSubQuery();
            // The first table of the sub-query is its root; whether it equals baseTable decides
            // below if the sub-query must be joined back to the base table.
            String operandBaseTable = ((Table) sq.getTableList().get(0)).getTableName();
            Column selectColumn = sq.getSelectColumn(0);
            if (opType != TokenType.EXISTS) {
                // The comparison is placed inside the sub-query and ANDed with the criteria it
                // already has.
                this.setCriteria(sq, new Criteria(selectColumn, value, mickeyComparator, caseSensitive));
            } else {
                this.setCriteria(sq, createCriteriaForOperatorExists(selectColumn));
            }
            // Both sides are derived columns: createDerivedColumnForValue merges the two
            // sub-queries into one sub-query of base ids.
            if (value instanceof DerivedColumn) {
                value = createDerivedColumnForValue(operand, (DerivedColumn) value, mickeyComparator);
                return new Criteria(uniqColumn, value, 8);
            }
            if (!operandBaseTable.equalsIgnoreCase(this.baseTable)) {
                // Join the operand's table to the base table so that the sub-query
                // selects the base table rows that have matching operand rows.
                SelectQuery temp = new SelectQueryImpl(Table.getTable(this.baseTable));
                Criteria crossJoinCrit = new Criteria(uniqColumn, uniqColumn, 0);
                temp.addJoin(new Join(this.baseTable, operandBaseTable, crossJoinCrit, 2));
                temp.addSelectColumn(uniqColumn);
                // The operand's criteria, including the comparison just added, move to the new
                // outer sub-query, and its joins follow so the operand's tables stay reachable.
                this.setCriteria(temp, sq.getCriteria());

                for (Join join : sq.getJoins()) {
                    temp.addJoin(join);
                }

                // The operand sub-query's grouping and having test are kept, with the base
                // UNIQUE_ID added, so an ANY, ALL or NONE having test is still applied.
                GroupByClause groupByClause = sq.getGroupByClause();
                List<Column> groupByColumns = groupByClause.getGroupByColumns();
                groupByColumns.add(uniqColumn);
                temp.setGroupByClause(new GroupByClause(groupByColumns, groupByClause.getCriteriaForHavingClause()));

                return new Criteria(uniqColumn, createDerivedColumn(temp), 8);
            } else {
                // Same root table: the single select column is replaced by the base UNIQUE_ID so
                // the operand sub-query itself can serve as the id list.
                sq.removeSelectColumn(0);
                sq.addSelectColumn(uniqColumn);
                return new Criteria(uniqColumn, operand, 8);
            }
        } else if (value instanceof DerivedColumn) {
            value = createDerivedColumnForValue(operand, (DerivedColumn) value, mickeyComparator);
            return new Criteria(uniqColumn, value, 8);
        } else if (opType == TokenType.EXISTS) {
            return this.createCriteriaForOperatorExists(operand);
        }
        return new Criteria(operand, value, mickeyComparator, caseSensitive);
    }

    /**
     * Creates criteria of the form 'column has a non-null value' (and, for strings, a value other than "").
     * @param column The column param
     * @return criteria
     */
    private Criteria createCriteriaForOperatorExists(Column column) {
        Criteria criteria;
        // Comparator 1 is the code NOT_EQUALS maps to, so this starts as column not equal to null.
        criteria = new Criteria(column, null, 1);
        int columnType = column.getType();
        // Boolean, integer and array columns need only the null test; VARCHAR also excludes "",
        // and every other type throws.
        switch (columnType) {
            case Types.BOOLEAN:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.ARRAY:
                // do nothing
                break;
            case Types.VARCHAR:
                criteria = criteria.and(new Criteria(column, "", 1));
                break;
            default:
                throw new RuntimeException("Unsupported column type used with operator 'exists'.");
        }
        return criteria;
    }

    /**
     * Merges a value sub-query with the operand into one sub-query that selects UNIQUE_IDs grouped
     * per id and keeps rows where the operand compares with the value's select column by
     * compareOp. Three cases: an operand sub-query rooted at the base table, an operand sub-query
     * rooted elsewhere, where the value side is expected to be rooted at the base table, and a
     * plain column operand.
     */
    private Column createDerivedColumnForValue(Column operand, DerivedColumn value, int compareOp) {
        SelectQuery valueSubQuery = (SelectQuery) value.getSubQuery();
        String valueBaseTable = ((Table) valueSubQuery.getTableList().get(0)).getTableName();
        Column valueSelectColumn = valueSubQuery.getSelectColumn(0);
        if (operand instanceof DerivedColumn) {
            SelectQuery operandQuery = (SelectQuery) ((DerivedColumn) operand).getSubQuery();
            Column operandSelectCol = operandQuery.getSelectColumn(0);
            String operandBaseTable = ((Table) operandQuery.getTableList().get(0)).getTableName();
            if (operandBaseTable.equalsIgnoreCase(this.baseTable)) {
                // Works on a clone of the operand sub-query, whose only select column is then
                // replaced by UNIQUE_ID.
                SelectQuery sq = (SelectQuery) operandQuery.clone();
                assert sq.getSelectColumns().size() == 1;
                sq.removeSelectColumn(0);
                Criteria crossJoinCrit = new Criteria(operandSelectCol, operandSelectCol, 0);
                sq.addJoin(new Join(operandBaseTable, valueBaseTable, crossJoinCrit, 2));

                // The value sub-query's joins are appended so its select column's table is
                // reachable from the merged query.
                for (Join join : valueSubQuery.getJoins()) {
                    sq.addJoin(join);
                }
                sq.addSelectColumn(Column.getColumn(operandBaseTable, "UNIQUE_ID"));
                sq.setGroupByClause(new GroupByClause(Collections.singletonList(Column.getColumn(operandBaseTable, "UNIQUE_ID")), null));
                this.setCriteria(sq, new Criteria(operandSelectCol, valueSelectColumn, compareOp));
                return createDerivedColumn(sq);
            } else {
                // The value query becomes the outer one and the operand's joins are added to it;
                // this assert is checked only when assertions are enabled.
                assert valueBaseTable.equalsIgnoreCase(this.baseTable);
                SelectQuery sq = (SelectQuery) valueSubQuery.clone();
                sq.addSelectColumn(Column.getColumn(this.baseTable, "UNIQUE_ID"));
                Criteria crossJoinCrit = new Criteria(operandSelectCol, operandSelectCol, 0);
                sq.addJoin(new Join(this.baseTable, operandBaseTable, crossJoinCrit, 2));
                for (Join join : operandQuery.getJoins()) {
                    sq.addJoin(join);
                }
                sq.setGroupByClause(new GroupByClause(Collections.singletonList(Column.getColumn(this.baseTable, "UNIQUE_ID")), null));

                this.setCriteria(sq, new Criteria(operandSelectCol, valueSelectColumn, compareOp));
                return createDerivedColumn(sq);
            }
        } else {
            // A plain operand's own table alias becomes the root of the merged sub-query.
            String operandBaseTable = operand.getTableAlias();
            SelectQuery sq = new SelectQueryImpl(Table.getTable(operandBaseTable));
            Criteria crossJoinCrit = new Criteria(operand, operand, 0);
            sq.addJoin(new Join(operandBaseTable, valueBaseTable, crossJoinCrit, 2));
            for (Join join : valueSubQuery.getJoins()) {
                sq.addJoin(join);
            }
            sq.addSelectColumn(Column.getColumn(operandBaseTable, "UNIQUE_ID"));
            sq.setGroupByClause(new GroupByClause(Collections.singletonList(Column.getColumn(operandBaseTable, "UNIQUE_ID")), null));

            // The value sub-query's criteria are carried over first, then the comparison is ANDed
            // on top.
            this.setCriteria(sq, valueSubQuery.getCriteria());
            this.setCriteria(sq, new Criteria(operand, valueSelectColumn, compareOp));
            return createDerivedColumn(sq);
        }
    }

    /**
     * Maps a token type to the comparator code Criteria takes: EMPTY, IS and EQUAL_IGNORE_CASE
     * share the code of EQUALS, and IN and EXISTS share 8, the code processOp uses for its
     * UNIQUE_ID sub-query tests. Unknown types throw.
     */
    private int opTypeToComparator(TokenType type) {
        return switch (type) {
            case EQUALS, EMPTY, IS, EQUAL_IGNORE_CASE -> 0;
            case LESS_THAN -> 7;
            case LESS_OR_EQUAL -> 6;
            case GREATER_THAN -> 5;
            case GREATER_OR_EQUAL -> 4;
            case IN, EXISTS -> 8;
            case NOT_EQUALS -> 1;
            case CONTAINS -> 18;
            case STARTS_WITH -> 16;
            case ENDS_WITH -> 17;
            default -> throw new RuntimeException("Unsupported operator " + type);
        };
    }

    /**
     * Adds the two joins leading from baseTable through its mapping table to the table that
     * propertyName references, and returns that table so the path walk continues from it. The
     * property's aliasFrom names an API that is resolved to a table, and TableMappingResolver
     * supplies the mapping table and the positions of its base and foreign columns. Each missing
     * mapping or lookup failure throws a RuntimeException.
     */
    private String createJoin(SelectQuery sq, String baseTable, String propertyName) {
        Property property = new PropertyColumnMapper().getPropertyFromTable(baseTable, propertyName);
        if (property == null || property.getAliasFrom() == null || property.getAliasFrom().isEmpty()) {
            throw new RuntimeException("No mapping found for " + propertyName + " in table " + baseTable);
        }

        String refTable;
        try {
            refTable = ApiNameResolver.INSTANCE.getTableName(property.getAliasFrom());
        } catch (DataAccessException e) {
            throw new RuntimeException("error while resolving api name " + property.getAliasFrom(), e);
        }

        if (refTable == null || refTable.isEmpty()) {
            throw new RuntimeException(propertyName + " does not have a valid alias from.");
        }

        // create joins
        TableMappingResolver.TableMapping map;
        try {
            TableMappingResolver tableMappingResolver = new TableMappingResolver();
            map = tableMappingResolver.getTableMapping(baseTable, refTable);
        } catch (DataAccessException e) {
            throw new RuntimeException(String.format("error while resolving table mappings for %s & %s", baseTable, refTable), e);
        }

        String mapTable = map.getMappingTable();
        int refColumnIdx = map.getForeignColumnIdx();
        int baseColumnIdx = map.getBaseColumnIdx();

        TableDefinition tableDefinition;
        try {
            tableDefinition = MetaDataUtil.getTableDefinitionByName(mapTable);
        } catch (MetaDataException e) {
            throw new RuntimeException(String.format("error getting table definition for maptable %s", mapTable), e);
        }

        List<ColumnDefinition> columns = tableDefinition.getColumnList();
        // The mapping positions are 1-based, so a position of 1 picks the first column of the
        // mapping table's definition.
        String refColumnName = columns.get(refColumnIdx - 1).getColumnName();
        String baseColumnName = columns.get(baseColumnIdx - 1).getColumnName();

        // Base UNIQUE_ID joins the mapping table's base column, and the mapping table's foreign
        // column joins the referenced table's UNIQUE_ID.
        sq.addJoin(new Join(baseTable, mapTable, new String[]{"UNIQUE_ID"}, new String[]{baseColumnName}, 1));
        sq.addJoin(new Join(mapTable, refTable, new String[]{refColumnName}, new String[]{"UNIQUE_ID"}, 1));
        return refTable;
    }

    /**
     * ANDs criteria into whatever sq already has, so repeated calls accumulate; null criteria
     * changes nothing.
     */
    private void setCriteria(SelectQuery sq, Criteria criteria) {
        if (criteria == null) return;
        Criteria oldCriteria = sq.getCriteria();
        if (oldCriteria != null) {
            criteria = criteria.and(oldCriteria);
        }
        sq.setCriteria(criteria);
    }

    /**
     * Resolves a json path either to a plain column of the base table or, when the path
     * crosses array or filter properties, to a derived column over a grouped sub-query.
     * @param jsonPath jsonpath expr
     * @return column or derived column for this jsonpath.
     */
    @Override
    public Object visitJsonPathExpr(JsonPathExpr jsonPath) {
        Criteria havingClause = null;
        String alias = jsonPath.getAlias();

        // for providing alias, the base table must be mapped to the alias previously
        if (alias != null && StringUtils.isEmpty(this.aliasTableMapping.get(alias))) {
            throw new RuntimeException("No base table found for alias " + alias);
        }

        // for the alias, get its unique id criteria
        var uniqueIdCriteria = this.aliasCriteriaMapping.get(alias);
        // With an alias, the walk starts from that alias's table instead of baseTable.
        String currentTable = this.aliasTableMapping.getOrDefault(alias, this.baseTable);
        // walk the condensed path, joining tables for array and filter properties
        List<GroupByColumn> groupByColumns = new ArrayList<>();
        SelectQuery sq = new SelectQueryImpl(Table.getTable(currentTable));

        List<JsonPathExpr.Property> path = jsonPath.getCondensedPath();
        for (int i=0; i<path.size(); i++) {
            JsonPathExpr.Property property = path.get(i);
            switch (property.type()) {
                case ARRAY -> {
                    // Each array step groups by the parent table's UNIQUE_ID before moving to the
                    // joined table, so one result row stands for one parent.
                    groupByColumns.add(new GroupByColumn(Column.getColumn(currentTable, "UNIQUE_ID"), false));
                    currentTable = this.createJoin(sq, currentTable, property.getName());

                    // only set having in case of trailing property
                    if (i == path.size()-1) {
                        // Comparator 5 is the code GREATER_THAN maps to: a path ending in an array
                        // property holds when the parent has more than zero joined rows.
                        havingClause = new Criteria(Column.getColumn(currentTable, "UNIQUE_ID").count(), 0, 5);
                    }
                }
                case FILTER -> {
                    Expr expr = property.getFilterExpr();
                    groupByColumns.add(new GroupByColumn(Column.getColumn(currentTable, "UNIQUE_ID"), false));
                    currentTable = this.createJoin(sq, currentTable, property.getName());

                    // baseTable is set to the joined table while the filter is visited, so the
                    // filter's own paths and UNIQUE_ID columns resolve against it, then restored.
                    var temp = this.baseTable;
                    this.baseTable = currentTable;
                    Criteria critieria = this.checkValueIsType(expr.accept(this), Criteria.class);
                    this.baseTable = temp;

                    // having should be case expr
                    CaseExpression caseExpression = new CaseExpression("CE_" + caseExpressionCount++);
                    // The having test counts rows whose case condition holds: ANY needs that count
                    // to differ from zero, ALL needs zero rows where the filter is false, NONE
                    // needs zero rows where it is true.
                    switch (property.getFilterOp().type) {
                        case ANY -> {
                            caseExpression.addWhen(critieria, 1);
                            havingClause = new Criteria(caseExpression.count(), 0, 1);
                        }
                        case ALL -> {
                            // we need all to be true, so nowhere false
                            caseExpression.addWhen(critieria.negate(), 1);
                            havingClause = new Criteria(caseExpression.count(), 0, 0);
                        }
                        case NONE -> {
                            // nowhere true
                            caseExpression.addWhen(critieria, 1);
                            havingClause = new Criteria(caseExpression.count(), 0, 0);
                        }
                    }

                    // a filter must be the last property of the path
                    if (i != path.size()-1) {
                        throw new RuntimeException("Filters expressions cannot have trailing property.");
                    }
                }
                default -> {
                    // trailing property is simple, do nothing right now
                }
            }
        }

        // An empty path throws IndexOutOfBoundsException here.
        JsonPathExpr.Property lastProperty = path.get(path.size() - 1);
        // Paths ending in an array or filter select the base UNIQUE_ID; only a simple trailing
        // property selects its mapped column.
        Column column = Column.getColumn(this.baseTable, "UNIQUE_ID");
        if (lastProperty.type() == JsonPathExpr.PropertyType.SIMPLE) {
            column = this.createColumn(currentTable, lastProperty.getName());
            // quirk: if no joins were created, return base table column
            if (this.baseTable.equalsIgnoreCase(currentTable)) {
                return column;
            }
        }

        // Marked ARRAY, which createCriteriaForOperatorExists accepts with only the null test.
        column.setType(Types.ARRAY);
        sq.addSelectColumn(column);
        // The alias criteria are set directly; the sub-query has no criteria before this point.
        sq.setCriteria(uniqueIdCriteria);
        sq.setGroupByClause(new GroupByClause(groupByColumns, havingClause));
        return createDerivedColumn(sq);
    }

    /**
     * Looks up the property's column and sets its SQL type from the property type, ignoring case;
     * other property types leave the type unset here.
     */
    private Column createColumn(String tableName, String propertyName) {
        Property property = new PropertyColumnMapper().getPropertyFromTable(tableName, propertyName);
        if (property == null || property.getColumnName() == null || property.getColumnName().isEmpty()) {
            throw new RuntimeException("No mapping found for " + propertyName + " in table " + tableName);
        }
        Column column = Column.getColumn(tableName, property.getColumnName());
        switch (property.getPropertyType().toLowerCase()) {
            case "string" -> column.setType(Types.VARCHAR);
            case "long", "integer" -> column.setType(Types.BIGINT);
            case "boolean" -> column.setType(Types.BOOLEAN);
        }
        return column;
    }

    /**
     * Replaces each argument in the expression's own list with its visited form, then builds the
     * call from the function definition's SQL name and return type, prefixing dbo. on MSSQL.
     */
    @Override
    public Object visitFunctionExpr(FunctionExpr functionExpr) {
        String name = functionExpr.getName();
        List<Object> args = functionExpr.getArguments();
        args.replaceAll(o -> ((Expr)o).accept(this));
        FunctionDefinition functionDef = FunctionDefinitions.getFunctionDef(name);
        String functionName = functionDef.getName();
        if (this.isMssqlDB) {
            functionName = "dbo." + functionName;
        }
        Column function = Column.createFunction(functionName, args.toArray(new Object[0]));
        function.setType(functionDef.getReturnType());
        return function;
    }

    /**
     * Nested expressions are visited, lists become arrays so they can serve as IN values, and
     * other literals pass through unchanged.
     */
    @Override
    public Object visitValueExpr(ValueExpr valueExpr) {
        Object value = valueExpr.getValue();
        if (value instanceof Expr) {
            return ((Expr) value).accept(this);
        }
        if (value instanceof List) {
            return ((List) value).toArray();
        }
        return value;
    }

    /**
     * Names follow the instance counter, as DE0, DE1 and so on, so nested sub-queries built by one
     * visitor do not share an alias.
     */
    private DerivedColumn createDerivedColumn(SelectQuery sq) {
        return new DerivedColumn("DE" + derivedColumnCount++, sq);
    }
}
