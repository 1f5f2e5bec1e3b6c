/*
 * Collects Siebel server, component, group, process and statistics metrics by running the srvrmgr
 * client twice and parsing its pipe-delimited output. buildmetrics takes the single shared permit
 * and calls createsiebelcommandline. That method copies config values into static fields, runs
 * siebelinitList to turn wildcard selections into concrete name lists, writes siebelcommands.txt
 * and runs it. buildmetrics then sorts the output rows into static lists by the last echoed list
 * command. It turns them into Metric objects after name, exclusion and delta filtering, and keeps
 * delta baselines in a static map between runs.
 */
package com.appdynamics.siebel;

import com.appdynamics.extensions.crypto.Decryptor;
import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;
import com.appdynamics.extensions.metrics.Metric;
import com.appdynamics.siebel.common.CommandExecutor;
import com.appdynamics.siebel.component.SiebelComponent;
import com.appdynamics.siebel.component.SiebelComponentGroup;
import com.appdynamics.siebel.component.SiebelComponentGroupStatistics;
import com.appdynamics.siebel.component.SiebelComponentStatistics;
import com.appdynamics.siebel.component.SiebelMetric;
import com.appdynamics.siebel.component.SiebelProcess;
import com.appdynamics.siebel.component.SiebelServer;
import com.appdynamics.siebel.component.SiebelServerStatistics;
import com.appdynamics.siebel.utilities.Utilities;
import com.google.common.collect.Lists;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;

/**
 * All settings and parsed lists are static, so every instance shares them and each run overwrites
 * them; only metrics and command belong to an instance.
 */
public class Command_old2 {
    /**
     * One permit, so at most one buildmetrics run (its settings, command files, srvrmgr sessions
     * and lists) at a time across all instances.
     */
    private static final int MAX_CONCURRENT_CONNECTIONS = 1;
    /**
     * tryAcquire in buildmetrics never blocks on this semaphore, and the permit goes back in that
     * method's finally block.
     */
    private static final Semaphore semaphore = new Semaphore(MAX_CONCURRENT_CONNECTIONS);

    /**
     * Server, component and group selections as read from config; createsiebelcommandline later
     * replaces them with the ", "-joined names that siebelinitList resolved, and buildmetrics
     * filters rows against those joined forms.
     */
    static String siebelservers;
    static String siebelcomponents;
    static String siebelcomponentsgrp;
    /**
     * siebelcomponentenabled gates the per-group statistics commands, and together with servermode
     * it also gates the group listing itself.
     */
    static boolean siebelcomponentenabled;
    /**
     * detailedstats adds one statistics command per component to siebelcommands.txt, basicstats
     * adds the component listing and procstats adds the process listing.
     */
    static boolean detailedstats;
    static boolean basicstats;
    static boolean procstats;
    /**
     * servermode names a single server on the srvrmgr command line with /s or -s and is handed to
     * every row constructor.
     */
    static boolean servermode;
    /**
     * Passed to CommandExecutor.execute for both srvrmgr runs; the 1 here holds only until the
     * first config read replaces it.
     */
    static int SrvrmgrCmdTimeout=1;
    // Exclusion and delta configuration items read from config.yaml:
    static String excludemetrics;
    static String excludesubsystems;
    static String deltametrics;
    /**
     * Holds the last raw value per delta metric path and name and survives between runs.
     */
    private static Map<String, Double> previousMetricValues = new HashMap<>();
    /**
     * Rebuilt on every createsiebelcommandline call by splitting the config strings on commas with
     * surrounding blanks removed, so "A , B" gives [A, B]; matching against them is exact and
     * case-sensitive through ArrayList.contains.
     */
    static ArrayList<String> siebelexcmetrics=new ArrayList<String>();
    static ArrayList<String> siebelexcsubsystems=new ArrayList<String>();
    static ArrayList<String> siebeldeltametrics=new ArrayList<String>();
    /**
     * Log entries appear under the SiebelMetricsMonitor class name rather than under this class.
     */
    private static final Logger logger = ExtensionsLoggerFactory
            .getLogger(SiebelMetricsMonitor.class);


    /**
     * Filled by buildmetrics from srvrmgr rows; buildmetrics swaps each for a fresh list at the
     * start of a run, so rows from the previous run are never reported again.
     */
    static ArrayList<SiebelServer> siebelServerList = new ArrayList<SiebelServer>();
    static ArrayList<SiebelComponent> siebelComponentList = new ArrayList<SiebelComponent>();
    static ArrayList<SiebelServerStatistics> siebelServerStatisticsList = new ArrayList<SiebelServerStatistics>();
    static ArrayList<SiebelComponentStatistics> siebelComponentStatisticsList = new ArrayList<SiebelComponentStatistics>();
    static ArrayList<SiebelProcess> SiebelProcessList = new ArrayList<SiebelProcess>();
    static ArrayList<SiebelComponentGroup> SiebelCompGroupList=new ArrayList<SiebelComponentGroup>();
    static ArrayList<SiebelComponentGroupStatistics> SiebelCompGroupStatisticsList=new ArrayList<SiebelComponentGroupStatistics>();
    /**
     * Result of the current run; reassigned at the start of each run that gets the permit, and
     * returned even when the run fails part way.
     */
    List<Metric> metrics = Lists.newArrayList();

    /**
     * Names the section of srvrmgr output being parsed, such as "servers" or "stats comp"; it is
     * set from each echoed list command and picks the row type for the lines that follow.
     */
    String command = "";

    /**
     * Runs one collection cycle and returns the metrics, never null. metricPrefix goes to every
     * row constructor, while user and password are used for the gateway login only when vault is
     * true. Any exception from createsiebelcommandline, including bad or missing config, is logged
     * and yields an empty list.
     */
    public List<Metric> buildmetrics(final Map<String, ?> config,String metricPrefix,String user, String password, boolean vault) {

        // skip this run if another one is already active
        if (!semaphore.tryAcquire()) {
            // No waiting happens despite the message: the call returns an empty list at once and
            // leaves the permit with the run that holds it.
            logger.debug("Max concurrent connections reached. Waiting...");
            return Lists.newArrayList();
        }
        // A fresh list, so a run never reports the previous run's metrics; the early return above
        // leaves this field untouched.
        metrics = Lists.newArrayList();

        // The static lists are replaced rather than cleared before parsing starts.
        siebelServerList = new ArrayList<SiebelServer>();

        siebelComponentList = new ArrayList<SiebelComponent>();

        siebelServerStatisticsList = new ArrayList<SiebelServerStatistics>();

        siebelComponentStatisticsList = new ArrayList<SiebelComponentStatistics>();

        SiebelProcessList = new ArrayList<SiebelProcess>();

        SiebelCompGroupList=new ArrayList<SiebelComponentGroup>();

        SiebelCompGroupStatisticsList=new ArrayList<SiebelComponentGroupStatistics>();

        // Placeholders only: each is replaced by a new object for every accepted row, and these
        // first instances are never added to a list.
        SiebelServer srv = new SiebelServer();

        SiebelComponent comp = new SiebelComponent();

        SiebelProcess proc = new SiebelProcess();

        SiebelComponentStatistics compstat = new SiebelComponentStatistics();

        SiebelServerStatistics srvstat = new SiebelServerStatistics();

        SiebelComponentGroup compgrp=new SiebelComponentGroup();

        SiebelComponentGroupStatistics compgrpstat=new SiebelComponentGroupStatistics();

        try {
            // Runs the init query, writes siebelcommands.txt and runs it, returning srvrmgr's
            // output lines; this call also refreshes the static config fields and the exclusion
            // and delta lists read further down.
            List<String> ProcessList = createsiebelcommandline(config,user, password, vault);
            // output stays false until the first echoed list command, so login banners and the set
            // commands before it are skipped; once true it is never reset during this run.
            boolean output = false;
            command = "";
            // argcomp and argcompgrp hold the name from the most recent component or group
            // statistics echo, and every following row of that section is tagged with it.
            String argcomp = "";
            String argcompgrp = "";
            // A run with no output yields an empty list, not null. That case passes this check and
            // simply produces no metrics.
            if (ProcessList != null) {
                for (String line : ProcessList) {
                    logger.debug(line);
                    // Covers both prompt forms, e.g. "srvrmgr> list comp show ..." and the
                    // server-mode prompt "srvrmgr:SRV1> list comp show ...", which the regex
                    // matches.
                    if (line.startsWith("srvrmgr> list") || line.matches("srvrmgr:.*>\\slist.*")) {
                        output = true;
                    }
                    // Drops lines that carry no data: blanks, bare prompts, the row count footer
                    // containing "returned.", dashed rules, sleep and exit echoes and the
                    // disconnect message. The non-short-circuit & evaluates every test, which only
                    // costs time because none of them has side effects.
                    if (output & (!line.isEmpty()) & !line.equals("srvrmgr> ") & !line.matches("^srvrmgr:.*> $") & !line.contains("returned.") & !line.contains("----") & !line.contains("srvrmgr> sleep")
                            & !line.contains("srvrmgr> exit") & !line.startsWith("Disconnecting from server") & !line.matches("^srvrmgr:.*> exit$") & !line.matches("^srvrmgr:.*> sleep.*")) {
                        // Each echoed command sets the section until the next echo. The test
                        // strings must not overlap: "> list comp show" does not occur in "> list
                        // compgrps show", so group listings keep the compgrp section.
                        if (line.contains("> list servers show")) {
                            command = "servers";
                        }
                        if (line.contains("> list comp show")) {
                            command = "comp";
                        }
                        if (line.contains("> list statistics for server")) {
                            command = "stats server";
                        }
                        if (line.contains("> list compgrps")) {
                            command = "compgrp";
                        }
                        // Two spaces, matching the text createcommandfile writes; a single space
                        // would make the line also contain the component statistics text tested
                        // below, which runs later and would set "stats comp". The last
                        // space-separated token is kept, e.g. list statistics for  compgrps "GrpA"
                        // gives "GrpA" with its quotes.
                        if (line.contains("> list statistics for  compgrps")) {
                            command = "stats compgrps";
                            argcompgrp = line.split(" ")[(line.split(" ").length) - 1];
                        }
                        // Matches the "list statistics for component" echoes; argcomp keeps the
                        // quoted last token in the same way.
                        if (line.contains("> list statistics for comp")) {
                            command = "stats comp";
                            argcomp = line.split(" ")[(line.split(" ").length) - 1];
                        }
                        if (line.contains("> list procs show")) {
                            command = "pros";
                        }
                        // Echo lines only switch the section, and every other line is a data row
                        // for the current section. While command is empty or unrecognized, rows
                        // match no branch and are dropped.
                        if (!line.contains("> list")) {
                            if (command.equals("servers")) {
                                try {
                                    // A row needs at least three pipe-separated fields, e.g.
                                    // "SRV1|GRP1|12" gives three; String.split drops trailing
                                    // empty fields, so "SRV1||" counts as one. Shorter rows are
                                    // logged and skipped.
                                    if (line.split("\\|").length > 2) {
                                        srv = new SiebelServer(line, metricPrefix, servermode);
                                        siebelServerList.add(srv);
                                    } else {
                                        logger.error("failed parsing server  line " + line);
                                    }
                                } catch (Exception e) {
                                    // Catching per row keeps one malformed row from aborting the
                                    // rest of the output.
                                    StringWriter sw = new StringWriter();
                                    e.printStackTrace(new PrintWriter(sw));
                                    String exceptionAsString = sw.toString();
                                    logger.error("failed getting server  metrics " + exceptionAsString);
                                }
                            }
                            if (command.equals("comp")) {
                                try {
                                    if (line.split("\\|").length > 2) {
                                        comp = new SiebelComponent(line, metricPrefix, servermode);
                                        siebelComponentList.add(comp);
                                    } else {
                                        logger.error("failed parsing comp  line " + line);

                                    }
                                } catch (Exception e) {
                                    StringWriter sw = new StringWriter();
                                    e.printStackTrace(new PrintWriter(sw));
                                    String exceptionAsString = sw.toString();
                                    logger.error("failed getting comp  metrics " + exceptionAsString);
                                }
                            }
                            if (command.equals("stats server")) {
                                try {
                                    // Server statistics rows need the same three-field minimum as
                                    // every other section.
                                    if (line.split("\\|").length > 2) {
                                        srvstat = new SiebelServerStatistics(line, metricPrefix, servermode);
                                        siebelServerStatisticsList.add(srvstat);
                                    } else {
                                        logger.error("failed parsing server stats line " + line);
                                    }
                                } catch (Exception e) {
                                    StringWriter sw = new StringWriter();
                                    e.printStackTrace(new PrintWriter(sw));
                                    String exceptionAsString = sw.toString();
                                    logger.error("failed getting server stat metrics " + exceptionAsString);
                                }
                            }
                            if (command.equals("stats comp")) {
                                try {
                                    if (line.split("\\|").length > 2) {
                                        // argcomp ties the row to the component named in the
                                        // statistics command echoed before it.
                                        compstat = new SiebelComponentStatistics(line, argcomp, metricPrefix, servermode);
                                        siebelComponentStatisticsList.add(compstat);
                                    } else {
                                        logger.error("failed parsing comp stat line " + line);

                                    }
                                } catch (Exception e) {
                                    StringWriter sw = new StringWriter();
                                    e.printStackTrace(new PrintWriter(sw));
                                    String exceptionAsString = sw.toString();
                                    logger.error("failed getting comp stat metrics " + exceptionAsString);
                                }
                            }
                            if (command.equals("pros")) {
                                try {
                                    if (line.split("\\|").length > 2) {
                                        proc = new SiebelProcess(line, metricPrefix, servermode);
                                        SiebelProcessList.add(proc);
                                    } else {
                                        logger.error("failed parsing pros stat line " + line);
                                    }
                                } catch (Exception e) {
                                    StringWriter sw = new StringWriter();
                                    e.printStackTrace(new PrintWriter(sw));
                                    String exceptionAsString = sw.toString();
                                    logger.error("failed getting pros stat metrics " + exceptionAsString);
                                }
                            }
                            // Group rows appear only when createcommandfile added the group
                            // listing, that is in server mode with group collection enabled.
                            if (command.equals("compgrp")) {
                                try {
                                    if (line.split("\\|").length > 2) {
                                        compgrp = new SiebelComponentGroup(line, metricPrefix, servermode);
                                        SiebelCompGroupList.add(compgrp);
                                    } else {
                                        logger.error("failed parsing Components group line " + line);
                                    }
                                } catch (Exception e) {
                                    StringWriter sw = new StringWriter();
                                    e.printStackTrace(new PrintWriter(sw));
                                    String exceptionAsString = sw.toString();
                                    logger.error("failed getting Components group metrics " + exceptionAsString);
                                }
                            }
                            if (command.equals("stats compgrps")) {
                                try {
                                    if (line.split("\\|").length > 2) {
                                        // argcompgrp ties the row to the group named in the last
                                        // group statistics echo.
                                        compgrpstat = new SiebelComponentGroupStatistics(line, argcompgrp, metricPrefix, servermode);
                                        SiebelCompGroupStatisticsList.add(compgrpstat);
                                    } else {
                                        logger.error("failed parsing Components group stat line " + line);
                                    }
                                } catch (Exception e) {
                                    StringWriter sw = new StringWriter();
                                    e.printStackTrace(new PrintWriter(sw));
                                    String exceptionAsString = sw.toString();
                                    logger.error("failed getting Components group stat metrics " + exceptionAsString);
                                }
                            }
                        }
                    }
                }

                // Second phase: rows become Metric objects. siebelservers now holds the resolved
                // names joined with ", ", not the raw config value, so with a wildcard selection
                // every server found by the init run passes.
                Iterator<SiebelServer> list = siebelServerList.iterator();
                while (list.hasNext()) {
                    SiebelServer siebelServer = list.next();
                    // The name must be one of the comma-joined server names, ignoring case. For
                    // example, "SRV1, SRV2" accepts "srv2" but not "srv".
                    if(siebelServer!=null && Command.listed(siebelservers, siebelServer.getSBLSRVR_NAME())) {
                        // A server row can carry several metrics; each one is converted and
                        // filtered on its own.
                        for (SiebelMetric siebelmetric : siebelServer.getMetricnames()) {

                            try {

                                // Metrics without a name are skipped without any log entry.
                                if (siebelmetric != null && siebelmetric.getName() != null) {

                                    // The Metric is built before the exclusion test, so an
                                    // excluded metric is still logged at debug level with its path
                                    // and value.
                                    Metric metric = new Metric(siebelmetric.getName(), siebelmetric.getValue(), siebelmetric.getPath());
                                    logger.debug("creating Siebel server metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                    // Add server level metrics except those we want to exclude
                                    if (!siebelexcmetrics.contains(siebelmetric.getName())){
                                        metrics.add(metric);
                                    } else {
                                        logger.debug("excluding metric" + siebelmetric.getPath());
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one metric is logged and the loop moves on to the
                                // next metric of the same server.
                                StringWriter sw = new StringWriter();
                                e.printStackTrace(new PrintWriter(sw));
                                String exceptionAsString = sw.toString();
                                logger.error("failed to create server  metrics " + exceptionAsString);

                            }
                        }
                    }
                }

                // With a wildcard component selection siebelcomponents holds every alias the init
                // run listed, so the alias test passes for all of them.
                Iterator<SiebelComponent> list2 = siebelComponentList.iterator();
                while (list2.hasNext()) {
                    SiebelComponent siebelComponent = list2.next();
                    // Both the server name and the component alias must appear in their lists,
                    // using the same test.
                    if(siebelComponent!=null && (Command.listed(siebelservers, siebelComponent.getSV_NAME())) && (Command.listed(siebelcomponents, siebelComponent.getCC_ALIAS()))) {
                        for (SiebelMetric siebelmetric : siebelComponent.getMetricnames()) {

                            try {

                                if (siebelmetric != null && siebelmetric.getName() != null) {

                                    Metric metric = new Metric(siebelmetric.getName(), siebelmetric.getValue(), siebelmetric.getPath());
                                    logger.debug("creating components metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                    // Add component level metrics except those we want to exclude
                                    if (!siebelexcmetrics.contains(siebelmetric.getName())){
                                        metrics.add(metric);
                                    } else {
                                        logger.debug("excluding metric" + siebelmetric.getPath());
                                    }

                                }
                            } catch (Exception e) {
                                StringWriter sw = new StringWriter();
                                e.printStackTrace(new PrintWriter(sw));
                                String exceptionAsString = sw.toString();
                                logger.error("failed to create comp  metrics " + exceptionAsString);

                            }
                        }
                    }
                }

                // Groups are filtered by server and by the resolved group list;
                // SiebelCompGroupList stays empty unless servermode and group collection are both
                // on, since only then is the group listing requested.
                Iterator<SiebelComponentGroup> list2a = SiebelCompGroupList.iterator();
                while (list2a.hasNext()) {
                    SiebelComponentGroup siebelComponentGrp = list2a.next();
                    if(siebelComponentGrp!=null && Command.listed(siebelservers, siebelComponentGrp.getSV_NAME()) && (Command.listed(siebelcomponentsgrp, siebelComponentGrp.getCG_ALIAS()))) {
                        for (SiebelMetric siebelmetric : siebelComponentGrp.getMetricnames()) {

                            try {

                                if (siebelmetric != null && siebelmetric.getName() != null) {

                                    Metric metric = new Metric(siebelmetric.getName(), siebelmetric.getValue(), siebelmetric.getPath());
                                    logger.debug("creating components Group metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                    // Add component group level metrics except those we want to exclude
                                    if (!siebelexcmetrics.contains(siebelmetric.getName())){
                                        metrics.add(metric);
                                    } else {
                                        logger.debug("excluding metric" + siebelmetric.getPath());
                                    }
                                }
                            } catch (Exception e){
                                StringWriter sw = new StringWriter();
                                e.printStackTrace(new PrintWriter(sw));
                                String exceptionAsString = sw.toString();
                                logger.error("failed to create comp group  metrics " + exceptionAsString);

                            }
                        }
                    }
                }

                // Server statistics rows get no server-name check here, because the command file
                // asks for statistics only on the resolved servers. Each row yields a single
                // metric through getMetric.
                Iterator<SiebelServerStatistics> list3 = siebelServerStatisticsList.iterator();
                while (list3.hasNext()) {
                    SiebelServerStatistics siebelServerStatistics = list3.next();

                    if (siebelServerStatistics != null) {

                        try {

                            if (siebelServerStatistics.getMetric() != null && siebelServerStatistics.getMetric().getName() != null) {

                                // Besides the name list, a statistic is also dropped when its
                                // subsystem appears in siebelexcsubsystems.
                                Metric metric = new Metric(siebelServerStatistics.getMetric().getName(), siebelServerStatistics.getMetric().getValue(),
                                        siebelServerStatistics.getMetric().getPath());
                                logger.debug("creating server stats metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                // Add  statistics server metrics except those we want to exclude
                                if (!siebelexcmetrics.contains(siebelServerStatistics.getMetric().getName()) && !siebelexcsubsystems.contains(siebelServerStatistics.getMetric().getSubsystem() )){
                                    metrics.add(metric);
                                } else {
                                    logger.debug("excluding metric" + siebelServerStatistics.getMetric().getPath());
                                }
                            }
                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed to create server stat  metrics " + exceptionAsString);

                        }
                    }
                }

                // Component statistics are checked against the server list only; which components
                // appear is decided by the per-component commands written to siebelcommands.txt.
                Iterator<SiebelComponentStatistics> list4 = siebelComponentStatisticsList.iterator();
                while (list4.hasNext()) {
                    SiebelComponentStatistics siebelComponentStatistics = list4.next();

                    if (siebelComponentStatistics != null && Command.listed(siebelservers, siebelComponentStatistics.getSBLSRVR_NAME())) {

                        try {

                            if (siebelComponentStatistics.getMetric() != null && siebelComponentStatistics.getMetric().getName() != null) {

                                Metric metric = new Metric(siebelComponentStatistics.getMetric().getName(), siebelComponentStatistics.getMetric().getValue(),
                                        siebelComponentStatistics.getMetric().getPath());
                                logger.debug("creating comp stats metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                // Add component statistics metrics except those we want to exclude
                                if (!siebelexcmetrics.contains(siebelComponentStatistics.getMetric().getName()) && !siebelexcsubsystems.contains(siebelComponentStatistics.getMetric().getSubsystem() )){
                                    metrics.add(metric);
                                } else {
                                    logger.debug("excluding metric" + siebelComponentStatistics.getMetric().getPath());
                                }
                            }
                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed to create comp stat  metrics " + exceptionAsString);

                        }
                    }

                }

                // Group statistics get the same server-only check, and they exist only when group
                // collection is enabled.
                Iterator<SiebelComponentGroupStatistics> list5 = SiebelCompGroupStatisticsList.iterator();
                while (list5.hasNext()) {
                    SiebelComponentGroupStatistics siebelComponentGrpStatistics = list5.next();

                    if (siebelComponentGrpStatistics != null && Command.listed(siebelservers, siebelComponentGrpStatistics.getSBLSRVR_NAME())) {

                        try {

                            if (siebelComponentGrpStatistics.getMetric() != null && siebelComponentGrpStatistics.getMetric().getName() != null) {

                                Metric metric = new Metric(siebelComponentGrpStatistics.getMetric().getName(), siebelComponentGrpStatistics.getMetric().getValue(),
                                        siebelComponentGrpStatistics.getMetric().getPath());
                                logger.debug("creating comp group stats metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                // Add component group statistics metrics except those we want to exclude
                                if (!siebelexcmetrics.contains(siebelComponentGrpStatistics.getMetric().getName()) && !siebelexcsubsystems.contains(siebelComponentGrpStatistics.getMetric().getSubsystem() )){
                                    metrics.add(metric);
                                } else {
                                    logger.debug("excluding metric" + siebelComponentGrpStatistics.getMetric().getPath());
                                }
                            }
                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed to create comp group stat  metrics " + exceptionAsString);

                        }
                    }

                }


                // Processes are filtered like components, by server name and component alias, and
                // they are the only rows that get delta handling.
                Iterator<SiebelProcess> list6 = SiebelProcessList.iterator();
                while (list6.hasNext()) {
                    SiebelProcess siebelProcess = list6.next();
                    if (siebelProcess != null && Command.listed(siebelservers, siebelProcess.getSV_NAME()) && (Command.listed(siebelcomponents, siebelProcess.getCC_ALIAS()))) {
                        for (SiebelMetric siebelmetric : siebelProcess.getMetricnames()) {

                            try {

                                if (siebelmetric != null && siebelmetric.getName() != null) {

                                    Metric metric = new Metric(siebelmetric.getName(), siebelmetric.getValue(), siebelmetric.getPath());
                                    // Add process metrics except those we want to exclude
                                    if (!siebelexcmetrics.contains(siebelmetric.getName())) {
                                        // Check if the metric is in the "Delta" configuration section
                                        if (siebeldeltametrics.contains(siebelmetric.getName())) {
                                            // Worked example: the first run reads 120 with no
                                            // stored value, so previous is 120 and 0.0 is
                                            // reported; the next run reads 150 and reports 30.0. A
                                            // non-numeric value makes parseDouble throw before
                                            // anything is added or stored, so the catch below logs
                                            // it and the baseline keeps its old value.
                                            logger.debug("Creating process delta metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                            // Get the current metric value
                                            double currentValue = Double.parseDouble(siebelmetric.getValue());
                                            // Retrieve the previous value of this metric, or use the current value if it's not found.
                                            // We use the current value as fallback to ensure that the difference of the previous and current metric is zero.
                                            double previousValue = previousMetricValues.getOrDefault(siebelmetric.getPath() + "|" + siebelmetric.getName(), currentValue);
                                            // Calculate the difference between the current and the previous value
                                            double deltaValue = currentValue - previousValue;
                                            // Report delta metrics
                                            Metric metric_delta = new Metric(siebelmetric.getName() + "_delta", deltaValue + "", siebelmetric.getPath());
                                            // Only the _delta metric is sent for these names,
                                            // never the raw value. Keys combine path and name, so
                                            // the same name under two different paths keeps
                                            // separate baselines, and entries are never removed
                                            // from the static map.
                                            metrics.add(metric_delta);
                                            // Store the current metric value for the next calculation
                                            previousMetricValues.put(siebelmetric.getPath() + "|" + siebelmetric.getName(), currentValue);
                                        } else {
                                            // Names not in the delta list are reported with their
                                            // raw values.
                                            logger.debug("Creating process metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                            metrics.add(metric);
                                        }
                                    } else {
                                        logger.debug("excluding metric" + siebelmetric.getPath());
                                    }
                                }
                            } catch (Exception e) {
                                StringWriter sw = new StringWriter();
                                e.printStackTrace(new PrintWriter(sw));
                                String exceptionAsString = sw.toString();
                                logger.error("failed to create process metrics " + exceptionAsString);
                            }
                        }
                    }
                }

            } else {
                // Taken when the executor hands back null instead of a list.
                logger.error("failed on getting metrics");
            }
        } catch (Exception e1) {

            // Config errors and srvrmgr failures land here; metrics keeps whatever was added
            // before the failure, usually nothing.
            StringWriter sw = new StringWriter();
            e1.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            logger.error("failed getting  metrics " + exceptionAsString);

        } finally {
            // The release is paired only with a successful tryAcquire, since the early return sits
            // before this try.
            semaphore.release();
        }


        return metrics;

    }

    /**
     * Reads the SiebelConnection, Exclude and Delta sections, resolves the name selections through
     * siebelinitList, writes siebelcommands.txt, runs srvrmgr on it and returns its output lines.
     * A missing key fails with NullPointerException from toString, unboxing or trim, and a value
     * of the wrong type fails with ClassCastException; both reach the outer catch in buildmetrics.
     */
    public List<String> createsiebelcommandline(final Map<String, ?> config,String user, String password, boolean vault) throws Exception {
        ArrayList<ArrayList<String>> returnslist = new ArrayList<ArrayList<String>>();

        // This local hides the instance field of the same name; the field is only touched by
        // buildmetrics.
        String command = "";

        String siebelentrpr = ((Map) config.get("SiebelConnection")).get("EnterpriseServer").toString();
        //srvrmgr_cmd_separator "slash" selects slash options, anything else hyphen options
        String srvrmgr_cmd_separator = ((Map) config.get("SiebelConnection")).get("srvrmgr_cmd_separator").toString();

        // The gateway address is built as host:port below, e.g. GatewayServer gw1 with GatewayPort
        // 2320 gives gw1:2320.
        String siebelgateway = ((Map) config.get("SiebelConnection")).get("GatewayServer").toString();
        String siebelgwport = ((Map) config.get("SiebelConnection")).get("GatewayPort").toString();

        String siebelgwuser;
        String siebelgwpwd;

        // With vault set, the caller's credentials replace GatewayUser and any configured
        // password.
        if (vault) {
            siebelgwuser = user;
            siebelgwpwd = password;

        } else {
            siebelgwuser = ((Map) config.get("SiebelConnection")).get("GatewayUser").toString();
            // Stays empty when neither a plain nor an encrypted password is configured, and
            // srvrmgr then gets an empty password option value.
            siebelgwpwd = "";

            // read both gateway password and gateway encrypted password, give priority to gateway password if found.
            if (((Map) config.get("SiebelConnection")).get("GatewayPassword") != null) {
                siebelgwpwd = ((Map) config.get("SiebelConnection")).get("GatewayPassword").toString();

            } else if (((Map) config.get("SiebelConnection")).get("encryptionKey") != null && ((Map) config.get("SiebelConnection")).get("encryptedGatewayPassword") != null) {
                // The key and the encrypted text go to the extensions library's Decryptor.
                String siebelgwenckey = ((Map) config.get("SiebelConnection")).get("encryptionKey").toString();
                String siebelgwencpwd = ((Map) config.get("SiebelConnection")).get("encryptedGatewayPassword").toString();

                logger.debug("decrypt password");
                Decryptor decryptor = new Decryptor(siebelgwenckey);
                siebelgwpwd = decryptor.decrypt(siebelgwencpwd);
            }
        }

        // Prepended to "srvrmgr" with nothing between them, so the path must end with a path
        // separator, e.g. "/opt/sbl/bin/" gives "/opt/sbl/bin/srvrmgr".
        String siebelclientpath = ((Map) config.get("SiebelConnection")).get("ClientPath").toString();
        // The raw server selection lasts only until the resolved list from siebelinitList replaces
        // it below.
        siebelservers = ((Map) config.get("SiebelConnection")).get("Servers").toString();
        siebelcomponents = ((Map) ((Map) config.get("SiebelConnection")).get("ComponentsStats")).get("Components").toString();
        siebelcomponentsgrp = ((Map) ((Map) config.get("SiebelConnection")).get("ComponentsGroupsStats")).get("ComponentsGroups").toString();
        // Flags must be real YAML booleans: the cast unboxes a Boolean, so a missing key throws
        // NullPointerException and a quoted "true" throws ClassCastException.
        siebelcomponentenabled = (boolean) ((Map) ((Map) config.get("SiebelConnection")).get("ComponentsGroupsStats")).get("enabled");

        detailedstats = (boolean) ((Map) ((Map) config.get("SiebelConnection")).get("ComponentsStats")).get("showdetailedstats");

        basicstats = (boolean) ((Map) ((Map) config.get("SiebelConnection")).get("ComponentsStats")).get("showbasicstats");

        procstats = (boolean) ((Map) ((Map) config.get("SiebelConnection")).get("ComponentsStats")).get("showprocstats");
        servermode = (boolean) ((Map) config.get("SiebelConnection")).get("ServerMode");
        // Metrics to Exclude from monitoring
        excludemetrics = (String) ((Map) config.get("Exclude")).get("Metrics");
        // Subsystems to Exclude from monitoring
        excludesubsystems = (String) ((Map) config.get("Exclude")).get("Subsystems");
        // Metrics to report as "Delta" values
        deltametrics = (String) ((Map) config.get("Delta")).get("Metrics");
        // The map must hold an Integer here; a quoted number or another numeric type fails the
        // cast.
        SrvrmgrCmdTimeout = (int) ((Map) config.get("SiebelConnection")).get("SrvrmgrCmdTimeout");

        // Server mode connects to exactly one server, so an empty, wildcard, "all" (any case) or
        // comma-separated value is rejected before srvrmgr runs.
        if (servermode && (siebelservers.equals("") || siebelservers.equals("*") || siebelservers.toLowerCase().equals("all") || siebelservers.contains(","))) {
            throw new Exception("Please specify a correct server name");
        }


        // This first srvrmgr session must finish before the command file is written, because that
        // file has one statistics command per resolved server, component and group.
        returnslist = siebelinitList(siebelentrpr, siebelgateway, siebelgwport, siebelgwuser, siebelgwpwd, siebelclientpath, siebelservers, siebelcomponents, siebelcomponentsgrp, servermode, siebelcomponentenabled, srvrmgr_cmd_separator);
        // ArrayList.toString plus bracket removal turns [SRV1, SRV2] into "SRV1, SRV2", and an
        // empty list gives "". These joined strings feed both createcommandfile and the filtering
        // in buildmetrics.
        siebelservers = returnslist.get(0).toString().replaceAll("\\[", "").replaceAll("\\]", "");
        siebelcomponents = returnslist.get(1).toString().replaceAll("\\[", "").replaceAll("\\]", "");
        siebelcomponentsgrp = returnslist.get(2).toString().replaceAll("\\[", "").replaceAll("\\]", "");
        // We add to a siebelexcmetrics ArrayList the Metric list we get from "excludemetrics" in config.yaml
        siebelexcmetrics = new ArrayList<String>(Arrays.asList(excludemetrics.trim().split("\\s*,\\s*")));
        siebelexcsubsystems = new ArrayList<String>(Arrays.asList(excludesubsystems.trim().split("\\s*,\\s*")));
        siebeldeltametrics = new ArrayList<String>(Arrays.asList(deltametrics.trim().split("\\s*,\\s*")));

        // Writes siebelcommands.txt in the working directory; a write failure is only logged
        // there, so the run goes on with whatever file is present.
        createcommandfile(siebelservers, siebelcomponents, siebelcomponentsgrp, detailedstats, basicstats, procstats, servermode, siebelcomponentenabled);
        String command_log;
        // The four forms differ only in option style, chosen by srvrmgr_cmd_separator, and in
        // whether /s or -s names the single server. command_log repeats the line with the password
        // masked for the debug log.
        if (!servermode) {
            if (srvrmgr_cmd_separator.equals("slash")) {
                command = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " /u " + siebelgwuser
                        + " /p " + siebelgwpwd + " /b "
                        + " /i " + "siebelcommands.txt";
                command_log = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " /u " + siebelgwuser
                        + " /p " + "*******" + " /b "
                        + " /i " + "siebelcommands.txt";
            } else {
                command = siebelclientpath + "srvrmgr " + "-e " + siebelentrpr + " -g " + siebelgateway + ":" + siebelgwport + " -u " + siebelgwuser
                        + " -p " + siebelgwpwd + " -b "
                        + " -i " + "siebelcommands.txt";
                command_log = siebelclientpath + "srvrmgr " + "-e " + siebelentrpr + " -g " + siebelgateway + ":" + siebelgwport + " -u " + siebelgwuser
                        + " -p " + "*******" + " -b "
                        + " -i " + "siebelcommands.txt";
            }
        } else {
            if (srvrmgr_cmd_separator.equals("slash")) {
                command = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " /s " + siebelservers
                        + " /u " + siebelgwuser + " /p " + siebelgwpwd + " /b "
                        + " /i " + "siebelcommands.txt";
                command_log = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " /s " + siebelservers
                        + " /u " + siebelgwuser + " /p " + "*******" + " /b "
                        + " /i " + "siebelcommands.txt";
            } else {
                command = siebelclientpath + "srvrmgr " + "-e " + siebelentrpr + " -g " + siebelgateway + ":" + siebelgwport + " -s " + siebelservers
                        + " -u " + siebelgwuser + " -p " + siebelgwpwd + " -b "
                        + " -i " + "siebelcommands.txt";
                command_log = siebelclientpath + "srvrmgr " + "-e " + siebelentrpr + " -g " + siebelgateway + ":" + siebelgwport + " -s " + siebelservers
                        + " -u " + siebelgwuser + " -p " + "*******" + " -b "
                        + " -i " + "siebelcommands.txt";
            }
        }

		logger.debug("command to be executed by srvrmgr is:" + command_log);
		// buildmetrics holds the only permit, so one srvrmgr session runs at a time
		return CommandExecutor.execute(command,SrvrmgrCmdTimeout);
    }


    /**
     * Runs a first srvrmgr session from siebelinit.txt to learn component aliases with their
     * groups and, for wildcard selections, the server and group names. Returns exactly three lists
     * in the order servers, components, groups. Explicit selections are split on commas as given,
     * while wildcard ones ("", "*" or "all" in any case) start empty and are filled from the
     * output. It also fills Utilities.compmapping and Utilities.compgroups from every listed row.
     */
    public static ArrayList<ArrayList<String>> siebelinitList(String siebelentrpr, String siebelgateway, String siebelgwport, String siebelgwuser, String siebelgwpwd, String siebelclientpath, String siebelservers, String siebelcomponents, String siebelcomponentsGrp, Boolean servermode, Boolean siebelcomponentenabled, String srvrmgr_cmd_separator) throws Exception {
        ArrayList<ArrayList<String>> returnslist = new ArrayList<ArrayList<String>>();
        ArrayList<String> compgrplist = new ArrayList<String>();
        ArrayList<String> complist = new ArrayList<String>();
        ArrayList<String> serverlist = new ArrayList<String>();

        String command = "";
        String srvrcommand = "";
        // No header row and a | delimiter make every data line a pipe-separated row, which the
        // parser below splits on.
        srvrcommand = "set ColumnWidth true\nset header false\nset delimiter |\nlist comp show CC_ALIAS,CG_ALIAS\n";
        //List all components groups from all servers
        if (servermode && siebelcomponentenabled == true) {
            // Group names are requested only in server mode with group collection on; otherwise
            // compgrplist stays as split from config, or empty.
            srvrcommand = srvrcommand + "\n" + "list compgrps show CG_ALIAS\n";

        }
        srvrcommand = srvrcommand + "\n" + "exit";
        // Explicit names are split on "," without trimming, e.g. "SRV1, SRV2" gives "SRV1" and "
        // SRV2".
        if (!siebelservers.equals("") && !siebelservers.equals("*") && !siebelservers.toLowerCase().equals("all")) {
            serverlist.addAll(Arrays.asList(siebelservers.split(",")));
        } else {
            // A wildcard server selection replaces the whole script with one that also lists all
            // servers. Called from createsiebelcommandline this happens only outside server mode,
            // where the group listing above was not added anyway.
            srvrcommand = "set ColumnWidth true\nset header false\nset delimiter |\nlist comp show CC_ALIAS,CG_ALIAS\nsleep 1\nlist all servers show SBLSRVR_NAME\nexit";
            serverlist = new ArrayList<String>();
        }

        // Components and groups use the same wildcard test, and only their wildcard lists are
        // filled from the output below.
        if (!siebelcomponents.equals("") && !siebelcomponents.equals("*") && !siebelcomponents.toLowerCase().equals("all")) {
            complist.addAll(Arrays.asList(siebelcomponents.split(",")));
        } else {
            complist = new ArrayList<String>();
        }

        if (!siebelcomponentsGrp.equals("") && !siebelcomponentsGrp.equals("*") && !siebelcomponentsGrp.toLowerCase().equals("all")) {
            compgrplist.addAll(Arrays.asList(siebelcomponentsGrp.split(",")));
        } else {
            compgrplist = new ArrayList<String>();
        }


        // Overwrites siebelinit.txt in the working directory before srvrmgr reads it.
        createcommandfile(srvrcommand);

        String command_log = "";
        // The same four command forms as in createsiebelcommandline, but reading siebelinit.txt.
        if (!servermode) {
            if (srvrmgr_cmd_separator.equals("slash")) {
                command = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " /u " + siebelgwuser
                        + " /p " + siebelgwpwd + " /b "
                        + " /i " + "siebelinit.txt";
                command_log = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " /u " + siebelgwuser
                        + " /p " + "*********" + " /b "
                        + " /i " + "siebelinit.txt";
            } else {
                command = siebelclientpath + "srvrmgr " + "-e " + siebelentrpr + " -g " + siebelgateway + ":" + siebelgwport + " -u " + siebelgwuser
                        + " -p " + siebelgwpwd + " -b "
                        + " -i " + "siebelinit.txt";
                command_log = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " -u " + siebelgwuser
                        + " -p " + "*********" + " -b "
                        + " -i " + "siebelinit.txt";
            }

        } else {
            if (srvrmgr_cmd_separator.equals("slash")) {
                command = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " /s " + siebelservers
                        + " /u " + siebelgwuser + " /p " + siebelgwpwd + " /b "
                        + " /i " + "siebelinit.txt";
                command_log = siebelclientpath + "srvrmgr " + "/e " + siebelentrpr + " /g " + siebelgateway + ":" + siebelgwport + " /s " + siebelservers
                        + " /u " + siebelgwuser + " /p " + "********" + " /b "
                        + " /i " + "siebelinit.txt";
            } else {
                command = siebelclientpath + "srvrmgr " + "-e " + siebelentrpr + " -g " + siebelgateway + ":" + siebelgwport + " -s " + siebelservers
                        + " -u " + siebelgwuser + " -p " + siebelgwpwd + " -b "
                        + " -i " + "siebelinit.txt";
                command_log = siebelclientpath + "srvrmgr " + "-e " + siebelentrpr + " -g " + siebelgateway + ":" + siebelgwport + " -s " + siebelservers
                        + " -u " + siebelgwuser + " -p " + "********" + " -b "
                        + " -i " + "siebelinit.txt";
            }

        }
        // Only the masked form is logged; command itself carries the plain password.
        logger.debug("command to be executed by srvrmgr is:" + command_log);

					// This run is under the permit that buildmetrics holds, and any exception
					// propagates to the caller.
					List<String> ProcessList = CommandExecutor.execute(command,SrvrmgrCmdTimeout);

        // The prompt and noise filtering is the same as in buildmetrics; output turns true at the
        // first list echo and stays true.
        boolean output = false;
        String switchcom = "";
        for (String line : ProcessList) {

            logger.debug("reading line:" + line);

            if (line.startsWith("srvrmgr> list") || line.matches("srvrmgr:.*>\\slist.*")) {
                output = true;
            }
            if (output & (!line.isEmpty()) & !line.equals("srvrmgr> ") & !line.matches("^srvrmgr:.*> $") & !line.contains("returned.") & !line.contains("----") & !line.contains("srvrmgr> sleep")
                    & !line.contains("srvrmgr> exit") & !line.startsWith("Disconnecting from server") & !line.matches("^srvrmgr:.*> exit$") & !line.matches("^srvrmgr:.*> sleep.*")) {
                // switchcom names the listing being read and stays set until the next echo.
                if (line.contains("> list all servers")) {
                    switchcom = "servers";
                }
                if (line.contains("> list comp show")) {
                    switchcom = "comp";
                }

                if (line.contains("> list compgrps show")) {
                    switchcom = "compgrps";
                }
                // Rows before the first recognized echo leave switchcom empty and match no branch.
                if (!line.contains("> list")) {
                    if (switchcom.equals("servers")) {
                        try {
                            // Servers are collected only for a wildcard selection, and the first
                            // field is the name, e.g. "SRV1 |" gives "SRV1". A line of only "|"
                            // splits into zero fields and is logged.
                            if (siebelservers.equals("") || siebelservers.equals("*") || siebelservers.toLowerCase().equals("all")) {
                                if (line.trim().split("\\|").length > 0) {
                                    String srv = line.trim().split("\\|")[0].trim();
                                    serverlist.add(srv);
                                } else {
                                    logger.error("failed getting  servers list ");

                                }
                            }

                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed getting  servers list " + exceptionAsString);

                        }
                    }
                    if (switchcom.equals("comp")) {
                        try {
                            // A component row needs two fields, alias then group, as asked by
                            // "list comp show CC_ALIAS,CG_ALIAS". Each such row goes into
                            // Utilities.compmapping as alias to group whatever the selection, e.g.
                            // "CompA | GrpA" puts CompA against GrpA; only a wildcard selection
                            // also adds the alias to complist.
                            if (line.trim().split("\\|").length > 1) {
                                Utilities.compmapping.put(line.trim().split("\\|")[0].trim(), line.trim().split("\\|")[1].trim());

                                if (siebelcomponents.equals("") || siebelcomponents.equals("*") || siebelcomponents.toLowerCase().equals("all")) {
                                    String comp = line.trim().split("\\|")[0].trim();
                                    complist.add(comp);
                                }

                            } else {
                                logger.error("failed getting  comp list ");
                            }
                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed getting  comp list " + exceptionAsString);

                        }


                    }
                    if (switchcom.equals("compgrps")) {
                        try {
                            // Every group row adds its first field to Utilities.compgroups;
                            // compgrplist gains it only for a wildcard group selection.
                            if (line.trim().split("\\|").length > 0) {

                                Utilities.compgroups.add(line.trim().split("\\|")[0].trim());

                                if (siebelcomponentsGrp.equals("") || siebelcomponentsGrp.equals("*") || siebelcomponentsGrp.toLowerCase().equals("all")) {
                                    String compgrp = line.trim().split("\\|")[0].trim();
                                    compgrplist.add(compgrp);
                                }
                            } else {
                                logger.error("failed getting  comp group list ");
                            }

                        } catch (Exception e) {

                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed getting  comp list " + exceptionAsString);

                        }
                    }
                }
            }
        }
        // createsiebelcommandline reads these with get(0), get(1) and get(2), so the order
        // servers, components, groups must stay.
        returnslist.add(serverlist);
        returnslist.add(complist);
        returnslist.add(compgrplist);

        return returnslist;

    }


    /**
     * Writes the main srvrmgr script to siebelcommands.txt in the working directory, replacing any
     * earlier file. It contains settings and the server listing, then the group listing in server
     * mode with groups enabled, then optional component and process listings, a sleep, statistics
     * commands and a closing exit. Statistics come per server, then per component when
     * detailedstats is set and per group when groups are enabled. buildmetrics recognizes each
     * list command by its echoed text, so changing a command's wording means changing the matching
     * test there. The parameters hide the static fields of the same names.
     */
    public static void createcommandfile(String servers, String components,String componentsgroup, boolean detailedstats, boolean basicstats, boolean procstats, boolean servermode, boolean siebelcomponentenabled) {
        FileWriter myWriter = null;

        try {

            myWriter = new FileWriter("siebelcommands.txt");

            String commands = "";
            // Both modes start with the same server listing, and each of its rows reaches
            // SiebelServer as one pipe-separated line.
            if (!servermode) {
                commands = "set ColumnWidth true\nset header false\nset delimiter |\nlist servers show " +
                        "SBLSRVR_NAME " +
                        ",SBLSRVR_GROUP_NAME " +
                        ",SV_SRVRID " +
                        ",HOST_NAME" +
                        ",SV_DISP_STATE" +
                        ",SBLSRVR_STATE" +
                        ",START_TIME\n";
            } else {
                commands = "set ColumnWidth true\nset header false\nset delimiter |\nlist servers show " +
                        "SBLSRVR_NAME " +
                        ",SBLSRVR_GROUP_NAME " +
                        ",SV_SRVRID " +
                        ",HOST_NAME" +
                        ",SV_DISP_STATE" +
                        ",SBLSRVR_STATE" +
                        ",START_TIME\n";
                // The group listing is added only here, in server mode, so outside server mode no
                // compgrp rows are produced even when group collection is on.
                if (siebelcomponentenabled == true) {
                    commands = commands + "\nlist compgrps show " +
                            "CG_ALIAS" +
                            ",CG_DISP_ENABLE_ST" +
                            ",CA_RUN_STATE" +
                            ",CG_NUM_COMPONENTS"
                            + ",SV_NAME"
                            + "\n";
                }
            }

            // These listings produce the rows for the comp and pros sections in buildmetrics, with
            // fields in the column order given here.
            if (basicstats) {
                commands = commands + "\nlist comp show SV_NAME,CC_ALIAS,CG_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS,CP_MAX_TASKS ,CP_ACTV_MTS_PROCS , CP_MAX_MTS_PROCS\n";
            }
            if (procstats) {
                commands = commands + "\nlist procs show SV_NAME ,CC_ALIAS ,TK_NUM_NORMAL_TASKS  ,TK_NUM_SUBTASK_TASKS , TK_NUM_HIDDEN_TASKS ,PROC_VM_FREE_PAGES , PROC_VM_USED_PAGES,PROC_PH_USED_PAGES ,TK_IS_PROC_ENABLED,TK_DISP_RUNSTATE ,TK_SOCKETS\n";
            }

            // The sleep separates the listings from the statistics, and its echo is filtered out
            // during parsing.
            commands = commands + "sleep 1\n";
            // The input comes from the ", " join, so every element after the first starts with a
            // space. Component and group names are trimmed.
            String[] serversarray = servers.split(",");
            String[] comparray = components.split(",");
            String[] compgrparray = componentsgroup.split(",");
            String servercommand = "";
            String compcommand = "";
            String compgrpcommand= "";
            // One statistics command per server name, used as split, including any leading space.
            for (int i = 0; i < serversarray.length; i++) {
                servercommand = servercommand + "list statistics for server " + serversarray[i] + "\n";
            }
            if (siebelcomponentenabled == true) {
                for (int i = 0; i < compgrparray.length; i++) {
                    // The two spaces in "for  compgrps" are required, because buildmetrics matches
                    // this exact text to start the group statistics section.
                    compgrpcommand = compgrpcommand + "list statistics for  compgrps \"" + compgrparray[i].trim() + "\"\n";
                }
            }
            if (detailedstats) {
                for (int i = 0; i < comparray.length; i++) {
                    // Component names are trimmed and quoted, and the quoted last token of the
                    // echo becomes argcomp in buildmetrics.
                    compcommand = compcommand + "list statistics for component \"" + comparray[i].trim() + "\"\n";
                }
            }
            // Statistics commands run in the order server, component, group, and each section ends
            // at the next echo.
            commands = commands + servercommand + compcommand + compgrpcommand;

            commands = commands + "exit\n";
            logger.debug("command to be executed on srvrmg " + commands);

            myWriter.write(commands);


            myWriter.close();
        } catch (Exception e) {
            // Failures are logged and printed but not rethrown, so createsiebelcommandline still
            // runs srvrmgr against whatever siebelcommands.txt holds.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            logger.error("failed creating command file " + exceptionAsString);
            e.printStackTrace();
        } finally {
            // This close covers the path where write throws before the close inside the try.
            try {
                if (myWriter != null)
                    myWriter.close();
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                logger.error("failed creating command file " + exceptionAsString);
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes the init script verbatim to siebelinit.txt in the working directory, replacing any
     * earlier file; errors are only logged.
     */
    public static void createcommandfile(String command) {
        FileWriter myWriter = null;

        try {
            myWriter = new FileWriter("siebelinit.txt");

            myWriter.write(command);

            myWriter.close();
        } catch (IOException e) {

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            logger.error("failed creating command file " + exceptionAsString);
            e.printStackTrace();
        } finally {
            try {
                if (myWriter != null)
                    myWriter.close();
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                logger.error("failed creating command file " + exceptionAsString);
                e.printStackTrace();
            }
        }
    }


    /**
     * Prints the parsed exclusion list for a sample string. The split pattern swallows blanks
     * around commas, so "TestSubsys,    PIMSIEng" gives the separate entries TestSubsys and
     * PIMSIEng. It adds to the static list rather than replacing it.
     */
    public static void main(String[] args) {
        excludemetrics="XMLCnv,PSPEngine,TestSubsys,    PIMSIEng, InfraRecovery,FlightDataRecorder,AsgnSubsys";
        siebelexcmetrics.addAll(Arrays.asList(excludemetrics.trim().split("\\s*,\\s*")));

        System.out.println(siebelexcmetrics);
    }

}
