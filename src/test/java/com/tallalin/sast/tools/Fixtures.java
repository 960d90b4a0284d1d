/*
 * Test helpers that write fixture files under a directory and capture what an action prints to
 * standard output.
 */
package com.tallalin.sast.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Files for a tool to read, and what it prints to standard output.
 */
public final class Fixtures {

    public interface Action {
        void run() throws Exception;
    }

    private Fixtures() {}

    /**
     * Parent directories are created first, so nested names such as "src/sub/Copy.java" can be
     * written directly.
     */
    public static Path write(Path dir, String name, String content) throws IOException {
        Path path = dir.resolve(name);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, content);
    }

    /**
     * System.out is restored in the finally block even when the action throws, and then the
     * exception propagates and the captured text is dropped. Nested calls work because each call
     * restores the stream it replaced.
     */
    public static String capture(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
