/*
 * Holds helpers for chart queries: a pure function that picks a time bucket for a histogram from a
 * time span in milliseconds, and a database lookup of hosts that have a log collection whose
 * format identity is FIM. The two share no state.
 */
package com.adventnet.la.webclient.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.la.util.PersistenceDBUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public class ChartQueryUtil {
	private static final Logger LOGGER = Logger.getLogger(ChartQueryUtil.class
			.getName());

	private static final Long EMPTY_ID = new Long(-1L);
	public static final long SECOND = 1000L;
	public static final long MINUTE = 1000L * 60L;
	public static final long HOUR = MINUTE * 60L;
	public static final long DAY = HOUR * 24L;
	/**
	 * A month is fixed at 31 days and a year at 365 days, so these are upper-bound spans, not
	 * calendar lengths.
	 */
	public static final long MONTH = DAY * 31L;
	public static final long YEAR = DAY * 365L;

	/**
	 * Returns the largest unit, scanning from YEAR down to SECOND, that the delta strictly
	 * exceeds. A delta of 5,400,000 ms (90 minutes) is not greater than DAY but is greater than
	 * HOUR (3,600,000), so HOUR is returned. A delta of exactly one DAY returns HOUR because the
	 * comparison is strict.
	 */
	public static long analyzerForHistogram(long deltaInMills) {
		long[] histogramArray = new long[] { YEAR, MONTH, DAY, HOUR, MINUTE,
				SECOND };

		for (int i = 0; i < histogramArray.length; i++) {
			if (deltaInMills > histogramArray[i]) {
				return histogramArray[i];
			}
		}
		// A delta of 1000 ms or less, including zero or a negative value, matches no unit and
		// gives 0.
		return 0L;
	}

	/**
	 * Joins configured log collections to their formats, then to hosts by DEVICE_ID = HOST_ID and
	 * to format details, and keeps only rows whose format identity is FIM.
	 */
	public static Set<Long> getHostIDsConfiguredForFIM() {
		Set<Long> hostIds = new HashSet<Long>();
		try {
			SelectQuery locationquery = new SelectQueryImpl(Table
					.getTable("ELAConfiguredLogCollection"));
			locationquery.addSelectColumn(Column.getColumn(
					"ELAConfiguredLogCollection", "*"));
			locationquery.addSelectColumn(Column.getColumn(
					"ELAConfiguredLogFormats", "*"));
			locationquery.addSelectColumn(Column.getColumn(
					"ELALogFormatDetails", "*"));
			locationquery.addSelectColumn(Column.getColumn("HostDetails", "*"));
			locationquery.addJoin(new Join("ELAConfiguredLogCollection",
					"ELAConfiguredLogFormats", new String[] { "FORMAT_CONFIG_ID" },
					new String[] { "FORMAT_CONFIG_ID" }, 2));
			locationquery.addJoin(new Join("ELAConfiguredLogFormats",
					"HostDetails", new String[] { "DEVICE_ID" },
					new String[] { "HOST_ID" }, 2));
			locationquery.addJoin(new Join("ELAConfiguredLogFormats",
					"ELALogFormatDetails", new String[] { "FORMAT_ID" },
					new String[] { "FORMAT_ID" }, 2));
			locationquery.setCriteria(new Criteria(Column.getColumn(
					"ELALogFormatDetails", "FORMAT_IDENTITY"), "FIM",
					0));

			DataObject doo = PersistenceDBUtil.getPersistence().get(
					locationquery);
			// A host with several matching FIM collections is added once because the result is a
			// set.
			Iterator<?> locationRows = doo.getRows("HostDetails");
			while (locationRows.hasNext()) {
				Row locationRow = (Row) locationRows.next();
				hostIds.add((Long) locationRow.get("HOST_ID"));
			}
		} catch (DataAccessException dae) {
			dae.printStackTrace();
		}
		// On a DataAccessException only the stack trace is printed, and the ids gathered so far
		// are returned, possibly none.
		return hostIds;
	}
}
