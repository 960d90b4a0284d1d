/*
 * Contract for language-specific checks of whether an include refers to a library.
 */
package com.tallalin.libraryfinder.matchers;

import com.tallalin.libraryfinder.model.Imports;

interface LibraryMatcher {

    boolean isMatch(Imports.Library lib, String include);

    Imports.Language getLanguage();
}
