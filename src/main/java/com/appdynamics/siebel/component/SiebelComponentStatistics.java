/*
 * Parses one '|'-separated component statistic line into string fields and builds a SiebelMetric
 * from them, with a path, name, value and metric type. The component name is matched
 * case-insensitively against the keys of Utilities.compmapping, so the mapped group and that key's
 * spelling are used, and "N/A" fills the group slot when the lookup yields null. getStatValue
 * turns the raw value into a long, scaling time statistics to milliseconds, and getStatAlias marks
 * time aliases with "(ms)". Both the constructor's metric and toStringMetric use these helpers,
 * which read instance fields, so they give meaningful results only after a line has been parsed.
 */
package com.appdynamics.siebel.component;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;
import com.appdynamics.siebel.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class SiebelComponentStatistics {

	private String STAT_NAME = "";
	private String STAT_ALIAS = "";
	private String SD_DATATYPE = "";
	private String SD_VISIBILITY = "";
	private String SD_SUBSYSTEM = "";
	private String SBLSRVR_NAME = "";
	private String CURR_VAL = "";
	private String SD_DESC = "";
	private String component = "";
	private String compgroup = "";
	private String metricPrefix = "";
	
	/**
	 * Starts as a fresh object, so getMetric returns a non-null metric even when the line fails to
	 * parse, unless setMetric replaces it.
	 */
	private SiebelMetric metric = new SiebelMetric();
	
		
	public SiebelMetric getMetric() {
		return metric;
	}

	public void setMetric(SiebelMetric metric) {
		this.metric = metric;
	}

	public SiebelComponentStatistics() {
	}
		
	private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelComponentStatistics.class);
	
	/**
	 * Expects at least eight '|' fields in the order name, alias, datatype, visibility, subsystem,
	 * server, value, description; an empty trailing description is kept. With fewer, only an error
	 * is logged: every field stays "" and the metric keeps its default.
	 */
	public SiebelComponentStatistics(String line, String componentname,String  metricPrefix, boolean servermode) {
	   
       // The pipe is escaped because split takes a regular expression, and a bare | would match
       // the empty string at every position.
       String[] tab= line.split("\\|", -1);
	   if (tab.length > 7) {     
		    this.STAT_NAME = tab[0].trim();         
			this.STAT_ALIAS = tab[1].trim();
			this.SD_DATATYPE = tab[2].trim();
			this.SD_VISIBILITY = tab[3].trim();
			this.SD_SUBSYSTEM = tab[4].trim();
			this.SBLSRVR_NAME = tab[5].trim();
			this.CURR_VAL = tab[6].trim();
			this.SD_DESC = tab[7].trim();
			// Quotes are removed before the lookup, so an input of "\"Foo\"" can match a key of
			// Foo.
			componentname = componentname.replaceAll("\"", "");
			this.component = componentname;
			this.metricPrefix = metricPrefix;
			List<String> listKeys = new ArrayList<String>(Utilities.compmapping.keySet());
			
			
			// The first key equal to the name ignoring case replaces component, so the later get
			// uses the key's exact spelling; with no match, component keeps the unquoted input.
			for(int i=0;i<listKeys.size();i++) {
				if (listKeys.get(i).equalsIgnoreCase(componentname)) {
					this.component = listKeys.get(i);
					break;
				}
			}		
			
			this.compgroup= Utilities.compmapping.get(component);
			
			if (this.compgroup ==null){
				this.metric.setPath("ServerName|" + this.SBLSRVR_NAME + "|Component Group|N/A|Component|" +this.component + "|Subsystem|" + this.SD_SUBSYSTEM);

			}else{
			this.metric.setPath("ServerName|" + this.SBLSRVR_NAME + "|Component Group|" + this.compgroup + "|Component|" +this.component + "|Subsystem|" + this.SD_SUBSYSTEM);
			}
			this.metric.setName("Siebel.comp." +  getStatAlias(this.STAT_ALIAS));
			// This must come after SD_DESC is set above, because getStatValue reads it to decide
			// the unit.
			this.metric.setValue(""+getStatValue(this.STAT_ALIAS,this.CURR_VAL));
			this.metric.setSubsystem(this.SD_SUBSYSTEM);
			// Aliases containing Avg, Min or Rate become gauges unless they also contain MaxeOut,
			// and all others become counters. For example, "AvgReqs" is a gauge, "TotTasks" is a
			// counter and "AvgMaxeOut" is a counter; the Max branch gives the same result as the
			// default.
			if ((((this.STAT_ALIAS.contains("Avg")) || (this.STAT_ALIAS.contains("Min")))) || (this.STAT_ALIAS.contains("Rate"))) {
				if (this.STAT_ALIAS.contains("MaxeOut")) {
					this.metric.setMetrictype("counter");
				} else if (this.STAT_ALIAS.contains("Max")) {
					this.metric.setMetrictype("gauge");
				} else {
					this.metric.setMetrictype("gauge");
				}
			} else {			
				this.metric.setMetrictype("counter");
			}
		 
	   } else {
		   logger.error("failed to parse component stat metric " + line);	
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
		// Visibility, group and prefix are left out of this text.
		return "SiebelComponentStatistics [COMPONENT=" + component + ", STAT_NAME=" + STAT_NAME + ", STAT_ALIAS="
				+ STAT_ALIAS + ", SD_DATATYPE=" + SD_DATATYPE + ", SD_SUBSYSTEM=" + SD_SUBSYSTEM + ", SBLSRVR_NAME="
				+ SBLSRVR_NAME + ", CURR_VAL=" + CURR_VAL + ", SD_DESC=" + SD_DESC + "]";
	}
	
    // Time statistics are converted to milliseconds unless already described as such
    public long getStatValue(String statalias,String Statvalue) {
    	long value;
    	// An empty value gives 0 without parsing; any other text that is not numeric makes
    	// parseDouble throw NumberFormatException.
    	if (!Statvalue.equals("")) {
    		if (statalias.contains("Time")) {
    			// For exponent notation, the mantissa is scaled, the exponent is put back and the
    			// result is rounded. "1.5e2" in seconds becomes "1500.0e2", which is 150000.
    			if (Statvalue.contains("e")) {
    			    String valuestring="";	
   					// A description with "in seconds" and an unrecognised one are both multiplied
   					// by 1000, and only "in milliseconds" is left unscaled.
   					if (this.SD_DESC.contains("in seconds")) {
   					      String valuearrays[]=Statvalue.split("e");   					      
    					  valuestring=(""+Double.parseDouble(valuearrays[0])*1000);
    					  valuestring=valuestring + "e"+valuearrays[1];   					   				
    				} else if (this.SD_DESC.contains("in milliseconds")) {
    					  String valuearrays[]=Statvalue.split("e");
    					  valuestring=""+(Double.parseDouble(valuearrays[0]));
    					  valuestring=valuestring + "e"+valuearrays[1];
    				} else {
    					  String valuearrays[]=Statvalue.split("e");
    					  valuestring=""+(Double.parseDouble(valuearrays[0])*1000);
    					  valuestring=valuestring + "e"+valuearrays[1];
    				}
   					
   					// Double.valueOf reads the rebuilt mantissa-and-exponent text, and Math.round
   					// returns a long.
   					value=Math.round(Double.valueOf(valuestring));
    			}					
    			else {
    			   // For example, "2.5" with "in seconds" gives 2500, while "2.5" with "in
    			   // milliseconds" rounds half up to 3.
    			   if (this.SD_DESC.contains("in seconds")) {
    				   value=Math.round(Double.parseDouble(Statvalue)*1000);
    				} else if (this.SD_DESC.contains("in milliseconds")) {
    					value=Math.round(Double.parseDouble(Statvalue));
    				} else {
    					value=Math.round(Double.parseDouble(Statvalue)*1000);
    				}   			
   			    }
    		} else {
    			// Values that are not times are only rounded: "7.4" gives 7.
    			value=Math.round(Double.parseDouble(Statvalue));
    		}
    	} else {
    		value=0;
    	}
		return value;
	}

    public String getStatAlias(String statalias) {
    	// This uses the same "Time" test as getStatValue, so the "(ms)" label appears exactly on
    	// the values that were scaled.
    	if (statalias.contains("Time"))
    		  return statalias + " (ms)";
    	else
    		return statalias;
	}
    
    /**
     * The result is a dotted name plus the value. With a group, prefix "P.", server S, group G,
     * component C, subsystem U and alias "ReqTime", the name is "P.S.Components
     * Stats.G.C.Subsystems.U.ReqTime (ms)". Without a group, the G segment is omitted.
     */
    public String toStringMetric() {
    	String metric="";
    	if (this.compgroup == null) {
    		metric="name=" + this.metricPrefix + this.SBLSRVR_NAME + ".Components Stats." + this.component + ".Subsystems." + this.SD_SUBSYSTEM + "." + getStatAlias(this.STAT_ALIAS) + ", value=" + getStatValue(this.STAT_ALIAS,this.CURR_VAL)  ;		
    	} else {
    		metric="name=" + this.metricPrefix + this.SBLSRVR_NAME + ".Components Stats." + this.compgroup + "." + this.component + ".Subsystems." + this.SD_SUBSYSTEM + "." + getStatAlias(this.STAT_ALIAS) + ", value=" + getStatValue(this.STAT_ALIAS,this.CURR_VAL);    		
    	}
    	return metric;
    }

	public String getSD_VISIBILITY() {
		return SD_VISIBILITY;
	}

	public void setSD_VISIBILITY(String sD_VISIBILITY) {
		SD_VISIBILITY = sD_VISIBILITY;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getCompgroup() {
		return compgroup;
	}

	public void setCompgroup(String compgroup) {
		this.compgroup = compgroup;
	}
}
