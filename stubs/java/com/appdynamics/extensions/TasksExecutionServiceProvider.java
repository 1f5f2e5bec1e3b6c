/*
 * Stand-in for the AppDynamics extensions library's TasksExecutionServiceProvider, which no
 * registry serves here: submit runs the task, then its onTaskComplete.
 */
package com.appdynamics.extensions;

public class TasksExecutionServiceProvider {

    private final MetricWriteHelper metricWriteHelper;

    public TasksExecutionServiceProvider(MetricWriteHelper metricWriteHelper) {
        this.metricWriteHelper = metricWriteHelper;
    }

    public MetricWriteHelper getMetricWriteHelper() {
        return metricWriteHelper;
    }

    public void submit(String name, AMonitorTaskRunnable task) {
        task.run();
        task.onTaskComplete();
    }
}
