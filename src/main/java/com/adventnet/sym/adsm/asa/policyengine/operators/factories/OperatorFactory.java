/*
 * Contract for turning the token that starts an operator into an Operator. Implementations read
 * and advance the given parser as they recognise the operator's words.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators.factories;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Token;

public interface OperatorFactory {
    Operator getOperator(final Token operatorStartToken, final Parser parser) throws IllegalSyntaxException;
}
