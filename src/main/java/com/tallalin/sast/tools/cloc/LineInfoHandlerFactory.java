package com.tallalin.sast.tools.cloc;

import java.util.Collection;
import java.util.HashSet;

/**
 * Factory to create {@link LineInfoHandler}
 */
public final class LineInfoHandlerFactory {

	/**
	 * Creates all handler types
	 * @return handler types
	 */
	public static Collection<LineInfoHandler> create() {
		// HashSet iteration order is unspecified, so callers can't rely on the console handler
		// running before CSV.
		Collection<LineInfoHandler> handlers = new HashSet<>();
		handlers.add(new ConsoleHandler());
		handlers.add(new CSVHandler());
		return handlers;
	}

	/**
	 * Creates indicated handler type
	 * @param type handler type to create
	 * @return handler to handler {@code type}
	 */
	public static LineInfoHandler create(LineInfoHandler.Type type) {
		switch (type) {
			case CONSOLE:
				return new ConsoleHandler();
			case CSV:
				return new CSVHandler();
			default:
				// A null type throws NullPointerException at the switch. The default case is
				// reached only by a constant with no case.
				throw new IllegalArgumentException("Invalid Type: " + type);
		}
	}
}
