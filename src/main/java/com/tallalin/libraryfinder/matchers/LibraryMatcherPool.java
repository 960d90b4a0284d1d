/*
 * Routes a library/include check to the first matcher whose language equals the library's; a
 * library whose language has no matcher never matches.
 */
package com.tallalin.libraryfinder.matchers;

import com.tallalin.libraryfinder.model.Imports;

public class LibraryMatcherPool {
    
    /**
     * EMPTY is static, so it is already set when this per-instance array is built.
     */
    private final LibraryMatcher[] matchers = new LibraryMatcher[] {
            EMPTY, new JsLibMatcher()
    };
    
    /**
     * Handles libraries of UNKNOWN language by rejecting every include.
     */
    public static LibraryMatcher EMPTY = new LibraryMatcher() {
        @Override public boolean isMatch(Imports.Library lib, String include) {
            return false;
        }
    
        @Override public Imports.Language getLanguage() {
            return Imports.Language.UNKNOWN;
        }
    };

    public boolean isMatch(Imports.Library lib, String include) {
        for (LibraryMatcher matcher : this.matchers) {
            if (matcher.getLanguage() == lib.getLanguage())
                return matcher.isMatch(lib, include);
        }
        return false;
    }
}
