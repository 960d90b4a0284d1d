/*
 * Writes a LibInfo to a CSV file in two sections. First comes a library table from
 * LibraryCalculator with its header row and usage counts, followed by two blank records. Then
 * comes an includes block giving each include's name and its sources, one per record. Each write
 * call opens the file with FileWriter, replacing its contents, and closes it afterward. IO
 * failures are wrapped in ToolException.
 */
package com.tallalin.sast.tools.libraryfinder;

import com.google.common.base.Preconditions;
import com.tallalin.libraryfinder.model.Imports;
import com.tallalin.sast.tools.ToolException;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CSVWriter {

	private String file;

	public CSVWriter(String file) {
		this.file = Preconditions.checkNotNull(file);
	}

	public void write(Imports.LibInfo info) throws ToolException {
		final CSVFormat fmt = CSVFormat.DEFAULT.withRecordSeparator("\n").withFirstRecordAsHeader().withDelimiter(',');
		try (CSVPrinter printer = new CSVPrinter(new FileWriter(file), fmt)) {

			List<Imports.Library> libs = info.getLibrariesList();
			// A section whose list is empty is left out, so a LibInfo with no libraries and no
			// includes yields an empty file.
			if (!libs.isEmpty()) {
				writeLibs(printer, info);
				printer.println();
				printer.println();
			}
			List<Imports.Include> includes = info.getIncludesList();
			if (!includes.isEmpty()) {
				writeIncludes(printer, includes);
			}
		} catch (IOException e) {
			throw new ToolException(e);
		}
	}

	private void writeIncludes(CSVPrinter printer, List<Imports.Include> includes) throws IOException {
		// Printing one value and then println ends a record that holds only the marker.
		printer.print("=====INCLUDES======");
		printer.println();
		for (Imports.Include include : includes) {
			printer.printRecord("Sources for Library: '" + include.getName() + "'");
			for (String src : include.getSourcesList()) {
				printer.printRecord(src);
			}
			printer.println();
		}
	}

	private void writeLibs(CSVPrinter printer, Imports.LibInfo info) throws IOException {
		LibraryCalculator calculator = new LibraryCalculator();
		printer.printRecord(calculator.getHeader());

		for (String[] row : calculator.calcTable(info)) {
			printer.printRecord(row);
		}
	}
}
