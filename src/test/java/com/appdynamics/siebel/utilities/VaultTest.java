/*
 * Checks the keystore and Vault helpers in AES256GCMDecryption and AES256GCMEncryption. The first
 * case builds a JCEKS keystore holding one 256-bit AES key, reads the key back by alias with the
 * keystore password named by an environment variable, and round-trips text through encryption. The
 * second case runs a local HTTP server that answers an AppRole login with a client token, and
 * answers a read of the secret with the Siebel user and password.
 */
package com.appdynamics.siebel.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.siebel.component.UserCredentials;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VaultTest {

    // Set for the tests in pom.xml (surefire), as an operator sets it for the monitor.
    static final String PASS_VARIABLE = "SIEBEL_TEST_KEYSTORE_PASS";

    @Test
    void idsEncryptedWithTheKeystoreKeyDecryptBack(@TempDir Path dir) throws Exception {
        // The password comes from the environment, so the keystore, its entry and the later lookup
        // all use the value the monitor would see.
        char[] pass = System.getenv(PASS_VARIABLE).toCharArray();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        keyStore.load(null, pass);
        // The entry is protected with the keystore password itself, so one password opens both.
        keyStore.setEntry("siebelvault", new KeyStore.SecretKeyEntry(generator.generateKey()), new KeyStore.PasswordProtection(pass));
        Path file = dir.resolve("keys.jceks");
        try (OutputStream out = java.nio.file.Files.newOutputStream(file)) {
            keyStore.store(out, pass);
        }

        // getAESKeyFromKeystore takes the name of the environment variable as well as the
        // password. The assertion below shows it fails when that variable is unset.
        SecretKey key = AES256GCMDecryption.getAESKeyFromKeystore(file.toString(), new String(pass), "siebelvault", PASS_VARIABLE);
        String once = AES256GCMEncryption.encrypt(key, "role-1234");
        String twice = AES256GCMEncryption.encrypt(key, "role-1234");

        // Equal plaintexts must encrypt to different strings, yet both must decrypt, so each
        // encrypted string carries what its decryption needs.
        assertNotEquals(once, twice);
        assertEquals("role-1234", AES256GCMDecryption.decrypt(key, once));
        assertEquals("role-1234", AES256GCMDecryption.decrypt(key, twice));
        IllegalArgumentException unset = assertThrows(IllegalArgumentException.class,
                () -> AES256GCMDecryption.getAESKeyFromKeystore(file.toString(), new String(pass), "siebelvault", "SIEBEL_UNSET_VARIABLE"));
        assertEquals("Environment variable SIEBEL_UNSET_VARIABLE is not set.", unset.getMessage());
    }

    static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void logsInAndReadsTheSiebelLogin() throws Exception {
        HttpServer vault = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vault.createContext("/v1/auth/approle/login", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only this exact JSON, with no spaces and role_id first, counts as a valid login; any
            // other body gets 403.
            if (body.equals("{\"role_id\":\"role-1\",\"secret_id\":\"secret-1\"}")) {
                answer(exchange, 200, "{\"auth\":{\"client_token\":\"hvs.token-1\",\"lease_duration\":3600}}");
            } else {
                answer(exchange, 403, "{\"errors\":[\"invalid role or secret ID\"]}");
            }
        });
        // The secret is returned only for the token issued above. Any other token gets an empty
        // data object, not an error.
        vault.createContext("/v1/app/secret", exchange -> answer(exchange, 200,
                "hvs.token-1".equals(exchange.getRequestHeaders().getFirst("X-Vault-Token"))
                        ? "{\"data\":{\"SIEBEL_USER\":\"SADMIN\",\"SIEBEL_PASS\":\"pw-1\"}}" : "{\"data\":{}}"));
        vault.start();
        String base = "http://127.0.0.1:" + vault.getAddress().getPort();
        try {
            String token = AES256GCMDecryption.makePostRequest("role-1", "secret-1", base + "/v1/auth/approle/login");
            UserCredentials credentials = AES256GCMDecryption.retrieveCredentials(token, base + "/v1/app/secret");

            assertEquals("hvs.token-1", token);
            assertEquals("SADMIN", credentials.getUser());
            assertEquals("pw-1", credentials.getPassword());
            // The 403 from a wrong secret ID surfaces as an IOException from makePostRequest.
            assertThrows(IOException.class, () -> AES256GCMDecryption.makePostRequest("role-1", "wrong", base + "/v1/auth/approle/login"));
            // a secret without SIEBEL_USER leaves the user empty, so the monitors retry on the next tick
            assertEquals("", AES256GCMDecryption.retrieveCredentials("other-token", base + "/v1/app/secret").getUser());
        } finally {
            vault.stop(0);
        }
    }
}
