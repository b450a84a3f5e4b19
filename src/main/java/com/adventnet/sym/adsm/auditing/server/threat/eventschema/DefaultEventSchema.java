/*
 * Builds an event schema in two steps: the base constructor copies the fixed header fields out of
 * the raw event map, then the values of the requested columns are copied into the shared
 * schemaMap. generateEventSchema is overridden with an empty body, so only the required-column
 * step adds entries.
 */
package com.adventnet.sym.adsm.auditing.server.threat.eventschema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class holds the default schema of supported events
 *
 */
public class DefaultEventSchema extends DefaultSchema
{

	public DefaultEventSchema(HashMap<String, Object> eventTable, Set<String> requiredColumns)
    {
       super(eventTable);
       // Runs after super(eventTable), so schemaMap already exists; it adds nothing here.
       generateEventSchema(eventTable);
       generateEventRequiredSchema(eventTable, requiredColumns);
    }
	
	@Override
    public void generateEventSchema(HashMap<String, Object> eventTable)
    {
    }

	public void generateEventRequiredSchema(HashMap<String, Object> eventTable, Set<String> requiredColumns)
    {
       // A null requiredColumns throws NullPointerException from the constructor.
       Iterator<String> itr = requiredColumns.iterator();
       while(itr.hasNext())
       {
          String columnName = itr.next();
          // A column missing from eventTable is still added, with a null value, so every requested
          // name becomes a key.
          schemaMap.put(columnName, eventTable.get(columnName));
       }
    }

}
