/*
 * Checks that LicenseValidator refuses a licence key that does not decrypt, and refuses an empty
 * one too.
 */
package com.appdynamics.siebel.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.security.SecureRandom;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class LicenseValidatorTest {

    @Test
    void refusesAKeyItCannotDecrypt() {
        byte[] random = new byte[48];
        new SecureRandom().nextBytes(random);
        // 48 random bytes give 64 Base64 characters with no padding. A dash after every eighth
        // character makes the display form, which getInputFromFormattedKey strips back to the
        // Base64 text.
        String formatted = Base64.getEncoder().encodeToString(random).replaceAll("(.{8})", "$1-");
        String input = new LicenseGenerator().getInputFromFormattedKey(formatted);

        assertFalse(new LicenseValidator().validateLicense(input, "some-access-key", "some-account"));
        assertFalse(new LicenseValidator().validateLicense(new LicenseGenerator().getInputFromFormattedKey(""), "", ""));
    }
}
