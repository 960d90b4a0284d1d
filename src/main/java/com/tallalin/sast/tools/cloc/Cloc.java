/*
 * Implements the cloc command: it parses the options, checks the directory, counts lines per file
 * extension with a LineCounter and turns the counts into a per-language table. run creates a fresh
 * SummaryInfo and must precede doCount, which fills it with the table, a notice about extensions
 * grouped as Common and the listeners' file lists, then passes it to every handler from
 * LineInfoHandlerFactory. infer maps each extension to a language name, to Common when several
 * production languages share it, or to null to drop it. A timer prints progress dots while
 * counting.
 */
package com.tallalin.sast.tools.cloc;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.milazo.common.Extension;
import com.milazo.common.Language;
import com.milazo.common.util.LineCounter;
import com.tallalin.sast.tools.Tool;
import com.tallalin.sast.tools.ToolException;
import com.tallalin.sast.tools.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.PathMatcher;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class Cloc extends Tool {

    /**
     * Platform line separator placed between lines of the notice text.
     */
    private final String newline = System.getProperty("line.separator");

    /**
     * Label for extensions that map to more than one production language; notice lists those
     * extensions.
     */
    private static final String COMMON = "Common";

    /**
     * Filled in the constructor and returned by getOptions, so Tool.printUsage lists the same
     * options the parser accepts.
     */
    private final Options options = new Options();
    /**
     * Required, so parsing fails with a ParseException when --directory is missing, and Main then
     * prints the usage.
     */
    private final static Option dirOpt = Option.builder()
            .required()
            .argName("dir")
            .desc("Directory from which files will be searched")
            .longOpt("directory")
            .hasArg()
            .build();
    private final Option printMinifiedOpt = Option.builder()
            .argName("m")
            .desc("Print files detected as minified Javascript")
            .longOpt("print-minified")
            .build();
    private final Option printFilesOpt = Option.builder()
            .desc("Print files")
            .longOpt("print-files")
            .build();
    private final Option ignoreDupsOpt = Option.builder()
            .desc("Ignore duplicate files")
            .longOpt("ignore-duplicate-files")
            .build();
    /**
     * The value is a comma-separated list of globs handed to Util.getExclusions.
     */
    private final static Option exclusionsOpt = Option.builder()
            .argName("exclusions")
            .desc("Comma-delimited excluded files (wildcards supported)")
            .longOpt("exclude")
            .hasArg()
            .build();
    /**
     * Target CSV path; CSVHandler writes nothing unless this is set.
     */
    private final static Option exportOpt = Option.builder()
            .argName("file")
            .desc("Export the results to csv file")
            .longOpt("export")
            .hasArg()
            .build();

    /**
     * Two decimals with at least one integer digit: 0.5 formats as "0.50".
     */
    private final NumberFormat formatter = new DecimalFormat("#0.00");

    /**
     * Recreated by each run and filled in by doCount before the handlers read it.
     */
    private SummaryInfo summaryInfo;

    public Cloc() {
        options.addOption(dirOpt);
        options.addOption(printMinifiedOpt);
        options.addOption(ignoreDupsOpt);
        options.addOption(printFilesOpt);
        options.addOption(exclusionsOpt);
        options.addOption(exportOpt);
    }

    @Override public void run(String[] args) throws ToolException, ParseException {
        // Version lines are printed before parsing, so they appear even when the options are
        // rejected.
        Util.printVersion();
        CommandLineParser parser = new DefaultParser();
        CommandLine cmd = parser.parse(options, args);

        // The directory option is required, so after a successful parse its value is non-null.
        File dir = new File(cmd.getOptionValue(dirOpt.getLongOpt()));
        // A missing path or a regular file fails here, before any counting.
        if (!dir.exists() || !dir.isDirectory())
            throw new ToolException("No directory " + dir);

        String exclusions = cmd.getOptionValue(exclusionsOpt.getLongOpt());
        // "None" is display text only: doCount reads the option again and applies no exclusions
        // when it is absent.
        exclusions = exclusions == null ? "None" : exclusions;
        summaryInfo = new SummaryInfo();
        summaryInfo.directory(cmd.getOptionValue(dirOpt.getLongOpt())).exclusions(exclusions);
        doCount(dir, cmd);
    }

    private void doCount(File dir, CommandLine cmd) throws ToolException {

        LineCounter counter = new LineCounter();
        // The same flag renames the Files column to "Unique Files" in extract.
        boolean ignoreDups = cmd.hasOption(ignoreDupsOpt.getLongOpt());
        counter.setIgnoreDups(ignoreDups);

        // Both listeners are always created so that their collections, empty when unregistered,
        // can be stored in the summary; at most one is registered.
        MinifiedJsListener miniListener = new MinifiedJsListener();
        PrintFilesListener printListener = new PrintFilesListener();

        // Print files always takes precedence over minified JS
        if (cmd.hasOption(printFilesOpt.getLongOpt())) {
            counter.addListener(printListener);
        } else if (cmd.hasOption(printMinifiedOpt.getLongOpt())) {
            counter.addListener(miniListener);
        }

        PathMatcher[] exclusions = {};
        if (cmd.hasOption(exclusionsOpt.getLongOpt())) {
            String val = cmd.getOptionValue(exclusionsOpt.getLongOpt());
            exclusions = Util.getExclusions(val);
        }

        // new Timer() runs a non-daemon thread, so it has to be cancelled or the JVM would not
        // exit after the run.
        Timer timer = new Timer();
        try {
            System.out.print("This may take some time, depending on the number of files to process. " +
                             "Please be patient. Processing.");
            // Prints a dot every second while counting, so long runs show progress. The timer is
            // cancelled once calc returns, and in the finally block when anything fails.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override public void run() { System.out.print(".");
                }
            }, 1000, 1000);
            // Returns counts keyed by file extension; the dots keep printing until this call
            // returns.
            Map<Extension, LineCounter.LineInfo> infoMap = counter.calc(dir, exclusions);
            timer.cancel();
            System.out.println();
            Object[][] data = extract(infoMap, ignoreDups);
            // extract and notice read the same extension map; the notice is an empty string when
            // no Common extension has lines.
            summaryInfo.data(data).notice(notice(infoMap));

            if (cmd.hasOption(exportOpt.getLongOpt())) {
                String val = cmd.getOptionValue(exportOpt.getLongOpt());
                summaryInfo.exportFileName(val);
            }

            summaryInfo.minified(miniListener.minified);
            summaryInfo.lineInfo(printListener.lineInfos);
            // Every handler receives the same summary; a ToolException from one stops the rest.
            Collection<LineInfoHandler> handlers = LineInfoHandlerFactory.create();
            for (LineInfoHandler handler : handlers)
                handler.handle(summaryInfo);
        } catch (IOException e) {
            // Only IOException is wrapped here; a ToolException from a handler passes through
            // unchanged.
            throw new ToolException(e);
        } finally {
            timer.cancel();
        }
    }

    /**
     * Lists every extension with lines that infer resolves to Common; an extension x whose
     * chargeable flag is false is listed as "x(not chargeable)". Returns an empty string when none
     * qualify, which CSVHandler treats as no notice.
     */
    private String notice(final Map<Extension, LineCounter.LineInfo> infoMap) {
        Collection<String> commonList = new LinkedList<>();
        StringBuilder notice = new StringBuilder();
        for (Map.Entry<Extension, LineCounter.LineInfo> entry : infoMap.entrySet()) {
            if (entry.getValue().getTotal() == 0L)
                continue;
            if (!COMMON.equals(infer(entry.getKey())))
                continue;
            Extension extension = entry.getKey();
            Collections.addAll(commonList,
                    extension.name() + (extension.chargeable ? "" : "(not chargeable)"));
        }

        if (commonList.isEmpty())
            return "";
        // With extensions a and b the result is "Please note:", a line break, then "  * 'Common'
        // includes the following extensions: a, b".
        notice.append("Please note:");
        appendCommon(commonList, notice);
        return notice.toString();
    }

    private void appendCommon(Collection<String> commonList, StringBuilder notice) {
        if (commonList.isEmpty())
            return;
        notice.append(newline)
              .append("  * '").append(COMMON)
              .append("' includes the following extensions: ");
        appendList(commonList, notice);
    }

    /**
     * Puts ", " only between items: [a, b, c] gives "a, b, c", and a single item gives just that
     * item.
     */
    private void appendList(Collection<String> list, StringBuilder notice) {
        Iterator<String> itr = list.iterator();
        while (itr.hasNext()) {
            String ext = itr.next();
            notice.append(ext);
            if (itr.hasNext()) {
                notice.append(", ");
            }
        }
    }

    /**
     * Builds the rows handed to SummaryInfo: a header row, one row per language that has files,
     * and a Total row. With two such languages the result is a 4 x 7 array.
     */
    private Object[][] extract(final Map<Extension, LineCounter.LineInfo> infoMap,
                               boolean ignoreDups) {

        long totComments = 0;
        long totExecutable = 0;
        long totChargeable = 0;
        long totEmpty = 0;
        long totFileCount = 0;
        double totSize = 0;

        Object[] colHeaders = {"Language",
                               "Comments",
                               "Whitespaces",
                               "Scannable LOC",
                               "Chargeable LOC",
                               ignoreDups ? "Unique Files" : "Files",
                               "Tot Size (MB)"};
        int cols = colHeaders.length;
        // Rows and columns are keyed by index and copied into a plain two-dimensional array at the
        // end.
        Table<Integer, Integer, Object> data = HashBasedTable.create();
        for (int j = 0; j < cols; j++) {
            data.put(0, j, colHeaders[j]);
        }
        int dataRow = 1;

        // Language rows follow HashMap iteration order, not a sorted order.
        for (Map.Entry<String, LineCounter.LineInfo> entry : collapse(infoMap)) {
            LineCounter.LineInfo info = entry.getValue();
            if (info == null) {
                continue;
            }
            // Bytes to megabytes: 1,572,864 bytes gives 1.5, printed as "1.50".
            double langSize = info.getTotalBytes() / 1024d / 1024d;
            totComments += info.getComments();
            totExecutable += info.getExecutable();
            totChargeable += info.getChargeable();
            totEmpty += info.getEmpty();
            // Totals are added before the zero-file check below, so the Total row also covers
            // languages that have no files.
            totFileCount += info.getFileCount();
            totSize += langSize;

            // Skip empty data
            if (info.getFileCount() == 0)
                continue;

            // Cell order must follow colHeaders: the empty count goes under Whitespaces and the
            // executable count under Scannable LOC.
            Object[] columnData = {entry.getKey(),
                                   info.getComments(),
                                   info.getEmpty(),
                                   info.getExecutable(),
                                   info.getChargeable(),
                                   info.getFileCount(),
                                   formatter.format(langSize)};
            for (int j = 0; j < cols; j++) {
                data.put(dataRow, j, columnData[j]);
            }
            dataRow++;
        }

        Object[] summary = {"Total",
                            totComments,
                            totEmpty,
                            totExecutable,
                            totChargeable,
                            totFileCount,
                            formatter.format(totSize)};

        for (int j = 0; j < cols; j++) {
            data.put(dataRow, j, summary[j]);
        }
        return ArrayTable.create(data).toArray(Object.class);
    }

    /**
     * Only fresh LineInfo copies built from each entry's counts are stored and merged, so add
     * never touches the LineInfo objects in the counter's map.
     */
    private Collection<Map.Entry<String, LineCounter.LineInfo>> collapse(final Map<Extension, LineCounter.LineInfo> infoMap) {

        // Merges the counts of all extensions that infer to the same language name.
        Map<String, LineCounter.LineInfo> linesByLang = new HashMap<>();
        for (Map.Entry<Extension, LineCounter.LineInfo> entry : infoMap.entrySet()) {
            String langName = infer(entry.getKey());
            // Extensions with no production language are dropped from both the rows and the
            // totals.
            if (langName == null)
                continue;
            long comments = entry.getValue().getComments();
            long empty = entry.getValue().getEmpty();
            long scannable = entry.getValue().getExecutable();
            long chargeable = entry.getValue().getChargeable();
            long totalBytes = entry.getValue().getTotalBytes();
            long files = entry.getValue().getFileCount();
            LineCounter.LineInfo info = new LineCounter.LineInfo(comments, empty, scannable, chargeable, files,
                    totalBytes);
            // The first extension of a language seeds its entry and later ones are added to it;
            // extensions with 10 and 5 files for language L yield one L row of 15 files.
            if (!linesByLang.containsKey(langName)) {
                linesByLang.put(langName, info);
            } else {
                linesByLang.get(langName).add(info);
            }
        }
        return linesByLang.entrySet();
    }

    /** @return a common language over a specific one, or null if the language isn't in production. */
    @Nullable private String infer(final Extension extension) {

        // One production language gives its name and several give Common; for example, a match of
        // [A, B] yields "Common".
        List<Language> prodLanguages = Util.prodLanguages(extension);
        if (prodLanguages.isEmpty())
            return null;
        String name = prodLanguages.get(0).name;
        if (prodLanguages.size() > 1)
            return COMMON;
        return name;
    }

    /**
     * Main.getTool compares this exact string with the first argument.
     */
    @Override public String getCliName() {
        return "cloc";
    }

    @Override public String getDescription() {
        return "Counts the number of lines of code considered for a scan";
    }

    @Override public Options getOptions() {
        return this.options;
    }

    /**
     * Collects .js file results that look minified: the name ends with "min.js", or any value from
     * getClmLengths exceeds 400.
     */
    private class MinifiedJsListener implements LineCounter.Listener {

        final Collection<LineCounter.LineInfo> minified = new LinkedList<>();

        @Override public void fileResult(LineCounter.LineInfo info) {

            Optional<String> filename = info.getFilename();
            if (!filename.isPresent())
                return;
            Extension extension = Extension.fromFilename(filename.get());
            if (extension != Extension.js)
                return;
            if (filename.get().endsWith("min.js") ||
                info.getClmLengths()
                    .stream()
                    .anyMatch(i -> i > 400)) {
                minified.add(info);
            }
        }
    }

    /**
     * Collects per-file results for --print-files, keeping only files whose extension maps to at
     * least one production language, the same test infer uses to drop extensions.
     */
    private class PrintFilesListener implements LineCounter.Listener {

        final Collection<LineCounter.LineInfo> lineInfos = new LinkedList<>();

        @Override public void fileResult(final LineCounter.LineInfo info) {
            Optional<String> filename = info.getFilename();
            if (!filename.isPresent())
                return;

            Extension ext = Extension.fromFilename(filename.get());
            List<Language> prodLanguages = Util.prodLanguages(ext);
            if (prodLanguages.isEmpty())
                return;

            lineInfos.add(info);
        }
    }
}
