/*
 * Describes a file type's comment syntax as sets of line tokens and block tokens, and turns them
 * into regular-expression strings. Shared constants cover C-style, Python and XML syntax. The
 * single-token factories wrap a null token as an empty list. The regex getters join one
 * alternative per token with "|", and a missing delimiter becomes a pattern that cannot match.
 */
package com.milazo.common;

import com.google.common.collect.Iterables;
import com.milazo.common.util.Strings;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class CmtToken {

    /**
     * A block comment bounded by a start and an end string, either of which may be null.
     */
    public static class BlockToken {
        private final String start;
        private final String end;
        public static BlockToken from(final String start, final String end) {
            return new BlockToken(start, end);
        }
        public BlockToken(String start, String end) {
            this.start = start;
            this.end = end;
        }
        public String getStart() {
            return start;
        }
        public String getEnd() {
            return end;
        }
        public String getStartRegex() {
            return "("
                    + (getStart() == null ? NOTHING : Pattern.quote(getStart()))
                    + ANY
                    + ")";
        }
        public String getEndRegex() {
            return "("
                    + (getEnd() == null ? NOTHING : (ANY + Pattern.quote(getEnd())))
                    + ")";
        }
    }

    public static class LineToken {
        private final String start;
        public static LineToken from(final String start) {
            return new LineToken(start);
        }
        public LineToken(String lineStart) {
            this.start = lineStart;
        }
        public String getStart() {
            return start;
        }
        /**
         * The start is inserted unquoted and so acts as a regex itself, which is how "//|#" covers
         * both markers, giving "(^\s*(//|#).*)" with leading whitespace allowed.
         */
        public String getStartRegex() {
            return "(^\\s*"
                    + "(" + getStart() + ")"
                    + ANY
                    + ")";
        }
    }

    public static CmtToken C_CMT = CmtToken.from("/*", "*/", "//");
    /**
     * Python has one line marker and two block forms, each starting and ending with the same
     * triple quote.
     */
    public static CmtToken PY_CMT = CmtToken.from(LineToken.from("#"), BlockToken.from("\"\"\"", "\"\"\""), BlockToken.from("'''", "'''"));
    public static CmtToken XML_CMT = CmtToken.from("<!--", "-->", null);
    /**
     * Every part is null, so the result holds no tokens and isCmtSupported returns false.
     */
    public static CmtToken EMPTY = CmtToken.from(null, null, null);

    private final Iterable<LineToken> lineTokens;
    private final Iterable<BlockToken> blockTokens;

    /**
     * These are read only when a regex is built, never while the constants above are constructed,
     * so declaring them after those constants does not leave them null at that point.
     */
    private static String ANY = ".*";
    /**
     * After consuming the letter a, the pattern still needs a line start, which never occurs, so
     * it matches nothing.
     */
    private static String NOTHING = "a^";

    CmtToken(final Iterable<BlockToken> blocks, final Iterable<LineToken> lines) {
        this.lineTokens = lines;
        this.blockTokens = blocks;
    }

    public static CmtToken from(final String blockStart, String blockEnd, String lineStart) {
        BlockToken block = null;
        LineToken line = null;

        if (!Strings.isNullOrEmpty(blockEnd) || !Strings.isNullOrEmpty(blockStart)) {
            block = new BlockToken(blockStart, blockEnd);
        }
        if (!Strings.isNullOrEmpty(lineStart)) {
            line = new LineToken(lineStart);
        }
        return from(block, line);
    }

    /**
     * Builds one line token (or none, when null) plus any number of block tokens, as PY_CMT needs.
     */
    public static CmtToken from(final LineToken line, final BlockToken ... blocks) {
        Iterable<LineToken> lines = null;
        if (line != null) {
            lines = Collections.singleton(line);
        } else {
            lines = Collections.emptyList();
        }
        return from(Arrays.asList(blocks), lines);
    }

    public static CmtToken from(final BlockToken block, final LineToken ... lines) {
        Iterable<BlockToken> blocks = null;
        if (block != null) {
            blocks = Collections.singleton(block);
        } else {
            blocks = Collections.emptyList();
        }
        return from(blocks, Arrays.asList(lines));
    }

    public static CmtToken from(final BlockToken block, final LineToken line) {
        Iterable<BlockToken> blocks = null;
        Iterable<LineToken> lines = null;

        if (block != null) {
            blocks = Collections.singleton(block);
        } else {
            blocks = Collections.emptyList();
        }
        if (line != null) {
            lines = Collections.singleton(line);
        } else {
            lines = Collections.emptyList();
        }
        return from(blocks, lines);
    }
    public static CmtToken from(final Iterable<BlockToken> blocks, final Iterable<LineToken> lines) {
        return new CmtToken(blocks, lines);
    }
    public Iterable<LineToken> getLineTokens() {
        return lineTokens;
    }
    public Iterable<BlockToken> getBlockTokens() {
        return blockTokens;
    }
    public boolean isCmtSupported() {
        return !Iterables.isEmpty(blockTokens) || !Iterables.isEmpty(lineTokens);
    }
    /**
     * With PY_CMT this yields the single alternative "(^\s*(#).*)".
     */
    public String getLineCmtRegex() {
        if (Iterables.isEmpty(lineTokens)) {
            // return a pattern that will never match to make the code easier.
            return NOTHING;
        }
        return StreamSupport.stream(lineTokens.spliterator(), false)
                .map(LineToken::getStartRegex)
                .collect(Collectors.joining("|"));
    }
    /**
     * PY_CMT gives two quoted alternatives joined by "|", one per triple-quote form.
     */
    public String getStartCmtRegex() {
        return StreamSupport.stream(blockTokens.spliterator(), false)
                .map(BlockToken::getStartRegex)
                .collect(Collectors.joining("|"));
    }
    public String getEndCmtRegex() {
        return StreamSupport.stream(blockTokens.spliterator(), false)
                .map(BlockToken::getEndRegex)
                .collect(Collectors.joining("|"));
    }
    public String getWhiteLine() {
        return "^\\s+$";
    }
    public String getWhitespace() {
        return "\\s+";
    }
}
