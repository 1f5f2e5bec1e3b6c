package com.appdynamics.siebel.utilities;

/**
 * A metric ready to be sent: name, value as text, pipe-separated path, epoch milliseconds and type
 * ("gauge" or "counter"), kept as given.
 */
public class Metric {

    private final String metricName;
    private final String metricValue;
    private final String metricPath;
    private final long metricTimestamp;
    private final String metricType;

    public Metric(String metricName, String metricValue, String metricPath, long metricTimestamp, String metricType) {
        this.metricName = metricName;
        this.metricValue = metricValue;
        this.metricPath = metricPath;
        this.metricTimestamp = metricTimestamp;
        this.metricType = metricType;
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

    public long getMetricTimestamp() {
        return metricTimestamp;
    }

    public String getMetricType() {
        return metricType;
    }
}
