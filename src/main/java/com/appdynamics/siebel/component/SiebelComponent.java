/*
 * Parses one pipe-separated component row into fields and builds five SiebelMetric entries in
 * allmetrics: a run-state code plus four task and MTS process counts. Callers read the entries
 * through getMetricnames. All five paths start with the server, component group and component, and
 * the state metric adds a further State segment that holds the raw state text. Empty count fields
 * become "0" before they are stored as values. getStateCode turns state text into a number for
 * both the metric list and toStringMetric. The no-argument constructor leaves every field empty
 * and the list empty.
 */
package com.appdynamics.siebel.component;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;

import java.util.ArrayList;

import org.slf4j.Logger;

public class SiebelComponent {

	private String SV_NAME="";
	private String CC_ALIAS="";
	private String CG_ALIAS="";
	private String CP_DISP_RUN_STATE="";
	private String CP_NUM_RUN_TASKS="";
	private String CP_MAX_TASKS="";
	private String CP_ACTV_MTS_PROCS="";
	private String CP_MAX_MTS_PROCS="";
	private String metricPrefix;
	private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelComponent.class);
	/**
	 * Only the parsing constructor adds to this list. getMetricnames returns this same list
	 * object, and setMetricnames replaces it as a whole.
	 */
	private ArrayList<SiebelMetric> allmetrics = new ArrayList<SiebelMetric>();
	public ArrayList<SiebelMetric> getMetricnames() {
		return allmetrics;
	}

	public void setMetricnames(ArrayList<SiebelMetric> allmetrics) {
		this.allmetrics = allmetrics;
	}

	public SiebelComponent(){
		
	}

	/**
	 * Expects a pipe-separated row in this column order: server, component alias, group alias, run
	 * state, running tasks, max tasks, active MTS processes, max MTS processes. Empty trailing
	 * fields are kept. A row with fewer than eight fields adds no metrics and only logs an error.
	 */
	public SiebelComponent(String line, String metricPrefix,boolean servermode) {
		// The -1 limit keeps trailing empty fields, so a row ending in "||" still counts toward
		// the eight columns the check needs. The pipe is escaped because split takes a regular
		// expression.
		String tab[]=line.split("\\|", -1);
		if (tab.length>7){
			this.SV_NAME=tab[0].trim();
			this.CC_ALIAS=tab[1].trim();
			this.CG_ALIAS=tab[2].trim();
			this.CP_DISP_RUN_STATE=tab[3].trim();
			this.CP_NUM_RUN_TASKS=tab[4].trim();
			this.CP_MAX_TASKS=tab[5].trim();
			this.CP_ACTV_MTS_PROCS=tab[6].trim();
			this.CP_MAX_MTS_PROCS=tab[7].trim();
			this.metricPrefix = metricPrefix;
			
			SiebelMetric metric = new SiebelMetric();
			// The path is built before the empty check below. An empty state therefore gives a
			// path ending in an empty State segment, while the value becomes getStateCode("0"),
			// which is 99.
			metric.setPath("ServerName"+"|"+SV_NAME.trim()+"|"+"Component Group"+"|"+CG_ALIAS+"|"+"Component"+"|"+CC_ALIAS+"|"+"State"+"|"+CP_DISP_RUN_STATE);
			metric.setName("Siebel.comp.CP_DISP_RUN_STATE");
			if (CP_DISP_RUN_STATE.equals("")){
				CP_DISP_RUN_STATE="0";
			}
			metric.setValue(""+this.getStateCode(CP_DISP_RUN_STATE));
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
			
			metric = new SiebelMetric();
			metric.setPath("ServerName"+"|"+SV_NAME.trim()+"|"+"Component Group"+"|"+CG_ALIAS+"|"+"Component"+"|"+CC_ALIAS);
			metric.setName("Siebel.comp.CP_NUM_RUN_TASKS");
			if (CP_NUM_RUN_TASKS.equals("")){
				CP_NUM_RUN_TASKS="0";
			}
			// Counts are passed through as text. Only an empty field is changed, to "0", and no
			// numeric check is made here.
			metric.setValue(CP_NUM_RUN_TASKS);
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
			
			metric = new SiebelMetric();
			metric.setPath("ServerName"+"|"+SV_NAME.trim()+"|"+"Component Group"+"|"+CG_ALIAS+"|"+"Component"+"|"+CC_ALIAS);
			metric.setName("Siebel.comp.CP_MAX_TASKS");
			if (CP_MAX_TASKS.equals("")){
				CP_MAX_TASKS="0";
			}
			metric.setValue(CP_MAX_TASKS);
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
			
			metric = new SiebelMetric();
			metric.setPath("ServerName"+"|"+SV_NAME.trim()+"|"+"Component Group"+"|"+CG_ALIAS+"|"+"Component"+"|"+CC_ALIAS);
			metric.setName("Siebel.comp.CP_ACTV_MTS_PROCS");
			if (CP_ACTV_MTS_PROCS.equals("")){
				CP_ACTV_MTS_PROCS="0";
			}
			metric.setValue(CP_ACTV_MTS_PROCS);
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
			
			metric = new SiebelMetric();
			metric.setPath("ServerName"+"|"+SV_NAME.trim()+"|"+"Component Group"+"|"+CG_ALIAS+"|"+"Component"+"|"+CC_ALIAS);
			metric.setName("Siebel.comp.CP_MAX_MTS_PROCS");
			if (CP_MAX_MTS_PROCS.equals("")){
				CP_MAX_MTS_PROCS="0";
			}
			metric.setValue(CP_MAX_MTS_PROCS);
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
		}
		else {
			logger.error("failed to parse comp  metrics "+line);
		}
	}

	public String getSV_NAME() {
		return SV_NAME;
	}

	public void setSV_NAME(String sV_NAME) {
		SV_NAME = sV_NAME;
	}

	public String getCC_ALIAS() {
		return CC_ALIAS;
	}

	public void setCC_ALIAS(String cC_ALIAS) {
		CC_ALIAS = cC_ALIAS;
	}

	public String getCP_DISP_RUN_STATE() {
		return CP_DISP_RUN_STATE;
	}

	public void setCP_DISP_RUN_STATE(String cP_DISP_RUN_STATE) {
		CP_DISP_RUN_STATE = cP_DISP_RUN_STATE;
	}

	public String getCP_NUM_RUN_TASKS() {
		return CP_NUM_RUN_TASKS;
	}

	public void setCP_NUM_RUN_TASKS(String cP_NUM_RUN_TASKS) {
		CP_NUM_RUN_TASKS = cP_NUM_RUN_TASKS;
	}

	public String getCP_MAX_TASKS() {
		return CP_MAX_TASKS;
	}

	public void setCP_MAX_TASKS(String cP_MAX_TASKS) {
		CP_MAX_TASKS = cP_MAX_TASKS;
	}

	public String getCP_ACTV_MTS_PROCS() {
		return CP_ACTV_MTS_PROCS;
	}

	public void setCP_ACTV_MTS_PROCS(String cP_ACTV_MTS_PROCS) {
		CP_ACTV_MTS_PROCS = cP_ACTV_MTS_PROCS;
	}

	public String getCP_MAX_MTS_PROCS() {
		return CP_MAX_MTS_PROCS;
	}

	public void setCP_MAX_MTS_PROCS(String cP_MAX_MTS_PROCS) {
		CP_MAX_MTS_PROCS = cP_MAX_MTS_PROCS;
	}
	/**
	 * Patterns are tried in order on the lower-cased text, and the first match wins, so text
	 * containing "online" gives 2 whatever else it holds. "part.*shutdown" must match the whole
	 * string, so "Partially Shutdown" gives 4 and "Shutdown" falls through to 3. Unmatched text,
	 * including the "0" placeholder, gives 99.
	 */
	public int getStateCode(String state){
		if (state.toLowerCase().matches(".*online.*")){
			return 2;
		}
		else if (state.toLowerCase().matches(".*running.*")){
			return 1;
		}
		else if (state.toLowerCase().matches("part.*shutdown")){
			return 4;
		}
		else if (state.toLowerCase().matches(".*shutdown.*")){
			return 3;
		}
		else if (state.toLowerCase().matches(".*offline.*")){
			return 0;
		}
		else if (state.toLowerCase().matches(".*starting.*up.*")){
			return 5;
		}
		else if (state.toLowerCase().matches(".*completed.*")){
			return 6;
		}
		else {
			return 99;
		}
		
	}
	

	@Override
	public String toString() {
		return "SiebelComponent [SV_NAME=" + SV_NAME + ", CC_ALIAS=" + CC_ALIAS + ", CP_DISP_RUN_STATE="
				+ CP_DISP_RUN_STATE + ", CP_NUM_RUN_TASKS=" + CP_NUM_RUN_TASKS + ", CP_MAX_TASKS=" + CP_MAX_TASKS
				+ ", CP_ACTV_MTS_PROCS=" + CP_ACTV_MTS_PROCS + ", CP_MAX_MTS_PROCS=" + CP_MAX_MTS_PROCS + "]";
	}
	/**
	 * Renders the same five values as dotted name/value lines that begin with metricPrefix, which
	 * stays null after the no-argument constructor. The state goes through getStateCode, and the
	 * counts print as stored, so fields that were empty show "0" after parsing.
	 */
	public String toStringMetric(){
		String metric="";
			metric = "name="+this.metricPrefix+SV_NAME.trim()+".Components Stats."+this.CG_ALIAS+"."+CC_ALIAS+".CP_DISP_RUN_STATE"+", value="+getStateCode(CP_DISP_RUN_STATE);
			metric += "\nname="+this.metricPrefix+SV_NAME.trim()+".Components Stats."+this.CG_ALIAS+"."+CC_ALIAS+".CP_NUM_RUN_TASKS"+", value="+CP_NUM_RUN_TASKS;
			metric += "\nname="+this.metricPrefix+SV_NAME.trim()+".Components Stats."+this.CG_ALIAS+"."+CC_ALIAS+".CP_MAX_TASKS"+", value="+CP_MAX_TASKS;
			metric += "\nname="+this.metricPrefix+SV_NAME.trim()+".Components Stats."+this.CG_ALIAS+"."+CC_ALIAS+".CP_ACTV_MTS_PROCS"+", value="+CP_ACTV_MTS_PROCS;
			metric += "\nname="+this.metricPrefix+SV_NAME.trim()+".Components Stats."+this.CG_ALIAS+"."+CC_ALIAS+".CP_MAX_MTS_PROCS"+", value="+CP_MAX_MTS_PROCS;
		return metric;
	}

	public String getCG_ALIAS() {
		return CG_ALIAS;
	}

	public void setCG_ALIAS(String cG_ALIAS) {
		CG_ALIAS = cG_ALIAS;
	}


}
