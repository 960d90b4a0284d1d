/*
 * Each implementation handles one kind of dependency file and one language, and find reports read
 * failures only as FinderException.
 */
package com.tallalin.libraryfinder.finders;

import com.tallalin.libraryfinder.FinderException;
import com.tallalin.libraryfinder.model.Imports;

import java.nio.file.Path;
import java.util.Collection;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Reads the libraries that one kind of dependency file declares. PathWalker hands it each file
 * whose path matches {@link #getPathRegex()} and gives the libraries its language and an id.
 */
public interface LibraryFinder {

    /**
     * Builders come back unbuilt so that the caller can still set the id and language before
     * build.
     */
    Collection<Imports.Library.Builder> find(@Nonnull Path path) throws FinderException;

    Pattern getPathRegex();

    Imports.Language getLanguage();
}
