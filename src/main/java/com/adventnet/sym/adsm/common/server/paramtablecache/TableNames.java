/*
 * Maps each constant to the ParamTableCache returned by its cache class's getInstance, so callers
 * pick a cache by enum value.
 */
package com.adventnet.sym.adsm.common.server.paramtablecache;

public enum TableNames {
	EVENTCONFIGPARAM {
		public ParamTableCache getInstance() {
			return EventConfigParamsCache.getInstance();
		}
	},
	VALIDATIONCONFIGPARAM {
		public ParamTableCache getInstance() {
			return ValidationParamsCache.getInstance();
		}
	};

	public abstract ParamTableCache getInstance();
}
