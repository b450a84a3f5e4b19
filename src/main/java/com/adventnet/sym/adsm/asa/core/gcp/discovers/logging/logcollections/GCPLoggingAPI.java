/*
 * Abstract base for log collectors. run() builds a default HttpClient and a GCPAuthPolicy tied to
 * the stored client context and Google's OAuth token endpoint, then passes both to the subclass's
 * discoverResource. getLastUpdatedTime supplies the resume point by reading RECENT_EVENT_TIME from
 * the GCPLOGSCONFIGURATION row for a project and log type.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.logging.logcollections;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.gcp.auth.GCPAuthPolicy;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPClientContext;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GCPLoggingAPI {

	private static final int RUNNING = 1;
	private static final int SUCCESS = 2;
	private static final int FAILURE = 3;

	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private final GCPClientContext clientContext;

	Logger logger = LoggerFactory.getLogger(GCPLoggingAPI.class);

	/**
	 * The constructor is package-private, so only classes in this package can subclass it.
	 */
	GCPLoggingAPI(GCPClientContext clientContext) {
		this.clientContext = clientContext;
	}

	/**
	 * Runs synchronously on the calling thread and starts no thread.
	 */
	public void startDiscover() {
		run();
	}

	public void run() {
		HttpClient httpClient = HttpClient.createDefaultClient();
		AuthorizationPolicy authorizationPolicy = new GCPAuthPolicy(httpClient, this.clientContext, "https://www.googleapis.com/oauth2/v4/token");
		discoverResource(this.clientContext, authorizationPolicy, httpClient);
	}

	/**
	 * Matches on both PROJECT_ID and LOG_TYPE and returns RECENT_EVENT_TIME from the first
	 * matching row. With duplicate rows, the value returned depends on the order the persistence
	 * layer gives.
	 */
	public String getLastUpdatedTime(String projectId, Integer logType) {
		try {
			// comparator 0 is an equality match
			Criteria criteria = new Criteria(Column.getColumn("GCPLOGSCONFIGURATION", "PROJECT_ID"), projectId, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("GCPLOGSCONFIGURATION", "LOG_TYPE"), logType, 0));
			DataObject dataObject = CommonUtil.getAsaPersistence().get("GCPLOGSCONFIGURATION", criteria);
			// No matching row yields null, which ActivityLogDiscover handles like an empty time.
			if (dataObject.isEmpty()) {
				return null;
			}
			Row row = dataObject.getFirstRow("GCPLOGSCONFIGURATION");
			return (String) row.getString("RECENT_EVENT_TIME");
		} catch (Exception e) {
			// Any failure is swallowed after printing the stack trace, and the caller sees null,
			// the same as no row.
			e.printStackTrace();
			return null;
		}
	}

	public abstract void discoverResource(GCPClientContext clientContext, AuthorizationPolicy authorizationPolicy, HttpClient httpClient);

}
