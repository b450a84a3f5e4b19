package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.Collections;
import java.util.Set;

/**
 * An element of the relationship database: a monitored thing known by one or more names (a server by
 * each of its MAC addresses), its kind and category, the application that owns it and the table its
 * ID comes from.
 */
public class ITOMElement {

	private final Set<String> names;
	private final RDBConstants.ITOMElementType elementType;
	private final String description;
	private final String uniqueId;
	private final RDBConstants.ElementCategory category;
	private final RDBConstants.ITOMApplication application;
	private final String sourceTable;

	public ITOMElement(Set<String> names, RDBConstants.ITOMElementType elementType, String description, String uniqueId,
			RDBConstants.ElementCategory category, RDBConstants.ITOMApplication application, String sourceTable) {
		this.names = names;
		this.elementType = elementType;
		this.description = description;
		this.uniqueId = uniqueId;
		this.category = category;
		this.application = application;
		this.sourceTable = sourceTable;
	}

	public ITOMElement(String name, RDBConstants.ITOMElementType elementType, String description, String uniqueId,
			RDBConstants.ElementCategory category, RDBConstants.ITOMApplication application, String sourceTable) {
		this(Collections.singleton(name), elementType, description, uniqueId, category, application, sourceTable);
	}

	public Set<String> getNames() {
		return names;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public RDBConstants.ElementCategory getCategory() {
		return category;
	}
}
