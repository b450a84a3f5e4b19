/*
 * One visit method per expression node kind, each returning R; SqlVisitor implements it with
 * Object so a node can yield Criteria, a Column, a derived column or a literal.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.visitor;

import com.adventnet.sym.adsm.asa.policyengine_v2.ast.BinaryExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.FunctionExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.JsonPathExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.UnaryExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.ValueExpr;

public interface Visitor<R> {
    R visitUnaryExpr(UnaryExpr unaryExpr);
    R visitBinaryExpr(BinaryExpr binaryExpr);
    R visitJsonPathExpr(JsonPathExpr jsonPathExpr);
    R visitFunctionExpr(FunctionExpr functionExpr);
    R visitValueExpr(ValueExpr valueExpr);
}
