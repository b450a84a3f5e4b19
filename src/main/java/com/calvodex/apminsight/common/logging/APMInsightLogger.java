package com.calvodex.apminsight.common.logging;

import java.util.logging.Logger;

/**
 * The log of the APM Insight parts.
 */
public class APMInsightLogger {

	private static final Logger LOGGER = Logger.getLogger("APMInsight");//No I18N

	public static Logger getLogger() {
		return LOGGER;
	}
}
