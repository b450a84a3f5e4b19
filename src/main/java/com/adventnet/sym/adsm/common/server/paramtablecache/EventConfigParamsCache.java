package com.adventnet.sym.adsm.common.server.paramtablecache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cache of the event collection parameters (table EventConfigParams). A value is read from the
 * table on first use; set can write it through to the table.
 */
public class EventConfigParamsCache extends CommonCacheOperations implements ParamTableCache {

	private static final Logger LOGGER = Logger.getLogger(EventConfigParamsCache.class.getName());
	private static final String TABLE = "EventConfigParams";
	private static EventConfigParamsCache instance = null;
	/** Values by name; a parameter the table lacks is not cached, so it is looked up again. */
	private final Map<String, String> params = new ConcurrentHashMap<String, String>();

	private EventConfigParamsCache() {
	}

	public static synchronized ParamTableCache getInstance() {
		if (instance == null) {
			instance = new EventConfigParamsCache();
		}
		return instance;
	}

	@Override
	public void set(String paramName, String paramValue, Boolean updateInDB) throws Exception {
		if (Boolean.TRUE.equals(updateInDB)) {
			writeParam(TABLE, paramName, paramValue);
		}
		if (paramValue == null) {
			params.remove(paramName);
		} else {
			params.put(paramName, paramValue);
		}
	}

	@Override
	public String get(String paramName) {
		String value = params.get(paramName);
		if (value == null) {
			try {
				value = readParam(TABLE, paramName);
				if (value != null) {
					params.put(paramName, value);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Unable to read event parameter " + paramName, e);
			}
		}
		return value;
	}
}
