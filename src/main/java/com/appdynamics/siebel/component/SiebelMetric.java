package com.appdynamics.siebel.component;

/**
 * One metric built from a srvrmgr row: its name, its pipe-separated path, its value as text, its
 * type ("gauge" or "counter") and, for statistics, the subsystem it belongs to.
 */
public class SiebelMetric {

	private String name;
	private String path;
	private String value;
	private String metrictype;
	private String subsystem;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMetrictype() {
		return metrictype;
	}

	public void setMetrictype(String metrictype) {
		this.metrictype = metrictype;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}
}
