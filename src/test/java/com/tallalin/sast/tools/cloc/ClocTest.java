/*
 * Tests Cloc by running it on fixed fixture files and matching its printed tables, the CSV export
 * and its failures. The cloc helper prepends --directory and captures standard output. Table
 * columns are language, comments, whitespace, scannable LOC, chargeable LOC, files and size in MB.
 */
package com.tallalin.sast.tools.cloc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallalin.sast.tools.Fixtures;
import com.tallalin.sast.tools.ToolException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.ParseException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClocTest {

    /**
     * Per file this counts 3 comment lines ("// comment" and both block lines), 1 blank line, and
     * 4 code lines. The line with a trailing comment counts as code. Two copies make the Java row
     * 6 2 8 8 2.
     */
    private static final String JAVA = "package a;\n\n// comment\n/* block\n   comment */\npublic class A {\n    int x = 1; // trailing\n}\n";

    @TempDir Path dir;

    @BeforeEach void writeFiles() throws IOException {
        Fixtures.write(dir, "src/A.java", JAVA);
        Fixtures.write(dir, "src/sub/Copy.java", JAVA);
        // The three docstring lines count as comments, so this file has 4 comment lines, 1 blank
        // line and 2 code lines.
        Fixtures.write(dir, "src/b.py", "# comment\nimport os\n\n\"\"\"\ndoc\n\"\"\"\nx = 1\n");
        Fixtures.write(dir, "web/app.js", "// app\nvar a = 1;\n");
        Fixtures.write(dir, "web/jquery.min.js", "var b=1;\n");
        // A single line of over 500 characters, with no ".min" in its name, is expected to be
        // flagged as possibly minified.
        Fixtures.write(dir, "web/long.js", "var c=" + "1+".repeat(250) + "1;\n");
        Fixtures.write(dir, "conf/app.xml", "<?xml version=\"1.0\"?>\n<!-- note -->\n<root/>\n");
    }

    private String cloc(String... options) throws Exception {
        String[] args = new String[options.length + 2];
        args[0] = "--directory";
        args[1] = dir.toString();
        System.arraycopy(options, 0, args, 2, options.length);
        return Fixtures.capture(() -> new Cloc().run(args));
    }

    /** A table row: the cells between the vertical bars, trimmed, joined by single spaces. */
    private static boolean hasRow(String output, String row) {
        // Each space in the row becomes the end of a quoted cell plus a bar with any padding.
        // Cells therefore match whatever their column widths are, but a cell may not contain a
        // space.
        return Pattern.compile("│ " + Pattern.quote(row).replace(" ", "\\E\\s*│\\s*\\Q") + "\\s*│")
                      .matcher(output).find();
    }

    @Test void countsLinesPerLanguageWithTotalAndCommonNotice() throws Exception {
        String out = cloc();
        assertTrue(out.startsWith("SAST Tools Version "), out);
        assertTrue(hasRow(out, "Java 6 2 8 8 2 0.00"), out);
        assertTrue(hasRow(out, "Python 4 1 2 2 1 0.00"), out);
        assertTrue(hasRow(out, "JavaScript 1 0 3 3 3 0.00"), out);
        // The XML declaration and root line are scannable but not chargeable, which gives 2
        // scannable and 0 chargeable lines. The comment line counts 1.
        assertTrue(hasRow(out, "Common 1 0 2 0 1 0.00"), out);
        // The totals sum the rows: 6+4+1+1=12 comments and 8+2+3+2=15 scannable lines. Chargeable
        // is 13 because Common adds nothing.
        assertTrue(hasRow(out, "Total 12 3 15 13 7 0.00"), out);
        assertTrue(out.contains("'Common' includes the following extensions: xml(not chargeable)"), out);
        assertTrue(out.contains("Exclusions: None"), out);
        // Minified files are still counted in the JavaScript row, but they are only listed with
        // --print-minified.
        assertFalse(out.contains("Possibly minified JS:"), out);
    }

    @Test void excludedFilesAreNotCounted() throws Exception {
        String out = cloc("--exclude", "*.xml,sub/**");
        assertTrue(out.contains("Exclusions: *.xml,sub/**"), out);
        assertTrue(hasRow(out, "Java 3 1 4 4 1 0.00"), out);
        assertFalse(out.contains("Common"), out);
    }

    @Test void duplicateFilesCountOnce() throws Exception {
        String out = cloc("--ignore-duplicate-files");
        assertTrue(out.contains("Unique"), out);
        // Copy.java has the same content as A.java, so only one Java file is counted.
        assertTrue(hasRow(out, "Java 3 1 4 4 1 0.00"), out);
    }

    @Test void listsPossiblyMinifiedJs() throws Exception {
        String out = cloc("--print-minified");
        String minified = out.substring(out.indexOf("Possibly minified JS:"));
        assertTrue(minified.contains(dir.resolve("web/jquery.min.js").toString()), out);
        assertTrue(minified.contains(dir.resolve("web/long.js").toString()), out);
        assertFalse(minified.contains("app.js"), out);
    }

    @Test void printsOneRowPerCountedFile() throws Exception {
        String out = cloc("--print-files");
        assertTrue(out.contains("File Name"), out);
        // Counts rows that begin with the start of the temporary directory path. That gives one
        // row per fixture file, seven in all.
        long rows = Pattern.compile("^│ " + Pattern.quote(dir.toString().substring(0, 10)), Pattern.MULTILINE)
                           .matcher(out).results().count();
        assertEquals(7, rows, out);
    }

    @Test void exportsCsv() throws Exception {
        Path csv = dir.resolve("out.csv");
        String out = cloc("--print-files", "--export", csv.toString());
        assertTrue(out.contains("Results exported to: " + csv), out);
        List<String> lines = Files.readAllLines(csv);
        assertTrue(lines.get(0).startsWith("SAST Tools Version "));
        assertTrue(lines.contains("Directory," + dir));
        assertTrue(lines.contains("Exclusions,None"));
        assertTrue(lines.contains("Language,Comments,Whitespaces,Scannable LOC,Chargeable LOC,Files,Tot Size (MB)"));
        assertTrue(lines.contains("Total,12,3,15,13,7,0.00"), lines.toString());
        assertTrue(lines.contains("\"  * 'Common' includes the following extensions: xml(not chargeable)\""));
        assertTrue(lines.contains("File Name,Size (bytes),Comments,Whitespaces,Scannable LOC,Chargeable LOC"));
        Path py = dir.resolve("src/b.py");
        // Per-file CSV rows hold the path, size in bytes, comments, whitespace, scannable and
        // chargeable lines. For b.py these are 4,1,2,2.
        assertTrue(lines.contains(py + "," + Files.size(py) + ",4,1,2,2"), lines.toString());
    }

    @Test void refusesAMissingDirectoryOrOption() {
        ToolException missing = assertThrows(ToolException.class,
                () -> new Cloc().run(new String[]{"--directory", dir.resolve("nope").toString()}));
        assertTrue(missing.getMessage().startsWith("No directory "));
        // The error for a missing --directory comes from commons-cli option parsing, before any
        // directory check.
        ParseException noOption = assertThrows(ParseException.class, () -> new Cloc().run(new String[0]));
        assertEquals("Missing required option: directory", noOption.getMessage());
    }

    @Test void stopsTheProgressDotsWhenCountingFails() throws Exception {
        // A link to a file that does not exist makes counting fail with a ToolException.
        Files.createSymbolicLink(dir.resolve("src/gone.java"), dir.resolve("src/missing.java"));
        // The inner capture in cloc() takes everything printed during the run. This outer capture
        // only sees output printed after the failure, such as dots still arriving, during the 1.5
        // second wait.
        String out = Fixtures.capture(() -> {
            assertThrows(ToolException.class, () -> cloc("--ignore-duplicate-files"));
            Thread.sleep(1500);
        });
        assertEquals("", out);
    }
}
