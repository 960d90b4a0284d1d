package com.tallalin.sast.tools;

import com.milazo.common.Extension;
import com.milazo.common.Language;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Methods shared between the various tools in the {@link com.tallalin.sast.tools}
 * package.
 */
public abstract class Util {

    private Util() {
    }

    public static void printVersion() {
        try {
            Properties props = new Properties();
            // If reading the properties fails with an IOException, only the stack trace is printed
            // and no version lines appear.
            props.load(Main.class.getResourceAsStream("/git.properties"));
            Collection<String> versionMetadata = getVersionInfo(props);
            for (String data : versionMetadata) {
                System.out.println(data);
            }
            System.out.println();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the console output and the CSV export, so both show the same lines. A key missing
     * from the properties prints as "null".
     */
    public static Collection<String> getVersionInfo(final Properties props) {
        Collection<String> vi = new ArrayList<>();
        vi.add("SAST Tools Version " + props.getProperty("git.commit.id"));
        vi.add("Built on " + props.getProperty("git.build.time"));
        vi.add("Copyright (c) 2018 Example Corp. ");
        return vi;
    }

    /**
     * @param commaList comma separated glob patterns, e.g: 'test/*.py,silly-dir/**'
     * @return {@link PathMatcher}s for the (default) filesystem.
     */
    public static PathMatcher[] getExclusions(final String commaList) {
        Collection<PathMatcher> exclusions = new LinkedList<>();
        final FileSystem fs = FileSystems.getDefault();
        for (String glob : commaList.split(",")) {
            // Ensure any glob will do an exhaustive search through the directory
            if (!glob.startsWith("**")) {
                glob = "**/" + glob;
            }
            PathMatcher pathMatcher = fs.getPathMatcher("glob:" + glob);
            exclusions.add(pathMatcher);
        }
        return exclusions.toArray(new PathMatcher[0]);
    }
    
    /**
     * @param extension for which to infer the possibles languages.
     * @return list of languages for which the extension is appropriate that are
     *         included in production, or an empty list if the extension cannot
     *         be matched to any {@link Language}.
     * @see Language#match(Extension)
     * @see Language#inProduction
     */
    public static List<Language> prodLanguages(final Extension extension) {

        List<Language> langs = Language.match(extension);
        if (langs.isEmpty())
            return Collections.emptyList();
        // Match order is kept, so callers that take the first element get the first production
        // language.
        return langs.stream()
                    .filter(lang -> lang.inProduction)
                    .collect(Collectors.toList());
    }
}
