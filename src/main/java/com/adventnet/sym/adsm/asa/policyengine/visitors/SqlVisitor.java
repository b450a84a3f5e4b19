/*
 * Translates a parsed policy expression tree into a SelectQuery by visiting its nodes and building
 * up shared state in a VisitorContext. Operand visits resolve a property to a table column,
 * walking through mapping-table joins for array properties. Condition visits then place the
 * compared value beside that column. The operator visit turns column and value into a criteria
 * stored as WHERE or HAVING, or into a join when the value is itself a column. And, Or and Not
 * nodes combine or negate whatever criteria their children leave in the context, filtered arrays
 * become grouped subqueries built in a fresh context, and getQuery assembles the outer query from
 * the final context.
 */
package com.adventnet.sym.adsm.asa.policyengine.visitors;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.ast.AndGroup;
import com.adventnet.sym.adsm.asa.policyengine.ast.ArrayOperand;
import com.adventnet.sym.adsm.asa.policyengine.ast.AstNode;
import com.adventnet.sym.adsm.asa.policyengine.ast.Condition;
import com.adventnet.sym.adsm.asa.policyengine.ast.FilterCondition;
import com.adventnet.sym.adsm.asa.policyengine.ast.Function;
import com.adventnet.sym.adsm.asa.policyengine.ast.NotExpression;
import com.adventnet.sym.adsm.asa.policyengine.ast.Operand;
import com.adventnet.sym.adsm.asa.policyengine.ast.OrGroup;
import com.adventnet.sym.adsm.asa.policyengine.core.ApiNameResolver;
import com.adventnet.sym.adsm.asa.policyengine.core.Property;
import com.adventnet.sym.adsm.asa.policyengine.core.PropertyColumnMapper;
import com.adventnet.sym.adsm.asa.policyengine.core.TableMappingResolver;
import com.adventnet.sym.adsm.asa.policyengine.operators.GroupOperationType;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorAll;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorAny;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorContains;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorEndsWith;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorExists;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorIn;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorIs;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorNone;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorStartsWith;
import com.adventnet.sym.adsm.asa.policyengine.operators.PrimaryOperator;
import com.adventnet.sym.adsm.asa.policyengine.operators.PrimaryOperatorType;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds mutable state between calls: the visits fill the context and getQuery reads it, so the
 * root node must be visited before getQuery is called.
 */
public class SqlVisitor implements Visitor {
  private final static Logger LOGGER = LoggerFactory.getLogger(SqlVisitor.class);
  /**
   * Key column name used on every table the visitor selects, groups on or joins through a mapping
   * table.
   */
  private static final String UNIQUE_ID = "UNIQUE_ID";
  private final TableMappingResolver tableMappingResolver;
  private final PropertyColumnMapper propertyColumnMapper;
  /**
   * Not final because createFilterQuery temporarily replaces it with a fresh context while it
   * compiles a filter subquery, then puts the outer one back.
   */
  private VisitorContext context;
  /**
   * Numbers the derived subquery columns so each filtered array operand visited by this instance
   * gets its own name: subquery_0, subquery_1, and so on.
   */
  private int subQueryCount = 0;

  public SqlVisitor(TableMappingResolver tableMappingResolver, PropertyColumnMapper propertyColumnMapper, VisitorContext visitorContext) {
    this.tableMappingResolver = tableMappingResolver;
    this.propertyColumnMapper = propertyColumnMapper;
    this.context = visitorContext;
  }

  /**
   * Uses new resolver and mapper instances; the given context becomes the one every visit writes
   * into.
   */
  public static SqlVisitor buildDefaultVisitor(VisitorContext visitorContext) {
    return new SqlVisitor(new TableMappingResolver(), new PropertyColumnMapper(), visitorContext);
  }

  /**
   * Builds the subquery for a filtered array. It selects the parent's UNIQUE_ID, grouped by it,
   * from the context's primary table (the array's table), using the context's joins back to the
   * parent. The condition's where criteria goes only inside a CASE that yields 1 per matching row,
   * never into a WHERE, so parents with no matching rows still form a group whose count is 0; that
   * is what lets "none" match them. The operation is lowercased, so "ALL" equals "all"; any other
   * name leaves havingCriteria null.
   */
  @SuppressWarnings("unchecked")
  private SelectQuery getFilterExprQuery(String parentTable, String filterOperation) {
    List<Join> joins = context.getJoins();
    String tableName = context.getPrimaryTableName();
    Criteria whereCriteria = context.getWhereCriteria();
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
    GroupByClause groupByClause;
    CaseExpression caseExpression = new CaseExpression("filterColumn");
    Criteria havingCriteria = null;

    // count the child rows matching the condition (for "all", the rows not matching it) per parent
    switch (filterOperation.toLowerCase()) {
      // For "all" the CASE marks rows that fail the condition, and a count equal to 0 keeps the
      // parent: 3 child rows that all match give 0 failures and pass, while 2 matches out of 3
      // give 1 failure and drop out.
      case "all":
        whereCriteria = whereCriteria.negate();
        caseExpression.addWhen(whereCriteria, 1);
        havingCriteria = new Criteria(caseExpression.count(), 0, 0);
        break;
      // For "any" a matching count greater than 0 keeps the parent; 1 match out of 3 gives count 1
      // and passes.
      case "any":
        caseExpression.addWhen(whereCriteria, 1);
        havingCriteria = new Criteria(caseExpression.count(), 0, 5);
        break;
      // For "none" the same matching count must equal 0.
      case "none":
        caseExpression.addWhen(whereCriteria, 1);
        havingCriteria = new Criteria(caseExpression.count(), 0, 0);
        break;
    }
    // These include the two joins from the array table through the mapping table to the parent,
    // added by createFilterQuery, so the parent's UNIQUE_ID is reachable for grouping.
    for (Join join : joins) {
      selectQuery.addJoin(join);
    }
    GroupByColumn groupByColumn = new GroupByColumn(new Column(parentTable, UNIQUE_ID), false);
    List<GroupByColumn> groupByColumnList = Collections.singletonList(groupByColumn);
    groupByClause = new GroupByClause(groupByColumnList, havingCriteria);
    selectQuery.addSelectColumn(new Column(parentTable, UNIQUE_ID));
    selectQuery.setGroupByClause(groupByClause);
    return selectQuery;
  }

  /**
   * Assembles the outer query from what the visits left in the context: the UNIQUE_ID of the show
   * table (or the primary table), the accumulated where criteria and every collected join. A GROUP
   * BY on that UNIQUE_ID is added only when an array count or group operator produced having
   * criteria, since the HAVING counts child rows per record.
   */
  @Override
  public SelectQuery getQuery() {
    // get the show alias
    String showAlias = this.context.getShowAlias();
    // get the table name for the show alias or just the primary table name
    // if no show property is mentioned
    String tableName = getQueryTableName();
    Criteria whereCriteria = this.context.getWhereCriteria();
    Criteria havingCriteria = this.context.getHavingCriteria();
    List<Join> joins = this.context.getJoins();
    SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
    query.addSelectColumn(new Column(tableName, UNIQUE_ID));
    query.setCriteria(whereCriteria);
    for (Join join : joins) {
      query.addJoin(join);
    }
    if (havingCriteria != null) {
      GroupByColumn groupByColumn = new GroupByColumn(new Column(tableName, UNIQUE_ID), false);
      List<GroupByColumn> groupByColumnList = Collections.singletonList(groupByColumn);
      GroupByClause groupByClause = new GroupByClause(groupByColumnList, havingCriteria);
      query.setGroupByClause(groupByClause);
    }
    return query;

  }

  /**
   * Visits each child in turn and ORs the where criteria and, separately, the having criteria that
   * each child leaves in the context. For example, children leaving where A, having H and where C
   * yield where A OR C with having H; a child that leaves null for one kind is skipped for that
   * kind. Joins added by children are never cleared, so they accumulate across all children.
   */
  @Override
  public void visit(OrGroup orGroup) throws DataAccessException {
    Criteria finalWhereCriteria = null;
    Criteria finalHavingCriteria = null;
    List<AstNode> children = orGroup.getChildren(); // get direct children
    for (int i = 0; i < children.size(); i++) {
      AstNode child = children.get(i);
      child.visit(this); // visit the child
      Criteria whereClause = context.getWhereCriteria(); // got the criteria
      Criteria havingClause = context.getHavingCriteria(); // got the having Criteria
      // Combine the result depending on finalWhereCriteria - null or not
      if (finalWhereCriteria == null) { // the first combination
        finalWhereCriteria = whereClause;
      } else { // now finalWhereCriteria is not null as it stores one result from
                                                                      // the previous visit
        finalWhereCriteria = (whereClause != null) ? finalWhereCriteria.or(whereClause) : finalWhereCriteria;
      }
      if (finalHavingCriteria == null) {
        finalHavingCriteria = havingClause;
      } else {
        finalHavingCriteria = (havingClause != null) ? finalHavingCriteria.or(havingClause) : finalHavingCriteria;
      }
      // Clearing after each child keeps one child's criteria from being read again as the next
      // child's result; an operator that only adds a join leaves nothing here.
      context.setWhereCriteria(null);
      context.setHavingCriteria(null);
    }
    // set the final criteria
    context.setWhereCriteria(finalWhereCriteria);
    context.setHavingCriteria(finalHavingCriteria);
  }

  /**
   * Same accumulation as the OR visit but combined with AND: where A, where B and having H give
   * where A AND B with having H.
   */
  @Override
  public void visit(AndGroup andGroup) throws DataAccessException {
    Criteria finalWhereCriteria = null;
    Criteria finalHavingCriteria = null;
    List<AstNode> children = andGroup.getChildren(); // get direct children
    for (AstNode child : children) {
      child.visit(this); // visit the child
      Criteria whereClause = context.getWhereCriteria(); // got the criteria
      Criteria havingClause = context.getHavingCriteria(); // got the having Criteria
      // Combine the result depending on finalWhereCriteria - null or not
      if (finalWhereCriteria == null) { // the first combination
        finalWhereCriteria = whereClause;
      } else { // now finalWhereCriteria is not null as it stores one result from
                                                                      // the previous visit
      	finalWhereCriteria = (whereClause != null) ? finalWhereCriteria.and(whereClause) : finalWhereCriteria;
      }
      if (finalHavingCriteria == null) {
        finalHavingCriteria = havingClause;
      } else {
        finalHavingCriteria = (havingClause != null) ? finalHavingCriteria.and(havingClause) : finalHavingCriteria;
      }
      // Reset per child for the same reason as in the OR visit.
      context.setWhereCriteria(null);
      context.setHavingCriteria(null);
    }
    // set the final criteria
    context.setWhereCriteria(finalWhereCriteria);
    context.setHavingCriteria(finalHavingCriteria);
  }

  /**
   * The negate flag is on only while the child is visited, so the all, any and none operators
   * inside it flip their own having comparison. Afterwards only the where criteria is negated
   * here, and the having criteria is left as those operators built it. A child that leaves no
   * where criteria is left unchanged.
   */
  @Override
  public void visit(NotExpression notExpression) throws DataAccessException {
    context.setNegate(true);
    notExpression.getChild().visit(this);
    context.setNegate(false);
    Criteria whereCriteria = context.getWhereCriteria();
    if (whereCriteria != null) {
      context.setWhereCriteria(whereCriteria.negate());
    }
  }

  /**
   * Visiting the operand sets the context column and property; the value is then placed in the
   * context for the operator visit that follows, which reads both.
   */
  @Override
  public void visit(Condition condition) throws DataAccessException {
    Operand operand = condition.getOperand();
    Operator operator = condition.getOperator();
    Object value = condition.getValue();
    operand.visit(this); // context.column has been set
    // When the right side is another property, visiting it overwrites the context column. So the
    // left column is saved first, the right column is moved into the value slot, and the left
    // column is restored. For example, a.x = b.y leaves column a.x and value b.y, which the
    // operators turn into a join.
    if (value instanceof Operand) {
      Column oldColumn = context.getColumn();
      ((Operand) value).visit(this);
      context.setValue(context.getColumn());
      context.setColumn(oldColumn);
    } else {
      context.setValue(value);
    }
    operator.visit(this);
  }

  /**
   * An operand without an alias refers to the primary table. An alias is looked up in the
   * context's alias-to-table map, and an alias missing there raises a RuntimeException naming the
   * operand.
   */
  private String getTableNameFromContext(Operand operand) {
    String queryAlias = operand.getQueryAlias();
    String tableName = (queryAlias == null) ? this.context.getPrimaryTableName() : (String) context.getAliasTableMapping().get(queryAlias);
    if (tableName == null) {
      // TODO create custom exception
      throw new RuntimeException("No table name available for operand: " + operand);
    }
    return tableName;
  }

  /**
   * Resolves a plain property to a column of its table, and marks the context as holding a vector
   * operand, which OperatorExists checks before accepting a non-string property.
   */
  @Override
  public void visit(Operand operand) {
    context.setVectorOperand(true);
    String tableName = getTableNameFromContext(operand);
    visitOperandHelper(operand, tableName);
  }

  /**
   * Wraps a primary-table property column in a database function call. The property column is
   * inserted as the first argument ahead of the node's own arguments, so f(p, 2) becomes
   * f(primaryTable.column, 2). The node's return type is set on the resulting column. The primary
   * table is used whatever alias the operand has.
   */
  @Override
  public void visit(Function function) throws DataAccessException {
    List<Object> arguments = function.getArgs();
    String propertyName = function.getPropertyName();
    Property property = propertyColumnMapper.getPropertyFromTable(context.getPrimaryTableName(), propertyName);
    Column propertyColumn = new Column(context.getPrimaryTableName(), property.getColumnName());
    arguments.add(0, propertyColumn);
    Column functionColumn = Column.createFunction(function.getName(), arguments.toArray(new Object[0]));
    functionColumn.setType(function.getReturnType());
    context.setColumn(functionColumn);
  }

  /**
   * Maps the property name to its column through the mapper for the given table, and stores both
   * the property, whose type later operators check, and the column in the context.
   */
  private void visitOperandHelper(Operand operand, String tableName) {
    String operandName = operand.getName();
    Property property = propertyColumnMapper.getPropertyFromTable(tableName, operandName);
    String columnName = property.getColumnName();
    context.setProperty(property);
    context.setColumn(new Column(tableName, columnName));
  }

  /**
   * An array property with a filter condition is compiled into a separate subquery and represented
   * in the context as a derived column; without a filter, the chain of array properties is walked
   * and joined directly.
   */
  @Override
  public void visit(ArrayOperand arrayOperand) throws DataAccessException {
    String operandName = arrayOperand.getName();
    String primaryTableName = getTableNameFromContext(arrayOperand);
    Operand childOperand = arrayOperand.getChild();
    FilterCondition filterCondition = arrayOperand.getFilterCondition();
    context.setVectorOperand(true);
    if(filterCondition != null){
      String filterOperation = filterCondition.getFilterOperation();
      // The property name is turned into an API name for the parent table and then into the
      // array's own table, which becomes the subquery's primary table.
      String operandApi = propertyColumnMapper.getAliasFor(primaryTableName, operandName);
      String operandTable = ApiNameResolver.INSTANCE.getTableName(operandApi);
      SelectQuery subQuery = createFilterQuery(operandTable, filterCondition.getCondition(), primaryTableName, filterOperation);
      // The SQL text is rendered here only for logging; a construction failure is logged and the
      // subquery is still used.
      try {
        String sqlQuery = RelationalAPI.getInstance().getSelectSQL(subQuery);
        LOGGER.info("SQL Query created for subquery {}", sqlQuery);
      } catch (QueryConstructionException e) {
        LOGGER.error("Error in subquery SQL ", e);
      }
      // The placeholder property has type int, not array, so OperatorExists puts its IN criteria
      // into WHERE rather than HAVING.
      context.setProperty(new Property("", "", "int", ""));
      context.setColumn(new DerivedColumn(String.format("subquery_%d", subQueryCount++), subQuery));
      // A filter condition cannot be combined with a child property; this is checked only after
      // the subquery has been built and the counter advanced.
      if(childOperand != null){
        throw new RuntimeException("Cannot have child with filter conditions");
      }
    }else {
      visitArrayOperandHelper(arrayOperand, primaryTableName);
    }
  }

  /**
   * Compiles the filter condition in a fresh context whose primary table is the array's table, so
   * its criteria and joins do not mix with the outer query's. After the condition is visited,
   * joins from the array table through the mapping table to the parent are added. The subquery is
   * then built from that context before the outer context is restored.
   */
  private SelectQuery createFilterQuery(String tableName, AstNode condition, String parentTable, String filterOperation) throws DataAccessException {
    VisitorContext oldContext = this.context;
    this.context = new VisitorContext(tableName);
    condition.visit(this);
    addJoinForTables(tableName, parentTable);
    SelectQuery subQuery = getFilterExprQuery(parentTable, filterOperation);
    try {
      LOGGER.info("SubQuery generated: {}", RelationalAPI.getInstance().getSelectSQL(subQuery) );
    } catch (QueryConstructionException e) {
      LOGGER.error("SubQuery generation Error: ", e);
    }
    this.context = oldContext;
    return subQuery;
  }

  /**
   * Walks a dotted chain one level per call: each array level adds joins from the current table to
   * the array's table, then recurses with that table as the new parent. For a.b.c with a and b
   * arrays, the primary table is joined to a's table, that to b's table, and c is resolved as a
   * column of b's table.
   */
  private void visitArrayOperandHelper(Operand operand, String parentTable) throws DataAccessException {
    String operandName = operand.getName();
    if (operand instanceof ArrayOperand) {
      String operandApi = propertyColumnMapper.getAliasFor(parentTable, operandName);
      String operandTable = ApiNameResolver.INSTANCE.getTableName(operandApi);
      ArrayOperand arrayOperand = (ArrayOperand) operand;
      addJoinForTables(parentTable, operandTable);
      Operand childOperand = arrayOperand.getChild();
      if (childOperand == null) {
        // COUNT over the joined array table's rows, so the enclosing query needs grouping; the
        // array type tells OperatorExists to emit HAVING instead of WHERE.
        Column column = new Column(operandTable, "*");
        context.setColumn(column.count()); // count of the rows in the array table
        context.setProperty(new Property(operandName, "", "array", null));
      } else {
        visitArrayOperandHelper(arrayOperand.getChild(), operandTable);
      }
    } else {
      visitOperandHelper(operand, parentTable);
    }
  }

  /**
   * Links two tables through their mapping table with two joins: base.UNIQUE_ID equals the map
   * column at baseColumnIdx, then the map column at foreignColumnIdx equals foreign.UNIQUE_ID.
   * Mapping columns are addressed by index as the resolver returns them for this table pair. The
   * joins go into the current context, which during a filter subquery is the subquery's own.
   */
  private void addJoinForTables(String baseTable, String foreignTable) throws DataAccessException {
    // get the mapping table between the primary table and the child Table
    final String UNIQUE_COLUMN = "UNIQUE_ID";
    TableMappingResolver.TableMapping map = tableMappingResolver.getTableMapping(baseTable, foreignTable);
    String mapTable = map.getMappingTable();
    int baseColumnIdx = map.getBaseColumnIdx();
    int foreignColumnIdx = map.getForeignColumnIdx();
    Criteria parentCriteria = new Criteria(new Column(baseTable, UNIQUE_COLUMN), new Column(mapTable, baseColumnIdx), 0);
    // create a new join and add it to the context
    this.context.addJoin(new Join(baseTable, mapTable, parentCriteria, 1));
    // the connection between the mapping table and the 'child' table
    Criteria childCriteria = new Criteria(new Column(mapTable, foreignColumnIdx), new Column(foreignTable, UNIQUE_COLUMN), 0);
    // create a new join and add it to the context
    this.context.addJoin(new Join(mapTable, foreignTable, childCriteria, 1));
  }

  /**
   * Builds an equality criteria. A plain value makes it the where criteria; a column value instead
   * attaches it to a new join between the two columns' tables, leaving the where criteria
   * untouched.
   */
  @Override
  public void visit(OperatorIs is) {
    Object value = context.getValue();
    Column column = context.getColumn();
    Criteria criteria = new Criteria(context.getColumn(), context.getValue(), 0);
    if (value instanceof Column) {
      Column valueColumn = (Column) value;
      Criteria crossJoinCriteria = new Criteria(column, column, 0);
      criteria = crossJoinCriteria.and(criteria);
      // add the join in the context
      if (tableNotInJoin(column.getTableAlias())) {
        // phew do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), criteria, 2));
    } else {
      context.setWhereCriteria(criteria);
    }
  }

  /**
   * A missing property, or one of string type, counts as a string; any other property is accepted
   * only when the context holds a vector operand, otherwise a RuntimeException is raised.
   */
  @Override
  public void visit(OperatorExists operatorExists) {
    Column column = context.getColumn();
    Property property = context.getProperty();
    boolean isPropertyString = (property == null) ? true : ("string".equalsIgnoreCase(property.getPropertyType())) ? true : false;
    if (!context.isVectorOperand() && !isPropertyString) {
      throw new RuntimeException("Operator will only work with array and string operands.");
    }
    Criteria criteria;
    // check if the property is a string and then create the corresponding criteria
    if (isPropertyString) {
      criteria = new Criteria(column, null, 1);
      criteria = criteria.and(column, "", 1);
    } else if(column instanceof DerivedColumn){ // filter query
      criteria = new Criteria(new Column(context.getPrimaryTableName(), UNIQUE_ID),column, 8);
    }else { // property is a vector probably
      criteria = new Criteria(column, 0, 5);
    }
    // Negation comes from the operator itself here, not from the context's negate flag.
    criteria = (operatorExists.isNegated()) ? criteria.negate() : criteria;
    // Only array counts go to HAVING because they aggregate; everything else, including the
    // int-typed subquery placeholder, filters in WHERE.
    if (property != null && property.getPropertyType().equalsIgnoreCase("array")) {
      context.setHavingCriteria(criteria);
    } else {
      context.setWhereCriteria(criteria);
    }
  }

  /**
   * Negation is applied before the value-column check, so with a column value the join carries the
   * already negated contains criteria, combined with the self-equality criteria.
   */
  @Override
  public void visit(OperatorContains operatorContains) {
    Object value = context.getValue();
    Column column = context.getColumn();
    // create a contains query
    Criteria criteria = new Criteria(column, value, 18);
    criteria = (operatorContains.isNegated()) ? criteria.negate() : criteria;
    if (value instanceof Column) {
      // if value is also a column
      Column valueColumn = (Column) value;
      // now create a cross join criteria
      Criteria crossJoinCriteria = new Criteria(column, column, 0);
      // add this criteria in a usual and manner
      criteria = crossJoinCriteria.and(criteria);
      // The left column's table becomes the join's base when it already appears in a join;
      // otherwise the columns swap and the value column's table is the base.
      if (!tableNotInJoin(column.getTableAlias())) {
        // do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), criteria, 2));
    } else {
      context.setWhereCriteria(criteria);
    }
  }

  /**
   * Compares the table case-insensitively with both ends of every collected join; returns true
   * when no join names it, including for an empty join list.
   */
  private boolean tableNotInJoin(String tableName) {
    List<Join> joins = context.getJoins();
    for (Join join : joins) {
      if (join.getBaseTableName().equalsIgnoreCase(tableName) || join.getReferencedTableName().equalsIgnoreCase(tableName)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Same structure as the contains visit: a plain value becomes the where criteria, and a column
   * value goes onto a join with the self-equality criteria.
   */
  @Override
  public void visit(OperatorStartsWith operatorStartsWith) {
    Object value = context.getValue();
    Column column = context.getColumn();
    // create a starts with query
    Criteria criteria = new Criteria(context.getColumn(), context.getValue(), 16);
    criteria = (operatorStartsWith.isNegated()) ? criteria.negate() : criteria;
    if (value instanceof Column) {
      // if value is also a column
      Column valueColumn = (Column) value;
      // now create a cross join criteria
      Criteria crossJoinCriteria = new Criteria(column, column, 0);
      // add this criteria in a usual and manner
      criteria = crossJoinCriteria.and(criteria);
      // add the join in the context
      if (!tableNotInJoin(column.getTableAlias())) {
        // phew do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), criteria, 2));
    } else {
      context.setWhereCriteria(criteria);
    }
  }

  /**
   * Mirrors the starts-with visit, using the ends-with constant instead.
   */
  @Override
  public void visit(OperatorEndsWith operatorEndsWith) {
    Object value = context.getValue();
    Column column = context.getColumn();
    // create an ends with query
    Criteria criteria = new Criteria(context.getColumn(), context.getValue(), 17);
    criteria = (operatorEndsWith.isNegated()) ? criteria.negate() : criteria;
    if (value instanceof Column) {
      // if value is also a column
      Column valueColumn = (Column) value;
      // now create a cross join criteria
      Criteria crossJoinCriteria = new Criteria(column, column, 0);
      // add this criteria in a usual and manner
      criteria = crossJoinCriteria.and(criteria);
      // add the join in the context
      if (!tableNotInJoin(column.getTableAlias())) {
        // phew do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), criteria, 2));
    } else {
      context.setWhereCriteria(criteria);
    }
  }

  /**
   * Maps each comparison type to its query constant. The ignore-case equality passes false as the
   * case-sensitive flag, and an unmapped type raises a RuntimeException.
   */
  @Override
  public void visit(PrimaryOperator primaryOperator) {
    PrimaryOperatorType operatorType = primaryOperator.getPrimaryOperationType();
    Object value = context.getValue();
    Column valueColumn = null;
    boolean isValueColumn = (value instanceof Column) ? true : false;
    if (isValueColumn)
      valueColumn = (Column) value;
    Column column = context.getColumn();
    Criteria criteria;
    switch (operatorType) {
    case EQUAL:
      criteria = new Criteria(column, value, 0);
      break;
    case EQUAL_IGNORE_CASE:
      // int queryConstant, boolean caseSensitive
      criteria = new Criteria(column, value, 0, false);
      break;
    case NOT_EQUAL:
      criteria = new Criteria(column, value, 1);
      break;
    case LESS_THAN:
      criteria = new Criteria(column, value, 7);
      break;
    case LESS_THAN_OR_EQUAL:
      criteria = new Criteria(column, value, 6);
      break;
    case GREATER_THAN:
      criteria = new Criteria(column, value, 5);
      break;
    case GREATER_THAN_OR_EQUAL:
      criteria = new Criteria(column, value, 4);
      break;
    default:
      throw new RuntimeException("Unknown primary operator type " + operatorType);
    }
    // A column on the right side goes into a join, combined with a self-equality criteria on the
    // left column, instead of the where criteria; the context's where criteria is then left as it
    // was.
    if (isValueColumn) {
      // if the value is also a column then create a cross join
      // and also add a join to the context
      // now create a cross join criteria
      Criteria crossJoinCriteria = new Criteria(column, column, 0);
      // add this criteria in a usual and manner
      criteria = crossJoinCriteria.and(criteria);
      // add the join in the context
      if (!tableNotInJoin(column.getTableAlias())) {
        // phew do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), criteria, 2));
    } else {
      // set the criteria directly in the context
      context.setWhereCriteria(criteria);
    }
  }

  /**
   * The value is passed to the criteria unchanged, and negation picks constant 9 over 8; a column
   * value puts the criteria on a join as the other operators do.
   */
  @Override
  public void visit(OperatorIn operatorIn) {
    Object value = context.getValue();
    Column column = context.getColumn();
    boolean negated = (operatorIn.isNegated()) ? true : false;
    // create an in query: 8 is for in, 9 is for not in
    int queryConstant = (negated) ? 9 : 8;
    Criteria criteria = new Criteria(column, value, queryConstant);
    if (value instanceof Column) {
      // if value is also a column
      Column valueColumn = (Column) value;
      // now create a cross join criteria
      Criteria crossJoinCriteria = new Criteria(column, column, 0);
      // add this criteria in a usual and manner
      criteria = crossJoinCriteria.and(criteria);
      // add the join in the context
      if (!tableNotInJoin(column.getTableAlias())) {
        // phew do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), criteria, 2));
    } else {
      context.setWhereCriteria(criteria);
    }
  }

  /**
   * With a show alias the outer query starts from that alias's mapped table, which is null if the
   * alias has no mapping; otherwise it starts from the primary table.
   */
  private String getQueryTableName() {
    String showAlias = this.context.getShowAlias();
    if (showAlias != null) {
      return (String) this.context.getAliasTableMapping().get(showAlias);
    } else {
      return this.context.getPrimaryTableName();
    }
  }

  /**
   * Counts, per grouped record, the rows that fail the condition: the CASE yields 1 where the
   * negated case criteria holds, and all holds when that count is 0. For example, 4 child rows
   * with 1 failing give count 1, so all fails; under a NOT the flag turns the test into a count
   * greater than 0, which then passes.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void visit(OperatorAll all) {
    // create the group by column, using case expression
    Criteria caseCriteria = null;
    Object value = context.getValue();
    GroupOperationType groupOperationType = all.getGroupOperationType();
    Column column = context.getColumn();
    CaseExpression caseExpression = new CaseExpression(column.getColumnName());
    // Each group operation picks the per-row test: EMPTY compares with null, and EQUAL, START_WITH
    // and END_WITH use the condition's value.
    switch (groupOperationType) {
    case TRUE:
      caseCriteria = new Criteria(column, true, 0);
      break;
    case FALSE:
      caseCriteria = new Criteria(column, false, 0);
      break;
    case EMPTY: // this is for exists
      caseCriteria = new Criteria(column, null, 0);
      break;
    case EQUAL:
      caseCriteria = new Criteria(column, context.getValue(), 0);
      break;
    case START_WITH:
      caseCriteria = new Criteria(column, context.getValue(), 16);
      break;
    case END_WITH:
      caseCriteria = new Criteria(column, context.getValue(), 17);
      break;
    }
    // With a column value only a join is added, using the self-equality criteria; the comparison
    // with the value column stays inside the CASE.
    if (value instanceof Column) {
      // if value is also a column
      Column valueColumn = (Column) value;
      // create a cross join criteria
      Criteria joinCriteria = new Criteria(column, column, 0);
      // add this join to the context
      if (!tableNotInJoin(column.getTableAlias())) {
        // phew do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), joinCriteria, 2));
    }
    caseExpression.addWhen(caseCriteria.negate(), 1);
    Criteria havingCriteria;
    if (context.isNegate())
      havingCriteria = new Criteria(caseExpression.count(), 0, 5);
    else
      havingCriteria = new Criteria(caseExpression.count(), 0, 0);
    // set the having criteria in context
    context.setHavingCriteria(havingCriteria);
  }

  /**
   * Counts matching rows per grouped record and requires the count to be greater than 0, so 1
   * match out of 4 gives 1 and passes. Under a NOT the test becomes a count equal to 0, meaning no
   * row matches.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void visit(OperatorAny any) {
    // create the group by column, using case expression
    Criteria caseCriteria = null;
    Object value = context.getValue();
    GroupOperationType groupOperationType = any.getGroupOperationType();
    Column column = context.getColumn();
    CaseExpression caseExpression = new CaseExpression(column.getColumnName());
    switch (groupOperationType) {
    case TRUE:
      caseCriteria = new Criteria(column, true, 0);
      break;
    case FALSE:
      caseCriteria = new Criteria(column, false, 0);
      break;
    case EMPTY: // this is for exists
      caseCriteria = new Criteria(column, null, 0);
      break;
    case EQUAL:
      caseCriteria = new Criteria(column, context.getValue(), 0);
      break;
    case START_WITH:
      caseCriteria = new Criteria(column, context.getValue(), 16);
      break;
    case END_WITH:
      caseCriteria = new Criteria(column, context.getValue(), 17);
      break;
    }
    if (value instanceof Column) {
      // if value is also a column
      Column valueColumn = (Column) value;
      // create a cross join criteria
      Criteria joinCriteria = new Criteria(column, column, 0);
      // add this join to the context
      if (!tableNotInJoin(column.getTableAlias())) {
        // phew do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), joinCriteria, 2));
    }
    caseExpression.addWhen(caseCriteria, 1);
    Criteria havingCriteria;
    // if negation is applied then the count query will be opposite from the
    // default query
    if (context.isNegate())
      havingCriteria = new Criteria(caseExpression.count(), 0, 0);
    else
      havingCriteria = new Criteria(caseExpression.count(), 0, 5);
    // set the having criteria in context
    context.setHavingCriteria(havingCriteria);
  }

  /**
   * Uses the same matching count as the any visit but passes on 0; under a NOT it requires more
   * than 0, so a negated none behaves like any.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void visit(OperatorNone none) {
    // create the group by column, using case expression
    Criteria caseCriteria = null;
    Object value = context.getValue();
    GroupOperationType groupOperationType = none.getGroupOperationType();
    Column column = context.getColumn();
    CaseExpression caseExpression = new CaseExpression(column.getColumnName());
    switch (groupOperationType) {
    case TRUE:
      caseCriteria = new Criteria(column, true, 0);
      break;
    case FALSE:
      caseCriteria = new Criteria(column, false, 0);
      break;
    case EMPTY: // this is for exists
      caseCriteria = new Criteria(column, null, 0);
      break;
    case EQUAL:
      caseCriteria = new Criteria(column, context.getValue(), 0);
      break;
    case START_WITH:
      caseCriteria = new Criteria(column, context.getValue(), 16);
      break;
    case END_WITH:
      caseCriteria = new Criteria(column, context.getValue(), 17);
      break;
    }
    if (value instanceof Column) {
      // if value is also a column
      Column valueColumn = (Column) value;
      // create a cross join criteria
      Criteria joinCriteria = new Criteria(column, column, 0);
      // add this join to the context
      if (!tableNotInJoin(column.getTableAlias())) {
        // phew do nothing
      } else {
        Column temp = valueColumn;
        valueColumn = column;
        column = temp;
      }
      context.addJoin(new Join(column.getTableAlias(), valueColumn.getTableAlias(), joinCriteria, 2));
    }
    caseExpression.addWhen(caseCriteria, 1);
    Criteria havingCriteria;
    if (context.isNegate())
      havingCriteria = new Criteria(caseExpression.count(), 0, 5);
    else
      havingCriteria = new Criteria(caseExpression.count(), 0, 0);
    // set the having criteria in context
    context.setHavingCriteria(havingCriteria);
  }
}
