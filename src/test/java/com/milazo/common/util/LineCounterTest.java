/*
 * Writes small files in several languages and checks the comment, blank, executable and chargeable
 * line counts that LineCounter gives, plus how Language maps extensions.
 */
package com.milazo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.milazo.common.Extension;
import com.milazo.common.Language;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LineCounterTest {

    @TempDir Path dir;

    /** comments, blank lines, executable and chargeable lines of the file. */
    private long[] count(String name, String content) throws IOException {
        LineCounter.LineInfo info = LineCounter.fromFile(Files.writeString(dir.resolve(name), content).toFile());
        return new long[]{info.getComments(), info.getEmpty(), info.getExecutable(), info.getChargeable()};
    }

    @Test void countsCommentBlankAndCodeLines() throws IOException {
        // Of the twelve lines, the empty one and the one made of spaces and a tab are blank; the
        // rest split into seven comment lines and three executable ones, and chargeable equals
        // executable.
        String java = "// line\n  // indented\n\n \t \nint a; // trailing\n/* one */\n/* open\n still\n close */ int b;\n"
                + "int c; /* opened\n */\nint d;\n";
        // "close */ int b;" has code after the comment ends, "int c; /* opened" ends inside one.
        assertEquals(Arrays.toString(new long[]{7, 2, 3, 3}), Arrays.toString(count("A.java", java)));
    }

    @Test void pythonDocstringsCloseOnTheirRepeatedToken() throws IOException {
        String python = "# comment\nimport os\n\"\"\"\ndoc\n\"\"\"\n'''\nmore\n'''\nx = 1\n";
        // Each docstring's three lines count as comments along with the # line, giving 7, while
        // import os and x = 1 are the 2 executable lines.
        assertEquals(Arrays.toString(new long[]{7, 0, 2, 2}), Arrays.toString(count("b.py", python)));
    }

    @Test void notChargeableExtensionsCountCodeOnly() throws IOException {
        // XML has comments and code but nothing chargeable, and a .txt file is not counted at all.
        assertEquals(Arrays.toString(new long[]{1, 0, 2, 0}), Arrays.toString(count("c.xml", "<a>\n<!-- x -->\n</a>\n")));
        assertEquals(Arrays.toString(new long[]{0, 0, 0, 0}), Arrays.toString(count("d.txt", "text\n")));
    }

    @Test void sharedExtensionsMatchEveryLanguageInOrder() {
        assertEquals(Arrays.asList(Language.JAVA, Language.CSHARP, Language.VISUALBASIC), Language.match(Extension.xml));
        // The string form ignores case, and a null extension matches no language.
        assertEquals(Collections.singletonList(Language.PYTHON), Language.match("PY"));
        assertEquals(Collections.emptyList(), Language.match((Extension) null));
    }
}
