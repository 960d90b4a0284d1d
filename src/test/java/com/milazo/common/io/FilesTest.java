/*
 * Exercises the Files helpers of this package on five three-line files written into a fresh
 * temporary directory before each test. The tests cover text search over files and directories,
 * line lookup, source-directory counts, confinement of paths to a parent, reading from a given
 * line, gzip compression and temporary directories.
 */
package com.milazo.common.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milazo.common.collections.Text;
import com.milazo.common.collections.TextCollection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest {

    /**
     * JUnit gives each test its own directory, so the tree is rebuilt clean every time.
     */
    @TempDir Path dir;

    private File root;

    @BeforeEach void writeTree() throws IOException {
        // The canonical form removes symbolic links and relative parts from root before any path
        // is reduced against it.
        root = dir.toFile().getCanonicalFile();
        for (String name : new String[]{"app/src/main/java/A.java", "app/src/main/java/B.java", "lib/src/main/java/C.java",
                                        "app/src/test/java/ATest.java", "app/notes.txt"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            // Files here is the class of this package, not java.nio.file.Files; each file gets the
            // lines first, second, and needle followed by its own name.
            Files.writeToFile(file, "first\nsecond\nneedle " + name + "\n");
        }
    }

    private List<String> names(Collection<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files)
            names.add(Files.reduce(root, file).getPath());
        // Sorting makes the assertions independent of walk order, and a list rather than a set
        // keeps repeated entries visible.
        Collections.sort(names);
        return names;
    }

    @Test void searchesFilesAndDirectoriesByText() {
        Collection<File> files = new ArrayList<>();
        Files.search(root, new Text("main" + File.separator), files);
        // Only paths under a main directory contain main followed by the separator, so the test
        // file and notes.txt are left out.
        assertEquals(Arrays.asList("app/src/main/java/A.java", "app/src/main/java/B.java", "lib/src/main/java/C.java"), names(files));

        // A file matching two texts is collected twice.
        assertEquals(Arrays.asList("app/notes.txt", "app/src/main/java/A.java", "app/src/test/java/ATest.java",
                        "app/src/test/java/ATest.java"),
                names(Files.search(root, new TextCollection(new Text("A"), new Text("notes"), new Text("Test")))));

        Collection<File> directories = new ArrayList<>();
        Files.searchDirectories(root, new Text("test"), directories);
        // app/src/test/java also contains test in its path, yet only app/src/test is expected.
        assertEquals(Collections.singletonList("app/src/test"), names(directories));
    }

    @Test void findsTheLineBeforeTheFirstMatch() throws IOException {
        File file = new File(root, "app/notes.txt");
        assertEquals(2, Files.findLineNumber(file, new TextCollection(new Text("needle"))));
        assertEquals(1, Files.findLineNumber(file, new TextCollection(new Text("first"))));
        assertEquals(-1, Files.findLineNumber(file, new TextCollection(new Text("absent"))));
    }

    @Test void findsSourceDirectoriesByTheirFileCount() {
        List<Text> identifiers = Arrays.asList(new Text("app" + File.separator + "src" + File.separator + "main"),
                                               new Text("lib" + File.separator + "src" + File.separator + "main"));
        Map<String, Integer> counts = Files.findSourceDirectories(Collections.singleton(root), identifiers);
        assertEquals(2, counts.size());
        // Counts are keyed by directory path: app/src/main holds A and B, lib/src/main holds C,
        // and the larger count wins on the next line.
        assertEquals(Integer.valueOf(2), counts.get(new File(root, "app/src/main").getPath()));
        assertEquals(Integer.valueOf(1), counts.get(new File(root, "lib/src/main").getPath()));
        assertEquals(new File(root, "app/src/main"), Files.findMostUsedSourceDirectory(Collections.singleton(root), identifiers));
    }

    @Test void newFileRefusesAPathOutsideItsParent() {
        File app = new File(root, "app");
        // src/../src/x stays inside app, so it resolves to app/src/x.
        assertEquals(new File(app, "src/x"), Files.newFile(app, "src/../src/x"));
        // ../lib/src leaves app, and so does reducing root/lib against app; both throw
        // SecurityException.
        assertThrows(SecurityException.class, () -> Files.newFile(app, "../lib/src"));
        assertThrows(SecurityException.class, () -> Files.reduce(app, new File(root, "lib")));
        assertEquals("", Files.reduce(app, app).getPath());
        // Reducing against the filesystem root strips the leading slash, e.g. /tmp/x becomes
        // tmp/x.
        assertEquals(root.getPath().substring(1), Files.reduce(new File("/"), root).getPath());
    }

    @Test void readsToTheEndOfAFile() throws IOException {
        File notes = new File(root, "app/notes.txt");
        assertEquals("second\nneedle app/notes.txt", Files.readToEnd(notes, 2, 1));
        File empty = new File(root, "empty.txt");
        Files.writeToFile(empty, "");
        assertEquals("", Files.readToEnd(empty, 1, 1));
    }

    @Test void compressedStringsDecompressToTheSameText() throws IOException {
        String compressed = Streams.compress("some text to compress");
        // ISO-8859-1 maps each char to one byte, so the compressed string carries the gzip bytes
        // unchanged.
        GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(compressed.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("some text to compress", new String(Streams.readToEnd(input)));
    }

    @Test void createsAFreshTemporaryDirectory() {
        File first = Files.createTemporaryDirectory();
        File second = Files.createTemporaryDirectory();
        try {
            assertTrue(first.isDirectory() && second.isDirectory());
            assertTrue(!first.equals(second));
        } finally {
            // Cleanup runs even when an assertion fails, and the last check proves that delete
            // removed both directories.
            Files.delete(first);
            Files.delete(second);
        }
        assertTrue(!first.exists() && !second.exists());
    }
}
