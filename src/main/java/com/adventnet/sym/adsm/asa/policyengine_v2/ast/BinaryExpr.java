package com.adventnet.sym.adsm.asa.policyengine_v2.ast;

import com.adventnet.sym.adsm.asa.policyengine_v2.visitor.Visitor;

import java.util.Objects;

/**
 * An operator applied to two sub-expressions: AND/OR of two conditions, or a comparison of an
 * operand with a value (the right side is null for operators without a second operand).
 */
public class BinaryExpr implements Expr {
    private final Expr left;
    private final Operator operation;
    private final Expr right;

    private BinaryExpr(Expr left, Operator operation, Expr right) {
        this.left = left;
        this.operation = operation;
        this.right = right;
    }

    public static BinaryExpr expr(Expr left, Operator op, ValueExpr right) {
        return new BinaryExpr(left, op, right);
    }

    public static BinaryExpr andExpr(Expr left, Expr right) {
        return new BinaryExpr(left, Operator.AND, right);
    }

    public static BinaryExpr orExpr(Expr left, Expr right) {
        return new BinaryExpr(left, Operator.OR, right);
    }

    public Expr getLeft() {
        return left;
    }

    public Operator getOperation() {
        return operation;
    }

    public Expr getRight() {
        return right;
    }

    @Override
    public <R> R accept(Visitor<R> visitor) {
        return visitor.visitBinaryExpr(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BinaryExpr that = (BinaryExpr) o;
        return Objects.equals(left, that.left) && Objects.equals(operation, that.operation) && Objects.equals(right, that.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, operation, right);
    }

    @Override
    public String toString() {
        return "(" + left + " " + operation + " " + right + ')';
    }
}
