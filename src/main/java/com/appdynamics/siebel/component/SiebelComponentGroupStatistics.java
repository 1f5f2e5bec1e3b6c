/*
 * Turns one pipe-separated statistics row for a component group's subsystem into a single
 * SiebelMetric held in the metric field. The constructor reads the columns and resolves the group
 * name against Utilities.compgroups to build the path. It then takes the metric name from
 * getStatAlias and uses getStatValue to turn the current value into a whole number, converting
 * time statistics to milliseconds. The alias also picks the metric type. toStringMetric rebuilds a
 * dotted name/value line from the same fields. When a row is too short, metric stays an empty
 * SiebelMetric.
 */
package com.appdynamics.siebel.component;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;
import com.appdynamics.siebel.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class SiebelComponentGroupStatistics {

private String STAT_NAME="";
private String STAT_ALIAS="";
private String SD_DATATYPE="";
private String SD_VISIBILITY="";
private String SD_SUBSYSTEM="";
private String SBLSRVR_NAME="";
private String CURR_VAL="";
private String SD_DESC="";
private String compgroup;
private String metricPrefix ="";
/**
 * Created empty with each instance and filled only by the parsing constructor. setMetric replaces
 * it as a whole.
 */
private SiebelMetric metric = new SiebelMetric();
private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelComponentGroupStatistics.class);

public SiebelMetric getMetric() {
	return metric;
}

public void setMetric(SiebelMetric metric) {
	this.metric = metric;
}

public SiebelComponentGroupStatistics(){
	
}



/**
 * Column order is stat name, alias, data type, visibility, subsystem, server, current value,
 * description; an empty trailing description is kept. SD_DESC must be set before getStatValue
 * runs, because the description decides the time unit.
 */
public SiebelComponentGroupStatistics(String line,String componentgroup, String metricPrefix,boolean servermode) {
	String tab[]=line.split("\\|", -1);
	if (tab.length>7){
		this.STAT_NAME=tab[0].trim();
		this.STAT_ALIAS=tab[1].trim();
		this.SD_DATATYPE=tab[2].trim();
		this.SD_VISIBILITY=tab[3].trim();
		this.SD_SUBSYSTEM=tab[4].trim();
		this.SBLSRVR_NAME=tab[5].trim();
		this.CURR_VAL=tab[6].trim();
		this.SD_DESC=tab[7].trim();
		// Quotes are stripped, then the group is matched case-insensitively against
		// Utilities.compgroups, so the path uses that collection's spelling. With no match,
		// compgroup stays null and the path names the group "N/A".
		componentgroup=componentgroup.replaceAll("\"", "");
		this.metricPrefix = metricPrefix;
		// The loop runs over a copy of Utilities.compgroups and stops at the first
		// case-insensitive match. If two entries differ only in case, the one that comes first in
		// the collection's iteration order is used.
		List<String> listValues = new ArrayList<String>(Utilities.compgroups);
		for (int i = 0; i < listValues.size(); i++) 
		{
			if (listValues.get(i).equalsIgnoreCase(componentgroup))
			{
				this.compgroup= listValues.get(i);
				break;
			}		
		}
		if  (this.compgroup==null)	
		metric.setPath("ServerName"+"|"+this.SBLSRVR_NAME+"|"+"Component Group"+"|"+"N/A"+"|"+"Subsystem"+"|"+this.SD_SUBSYSTEM);
				else 
			metric.setPath("ServerName"+"|"+this.SBLSRVR_NAME+"|"+"Component Group"+"|"+this.compgroup+"|"+"Subsystem"+"|"+this.SD_SUBSYSTEM);
		// The name and the value come from the same alias. A "Time" alias therefore gets both the
		// " (ms)" suffix and the millisecond conversion.
		metric.setName("Siebel.compgrp."+getStatAlias(this.STAT_ALIAS));
		metric.setValue(this.getStatValue(this.STAT_ALIAS,this.CURR_VAL)+"");
		metric.setSubsystem(this.SD_SUBSYSTEM);
		// Aliases containing "Avg", "Min" or "Rate" become gauges unless they also contain
		// "MaxeOut", which makes a counter. Every other alias is a counter, including one that
		// contains only "Max".
		if (this.STAT_ALIAS.contains("Avg")|| STAT_ALIAS.contains("Min") ||STAT_ALIAS.contains("Rate")){
			if (this.STAT_ALIAS.contains("MaxeOut")){
				metric.setMetrictype("counter");
			}
			else if (this.STAT_ALIAS.contains("Max")){
				metric.setMetrictype("gauge");
			}
			else metric.setMetrictype("gauge");
		}
		else metric.setMetrictype("counter");
	}
	else {
		logger.error("failed to parse component group stat metric "+line);
	}
}

public String getSTAT_NAME() {
	return STAT_NAME;
}

public void setSTAT_NAME(String sTAT_NAME) {
	STAT_NAME = sTAT_NAME;
}

public String getSTAT_ALIAS() {
	return STAT_ALIAS;
}

public void setSTAT_ALIAS(String sTAT_ALIAS) {
	STAT_ALIAS = sTAT_ALIAS;
}

public String getSD_DATATYPE() {
	return SD_DATATYPE;
}

public void setSD_DATATYPE(String sD_DATATYPE) {
	SD_DATATYPE = sD_DATATYPE;
}



public String getSD_SUBSYSTEM() {
	return SD_SUBSYSTEM;
}

public void setSD_SUBSYSTEM(String sD_SUBSYSTEM) {
	SD_SUBSYSTEM = sD_SUBSYSTEM;
}

public String getSBLSRVR_NAME() {
	return SBLSRVR_NAME;
}

public void setSBLSRVR_NAME(String sBLSRVR_NAME) {
	SBLSRVR_NAME = sBLSRVR_NAME;
}

public String getCURR_VAL() {
	return CURR_VAL;
}

public void setCURR_VAL(String cURR_VAL) {
	CURR_VAL = cURR_VAL;
}

public String getSD_DESC() {
	return SD_DESC;
}

public void setSD_DESC(String sD_DESC) {
	SD_DESC = sD_DESC;

}

@Override
public String toString() {

	return "SiebelComponentGrpStatistics [COMPONENT GROUP="+this.compgroup+", STAT_NAME=" + STAT_NAME + ", STAT_ALIAS=" + STAT_ALIAS + ", SD_DATATYPE="
			+ SD_DATATYPE + ", SD_SUBSYSTEM=" + SD_SUBSYSTEM + ", SBLSRVR_NAME=" + SBLSRVR_NAME + ", CURR_VAL="
			+ CURR_VAL + ", SD_DESC=" + SD_DESC + "]";
}
/**
 * Empty text returns 0. Values for non-"Time" aliases are rounded to a whole number.
 * Time values are converted to milliseconds: a description of "in seconds", or one naming no unit,
 * multiplies by 1000 ("1.5" becomes 1500), while "in milliseconds" only rounds.
 */
public long getStatValue(String statalias, String Statvalue) {
	// Non-numeric text reaches Double.parseDouble, which throws NumberFormatException, and this
	// method does not catch it. Only a lowercase "e" is checked, so an uppercase "E" exponent
	// takes the plain branch, where parseDouble still reads it.
	if (!Statvalue.equals("")) {			
		if (!statalias.contains("Time")) {
			// Math.round rounds halves upward, so "2.5" gives 3 and "-2.5" gives -2.
			return (Math.round(Double.parseDouble(Statvalue)));
		}
		else {
			if (!Statvalue.contains("e")) {
				if (SD_DESC.contains("in seconds")) {
					return Math.round((Double.parseDouble(Statvalue)*1000));
				}
				else if (SD_DESC.contains("in milliseconds")) {
					return Math.round(Double.parseDouble(Statvalue));
				}
				return Math.round((Double.parseDouble(Statvalue) * 1000));
			}
			else{
				// exponent notation: scale the mantissa, re-attach the exponent, then round
				String value = "";
				if (SD_DESC.contains("in seconds")) {
					// Only the mantissa is scaled, and the exponent text is put back unchanged.
					// For example, "1.5e-3" in seconds becomes "1500.0e-3", which parses to 1.5
					// and rounds to 2.
					String valuearrays[] = Statvalue.split("e");
					value = ""+ (Double.parseDouble(valuearrays[0]) *1000);
					value = value + "e" + valuearrays[1];
				}
				else if (SD_DESC.contains("in milliseconds")) {
					String valuearrays[] = Statvalue.split("e");
					value = "" + Double.parseDouble(valuearrays[0]);
					value = value + "e" + valuearrays[1];
				}
				else {
					String valuearrays[] = Statvalue.split("e");
					value = "" + (Double.parseDouble(valuearrays[0])*1000);
					value = value + "e" + valuearrays[1];
				}
				// For example, "2.5e3" in seconds becomes "2500.0e3", which parses back as 2500000.
				return Math.round(Double.valueOf(value));
			}
		}
	}
	return 0;
}
/**
 * The " (ms)" suffix matches the millisecond values that getStatValue returns for the same
 * aliases.
 */
public String getStatAlias(String statalias) {
	if (statalias.contains("Time"))
			return statalias+" (ms)";
		else return statalias;
}

/**
 * Unlike the metric path, which names an unmatched group "N/A", this line drops the group segment
 * entirely when compgroup is null. The value is recomputed through getStatValue, so it matches the
 * stored metric.
 */
public String toStringMetric(){
	String metric="";
	if  (this.compgroup==null)	
		metric ="name="+this.metricPrefix+this.SBLSRVR_NAME+".Components Stats."+"Subsystems."+SD_SUBSYSTEM+"."+getStatAlias(STAT_ALIAS)+", value="+getStatValue(this.STAT_ALIAS,this.CURR_VAL);
		else 
			metric ="name="+this.metricPrefix+this.SBLSRVR_NAME+".Components Stats."+this.compgroup+".Subsystems."+SD_SUBSYSTEM+"."+getStatAlias(STAT_ALIAS)+", value="+getStatValue(STAT_ALIAS,this.CURR_VAL);
	return metric;
}

public String getSD_VISIBILITY() {
	return SD_VISIBILITY;
}

public void setSD_VISIBILITY(String sD_VISIBILITY) {
	SD_VISIBILITY = sD_VISIBILITY;
}

public String getCompgroup() {
	return compgroup;
}

public void setCompgroup(String compgroup) {
	this.compgroup = compgroup;
}
}
