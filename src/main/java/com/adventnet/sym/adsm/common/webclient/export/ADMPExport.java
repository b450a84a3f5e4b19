package com.adventnet.sym.adsm.common.webclient.export;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * An export of report rows to one file format. An instance serves one export: exportReport is
 * called once per chunk of rows, fillSummaryReport for the summary tables, and mergeFiles ends
 * the export and hands the file to the output stream.
 */
public abstract class ADMPExport
{
	/** The format, also the file extension: csv, csvde, html. */
	protected String EXPORT_TYPE;
	/** The row column whose value keys a row's entry in the multi-value table. */
	protected String tableKey;
	protected AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	public abstract void addLogoAndTitle(Map inputParams);

	public abstract int fillSummaryReport(Map inputParams, ArrayList tableColumns, ArrayList dataList, ArrayList columnWidths) throws Exception;

	public abstract int exportReport(Map inputParams, ArrayList columns, ArrayList list, Hashtable multipleValuesSids, Hashtable columnWidths) throws Exception;

	public abstract void mergeFiles(ArrayList fileNameList, OutputStream outputStream, String password, String exportFileName);

	protected abstract String getSummaryFileName(String fileName);

	protected abstract String getTempFileName(String fileName);

	/**
	 * The values of a multi-valued attribute of one row, joined by ", "; "-" when the row or the
	 * attribute has none.
	 */
	protected String getValue(Hashtable multipleValuesHash, Integer attribId)
	{
		Object values = (multipleValuesHash == null || attribId == null) ? null : multipleValuesHash.get(attribId);
		if (values == null)
		{
			return "-";
		}
		if (values instanceof Collection)
		{
			StringBuilder joined = new StringBuilder();
			for (Object value : (Collection) values)
			{
				if (value != null)
				{
					joined.append(joined.length() > 0 ? ", " : "").append(value);
				}
			}
			return joined.length() > 0 ? joined.toString() : "-";
		}
		return values.toString();
	}
}
