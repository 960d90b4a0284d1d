/*
 * Parses a package.json with Gson and turns each dependency entry into a library builder, leaving
 * the id and language to the caller.
 */
package com.tallalin.libraryfinder.finders;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallalin.libraryfinder.FinderException;
import com.tallalin.libraryfinder.model.Imports;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * <code>PackageJsonLibraryFinder</code> is a {@link LibraryFinder} for
 * JavaScript's dependency files in <code>package.json</code>.
 */
public class PackageJsonLibraryFinder implements LibraryFinder {

    /**
     * Read in this order, so dependencies come before devDependencies in the result; a name in
     * both sections yields two builders.
     */
    private static final String[] SECTIONS = {"dependencies", "devDependencies"};

    /**
     * One builder for each entry of "dependencies" and "devDependencies", with the name and the
     * version as written, e.g. "^16.0.0".
     */
    @Override public Collection<Imports.Library.Builder> find(@Nonnull Path path)
            throws FinderException {
        List<Imports.Library.Builder> builders = new LinkedList<>();
        // Files.newBufferedReader decodes UTF-8, and try-with-resources closes the reader on every
        // path out.
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (String section : SECTIONS) {
                JsonObject dependencies = json.getAsJsonObject(section);
                // getAsJsonObject gives null for an absent section, which is simply skipped, so a
                // file with neither section yields an empty list.
                if (dependencies == null)
                    continue;
                for (Map.Entry<String, JsonElement> entry : dependencies.entrySet()) {
                    builders.add(Imports.Library.newBuilder()
                                                .setName(entry.getKey())
                                                .setVersion(entry.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            // The read failure is kept as the cause of the FinderException.
            throw new FinderException(e);
        }
        return builders;
    }

    @Override public Pattern getPathRegex() {
        // CASE_INSENSITIVE lets Package.JSON match too; the slash before the name keeps names such
        // as mypackage.json from matching.
        return Pattern.compile(".*\\/package.json$", Pattern.CASE_INSENSITIVE);
    }

    @Override public Imports.Language getLanguage() {
        return Imports.Language.JAVASCRIPT;
    }
}
