/*
 * Collects Siebel server, component, component-group and process metrics by running the srvrmgr
 * command-line client twice and parsing its pipe-delimited output. buildmetrics calls
 * createsiebelcommandline, which reads the SiebelConnection and Exclude config maps into static
 * fields. It then calls siebelinitList, which writes siebelinit.txt, runs it and resolves which
 * servers, components and groups to query; after that it writes siebelcommands.txt through
 * createcommandfile and runs that. buildmetrics walks the returned lines and uses each echoed list
 * command to decide what the following rows become, then turns the collected objects into Metric
 * values, filtered by the resolved names and the exclude lists. The filters, exclude lists and
 * object lists are static, are rewritten on every run, and are guarded by the single-permit
 * semaphore that buildmetrics takes.
 */
package com.appdynamics.siebel;

import com.appdynamics.extensions.crypto.Decryptor;
import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;
import com.appdynamics.siebel.common.CommandExecutor;
import com.appdynamics.siebel.component.SiebelComponent;
import com.appdynamics.siebel.component.SiebelComponentGroup;
import com.appdynamics.siebel.component.SiebelComponentGroupStatistics;
import com.appdynamics.siebel.component.SiebelComponentStatistics;
import com.appdynamics.siebel.component.SiebelMetric;
import com.appdynamics.siebel.component.SiebelProcess;
import com.appdynamics.siebel.component.SiebelServer;
import com.appdynamics.siebel.component.SiebelServerStatistics;
import com.appdynamics.siebel.utilities.Metric;
import com.appdynamics.siebel.utilities.Utilities;
import com.google.common.collect.Lists;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;

/**
 * Creates the servers, components and groups metrics
 *
 */
public class Command {

    /**
     * There is one permit, so at most one buildmetrics run (its settings, command files, srvrmgr
     * runs and lists) at a time, across every instance.
     */
    private final static int MAX_CONCURRENT_CONNECTIONS = 1;
    private final static Semaphore semaphore = new Semaphore(MAX_CONCURRENT_CONNECTIONS);

    /**
     * Comma-separated server filter. It first holds the raw Servers config value, then, after
     * siebelinitList, the resolved names joined by ", " (for example "SRV01, SRV02"). listed reads
     * it for every metric loop, and in server mode it is also passed to srvrmgr with -s.
     */
    static String siebelservers;
    /**
     * Component alias filter, rewritten like siebelservers. Component and process rows are kept
     * only when their CC_ALIAS is listed here, and createcommandfile issues one per-component
     * stats command per name.
     */
    static String siebelcomponents;
    /**
     * Component group filter, rewritten like siebelservers. createcommandfile issues one group
     * stats command per name, and group rows are kept only when their CG_ALIAS is listed here.
     */
    static String siebelcomponentsgrp;
    /**
     * Read from ComponentsGroupsStats.enabled. In server mode it adds list compgrps to both
     * command files. In any mode it adds the per-group stats commands to siebelcommands.txt.
     */
    static boolean siebelcomponentenabled;
    /**
     * From ComponentsStats.showdetailedstats; adds one list statistics for component line per
     * resolved component.
     */
    static boolean detailedstats;
    /**
     * From ComponentsStats.showbasicstats; adds the list comp show command that produces the
     * component rows parsed in the "comp" section.
     */
    static boolean basicstats;
    /**
     * From ComponentsStats.showprocstats; adds the list procs show command whose rows become
     * SiebelProcess objects.
     */
    static boolean procstats;
    /**
     * When true, srvrmgr is started with -s and the given server name. Servers must then name
     * exactly one server, or createsiebelcommandline throws.
     */
    static boolean servermode;
    /**
     * Passed unchanged to CommandExecutor.execute for both srvrmgr runs. It holds 1 until
     * createsiebelcommandline has read SrvrmgrCmdTimeout from the config.
     */
    static int SrvrmgrCmdTimeout = 1;
    static String excludemetrics;
    static String excludesubsystems;
    /**
     * Metric names to drop, matched exactly and case-sensitively by contains. Each run replaces it
     * by splitting Exclude.Metrics on commas.
     */
    static ArrayList<String> siebelexcmetrics = new ArrayList<String>();
    /**
     * Subsystem names to drop. They are checked only for the three statistics loops, against each
     * stat metric's getSubsystem value.
     */
    static ArrayList<String> siebelexcsubsystems = new ArrayList<String>();
    /**
     * The logger is named after SiebelMetricsMonitor, so entries from this class appear under that
     * name.
     */
    private static final Logger logger = ExtensionsLoggerFactory.getLogger(SiebelMetricsMonitor.class);

    //ArrayList to store all the objects
    static ArrayList<SiebelServer> siebelServerList = new ArrayList<SiebelServer>();
    /**
     * These lists, like siebelServerList above, are static and so shared by every instance.
     * buildmetrics assigns each a new empty list before parsing, so objects from an earlier run do
     * not carry over into the next.
     */
    static ArrayList<SiebelComponent> siebelComponentList = new ArrayList<SiebelComponent>();
    static ArrayList<SiebelServerStatistics> siebelServerStatisticsList = new ArrayList<SiebelServerStatistics>();
    static ArrayList<SiebelComponentStatistics> siebelComponentStatisticsList = new ArrayList<SiebelComponentStatistics>();
    static ArrayList<SiebelProcess> SiebelProcessList = new ArrayList<SiebelProcess>();
    static ArrayList<SiebelComponentGroup> SiebelCompGroupList = new ArrayList<SiebelComponentGroup>();
    static ArrayList<SiebelComponentGroupStatistics> SiebelCompGroupStatisticsList = new ArrayList<SiebelComponentGroupStatistics>();

    //metrics list
    List<Metric> metrics = Lists.newArrayList();
    /**
     * Name of the output section being parsed, set from the last echoed list command.
     * createsiebelcommandline declares a local variable with the same name, which hides this field
     * there.
     */
    String command = "";

    /**
     * Creates the Metric array based on the servers, components and groups statitiscs
     *
     * @param config       , SimpleYamlReader object created from the config.yml file
     * @param metricPrefix , metrics repository from the config.yml file
     * @param user         , Gateway server username
     * @param password     , Gateway server password
     * @param vault        , secure password.
     * @return metrics list
     */
    public List<Metric> buildmetrics(SimpleYamlReader config, String metricPrefix, String user, String password, boolean vault) {
        // tryAcquire does not block: while another run holds the permit, this call yields no
        // metrics.
        if (!semaphore.tryAcquire()) {
            // Returning here, before the try, matters. The finally below releases a permit, and
            // reaching it without holding one would add a second permit and let two runs overlap.
            logger.debug("Max concurrent connections reached. Waiting...");
            return Lists.newArrayList();
        }
        // The result list is replaced, not cleared, so a list returned to a caller by an earlier
        // run is left as it was.
        metrics = Lists.newArrayList();
        siebelServerList = new ArrayList<SiebelServer>();
        siebelComponentList = new ArrayList<SiebelComponent>();
        siebelServerStatisticsList = new ArrayList<SiebelServerStatistics>();
        siebelComponentStatisticsList = new ArrayList<SiebelComponentStatistics>();
        SiebelProcessList = new ArrayList<SiebelProcess>();
        SiebelCompGroupList = new ArrayList<SiebelComponentGroup>();
        SiebelCompGroupStatisticsList = new ArrayList<SiebelComponentGroupStatistics>();

        // These starting objects are placeholders. Each parse branch assigns a new object before
        // adding it, so the initial instances never reach a list.
        SiebelServer srv = new SiebelServer();
        SiebelComponent comp = new SiebelComponent();
        SiebelProcess proc = new SiebelProcess();
        SiebelComponentStatistics compstat = new SiebelComponentStatistics();
        SiebelServerStatistics srvstat = new SiebelServerStatistics();
        SiebelComponentGroup compgrp = new SiebelComponentGroup();
        SiebelComponentGroupStatistics compgrpstat = new SiebelComponentGroupStatistics();
        try {
            // Runs both srvrmgr sessions, and on the way it rewrites the static filters and
            // exclude lists that the loops below read, so it must come first. A config error or a
            // rejected server-mode name is thrown from here to the outer catch, which leaves
            // metrics empty.
            List<String> ProcessList = createsiebelcommandline(config, user, password, vault);
            //read command line output
            boolean output = false;
            // The output flag, declared just above, stays false until the first echoed list
            // command, so login text and the set commands before it are skipped. command is
            // cleared so no section is carried over from an earlier call on this instance.
            command = "";
            // These hold the name taken from the most recent per-component or per-group stats
            // command. It is applied to every following stats row until the next such command.
            String argcomp = "", argcompgrp = "";
            // A null result from CommandExecutor is only logged in the else at the end. An empty
            // list just yields no metrics.
            if (ProcessList != null) {
                for (String line : ProcessList) {
                    logger.debug(line);
                    //ignore the header of the list command and stats`
                    if (line.startsWith("srvrmgr> list") || line.matches("srvrmgr:.*>\\slist.*")) {
                        // Once set, output is never cleared; from here on, lines are dropped only
                        // by the checks that follow.
                        output = true;
                    }
                    // The single & evaluates every test, but the outcome is the same as with &&.
                    // Kept lines are non-blank and are not bare prompts, row-count lines
                    // containing "returned.", dashed separators, sleep or exit echoes, or the
                    // disconnect message; everything else skips to the next line.
                    if (output & !line.isEmpty() & !line.equals("srvrmgr> ") & !line.matches("^srvrmgr:.*> $")
                            & !line.contains("returned.") & !line.contains("----") & !line.contains("srvrmgr> sleep") & !line.contains("srvrmgr> exit") & !line.startsWith("Disconnecting from server") & !line.matches("^srvrmgr:.*> exit$")) {
                    } else {
                        continue;
                    }

                    // A sleep echoed under a "srvrmgr:<server>>" prompt escapes the "srvrmgr>
                    // sleep" test above, so it is caught here.
                    if (line.matches("^srvrmgr:.*> sleep.*")) {
                        continue;
                    }

                    // The checks below have no else, so the last matching one sets command. Each
                    // echoed list line switches the section that the following rows are parsed as.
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
                    // The two spaces after "for" match the command written by createcommandfile.
                    // With a single space the line would also contain "> list statistics for
                    // comp", and that later check would turn the section into "stats comp".
                    if (line.contains("> list statistics for  compgrps")) {
                        command = "stats compgrps";
                        // The group name is the last space-separated token of the command line,
                        // including any quote marks around it.
                        String[] Strarray = line.split(" ");
                        argcompgrp = Strarray[Strarray.length - 1];
                    }
                    if (line.contains("> list statistics for comp")) {
                        command = "stats comp";
                        // As with groups, the component name is the last space-separated token, so
                        // a name containing spaces leaves only its last word here.
                        String[] Strarray = line.split(" ");
                        argcomp = Strarray[Strarray.length - 1];
                    }
                    if (line.contains("> list procs show")) {
                        // The label "pros" must stay in step with the equals check further down,
                        // or process rows fall into no branch.
                        command = "pros";
                    }
                    // Lines containing "> list" only switch sections, and every other surviving
                    // line is a data row. Rows that arrive before any recognised list command
                    // leave command empty and match no branch.
                    if (!line.contains("> list")) {
                        if (command.equals("servers")) {
                            try {
                                //if line returned is not like servers name | host name then it could errored out and that should be don in the creation of metrics
                                if (line.split("\\|").length > 2) {
                                    // Reached only for rows with more than two pipe-separated
                                    // fields. split drops trailing empty fields, so "SRV01|grp||"
                                    // counts as two fields and is logged as a parse failure
                                    // instead.
                                    srv = new SiebelServer(line, metricPrefix, servermode);
                                    siebelServerList.add(srv);
                                } else {
                                    logger.error("failed parsing server  line " + line);
                                }
                            } catch (Exception e) {
                                // Each row is parsed inside its own try. A row the constructor
                                // rejects is logged with its stack trace, and the remaining rows
                                // still parse.
                                StringWriter sw = new StringWriter();
                                e.printStackTrace(new PrintWriter(sw));
                                String exceptionAsString = sw.toString();
                                logger.error("failed getting server  metrics " + exceptionAsString);
                            }

                        }
                        if (command.equals("comp")) {
                            try {
                                //if line returned is not like components name | host name then it could errored out and that should be don in the creation of metrics
                                if (line.split("\\|").length > 2) {
                                    // Component rows come from list comp show. Their SV_NAME and
                                    // CC_ALIAS are checked against the filters later, not here.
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
                                //if line returned is not like components name | host name then it could errored out and that should be don in the creation of metrics
                                if (line.split("\\|").length > 2) {
                                    // Server statistics rows are stored unfiltered. Only servers
                                    // from the resolved list had stats commands written for them.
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
                                //if line returned is not like components name | host name then it could errored out and that should be don in the creation of metrics
                                if (line.split("\\|").length > 2) {
                                    // argcomp ties each statistics row to the component named in
                                    // the command that produced it.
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
                                //if line returned is not like procs name | host name then it could errored out and that should be don in the creation of metrics
                                if (line.split("\\|").length > 2) {
                                    // Process rows come from list procs show, which is present
                                    // only when procstats is set.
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
                        if (command.equals("compgrp")) {
                            try {
                                //if line returned is not like Components group name  then it could errored out and that should be don in the creation of metrics
                                if (line.split("\\|").length > 2) {
                                    // Group rows come from list compgrps show, which is written
                                    // only in server mode with groups enabled.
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
                                //if line returned is not like Components group name then it could errored out and that should be don in the creation of metrics
                                if (line.split("\\|").length > 2) {
                                    // argcompgrp plays the same role for group statistics that
                                    // argcomp plays for component statistics.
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
                //Create metrics for Servers
                for (SiebelServer siebelServer : siebelServerList) {
                    // Servers are kept only if their name is one of the resolved server names,
                    // ignoring case, so "srv0" is not taken for "SRV01, SRV02".
                    if (siebelServer != null && listed(siebelservers, siebelServer.getSBLSRVR_NAME())) {
                        // Each SiebelMetric from a kept server becomes one Metric. Nameless
                        // entries are skipped, and names on the exclude list are logged and
                        // dropped.
                        for (SiebelMetric siebelmetric : siebelServer.getMetricnames()) {
                            try {
                                if (siebelmetric != null && siebelmetric.getName() != null) {
                                    // The clock is read separately for each metric, so timestamps
                                    // within one run can differ slightly.
                                    Metric metric = new Metric(siebelmetric.getName(), siebelmetric.getValue(), siebelmetric.getPath(), System.currentTimeMillis(), siebelmetric.getMetrictype());
                                    logger.debug("creating Siebel server metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                    if (!siebelexcmetrics.contains(siebelmetric.getName())) {
                                        metrics.add(metric);
                                    } else logger.debug("excluding metric" + siebelmetric.getPath());

                                }
                            } catch (Exception e) {
                                StringWriter sw = new StringWriter();
                                e.printStackTrace(new PrintWriter(sw));
                                String exceptionAsString = sw.toString();
                                logger.error("failed to create server  metrics " + exceptionAsString);
                            }
                        }
                    }
                }
                //Create metrics for Components
                for (SiebelComponent siebelComponent : siebelComponentList) {
                    // Components must pass both the server filter and the component filter. listed
                    // lowercases its arguments, so a null name throws outside the inner try, and
                    // parsing then ends in the outer catch.
                    if (siebelComponent != null && listed(siebelservers, siebelComponent.getSV_NAME()) && listed(siebelcomponents, siebelComponent.getCC_ALIAS())) {
                        for (SiebelMetric siebelmetric : siebelComponent.getMetricnames()) {
                            try {
                                if (siebelmetric != null && siebelmetric.getName() != null) {
                                    Metric metric = new Metric(siebelmetric.getName(), siebelmetric.getValue(), siebelmetric.getPath(), System.currentTimeMillis(), siebelmetric.getMetrictype());
                                    logger.debug("creating components metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                    if (!siebelexcmetrics.contains(siebelmetric.getName())) {
                                        metrics.add(metric);
                                    } else logger.debug("excluding metric" + siebelmetric.getPath());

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
                //Create metrics for Components Groups
                for (SiebelComponentGroup siebelComponentGrp : SiebelCompGroupList) {
                    // Groups are filtered by server name and by the resolved group list, so groups
                    // outside siebelcomponentsgrp are dropped even if srvrmgr listed them.
                    if (siebelComponentGrp != null && listed(siebelservers, siebelComponentGrp.getSV_NAME()) && listed(siebelcomponentsgrp, siebelComponentGrp.getCG_ALIAS())) {
                        for (SiebelMetric siebelmetric : siebelComponentGrp.getMetricnames()) {
                            try {
                                if (siebelmetric != null && siebelmetric.getName() != null) {
                                    Metric metric = new Metric(siebelmetric.getName(), siebelmetric.getValue(), siebelmetric.getPath(), System.currentTimeMillis(), siebelmetric.getMetrictype());
                                    logger.debug("creating components Group metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                    if (!siebelexcmetrics.contains(siebelmetric.getName())) {
                                        metrics.add(metric);
                                    } else logger.debug("excluding metric" + siebelmetric.getPath());

                                }
                            } catch (Exception e) {
                                StringWriter sw = new StringWriter();
                                e.printStackTrace(new PrintWriter(sw));
                                String exceptionAsString = sw.toString();
                                logger.error("failed to create comp group  metrics " + exceptionAsString);
                            }
                        }
                    }
                }
                //Create stats metrics for Servers
                for (SiebelServerStatistics siebelServerStatistics : siebelServerStatisticsList) {
                    // Server statistics are not checked against siebelservers, because stats
                    // commands exist only for resolved servers. Each statistics object carries a
                    // single metric through getMetric.
                    if (siebelServerStatistics != null) {
                        try {
                            if (siebelServerStatistics.getMetric() != null && siebelServerStatistics.getMetric().getName() != null) {
                                Metric metric = new Metric(siebelServerStatistics.getMetric().getName(), siebelServerStatistics.getMetric().getValue(), siebelServerStatistics.getMetric().getPath(), System.currentTimeMillis(), siebelServerStatistics.getMetric().getMetrictype());
                                logger.debug("creating server stats metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                // A statistics metric is dropped when either its name is in the
                                // metric exclude list or its subsystem is in the subsystem exclude
                                // list.
                                if (!siebelexcmetrics.contains(siebelServerStatistics.getMetric().getName()) && !siebelexcsubsystems.contains(siebelServerStatistics.getMetric().getSubsystem())) {
                                    metrics.add(metric);
                                } else logger.debug("excluding metric" + siebelServerStatistics.getMetric().getPath());
                            }
                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed to create server stat  metrics " + exceptionAsString);
                        }
                    }
                }
                //Create stats metrics for Components
                for (SiebelComponentStatistics siebelComponentStatistics : siebelComponentStatisticsList) {
                    // Component statistics are filtered by server only. Only the resolved
                    // components had stats commands written, so no alias check is needed.
                    if (siebelComponentStatistics != null && listed(siebelservers, siebelComponentStatistics.getSBLSRVR_NAME())) {
                        try {
                            if (siebelComponentStatistics.getMetric() != null && siebelComponentStatistics.getMetric().getName() != null) {
                                Metric metric = new Metric(siebelComponentStatistics.getMetric().getName(), siebelComponentStatistics.getMetric().getValue(), siebelComponentStatistics.getMetric().getPath(), System.currentTimeMillis(), siebelComponentStatistics.getMetric().getMetrictype());
                                logger.debug("creating comp stats metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                if (!siebelexcmetrics.contains(siebelComponentStatistics.getMetric().getName()) && !siebelexcsubsystems.contains(siebelComponentStatistics.getMetric().getSubsystem())) {
                                    metrics.add(metric);
                                } else logger.debug("excluding metric" + siebelComponentStatistics.getMetric().getPath());
                            }

                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed to create comp stat  metrics " + exceptionAsString);
                        }
                    }
                }
                //Create stats metrics for Components Groups
                for (SiebelComponentGroupStatistics siebelComponentGrpStatistics : SiebelCompGroupStatisticsList) {
                    // Group statistics are filtered by server name in the same way; the group
                    // itself was already chosen when the command file was written.
                    if (siebelComponentGrpStatistics != null && listed(siebelservers, siebelComponentGrpStatistics.getSBLSRVR_NAME())) {
                        try {
                            if (siebelComponentGrpStatistics.getMetric() != null && siebelComponentGrpStatistics.getMetric().getName() != null) {
                                Metric metric = new Metric(siebelComponentGrpStatistics.getMetric().getName(), siebelComponentGrpStatistics.getMetric().getValue(), siebelComponentGrpStatistics.getMetric().getPath(), System.currentTimeMillis(), siebelComponentGrpStatistics.getMetric().getMetrictype());
                                logger.debug("creating comp group stats metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                if (!siebelexcmetrics.contains(siebelComponentGrpStatistics.getMetric().getName()) && !siebelexcsubsystems.contains(siebelComponentGrpStatistics.getMetric().getSubsystem())) {
                                    metrics.add(metric);
                                } else
                                    logger.debug("excluding metric" + siebelComponentGrpStatistics.getMetric().getPath());
                            }
                        } catch (Exception e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            String exceptionAsString = sw.toString();
                            logger.error("failed to create comp group stat  metrics " + exceptionAsString);
                        }
                    }
                }
                //Create metrics for Processes
                for (SiebelProcess siebelProcess : SiebelProcessList) {
                    // Processes use the same two filters as components: the server name and the
                    // CC_ALIAS.
                    if (siebelProcess != null && listed(siebelservers, siebelProcess.getSV_NAME()) && listed(siebelcomponents, siebelProcess.getCC_ALIAS())) {
                        for (SiebelMetric siebelmetric : siebelProcess.getMetricnames()) {
                            try {
                                if (siebelmetric != null && siebelmetric.getName() != null) {
                                    Metric metric = new Metric(siebelmetric.getName(), siebelmetric.getValue(), siebelmetric.getPath(), System.currentTimeMillis(), siebelmetric.getMetrictype());
                                    if (!siebelexcmetrics.contains(siebelmetric.getName())) {
                                        logger.debug("Creating process metrics:" + metric.getMetricPath() + ":" + metric.getMetricValue());
                                        metrics.add(metric);
                                    } else logger.debug("excluding metric" + siebelmetric.getPath());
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
                //The command returned no output
            } else logger.error("failed on getting metrics");
        } catch (Exception e1) {
            // Reached by exceptions from createsiebelcommandline or from the filter checks outside
            // the inner tries. metrics keeps whatever was added before the failure and is still
            // returned.
            StringWriter sw = new StringWriter();
            e1.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            logger.error("failed getting  metrics " + exceptionAsString);
        } finally {
            // Runs exactly once for each permit that was acquired, even when parsing throws, so
            // the next call can proceed.
            semaphore.release();
        }
        return metrics;
    }

    /**
     * Tells whether name is one of the comma-separated names in list, ignoring case.
     */
    static boolean listed(String list, String name) {
        // Splitting on commas with any surrounding whitespace tolerates uneven spacing. For
        // example, "SRV01,  SRV02 " gives ["srv01", "srv02"], so "srv02" matches. An empty list
        // string gives [""], which matches no real name, and a null list or name throws.
        return Arrays.asList(list.trim().toLowerCase().split("\\s*,\\s*")).contains(name.toLowerCase());
    }

    /**
     * Create the srvrmgr command line to be executed
     * @param config , SimpleYamlReader object created from the config.yml file
     * @param user , Gateway server username
     * @param password, Gateway server password
     * @param vault , secure password
     * @return srvrmgr command line to be executed
     * @throws Exception
     */
    public List<String> createsiebelcommandline(SimpleYamlReader config, String user, String password, boolean vault) throws Exception {
        // Placeholder only; siebelinitList supplies the real lists below.
        ArrayList<ArrayList<String>> returnslist = new ArrayList<ArrayList<String>>();
        String command = "";
        //mapping config to variables
        String siebelentrpr = config.getMap("SiebelConnection").get("EnterpriseServer").toString();
        String srvrmgr_cmd_separator = config.getMap("SiebelConnection").get("srvrmgr_cmd_separator").toString();
        String siebelgateway = config.getMap("SiebelConnection").get("GatewayServer").toString();
        String siebelgwport = config.getMap("SiebelConnection").get("GatewayPort").toString();
        String siebelgwuser, siebelgwpwd;
        // Credentials come from the method arguments when vault is true. Otherwise GatewayPassword
        // from the config wins, and failing that, an encrypted password is decrypted.
        if (vault) {
            siebelgwuser = user;
            siebelgwpwd = password;
        } else {
            siebelgwuser = config.getMap("SiebelConnection").get("GatewayUser").toString();
            siebelgwpwd = "";
            if (config.getMap("SiebelConnection").get("GatewayPassword") != null) {
                siebelgwpwd = config.getMap("SiebelConnection").get("GatewayPassword").toString();
            } else if (config.getMap("SiebelConnection").get("encryptionKey") != null && config.getMap("SiebelConnection").get("encryptedGatewayPassword") != null) {
                String siebelgwenckey = config.getMap("SiebelConnection").get("encryptionKey").toString();
                String siebelgwencpwd = config.getMap("SiebelConnection").get("encryptedGatewayPassword").toString();
                logger.debug("decrypt password");
                Decryptor decryptor = new Decryptor(siebelgwenckey);
                siebelgwpwd = decryptor.decrypt(siebelgwencpwd);
            }
        }
        String siebelclientpath = config.getMap("SiebelConnection").get("ClientPath").toString();
        // These static fields are overwritten on every call. The Boolean and Integer casts unbox
        // into primitives, so a missing flag throws a NullPointerException and a wrongly typed
        // value throws a ClassCastException.
        siebelservers = config.getMap("SiebelConnection").get("Servers").toString();
        siebelcomponents = ((Map<String, Object>) config.getMap("SiebelConnection").get("ComponentsStats")).get("Components").toString();
        siebelcomponentsgrp = ((Map<String, Object>) config.getMap("SiebelConnection").get("ComponentsGroupsStats")).get("ComponentsGroups").toString();
        siebelcomponentenabled = (Boolean) ((Map<String, Object>) config.getMap("SiebelConnection").get("ComponentsGroupsStats")).get("enabled");
        detailedstats = (Boolean) ((Map<String, Object>) config.getMap("SiebelConnection").get("ComponentsStats")).get("showdetailedstats");
        basicstats = (Boolean) ((Map<String, Object>) config.getMap("SiebelConnection").get("ComponentsStats")).get("showbasicstats");
        procstats = (Boolean) ((Map<String, Object>) config.getMap("SiebelConnection").get("ComponentsStats")).get("showprocstats");
        servermode = (Boolean) (config.getMap("SiebelConnection")).get("ServerMode");
        // Both Exclude values must be present, because they are trimmed and split further down.
        excludemetrics = (String) (config.getMap("Exclude")).get("Metrics");
        excludesubsystems = (String) (config.getMap("Exclude")).get("Subsystems");
        // Must be set before siebelinitList runs, because that static method reads this field for
        // its own srvrmgr call.
        SrvrmgrCmdTimeout = (Integer) config.getMap("SiebelConnection").get("SrvrmgrCmdTimeout");
        //in Server mode a single server name is required, otherwise exit
        if (servermode && (siebelservers.equals("") || siebelservers.equals("*") || siebelservers.toLowerCase().equals("all") || siebelservers.contains(","))) {
            throw new Exception("Please specify a correct server name");
        }

        // Writes and runs siebelinit.txt and returns three lists in a fixed order: servers,
        // components, component groups.
        returnslist = Command.siebelinitList(siebelentrpr, siebelgateway, siebelgwport, siebelgwuser, siebelgwpwd, siebelclientpath, siebelservers, siebelcomponents, siebelcomponentsgrp, servermode, siebelcomponentenabled, srvrmgr_cmd_separator);
        //overwritten configurable variables to show all the servers if blank or *
        siebelservers = returnslist.get(0).toString().replaceAll("\\[", "").replaceAll("\\]", "");
        siebelcomponents = returnslist.get(1).toString().replaceAll("\\[", "").replaceAll("\\]", "");
        siebelcomponentsgrp = returnslist.get(2).toString().replaceAll("\\[", "").replaceAll("\\]", "");
        //Exclude metrics
        siebelexcmetrics = new ArrayList<String>(Arrays.asList(excludemetrics.trim().split("\\s*,\\s*")));
        siebelexcsubsystems = new ArrayList<String>(Arrays.asList(excludesubsystems.trim().split("\\s*,\\s*")));
        //create file with commands
        createcommandfile(siebelservers, siebelcomponents, siebelcomponentsgrp, detailedstats, basicstats, procstats, servermode, siebelcomponentenabled);
        String command_log;
        // Four variants cover slash or dash option style, and the server mode case adds -s with
        // the single server name. command_log differs from command only in hiding the password.
        if (!servermode) {
            if (srvrmgr_cmd_separator.equals("slash")) {
                command = siebelclientpath + "srvrmgr /e " + siebelentrpr
                        + " /g " + siebelgateway + ":" + siebelgwport
                        + " /u " + siebelgwuser + " /p " + siebelgwpwd
                        + " /b  /i siebelcommands.txt";
                command_log = siebelclientpath + "srvrmgr /e " + siebelentrpr
                        + " /g " + siebelgateway + ":" + siebelgwport
                        + " /u " + siebelgwuser + " /p ******* /b  /i siebelcommands.txt";
            } else {
                command = siebelclientpath + "srvrmgr -e " + siebelentrpr
                        + " -g " + siebelgateway + ":" + siebelgwport
                        + " -u " + siebelgwuser + " -p " + siebelgwpwd
                        + " -b  -i siebelcommands.txt";
                command_log = siebelclientpath + "srvrmgr -e " + siebelentrpr
                        + " -g " + siebelgateway + ":" + siebelgwport
                        + " -u " + siebelgwuser + " -p ******* -b  -i siebelcommands.txt";
            }
        } else if (srvrmgr_cmd_separator.equals("slash")) {
            command = siebelclientpath + "srvrmgr /e " + siebelentrpr
                    + " /g " + siebelgateway + ":" + siebelgwport
                        + " /s " + siebelservers
                        + " /u " + siebelgwuser + " /p " + siebelgwpwd
                        + " /b  /i siebelcommands.txt";
            command_log = siebelclientpath + "srvrmgr /e " + siebelentrpr
                    + " /g " + siebelgateway + ":" + siebelgwport
                        + " /s " + siebelservers
                        + " /u " + siebelgwuser + " /p ******* /b  /i siebelcommands.txt";
        } else {
            command = siebelclientpath + "srvrmgr -e " + siebelentrpr
                    + " -g " + siebelgateway + ":" + siebelgwport
                    + " -s " + siebelservers
                    + " -u " + siebelgwuser + " -p " + siebelgwpwd
                    + " -b  -i siebelcommands.txt";
            command_log = siebelclientpath + "srvrmgr -e " + siebelentrpr
                    + " -g " + siebelgateway + ":" + siebelgwport
                    + " -s " + siebelservers
                    + " -u " + siebelgwuser + " -p ******* -b  -i siebelcommands.txt";
        }

        // Only the masked command_log is logged. command carries the password and is passed to
        // CommandExecutor with the configured timeout.
        logger.debug("command to be executed by srvrmgr is:" + command_log);
        // buildmetrics holds the only permit, so one srvrmgr run is active at a time.
        //run command line and return the output
        return CommandExecutor.execute(command, SrvrmgrCmdTimeout);
    }

    /**
     * Runs the init commands in server manager and parses the servers, components and component groups lists
     * @return lists of servers, components and component groups
     * @throws Exception
     */
    public static ArrayList<ArrayList<String>> siebelinitList(
            String siebelentrpr, String siebelgateway, String siebelgwport, String siebelgwuser, String siebelgwpwd, String siebelclientpath, String siebelservers, String siebelcomponents, String siebelcomponentsGrp, Boolean servermode, Boolean siebelcomponentenabled, String srvrmgr_cmd_separator)
            throws Exception {
        // Filled at the end with serverlist, complist and compgrplist, in that order.
        ArrayList<ArrayList<String>> returnslist = new ArrayList<ArrayList<String>>();
        ArrayList<String> compgrplist = new ArrayList<>();
        ArrayList<String> complist = new ArrayList<>();
        ArrayList<String> serverlist = new ArrayList<>();
        String command = "";
        // The script sets column widths, turns headers off and sets the pipe delimiter, so the
        // parser below can read rows as pipe-separated fields.
        String srvrcommand = "";
        //run first command in srvrgnmr to get all the lists
        srvrcommand = "set ColumnWidth true\n" +
                "set header false\n" +
                "set delimiter |\n" +
                "list comp show CC_ALIAS,CG_ALIAS\n";
        // The group list is requested only in server mode with groups enabled. In other modes
        // compgrplist comes solely from the configured names.
        if (servermode && siebelcomponentenabled) {
            srvrcommand = srvrcommand + "\n" + "list compgrps show CG_ALIAS\n";
        }
        srvrcommand = srvrcommand + "\n" + "exit";
        // The "all" forms are "", "*" or "all" in any case. They replace the whole script with one
        // that also lists every server, which drops the compgrps line; createsiebelcommandline
        // never calls this in server mode with those values. serverlist starts empty and is filled
        // from the rows.
        if (siebelservers.equals("") || siebelservers.equals("*") || siebelservers.toLowerCase().equals("all")) {
            srvrcommand = "set ColumnWidth true\n" +
                    "set header false\n" +
                    "set delimiter |\n" +
                    "list comp show CC_ALIAS,CG_ALIAS\n" + "sleep 1\n" + "list all servers show SBLSRVR_NAME\n" + "exit";
            serverlist = new ArrayList<String>();
        } else {
            // Explicit names are split on commas without trimming, so "SRV01, SRV02" gives "SRV01"
            // and " SRV02". listed later ignores the spaces.
            serverlist.addAll(Arrays.asList(siebelservers.split(",")));
        }
        if (siebelcomponents.equals("") || siebelcomponents.equals("*") || siebelcomponents.toLowerCase().equals("all")) {
            complist = new ArrayList<String>();
        } else {
            // With an "all" value, complist starts empty and gets each CC_ALIAS from the comp rows
            // below; otherwise the configured names are used as they are.
            complist.addAll(Arrays.asList(siebelcomponents.split(",")));
        }
        if (siebelcomponentsGrp.equals("") || siebelcomponentsGrp.equals("*") || siebelcomponentsGrp.toLowerCase().equals("all")) {
            compgrplist = new ArrayList<String>();
        } else {
            // With an "all" value, compgrplist is filled from the compgrps rows, which exist only
            // when that list was requested.
            compgrplist.addAll(Arrays.asList(siebelcomponentsGrp.split(",")));
        }

        // The one-argument overload writes the script to siebelinit.txt, the file named by -i in
        // the command below.
        createcommandfile(srvrcommand);
        String command_log = "";
        if (!servermode) {
            if (srvrmgr_cmd_separator.equals("slash")) {
                command = siebelclientpath + "srvrmgr /e " + siebelentrpr
                        + " /g " + siebelgateway + ":" + siebelgwport
                        + " /u " + siebelgwuser + " /p " + siebelgwpwd
                        + " /b  /i siebelinit.txt";
                command_log = siebelclientpath + "srvrmgr /e " + siebelentrpr
                        + " /g " + siebelgateway + ":" + siebelgwport
                        + " /u " + siebelgwuser + " /p ********* /b  /i siebelinit.txt";
            } else {
                command = siebelclientpath + "srvrmgr -e " + siebelentrpr
                        + " -g " + siebelgateway + ":" + siebelgwport
                        + " -u " + siebelgwuser + " -p " + siebelgwpwd
                        + " -b  -i siebelinit.txt";
                command_log = siebelclientpath + "srvrmgr /e " + siebelentrpr
                        + " /g " + siebelgateway + ":" + siebelgwport
                        + " -u " + siebelgwuser + " -p ********* -b  -i siebelinit.txt";
            }
        } else if (srvrmgr_cmd_separator.equals("slash")) {
            command = siebelclientpath + "srvrmgr /e " + siebelentrpr
                    + " /g " + siebelgateway + ":" + siebelgwport
                        + " /s " + siebelservers
                        + " /u " + siebelgwuser + " /p " + siebelgwpwd
                        + " /b  /i siebelinit.txt";
            command_log = siebelclientpath + "srvrmgr /e " + siebelentrpr
                    + " /g " + siebelgateway + ":" + siebelgwport
                        + " /s " + siebelservers
                        + " /u " + siebelgwuser + " /p ******** /b  /i siebelinit.txt";
        } else {
            command = siebelclientpath + "srvrmgr -e " + siebelentrpr
                    + " -g " + siebelgateway + ":" + siebelgwport
                    + " -s " + siebelservers
                    + " -u " + siebelgwuser + " -p " + siebelgwpwd
                    + " -b  -i siebelinit.txt";
            command_log = siebelclientpath + "srvrmgr -e " + siebelentrpr
                    + " -g " + siebelgateway + ":" + siebelgwport
                    + " -s " + siebelservers
                    + " -u " + siebelgwuser + " -p ******** -b  -i siebelinit.txt";
        }
        logger.debug("command to be executed by srvrmgr is:" + command_log);

        // The output is filtered by the same rules as in buildmetrics, with the sleep test folded
        // into one condition.
        List<String> ProcessList = CommandExecutor.execute(command, SrvrmgrCmdTimeout);
        boolean output = false;
        String switchcom = "";
        for (String line : ProcessList) {
            logger.debug("reading line:" + line);
            if (line.startsWith("srvrmgr> list") || line.matches("srvrmgr:.*>\\slist.*")) {
                output = true;
            }
            if (output & !line.isEmpty() & !line.equals("srvrmgr> ") & !line.matches("^srvrmgr:.*> $")
                    & !line.contains("returned.") & !line.contains("----") & !line.contains("srvrmgr> sleep") & !line.contains("srvrmgr> exit") & !line.startsWith("Disconnecting from server") & !line.matches("^srvrmgr:.*> exit$") & !line.matches("^srvrmgr:.*> sleep.*")) {
                // Only the server list command here contains "list all servers"; each echoed list
                // line switches the section for the rows after it.
                if (line.contains("> list all servers")) {
                    switchcom = "servers";
                }
                if (line.contains("> list comp show")) {
                    switchcom = "comp";
                }
                if (line.contains("> list compgrps show")) {
                    switchcom = "compgrps";
                }

                if (!line.contains("> list")) {
                    // Server rows are collected only when Servers was an "all" form; otherwise the
                    // configured names already fill serverlist.
                    if (switchcom.equals("servers")) {
                        try {
                            if (siebelservers.equals("") || siebelservers.equals("*") || siebelservers.toLowerCase().equals("all")) {
                                // The first field is the server name. A line made only of pipes
                                // splits to an empty array and reaches the else; any other kept
                                // line has at least one field.
                                if (line.trim().split("\\|").length > 0) {
                                    serverlist.add(line.trim().split("\\|")[0].trim());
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
                            // Component rows need an alias and a group. "SCBroker|System" puts
                            // SCBroker mapped to System into Utilities.compmapping. Nothing in
                            // this class clears that map, so entries from earlier runs remain.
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
                            if (line.trim().split("\\|").length > 0) {
                                // Every group name is added to Utilities.compgroups. When a group
                                // filter is configured, continue skips adding it to compgrplist.
                                Utilities.compgroups.add(line.trim().split("\\|")[0].trim());
                                if (!siebelcomponentsGrp.equals("") && !siebelcomponentsGrp.equals("*") && !siebelcomponentsGrp.toLowerCase().equals("all")) {
                                    continue;
                                }
                                String compgrp = line.trim().split("\\|")[0].trim();
                                compgrplist.add(compgrp);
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
        // Callers index these lists by position, so this order must not change.
        returnslist.add(serverlist);
        returnslist.add(complist);
        returnslist.add(compgrplist);
        return returnslist;
    }

    /**
     * Creation of seibelcommands.txt
     * Create file with commands for Gateway server
     */
    public static void createcommandfile(String servers, String components, String componentsgroup, boolean detailedstats, boolean basicstats, boolean procstats, boolean servermode, boolean siebelcomponentenabled) {
        FileWriter myWriter = null;
        try {
            // The relative name resolves against the working directory, and the file is
            // overwritten on each run.
            myWriter = new FileWriter("siebelcommands.txt");
            String commands = "";
            // Both modes start with the same list servers command; server mode can also add list
            // compgrps.
            if (!servermode) {
                commands = "set ColumnWidth true\n" +
                        "set header false\n" +
                        "set delimiter |\n" +
                        "list servers show SBLSRVR_NAME ,SBLSRVR_GROUP_NAME ,SV_SRVRID ,HOST_NAME,SV_DISP_STATE,SBLSRVR_STATE,START_TIME\n";
            } else {
                commands = "set ColumnWidth true\n" +
                        "set header false\n" +
                        "set delimiter |\n" +
                        "list servers show SBLSRVR_NAME ,SBLSRVR_GROUP_NAME ,SV_SRVRID ,HOST_NAME,SV_DISP_STATE,SBLSRVR_STATE,START_TIME\n";
                if (siebelcomponentenabled) {
                    commands = commands + "\n" + "list compgrps show CG_ALIAS,CG_DISP_ENABLE_ST,CA_RUN_STATE,CG_NUM_COMPONENTS,SV_NAME\n";
                }
            }
            // Each enabled flag appends one list command. The parser in buildmetrics recognises
            // each of them by the text of its echoed line.
            if (basicstats) {
                commands = commands + "\n" + "list comp show SV_NAME,CC_ALIAS,CG_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS,CP_MAX_TASKS ,CP_ACTV_MTS_PROCS , CP_MAX_MTS_PROCS\n";
            }
            if (procstats) {
                commands = commands + "\n" + "list procs show SV_NAME ,CC_ALIAS ,TK_NUM_NORMAL_TASKS  ,TK_NUM_SUBTASK_TASKS , TK_NUM_HIDDEN_TASKS ,PROC_VM_FREE_PAGES , PROC_VM_USED_PAGES,PROC_PH_USED_PAGES ,TK_IS_PROC_ENABLED,TK_DISP_RUNSTATE ,TK_SOCKETS\n";
            }
            // The sleep line separates the list commands from the statistics commands; the parser
            // drops its echo.
            commands = commands + "sleep 1\n";
            // Server names are used without trimming, while component and group names are trimmed
            // and quoted. With components "A, B", this writes list statistics for component "A"
            // and list statistics for component "B".
            String[] serversarray = servers.split(",");
            String[] comparray = components.split(",");
            String[] compgrparray = componentsgroup.split(",");
            String servercommand = "", compcommand = "", compgrpcommand = "";
            for (int i = 0; i < serversarray.length; i++) {
                servercommand = servercommand + "list statistics for server " + serversarray[i] + "\n";
            }
            if (siebelcomponentenabled) {
                for (int i = 0; i < compgrparray.length; i++) {
                    // The two spaces after "for" are what buildmetrics matches to tell group
                    // statistics apart from component statistics.
                    compgrpcommand = compgrpcommand + "list statistics for  compgrps \"" + compgrparray[i].trim() + "\"" + "\n";
                }
            }
            if (detailedstats) {
                for (int i = 0; i < comparray.length; i++) {
                    compcommand = compcommand + "list statistics for component \"" + comparray[i].trim() + "\"" + "\n";
                }
            }
            // Statistics commands run for servers, then components, then groups, and exit ends the
            // srvrmgr session.
            commands = commands + servercommand + compcommand + compgrpcommand;
            commands = commands + "exit\n";
            logger.debug("command to be executed on srvrmg " + commands);
            myWriter.write(commands);

            // The finally block closes the writer again; closing an already closed Writer has no
            // effect.
            myWriter.close();
        } catch (Exception e) {
            // A write failure is only logged, and the caller still runs srvrmgr with
            // siebelcommands.txt.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            logger.error("failed creating command file " + exceptionAsString);
            e.printStackTrace();
        } finally {
            try {
                if (myWriter != null) myWriter.close();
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
     * Writes the init commands used to retrieve servers, components and group information to siebelinit.txt
     *
     * @param command
     */
    public static void createcommandfile(String command) {
        FileWriter myWriter = null;
        try {
            // This is the file that siebelinitList passes to srvrmgr with -i; it is overwritten on
            // each call.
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
                if (myWriter != null) myWriter.close();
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
     * Main  method for testing.
     * @param args
     */
    public static void main(String[] args) {

        // Shows how the exclude split trims spaces: "TestSubsys,    PIMSIEng" gives "TestSubsys"
        // and "PIMSIEng". It appends to the static list instead of replacing it.
        excludemetrics = "XMLCnv,PSPEngine,TestSubsys,    PIMSIEng, InfraRecovery,FlightDataRecorder,AsgnSubsys";
        siebelexcmetrics.addAll(Arrays.asList(excludemetrics.trim().split("\\s*,\\s*")));
        System.out.println(siebelexcmetrics);
    }

}
