/*
 * Records a detected threat by choosing a listener for the threat name, building the main threat
 * row, then one detail row per detail map, writing each row through DEThreatDumper for the domain,
 * and finally mailing an alert if the action enables it. The main row must exist before the detail
 * rows, because each detail row is built from it. Any exception in this sequence is logged and
 * swallowed, so callers get no failure signal and rows already written stay written.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.alert.ThreatAlertUtil;
import com.adventnet.sym.adsm.auditing.server.threat.listener.DefaultThreatListener;
import com.adventnet.sym.adsm.auditing.server.threat.listener.ThreatListener;
import com.adventnet.sym.adsm.auditing.server.threat.listener.ThreatListenerUtil;
import com.adventnet.sym.adsm.auditing.server.threat.old.Threat;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

public class ThreatDumper {
	/**
	 * Maps a domain name to per-threat alert lists; threatMapGenerator fills it with four separate
	 * empty lists keyed by the listed Threat constants.
	 */
	public static HashMap<String, HashMap<Threat, ArrayList<Object>>> threatMap = new HashMap<String, HashMap<Threat, ArrayList<Object>>>();
	private static Logger logger = Logger.getLogger(ThreatDumper.class.getName());
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static HashMap<String, String> categoryObjectMap = new HashMap<String, String>();

	public static ThreatDumper getInstance() {
		return ThreatDumper.SingletonHolder.INSTANCE;
	}

	/**
	 * Replaces any existing entry for the domain, so earlier alert lists for that domain are
	 * dropped.
	 */
	private static void threatMapGenerator(String domainName) {
		ArrayList<Object> alertList = new ArrayList<Object>();
		HashMap<Threat, ArrayList<Object>> threatMapping = new HashMap<Threat, ArrayList<Object>>();

		threatMapping.put(Threat.DC_SHADOW, alertList);

		alertList = new ArrayList<Object>();
		threatMapping.put(Threat.GOLDEN_OR_SILVER_TICKET, alertList);

		alertList = new ArrayList<Object>();
		threatMapping.put(Threat.BRUTE_FORCE, alertList);

		alertList = new ArrayList<Object>();
		threatMapping.put(Threat.PASSWORD_SPRAY, alertList);

		threatMap.put(domainName, threatMapping);

	}

	public static void addThreat(final String threatName, final ThreatActionInfo threatAction, String activityNode, String domainName, ArrayList<HashMap<String,Object>> threatDetails, Set<String> threatMachines){
		try {
			// Threat names without a registered listener fall back to a DefaultThreatListener;
			// getOrDefault evaluates its argument eagerly, so a default instance is created on
			// every call.
			final ThreatListener threatCls = ThreatListenerUtil.threatClsMap.getOrDefault(threatName, new DefaultThreatListener());
			Row threatRow  = threatCls.getThreatRow(threatName, threatAction, activityNode, domainName, threatDetails);
			DEThreatDumper.deFileDumper("AdapThreat", domainName, threatRow);
			ArrayList<Row> threatDetailRows = new ArrayList<>();
			// Runs before the loop so every detail map is already adjusted by the listener when
			// its row is built.
			threatCls.modifyThreatDetailsRow(threatDetails);
			for(int iter = 0; iter < threatDetails.size(); iter++) {
				Row threatDetailRow = threatCls.getThreatDetailsRow(threatDetails.get(iter), threatRow);
				DEThreatDumper.deFileDumper("AdapThreatDetails", domainName, threatDetailRow);
				threatDetailRows.add(threatDetailRow);
			}
			
			// Mail is sent after all detail rows are collected, so the alert carries the complete
			// detail list.
			if(threatAction.getMailEnabled()) {
				ThreatAlertUtil.getInstance().sendMail(threatRow, threatDetailRows, threatAction);
			}
		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}

	}

	private static class SingletonHolder {
		public static final ThreatDumper INSTANCE = new ThreatDumper();
	}
}
