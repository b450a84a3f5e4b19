// Stands in for com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.agent.dcframework.dcinterfaces;

public interface DataCollectorInterface {
}
