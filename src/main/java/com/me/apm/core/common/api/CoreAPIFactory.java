/*
 * Creates one PrometheusManagerAPI when the class loads and gives that same instance to every
 * caller.
 */
package com.me.apm.core.common.api;

import com.me.apm.core.prometheus.PrometheusManagerAPI;

/**
 * Hands out the core APIs.
 */
public class CoreAPIFactory {

    private static final PrometheusManagerAPI PROMETHEUS_MANAGER = new PrometheusManagerAPI();

    public static PrometheusManagerAPI getPrometheusManagerAPI() {
        return PROMETHEUS_MANAGER;
    }
}
