/*
 * Turns two encrypted command-line values into a short-lived access token and then into a user
 * name and password fetched over HTTP. main loads an AES key from a password-protected keystore
 * and uses decrypt to recover two plaintext identifiers from Base64 text. makePostRequest trades
 * those identifiers for a client token, and retrieveCredentials sends that token back to read a
 * secret document. Both network methods pull values out of the raw JSON text by string search, not
 * with a parser.
 */
package com.appdynamics.siebel.utilities;

import com.appdynamics.siebel.component.UserCredentials;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256GCMDecryption {
    /**
     * decrypt takes exactly this many leading bytes of the decoded input as the nonce, so it must
     * match the nonce length the encryptor writes first.
     */
    private static final int GCM_NONCE_LENGTH = 12; // 12 bytes for GCM
    /**
     * Multiplied by 8 below, because GCMParameterSpec takes the tag length in bits, giving 128.
     */
    private static final int GCM_TAG_LENGTH = 16;   // 16 bytes for GCM tag

    // Function to retrieve AES key from keystore
    public static SecretKey getAESKeyFromKeystore(String keystorePath, String keystorePassword, String alias, String envVarName) throws Exception {
        // The file must be a JCEKS keystore; load throws if the format or store password is wrong.
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        try (FileInputStream fis = new FileInputStream(keystorePath)) {
            keyStore.load(fis, keystorePassword.toCharArray());
        }

        // Get the key password from the environment variable
        String keyPassword = System.getenv(envVarName);
        // main reads its store password from this same environment variable, so the keystore and
        // the key entry must share one password.
        if (keyPassword == null || keyPassword.isEmpty()) {
            throw new IllegalArgumentException("Environment variable " + envVarName + " is not set.");
        }

        // Retrieve the SecretKey entry
        KeyStore.ProtectionParameter keyPasswordParam = new KeyStore.PasswordProtection(keyPassword.toCharArray());
        // An alias with no entry makes getEntry return null and the next line throw
        // NullPointerException; an entry that is not a secret key throws ClassCastException here.
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, keyPasswordParam);

        return secretKeyEntry.getSecretKey();
    }

    // Function to decrypt AES-256-GCM
    public static String decrypt(SecretKey key, String cipherText) throws Exception {
        // The decoded bytes are nonce then ciphertext with the tag at its end; for a 5-byte
        // plaintext that is 12 + 5 + 16 = 33 bytes, or 44 Base64 characters.
        byte[] cipherMessage = Base64.getDecoder().decode(cipherText);

        ByteBuffer byteBuffer = ByteBuffer.wrap(cipherMessage);
        byte[] nonce = new byte[GCM_NONCE_LENGTH];
        // Input shorter than 12 decoded bytes throws BufferUnderflowException here.
        byteBuffer.get(nonce);
        byte[] cipherBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(cipherBytes);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, nonce);
        cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec);

        // doFinal checks the 16-byte tag first, so a wrong key, altered bytes or a wrong nonce
        // throw AEADBadTagException and no plaintext is returned.
        byte[] plainTextBytes = cipher.doFinal(cipherBytes);
        // Uses the platform default charset, which is what the encryptor's getBytes used, so both
        // ends must run with the same default.
        return new String(plainTextBytes);
    }
    
    public static String makePostRequest(String roleId, String secretId, String tokenurl) throws Exception {
        // The two values are pasted into the JSON body verbatim, with no escaping.
        String jsonInputString = "{\"role_id\":\"" + roleId + "\",\"secret_id\":\"" + secretId + "\"}";
        URL url = new URL(tokenurl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);

        // setDoOutput(true) above lets the body be written, and obtaining this stream sends the
        // request.
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.writeBytes(jsonInputString);
        out.flush();

        // HttpURLConnection throws IOException here for an error status, so a rejected login never
        // reaches the parsing below.
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();

        // readLine drops line breaks, so a multi-line response is joined into a single line before
        // searching.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }

        // Convert the server response to a string
        String responseStr = response.toString();
        
        // Extract the client_token using basic string manipulation
        String token = null;
        // The search key is 16 characters, so for a response with "client_token":"abc" the start
        // lands on a and the end on the next quote, giving abc; only this exact spacing, with no
        // blank after the colon, matches.
        int tokenKeyIndex = responseStr.indexOf("\"client_token\":\"");
        int tokenStart = tokenKeyIndex + "\"client_token\":\"".length();
        int tokenEnd = responseStr.indexOf("\"", tokenStart);
        
        // A missing key or an empty value, where end equals start, leaves the token null.
        if (tokenKeyIndex >= 0 && tokenEnd > tokenStart) {
            token = responseStr.substring(tokenStart, tokenEnd);
        }

        // Return the extracted token
        return token;
    }
    
    public static UserCredentials retrieveCredentials(String clientToken, String secretUrl) throws Exception {
    	URL url = new URL(secretUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("X-Vault-Token", clientToken);
        connection.setDoOutput(true);

        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }

        // Convert the server response to a string
        String responseStr = response.toString();
        
        // Extract the secret using basic string manipulation
        String siebelPass = null;
        // A missing user yields an empty string but a missing password yields null, so callers see
        // different defaults for the two fields.
        String siebelUser = "";
        // Only the first occurrence of each key counts, and the same exact-spacing search as in
        // makePostRequest applies.
        int passKeyIndex = responseStr.indexOf("\"SIEBEL_PASS\":\"");
        int passStart = passKeyIndex + "\"SIEBEL_PASS\":\"".length();
        int passEnd = responseStr.indexOf("\"", passStart);
        
        if (passKeyIndex >= 0 && passEnd > passStart) {
        	siebelPass = responseStr.substring(passStart, passEnd);
        }
        
        int userKeyIndex = responseStr.indexOf("\"SIEBEL_USER\":\"");
        int userStart = userKeyIndex + "\"SIEBEL_USER\":\"".length();
        int userEnd = responseStr.indexOf("\"", userStart);
        
        if (userKeyIndex >= 0 && userEnd > userStart) {
        	siebelUser = responseStr.substring(userStart, userEnd);
        }
        
        return new UserCredentials(siebelUser, siebelPass);
    }

    /**
     * Expects five arguments in order: keystore path, key alias, name of the password environment
     * variable, encrypted role id and encrypted secret id.
     */
    public static void main(String[] args) {
        try {
            // Configurable keystore details
            String keystorePath = args[0];
            String alias = args[1];
            String envVarName = args[2];
            String keystorePassword = System.getenv(envVarName);

            if (keystorePassword == null || keystorePassword.isEmpty()) {
                throw new IllegalArgumentException("Environment variable " + envVarName + " is not set.");
            }

            // Encrypted text
            String encryptedRoleId = args[3];
            String encryptedSecretId = args[4];

            // Get the AES key from the keystore
            SecretKey keystoreKey = getAESKeyFromKeystore(keystorePath, keystorePassword, alias, envVarName);

            System.out.println("AES Key retrieved successfully.");

            // Take the raw bytes of the key
            byte[] keyBytes = keystoreKey.getEncoded();
            
            // Recreate the SecretKey
            SecretKey aesKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
            
            String vaultapitokenurl = "https://vault.example/v1/auth/approle/login";
            String vaultapisecreturl = "https://vault.example/v1/app/crmkafka/uat/secret";
            
            // Decrypt the text
            String decryptedRoleId = decrypt(aesKey, encryptedRoleId);
            String decryptedSecretId = decrypt(aesKey, encryptedSecretId);

            System.out.println("Decrypted Role ID: " + decryptedRoleId);
            System.out.println("Secret ID decrypted successfully.");
            
            // The order is fixed: both identifiers must be decrypted before the login, and the
            // token it returns is needed for the secret request.
            String clientToken = makePostRequest(decryptedRoleId, decryptedSecretId, vaultapitokenurl);
            
            System.out.println("Client Token retrieved: " + (clientToken != null));
            
            retrieveCredentials(clientToken, vaultapisecreturl);

        } catch (Exception e) {
            // Any failure, including too few arguments, ends here with the message and stack
            // trace; nothing is rethrown, so main returns normally.
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
