/*
 * Wraps the IOException a finder met and keeps it as the cause for the caller to inspect.
 */
package com.tallalin.libraryfinder;

import java.io.IOException;

/**
 * Thrown by a {@link com.tallalin.libraryfinder.finders.LibraryFinder} that cannot read its
 * dependency file. It is an IOException, so a walk that meets it fails with it.
 */
public class FinderException extends IOException {

    public FinderException(IOException cause) {
        super(cause);
    }
}
