package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

/** A relationship type of the relationship database (a row of RELATIONSHIP_TYPE). */
public class RelationshipType {

	private final Long id;
	private final String type;
	private final Long inverseId;
	private final Long priority;

	public RelationshipType(Long id, String type, Long inverseId, Long priority) {
		this.id = id;
		this.type = type;
		this.inverseId = inverseId;
		this.priority = priority;
	}

	public Long getId() {
		return id;
	}

	/** The type's name, an RDBConstants.ITOMRelationshipType name. */
	public String getType() {
		return type;
	}
}
