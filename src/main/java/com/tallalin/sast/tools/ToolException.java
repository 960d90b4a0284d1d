/*
 * Carries either a message describing the failure or the throwable that caused it.
 */
package com.tallalin.sast.tools;

/**
 * Thrown by a {@link Tool} whose run cannot complete. Main prints its stack trace and exits with
 * status -1.
 */
public class ToolException extends Exception {

    public ToolException(String message) {
        super(message);
    }

    public ToolException(Throwable cause) {
        super(cause);
    }
}
