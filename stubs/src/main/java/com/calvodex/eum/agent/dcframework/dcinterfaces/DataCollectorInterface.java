// Stands in for the monitoring agent's data collector interface (com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface).
package com.calvodex.eum.agent.dcframework.dcinterfaces;

import java.util.HashMap;
import java.util.Hashtable;

public interface DataCollectorInterface {
    HashMap startDatacollection(Hashtable config) throws Exception;
}
