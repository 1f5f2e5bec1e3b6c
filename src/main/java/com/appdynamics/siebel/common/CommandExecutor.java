package com.appdynamics.siebel.common;

import com.appdynamics.extensions.logging.ExtensionsLoggerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Runs a command line (the srvrmgr call that Command builds) and returns its output lines, standard
 * error included. A run that outlives its timeout, in seconds, is stopped, and the lines read until
 * then are returned.
 */
public class CommandExecutor {

    private static final Logger logger = ExtensionsLoggerFactory.getLogger(CommandExecutor.class);

    public static List<String> execute(String command, int timeout) throws Exception {
        List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        Process process = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception e) {
                logger.debug("output of the command closed", e);
            }
        });
        reader.start();
        boolean finished = process.waitFor(timeout, TimeUnit.SECONDS);
        if (!finished) {
            process.destroyForcibly();
        }
        // The output is read to its end before it is logged or returned.
        reader.join(TimeUnit.SECONDS.toMillis(1));
        if (!finished) {
            logger.error("command stopped after its timeout of " + timeout + " seconds");
        } else if (process.exitValue() != 0) {
            logger.error("command exited with code " + process.exitValue() + ": " + String.join(" ", lines));
        }
        synchronized (lines) {
            return new ArrayList<String>(lines);
        }
    }
}
