/*
 * Turns one pipe-delimited row of process statistics into nine gauge metrics and keeps the parsed
 * column text for later reporting. The constructor splits the row, trims each column, looks up a
 * component group for the component alias in Utilities.compmapping, and appends one SiebelMetric
 * per statistic to allmetrics in a fixed order. Each metric path names the server and component,
 * and also the group when the lookup found one. The enabled flag and run state become numeric
 * codes through getenabledCode and getStateCode, which toStringMetric reuses to render the same
 * values as dot-separated name/value text.
 */
package com.appdynamics.siebel.component;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;
import com.appdynamics.siebel.utilities.Utilities;

import java.util.ArrayList;

import org.slf4j.Logger;

public class SiebelProcess {

	/**
	 * Every column field starts as the empty string, so an instance from the no-arg constructor or
	 * from a short row reports empty text rather than null.
	 */
	private String SV_NAME = "";
	private String CC_ALIAS = "";
	/**
	 * Set from the group lookup. It is null when no group is mapped, which selects the shorter
	 * path form, and stays "" when the row is too short to parse.
	 */
	private String CG_ALIAS = "";
	private String TK_NUM_NORMAL_TASKS = "";
	private String TK_NUM_SUBTASK_TASKS = "";
	private String TK_NUM_HIDDEN_TASKS = "";
	private String PROC_VM_FREE_PAGES = "";
	private String PROC_VM_USED_PAGES = "";
	private String PROC_PH_USED_PAGES = "";
	private String TK_IS_PROC_ENABLED = "";
	private String TK_DISP_RUNSTATE = "";
	private String TK_SOCKETS = "";
	/**
	 * Read only by toStringMetric, where it is prepended directly to the server name with no
	 * separator added.
	 */
	private String metricPrefix = "";
	/**
	 * Filled only by the parsing constructor, always with nine entries in the order the statistics
	 * are handled there, or left empty when the row is too short.
	 */
	private ArrayList<SiebelMetric> allmetrics = new ArrayList<>();

 
	/**
	 * Returns the list object itself, so changes made by the caller show up in this instance.
	 */
	public ArrayList<SiebelMetric> getMetricnames() {
		return allmetrics;
	}


	/**
	 * Replaces the list outright; the column fields and toStringMetric are not affected.
	 */
	public void setMetricnames(ArrayList<SiebelMetric> allmetrics) {
		this.allmetrics = allmetrics;
	}


	/**
	 * Leaves every field empty and the metric list empty; values must then come through the
	 * setters.
	 */
	public SiebelProcess(){
		
	}

	private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelProcess.class);
	
	public SiebelProcess(String line, String metricPrefix, boolean servermode){
		// split takes a regex, so the pipe is escaped. The limit -1 keeps trailing empty columns,
		// so a line whose last columns are blank still yields eleven entries.
		String[] tab = line.split("\\|", -1);
		// the line must carry all eleven process columns
		if (tab.length > 10) {
		// Column order is fixed: server, component alias, three task counts, three page counts,
		// enabled flag, run state, sockets.
		SV_NAME = tab[0].trim();
		CC_ALIAS = tab[1].trim();
		TK_NUM_NORMAL_TASKS = tab[2].trim();
		TK_NUM_SUBTASK_TASKS = tab[3].trim();
		TK_NUM_HIDDEN_TASKS = tab[4].trim();
		PROC_VM_FREE_PAGES = tab[5].trim();
		PROC_VM_USED_PAGES = tab[6].trim();
		PROC_PH_USED_PAGES = tab[7].trim();
		TK_IS_PROC_ENABLED = tab[8].trim();
		TK_DISP_RUNSTATE = tab[9].trim();
		TK_SOCKETS = tab[10].trim();
		// The trimmed alias is the lookup key, so surrounding spaces in the row do not block a
		// match.
		CG_ALIAS=Utilities.compmapping.get(CC_ALIAS);
		this.metricPrefix = metricPrefix;
	
		// With server "srv1", component "CompA" and no group, the path is
		// "ServerName|srv1|Component|CompA"; with group "GrpA" it is "ServerName|srv1|Component
		// Group|GrpA|Component|CompA".
		SiebelMetric metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+ "|Component|"+CC_ALIAS);
		}
		metric.setName("Siebel.proc.TK_NUM_NORMAL_TASKS");
		// The "0" is written back into the field, so the getter and toStringMetric also report 0
		// for a blank column, not an empty value.
		if (TK_NUM_NORMAL_TASKS.equals("")){
			TK_NUM_NORMAL_TASKS="0";
		}
		metric.setValue(TK_NUM_NORMAL_TASKS);
		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
		metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+ "|Component|"+CC_ALIAS);
		}
		metric.setName("Siebel.proc.TK_NUM_SUBTASK_TASKS");
		if (TK_NUM_SUBTASK_TASKS.equals("")){
			TK_NUM_SUBTASK_TASKS="0";
		}
		metric.setValue(TK_NUM_SUBTASK_TASKS);
		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
		metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+ "|Component|"+CC_ALIAS);
		}
		metric.setName("Siebel.proc.TK_NUM_HIDDEN_TASKS");
		if (TK_NUM_HIDDEN_TASKS.equals("")){
			TK_NUM_HIDDEN_TASKS="0";
		}
		metric.setValue(TK_NUM_HIDDEN_TASKS);
		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
		metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+ "|Component|"+CC_ALIAS);
		}
		metric.setName("Siebel.proc.PROC_VM_FREE_PAGES");
		if (PROC_VM_FREE_PAGES.equals("")){
			PROC_VM_FREE_PAGES="0";
		}
		metric.setValue(PROC_VM_FREE_PAGES);

		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
		metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+ "|Component|"+CC_ALIAS);
		}
		metric.setName("Siebel.proc.PROC_VM_USED_PAGES");
		if (PROC_VM_USED_PAGES.equals("")){
			PROC_VM_USED_PAGES="0";
		}
		metric.setValue(PROC_VM_USED_PAGES);
		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
		metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+ "|Component|"+CC_ALIAS);
		}
		metric.setName("Siebel.proc.PROC_PH_USED_PAGES");
		if (PROC_PH_USED_PAGES.equals("")){
			PROC_PH_USED_PAGES="0";
		}
		metric.setValue(PROC_PH_USED_PAGES);
		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
		// The raw enabled text becomes an extra path segment, for example "...|Enabled|True"
		// carrying value 1, so each distinct text yields its own metric path.
		metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS+"|Enabled|"+TK_IS_PROC_ENABLED);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+ "|Component|"+CC_ALIAS+"|Enabled|"+TK_IS_PROC_ENABLED);
		}
		metric.setName("Siebel.proc.TK_IS_PROC_ENABLED");
		// No blank-to-zero step here: an empty flag already maps to 0 through getenabledCode.
		metric.setValue(""+getenabledCode(TK_IS_PROC_ENABLED));
		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
		// Like the enabled metric, the raw state text is appended as a path segment, for example
		// "...|State|Running" with value 1; an empty state maps to 99.
		metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS+"|State|"+TK_DISP_RUNSTATE);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+"|Component|"+CC_ALIAS+"|State|"+TK_DISP_RUNSTATE);
		}
		metric.setName("Siebel.proc.TK_DISP_RUNSTATE");
		metric.setValue(""+getStateCode(TK_DISP_RUNSTATE));
		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
		metric = new SiebelMetric();
		if (CG_ALIAS==null){
		metric.setPath("ServerName|" + SV_NAME.trim() + "|Component|"+CC_ALIAS);}
		else{
			metric.setPath("ServerName|" + SV_NAME.trim() +"|Component Group|"+CG_ALIAS+ "|Component|"+CC_ALIAS);
		}
		metric.setName("Siebel.proc.TK_SOCKETS");
		if (TK_SOCKETS.equals("")){
			TK_SOCKETS="0";
		}
		metric.setValue(TK_SOCKETS);
		metric.setMetrictype("gauge");
		allmetrics.add(metric);
		
	
	}
			else{
				// The whole row goes to the log; nothing is added to allmetrics and the column
				// fields keep their empty defaults.
				logger.error("failed to parse Process  metric " + line);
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
	
	public String getTK_NUM_NORMAL_TASKS() {
		return TK_NUM_NORMAL_TASKS;
	}
	public void setTK_NUM_NORMAL_TASKS(String tK_NUM_NORMAL_TASKS) {
		TK_NUM_NORMAL_TASKS = tK_NUM_NORMAL_TASKS;
	}
	public String getTK_NUM_SUBTASK_TASKS() {
		return TK_NUM_SUBTASK_TASKS;
	}
	public void setTK_NUM_SUBTASK_TASKS(String tK_NUM_SUBTASK_TASKS) {
		TK_NUM_SUBTASK_TASKS = tK_NUM_SUBTASK_TASKS;
	}
	public String getTK_NUM_HIDDEN_TASKS() {
		return TK_NUM_HIDDEN_TASKS;
	}
	public void setTK_NUM_HIDDEN_TASKS(String tK_NUM_HIDDEN_TASKS) {
		TK_NUM_HIDDEN_TASKS = tK_NUM_HIDDEN_TASKS;
	}
	public String getPROC_VM_FREE_PAGES() {
		return PROC_VM_FREE_PAGES;
	}
	public void setPROC_VM_FREE_PAGES(String pROC_VM_FREE_PAGES) {
		PROC_VM_FREE_PAGES = pROC_VM_FREE_PAGES;
	}
	public String getPROC_VM_USED_PAGES() {
		return PROC_VM_USED_PAGES;
	}
	public void setPROC_VM_USED_PAGES(String pROC_VM_USED_PAGES) {
		PROC_VM_USED_PAGES = pROC_VM_USED_PAGES;
	}
	public String getPROC_PH_USED_PAGES() {
		return PROC_PH_USED_PAGES;
	}
	public void setPROC_PH_USED_PAGES(String pROC_PH_USED_PAGES) {
		PROC_PH_USED_PAGES = pROC_PH_USED_PAGES;
	}
	public String getTK_IS_PROC_ENABLED() {
		return TK_IS_PROC_ENABLED;
	}
	public void setTK_IS_PROC_ENABLED(String tK_IS_PROC_ENABLED) {
		TK_IS_PROC_ENABLED = tK_IS_PROC_ENABLED;
	}
	public String getTK_DISP_RUNSTATE() {
		return TK_DISP_RUNSTATE;
	}
	public void setTK_DISP_RUNSTATE(String tK_DISP_RUNSTATE) {
		TK_DISP_RUNSTATE = tK_DISP_RUNSTATE;
	}
	public String getTK_SOCKETS() {
		return TK_SOCKETS;
	}
	public void setTK_SOCKETS(String tK_SOCKETS) {
		TK_SOCKETS = tK_SOCKETS;
	}
	@Override
	public String toString() {
		return "SiebelProcess [SV_NAME=" + SV_NAME + ", CC_ALIAS=" + CC_ALIAS
				+ ", TK_NUM_NORMAL_TASKS=" + TK_NUM_NORMAL_TASKS
				+ ", TK_NUM_SUBTASK_TASKS=" + TK_NUM_SUBTASK_TASKS
				+ ", TK_NUM_HIDDEN_TASKS=" + TK_NUM_HIDDEN_TASKS
				+ ", PROC_VM_FREE_PAGES=" + PROC_VM_FREE_PAGES
				+ ", PROC_VM_USED_PAGES=" + PROC_VM_USED_PAGES
				+ ", PROC_PH_USED_PAGES=" + PROC_PH_USED_PAGES
				+ ", TK_IS_PROC_ENABLED=" + TK_IS_PROC_ENABLED
				+ ", TK_DISP_RUNSTATE=" + TK_DISP_RUNSTATE + ", TK_SOCKETS="
				+ TK_SOCKETS + "]";
	}
	/**
	 * Compares the whole lowercased text, so "TRUE" and "True" give 1 while "Yes", "" or " true"
	 * with a space give 0.
	 */
	public int getenabledCode(String enabled){
		if(enabled.toLowerCase().equals("true")){
			return 1;
			
		}
		return 0;
	}
	/**
	 * Each pattern is a case-insensitive substring test, checked in this order, and the first hit
	 * wins; for instance "Running (paused)" gives 1 because running is tested before paused.
	 */
	public int getStateCode(String state){
		if(state.toLowerCase().matches(".*running.*")){
			return 1;
			
		}
		if(state.toLowerCase().matches(".*paused.*")){
			return 2;
			
		}
		if(state.toLowerCase().matches(".*stopping.*")){
			return 3;
			
		}
		if(state.toLowerCase().matches(".*completed.*")){
			return 0;
			
		}
		
		// The three words must appear in this order, so "Exited with error" gives 4 but "error,
		// exited" does not.
		if(state.toLowerCase().matches(".*exited.*with.*error.*")){
			return 4;
			
		}
		
		if(state.toLowerCase().matches(".*killed.*")){
			return 5;
			
		}
		
		
		// Any state matching none of the patterns, including empty text, yields 99.
		return 99;
	}
	
	/**
	 * Builds nine newline-separated "name=..., value=..." lines from the stored fields, in the
	 * same order as allmetrics, with the enabled and state values converted to codes.
	 */
	public String toStringMetric() {
		String metric = "";
		if(CG_ALIAS == null){
		// With prefix "P.", server "srv1" and component "CompA", the first line reads
		// "name=P.srv1.Components Stats.CompA.Processes.TK_NUM_NORMAL_TASKS, value=" followed by
		// the stored count.
		metric = "name=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.TK_NUM_NORMAL_TASKS, value=" + TK_NUM_NORMAL_TASKS ;
		 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.TK_NUM_SUBTASK_TASKS, value=" + TK_NUM_SUBTASK_TASKS ;
		 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.TK_NUM_HIDDEN_TASKS, value=" + TK_NUM_HIDDEN_TASKS ;
		 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.PROC_VM_FREE_PAGES, value=" + PROC_VM_FREE_PAGES ;
		 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.PROC_VM_USED_PAGES, value=" + PROC_VM_USED_PAGES ;
		 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.PROC_PH_USED_PAGES, value=" + PROC_PH_USED_PAGES ;
		 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.TK_IS_PROC_ENABLED, value=" + getenabledCode(TK_IS_PROC_ENABLED) ;
		 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.TK_DISP_RUNSTATE, value=" + getStateCode(TK_DISP_RUNSTATE) ;
		 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CC_ALIAS+  ".Processes.TK_SOCKETS, value=" + TK_SOCKETS ;
		}
		else{
			// Inserts the group between "Components Stats." and the component, for example
			// "Components Stats.GrpA.CompA.Processes..."; this branch also runs after a failed
			// parse, because the group field is then "" rather than null.
			metric = "name=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.TK_NUM_NORMAL_TASKS, value=" + TK_NUM_NORMAL_TASKS ;
			 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.TK_NUM_SUBTASK_TASKS, value=" + TK_NUM_SUBTASK_TASKS ;
			 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.TK_NUM_HIDDEN_TASKS, value=" + TK_NUM_HIDDEN_TASKS ;
			 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.PROC_VM_FREE_PAGES, value=" + PROC_VM_FREE_PAGES ;
			 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.PROC_VM_USED_PAGES, value=" + PROC_VM_USED_PAGES ;
			 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.PROC_PH_USED_PAGES, value=" + PROC_PH_USED_PAGES ;
			 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.TK_IS_PROC_ENABLED, value=" + getenabledCode(TK_IS_PROC_ENABLED) ;
			 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.TK_DISP_RUNSTATE, value=" + getStateCode(TK_DISP_RUNSTATE) ;
			 metric +="\nname=" + metricPrefix + SV_NAME.trim() + ".Components Stats."+CG_ALIAS+"." +CC_ALIAS+  ".Processes.TK_SOCKETS, value=" + TK_SOCKETS ;
		}
		
		
		
		
		return metric;
	}
	public String getCG_ALIAS() {
		return CG_ALIAS;
	}
	public void setCG_ALIAS(String cG_ALIAS) {
		CG_ALIAS = cG_ALIAS;
	}
	
}
