/*
 * Tests LibraryFinder end to end on a small project with a Python requirement, two package.json
 * files and two scripts. It checks the printed Libraries and Includes tables, the CSV export with
 * exclusions, and failures. The run helper prepends --directory and captures standard output.
 */
package com.tallalin.sast.tools.libraryfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallalin.sast.tools.Fixtures;
import com.tallalin.sast.tools.ToolException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryFinderTest {

    @TempDir Path dir;

    @BeforeEach void writeFiles() throws IOException {
        Fixtures.write(dir, "requirements.txt", "django>=1.11\n");
        // mocha is only a devDependency. a.js requires react directly, and b.js imports
        // react-dom.js by path, which is linked to react too.
        Fixtures.write(dir, "web/package.json", "{\"dependencies\": {\"react\": \"^16.0.0\"}, \"devDependencies\": {\"mocha\": \"5.0\"}}");
        Fixtures.write(dir, "web/a.js", "var r = require('react');\n");
        Fixtures.write(dir, "web/b.js", "import dom from './lib/react-dom.js';\n");
        Fixtures.write(dir, "vendor/package.json", "{\"dependencies\": {\"angular\": \"1.0\"}}");
    }

    private String run(String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--directory", dir.toString()));
        args.addAll(Arrays.asList(options));
        return Fixtures.capture(() -> new LibraryFinder().run(args.toArray(new String[0])));
    }

    private static boolean hasRow(String output, String... cells) {
        // Cells are joined unquoted, so each cell is a regex. That is why "^" is escaped, ids are
        // matched with \d and paths are quoted.
        return Pattern.compile("│ " + String.join("\\s*│ ", cells) + "\\s*│").matcher(output).find();
    }

    @Test void printsLibrariesWithUsagesAndIncludes() throws Exception {
        String out = run();
        assertTrue(out.contains("Libraries\n========="), out);
        assertTrue(hasRow(out, "Name", "Version", "Language", "Usages", "id"), out);
        assertTrue(hasRow(out, "django", ">=1.11", "PYTHON", "0", "\\d"), out);
        // react has 2 usages: the require in a.js and the react-dom.js import in b.js.
        assertTrue(hasRow(out, "react", "\\^16.0.0", "JAVASCRIPT", "2", "\\d"), out);
        assertTrue(hasRow(out, "mocha", "5.0", "JAVASCRIPT", "0", "\\d"), out);
        assertTrue(hasRow(out, "angular", "1.0", "JAVASCRIPT", "0", "\\d"), out);
        assertTrue(out.contains("Includes\n========"), out);
        assertTrue(hasRow(out, "react-dom.js"), out);
        assertTrue(hasRow(out, Pattern.quote(Path.of("web", "b.js").toString())), out);
    }

    @Test void exportsCsvAndLeavesOutExclusions() throws Exception {
        Path csv = dir.resolve("libs.csv");
        // Excluding vendor removes angular, and excluding b.js leaves react with 1 usage. When
        // exporting, the tables are not printed, so django does not appear on the console.
        String out = run("--exclude", "vendor,b.js", "--export", csv.toString());
        assertTrue(out.contains("Library dependencies exported to: " + csv), out);
        assertFalse(out.contains("django"), out);
        List<String> lines = Files.readAllLines(csv);
        // The CSV header matches the console table's columns.
        assertEquals("Name,Version,Language,Usages,id", lines.get(0));
        // Ids follow the walk order, so the rows are compared without them.
        assertEquals(Arrays.asList("django,>=1.11,PYTHON,0", "mocha,5.0,JAVASCRIPT,0", "react,^16.0.0,JAVASCRIPT,1"),
                lines.subList(1, 4).stream().map(l -> l.substring(0, l.lastIndexOf(','))).sorted().collect(Collectors.toList()));
        // After two blank lines, the includes section lists sources grouped by library. Only a.js
        // remains under react once b.js is excluded.
        assertEquals(Arrays.asList("", "", "=====INCLUDES======", "Sources for Library: 'react'",
                Path.of("web", "a.js").toString(), ""), lines.subList(4, lines.size()));
    }

    @Test void refusesAMissingDirectory() {
        ToolException e = assertThrows(ToolException.class,
                () -> new LibraryFinder().run(new String[]{"--directory", dir.resolve("nope").toString()}));
        assertTrue(e.getMessage().startsWith("No directory "));
    }

    @Test void stopsTheProgressDotsWhenTheWalkFails() throws Exception {
        // Truncated JSON in package.json makes the walk fail with a RuntimeException.
        Fixtures.write(dir, "web/package.json", "{\"dependencies\": {");
        // As in the Cloc test, only output printed after the failure reaches this capture, so an
        // empty result means no progress dots kept printing during the wait.
        String out = Fixtures.capture(() -> {
            assertThrows(RuntimeException.class, () -> run());
            Thread.sleep(1500);
        });
        assertEquals("", out);
    }
}
