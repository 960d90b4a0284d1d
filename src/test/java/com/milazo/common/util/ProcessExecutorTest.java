/*
 * Runs real sh commands through ProcessExecutor to check output capture, exit status, timeouts
 * that kill the process, and reading stderr while stdout is still open.
 */
package com.milazo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ProcessExecutorTest {

    @Test void runsACommandAndReportsItsStatus() throws Exception {
        ProcessExecutor.Result result = ProcessExecutor.execAndWait(new ProcessBuilder("sh", "-c", "echo out; echo err >&2"));
        assertEquals("out" + ProcessExecutor.NEWLINE, result.getStdout());
        // Standard output and standard error are captured separately, each line ending in NEWLINE.
        assertEquals("err" + ProcessExecutor.NEWLINE, result.getStderr());
        assertEquals(0, result.getRetVal());
        assertTrue(ProcessExecutor.execAndWait("true"));
        // A nonzero exit and a command that cannot be started both report false.
        assertFalse(ProcessExecutor.execAndWait(5000, "sh", "-c", "exit 3"));
        assertFalse(ProcessExecutor.execAndWait("no-such-command-here"));
    }

    @Test void destroysAProcessStillAliveAfterTheTimeout() throws Exception {
        long start = System.currentTimeMillis();
        // The output closes at once, so only the timeout ends the wait.
        ProcessExecutor.Result result = ProcessExecutor.execAndWait(
                new ProcessBuilder("sh", "-c", "exec >/dev/null 2>&1; sleep 60"), 1000);
        int status = -1;
        while (status == -1 && System.currentTimeMillis() - start < 20000) {
            try {
                // exitValue throws IllegalThreadStateException while the process runs, so the loop
                // polls for up to 20 seconds.
                status = result.getRetVal();
            } catch (IllegalThreadStateException stillRunning) {
                Thread.sleep(100);
            }
        }
        // On Unix, a process ended by signal 9, SIGKILL, reports status 128 + 9 = 137.
        assertEquals(128 + 9, status);
        assertTrue(result.hadError());
    }

    @Test void readsStderrWhileStdoutIsStillOpen() {
        // All 50000 lines reach stderr before anything is written to stdout, so stderr must be
        // drained while stdout is open, or the pipe fills and both sides block.
        ProcessExecutor.Result result = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> ProcessExecutor.execSync(
                new ProcessBuilder("sh", "-c", "yes err | head -n 50000 >&2; echo out")));
        assertEquals("out" + ProcessExecutor.NEWLINE, result.getStdout());
        assertEquals(50000 * ("err" + ProcessExecutor.NEWLINE).length(), result.getStderr().length());
    }

    /**
     * The preemptive timeout turns a hang into a failure after 20 seconds.
     */
    @Test void theTimeoutEndsAProcessThatKeepsItsOutputOpenAndItsChildren() {
        // The shell starts a new child each second, so killing its children alone leaves it running.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> ProcessExecutor.execAndWait(1000, "sh", "-c", "while true; do sleep 1; done")));
    }
}
