/*
 * Matches incoming print audit rows against cached print alert profiles and raises alerts for each
 * match on a background thread. The constructor fills two maps from the database and then starts
 * the Action thread. The first map holds each profile's columns. The second holds each profile's
 * printer criteria. Callers hand rows to addInQueue, which appends under lock and wakes the
 * thread. The thread swaps the queue out under the same lock and passes each row to process, which
 * uses checkCriteria to pick matching profiles, builds and stores alert rows, and fires the
 * profile's actions.
 */
package com.adventnet.sym.adsm.auditing.server.alert;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertActionsManager;
import com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintHandler;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class PrintAlertProfileListener {

	/**
	 * Created lazily by getInstance; the constructor also starts the worker thread, so only one
	 * worker exists.
	 */
	private static PrintAlertProfileListener printAlertProfileListener = null;

	/**
	 * Pending rows; the Action thread replaces this list with a fresh one on every cycle, so it is
	 * read or written only while holding lock.
	 */
	public Queue<Row> printerQueue = null;

	private Object lock = new Object();

	/**
	 * Profile id to a map of every AUDAlertProfile column name and its value for that profile.
	 */
	public HashMap<Long, HashMap<String, Object>> printAlertProfileMap = null;

	/**
	 * Profile id to lists under "domainName", "servername" and "printername". Server and printer
	 * lists are parallel, one entry per criteria row. The domain list holds only the domain of the
	 * first criteria row seen for that profile.
	 */
	public HashMap<Long, HashMap<String, ArrayList<String>>> alertPrinterMap = null;

	private static Logger logger = Logger.getLogger("ReportLogger");

	private Action action = null;
 
	/**
	 * Event columns copied as-is into the mail property map built by getPrinterMailPropMap.
	 */
	static final String COLUMNNAMES[] = { "USERNAME", "FILE_NAME",
			"PRINTER_NAME", "PAGES", "DOMAIN_NAME", "COPIES", "DOC_SIZE","SERVERNAME"
	};

	/**
	 * Both maps are filled before the thread starts, because process reads alertPrinterMap. Any
	 * exception is only printed, so getInstance still hands back the object.
	 */
	private PrintAlertProfileListener() {
		try {
			printerQueue = new LinkedList<Row>();
			alertPrinterMap = new HashMap<Long, HashMap<String, ArrayList<String>>>();
			printAlertProfileMap = new HashMap<Long, HashMap<String, Object>>();
			setPrintAlertProfileRowInMap();
			setAlertPrinterMap();

			action = new Action();
			action.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Points both fields at new empty maps and reloads them from the database; no lock is taken
	 * while this happens.
	 */
	public void refreshAlertProfileMaps() {
		try {
			alertPrinterMap = new HashMap<Long, HashMap<String, ArrayList<String>>>();
			printAlertProfileMap = new HashMap<Long, HashMap<String, Object>>();
			setPrintAlertProfileRowInMap();
			setAlertPrinterMap();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static PrintAlertProfileListener getInstance() {
		synchronized (PrintAlertProfileListener.class) {
			if (printAlertProfileListener == null) {
				printAlertProfileListener = new PrintAlertProfileListener();
			}
		}
		return printAlertProfileListener;
	}

	/**
	 * Copies every column of each AUDAlertProfile row into its own map. If a profile id repeats,
	 * the later row replaces the earlier one.
	 */
	private void setPrintAlertProfileRowInMap() {
		try {
			DataObject dataObject = PrintAlertProfileAPI
					.getGPOAlertProfileDO(null);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row alertProfileRow = null;
				Long alertProfileId = null;
				HashMap<String, Object> alertProfileMap = null;
				List columnList = null;
				Iterator iterator  = dataObject.getRows("AUDAlertProfile");
				while (iterator.hasNext()) {
					alertProfileMap = new HashMap<String, Object>();
					alertProfileRow = (Row) iterator.next();
					alertProfileId = (Long) alertProfileRow
							.get("ALERT_PROFILE_ID");
					columnList = alertProfileRow.getColumns();
					for (Object columnName : columnList) { 
					    alertProfileMap.put((String) columnName, alertProfileRow.get((String) columnName));
					} 
					printAlertProfileMap.put(alertProfileId, alertProfileMap);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Groups AUDPrinterAlertCriteria rows by profile, so a profile with three criteria rows ends
	 * up with three server and three printer entries.
	 */
	private void setAlertPrinterMap() {
		try {
			DataObject dataObject = PrintAlertProfileAPI.getAlertCriteriaDO(null);	 
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = null;
				ArrayList<String> serverList = null;
				ArrayList<String> PrinterList = null;
				Long alertProfileId = null;
				String servername = null;
				String printername = null;
				HashMap<String, ArrayList<String>> serverPrinterListMap = null;
				Iterator iterator = dataObject.getRows("AUDPrinterAlertCriteria");
				while (iterator.hasNext()) {
					serverList = new ArrayList<String>();
					PrinterList = new ArrayList<String>();
					row = (Row) iterator.next();
					alertProfileId = (Long) row.get("ALERT_PROFILE_ID");
					servername = (String) row.get("PRINT_SERVER");
					printername = (String) row.get("PRINTER_NAME");
					printername = PrintHandler.escapeRevert(printername);
					// Removes each pair of backslashes, so a UNC-style name with two leading
					// backslashes, a server part, one backslash and a printer part keeps only the
					// single inner backslash.
					printername = printername.replace("\\\\", "");
					// The first row for a profile creates its entry and fixes its domain. Later
					// rows fetch the stored lists instead, so the new lists made above are used
					// only for the first row.
					if (alertPrinterMap.get(alertProfileId) == null) {
						serverPrinterListMap = new HashMap<String, ArrayList<String>>();
						final Row tempRow = row;
						serverPrinterListMap.put(
								"domainName",
								new ArrayList<String>() {
									{
										add((String) tempRow.get("DOMAIN_NAME"));
									}
								});
						
					} else {
						serverPrinterListMap = alertPrinterMap
								.get(alertProfileId);
						serverList = serverPrinterListMap.get("servername");
						PrinterList = serverPrinterListMap.get("printername");
					}
		  
					serverList.add(servername);
					PrinterList.add(printername);
					serverPrinterListMap.put("servername", serverList);
					serverPrinterListMap.put("printername", PrinterList);
					alertPrinterMap.put(alertProfileId, serverPrinterListMap);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the profile map on demand if it is null. It returns null for an unknown id, since the
	 * get result replaces the empty map created first.
	 */
	public HashMap<String, Object> getAlertProfileMap(Long alertProfileId) {
		HashMap<String, Object> alertProfileMap = new HashMap<String, Object>();
		try {
			if (printAlertProfileMap == null) {
				setPrintAlertProfileRowInMap();
			}
			alertProfileMap = printAlertProfileMap.get(alertProfileId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return alertProfileMap;
	}

	/**
	 * Appends under lock, then notifies on the action monitor so a worker waiting on an empty
	 * queue wakes up.
	 */
	public void addInQueue(Row auditInfoRow) {
		try {
			synchronized (lock) {
				printerQueue.add(auditInfoRow);
			}
			synchronized (action) {
				action.notify();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each matching profile yields one alert row of type 2. The row's ALERT_ID, read right after
	 * DataAccess.generateValues, is passed to the actions. All rows are stored in one batch at the
	 * end, so an exception midway stores none of them.
	 */
	private void process(Row alertProfileRow) {
		try {
			Vector<Row> alertRowVector = null;
			if (alertProfileRow != null) {
				alertRowVector = new Vector<Row>();
				String printerName = (String) alertProfileRow
						.get("PRINTER_NAME");
				String domainName = (String) alertProfileRow
						.get("DOMAIN_NAME");
				ArrayList<Long> alertProfileIdList = checkCriteria(printerName,
						domainName);
				for (Long alertProfileId : alertProfileIdList) {
					AlertProfile alertProfile = AlertProfileManager
							.getInstance().getAlertProfile(
									alertProfileId);
					Row row = AlertProcessManager.getInstance().getAlertRow(alertProfileRow, alertProfile, domainName, 2);
					DataAccess.generateValues(row);
					Long alertId = (Long) row.get("ALERT_ID");
					alertRowVector.add(row);
					AlertActionsManager.getInstance().process(alertProfile,
							alertProfileRow, "", 2, alertId);
				}
				if (!alertRowVector.isEmpty()) {
					FaultManager.addAlertRows(alertRowVector, false);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * TIME_GENERATED is treated as seconds and multiplied by 1000 before formatting; for example
	 * 60 becomes 60000 ms. If a step throws, the partly filled map is still returned.
	 */
	public HashMap<String, Object> getPrinterMailPropMap(AlertProfile alertProfile, Row alertProfileRow) {
		HashMap<String, Object> newMailPropMap = new HashMap<String, Object>();
		try {
			newMailPropMap.put("ALERT_PROFILE_ID", alertProfile.getId());
			newMailPropMap.put("ALERT_PROFILE_NAME", alertProfile.getName());
			String format = alertProfile.getAlertMessage(); 
			newMailPropMap.put("ALERT_MESSAGE", FormatUtil.getFormatMessage(alertProfileRow, format, false));
			newMailPropMap.put("SEVERITY", alertProfile.getSeverity());
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			for (String columnName : COLUMNNAMES) {
				map.put(columnName, alertProfileRow.get(columnName));
			}
			Long parcedLong = ((Long) alertProfileRow.get("TIME_GENERATED"));
			Long ctMST = parcedLong.longValue();
			String time = TimeUtil.formatDate(ctMST * 1000);
			map.put("TIME_GENERATED", time);
			newMailPropMap.put("Mail_PROP_MAP", map);
			newMailPropMap.put("EVENT_ROW", alertProfileRow);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newMailPropMap;
	}

	/**
	 * A profile whose printer list has "all" or "allobjects" matches only when its domain list
	 * contains the event's domain. Any other profile matches only on an exact printer name. For
	 * example, list ["p1","p2"] with event printer "p2" matches whatever the domain. Server names
	 * are not checked.
	 */
	private ArrayList<Long> checkCriteria(String printerName, String domainName) {
		ArrayList<Long> alertProfileIdList = new ArrayList<Long>();
		try {
			if (alertPrinterMap == null) {
				setAlertPrinterMap();
			}
			Long alertProfileId = null;
			ArrayList<String> listPrinter = null;
			ArrayList<String> domainList = null;
			HashMap<String, ArrayList<String>> tempPrintServerMap = null;
			Set<Long> keySet = alertPrinterMap.keySet();
			for (Iterator<Long> iterator = keySet.iterator(); iterator.hasNext();) {
			boolean canAlert = true;
			alertProfileId = (Long) iterator.next();
			tempPrintServerMap = alertPrinterMap.get(alertProfileId);
			listPrinter = tempPrintServerMap.get("printername");
			domainList = tempPrintServerMap.get("domainName");
			if (listPrinter.contains("all")	|| listPrinter.contains("allobjects")) {
				if (!domainList.contains(domainName)) {
					canAlert = false;
				}
			} else {
				canAlert = listPrinter.contains(printerName);
			}
			if (canAlert) {
				alertProfileIdList.add(alertProfileId);
			}
		}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return alertProfileIdList;
	}

	class Action extends Thread {
		Queue<Row> queue = null;

		public Action() {
			this.setName("PrintAlertProfileListener-Action");
		}

		public void run() {
			try {
				// Swapping in a new list under lock lets producers keep adding while this batch is
				// processed without the lock.
				while (true) {
					synchronized (lock) {
						queue = printerQueue;
						printerQueue = new LinkedList<Row>();
					}
					if (queue.size() > 0) {
						 
						int queueSize = queue.size();
						Row row = null;
						for (int i = 0; i < queueSize; i++) {
							row = queue.remove();
							process(row);
						}
					} else {
						// Waits on the same monitor that addInQueue notifies.
						synchronized (action) {
							action.wait();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Waits up to t milliseconds on this thread object's monitor, the one addInQueue notifies.
		 */
		public synchronized void waitForUpdate(long t) {
			try {
				super.wait(t);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
