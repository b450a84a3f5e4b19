/*
 * Gathers error messages for one monitor into categories and frames them as HTML text joined by
 * <br/>. addError resolves, trims and formats each message, then files it under its category and,
 * when flagged, also under a per-type monitor error. getErrorString builds one combined message
 * from the category lists and keeps it; getMonitorErrors renders the flagged data collection
 * errors. hasErrors and hasMonitorErrors let callers check before asking for text.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

public class ErrorBuilder {
	/**
	 * Type codes passed to addError; each one picks the list or map a message is filed in.
	 */
	public static final int AUTH_FAILED = 1;
	public static final int DC_FAILED = 2;
	public static final int DC_STOPPED = 3;
	public static final int GROUP_FAILED = 4;
	public static final int CUSTOM_ERROR = 5;
	public static final String HTML_BREAK = "<br/>";

	private final List<String> authenticationErrors = new ArrayList<>();
	private final List<String> failedDCErrors = new ArrayList<>();
	private final List<String> stoppedDCErrors = new ArrayList<>();
	private final List<String> customErrors = new ArrayList<>();
	/**
	 * Maps each distinct message to a comma-separated list of the UI groups that reported it.
	 */
	private final Map<String, String> groupErrors = new HashMap<>();
	/**
	 * Per error type, every message flagged as a monitor error, joined by <br/>.
	 */
	private final Map<Integer, String> monitorErrors = new HashMap<>();

	/**
	 * Holds the framed result once getErrorString has built it, and stays empty while nothing is
	 * reported.
	 */
	StringJoiner errorMessage = new StringJoiner(HTML_BREAK);
	private final String monitorType;
	private final long resourceID;

	public ErrorBuilder(final String monitorType, final long resourceID) {
		this.monitorType = monitorType;
		this.resourceID = resourceID;
	}

	/**
	 * Blank messages are ignored. The text is resolved through FormatUtil, trimmed, then formatted
	 * with the arguments, so a 250-character text becomes 200 characters plus " ..." (204), and
	 * argument substitution can lengthen it again. With monitorError set, a message is kept both
	 * in monitorErrors and in its category.
	 */
	public void addError(final int errorType, final String uiGroup, final boolean monitorError, String errorMessage, final String... arguments) {
		if (StringUtils.isNotBlank(errorMessage)) {
			errorMessage = FormatUtil.getString(errorMessage);
			if (errorMessage.length() > 200) {
				AMLog.info("ErrorBuilder::" + monitorType + "::" + resourceID + "::addError()::Trimming the error message to 200 characters::" + errorMessage);
				errorMessage = errorMessage.substring(0, 200) + " ...";
			}
			if (arguments != null && arguments.length > 0) {
				errorMessage = FormatUtil.getString(errorMessage, arguments);
			}
			if (monitorError) {
				if (this.monitorErrors.containsKey(errorType)) {
					this.monitorErrors.put(errorType, this.monitorErrors.get(errorType) + HTML_BREAK + errorMessage);
				} else {
					this.monitorErrors.put(errorType, errorMessage);
				}
			}
			switch (errorType) {
			case AUTH_FAILED:
				this.authenticationErrors.add(errorMessage);
				break;
			case DC_FAILED:
				this.failedDCErrors.add(errorMessage);
				break;
			case DC_STOPPED:
				this.stoppedDCErrors.add(errorMessage);
				break;
			case GROUP_FAILED:
				if (this.groupErrors.containsKey(errorMessage)) {
					// A message reported for group "CPU" and again for "Disk" is stored once, with
					// the value "CPU, Disk".
					this.groupErrors.put(errorMessage, this.groupErrors.get(errorMessage) + ", " + uiGroup);
				} else {
					this.groupErrors.put(errorMessage, uiGroup);
				}
				break;
			case CUSTOM_ERROR:
				this.customErrors.add(errorMessage);
				break;
			// An unknown type is only logged here, though a monitor error entry for it may already
			// have been stored above.
			default:
				AMLog.debug("ErrorBuilder::" + monitorType + "::" + resourceID + "::addError()::Invalid error type specified::ERROR=" + errorType + " - " + errorMessage);
				break;
			}
		}
	}

	/**
	 * Shorter form that never records a monitor error.
	 */
	public void addError(final int errorType, final String uiGroup, final String errorMessage, final String... arguments) {
		this.addError(errorType, uiGroup, false, errorMessage, arguments);
	}

	public boolean hasErrors() {
		// True when any category list, group entry or monitor error holds a message, custom errors
		// included.
		return !this.authenticationErrors.isEmpty() || !this.failedDCErrors.isEmpty() || !this.stoppedDCErrors.isEmpty() || !this.groupErrors.isEmpty() || !this.customErrors.isEmpty() || !this.monitorErrors.isEmpty();
	}

	public boolean hasMonitorErrors() {
		return !this.monitorErrors.isEmpty();
	}

	/**
	 * Only DC_FAILED and DC_STOPPED entries are rendered, appended with no separator in HashMap
	 * order; other types are logged and left out.
	 */
	public String getMonitorErrors() {
		final StringBuilder toReturn = new StringBuilder();
		for (final Map.Entry<Integer, String> entry : this.monitorErrors.entrySet()) {
			switch (entry.getKey()) {
			case DC_FAILED:
				toReturn.append(FormatUtil.getString("am.error.builder.dc.failed.prefix", new String[] { entry.getValue() }));
				break;
			case DC_STOPPED:
				toReturn.append(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] { entry.getValue() }));
				break;
			default:
				AMLog.debug("ErrorBuilder::" + monitorType + "::" + resourceID + "::getMonitorErrors()::Invalid monitor error type specified::ERROR=" + entry.getKey() + " - " + entry.getValue());
			}
		}
		return toReturn.toString();
	}

	public String getErrorString() {
		// the framed message is built once and reused afterwards
		if (this.errorMessage.length() > 0) {
			// Errors added after the first non-empty build do not appear in this returned text.
			return this.errorMessage.toString();
		}
		// Sections are added in a fixed order: authentication, failed collection, stopped
		// collection, then one line per group message; messages within a section are joined by
		// <br/>.
		if (!this.authenticationErrors.isEmpty()) {
			this.errorMessage.add(FormatUtil.getString("am.error.builder.auth.failed.prefix", new String[] { String.join(HTML_BREAK, this.authenticationErrors) }));
		}
		if (!this.failedDCErrors.isEmpty()) {
			this.errorMessage.add(FormatUtil.getString("am.error.builder.dc.failed.prefix", new String[] { String.join(HTML_BREAK, this.failedDCErrors) }));
		}

		if (!this.stoppedDCErrors.isEmpty()) {
			this.errorMessage.add(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] { String.join(HTML_BREAK, this.stoppedDCErrors) }));
		}

		if (!this.groupErrors.isEmpty()) {
			for (final Map.Entry<String, String> entry : this.groupErrors.entrySet()) {
				// Group lines follow HashMap order, and the group list is passed before the
				// message as format arguments.
				this.errorMessage.add(FormatUtil.getString("am.error.builder.group.error.prefix", new String[] { entry.getValue(), entry.getKey() }));
			}
		}

		AMLog.info("ErrorBuilder::" + monitorType + "::" + resourceID + "::getErrors()::Framed error message::" + this.errorMessage);
		return this.errorMessage.toString();
	}

}
