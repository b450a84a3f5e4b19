package com.me.apm.core.prometheus.model;

import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;

/**
 * A Prometheus server (AM_PROMETHEUS) whose HTTP query API the monitors are collected from.
 */
public class Prometheus {

    private final ApiParams apiParams;
    private final String dcMode;

    public Prometheus(ApiParams apiParams, String dcMode) {
        this.apiParams = apiParams;
        this.dcMode = dcMode;
    }

    public ApiParams getApiParams() {
        return apiParams;
    }

    public String getDcMode() {
        return dcMode;
    }

    /** Runs PromQL queries against this server. */
    public PrometheusMonitorDC getDCExecutorInstance() {
        return new PrometheusMonitorDC(apiParams.getBaseUrl());
    }

    /** Where the server's API answers. */
    public static class ApiParams {

        private final String host;
        private final int port;
        private final String protocol;

        public ApiParams(String host, int port, String protocol) {
            this.host = host;
            this.port = port;
            this.protocol = protocol;
        }

        public String getHost() {
            return host;
        }

        public String getBaseUrl() {
            return protocol + "://" + host + ":" + port;//No I18N
        }
    }
}
