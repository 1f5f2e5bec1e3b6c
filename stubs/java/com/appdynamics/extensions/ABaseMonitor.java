/*
 * Stand-in for the AppDynamics extensions library's ABaseMonitor, which no registry serves here.
 * execute is what the host does on each scheduled run: it builds the context from the config file
 * and calls doRun with a provider whose MetricWriteHelper prints the metrics.
 */
package com.appdynamics.extensions;

import com.appdynamics.extensions.conf.MonitorContextConfiguration;

import java.util.List;
import java.util.Map;

public abstract class ABaseMonitor {

    private MonitorContextConfiguration contextConfiguration;

    protected abstract void doRun(TasksExecutionServiceProvider tasksExecutionServiceProvider);

    protected abstract String getDefaultMetricPrefix();

    public abstract String getMonitorName();

    protected abstract List<Map<String, ?>> getServers();

    protected MonitorContextConfiguration getContextConfiguration() {
        return contextConfiguration;
    }

    public void execute(String configPath) {
        contextConfiguration = new MonitorContextConfiguration(configPath);
        doRun(new TasksExecutionServiceProvider(new MetricWriteHelper()));
    }
}
