/*
 * Checks whether a license string decrypts to a record that has not yet expired. decryptLicense
 * derives an AES key from the access key through the LicenseGenerator, decrypts the Base64 license
 * and returns UTF-8 text. The validateLicense overloads split that text on the pipe character,
 * read the license type and an ISO date, report them, and compare the date with today. One
 * overload prints to standard output and the other writes to a given logger.
 */
package com.appdynamics.siebel.utilities;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

public class LicenseValidator {
	
    /**
     * Used here only to derive the decryption key from the access key.
     */
    private LicenseGenerator licenseGenerator;
	 
	public LicenseValidator() {
		this.licenseGenerator = new LicenseGenerator();
	}
	
    /**
     * Returns true only when decryption, splitting and date parsing all succeed and today is not
     * after the expiration date; any exception returns false.
     */
    public boolean validateLicense(String licenseKey, String accessKey, String account) {
        try {
            String decryptedLicense = decryptLicense(licenseKey, accessKey);
            String[] licenseParts = decryptedLicense.split("\\|");
            // Needs at least four pipe-separated fields, though only the second (type) and third
            // (date) are read.
            if (licenseParts.length < 4) {
                return false;
            }

            String licenseType = licenseParts[1];
            String expirationDateStr = licenseParts[2];

            // Expects yyyy-MM-dd; a malformed date throws and is caught below as an invalid
            // license.
            LocalDate expirationDate = LocalDate.parse(expirationDateStr);
         
         // Print out the license type and the expiration date
            System.out.println("License Type: " + licenseType);
            System.out.println("Expiration Date: " + expirationDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
            
            // The check is inclusive: the license is still valid on its expiration day and fails
            // from the next day, using the system default time zone.
            boolean isValid =  !LocalDate.now().isAfter(expirationDate) ;

            return isValid;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Same rules as the overload above, but reports the type and date through the given logger.
     */
    public boolean validateLicense(String licenseKey, String accessKey, String account, Logger logger) {
        try {
            String decryptedLicense = decryptLicense(licenseKey, accessKey);
            String[] licenseParts = decryptedLicense.split("\\|");
            if (licenseParts.length < 4) {
                return false;
            }

            String licenseType = licenseParts[1];
            String expirationDateStr = licenseParts[2];

            LocalDate expirationDate = LocalDate.parse(expirationDateStr);
         
         // Print out the license type and the expiration date
            logger.info("License Type: " + licenseType);
            logger.info("Expiration Date: " + expirationDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
            
            boolean isValid =  !LocalDate.now().isAfter(expirationDate) ;
            
            return isValid;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Invalid Base64, a wrong key or bad padding throws here and reaches validateLicense's catch,
     * which returns false; Cipher "AES" uses the provider's default mode and padding.
     */
    private String decryptLicense(String license, String accessKey) throws Exception {
        SecretKeySpec secretKey = licenseGenerator.generateSecretKey(accessKey);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        byte[] decodedData = Base64.getDecoder().decode(license);
        byte[] decryptedData = cipher.doFinal(decodedData);

        return new String(decryptedData, StandardCharsets.UTF_8);
    }
    
    public static void main(String[] args) {
        try {
            String accessKey = "YOUR_ACCESS_KEY";
            String account = "sample-account";
            
            LicenseGenerator generator = new LicenseGenerator();
            
            String licenseKey = "YOUR_LICENSE_KEY";
           
            
            // Extract input details from the formatted key
            String originalInput = generator.getInputFromFormattedKey(licenseKey);
            System.out.println("Original Input from Formatted Key: " + originalInput);
            
            // Instantiate LicenseValidator
            LicenseValidator validator = new LicenseValidator();
            
            // Validate the decrypted license
            boolean isValid = validator.validateLicense(originalInput, accessKey, account);
            System.out.println("Is License Valid? " + isValid);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
