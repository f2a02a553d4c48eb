// Replacement for the XBRL object-model library's TableHeader, written from this project's calls.
package com.ihr.xbrl.dts;

import java.util.ArrayList;
import java.util.List;

/**
 * The headings of a header by level: level 0 holds the root, each further level the headings one step below.
 */
public class TableHeader {
	private final List<List<ConceptHeader>> levels = new ArrayList<List<ConceptHeader>>();

	public TableHeader(ConceptHeader root) {
		add(root, 0);
	}

	private void add(ConceptHeader h, int level) {
		if (levels.size() == level) {
			levels.add(new ArrayList<ConceptHeader>());
		}
		levels.get(level).add(h);
		for (ConceptHeader c : h.getChildren()) {
			add(c, level + 1);
		}
	}

	public int getLevels() {
		return levels.size();
	}

	/**
	 * The headings of the level, in position order.
	 */
	public List<ConceptHeader> getLevel(int level) {
		return levels.get(level);
	}
}
