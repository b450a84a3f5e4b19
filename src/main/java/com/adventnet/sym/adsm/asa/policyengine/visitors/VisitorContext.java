/*
 * Holds the state shared while building a query: a fixed primary table name and a growing list of
 * joins, plus settable slots for the current value, property, column, negation flag, where and
 * having criteria, vector-operand flag, alias-table mapping and show alias. Each constructor sets
 * only one of the primary table name and the alias mapping, so the other stays null. Joins are
 * collected without duplicates and handed out as the live list.
 */
package com.adventnet.sym.adsm.asa.policyengine.visitors;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.sym.adsm.asa.policyengine.core.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VisitorContext
{
  private final String primaryTableName;
  /**
   * The field is final but the list is not, and getJoins returns this same list, so changes made
   * through it by callers show up here.
   */
  private final List<Join> joins;

  private Object value;
  private Property property;
  private Column column;
  /**
   * Starts false; every other unset slot begins as null or false.
   */
  private boolean negate = false;
  private Criteria whereCriteria;
  private Criteria havingCriteria;
  private boolean isVectorOperand;
  private Map<String, String> aliasTableMapping;
  private String showAlias;

  /**
   * Creates a context with an alias-table mapping and no primary table
   * @param mapping
   */
  public VisitorContext(Map<String, String> mapping)
  {
    // In this mode getPrimaryTableName returns null.
    primaryTableName = null;
    aliasTableMapping = mapping;
    joins = new ArrayList<Join>();
  }
  
  public VisitorContext(String primaryTableName)
  {
    // The alias mapping is left null with this constructor, so getAliasTableMapping returns null.
    this.primaryTableName = primaryTableName;
    this.joins = new ArrayList<Join>();
  }

  public String getPrimaryTableName()
  {
    return primaryTableName;
  }

  public Criteria getWhereCriteria()
  {
    return whereCriteria;
  }

  public void setWhereCriteria(Criteria currentCriteria)
  {
    this.whereCriteria = currentCriteria;
  }

  public boolean isNegate()
  {
    return negate;
  }

  public void setNegate(boolean negate)
  {
    this.negate = negate;
  }

  public Column getColumn()
  {
    return column;
  }

  public void setColumn(Column column)
  {
    this.column = column;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }

  public Criteria getHavingCriteria()
  {
    return havingCriteria;
  }

  public void setHavingCriteria(Criteria havingCriteria)
  {
    this.havingCriteria = havingCriteria;
  }

  public void addJoin(Join join)
  {
    // Duplicates are judged by Join.equals through List.contains, a linear scan; the first
    // occurrence keeps its place in insertion order.
    if(!joins.contains(join))
    {
      joins.add(join);
    }
  }

  /**
   * Returns all the joins. The returned list is not thread safe.
   * @return the joins
   */
  public List<Join> getJoins()
  {
    return joins;
  }

  public boolean isVectorOperand()
  {
    return isVectorOperand;
  }

  public void setVectorOperand(boolean isVectorOperand)
  {
    this.isVectorOperand = isVectorOperand;
  }

  public Property getProperty()
  {
    return property;
  }

  public void setProperty(Property property)
  {
    this.property = property;
  }
  
  public String getShowAlias()
  {
    return this.showAlias;
  }
  
  public void setShowAlias(String showAlias)
  {
    this.showAlias = showAlias;
  }
  
  /**
   * Returns alias-table mapping
   * @return the alias-table mapping
   */
  public Map<String, String> getAliasTableMapping()
  {
    return aliasTableMapping;
  }

}
