package com.adventnet.sym.adsm.common.server.paramtablecache;

/**
 * The parameter cache of a parameter table.
 */
public class TableFactory {

	private TableFactory() {
	}

	public static ParamTableCache getCache(TableNames table) {
		return table.getInstance();
	}
}
