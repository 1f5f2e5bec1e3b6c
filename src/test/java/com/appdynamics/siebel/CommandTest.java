/*
 * Drives Command.buildmetrics on config.yml and checks the Metric list it returns; the config is
 * read fresh for each case and changed in memory. The static helpers are shared with
 * O11yMetricsSenderTest and CommandOld2Test: config gives a new reader, so no change leaks between
 * cases, build runs one collection with the configured prefix, and find, keys and count pick
 * metrics by name and path. The cases cover a full run of 62 metrics, server mode, server
 * discovery, exclusions, a run started while another is going, a refused login and an encrypted
 * password.
 */
package com.appdynamics.siebel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.siebel.utilities.Metric;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * buildmetrics through the srvrmgr stand-in, with config.yml as shipped and changed per case.
 */
class CommandTest {

    static SimpleYamlReader config() {
        return new SimpleYamlReader("config.yml");
    }

    /**
     * Cases put values into the returned SiebelConnection map and then call build, so they rely on
     * it being the map the reader itself holds.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> connection(SimpleYamlReader config) {
        return config.getMap("SiebelConnection");
    }

    static List<Metric> build(SimpleYamlReader config) {
        return new Command().buildmetrics(config, config.getString("metricPrefix"), "", "", false);
    }

    static Metric find(List<Metric> metrics, String name, String path) {
        // orElseThrow makes a missing name and path pair fail the case at once with
        // NoSuchElementException, rather than with a null later on.
        return metrics.stream().filter(m -> m.getMetricName().equals(name) && m.getMetricPath().equals(path)).findFirst().orElseThrow();
    }

    static Set<String> keys(List<Metric> metrics) {
        // Each metric is folded into one string of name, path, value and type, and the strings are
        // collected into a set. Two runs can then be compared regardless of order and of the
        // timestamps each run sets.
        return metrics.stream().map(m -> m.getMetricName() + "@" + m.getMetricPath() + "=" + m.getMetricValue() + ":" + m.getMetricType()).collect(Collectors.toSet());
    }

    static long count(List<Metric> metrics, String prefix) {
        return metrics.stream().filter(m -> m.getMetricName().startsWith(prefix)).count();
    }

    @Test
    void buildsEveryKindOfMetricFromTheShippedConfig() {
        List<Metric> metrics = build(config());

        assertEquals(4, count(metrics, "Siebel.server.S"));
        assertEquals(20, count(metrics, "Siebel.comp.CP_"));
        assertEquals(27, count(metrics, "Siebel.proc."));
        // Component group metrics are expected to be absent here; the server mode case turns
        // ComponentsGroupsStats on to get them.
        assertEquals(0, count(metrics, "Siebel.compgrp."));
        assertEquals(62, metrics.size());
        // A state is reported as a numeric code, with the state text kept in the path. Running on
        // SRV1 gives 1 and a Shutdown component gives 3, the same code SiebelRowsTest expects from
        // getStateCode.
        assertEquals("1", find(metrics, "Siebel.server.SBLSRVR_STATE", "ServerName|SRV1|State|Running").getMetricValue());
        assertEquals("3", find(metrics, "Siebel.comp.CP_DISP_RUN_STATE", "ServerName|SRV2|Component Group|CallCenter|Component|SCCObjMgr_enu|State|Shutdown").getMetricValue());
        // Time statistics: seconds and milliseconds both reported in ms, under a " (ms)" name
        Metric connect = find(metrics, "Siebel.server.AvgConnTime (ms)", "ServerName|SRV1|Subsystem|Networking");
        assertEquals("350", connect.getMetricValue());
        assertEquals("gauge", connect.getMetricType());
        assertEquals("13", find(metrics, "Siebel.comp.AvgReplyTime (ms)", "ServerName|SRV1|Component Group|System|Component|SCBroker|Subsystem|Object Manager").getMetricValue());
        // TotalRequests is expected as a counter, unlike the AvgConnTime gauge above.
        Metric requests = find(metrics, "Siebel.comp.TotalRequests", "ServerName|SRV2|Component Group|System|Component|SCBroker|Subsystem|Networking");
        assertEquals("4100", requests.getMetricValue());
        assertEquals("counter", requests.getMetricType());
        assertEquals("9", find(metrics, "Siebel.proc.TK_SOCKETS", "ServerName|SRV1|Component Group|EAI|Component|EAIObjMgr_enu").getMetricValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    void serverModeReportsOnlyThatServerWithItsGroups() {
        SimpleYamlReader config = config();
        connection(config).put("Servers", "SRV1");
        connection(config).put("ServerMode", true);
        ((Map<String, Object>) connection(config).get("ComponentsGroupsStats")).put("enabled", true);

        // With ServerMode on and one server named, every path must start with that server. The
        // enabled group statistics add the Siebel.compgrp metrics that the full run lacks, and 812
        // is the group's total reply time, already in ms.
        List<Metric> metrics = build(config);

        assertFalse(metrics.isEmpty());
        assertTrue(metrics.stream().allMatch(m -> m.getMetricPath().startsWith("ServerName|SRV1|")));
        assertEquals(6, count(metrics, "Siebel.compgrp.C"));
        assertEquals("2", find(metrics, "Siebel.compgrp.CA_RUN_STATE", "ServerName|SRV1|Component Group|EAI|State|Online").getMetricValue());
        assertEquals("812", find(metrics, "Siebel.compgrp.TotalReplyTime (ms)", "ServerName|SRV1|Component Group|EAI|Subsystem|Object Manager").getMetricValue());
    }

    @Test
    void discoveredServersWithDashSwitchesGiveTheSameMetrics() {
        Set<String> explicit = keys(build(config()));
        SimpleYamlReader config = config();
        // With Servers set to * the server list is found at run time, and the srvrmgr command
        // separator is set to dash. The key sets must still match the explicit run exactly.
        connection(config).put("Servers", "*");
        connection(config).put("srvrmgr_cmd_separator", "dash");

        assertEquals(explicit, keys(build(config)));
    }

    @Test
    void excludeDropsTheNamedMetricsAndSubsystemsForThatRunOnly() {
        SimpleYamlReader config = config();
        config.getMap("Exclude").put("Metrics", "Siebel.server.SV_DISP_STATE, Siebel.proc.TK_SOCKETS");
        config.getMap("Exclude").put("Subsystems", "Networking");

        List<Metric> metrics = build(config);

        // The expected 53 is the 62 of a full run less two SV_DISP_STATE metrics, three TK_SOCKETS
        // metrics and four Networking statistics.
        assertEquals(62 - 2 - 3 - 4, metrics.size());
        assertTrue(metrics.stream().noneMatch(m -> m.getMetricName().equals("Siebel.server.SV_DISP_STATE") || m.getMetricPath().endsWith("Networking")));
        // A fresh config with no exclusions still gives all 62, so the exclusions did not persist
        // in shared state.
        assertEquals(62, build(config()).size());
    }

    @Test
    void aSecondCollectionWhileOneRunsGetsNothingAndLeavesTheFirstIntact() throws Exception {
        // The stand-in's command file sleeps a second, so the first run is still going when the second starts
        Future<List<Metric>> first = Executors.newSingleThreadExecutor().submit(() -> build(config()));
        Thread.sleep(500);
        SimpleYamlReader other = config();
        connection(other).put("Servers", "SRV1");

        // The second build names only SRV1, yet it must return an empty list rather than wait. The
        // first run's count must be unaffected by it.
        assertTrue(build(other).isEmpty());
        assertEquals(62, first.get().size());
    }

    @Test
    void aRefusedLoginGivesNoMetrics() {
        SimpleYamlReader config = config();
        // With a wrong GatewayPassword the login fails, and buildmetrics is expected to return an
        // empty list, not throw.
        connection(config).put("GatewayPassword", "wrong");

        assertTrue(build(config).isEmpty());
    }

    @Test
    void anEncryptedPasswordLogsIn() throws Exception {
        SimpleYamlReader config = config();
        // The plain password is removed so that only the encrypted form can log in.
        String password = (String) connection(config).remove("GatewayPassword");
        byte[] key = MessageDigest.getInstance("SHA-256").digest("my-encryption-key".getBytes(StandardCharsets.UTF_8));
        // A random 16-byte IV is made for this encryption. It is put in front of the ciphertext so
        // the reader can split it off again.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds the ciphertext up to whole 16-byte blocks. An 8-byte password
        // becomes 16 bytes, which makes a 32-byte message and 44 Base64 characters.
        byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
        byte[] message = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, message, 0, 16);
        System.arraycopy(encrypted, 0, message, 16, encrypted.length);
        // The config holds the key text, not its digest, so the login succeeds only if
        // buildmetrics derives the AES key from it with SHA-256 the same way.
        connection(config).put("encryptionKey", "my-encryption-key");
        connection(config).put("encryptedGatewayPassword", Base64.getEncoder().encodeToString(message));

        assertEquals(62, build(config).size());
    }
}
