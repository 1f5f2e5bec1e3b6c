/*
 * Produces the encrypted inputs that the decryption utility expects. main reads an AES key from a
 * JCEKS keystore, using one environment variable for both the store and key passwords, then
 * encrypts two command-line values with AES-GCM. encrypt writes a fresh random nonce, then the
 * ciphertext with its tag, and Base64-encodes the result. The key and the nonce and tag lengths
 * must match those on the decrypting side for its output to be readable there.
 */
package com.appdynamics.siebel.utilities;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class AES256GCMEncryption {
    private static final int GCM_NONCE_LENGTH = 12; // 12 bytes for GCM
    private static final int GCM_TAG_LENGTH = 16;   // 16 bytes for GCM tag

    /**
     * Takes the key password as an argument instead of reading it from the environment; the rest
     * matches getAESKeyFromKeystorefromEnv.
     */
    private static SecretKey getAESKeyFromKeystore(String keystorePath, String keystorePassword, String alias, String keyPassword) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        try (FileInputStream fis = new FileInputStream(keystorePath)) {
            keyStore.load(fis, keystorePassword.toCharArray());
        }

        KeyStore.ProtectionParameter keyPasswordParam = new KeyStore.PasswordProtection(keyPassword.toCharArray());
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, keyPasswordParam);

        return secretKeyEntry.getSecretKey();
    }

    /**
     * Reads the key password from the named environment variable and rejects an unset or empty
     * value; a missing alias or a non-secret entry fails on the cast or the getSecretKey call.
     */
    private static SecretKey getAESKeyFromKeystorefromEnv(String keystorePath, String keystorePassword, String alias, String envVarName) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        try (FileInputStream fis = new FileInputStream(keystorePath)) {
            keyStore.load(fis, keystorePassword.toCharArray());
        }

        String keyPassword = System.getenv(envVarName);
        if (keyPassword == null || keyPassword.isEmpty()) {
            throw new IllegalArgumentException("Environment variable " + envVarName + " is not set.");
        }

        KeyStore.ProtectionParameter keyPasswordParam = new KeyStore.PasswordProtection(keyPassword.toCharArray());
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, keyPasswordParam);

        return secretKeyEntry.getSecretKey();
    }

    public static String encrypt(SecretKey key, String plaintext) throws Exception {
        byte[] nonce = new byte[GCM_NONCE_LENGTH];
        // A new random nonce on each call means encrypting the same text twice gives different
        // outputs; GCM needs a nonce that is never repeated under one key.
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, nonce);
        cipher.init(Cipher.ENCRYPT_MODE, key, gcmSpec);

        // doFinal appends the 16-byte tag to the ciphertext; getBytes uses the platform default
        // charset.
        byte[] encryptedText = cipher.doFinal(plaintext.getBytes());

        // The buffer is sized exactly: a 5-byte plaintext gives 12 + 5 + 16 = 33 bytes, which
        // encode to 44 Base64 characters.
        ByteBuffer byteBuffer = ByteBuffer.allocate(nonce.length + encryptedText.length);
        byteBuffer.put(nonce);
        byteBuffer.put(encryptedText);

        // array() returns the whole backing array, which holds exactly the nonce and ciphertext
        // because the buffer was allocated to their summed length.
        byte[] cipherMessage = byteBuffer.array();
        return Base64.getEncoder().encodeToString(cipherMessage);
    }

    public static void main(String[] args) {
        try {
            // Configurable keystore details
            String keystorePath = args[0];
            String alias = args[1];
            String envVarName = args[2];
            
            // Text to encrypt
            String role = args[3];
            String secretId = args[4];
            
            // This variable's value serves as the keystore password here and as the key password
            // inside getAESKeyFromKeystorefromEnv.
            String keystorePassword = System.getenv(envVarName);
            
            if (keystorePassword == null || keystorePassword.isEmpty()) {
                throw new IllegalArgumentException("Environment variable " + envVarName + " is not set.");
            }

            SecretKey aesKey = getAESKeyFromKeystorefromEnv(keystorePath, keystorePassword, alias, envVarName);

            System.out.println("AES Key retrieved successfully.");

            // Encrypt the text
            String encryptedRole = encrypt(aesKey, role);
            String encryptedSecretId = encrypt(aesKey, secretId);

            System.out.println("Encrypted Role: " + encryptedRole);
            System.out.println("Encrypted Secret ID: " + encryptedSecretId);
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
