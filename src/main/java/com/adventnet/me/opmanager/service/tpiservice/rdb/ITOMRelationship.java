/*
 * Links a parent element to a child element by one relationship type; all three are final and set
 * only by the constructor.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

/** A typed link from a parent element to a child element. */
public class ITOMRelationship {

	private final ITOMElement parent;
	private final ITOMElement child;
	private final RDBConstants.ITOMRelationshipType relationshipType;

	/**
	 * The elements are stored as passed, not copied, so later changes to them show through, and
	 * null is not rejected.
	 */
	public ITOMRelationship(ITOMElement parent, ITOMElement child, RDBConstants.ITOMRelationshipType relationshipType) {
		this.parent = parent;
		this.child = child;
		this.relationshipType = relationshipType;
	}

	public ITOMElement getParent() {
		return parent;
	}

	public ITOMElement getChild() {
		return child;
	}

	public RDBConstants.ITOMRelationshipType getRelationshipType() {
		return relationshipType;
	}
}
