package com.calvodex.apminsight.dto;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * What the add-monitor screen sends for an APM Insight agent: the agent type ("java", "dotnet"), the
 * operating system, how the agent is got ("auto_download" or "manual_download"), the Java version ("7", "8")
 * and the screen's fields (instanceName "name[:port]", apmHost, appFilters, iisreset).
 */
public class APMInsightAddMonitorDTO {

	private String agentType;
	private String operatingSystem;
	private String downloadMethod;
	private String java_version;
	private Map<String, Object> configuration = new HashMap<>();

	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getDownloadMethod() {
		return downloadMethod;
	}

	public void setDownloadMethod(String downloadMethod) {
		this.downloadMethod = downloadMethod;
	}

	public String getJava_version() {
		return java_version;
	}

	public void setJava_version(String java_version) {
		this.java_version = java_version;
	}

	public Map<String, Object> getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Map<String, Object> configuration) {
		this.configuration = configuration;
	}

	/** The settings as JSON, as the screen sent them. */
	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (Exception e) {
			return "{}";
		}
	}
}
