/*
 * Parses one pipe-separated component-group row and builds three SiebelMetric entries: a run-state
 * code, the component count, and an enabled flag of 1 or 0. The entries go into allmetrics, and
 * getAllmetrics and getMetricnames both return that same list. The run-state path ends with the
 * raw state text as a State segment. getStateCode here differs from the component version: it also
 * maps partially offline states, and it matches "part…shutdown" anywhere in the text.
 */
package com.appdynamics.siebel.component;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;

import java.util.ArrayList;

import org.slf4j.Logger;

public class SiebelComponentGroup {

	private String SV_NAME="";
	private String CG_ALIAS="";
	private String CG_DISP_ENABLE_ST="";
	private String CG_NUM_COMPONENTS="";
	private String CA_RUN_STATE="";
	private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelComponentGroup.class);
	
	public String getCG_DISP_ENABLE_ST() {
		return CG_DISP_ENABLE_ST;
	}

	public void setCG_DISP_ENABLE_ST(String cG_DISP_ENABLE_ST) {
		CG_DISP_ENABLE_ST = cG_DISP_ENABLE_ST;
	}

	public String getCG_NUM_COMPONENTS() {
		return CG_NUM_COMPONENTS;
	}

	public void setCG_NUM_COMPONENTS(String cG_NUM_COMPONENTS) {
		CG_NUM_COMPONENTS = cG_NUM_COMPONENTS;
	}

	public String getCA_RUN_STATE() {
		return CA_RUN_STATE;
	}

	public void setCA_RUN_STATE(String cA_RUN_STATE) {
		CA_RUN_STATE = cA_RUN_STATE;
	}
	
	public String getMetricPrefix() {
		return metricPrefix;
	}

	public void setMetricPrefix(String metricPrefix) {
		this.metricPrefix = metricPrefix;
	}

	public ArrayList<SiebelMetric> getAllmetrics() {
		return allmetrics;
	}

	public void setAllmetrics(ArrayList<SiebelMetric> allmetrics) {
		this.allmetrics = allmetrics;
	}

	private String metricPrefix;
	private ArrayList<SiebelMetric> allmetrics = new ArrayList<SiebelMetric>();

	public ArrayList<SiebelMetric> getMetricnames() {
		return allmetrics;
	}

	public void setMetricnames(ArrayList<SiebelMetric> allmetrics) {
		this.allmetrics = allmetrics;
	}

	public SiebelComponentGroup(){
		
	}

	/**
	 * Column order is group alias, enable state, run state, component count, server name. Empty
	 * trailing fields are kept. A row with fewer than five fields only logs an error.
	 */
	public SiebelComponentGroup(String line, String metricPrefix,boolean servermode) {
		// The -1 limit keeps trailing empty columns, so a row whose last field, the server name,
		// is empty still reaches the five fields the check needs.
		String tab[]=line.split("\\|", -1);
		if (tab.length>4){
			this.CG_ALIAS=tab[0].trim();
			this.CG_DISP_ENABLE_ST=tab[1].trim();
			this.CA_RUN_STATE=tab[2].trim();
			this.CG_NUM_COMPONENTS=tab[3].trim();
			this.SV_NAME=tab[4].trim();
			this.metricPrefix = metricPrefix;
			SiebelMetric metric = new SiebelMetric();
			metric.setPath("ServerName"+"|"+SV_NAME.trim()+"|"+"Component Group"+"|"+CG_ALIAS+"|"+"State"+"|"+CA_RUN_STATE);
			metric.setName("Siebel.compgrp.CA_RUN_STATE");
			if (CA_RUN_STATE.equals("")){
				CA_RUN_STATE="0";
			}
			// CA_RUN_STATE was set to "0" just above if it was empty. An empty state is therefore
			// reported as 99, while the path's State segment stays empty.
			metric.setValue(""+this.getStateCode(CA_RUN_STATE));
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
			
			metric = new SiebelMetric();
			metric.setPath("ServerName"+"|"+SV_NAME.trim()+"|"+"Component Group"+"|"+CG_ALIAS);
			metric.setName("Siebel.compgrp.CG_NUM_COMPONENTS");
			if (CG_NUM_COMPONENTS.equals("")){
				CG_NUM_COMPONENTS="0";
			}
			metric.setValue(CG_NUM_COMPONENTS);
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
			
			metric = new SiebelMetric();
			metric.setPath("ServerName"+"|"+SV_NAME.trim()+"|"+"Component Group"+"|"+CG_ALIAS);
			metric.setName("Siebel.compgrp.CG_DISP_ENABLE_ST");
			if (CG_DISP_ENABLE_ST.equals("")){
				CG_DISP_ENABLE_ST="0";
			}
			// An empty enable state becomes "0", which getenabledCode maps to 0.
			metric.setValue(""+this.getenabledCode(CG_DISP_ENABLE_ST));
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
		}
		else {
			logger.error("failed to parse comp group metrics "+line);
		}
	}

	

	public String getSV_NAME() {
		return SV_NAME;
	}

	public void setSV_NAME(String sV_NAME) {
		SV_NAME = sV_NAME;
	}


	/**
	 * The first match wins on the lower-cased text. The "part" patterns are tested before their
	 * plain forms, so "Partially Offline" gives 6 and "Offline" gives 0. Text containing "online"
	 * gives 2 before any other pattern is checked.
	 */
	public int getStateCode(String state){
		if (state.toLowerCase().matches(".*online.*")){
			return 2;
		}
		else if (state.toLowerCase().matches(".*running.*")){
			return 1;
		}
		else if (state.toLowerCase().matches(".*part.*shutdown.*")){
			return 4;
		}
		else if (state.toLowerCase().matches(".*shutdown.*")){
			return 3;
		}
		else if (state.toLowerCase().matches(".*part.*offline.*")){
			return 6;
		}
		else if (state.toLowerCase().matches(".*offline.*")){
			return 0;
		}
		else if (state.toLowerCase().matches(".*starting.*up.*")){
			return 5;
		}
		else {
			return 99;
		}
		
	}
	/**
	 * Only an exact "enabled", in any case, gives 1. Any other text, such as "disabled" or the "0"
	 * placeholder, gives 0.
	 */
	public int getenabledCode(String state){
		if (state.toLowerCase().equals("enabled")){
			return 1;
		}
		else {
			return 0;
		}
		
	}

	@Override
	public String toString() {
		return "SiebelComponent [SV_NAME=" + SV_NAME + ", CA_RUN_STATE=" + CA_RUN_STATE + ", CG_DISP_ENABLE_ST="
				+ CG_DISP_ENABLE_ST + ", CG_NUM_COMPONENTS=" + CG_NUM_COMPONENTS + "]";
	}

	/**
	 * Unlike the metric list, this prints the enable state as stored text rather than its 0/1
	 * code. The run state still goes through getStateCode.
	 */
	public String toStringMetric(){
		String metric = "";
		metric = "name="+this.metricPrefix+SV_NAME.trim()+".Components Stats."+this.CG_ALIAS+".CA_RUN_STATE"+", value="+getStateCode(CA_RUN_STATE);
		metric += "\nname="+this.metricPrefix+SV_NAME.trim()+".Components Stats."+this.CG_ALIAS+".CG_DISP_ENABLE_ST"+", value="+CG_DISP_ENABLE_ST;
		metric += "\nname="+this.metricPrefix+SV_NAME.trim()+".Components Stats."+this.CG_ALIAS+".CG_NUM_COMPONENTS"+", value="+CG_NUM_COMPONENTS;
		return metric;
	}

	

	public String getCG_ALIAS() {
		return CG_ALIAS;
	}

	public void setCG_ALIAS(String cG_ALIAS) {
		CG_ALIAS = cG_ALIAS;
	}

}
