/*
 * Checks CommandExecutor.execute on two commands: one whose output comes back as lines, and one
 * that is stopped at its timeout.
 */
package com.appdynamics.siebel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommandExecutorTest {

    @Test
    void returnsTheOutputLinesOfTheCommand() throws Exception {
        // The command line is split on runs of white space, so the double space is harmless.
        // printf then applies %s\n to each argument, printing one and two on lines of their own.
        assertEquals(List.of("one", "two"), CommandExecutor.execute("printf  %s\\n one two", 10));
    }

    @Test
    void stopsACommandThatOutlivesItsTimeout() throws Exception {
        long start = System.nanoTime();
        List<String> lines = CommandExecutor.execute("sleep 30", 1);
        long seconds = (System.nanoTime() - start) / 1_000_000_000L;

        assertTrue(lines.isEmpty());
        // Ten seconds leaves room for the one-second wait, the forced stop and the reader's join,
        // and is well short of the 30-second sleep.
        assertTrue(seconds < 10, "took " + seconds + " s");
    }
}
