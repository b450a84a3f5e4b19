/*
 * Leaf comparison of the policy AST: an operand, an operator and an optional value, with visit
 * dispatching to the visitor and toString rendering a JSON-like fragment.
 */
package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

import java.util.Objects;

public class Condition implements AstNode {

    private final Operand operand;
    private final Operator operator;
    private final Object value;

    /**
     * A Function is itself an Operand, so the function alone forms the condition, with operator
     * and value both null.
     */
    public Condition(Function function) {
        this(function, null, null);
    }

    /**
     * Leaves value null, and toString then omits the value key.
     */
    public Condition(Operand operand, Operator operator) {
        this(operand, operator, null);
    }

    public Condition(Operand operand, Operator operator, Object value) {
        this.operand = operand;
        this.operator = operator;
        this.value = value;
    }

    public Operand getOperand() {
        return operand;
    }

    public Operator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void visit(Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Condition condition = (Condition) o;
        // All three parts must match, and a null operator or value equals only another null.
        return Objects.equals(operand, condition.operand) &&
                Objects.equals(operator, condition.operator) &&
                Objects.equals(value, condition.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(operand, operator, value);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("{ \"condition\": { ");
        stringBuilder.append("\"operand\": ");
        stringBuilder.append(operand);
        stringBuilder.append(", \"operator\": ");
        stringBuilder.append(operator);
        // The value key is written only when a value is present, so a Condition built without one
        // prints just operand and operator, e.g. { "condition": { "operand": X, "operator": Y } }.
        if (value != null) {
            stringBuilder.append(", \"value\": ");
            stringBuilder.append(value);
        }
        stringBuilder.append(" } }");
        return stringBuilder.toString();
    }
}
