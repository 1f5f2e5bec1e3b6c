/*
 * Parses one pipe-separated Siebel server row into seven named fields and turns its two state
 * columns into numeric gauge metrics. Metrics are built only in the row constructor. It stores the
 * fields, then calls getStateCode on the real state and the display state and adds one metric for
 * each to the list that getMetricnames returns. The setters change fields without rebuilding that
 * list. toStringMetric recomputes the same two codes from the current fields as text.
 */
package com.appdynamics.siebel.component;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;

import java.util.ArrayList;

import org.slf4j.Logger;

public class SiebelServer {

	private String SBLSRVR_NAME="";
	private String SBLSRVR_GROUP_NAME="";
	private String SV_SRVRID="";
	private String HOST_NAME="";
	private String SV_DISP_STATE="";
	private String SBLSRVR_STATE="";
	private String START_TIME="";
	private String metricPrefix="";
	/**
	 * Holds the two state metrics built by the row constructor; the no-argument constructor leaves
	 * it empty, and setMetricnames replaces it outright.
	 */
	private ArrayList <SiebelMetric> allmetrics=new ArrayList <SiebelMetric>();

	public ArrayList<SiebelMetric> getMetricnames() {
		return allmetrics;
	}
	public void setMetricnames(ArrayList<SiebelMetric> allmetrics) {
		this.allmetrics = allmetrics;
	}
	public SiebelServer(){}

	public SiebelServer(String line, String metricPrefix,boolean  servermode){
		//Name|Group|ServerId|Host|Disp|Real|Started
		String[] tab=line.split("\\|", -1);
		// The row needs at least seven pipe-separated fields, and extra ones are ignored. Empty
		// trailing fields are kept, so a stopped server with a blank start time is still read.
		// A shorter row leaves every field "" and builds no metrics.
		if (tab.length>6) { 
			this.SBLSRVR_NAME=tab[0].trim();
			this.SBLSRVR_GROUP_NAME=tab[1].trim();
			this.SV_SRVRID=tab[2].trim();
			this.HOST_NAME=tab[3].trim();
			this.SV_DISP_STATE=tab[4].trim();
			this.SBLSRVR_STATE=tab[5].trim();
			this.START_TIME=tab[6].trim();
			this.metricPrefix=metricPrefix;
			//real state
			SiebelMetric metric= new SiebelMetric ();
			// The raw state text becomes the last path segment, so a server "SRV1" in state
			// "Running" yields the path "ServerName|SRV1|State|Running" with value "1", and each
			// distinct state text gets its own path.
			metric.setPath("ServerName|"+this.SBLSRVR_NAME.trim()+"|State|"+SBLSRVR_STATE);
			metric.setName("Siebel.server.SBLSRVR_STATE");
			metric.setValue(""+getStateCode(SBLSRVR_STATE));
			metric.setMetrictype("gauge");
			allmetrics.add(metric);
			//disp state
			metric= new SiebelMetric ();
			metric.setPath("ServerName|"+this.SBLSRVR_NAME.trim()+"|State|"+SV_DISP_STATE);
			metric.setName("Siebel.server.SV_DISP_STATE");
			metric.setValue(""+getStateCode(SV_DISP_STATE));
			metric.setMetrictype("gauge");
			allmetrics.add(metric);

		}
		else {
			logger.error("failed to parse server  metric "+line);

		}

	}
	private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelServer.class);


	public String getSBLSRVR_NAME() {
		return SBLSRVR_NAME;
	}


	public void setSBLSRVR_NAME(String sBLSRVR_NAME) {
		SBLSRVR_NAME = sBLSRVR_NAME;
	}


	public String getSBLSRVR_GROUP_NAME() {
		return SBLSRVR_GROUP_NAME;
	}


	public void setSBLSRVR_GROUP_NAME(String sBLSRVR_GROUP_NAME) {
		SBLSRVR_GROUP_NAME = sBLSRVR_GROUP_NAME;
	}


	public String getSV_SRVRID() {
		return SV_SRVRID;
	}


	public void setSV_SRVRID(String sV_SRVRID) {
		SV_SRVRID = sV_SRVRID;
	}


	public String getHOST_NAME() {
		return HOST_NAME;
	}


	public void setHOST_NAME(String hOST_NAME) {
		HOST_NAME = hOST_NAME;
	}


	public String getSV_DISP_STATE() {
		return SV_DISP_STATE;
	}


	public void setSV_DISP_STATE(String sV_DISP_STATE) {
		SV_DISP_STATE = sV_DISP_STATE;
	}


	public String getSBLSRVR_STATE() {
		return SBLSRVR_STATE;
	}


	public void setSBLSRVR_STATE(String sBLSRVR_STATE) {
		SBLSRVR_STATE = sBLSRVR_STATE;
	}


	public String getSTART_TIME() {
		return START_TIME;
	}


	public void setSTART_TIME(String sTART_TIME) {
		START_TIME = sTART_TIME;
	}
	@Override
	public String toString() {
		return "SiebelServer [SBLSRVR_NAME=" + SBLSRVR_NAME.trim() + ", SBLSRVR_GROUP_NAME=" + SBLSRVR_GROUP_NAME
				+ ", SV_SRVRID=" + SV_SRVRID + ", HOST_NAME=" + HOST_NAME + ", SV_DISP_STATE=" + SV_DISP_STATE
				+ ", SBLSRVR_STATE=" + SBLSRVR_STATE + ", START_TIME=" + START_TIME + "]";
	}


	/**
	 * Lowercases the text and tries each pattern in turn; the first match wins, and anything
	 * unmatched, including "", gives 99. Order matters: "Running, shutting down" returns 1 because
	 * running is tested first. "Handshake  failed" passes no earlier pattern and returns 6, since
	 * the gaps in a pattern may hold any characters.
	 */
	public int getStateCode(String state){

		if (state.toLowerCase().matches(".*starting.*up.*")){
			return 2;
		}
		if (state.toLowerCase().matches(".*running.*"))
		{
			return 1;
		}
		if (state.toLowerCase().matches(".*shutting.*down.*"))
		{
			return 3;
		}

		if (state.toLowerCase().matches(".*shutdown.*"))
		{
			return 4;
		}
		if (state.toLowerCase().matches(".*not.*available.*"))
		{
			return 0;
		}
		if (state.toLowerCase().matches(".*connect.*failed.*"))
		{
			return 5;
		}

		if (state.toLowerCase().matches(".*handshake.*failed.*"))
		{
			return 6;
		}
		if (state.toLowerCase().matches(".*login.*failed.*"))
		{
			return 7;
		}
		if (state.toLowerCase().matches(".*disconnected.*"))
		{
			return 8;
		}


		return 99;    

	}


	/**
	 * Uses the same codes and order as getStateCode, but the tests for codes 1 and 4 use Russian
	 * words in place of the English ones; the constructor and toStringMetric call only
	 * getStateCode.
	 */
	public int getStateCode_ru(String state){

		if (state.toLowerCase().matches(".*starting.*up.*")){
			return 2;
		}
		if (state.toLowerCase().matches(".*выполняется.*"))
		{
			return 1;
		}
		if (state.toLowerCase().matches(".*shutting.*down.*"))
		{
			return 3;
		}

		if (state.toLowerCase().matches(".*остановлен.*"))
		{
			return 4;
		}
		if (state.toLowerCase().matches(".*not.*available.*"))
		{
			return 0;
		}
		if (state.toLowerCase().matches(".*connect.*failed.*"))
		{
			return 5;
		}

		if (state.toLowerCase().matches(".*handshake.*failed.*"))
		{
			return 6;
		}
		if (state.toLowerCase().matches(".*login.*failed.*"))
		{
			return 7;
		}
		if (state.toLowerCase().matches(".*disconnected.*"))
		{
			return 8;
		}


		return 99;    

	}

	/**
	 * Builds two "name=..., value=..." lines with metricPrefix joined to the server name without a
	 * separator; only the first line carries the ".Server Stats" segment.
	 */
	public String toStringMetric(){
		String metric="";

		metric="name="+metricPrefix+this.SBLSRVR_NAME.trim()+".Server Stats.SBLSRVR_STATE, value="+getStateCode(SBLSRVR_STATE);
		metric+="\n"+"name="+metricPrefix+this.SBLSRVR_NAME.trim()+".SV_DISP_STATE, value="+getStateCode(SV_DISP_STATE);

		return metric;
	}

	public static void main(String[] args) {
		// This sample row uses "." instead of "|", so it splits into a single field, the
		// constructor logs a parse error, and the printed code is 99 for the empty state.
		SiebelServer t=new SiebelServer("test    .test2      .2       .test2      .   Handshake  failed        .  Handshake   failed       .test..","",true);
		System.out.println(t.getStateCode(t.getSBLSRVR_STATE()));

	}
}
