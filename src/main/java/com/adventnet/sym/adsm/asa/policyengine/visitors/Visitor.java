package com.adventnet.sym.adsm.asa.policyengine.visitors;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.ast.AndGroup;
import com.adventnet.sym.adsm.asa.policyengine.ast.ArrayOperand;
import com.adventnet.sym.adsm.asa.policyengine.ast.Condition;
import com.adventnet.sym.adsm.asa.policyengine.ast.Function;
import com.adventnet.sym.adsm.asa.policyengine.ast.NotExpression;
import com.adventnet.sym.adsm.asa.policyengine.ast.Operand;
import com.adventnet.sym.adsm.asa.policyengine.ast.OrGroup;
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

/**
 * One visit overload per node and operator type of the policy AST, all able to throw
 * DataAccessException. Java picks an overload from the argument's static type at compile time, so
 * a caller holding a value typed as a broader class reaches only the overload for that type.
 * Adding a node or operator type means adding an overload here, and every implementation must then
 * supply it.
 */
public abstract interface Visitor
{
  /**
   * Enter an or group
   * @param orgroup
   */
  public abstract void visit(OrGroup orgroup)
    throws DataAccessException;

  /**
   * Enter an and group
   * @param andgroup
   */
  public abstract void visit(AndGroup andgroup)
    throws DataAccessException;

  /**
   * Visit not expr
   * @param notexpr
   */
  public abstract void visit(NotExpression notexpr)
    throws DataAccessException;

  /**
   * Visit a condition
   * @param condition
   */
  public abstract void visit(Condition condition)
    throws DataAccessException;

  /**
   * Visit an operand
   * @param operand
   */
  public abstract void visit(Operand operand)
    throws DataAccessException;

  /**
   * Visit a function
   * @param function
   */
  public abstract void visit(Function function)
    throws DataAccessException;
  
  /**
   * Visit an Array Operand
   * @param arr
   */
  public abstract void visit(ArrayOperand arr)
    throws DataAccessException;

  /**
   * Visit 'is' operator
   * @param operator
   */
  public abstract void visit(OperatorIs operator)
    throws DataAccessException;

  /**
   * Visit 'exists' operator
   * @param operator
   */
  public abstract void visit(OperatorExists operator)
    throws DataAccessException;

  /**
   * Visit 'contains' operator
   * @param operator
   */
  public abstract void visit(OperatorContains operator)
    throws DataAccessException;

  /**
   * Visit 'starts_with' operator
   * @param operator
   */
  public abstract void visit(OperatorStartsWith operator)
    throws DataAccessException;

  /**
   * Visit 'ends_with' operator
   * @param operator
   */
  public abstract void visit(OperatorEndsWith operator)
    throws DataAccessException;

  /**
   * Visit primary operator
   * @param operator
   */
  public abstract void visit(PrimaryOperator operator)
    throws DataAccessException;
  
  /**
   * Visit 'all' operator
   * @param operator
   */
  public abstract void visit(OperatorAll operator)
    throws DataAccessException;

  /**
   * Visit 'any' operator
   * @param operator
   */
  public abstract void visit(OperatorAny operator)
    throws DataAccessException;

  /**
   * Visit 'none' operator
   * @param operator
   */
  public abstract void visit(OperatorNone operator)
    throws DataAccessException;
  
  /**
   * Returns the SelectQuery
   * @return the SelectQuery
   */
  public abstract SelectQuery getQuery();
  /**
   * Visit 'in' operator
   * @param operator
   */
  public abstract void visit(OperatorIn operator)
    throws DataAccessException;

}
