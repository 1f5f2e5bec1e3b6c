/*
 * Runs Command_old2.buildmetrics twice on one config.yml that is changed in place between runs,
 * then checks one command file written by createcommandfile. The first run excludes TK_SOCKETS and
 * the second clears that exclusion on the same config. So an exclusion must apply only to the run
 * that reads it, and the Delta section must yield three _delta values in each run.
 */
package com.appdynamics.siebel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.extensions.metrics.Metric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The older Command_old2 through the srvrmgr stand-in, with config.yml and a Delta section.
 */
class CommandOld2Test {

    @Test
    @SuppressWarnings("unchecked")
    void deltasArePerProcessAndExclusionsLastOneRun() {
        SimpleYamlReader config = CommandTest.config();
        ((Map<String, Object>) config.yamlData).put("Delta", Map.of("Metrics", "Siebel.proc.TK_NUM_NORMAL_TASKS"));
        config.getMap("Exclude").put("Metrics", "Siebel.proc.TK_SOCKETS");
        List<Metric> first = new Command_old2().buildmetrics(config.yamlData, "", "", "", false);
        config.getMap("Exclude").put("Metrics", "");
        List<Metric> second = new Command_old2().buildmetrics(config.yamlData, "", "", "", false);

        assertEquals(0, first.stream().filter(m -> m.getMetricName().equals("Siebel.proc.TK_SOCKETS")).count());
        // Three is one TK_SOCKETS metric for each process, the same three that CommandTest
        // subtracts in its exclusion case.
        assertEquals(3, second.stream().filter(m -> m.getMetricName().equals("Siebel.proc.TK_SOCKETS")).count());
        // The same data twice: each process's value against its own earlier one
        for (List<Metric> run : List.of(first, second)) {
            assertEquals(List.of("0.0", "0.0", "0.0"), run.stream().filter(m -> m.getMetricName().endsWith("_delta")).map(Metric::getMetricValue).toList());
        }
    }

    @Test
    void groupStatisticsCommandsNameEachGroupWithoutSpaces() throws Exception {
        // The group list has a space after its comma. The expected line quotes EAI without that
        // space and keeps the two spaces before compgrps exactly as written.
        Command_old2.createcommandfile("SRV1", "SCBroker", "System, EAI", false, false, false, false, true);

        assertTrue(Files.readString(Path.of("siebelcommands.txt")).contains("list statistics for  compgrps \"EAI\"\n"));
    }
}
