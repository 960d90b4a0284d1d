package com.tallalin.libraryfinder.matchers;

import com.google.common.base.Preconditions;
import com.tallalin.libraryfinder.model.Imports;

/**
 * <code>JsLibMatcher</code> determines if a JavaScript library dependency
 * matches a file included in a js file.
 */
public class JsLibMatcher implements LibraryMatcher {

    /**
     * @param lib dependency in package.json
     * @param include filename included in a js file
     * @return true if the include starts with the dependency's name, ignoring case
     */
    @Override public boolean isMatch(Imports.Library lib, String include) {
        // Callers must pass only JavaScript libraries, as LibraryMatcherPool does. This check runs
        // only when assertions are enabled.
        assert lib.getLanguage() == getLanguage();
        include = Preconditions.checkNotNull(include).toLowerCase();
        String name = Preconditions.checkNotNull(lib.getName()).toLowerCase();
        // This is a prefix match, so a dependency "react" also matches the include "react-dom.js".
        return include.startsWith(name);
    }

    @Override public Imports.Language getLanguage() {
        return Imports.Language.JAVASCRIPT;
    }
}
