package com.tallalin.sast.tools.cloc;

import com.tallalin.sast.tools.ToolException;

/**
 * Used to handle printing/writing/etc. of line data
 */
public interface LineInfoHandler {

	/**
	 * Type of handler to create
	 */
	enum Type {
		/** handler to produce console output */
		CONSOLE,
		/** handler to produce csv output */
		CSV
	}

	/**
	 * Handles the summarized line info.
	 *
	 * @param info line info
	 * @throws ToolException exc
	 */
	void handle(SummaryInfo info) throws ToolException;
}
