/*
 * Base class for the ALL, ANY and NONE operators. A group operation type is set on the instance
 * after it is built, normally by the group factory, and decides which value token consumeValue
 * reads. That type also takes part in equality and hashing.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;

import java.util.Objects;

public abstract class GroupOperator extends Operator {
    /**
     * Null until setGroupOperationType runs, and consumeValue switches on it, so calling
     * consumeValue first throws a NullPointerException.
     */
    private GroupOperationType groupOperationType;

    public GroupOperator(final String name) {
        super(name);
    }

    @Override
    public Object consumeValue(final Parser parser) throws IllegalSyntaxException {
        // EQUAL takes a string, true or false token, and START_WITH and END_WITH take only a
        // string. TRUE, FALSE and EMPTY read nothing and return null.
        switch (this.groupOperationType) {
            case EQUAL:
                return parser.consumeToken(TokenType.STRING, TokenType.TRUE, TokenType.FALSE).value;
            case START_WITH:
            case END_WITH:
                return parser.consumeToken(TokenType.STRING).value;
            case TRUE:
            case FALSE:
            case EMPTY:
            default:
                return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        // The runtime class must match exactly, so an ALL and an ANY with the same type are never
        // equal.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        final GroupOperator rhs = (GroupOperator)o;
        return this.groupOperationType == rhs.groupOperationType && super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.groupOperationType);
    }

    public GroupOperationType getGroupOperationType() {
        return this.groupOperationType;
    }

    public void setGroupOperationType(final GroupOperationType groupOperationType) {
        this.groupOperationType = groupOperationType;
    }
}
