package com.appdynamics.siebel.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Reads licence keys for LicenseValidator. A formatted key is the Base64 text of the encrypted
 * licence, split into groups by dashes and white space for display; the AES key that decrypts it is
 * the SHA-256 digest of the access key.
 */
public class LicenseGenerator {

    public String getInputFromFormattedKey(String formattedKey) {
        return formattedKey.replaceAll("[-\\s]", "");
    }

    public SecretKeySpec generateSecretKey(String accessKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(accessKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
