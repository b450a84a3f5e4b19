/*
 * Common type of policy AST nodes; visit hands the node to the matching Visitor overload.
 */
package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

public interface AstNode {
    void visit(Visitor visitor) throws DataAccessException;
}
