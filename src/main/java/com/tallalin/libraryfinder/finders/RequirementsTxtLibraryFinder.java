/*
 * Reads a pip requirements file line by line and turns each line into a Python library builder
 * with a name and, when a comparison operator is present, a version; the path regex selects which
 * files this finder handles.
 */
package com.tallalin.libraryfinder.finders;

import com.tallalin.libraryfinder.FinderException;
import com.tallalin.libraryfinder.model.Imports;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * <code>RequirementsTxtLibraryFinder</code> is a {@link LibraryFinder} for
 * Python's dependency files in <code>requirements.txt</code>.
 */
public class RequirementsTxtLibraryFinder implements LibraryFinder {

    @Override public Collection<Imports.Library.Builder> find(@Nonnull Path path)
            throws FinderException {
        List<Imports.Library.Builder> builders = new LinkedList<>();
        try {
            for (String line : Files.readAllLines(path)) {
                Imports.Library.Builder builder = Imports.Library.newBuilder();
                // Splits on >=, <= or ==. For "requests>=2.0" the split is ["requests", "2.0"],
                // and removing the name from the line leaves ">=2.0" as the version, operator
                // included.
                String[] split = line.split(">=|<=|==");
                builder.setName(split[0]);
                if (split.length > 1)
                    builder.setVersion(line.replace(split[0], ""));
                // Every line, blank ones included, adds exactly one builder.
                builders.add(builder);
            }
        } catch (IOException e) {
            throw new FinderException(e);
        }
        return builders;
    }

    @Override public Pattern getPathRegex() {
        return Pattern.compile(".*\\/requirements.txt$", Pattern.CASE_INSENSITIVE);
    }

    @Override public Imports.Language getLanguage() {
        return Imports.Language.PYTHON;
    }
}
