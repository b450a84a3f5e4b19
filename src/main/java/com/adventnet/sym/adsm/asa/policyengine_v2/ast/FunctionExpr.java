package com.adventnet.sym.adsm.asa.policyengine_v2.ast;

import com.adventnet.sym.adsm.asa.policyengine_v2.visitor.Visitor;

import java.util.List;
import java.util.Objects;

/**
 * A call of a named function (see FunctionDefinitions) with its argument expressions.
 */
public class FunctionExpr implements Expr {
    private final String name;
    private final List<Object> arguments;

    public FunctionExpr(String name, List<Object> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public List<Object> getArguments() {
        return arguments;
    }

    @Override
    public <R> R accept(Visitor<R> visitor) {
        return visitor.visitFunctionExpr(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FunctionExpr that = (FunctionExpr) o;
        return Objects.equals(name, that.name) && Objects.equals(arguments, that.arguments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, arguments);
    }

    @Override
    public String toString() {
        return name + arguments;
    }
}
