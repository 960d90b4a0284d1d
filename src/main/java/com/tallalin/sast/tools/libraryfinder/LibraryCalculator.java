/*
 * Turns a LibInfo into string rows for display, one per library in list order, with the columns of
 * HEADER. Usage counts come from calcUsages, which sums the source counts of every include that
 * lists a library's id.
 */
package com.tallalin.sast.tools.libraryfinder;

import com.tallalin.libraryfinder.model.Imports;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculates library info data.
 */
public class LibraryCalculator {

	private final String[] HEADER = new String[]{"Name", "Version", "Language", "Usages", "id"};

	public String[] getHeader() {
		return HEADER;
	}

	public String[][] calcTable(Imports.LibInfo info) {
		Map<Integer, Integer> usages = calcUsages(info.getIncludesList());
		String[][] libs = new String[info.getLibrariesCount()][];
		final List<Imports.Library> librariesList = info.getLibrariesList();
		for (int i = 0; i < librariesList.size(); i++) {
			Imports.Library lib = librariesList.get(i);
			// A library that no include refers to gets a usage of 0.
			libs[i] = new String[]{lib.getName(), lib.getVersion(), lib.getLanguage().toString(), usages.getOrDefault(lib.getId(), 0).toString(), String.valueOf(lib.getId())};
		}
		return libs;
	}

	private Map<Integer, Integer> calcUsages(List<Imports.Include> includes) {
		// Given include A with 3 sources and ids [1, 2], and include B with 2 sources and id [1],
		// id 1 maps to 5 and id 2 to 3.
		Map<Integer, Integer> usages = new HashMap<>();
		for (Imports.Include include : includes) {
			for (Integer id : include.getLibraryIdsList()) {
				Integer usage = usages.get(id);
				if (usage != null) {
					// already have at least one, add the sources count
					usages.put(id, usage + include.getSourcesCount());
				} else {
					usages.put(id, include.getSourcesCount());
				}
			}
		}
		return usages;
	}
}
