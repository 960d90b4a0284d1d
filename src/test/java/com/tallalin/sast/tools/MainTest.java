/*
 * Runs Main in a child JVM, as ProcessBuilder commands, and checks its exit status and merged
 * output for the version, usage, help and missing-directory cases. The main helper puts the status
 * on the first line, so tests can check it with startsWith or a substring.
 */
package com.tallalin.sast.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Main calls System.exit, so it runs in a child JVM on the test class path.
 */
class MainTest {

    /** Runs Main with the arguments; returns the exit status followed by the combined output. */
    private static String main(String... args) throws IOException, InterruptedException {
        // The child uses the same java binary and class path as the test JVM, so Main, its
        // libraries and git.properties all resolve.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into the output so that exception messages can be asserted
        // alongside normal output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor() + "\n" + output;
    }

    @Test void versionPrintsTheBuildsCommitId() throws Exception {
        Properties git = new Properties();
        // The expected commit id and build time come from the same git.properties resource that
        // the child reads.
        git.load(Main.class.getResourceAsStream("/git.properties"));
        String result = main("version");
        assertTrue(result.startsWith("0\nSAST Tools Version " + git.getProperty("git.commit.id") + "\n"), result);
        assertTrue(result.contains("Built on " + git.getProperty("git.build.time")), result);
    }

    @Test void usageExitsWith255AndHelpDescribesTheCommand() throws Exception {
        for (String unknown : new String[]{"", "nonsense"}) {
            // The empty case runs with no arguments at all, since passing "" would give Main an
            // argument.
            String result = unknown.isEmpty() ? main() : main(unknown);
            assertTrue(result.startsWith("255\nusage: java -jar sast-tools.jar <command> [<args>]"), result);
            // The usage text lists find-libraries before cloc.
            assertTrue(result.indexOf("find-libraries") < result.indexOf("cloc"), result);
        }
        String help = main("cloc", "help");
        assertTrue(help.startsWith("0\nDESCRIPTION\n\tCounts the number of lines of code considered for a scan"), help);
        assertTrue(help.contains("--ignore-duplicate-files"), help);
    }

    @Test void missingDirectoryEndsWith255() throws Exception {
        String result = main("find-libraries", "--directory", "does-not-exist");
        // The status is everything before the first newline, so "255" must be exact rather than a
        // prefix.
        assertEquals("255", result.substring(0, result.indexOf('\n')), result);
        assertTrue(result.contains("ToolException: No directory does-not-exist"), result);
    }
}
