/*
 * Common type for parsed policy expression nodes, each handing itself to a Visitor through accept.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.ast;

import com.adventnet.sym.adsm.asa.policyengine_v2.visitor.Visitor;

public interface Expr {
    <R> R accept(Visitor<R> visitor);
}
