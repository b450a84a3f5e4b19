package com.me.apm.core.prometheus.model;

/**
 * A monitor whose data comes from a Prometheus server (AM_PROMETHEUS_MONITORS): the server and the
 * job, instance and endpoint labels that pick its series.
 */
public class PrometheusMonitor {

    private final long prometheusId;
    private final String job;
    private final String instance;
    private final String endpoint;

    public PrometheusMonitor(long prometheusId, String job, String instance, String endpoint) {
        this.prometheusId = prometheusId;
        this.job = job;
        this.instance = instance;
        this.endpoint = endpoint;
    }

    public long getPrometheusId() {
        return prometheusId;
    }

    public String getJob() {
        return job;
    }

    public String getInstance() {
        return instance;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
