/*
 * Parses one pipe-separated Siebel server statistic row into eight named fields and a single
 * metric describing it. The constructor fills the fields first, then derives the metric's path,
 * name, value and type. getStatAlias and getStatValue add the "(ms)" suffix and the millisecond
 * conversion to aliases containing "Time". getStatValue reads the description field as well as its
 * arguments, so the description must be set before it runs. toStringMetric rebuilds the name and
 * value as one text line from the current fields.
 */
package com.appdynamics.siebel.component;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;

import org.slf4j.Logger;

//STAT_NAME    STAT_ALIAS    SD_DATATYPE    SD_VISIBILITY    SD_SUBSYSTEM    SBLSRVR_NAME    CURR_VAL    SD_DESC    
public class SiebelServerStatistics {


	private String STAT_NAME="";
	private String STAT_ALIAS="";
	private String SD_DATATYPE="";
	private String SD_VISIBILITY="";
	private String SD_SUBSYSTEM="";
	private String SBLSRVR_NAME="";
	private String CURR_VAL="";
	private String SD_DESC="";
	private String metricPrefix="";
	/**
	 * Created with the object, so even a row that fails to parse leaves getMetric returning a
	 * metric, just one the constructor never filled.
	 */
	private SiebelMetric metric= new SiebelMetric ();
	public 	SiebelMetric getMetric() {
		return metric;
	}
	public void 	setMetric(SiebelMetric metric) {
		this.metric = metric;
	}
	public SiebelServerStatistics(){}
	public SiebelServerStatistics(String line, String metricPrefix,boolean  servermode){
		//Stat_Name|Stat_Alias|Data_Type|Visibility|Subsystem|ServerName|Value|Description
		String[] tab=line.split("\\|", -1);
		// The row needs at least eight pipe-separated fields. Empty trailing fields are kept, so a
		// row with a blank description still counts eight.
		if (tab.length>7) { 

			this.STAT_NAME=tab[0].trim();
			this.STAT_ALIAS=tab[1].trim();
			this.SD_DATATYPE=tab[2].trim();
			this.SD_VISIBILITY=tab[3].trim();
			this.SD_SUBSYSTEM=tab[4].trim();
			this.SBLSRVR_NAME=tab[5].trim();
			this.CURR_VAL=tab[6].trim();
			this.SD_DESC=tab[7].trim();
			this.metricPrefix=metricPrefix;
			this.metric.setPath("ServerName|"+this.SBLSRVR_NAME+"|Subsystem|"+this.SD_SUBSYSTEM);
			this.metric.setName("Siebel.server."+getStatAlias(STAT_ALIAS));
			// Runs after the description is stored above; for a non-empty alias, a value that is
			// not a number makes parseDouble throw NumberFormatException out of the constructor.
			this.metric.setValue(""+getStatValue(STAT_ALIAS,CURR_VAL));
			this.metric.setSubsystem(SD_SUBSYSTEM);
			// Aliases without "Avg", "Min" or "Rate" are counters, for example "NumRequests".
			// Among the rest, only those containing "MaxeOut" are counters, and every other one is
			// a gauge whether it contains "Max" or not, so "AvgReplyTime" becomes a gauge.
			if (!(STAT_ALIAS.contains("Avg")||STAT_ALIAS.contains("Min")||STAT_ALIAS.contains("Rate"))){
				this.metric.setMetrictype("counter");
			}else {
				if (STAT_ALIAS.contains("MaxeOut")){
					metric.setMetrictype("counter");
				}
				else if (STAT_ALIAS.contains("Max")){
					this.metric.setMetrictype("gauge");

				}
				else 
				{
					this.metric.setMetrictype("gauge");
				}

			}
		}
		else {
			logger.error("failed to parse server stat  metric "+line);

		}

	}

	private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelServerStatistics.class);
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
		return "SiebelServerStatistics [STAT_NAME=" + STAT_NAME + ", STAT_ALIAS=" + STAT_ALIAS + ", SD_DATATYPE="
				+ SD_DATATYPE + ", SD_SUBSYSTEM=" + SD_SUBSYSTEM + ", SBLSRVR_NAME=" + SBLSRVR_NAME + ", CURR_VAL="
				+ CURR_VAL + ", SD_DESC=" + SD_DESC + "]";
	}
	/**
	 * Produces "name=<prefix><server>.Server Stats.Subsystems.<subsystem>.<alias>, value=<value>".
	 * The value is recomputed on each call, so a Time statistic whose description or value was
	 * changed through setters shows the new result.
	 */
	public String toStringMetric(){
		String metric="";

		metric="name="+metricPrefix+this.SBLSRVR_NAME+".Server Stats.Subsystems."+this.SD_SUBSYSTEM+"."+getStatAlias(STAT_ALIAS)+", value="+getStatValue(STAT_ALIAS,CURR_VAL);


		return metric;
	}

	/**
	 * Returns 0 for an empty alias. Non-Time values are rounded to a whole number: "12.5" gives
	 * 13. Time values are returned in milliseconds and are treated as seconds unless the
	 * description says "in milliseconds", so "1.5" in seconds gives 1500.
	 */
	public long getStatValue(String statalias, String Statvalue){
		if (!statalias.equals("")){
			if (statalias.contains("Time"))
			{
				// Without an "e" the whole value is parsed; the "in seconds" test and the fallback
				// apply the same scaling, so "0.25" gives 250 under either.
				if (!Statvalue.contains("e")){
					if (SD_DESC.contains("in seconds")){
						return Math.round(Double.parseDouble(Statvalue)*1000);
					}
					else if (SD_DESC.contains("in milliseconds"))
					{
						return Math.round(Double.parseDouble(Statvalue));
					}
					else {
						return Math.round(Double.parseDouble(Statvalue)*1000);
					}
				}
				else {
					// The mantissa is scaled, the exponent is reapplied and the result is rounded.
					// "1.5e3" in seconds becomes "1500.0e3", i.e. 1500000, and "1.2345e2" in
					// milliseconds becomes "1.2345e2", i.e. 123. Only a lowercase "e" takes this branch.
					String value="";
					if (SD_DESC.contains("in seconds")){
						// The text after the "e" is copied back unchanged as the exponent, so
						// "2e-3" in seconds gives "2000.0e-3", which rounds to 2.
						String[] valuearrays=Statvalue.split("e");
						value=""+Double.parseDouble(valuearrays[0])*1000;
						value+="e"+valuearrays[1];
					}
					else if (SD_DESC.contains("in milliseconds"))
					{
						String[] valuearrays=Statvalue.split("e");
						value=""+Double.parseDouble(valuearrays[0]);
						value+="e"+valuearrays[1];
					}
					else {
						String[] valuearrays=Statvalue.split("e");
						value=""+Double.parseDouble(valuearrays[0])*1000;
						value+="e"+valuearrays[1];
					}
					return  Math.round(Double.valueOf(value));
				}
			}else
			{
				// Non-Time statistics are rounded with Math.round, which rounds half up, so "-7.5"
				// gives -7.
				return Math.round(Double.parseDouble(Statvalue));
			}
		}
		else {
			return 0;
		}
	}

	/**
	 * The " (ms)" suffix marks the same aliases that getStatValue converts to milliseconds, so
	 * "AvgReplyTime" is reported as "AvgReplyTime (ms)". The test is case-sensitive, so an alias
	 * with only a lowercase "time" gets no suffix.
	 */
	public String getStatAlias(String statalias){

		if (statalias.contains("Time"))
		{

			return statalias+" (ms)";
		}
		else {
			return statalias;
		}
	}


	public String getSD_VISIBILITY() {
		return SD_VISIBILITY;
	}

	public void setSD_VISIBILITY(String sD_VISIBILITY) {
		SD_VISIBILITY = sD_VISIBILITY;
	}
}
