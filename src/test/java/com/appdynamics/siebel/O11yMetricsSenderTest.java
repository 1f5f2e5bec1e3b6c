/*
 * Checks O11yMetricsSender and the monitor's send path against a local HTTP server that plays the
 * ingest endpoint at /v2/datapoint. Each POST body is kept in bodies. The server answers 200 only
 * when X-SF-TOKEN is test-token, and 401 otherwise. The cases check how metrics become gauge and
 * counter datapoints with dimensions, that a 401 is printed rather than thrown, and that a monitor
 * run whose licence is refused posts nothing.
 */
package com.appdynamics.siebel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.siebel.utilities.Metric;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class O11yMetricsSenderTest {

    HttpServer ingest;
    /**
     * The list is copy-on-write because the server's handler thread adds to it while the test
     * thread reads it.
     */
    List<String> bodies = new CopyOnWriteArrayList<>();
    String url;

    @BeforeEach
    void startIngest() throws Exception {
        // Port 0 lets the system pick a free port; url is built from the port actually bound.
        ingest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ingest.createContext("/v2/datapoint", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends headers with no response body.
            exchange.sendResponseHeaders("test-token".equals(exchange.getRequestHeaders().getFirst("X-SF-TOKEN")) ? 200 : 401, -1);
            exchange.close();
        });
        ingest.start();
        url = "http://127.0.0.1:" + ingest.getAddress().getPort() + "/v2/datapoint";
    }

    @AfterEach
    void stopIngest() {
        ingest.stop(0);
    }

    @Test
    void postsGaugesAndCountersApartWithTheirDimensions() throws Exception {
        SimpleYamlReader config = CommandTest.config();
        List<Metric> metrics = CommandTest.build(config);

        new O11yMetricsSender().sendMetricsToO11y(metrics, url, "test-token");

        JSONObject body = new JSONObject(bodies.get(0));
        JSONArray gauges = body.getJSONArray("gauge");
        JSONArray counters = body.getJSONArray("counter");
        // Every metric must land in exactly one of the two arrays, and six of them are counters.
        assertEquals(metrics.size(), gauges.length() + counters.length());
        assertEquals(6, counters.length());
        for (int i = 0; i < counters.length(); i++) {
            assertEquals("counter", counters.getJSONObject(i).getString("type"));
        }
        JSONObject first = gauges.getJSONObject(0);
        // The first gauge is the first metric buildmetrics returned. Its path
        // ServerName|SRV1|State|Running is read in pairs into the dimensions ServerName=SRV1 and
        // State=Running, and its value text 1 is sent as a number.
        assertEquals("Siebel.server.SBLSRVR_STATE", first.getString("metric"));
        assertEquals(1, first.getInt("value"));
        assertEquals("SRV1", first.getJSONObject("dimensions").getString("ServerName"));
        assertEquals("Running", first.getJSONObject("dimensions").getString("State"));
        assertTrue(first.getLong("timestamp") > 0);
    }

    @Test
    void aRefusedPostIsReportedNotThrown() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.out is swapped because the sender reports a failed post there. Autoflush makes
        // the text readable at once.
        System.setOut(new PrintStream(captured, true));
        try {
            new O11yMetricsSender().sendMetricsToO11y(List.of(new Metric("m", "1", "ServerName|SRV1", 1L, "gauge")), url, "wrong-token");
        } finally {
            System.setOut(out);
        }
        // The body still reached the server, so the failure comes from the 401 and not from a lost
        // connection.
        assertEquals(1, bodies.size());
        assertTrue(captured.toString().contains("Failed to send metrics. Response Code: 401"));
    }

    @Test
    void anUnlicensedTickPostsNothing(@TempDir Path dir) throws Exception {
        SimpleYamlReader config = CommandTest.config();
        // The ingest URL and token are written into a copy of the config in a temporary directory,
        // because the monitor takes its settings from a file path.
        config.getMap("SplunkO11yConnection").put("signalfx_api_url", url);
        config.getMap("SplunkO11yConnection").put("access_token", "test-token");
        Path file = dir.resolve("config.yml");
        try (Writer writer = Files.newBufferedWriter(file)) {
            new Yaml().dump(config.yamlData, writer);
        }
        SiebelMetricsMonitorMain monitor = new SiebelMetricsMonitorMain(file.toString());

        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            monitor.run();
            // Shutting the executor down and waiting up to 30 seconds lets the scheduled tick
            // finish before its output is checked.
            monitor.executorService.shutdown();
            assertTrue(monitor.executorService.awaitTermination(30, TimeUnit.SECONDS));
        } finally {
            System.setErr(err);
        }
        // With the licence refused, the tick must stop at the licence check, and the ingest server
        // must see no POST at all.
        assertTrue(captured.toString().contains("Siebel Extension license expired"));
        assertTrue(bodies.isEmpty());
    }
}
