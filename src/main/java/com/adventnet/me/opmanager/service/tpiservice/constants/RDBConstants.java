package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.logging.Logger;

/**
 * Names shared by the relationship database (RDB) and the help-desk integration (TPI): the logs, the
 * modules that report relationships, the relationship types, and the kinds of elements.
 */
public class RDBConstants {

	public static final Logger rdbLogOut = Logger.getLogger("com.adventnet.opmanager.tpilogout");
	public static final Logger rdbLogErr = Logger.getLogger("com.adventnet.opmanager.tpilogerr");

	/** The sources of relationships within the monitoring module. */
	public enum ITOMModule {
		ITOM_APM_ADDM, ITOM_APM_DEPENDENT_DEVICES, ITOM_APM_CONF_APPS, ITOM_APM_PARENT_CHILD_MAPPER
	}

	/** The applications that own elements. */
	public enum ITOMApplication {
		APM
	}

	public enum ITOMElementType {
		APM_MONITORS
	}

	/** Element categories; the names are the RDB_TYPE values of AM_RDB_TYPE_MAPPING. */
	public enum ElementCategory {
		Server, VirtualMachine, Database, ApplicationServer, WebServer, Application
	}

	/**
	 * Relationship types. The name is what RELATIONSHIP_TYPE.TYPE holds; the display name is what
	 * AM_RELATIONSHIP_TYPES and the help desk call it.
	 */
	public enum ITOMRelationshipType {
		DEPENDS_ON("Depends on"), DEPENDED_ON_BY("Depended on by"), RUNS_ON("Runs on"), RUNS("Runs"),
		CONTAINS("Contains"), CONTAINED_BY("Contained by"), CONNECTED_TO("Connected to");

		private final String displayName;

		ITOMRelationshipType(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		/** @throws IllegalArgumentException for a name that is no type */
		public static ITOMRelationshipType fromName(String name) {
			return valueOf(name);
		}

		/** @throws IllegalArgumentException for a display name that is no type */
		public static ITOMRelationshipType fromDisplayName(String displayName) {
			for (ITOMRelationshipType type : values()) {
				if (type.displayName.equals(displayName)) {
					return type;
				}
			}
			throw new IllegalArgumentException("No relationship type named " + displayName);//No I18N
		}
	}
}
