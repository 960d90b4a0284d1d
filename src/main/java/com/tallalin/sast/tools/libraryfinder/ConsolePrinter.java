/*
 * Prints a LibInfo to standard output as text tables. The Libraries table comes first. When
 * withIncludes is set, an Includes table follows, listing each include's name and then its
 * sources, separated by rules. A missing section prints a short message instead, and more than 500
 * includes print only a note that suggests export. The no-argument constructor turns includes on.
 */
package com.tallalin.sast.tools.libraryfinder;

import com.google.common.base.Preconditions;
import com.tallalin.libraryfinder.model.Imports;

import de.vandermeer.asciitable.v2.V2_AsciiTable;
import de.vandermeer.asciitable.v2.render.V2_AsciiTableRenderer;
import de.vandermeer.asciitable.v2.render.WidthAbsoluteEven;
import de.vandermeer.asciitable.v2.themes.V2_E_TableThemes;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates library output to console.
 */
public class ConsolePrinter {

	private final V2_AsciiTableRenderer rend = new V2_AsciiTableRenderer();
	private boolean withIncludes;
	/**
	 * Appended after headers and messages to leave a blank line, using the platform line
	 * separator.
	 */
	private final String NL = System.getProperty("line.separator");

	ConsolePrinter() {
		this(true);
	}

	ConsolePrinter(boolean withIncludes) {
		this.withIncludes = withIncludes;
		rend.setWidth(new WidthAbsoluteEven(80));
		rend.setTheme(V2_E_TableThemes.UTF_LIGHT.get());
	}

	public void print(Imports.LibInfo info) {
		Preconditions.checkNotNull(info);
		printLibs(info);
		List<Imports.Include> includes = info.getIncludesList();
		if (withIncludes) {
			// The 500 limit counts includes, not sources, so a few includes with many sources
			// still print in full.
			if(includes.isEmpty())
				System.out.println("No includes found!" + NL);
			else if(includes.size() > 500)
				System.out.println("Printing includes is prohibitively large. There are over " + includes.size() + ". Export to file instead.");
			else
				printIncludes(includes);
		}
	}

	private void printHeader(String phrase){
		// Underlines the phrase with '=' of equal length, so 'Libraries' gets nine.
		System.out.println(phrase + NL + StringUtils.repeat('=', phrase.length()) + NL);
	}

	private void printIncludes(List<Imports.Include> includes) {
		printHeader("Includes");
		V2_AsciiTable at = new V2_AsciiTable();
		at.addStrongRule();
		for (Imports.Include in : includes) {
			at.addRow(in.getName());
			at.addRule();
			for (String src : in.getSourcesList()) {
				at.addRow(src);
			}
			at.addRule();
		}

		System.out.println(rend.render(at).toString());
	}

	private void printLibs(Imports.LibInfo info) {
		LibraryCalculator calculator = new LibraryCalculator();

		final String[][] table = calculator.calcTable(info);
		// An empty table prints the message and returns before the header, so no empty table is
		// drawn.
		if (table.length == 0) {
			System.out.println("No libraries found!" + NL);
			return;
		}
		printHeader("Libraries");

		V2_AsciiTable at = new V2_AsciiTable();
		at.addStrongRule();
		at.addRow((Object[]) calculator.getHeader());
		at.addRule();
		for (String[] row : table) {
			at.addRow((Object[]) row);
		}
		at.addStrongRule();

		System.out.println(rend.render(at).toString());
	}
}
