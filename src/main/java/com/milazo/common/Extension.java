/*
 * Source and configuration file extensions. Each carries its comment syntax, whether all lines or
 * only executable ones count, and flags for template files, chargeability and discoverability. The
 * shorter constructors chain to the five-argument one, filling in EXECUTABLE, non-template and
 * chargeable defaults. Lookup by raw extension or filename gives the constant or null, and
 * isDiscoverable treats unknown input as false.
 */
package com.milazo.common;

import javax.annotation.Nullable;

public enum Extension {

    java(CmtToken.C_CMT, true),
    jsp(CmtToken.XML_CMT, LineMode.EXECUTABLE, true, true, true),
    jspx(CmtToken.XML_CMT, true),
    jsf(CmtToken.XML_CMT, true),
    inc(CmtToken.XML_CMT),
    jspf(CmtToken.XML_CMT, true),
    asp(CmtToken.XML_CMT, true),
    aspx(CmtToken.XML_CMT, true),
    sln(CmtToken.XML_CMT, LineMode.ALL, false, false, true),
    cshtml(CmtToken.XML_CMT, LineMode.EXECUTABLE, true, true, true),
    cs(CmtToken.C_CMT, true),
    csproj(CmtToken.XML_CMT, LineMode.EXECUTABLE, false, false, true),
    vbhtml(CmtToken.XML_CMT, LineMode.EXECUTABLE, true, true, true),
    /**
     * VB gets only a "'" line marker and no block comment.
     */
    vb(CmtToken.from(null, null, "'"), true),
    vbproj(CmtToken.XML_CMT, LineMode.EXECUTABLE, false, false, true),
    /**
     * "//|#" is a single line token whose unquoted text works as an alternation, so either marker
     * starts a comment.
     */
    php(CmtToken.from("/*", "*/", "//|#"), true),
    phtml(CmtToken.from("/*", "*/", "//|#"), true),
    module(CmtToken.EMPTY),
    install(CmtToken.EMPTY),
    html(CmtToken.XML_CMT, LineMode.ALL, true),
    htm(CmtToken.XML_CMT, LineMode.ALL, true),
    xml(CmtToken.XML_CMT, LineMode.ALL, false, false, true),
    config(CmtToken.XML_CMT, LineMode.ALL, false),
    xmi(CmtToken.XML_CMT, LineMode.ALL, false),
    wsdd(CmtToken.XML_CMT, LineMode.ALL, false),
    json(CmtToken.EMPTY, LineMode.ALL, false, false, true),
    swift(CmtToken.C_CMT),
    m(CmtToken.C_CMT, true),
    h(CmtToken.C_CMT, LineMode.EXECUTABLE, false),
    py(CmtToken.PY_CMT, true),
    js(CmtToken.C_CMT, LineMode.EXECUTABLE, true),
    ts(CmtToken.C_CMT, LineMode.EXECUTABLE, true),
    properties(CmtToken.from(null, null, "#"), LineMode.ALL, false);

    public static enum LineMode {
        ALL,
        EXECUTABLE;
    }

    public final CmtToken cmtToken;
    public final LineMode lineMode;
    public final boolean isTemplateFile;
    public final boolean chargeable;
    public final boolean discoverable;

    /**
     * Gives EXECUTABLE mode and not discoverable, then through the three-argument constructor
     * non-template and chargeable; swift and inc are built exactly this way.
     */
    Extension(final CmtToken token) {
        this(token, LineMode.EXECUTABLE, false);
    }
    Extension() {
        this(CmtToken.EMPTY, false);
    }
    Extension(final CmtToken token, final boolean discoverable) {
        this(token, LineMode.EXECUTABLE, discoverable);
    }
    /**
     * java thus ends as C_CMT, EXECUTABLE, non-template, chargeable and discoverable. Only the
     * five-argument form can mark a template or non-chargeable file, as jsp and xml do.
     */
    Extension(final CmtToken cmtToken, final LineMode lineMode, final boolean discoverable) {
        this(cmtToken, lineMode, false, true, discoverable);
    }
    Extension(final CmtToken cmtToken, final LineMode lineMode, final boolean templateFile, final boolean chargeable, final boolean discoverable) {
        this.cmtToken = cmtToken;
        this.lineMode = lineMode;
        this.isTemplateFile = templateFile;
        this.chargeable = chargeable;
        this.discoverable = discoverable;
    }

    @Nullable
    public static Extension from(final String extension) {
        if (extension == null) {
            return null;
        }
        try {
            return valueOf(extension.toLowerCase());
        } catch (final IllegalArgumentException ex) {
            return null;
        }
    }

    @Nullable
    public static Extension fromFilename(final String name) {
        // "a.tar.JSP" gives "JSP", lowercased to jsp, and "Makefile" splits to one element and
        // returns null. The name must not be null, since it is split directly.
        final String[] split = name.split("\\.");
        if (split.length == 1) {
            return null;
        }
        return from(split[split.length - 1]);
    }

    /**
     * Null or unknown text comes back from from as null and yields false.
     */
    public static boolean isDiscoverable(final String ext) {
        final Extension extension = Extension.from(ext);
        if (extension == null) {
            return false;
        }
        return extension.discoverable;
    }

    public String dotName() {
        return new StringBuilder(".").append(name()).toString();
    }
}
