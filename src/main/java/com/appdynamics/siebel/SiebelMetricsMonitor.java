/*
 * Runs the Siebel extension: each run builds one metrics task from the monitor's context
 * configuration and the provider's metric write helper, then submits it, while the prefix and
 * monitor name come from shared constants.
 */
package com.appdynamics.siebel;

import com.appdynamics.extensions.ABaseMonitor;
import com.appdynamics.extensions.TasksExecutionServiceProvider;
import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;
import com.appdynamics.siebel.common.MonitorConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class SiebelMetricsMonitor extends ABaseMonitor {

	private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelMetricsMonitor.class);

	@Override
	protected void doRun(TasksExecutionServiceProvider tasksExecutionServiceProvider) {

		logger.debug("SiebelMetricsMonitor::run Started");

		// A new task is built on every run, so no task instance is reused across runs.
		SiebelMetricsMonitorTask siebelmonitortask = new SiebelMetricsMonitorTask(
				this.getContextConfiguration(),
				tasksExecutionServiceProvider.getMetricWriteHelper());

		tasksExecutionServiceProvider.submit(null, siebelmonitortask);

	}

	@Override
	protected String getDefaultMetricPrefix() {
		// Joins the custom metrics root, the separator and the monitor name into one prefix path.
		return MonitorConstants.CUSTOM_METRICS + MonitorConstants.METRIC_SEPARATOR + MonitorConstants.MONITOR_NAME;
	}

	@Override
	public String getMonitorName() {
		return MonitorConstants.MONITOR_NAME;
	}

	@Override
	protected List<Map<String, ?>> getServers() {
		// Returns a new empty list on every call.
		return new ArrayList<>();
	}

}
