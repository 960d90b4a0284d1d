/*
 * Carries what one cloc summary needs to a LineInfoHandler: option text, the summary grid, an
 * optional notice and export file name, and the per-file and possibly-minified LineInfo
 * collections. Each setter stores the given reference as is, so later changes to a passed array or
 * collection show through its getter. Nothing is validated here.
 */
package com.tallalin.sast.tools.cloc;

import com.milazo.common.util.LineCounter;

import java.util.Collection;

/**
 * This is a chained holder for one summary: each setter returns this. Unset fields stay null, so
 * set notice, minified and lineInfo before ConsoleHandler.handle.
 */
class SummaryInfo {
	private String exclusions;
	private String directory;
	/**
	 * Rows of cells that ConsoleHandler renders through toAsciiTable, where row 0 gets a rule
	 * beneath it as a header.
	 */
	private Object[][] data;
	private String notice;
	/**
	 * Null means no export, and ConsoleHandler then prints no export path.
	 */
	private String exportFileName;
	private Collection<LineCounter.LineInfo> minified;
	private Collection<LineCounter.LineInfo> lineInfo;


	SummaryInfo exclusions(String exclusions) {
		this.exclusions = exclusions;
		return this;
	}

	SummaryInfo directory(String directory) {
		this.directory = directory;
		return this;
	}

	SummaryInfo data(Object[][] data) {
		this.data = data;
		return this;
	}

	SummaryInfo notice(String notice) {
		this.notice = notice;
		return this;
	}

	SummaryInfo exportFileName(String exportFileName) {
		this.exportFileName = exportFileName;
		return this;
	}

	SummaryInfo minified(Collection<LineCounter.LineInfo> minified) {
		this.minified = minified;
		return this;
	}

	SummaryInfo lineInfo(Collection<LineCounter.LineInfo> lineInfo) {
		this.lineInfo = lineInfo;
		return this;
	}

	String exclusions() {
		return exclusions;
	}

	String directory() {
		return directory;
	}

	Object[][] data() {
		return data;
	}

	String notice() {
		return notice;
	}

	String exportFileName() {
		return exportFileName;
	}

	Collection<LineCounter.LineInfo> minified() {
		return minified;
	}

	Collection<LineCounter.LineInfo> lineInfo() {
		return lineInfo;
	}
}
