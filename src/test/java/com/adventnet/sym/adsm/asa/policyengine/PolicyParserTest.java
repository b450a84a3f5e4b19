/*
 * Parses policy query strings with Parser.parse and inspects the resulting tree, with no database
 * or server. One test checks that a mixed OR and AND query comes out as an OR whose second child
 * is the AND group. The other checks that a "#" prefix puts an alias on the operand and leaves the
 * dotted name.
 */
package com.adventnet.sym.adsm.asa.policyengine;

import com.adventnet.sym.adsm.asa.policyengine.ast.AndGroup;
import com.adventnet.sym.adsm.asa.policyengine.ast.AstNode;
import com.adventnet.sym.adsm.asa.policyengine.ast.Condition;
import com.adventnet.sym.adsm.asa.policyengine.ast.OrGroup;
import com.adventnet.sym.adsm.asa.policyengine.operators.PrimaryOperator;
import com.adventnet.sym.adsm.asa.policyengine.operators.PrimaryOperatorType;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The policy query parser: AND binds tighter than OR, and aliased operands carry their alias.
 */
class PolicyParserTest {

    @Test
    void andBindsTighterThanOr() throws Exception {
        // The query groups as a = 1 OR (b > 2 AND c < 3), so the root has two children.
        AstNode root = Parser.parse("a = 1 or b > 2 and c < 3");

        OrGroup or = assertInstanceOf(OrGroup.class, root);
        assertEquals(2, or.getChildren().size());
        Condition first = assertInstanceOf(Condition.class, or.getChildren().get(0));
        assertEquals("a", first.getOperand().getName());
        // The value is compared with the integer 1, so an unquoted literal is parsed as a number.
        assertEquals(1, first.getValue());
        assertEquals(PrimaryOperatorType.EQUAL,
                ((PrimaryOperator) first.getOperator()).getPrimaryOperationType());

        // The second OR child is the AND of the two later conditions; its last child is c < 3.
        AndGroup and = assertInstanceOf(AndGroup.class, or.getChildren().get(1));
        assertEquals(2, and.getChildren().size());
        Condition last = (Condition) and.getChildren().get(1);
        assertEquals("c", last.getOperand().getName());
        assertEquals(PrimaryOperatorType.LESS_THAN,
                ((PrimaryOperator) last.getOperator()).getPrimaryOperationType());
    }

    @Test
    void aliasIsKeptOnOperand() throws Exception {
        // Without "#" the dotted path stays whole as the name, and the alias is null.
        Condition plain = (Condition) Parser.parse("x.y = 'v'");
        assertEquals("x.y", plain.getOperand().getName());
        assertNull(plain.getOperand().getQueryAlias());

        // In "#t.x.y" the text between "#" and the first dot, "t", becomes the alias, and the
        // rest, "x.y", becomes the name.
        Condition aliased = (Condition) Parser.parse("#t.x.y = 'v'");
        assertEquals("x.y", aliased.getOperand().getName());
        assertEquals("t", aliased.getOperand().getQueryAlias());
    }
}
