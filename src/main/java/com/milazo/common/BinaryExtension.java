/*
 * Binary file extensions, each flagged as library or not, looked up from a raw extension or a
 * filename as a constant or null.
 */
package com.milazo.common;

import javax.annotation.Nullable;

public enum BinaryExtension {

    jar(true),
    ear(true),
    war(false),
    dylib(true),
    exe(true),
    dll(true);

    public final boolean isLibrary;

    BinaryExtension(final boolean isLibrary) {
        this.isLibrary = isLibrary;
    }

    @Nullable
    public static BinaryExtension from(final String extension) {

        if (extension == null) {
            return null;
        }

        try {
            // Lowercasing lets "JAR" resolve to the lowercase constants, and valueOf's exception
            // for unknown text becomes null.
            return valueOf(extension.toLowerCase());
        } catch (final IllegalArgumentException ex) {
            return null;
        }
    }

    @Nullable
    public static BinaryExtension fromFilename(final String name) {
        // "app.v2.WAR" gives "WAR", so war, while a name with no dot splits to one element and
        // returns null.
        final String[] split = name.split("\\.");
        if (split.length == 1) {
            return null;
        }
        return from(split[split.length - 1]);
    }

    public String dotName() {
        return String.format(".%s", name());
    }
}
