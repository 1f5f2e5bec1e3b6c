/*
 * Stand-in for the AppDynamics extensions library's Metric, which no registry serves here: a
 * metric name, its value and its path in the agent's metric tree.
 */
package com.appdynamics.extensions.metrics;

public class Metric {

    private final String metricName;
    private final String metricValue;
    private final String metricPath;

    public Metric(String metricName, String metricValue, String metricPath) {
        this.metricName = metricName;
        this.metricValue = metricValue;
        this.metricPath = metricPath;
    }

    public String getMetricName() {
        return metricName;
    }

    public String getMetricValue() {
        return metricValue;
    }

    public String getMetricPath() {
        return metricPath;
    }
}
