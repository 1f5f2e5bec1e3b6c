/*
 * Collects Siebel metrics as a task run by the extensions framework. The constructor loads the
 * YAML file at the framework's configuration path once. Each run() submits the license check,
 * vault lookup and metric build to a static pool and waits for it. Credentials found by the vault
 * lookup are kept in instance fields for later runs. printMetrics turns the collected metrics into
 * framework Metric objects and writes them through MetricWriteHelper.
 */
package com.appdynamics.siebel;

import com.appdynamics.extensions.AMonitorTaskRunnable;
import com.appdynamics.extensions.MetricWriteHelper;
import com.appdynamics.extensions.conf.MonitorContextConfiguration;
import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;
import com.appdynamics.extensions.metrics.Metric;
import com.appdynamics.siebel.common.MonitorConstants;
import com.appdynamics.siebel.component.UserCredentials;
import com.appdynamics.siebel.utilities.AES256GCMDecryption;
import com.appdynamics.siebel.utilities.LicenseGenerator;
import com.appdynamics.siebel.utilities.LicenseValidator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

/**
 * Agent-driven variant of the same license and Vault flow as SiebelMetricsMonitorMain. It hands
 * the metrics from buildmetrics to the agent's MetricWriteHelper instead of posting to SignalFx.
 */
public class SiebelMetricsMonitorTask implements AMonitorTaskRunnable {

    private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelMetricsMonitorTask.class);
    /**
     * Loaded only in the constructor, so edits to the file are not seen by an existing task
     * object.
     */
    SimpleYamlReader monitorConfiguration ;
    private MetricWriteHelper metricWriteHelper;
    /**
     * Credential cache, where empty means not yet fetched. It lives on the task object, so a new
     * task object starts with an empty cache and does its own vault lookup.
     */
    String Siebeluser = "";
    String Siebelpassword = "";
    public SiebelMetricsMonitorTask(MonitorContextConfiguration monitorConfiguration, MetricWriteHelper metricWriteHelper) {
        // A missing or invalid file makes the constructor throw, and no task is created.
        this.monitorConfiguration = new SimpleYamlReader(monitorConfiguration.getConfigPath());
        this.metricWriteHelper = metricWriteHelper;
    }
    /**
     * Static, so every task instance shares these 10 threads. Because run() waits for its job,
     * each running task holds its caller's thread and one pool thread.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(10);
    public void run() {
        // The work and its error handling happen on the pool thread. run() waits for the job, so
        // the host's onTaskComplete comes after the work is done.
        Future<?> job = executorService.submit(() -> {
        try {

            logger.debug("SiebelMonitorTask::run Started");
            String metricPrefix = monitorConfiguration.getString("metricPrefix");
            Command cmd = new Command();
            synchronized (cmd) {
                // The license is checked on every run, so a license that stops validating stops
                // metric output at the next run.
                String accesskey = monitorConfiguration.getMap("License").get("accesskey").toString();
                String account = monitorConfiguration.getMap("License").get("account").toString();
                String licensekey =  monitorConfiguration.getMap("License").get("licensekey").toString();
                LicenseGenerator generator = new LicenseGenerator();
                String originalInput = generator.getInputFromFormattedKey(licensekey);
                LicenseValidator validator = new LicenseValidator();
                boolean isValid = validator.validateLicense(originalInput,accesskey,account,logger);
                if(isValid) {
                    // parseBoolean gives true only for "true" in any letter case. A missing key
                    // throws NullPointerException at toString().
                    boolean vaultenabled = Boolean.parseBoolean(monitorConfiguration.getMap("VaultConfiguration").get("enabled").toString());
                    if(vaultenabled) {
                        // The vault chain runs only while Siebeluser is empty. After one success,
                        // later runs on this object use the cached pair.
                        if (Siebeluser.equals("")) {
                            String keysPassEnvironmentVariable = monitorConfiguration.getMap("VaultConfiguration").get("keysPassEnvironmentVariable").toString();
                            // Read KeyStore password from environment variable
                            String keystorePassword = System.getenv(keysPassEnvironmentVariable);
                            // Without the keystore password this run logs and writes nothing.
                            // Nothing is cached, so the next run tries again.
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
                                // An empty user leaves the cache empty, so the next run repeats
                                // the lookup, and nothing is written this time.
                                if (!Siebeluser.equals("")) {
                                    logger.info("Siebel Credentials retrieved successfully");
                                    printMetrics(metricPrefix, cmd.buildmetrics(monitorConfiguration,metricPrefix, Siebeluser, Siebelpassword,vaultenabled));
                                } else {
                                    logger.error("Error retrieving Siebel Credentials");
                                }
                            }

                        } else {
                            logger.info("Siebel Credentials  has been already retrieved, proceeding ...");
                            printMetrics(metricPrefix, cmd.buildmetrics(monitorConfiguration,metricPrefix, Siebeluser, Siebelpassword,vaultenabled));
                        }
                    }
                    else
                    {
                        // With the vault off, the credentials passed are empty unless an earlier
                        // vault-enabled run on this object filled them.
                        printMetrics(metricPrefix, cmd.buildmetrics(monitorConfiguration,metricPrefix, Siebeluser, Siebelpassword,vaultenabled));
                    }
                }
                else
                {
                    // This only logs: the run writes no metrics.
                    logger.error("Siebel Extension license expired");
                }
            }
            } catch (Exception e) {
                // Any exception from the lookups, the vault chain or buildmetrics is logged here
                // with its stack trace as one message, so it does not reach the Future.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String exceptionAsString = sw.toString();
                logger.error("failed to create server  metrics " + exceptionAsString);
            }
        });
        try {
            // Blocks until the job ends. The job catches its own exceptions, so this catch sees
            // only an interrupt while waiting or an Error thrown inside the job.
            job.get();
        } catch (Exception e) {
            logger.error("Siebel Monitoring Extension Task failed: ", e);
        }

    }



    /**
     * Hands the metrics to the agent, each under metricPrefix|path|name.
     */
    private void printMetrics(String metricPrefix, List<com.appdynamics.siebel.utilities.Metric> metrics) {
        List<Metric> agentMetrics = new ArrayList<Metric>();
        for (com.appdynamics.siebel.utilities.Metric metric : metrics) {
            // The value is passed through unchanged, and the path is prefix, separator, the pipe
            // path, separator, name. For example, name "siebel.testmetric4" with path
            // "service|test|ServerName|localhost" and prefix P gives P, separator,
            // "service|test|ServerName|localhost", separator, "siebel.testmetric4".
            agentMetrics.add(new Metric(metric.getMetricName(), metric.getMetricValue(), metricPrefix + MonitorConstants.METRIC_SEPARATOR + metric.getMetricPath() + MonitorConstants.METRIC_SEPARATOR + metric.getMetricName()));
        }
        // All metrics of one run go to the framework in a single call, after the whole list is
        // built.
        metricWriteHelper.transformAndPrintMetrics(agentMetrics);
    }

    public void onTaskComplete() {


        logger.info("Siebel Monitoring Extension Task completed");
    }
}
