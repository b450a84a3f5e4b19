/*
 * Operand that applies a named function to a property, carrying extra arguments and an int
 * return-type code. Its name, held by the Operand base, is the function name.
 */
package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

import java.util.List;
import java.util.Objects;

public class Function extends Operand {

    private final String propertyName;
    private final List<Object> arguments;
    private final int returnType;

    public Function(String functionName, String propertyName, List<Object> arguments, int returnType) {
        super(functionName);
        this.propertyName = propertyName;
        // The list is stored as passed, so later changes by the caller show through getArgs and
        // alter equals and hashCode.
        this.arguments = arguments;
        this.returnType = returnType;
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
        if (!super.equals(o)) {
            return false;
        }
        Function function = (Function) o;
        return returnType == function.returnType &&
                Objects.equals(propertyName, function.propertyName) &&
                Objects.equals(arguments, function.arguments);
    }

    @Override
    public int hashCode() {
        // The function name is left out of the hash, so functions that differ only in name share a
        // hash, which stays consistent with equals.
        return Objects.hash(propertyName, arguments, returnType);
    }

    public List<Object> getArgs() {
        return arguments;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public int getReturnType() {
        return returnType;
    }
}
