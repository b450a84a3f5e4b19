/*
 * Recognises the is keyword, consumes it and returns a new OperatorIs, which then reads the true
 * or false value.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators.factories;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorIs;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Token;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;

public class OperatorIsFactory implements OperatorFactory {
    public static final String IS = "is";

    @Override
    public Operator getOperator(final Token token, final Parser parser) throws IllegalSyntaxException {
        // The start token must be a STRING whose text is is in any case. The type test runs first,
        // so a token of another type never reaches the String cast.
        if (token.type != TokenType.STRING || !((String)token.value).equalsIgnoreCase(IS)) {
            throw new IllegalSyntaxException(String.format("Expected 'is' but got %s", token.value));
        }
        parser.consumeToken();
        return new OperatorIs();
    }
}
