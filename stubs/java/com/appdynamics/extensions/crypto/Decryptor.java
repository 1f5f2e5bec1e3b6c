/*
 * Stand-in for the AppDynamics extensions library's Decryptor, which no registry serves here.
 * Its own scheme, not the library's: the key is the SHA-256 digest of the encryptionKey text, the
 * cipher is AES-256-CBC with PKCS#7 padding, and the encrypted value is Base64 of the 16-byte IV
 * followed by the cipher text. README.md shows how to make such a value with openssl.
 */
package com.appdynamics.extensions.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Decryptor {

    private final SecretKeySpec key;

    public Decryptor(String encryptionKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    public String decrypt(String encrypted) {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot decrypt the value with this encryption key", e);
        }
    }
}
