/*
 * Stand-in for the AppDynamics extensions library's MetricWriteHelper, which no registry serves
 * here. The Machine Agent is not here to take the metrics, so each one is printed as
 * "name=<path>, value=<value>".
 */
package com.appdynamics.extensions;

import com.appdynamics.extensions.metrics.Metric;

import java.util.List;

public class MetricWriteHelper {

    public void transformAndPrintMetrics(List<Metric> metrics) {
        for (Metric metric : metrics) {
            System.out.println("name=" + metric.getMetricPath() + ", value=" + metric.getMetricValue());
        }
    }
}
