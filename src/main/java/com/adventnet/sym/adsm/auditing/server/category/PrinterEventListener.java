/*
 * Builds a print event row with the default builder and adds printer, machine, colour and size
 * columns. The row is returned in a one-element list and also queued for print alert processing.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.PrintAlertProfileListener;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class PrinterEventListener extends DefaultCategoryListener {
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	
	/**Builds the printer event row and queues it for print alerts
	 * @param domainName eventTbl monitorId objectClass categoryId
	 */
	@Override
	public ArrayList<Row> getEventRowList(final String domainName, final HashMap<String, Object> eventTbl, final Long monitorId, final String objectClass, final Long categoryId) throws Exception {
		ArrayList<Row> rowList = null;
		try {	
		final Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
			if (row != null) {
				rowList = new ArrayList<>();
				// The printer name is qualified by the server, so DC1 and P1 give DC1\P1.
				final String pritername = (String)eventTbl.get("DomainController")+"\\"+(String)eventTbl.get("PrinterName");
				String userMachineName = (String)eventTbl.get("userMachineName");
				// A leading double backslash is removed, so \\PC01 becomes PC01.
				if (userMachineName.startsWith("\\\\")) {
					userMachineName = userMachineName.substring(2);
				}
				// The size is converted from bytes to whole kilobytes by integer division, so 5000
				// bytes gives 4.
				final Long docSize = Long.parseLong((String)eventTbl.get("docSize"))/1024;
				row.set("PRINTER_NAME", pritername);
				row.set("MACHINE_NAME",userMachineName);
				// A color value of "1" maps to the monochrome label and any other value to the
				// colour label; a missing key leaves the column empty.
				row.set("EXTRA_COLUMN3", ((eventTbl.containsKey("color")) ? ((String)eventTbl.get("color")).equalsIgnoreCase("1") ?rb.getString("adap.print.event.Monochrome"):rb.getString("adap.print.event.Color") :""));
				row.set("DOC_SIZE",docSize);
				// Values are generated before the row is listed and queued, so the list and the
				// alert queue hold the same prepared row.
				DataAccess.generateValues(row);
				rowList.add(row);
				PrintAlertProfileListener.getInstance().addInQueue(row);
			}
		
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rowList;
	}
}
