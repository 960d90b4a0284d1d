/*
 * Scans a tree once with walkFileTree. Every file that is not excluded is offered to each finder
 * whose path pattern fits its absolute path, and every .js file is scanned for include statements.
 * Libraries collect in a list, and includes collect in a map from name to source paths. After the
 * walk, each include is paired with the ids of the libraries that the matcher pool accepts for its
 * name.
 */
package com.tallalin.libraryfinder;

import com.tallalin.libraryfinder.finders.LibraryFinder;
import com.tallalin.libraryfinder.finders.PackageJsonLibraryFinder;
import com.tallalin.libraryfinder.finders.RequirementsTxtLibraryFinder;
import com.tallalin.libraryfinder.matchers.LibraryMatcherPool;
import com.tallalin.libraryfinder.model.Imports;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Walks a directory for the libraries that its dependency files declare and the files that its
 * .js files include, and links each include to the libraries it matches.
 */
public class PathWalker {

    /**
     * require('x'), import ... from 'x' and import 'x', with either quote. The included path is
     * group 1 or group 2.
     */
    private static final Pattern INCLUDE = Pattern.compile(
            "require\\(\\s*['\"]([^'\"]+)['\"]\\s*\\)|\\bimport\\s+(?:[^'\";]+?\\s+from\\s+)?['\"]([^'\"]+)['\"]");

    private final LibraryFinder[] finders = {
            new RequirementsTxtLibraryFinder(), new PackageJsonLibraryFinder()
    };

    private final LibraryMatcherPool matcherPool = new LibraryMatcherPool();

    /**
     * Each matcher sees paths as walkFileTree builds them from root, not relative to it, so the
     * patterns must fit that form.
     */
    private final PathMatcher[] exclusions;

    public PathWalker(PathMatcher[] exclusions) {
        this.exclusions = exclusions;
    }

    /**
     * Libraries get ids from 1 up in the order they are found. Includes are ordered by name, each
     * with its sources relative to root.
     */
    public Imports.LibInfo walk(final Path root) throws IOException {
        final List<Imports.Library> libraries = new ArrayList<>();
        // The TreeMap and the TreeSets inside it give includes sorted by name and sources sorted
        // within each include.
        final Map<String, Set<String>> includes = new TreeMap<>();

        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                // Skipping here prunes the whole subtree, including root itself if root is
                // excluded.
                return isExcluded(dir) ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
            }

            @Override public FileVisitResult visitFile(Path path, BasicFileAttributes attrs)
                    throws IOException {
                // An excluded file is passed over without ending the walk.
                if (isExcluded(path))
                    return FileVisitResult.CONTINUE;
                for (LibraryFinder finder : finders) {
                    // matches() needs the whole absolute path to fit the pattern, not just part of
                    // it.
                    if (!finder.getPathRegex().matcher(path.toAbsolutePath().toString()).matches())
                        continue;
                    for (Imports.Library.Builder builder : finder.find(path)) {
                        // The id is the list size plus one, taken before the add, so ids run 1, 2,
                        // 3 in the order of discovery across all finders.
                        libraries.add(builder.setId(libraries.size() + 1)
                                             .setLanguage(finder.getLanguage())
                                             .build());
                    }
                }
                if (path.getFileName().toString().endsWith(".js")) {
                    // Sources are stored relative to root, e.g. root/web/app.js is stored as
                    // web/app.js.
                    String source = root.relativize(path).toString();
                    for (String name : findIncludes(path)) {
                        // A name included from several files collects one source per file; repeats
                        // within a single file were already merged by findIncludes.
                        includes.computeIfAbsent(name, k -> new TreeSet<>()).add(source);
                    }
                }
                return FileVisitResult.CONTINUE;
            }
        });

        Imports.LibInfo.Builder info = Imports.LibInfo.newBuilder().addAllLibraries(libraries);
        for (Map.Entry<String, Set<String>> entry : includes.entrySet()) {
            Imports.Include.Builder include = Imports.Include.newBuilder()
                                                            .setName(entry.getKey())
                                                            .addAllSources(entry.getValue());
            // Every library is checked against every include, so an include can link to several
            // ids, or to none and still be listed.
            for (Imports.Library library : libraries) {
                if (matcherPool.isMatch(library, entry.getKey()))
                    include.addLibraryIds(library.getId());
            }
            info.addIncludes(include);
        }
        return info.build();
    }

    /**
     * @return the file names that the .js file includes: the last path segment of each included
     *         path, so "./lib/react-dom.js" gives "react-dom.js".
     */
    private Set<String> findIncludes(Path path) throws IOException {
        Set<String> names = new TreeSet<>();
        // The whole file is read into memory and decoded as UTF-8; bytes that are not valid UTF-8
        // become replacement characters instead of failing.
        Matcher matcher = INCLUDE.matcher(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        while (matcher.find()) {
            // Only one group is set per match: group 1 for require, group 2 for either import
            // form.
            String included = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            // lastIndexOf gives -1 for a path with no slash, so "react" is kept whole.
            names.add(included.substring(included.lastIndexOf('/') + 1));
        }
        return names;
    }

    private boolean isExcluded(Path path) {
        // Any one matcher is enough; an empty array excludes nothing.
        for (PathMatcher exclusion : exclusions) {
            if (exclusion.matches(path))
                return true;
        }
        return false;
    }
}
