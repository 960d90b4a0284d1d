/*
 * Writes a cloc summary to a CSV file when an export file name is set, and does nothing otherwise.
 * Sections appear in a fixed order: version lines, options, the language table, any notice lines,
 * any possibly minified JavaScript files and any per-file rows, separated by groups of three blank
 * lines. Any exception while writing, including one from loading the version properties, is
 * rethrown as a ToolException.
 */
package com.tallalin.sast.tools.cloc;

import com.google.common.base.Preconditions;
import com.milazo.common.util.LineCounter;
import com.tallalin.sast.tools.ToolException;
import com.tallalin.sast.tools.Util;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CSVHandler implements LineInfoHandler {

    /**
     * Number of blank lines written between sections.
     */
    private static final int EMPTY_RECORDS = 3;
    
    @Override public void handle(SummaryInfo info) throws ToolException {
        Preconditions.checkNotNull(info);

        if (info.exportFileName() == null)
            return;

        CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator("\n")
                                                   .withFirstRecordAsHeader()
                                                   .withDelimiter(',');
        // try-with-resources closes the printer and its FileWriter on both success and failure.
        try (CSVPrinter csvPrinter = new CSVPrinter(
                new FileWriter(info.exportFileName()), csvFileFormat)) {
            Properties props = new Properties();
            props.load(CSVHandler.class.getResourceAsStream("/git.properties"));
            Collection<String> versionMetadata = Util.getVersionInfo(props);
            for (String versionData : versionMetadata) {
                // Each version string is written as a one-column record.
                csvPrinter.printRecord(versionData);
            }

            printEmptyRecords(csvPrinter);
            csvPrinter.printRecord("Options:");
            csvPrinter.printRecord("Directory", info.directory());
            csvPrinter.printRecord("Exclusions", info.exclusions());
            printEmptyRecords(csvPrinter);

            for (int i = 0; i < info.data().length; i++) {
                // Each row is an Object[] passed as varargs, so its cells become columns: the
                // header row, one row per language, then Total.
                csvPrinter.printRecord(info.data()[i]);
            }

            printEmptyRecords(csvPrinter);
            if (!info.notice().isEmpty()) {
                // A multi-line notice becomes one record per line.
                for (String notice : info.notice().split("\n")) {
                    csvPrinter.printRecord(notice);
                }
                printEmptyRecords(csvPrinter);
            }

            Collection<LineCounter.LineInfo> minified = info.minified();
            if (!minified.isEmpty()) {
                csvPrinter.printRecord("Possibly minified JS:");
                for (LineCounter.LineInfo lineInfo : minified) {
                    // MinifiedJsListener only keeps results that have a filename, so get() has a
                    // value here.
                    assert lineInfo.getFilename().isPresent();
                    csvPrinter.printRecord(lineInfo.getFilename().get());
                }
                printEmptyRecords(csvPrinter);
            }

            printFileSummary(info, csvPrinter);

        } catch (Exception e) {
            throw new ToolException(e);
        }
    }

    private void printFileSummary(SummaryInfo info, CSVPrinter csvPrinter)
            throws IOException {
        // The per-file table is written only when --print-files collected rows; its filename get()
        // has a value because PrintFilesListener also skips results without one.
        if (!info.lineInfo().isEmpty()) {
            Object[] header = {"File Name", "Size (bytes)", "Comments", "Whitespaces",
                               "Scannable LOC", "Chargeable LOC"};
            csvPrinter.printRecord(header);
            for (LineCounter.LineInfo lineInfo : info.lineInfo()) {
                Object[] record = {lineInfo.getFilename().get(),
                                   lineInfo.getTotalBytes(),
                                   lineInfo.getComments(),
                                   lineInfo.getEmpty(),
                                   lineInfo.getExecutable(),
                                   lineInfo.getChargeable()};
                csvPrinter.printRecord(record);
            }
        }
    }

    private void printEmptyRecords(CSVPrinter csvPrinter) throws IOException {
        // Each println ends an empty record, giving one blank line.
        for (int i = 0; i < EMPTY_RECORDS; i++)
            csvPrinter.println();
    }
}
