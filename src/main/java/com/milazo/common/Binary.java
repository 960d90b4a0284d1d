/*
 * Binary platforms, each with a display name and the archive or library extensions that identify
 * it. match scans every constant for those listing an extension, and fromName and fromLanguage
 * resolve a platform by its display name.
 */
package com.milazo.common;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public enum Binary {

    JAVA("Java", BinaryExtension.jar, BinaryExtension.ear, BinaryExtension.war),
    CSHARP("CSharp", BinaryExtension.dll, BinaryExtension.exe),
    PHP("PHP"),
    JAVASCRIPT("JavaScript"),
    PYTHON("Python"),
    RUBY("Ruby"),
    CPP("C/C++"),
    OBJC("Objective-C", BinaryExtension.dylib),
    YAML("YAML"),
    SWIFT("Swift", BinaryExtension.dylib),
    UNKNOWN("Unknown");

    public final BinaryExtension[] extensions;
    public final String name;

    Binary() {
        this("");
    }

    /**
     * Constants given only a name use the single-argument constructor below, so their array is
     * empty and match never returns them.
     */
    Binary(final String name, final BinaryExtension... extensions) {
        this.name = name;
        this.extensions = extensions;
    }

    Binary(final String name) {
        this(name, new BinaryExtension[0]);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The break adds each platform at most once, in declaration order: dylib gives OBJC then
     * SWIFT. A null extension equals no array entry, so it gives an empty list.
     */
    public static Collection<Binary> match(BinaryExtension extension) {
        final List<Binary> binaries = new LinkedList<>();
        for (final Binary binary : values()) {
            for (final BinaryExtension langExt : binary.extensions) {
                if (extension == langExt) {
                    binaries.add(binary);
                    break;
                }
            }
        }
        return binaries;
    }
    public static Collection<Binary> match(String extension) {
        return match(BinaryExtension.from(extension));
    }

    /**
     * A language whose name has no platform here, such as "VisualBasic" or "TypeScript", makes
     * fromName throw.
     */
    public static Binary fromLanguage(final Language lang) {
        return fromName(lang.getName());
    }

    /**
     * The match ignores case and checks every constant, UNKNOWN included.
     */
    public static Binary fromName(final String name) {
        for (final Binary bin : values()) {
            if (bin.getName().equalsIgnoreCase(name)) {
                return bin;
            }
        }
        throw new IllegalArgumentException(
                String.format("unsupported binary %s", name));
    }
}
