/*
 * Runs the monitor the way the host does, through ABaseMonitor.execute with config.yml, and
 * expects it to stop at the licence check. MetricWriteHelper prints each metric on a line starting
 * with name=, so the absence of such a line on standard output shows nothing was passed on.
 */
package com.appdynamics.siebel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SiebelMetricsMonitorTest {

    @Test
    void theTaskReadsItsConfigAndStopsAtTheLicence() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(logged, true));
        try {
            new SiebelMetricsMonitor().execute("config.yml");
            // Polls every 50 ms for up to 200 tries, about ten seconds, because the task need not
            // have finished when execute returns.
            for (int i = 0; i < 200 && !logged.toString().contains("Siebel Extension license expired"); i++) {
                Thread.sleep(50);
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(logged.toString().contains("Siebel Extension license expired"), logged.toString());
        assertFalse(logged.toString().contains("Exception"), logged.toString());
        assertFalse(printed.toString().contains("name="), printed.toString());
    }
}
