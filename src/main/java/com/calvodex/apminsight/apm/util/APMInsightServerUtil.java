package com.calvodex.apminsight.apm.util;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * How agents reach this server: its host, web port and protocol.
 */
public class APMInsightServerUtil {

	/** host, port and protocol ("https" when SSL is on, with the SSL port). */
	public static Map<String, String> getApmHostData() {
		Map<String, String> hostData = new HashMap<>();
		String protocol = "http";//No I18N
		int port = SDInstallUtil.getWebServerPort();
		try {
			hostData.put("host", InetAddress.getLocalHost().getCanonicalHostName());//No I18N
			if (ADSMPersUtil.checkSSL()) {
				protocol = "https";//No I18N
				port = SDInstallUtil.getSSLPort();
			}
		} catch (Exception e) {
			APMInsightLogger.getLogger().warning("APMInsightServerUtil::getApmHostData " + e.getMessage());//No I18N
			hostData.putIfAbsent("host", "localhost");//No I18N
		}
		hostData.put("port", String.valueOf(port));//No I18N
		hostData.put("protocol", protocol);//No I18N
		return hostData;
	}

	/** The server's URL, protocol://host:port, with the given host name when there is one. */
	public static String getAPMHostDetails(String hostName) {
		Map<String, String> hostData = getApmHostData();
		String host = hostName != null && !hostName.trim().isEmpty() ? hostName.trim() : hostData.get("host");//No I18N
		return hostData.get("protocol") + "://" + host + ":" + hostData.get("port");//No I18N
	}

	public static String wrapDoubleQuotes(String value) {
		return "\"" + value + "\"";
	}
}
