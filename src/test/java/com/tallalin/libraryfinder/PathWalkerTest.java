/*
 * Tests that PathWalker turns a directory of requirements.txt, package.json and JavaScript sources
 * into one LibInfo: the declared libraries, and the includes found in the scripts, each linked to
 * libraries by id. LibraryCalculator then turns that LibInfo into a table of usage counts. The
 * finders are also checked on their own. Every test writes its fixtures through Fixtures.write
 * into a fresh JUnit temporary directory.
 */
package com.tallalin.libraryfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallalin.libraryfinder.finders.PackageJsonLibraryFinder;
import com.tallalin.libraryfinder.finders.RequirementsTxtLibraryFinder;
import com.tallalin.libraryfinder.model.Imports;
import com.tallalin.sast.tools.Fixtures;
import com.tallalin.sast.tools.libraryfinder.LibraryCalculator;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathWalkerTest {

    @TempDir Path dir;

    @Test void linksIncludesToMatchingJavaScriptLibraries() throws IOException {
        Fixtures.write(dir, "requirements.txt", "react==1.0\n");
        Fixtures.write(dir, "package.json", "{\"dependencies\": {\"react\": \"16\", \"lodash\": \"4\"}}");
        Fixtures.write(dir, "a.js", "const r = require(\"react\");\nimport './lib/react-dom.js';\n");
        Fixtures.write(dir, "src/b.js", "import {\n  x\n} from 'react-dom.js';\nimport y from \"left-pad\";\n");

        // With an empty matcher array every fixture file is walked, including the nested src/b.js.
        Imports.LibInfo info = new PathWalker(new PathMatcher[0]).walk(dir);

        // Ids follow the walk order, so they are named by library here.
        Map<Integer, String> libraries = new HashMap<>();
        for (Imports.Library lib : info.getLibrariesList())
            libraries.put(lib.getId(), lib.getName() + "/" + lib.getLanguage());
        // The three declared libraries, lodash, react for JavaScript and react for Python, get ids
        // 1 to 3 with no gaps.
        assertEquals(Arrays.asList(1, 2, 3), libraries.keySet().stream().sorted().collect(Collectors.toList()));
        String b = Path.of("src", "b.js").toString();
        // Includes come sorted by name. './lib/react-dom.js' and 'react-dom.js' merge into one
        // include with both sources. The multi-line import in b.js is still found. left-pad links
        // to nothing, and react links only to the JavaScript react, never the Python one.
        assertEquals(Arrays.asList("left-pad [" + b + "] []", "react [a.js] [react/JAVASCRIPT]",
                        "react-dom.js [a.js, " + b + "] [react/JAVASCRIPT]"),
                info.getIncludesList().stream()
                    .map(in -> in.getName() + " " + in.getSourcesList() + " "
                            + in.getLibraryIdsList().stream().map(libraries::get).collect(Collectors.toList()))
                    .collect(Collectors.toList()));

        // The usage count for JavaScript react is 3: one source for the "react" include plus two
        // for "react-dom.js". Rows are sorted because their order follows the walk.
        assertEquals(Arrays.asList("lodash JAVASCRIPT 0", "react JAVASCRIPT 3", "react PYTHON 0"),
                Arrays.stream(new LibraryCalculator().calcTable(info))
                      .map(row -> row[0] + " " + row[2] + " " + row[3]).sorted().collect(Collectors.toList()));
    }

    /**
     * Versions are kept as written, with the operator included and empty when absent. Dependencies
     * come before devDependencies, and the package's own "name" field is not listed.
     */
    @Test void findersReadNamesAndVersionsAsWritten() throws IOException {
        Path requirements = Fixtures.write(dir, "requirements.txt", "django>=1.11\nflask\n");
        assertEquals(Arrays.asList("django >=1.11", "flask "), new RequirementsTxtLibraryFinder().find(requirements)
                .stream().map(lib -> lib.getName() + " " + lib.getVersion()).collect(Collectors.toList()));

        Path packageJson = Fixtures.write(dir, "web/package.json",
                "{\"name\": \"app\", \"dependencies\": {\"react\": \"^16.0.0\"}, \"devDependencies\": {\"mocha\": \"~5.0\"}}");
        assertEquals(Arrays.asList("react ^16.0.0", "mocha ~5.0"), new PackageJsonLibraryFinder().find(packageJson)
                .stream().map(lib -> lib.getName() + " " + lib.getVersion()).collect(Collectors.toList()));
    }
}
