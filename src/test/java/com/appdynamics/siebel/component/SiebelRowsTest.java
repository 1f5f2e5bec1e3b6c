/*
 * Feeds single pipe-separated srvrmgr rows straight to the component classes and checks the values
 * of the SiebelMetric objects they build. The cases cover rows ending in a blank column, rows too
 * short to read, the state codes for partial states, and statistic values written with an exponent
 * or a fraction.
 */
package com.appdynamics.siebel.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The srvrmgr rows and values that buildmetrics hands to each component class.
 */
class SiebelRowsTest {

    /**
     * Only the values are compared, in the order each class builds its metrics.
     */
    static List<String> values(List<SiebelMetric> metrics) {
        return metrics.stream().map(SiebelMetric::getValue).toList();
    }

    @Test
    void blankLastColumnsAreReadAsEmpty() {
        // A stopped server has no start time
        assertEquals(List.of("4", "4"), values(new SiebelServer("SRV3|APPGRP|3|siebapp3|Shutdown|Shutdown|", "", false).getMetricnames()));
        // The blank column at the end of the row becomes the final value, 0.
        assertEquals(List.of("1", "2", "20", "1", "0"), values(new SiebelComponent("SRV1|SCBroker|System|Running|2|20|1|", "", false).getMetricnames()));
        // Index 8 holds the value expected from the blank column at the end of this process row.
        assertEquals("0", values(new SiebelProcess("SRV1|SCBroker|2|0|1|1024|512|300|TRUE|Running|", "", false).getMetricnames()).get(8));
    }

    @Test
    void shortRowsGiveNoMetricsAndThrowNothing() {
        // A four-column component row lacks the numeric columns, so the list comes back empty
        // instead of failing on an index. The statistics class instead leaves its metric unnamed.
        assertTrue(new SiebelComponent("SRV1|SCBroker|System|Running", "", false).getMetricnames().isEmpty());
        assertTrue(new SiebelComponentGroup("EAI|Enabled|Online", "", false).getMetricnames().isEmpty());
        assertNull(new SiebelComponentGroupStatistics("Total Tasks|TotalTasks|Integer", "\"EAI\"", "", false).getMetric().getName());
    }

    @Test
    void partialStatesHaveTheirOwnCodes() {
        // A partial state must not fall into the code of the full state: Partially Shutdown gives
        // 4 and Shutdown gives 3. For groups, Partially Offline gives 6 and Offline gives 0.
        assertEquals(4, new SiebelComponent().getStateCode("Partially Shutdown"));
        assertEquals(3, new SiebelComponent().getStateCode("Shutdown"));
        SiebelComponentGroup group = new SiebelComponentGroup();
        assertEquals(4, group.getStateCode("Partially Shutdown"));
        assertEquals(3, group.getStateCode("Shutdown"));
        assertEquals(6, group.getStateCode("Partially Offline"));
        assertEquals(0, group.getStateCode("Offline"));
    }

    @Test
    void statisticValuesKeepTheirDigits() {
        String exponent = "Total Wait Time|TotalWaitTime|Float|Basic|Networking|SRV1|1.234e5|Wait time in milliseconds";
        String average = "Avg Requests|AvgReqs|Float|Basic|Networking|SRV1|3.5|Average requests";

        // 1.234e5 must come out as 123400, written without the exponent, and the average 3.5 must
        // come out as 4. So all three statistics classes give whole numbers in plain digits.
        assertEquals("123400", new SiebelServerStatistics(exponent, "", false).getMetric().getValue());
        assertEquals("123400", new SiebelComponentStatistics(exponent, "\"SCBroker\"", "", false).getMetric().getValue());
        assertEquals("123400", new SiebelComponentGroupStatistics(exponent, "\"EAI\"", "", false).getMetric().getValue());
        assertEquals("4", new SiebelServerStatistics(average, "", false).getMetric().getValue());
        assertEquals("4", new SiebelComponentStatistics(average, "\"SCBroker\"", "", false).getMetric().getValue());
        assertEquals("4", new SiebelComponentGroupStatistics(average, "\"EAI\"", "", false).getMetric().getValue());
    }
}
