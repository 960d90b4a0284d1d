/*
 * Builds the tool list Main uses and sorts it with Tool.compareTo, which sets the row order of the
 * usage table.
 */
package com.tallalin.sast.tools;

import com.google.common.collect.Lists;
import com.tallalin.sast.tools.cloc.Cloc;
import com.tallalin.sast.tools.libraryfinder.LibraryFinder;

import java.util.Collections;
import java.util.List;

final class ToolFactory {

    static List<Tool> createTools() {
        List<Tool> tools = Lists.newArrayList(new Cloc(), new LibraryFinder());
        Collections.sort(tools);
        return tools;
    }
}
