/*
 * Process-wide singleton, created lazily through the holder class, that loads
 * event-to-resource-path settings from three joined tables into a map. loadCache walks each event
 * source row, then that source's event-name rows, then each name's path rows. It stores each path
 * list under "SOURCE_URL:EVENT_NAME", the key format getResourceAndSetType builds. Once loaded is
 * true, get() reads without locking; until then it reloads under the instance lock.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps "SOURCE_URL:EVENT_NAME" to configured resource paths. It is filled from the database
 * on first use and reloaded on a later get() only if that load failed.
 */
public class EventResourcePathCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(EventResourcePathCache.class);
	/**
	 * Written only by loadCache, which runs in the constructor or under the lock in get(); after
	 * loaded becomes true the map is only read.
	 */
	private final HashMap<String, List<AwsResourcePath>> cache;
	/**
	 * Being volatile, a thread that reads true here also sees every put made before it was set.
	 */
	private volatile boolean loaded;

	private static final class InstanceHolder {
		static final EventResourcePathCache INSTANCE = new EventResourcePathCache();
	}

	public static EventResourcePathCache getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private EventResourcePathCache() {
		cache = new HashMap<>();
		loadCache();
	}

	/**
	 * On DataAccessException the error is logged and the load is retried on the next get() call.
	 */
	private void loadCache() {

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AwsEventName"));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.addJoin(new Join("AwsEventName", "AwsEventSource", new String[] { "SOURCE_ID" },
				new String[] { "SOURCE_ID" }, 2));
		selectQuery.addJoin(new Join("AwsEventName", "AwsEventResourcePath", new String[] { "EVENT_ID" },
				new String[] { "EVENT_ID" }, 2));

		Iterator<?> sourceIterator;

		try {
			// Fetched inside the try, so a failed query takes the catch below and is retried.
			DataObject dataObject = CommonUtil.getAsaPersistence().get(selectQuery);
			sourceIterator = dataObject.getRows("AwsEventSource");
			while (sourceIterator.hasNext()) {

				Row sourceRow = (Row) sourceIterator.next();
				Integer sourceId = sourceRow.getInt("SOURCE_ID");
				String sourceUrl = sourceRow.getString("SOURCE_URL");
				 
				Criteria criteria = new Criteria(Column.getColumn("AwsEventName", "SOURCE_ID"), sourceId, 0);
				Iterator<?> nameIterator = dataObject.getRows("AwsEventName", criteria);
				while (nameIterator.hasNext()) {

					Row nameRow = (Row) nameIterator.next();
					String eventName = nameRow.getString("EVENT_NAME");

					Iterator<?> pathIterator = dataObject.getRows("AwsEventResourcePath",
							new Criteria(Column.getColumn("AwsEventResourcePath", "EVENT_ID"),
									nameRow.getInt("EVENT_ID"), 0));

					// A name row with no path rows still gets an entry, an empty list.
					List<AwsResourcePath> paths = new ArrayList<>();
					while (pathIterator.hasNext()) {
						Row pathRow = (Row) pathIterator.next();
						String path = pathRow.getString("PATH");
						boolean isArn = pathRow.getBoolean("IS_ARN");
						String resourceTypes = pathRow.getString("RESOURCE_TYPES");
						String resourceTypesToCheck = pathRow.getString("RESOURCE_TYPES_CHECK");

						paths.add(new AwsResourcePath(path, isArn, resourceTypes, resourceTypesToCheck));
						
					}
					String key = sourceUrl + ":" + eventName;  
					// A repeated source and event name pair replaces the earlier list.
					cache.put(key, paths);
				}
			}
			loaded = true;
		} catch (DataAccessException e) {
			LOGGER.error("Error setting up cache ", e);
		}
	}

	public List<AwsResourcePath> get(String key) {
		if (!loaded) {
			synchronized (this) {
				if (!loaded) {
					// Clears entries left by a load that failed partway; the second check keeps a
					// thread that waited on the lock from loading again.
					cache.clear();
					loadCache();
				}
				// If this reload fails too, loaded stays false and the lookup may return null, so
				// the next call tries again.
				return cache.get(key);
			}
		}
		return cache.get(key);
	}
}
