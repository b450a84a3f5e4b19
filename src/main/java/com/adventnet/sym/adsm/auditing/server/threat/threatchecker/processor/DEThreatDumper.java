/*
 * Wraps one persistence row in a single-element list and hands it to the shared FileWriterObject
 * under the given domain name; a lazily created singleton instance is also offered.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;

import java.util.ArrayList;

public class DEThreatDumper
{
	public static DEThreatDumper getInstance()
	{
		return DEThreatDumper.SingletonHolder.INSTANCE;
	}

	public static boolean deFileDumper(String table, String dName, Row obj)
	{
		// A list is built because addRows takes a batch; each call here passes a batch of exactly
		// one row and always reports true.
		ArrayList<Row> list = new ArrayList<Row>();
		list.add(obj);
		FileWriterObject.getInstance().addRows(list, dName, null);
		return true;
	}

	private static class SingletonHolder
	{
		public static final DEThreatDumper INSTANCE = new DEThreatDumper();
	}
}
