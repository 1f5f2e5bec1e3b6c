/*
 * Holds shared public string constants, including a pipe character and a monitor name.
 */
package com.appdynamics.siebel.common;

public class MonitorConstants {

    public static final String METRIC_SEPARATOR = "|";
    public static final String CUSTOM_METRICS = "Custom Metrics";
    public static final String METRICS = "metrics";
    public static final String MONITOR_NAME = "Siebel Metrics Monitor";
}
