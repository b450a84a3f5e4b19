/*
 * A node that applies one Operator to a single operand expression. It can only be built through
 * its factories, since the constructor is private. Visitors receive it through visitUnaryExpr.
 * Equality covers both operand and operator, and toString prints it as "(operator operand)".
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.ast;

import com.adventnet.sym.adsm.asa.policyengine_v2.visitor.Visitor;

import java.util.Objects;

public class UnaryExpr implements Expr {
    private final Expr expr;
    private final Operator operation;

    private UnaryExpr(Operator operation, Expr expr) {
        this.expr = expr;
        this.operation = operation;
    }

    /**
     * Takes the operand first and the operator second, the reverse of the constructor's order.
     */
    public static UnaryExpr expr(Expr expr, Operator op) {
        return new UnaryExpr(op, expr);
    }

    /**
     * Uses the shared Operator.NOT, whose filter operator is null.
     */
    public static UnaryExpr notExpr(Expr expr) {
        return new UnaryExpr(Operator.NOT, expr);
    }

    public Operator getOperation() {
        return operation;
    }

    public Expr getExpr() {
        return expr;
    }

    @Override
    public <R> R accept(Visitor<R> visitor) {
        return visitor.visitUnaryExpr(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UnaryExpr unaryExpr = (UnaryExpr) o;
        return Objects.equals(expr, unaryExpr.expr) && Objects.equals(operation, unaryExpr.operation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expr, operation);
    }

    @Override
    public String toString() {
        return "(" +
                operation +
                " " + expr +
                ')';
    }
}
