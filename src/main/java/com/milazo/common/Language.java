/*
 * Languages, each with a display name, the file extensions associated with it, and an
 * in-production flag. One extension can belong to several languages (xml belongs to JAVA, CSHARP
 * and VISUALBASIC), so match returns every language that lists it. fromName resolves a display
 * name through an explicit chain of comparisons rather than by scanning all constants.
 */
package com.milazo.common;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public enum Language {

    JAVA("Java", Extension.java, Extension.jsp, Extension.jspx, Extension.jsf, Extension.inc, Extension.jspf, Extension.properties, Extension.xml, Extension.xmi, Extension.wsdd),
    CSHARP("CSharp", Extension.cs, Extension.xml, Extension.config, Extension.json, Extension.cshtml, Extension.csproj, Extension.sln),
    VISUALBASIC("VisualBasic", false, Extension.vb, Extension.xml, Extension.config, Extension.json, Extension.vbhtml, Extension.vbproj, Extension.sln),
    PHP("PHP", Extension.php, Extension.phtml, Extension.module, Extension.inc, Extension.install),
    JAVASCRIPT("JavaScript", Extension.js, Extension.jsp, Extension.jspx, Extension.asp, Extension.aspx, Extension.cshtml, Extension.html, Extension.htm, Extension.php, Extension.phtml, Extension.jsf, Extension.inc, Extension.jspf, Extension.properties),
    TYPESCRIPT("TypeScript", Extension.ts, Extension.html, Extension.htm),
    PYTHON("Python", Extension.py),
    RUBY("Ruby"),
    CPP("C/C++"),
    OBJC("Objective-C", Extension.m, Extension.h),
    YAML("YAML"),
    SWIFT("Swift", false, Extension.swift),
    UNKNOWN("Unknown");

    public final Extension[] extensions;
    public final String name;
    public final boolean inProduction;

    Language() {
        this("");
    }
    /**
     * This constructor marks the language as in production. Constants given only a name use the
     * single-argument constructor instead, so they are not in production and have no extensions:
     * RUBY, CPP, YAML and UNKNOWN.
     */
    Language(final String name, final Extension... extensions) {
        this.name = name;
        this.inProduction = true;
        this.extensions = extensions;
    }
    /**
     * Lets a language keep its extensions while inProduction is false, as VISUALBASIC and SWIFT
     * do.
     */
    Language(final String name, final boolean inProduction, final Extension... extensions) {
        this.name = name;
        this.inProduction = inProduction;
        this.extensions = extensions;
    }
    Language(final String name) {
        this(name, false, new Extension[0]);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Results follow declaration order, and the break keeps each language once. html gives
     * JAVASCRIPT then TYPESCRIPT, inc gives JAVA, PHP and JAVASCRIPT, and null gives an empty
     * list.
     */
    public static List<Language> match(final Extension extension) {
        final List<Language> languages = new LinkedList<>();
        for (final Language language : values()) {
            for (final Extension langExt : language.extensions) {
                if (extension == langExt) {
                    languages.add(language);
                    break;
                }
            }
        }
        return languages;
    }

    /**
     * Unknown text becomes a null Extension and so an empty result.
     */
    public static Collection<Language> match(String extension) {
        return match(Extension.from(extension));
    }

    /**
     * Comparison ignores case, and only the nine constants tested below resolve. "VisualBasic",
     * "TypeScript", "YAML" and "Unknown" reach the final branch and throw
     * IllegalArgumentException.
     */
    public static Language fromName(final String name) {
        final Language language;
        if (JAVA.getName().equalsIgnoreCase(name)) {
            language = JAVA;
        } else if (CSHARP.getName().equalsIgnoreCase(name)) {
            language = CSHARP;
        } else if (PHP.getName().equalsIgnoreCase(name)) {
            language = PHP;
        } else if (JAVASCRIPT.getName().equalsIgnoreCase(name)) {
            language = JAVASCRIPT;
        } else if (PYTHON.getName().equalsIgnoreCase(name)) {
            language = PYTHON;
        } else if (RUBY.getName().equalsIgnoreCase(name)) {
            language = RUBY;
        } else if (CPP.getName().equalsIgnoreCase(name)) {
            language = CPP;
        } else if (OBJC.getName().equalsIgnoreCase(name)) {
            language = OBJC;
        } else if (SWIFT.getName().equalsIgnoreCase(name)) {
            language = SWIFT;
        } else {
            throw new IllegalArgumentException("unsupported language " + name);
        }
        return language;
    }
}
