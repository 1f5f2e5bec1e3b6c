/*
 * Runs the Siebel monitor as a standalone program: main reads the schedule from the YAML file
 * named by the first argument and calls run() at a fixed rate. Each run() rereads the
 * configuration and submits one job to a worker pool. The job checks the license, gets Siebel
 * credentials from the configured vault when that is enabled, builds metrics with
 * Command.buildmetrics and posts them through O11yMetricsSender. The user and password from the
 * first successful vault lookup stay in instance fields and are reused by later jobs, which is why
 * each job holds this instance's lock while it works.
 */
package com.appdynamics.siebel;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;
import com.appdynamics.siebel.component.UserCredentials;
import com.appdynamics.siebel.utilities.AES256GCMDecryption;
import com.appdynamics.siebel.utilities.LicenseGenerator;
import com.appdynamics.siebel.utilities.LicenseValidator;
import com.appdynamics.siebel.utilities.Metric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

public class SiebelMetricsMonitorMain {
    private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelMetricsMonitorTask.class);
    /**
     * Empty until a vault lookup succeeds, and the empty value is what makes a job fetch
     * credentials. With the vault disabled, buildmetrics gets these fields as they are.
     */
    String Siebeluser = "";
    String Siebelpassword = "";
    /**
     * Replaced by each run(). Jobs read this field when they execute, not when they are submitted,
     * so a queued job uses the reader from the latest run().
     */
    SimpleYamlReader monitorConfiguration;
    private String filepath = "";
    O11yMetricsSender sender = new O11yMetricsSender();

    /**
     * Each run() submits one job to this pool, so up to 10 ticks can be queued at once. They share
     * this instance's credential fields, so each job locks this instance while it works.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(10);
    public SiebelMetricsMonitorMain(String filepath) {
        this.filepath = filepath;
    }


    public void run() {
        // Reloading here lets edits to the file take effect on the next tick without a restart. A
        // missing or unreadable file throws from this line, on the scheduler thread, before any
        // job is submitted.
        monitorConfiguration = new SimpleYamlReader(filepath);

        // Submitting returns at once, so the scheduler thread is not held while metrics are
        // collected.
        executorService.submit(() -> {
            try {

                logger.debug("SiebelMonitorTask::run Started");
                String metricPrefix = monitorConfiguration.getString("metricPrefix");
                Command cmd = new Command();
                // The lock is on the monitor instance, so jobs from different ticks wait for each
                // other and never read or write Siebeluser and Siebelpassword at the same time.
                synchronized (SiebelMetricsMonitorMain.this) {
                    String accesskey = monitorConfiguration.getMap("License").get("accesskey").toString();
                    String account = monitorConfiguration.getMap("License").get("account").toString();
                    String licensekey =  monitorConfiguration.getMap("License").get("licensekey").toString();
                    String signalfx_api_url =  monitorConfiguration.getMap("SplunkO11yConnection").get("signalfx_api_url").toString();
                    String access_token =  monitorConfiguration.getMap("SplunkO11yConnection").get("access_token").toString();
                    LicenseGenerator generator = new LicenseGenerator();
                    // The license key is turned back into its input form and checked against the
                    // access key and account on every tick, so a license that stops validating
                    // stops the sending at the next tick.
                    String originalInput = generator.getInputFromFormattedKey(licensekey);
                    LicenseValidator validator = new LicenseValidator();
                    boolean isValid = validator.validateLicense(originalInput,accesskey,account,logger);
                    if(isValid) {
                        // Read per tick from the reloaded file. parseBoolean gives true only for
                        // "true" in any letter case, and a missing key throws NullPointerException
                        // at toString().
                        boolean vaultenabled = Boolean.parseBoolean(monitorConfiguration.getMap("VaultConfiguration").get("enabled").toString());
                        if(vaultenabled) {
                            // Credentials are fetched only while Siebeluser is still empty. After
                            // one success, every later tick takes the cached branch and skips the
                            // keystore and vault calls.
                            if (Siebeluser.equals("")) {
                                String keysPassEnvironmentVariable = monitorConfiguration.getMap("VaultConfiguration").get("keysPassEnvironmentVariable").toString();
                                // Read KeyStore password from environment variable
                                String keystorePassword = System.getenv(keysPassEnvironmentVariable);
                                // Without a keystore password this tick logs and sends nothing.
                                // Nothing is cached, so the next tick tries again.
                                if (keystorePassword == null || keystorePassword.isEmpty())
                                {
                                    logger.error("Environment variable " + keysPassEnvironmentVariable + " is not set.");
                                } else {
                                    String keystorePath = monitorConfiguration.getMap("VaultConfiguration").get("keystorePath").toString();
                                    String keysAlias = monitorConfiguration.getMap("VaultConfiguration").get("keysAlias").toString();
                                    String encryptedRoleId = monitorConfiguration.getMap("VaultConfiguration").get("encryptedRoleId").toString();
                                    String encryptedSecretId = monitorConfiguration.getMap("VaultConfiguration").get("encryptedSecretId").toString();
                                    String vaultapitokenurl = monitorConfiguration.getMap("VaultConfiguration").get("vaultapi-tokenurl").toString();
                                    String vaultapisecreturl =  monitorConfiguration.getMap("VaultConfiguration").get("vaultapi-secreturl").toString();
                                    // Retrieve the AES key from the keystore
                                    SecretKey keystoreKey = AES256GCMDecryption.getAESKeyFromKeystore(keystorePath, keystorePassword, keysAlias, keysPassEnvironmentVariable);
                                    logger.info("AES Key retrieved successfully.");
                                    // Rebuild the key from its raw bytes as an AES key
                                    byte[] keyBytes = keystoreKey.getEncoded();
                                    SecretKey aesKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
                                    // Decrypt the roleId and secretId using the AES key
                                    String decryptedRoleId = AES256GCMDecryption.decrypt(aesKey, encryptedRoleId);
                                    String decryptedSecretId = AES256GCMDecryption.decrypt(aesKey, encryptedSecretId);
                                    // Retrieve credentials through Hashicorp Vault APIs
                                    String clientToken = AES256GCMDecryption.makePostRequest(decryptedRoleId, decryptedSecretId, vaultapitokenurl);
                                    UserCredentials credentials = AES256GCMDecryption.retrieveCredentials(clientToken, vaultapisecreturl);
                                    Siebeluser = credentials.getUser();
                                    Siebelpassword = credentials.getPassword();
                                    // An empty user leaves the cache empty, so the next tick
                                    // repeats the whole lookup, and no metrics are sent on this
                                    // one.
                                    if (!Siebeluser.equals("")) {
                                        logger.info("Siebel Credentials retrieved successfully");
                                        List<Metric> metrics = cmd.buildmetrics(monitorConfiguration,metricPrefix, Siebeluser, Siebelpassword,vaultenabled);
                                        // Send the metrics to SignalFx
                                        sender.sendMetricsToO11y(metrics, signalfx_api_url, access_token);
                                    } else {
                                        logger.error("Error retrieving Siebel Credentials");
                                    }
                                }

                            } else {
                                logger.info("Siebel Credentials  has been already retrieved, proceeding ...");
                                List<Metric> metrics = cmd.buildmetrics(monitorConfiguration,metricPrefix, Siebeluser, Siebelpassword,vaultenabled);
                                sender.sendMetricsToO11y(metrics, signalfx_api_url, access_token);
                            }
                        }
                        else
                        {
                            // The credentials passed are empty unless an earlier vault-enabled
                            // tick filled the fields.
                            List<Metric> metrics = cmd.buildmetrics(monitorConfiguration,metricPrefix, Siebeluser, Siebelpassword,vaultenabled);
                            sender.sendMetricsToO11y(metrics, signalfx_api_url, access_token);
                        }
                    }
                    else
                    {
                        // This only logs: the job ends without building or sending metrics.
                        logger.error("Siebel Extension license expired");
                    }
                }
            }
             catch (Exception e) {
                // An exception from the configuration lookups, the vault chain or buildmetrics
                // ends this job and is logged with its full stack trace as one message. Later
                // ticks still run.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String exceptionAsString = sw.toString();
                logger.error("failed to create server  metrics " + exceptionAsString);
            }
        });
    }


    public void onTaskComplete() {
        logger.info("Siebel Monitoring Extension Task completed");
    }

    public static void main(String[] args) {
        logger.info("Starting Siebel Metrics Monitor...");
        // args[0] is the YAML path. It is read here once for the schedule and again by every
        // run().
        SiebelMetricsMonitorMain monitor = new SiebelMetricsMonitorMain(args[0]);
        SimpleYamlReader conffile = new SimpleYamlReader(args[0]);
        int numberOfThreads =Integer.parseInt(conffile.getMap("taskSchedule").get("numberOfThreads").toString());
        int taskDelaySeconds =Integer.parseInt(conffile.getMap("taskSchedule").get("taskDelaySeconds").toString());
        // Create a scheduled executor service
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(numberOfThreads);
        // Schedule the monitor to run every taskDelaySeconnds
        scheduler.scheduleAtFixedRate(() -> {
            try {
                // The first tick fires at once (delay 0), then one fires every taskDelaySeconds.
                // The catch matters because scheduleAtFixedRate cancels all later runs once one
                // throws.
                monitor.run();
            } catch (Exception e) {
                logger.error("Scheduled task failed: ", e);
            }
        }, 0, taskDelaySeconds, TimeUnit.SECONDS); // Schedule every taskDelaySeconnds seconds
    }
}
