// Replacement for the XBRL object-model library's GeneralIterable, written from this project's calls.
package com.ihr.xbrl.util;

import java.util.Iterator;

/**
 * Lets an iterator be walked by a for-each loop (once).
 */
public final class GeneralIterable<T> implements Iterable<T> {
	private final Iterator<T> iterator;

	private GeneralIterable(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	public static <T> GeneralIterable<T> asIterator(Iterator<T> iterator) {
		return new GeneralIterable<T>(iterator);
	}

	@Override
	public Iterator<T> iterator() {
		return iterator;
	}
}
