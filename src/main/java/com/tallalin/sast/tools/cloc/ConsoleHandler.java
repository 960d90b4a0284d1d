/*
 * Writes one cloc summary to standard output as text: the directory and exclusion options, the
 * summary grid as a table, then an optional notice, the files flagged as possibly minified JS, an
 * optional per-file table and the absolute path of the export file. handle fixes the order of that
 * output. printFileSummary turns each LineInfo into a row under a fixed header. Both grids pass
 * through toAsciiTable and the single renderer the constructor sets up.
 */
package com.tallalin.sast.tools.cloc;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.milazo.common.util.LineCounter;

import de.vandermeer.asciitable.v2.V2_AsciiTable;
import de.vandermeer.asciitable.v2.render.V2_AsciiTableRenderer;
import de.vandermeer.asciitable.v2.render.WidthAbsoluteEven;
import de.vandermeer.asciitable.v2.row.ContentRow;
import de.vandermeer.asciitable.v2.themes.V2_E_TableThemes;

import java.io.File;
import java.util.Collection;

public class ConsoleHandler implements LineInfoHandler {

	/**
	 * Shared by every render call, so both tables get the width and theme set in the constructor.
	 */
	private final V2_AsciiTableRenderer rend = new V2_AsciiTableRenderer();

	public ConsoleHandler() {
		// Total width of 95 characters, split evenly between the columns of whichever table is
		// rendered.
		rend.setWidth(new WidthAbsoluteEven(95));
		rend.setTheme(V2_E_TableThemes.UTF_LIGHT.get());
	}

	@Override
	public void handle(SummaryInfo info) {
		Preconditions.checkNotNull(info);
		System.out.println();
		System.out.println("Options:");
		System.out.println("Directory: " + info.directory());
		System.out.println("Exclusions: " + info.exclusions());
		System.out.println();
		System.out.println(rend.render(toAsciiTable(info.data())));
		// notice(), minified() and lineInfo() are dereferenced, so all must be set. An empty
		// notice skips this block.
		if (!info.notice().isEmpty()) {
			System.out.println(info.notice());
			System.out.println();
		}
		Collection<LineCounter.LineInfo> minified = info.minified();
		if (!minified.isEmpty()) {
			System.out.println("Possibly minified JS:");
			for (LineCounter.LineInfo lineInfo : minified) {
				// The assert runs only when assertions are enabled; otherwise an empty filename
				// makes get() throw NoSuchElementException.
				assert lineInfo.getFilename().isPresent();
				System.out.println(lineInfo.getFilename().get());
			}
			System.out.println();
		}
		// Files are collected only with --print-files, so the table is absent otherwise.
		if (!info.lineInfo().isEmpty()) {
			printFileSummary(info);
		}
		System.out.println();
		String exportFileName = info.exportFileName();
		// A null name means no export file was named, and the line is skipped.
		if (exportFileName != null) {
			System.out.println("Results exported to: " + new File(exportFileName).getAbsolutePath());
		}
	}

	private void printFileSummary(SummaryInfo info) {

		Object[] colHeaders = new Object[]{"File Name", "Size (bytes)", "Comments", "Whitespaces", "Scannable LOC", "Chargeable LOC"};
		int cols = colHeaders.length;
		// Cells are keyed by (row, column), and row 0 holds the header, so two files give a 3 by 6
		// grid.
		Table<Integer, Integer, Object> data = HashBasedTable.create();
		for (int j = 0; j < cols; j++) {
			data.put(0, j, colHeaders[j]);
		}
		int dataRow = 1;
		for (LineCounter.LineInfo lineInfo : info.lineInfo()) {
			Object[] columnData = new Object[]{lineInfo.getFilename().get(), lineInfo.getTotalBytes(), lineInfo.getComments(),
					lineInfo.getEmpty(), lineInfo.getExecutable(), lineInfo.getChargeable()};
			for (int j = 0; j < cols; j++) {
				data.put(dataRow, j, columnData[j]);
			}
			dataRow++;
		}
		Object[][] summary = ArrayTable.create(data).toArray(Object.class);
		System.out.println(rend.render(toAsciiTable(summary)));
	}

	private V2_AsciiTable toAsciiTable(Object[][] data) {
		V2_AsciiTable at = new V2_AsciiTable();
		at.addRule();
		final char[] align = {'l', 'r', 'r', 'r', 'r', 'r', 'r'};
		for (int i = 0; i < data.length; i++) {
			ContentRow row = at.addRow(data[i]);
			row.setAlignment(align);
			// rules under the header row and around the last row
			if (i == 0 || i == data.length - 1 || i == data.length - 2) {
				at.addRule();
			}
		}
		return at;
	}
}
