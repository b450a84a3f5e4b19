package com.adventnet.sym.adsm.asa.policyengine_v2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.asa.policyengine_v2.ast.Expr;
import com.adventnet.sym.adsm.asa.policyengine_v2.visitor.JsonEvaluator;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Evaluating a cloud policy (job: evaluate policies) against a resource record: the policy text
 * is parsed into the expression tree and checked by the JSON evaluator.
 */
class PolicyExpressionTest {

    private static final JSONObject OPEN_BUCKET = new JSONObject()
            .put("Name", "logs-bucket")
            .put("Public", true)
            .put("Acl", new org.json.JSONArray().put("READ").put("WRITE"));

    @Test
    void policyMatchesResourceThatViolatesIt() {
        Expr policy = Parser.parse("$.Public is true and $.Acl contains 'WRITE'");
        assertTrue(new JsonEvaluator(OPEN_BUCKET).eval(policy));
    }

    @Test
    void andBindsTighterThanOrAndNotNegatesTheComparison() {
        Expr policy = Parser.parse("$.Name = 'other' or $.Public is true and not $.Acl contains 'READ'");
        assertFalse(new JsonEvaluator(OPEN_BUCKET).eval(policy));
        Expr either = Parser.parse("$.Name starts with 'logs' or $.Public is false");
        assertTrue(new JsonEvaluator(OPEN_BUCKET).eval(either));
    }
}
