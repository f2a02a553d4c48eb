// Replacement for the XBRL object-model library's CollectionArray, written from this project's calls.
package com.ihr.xbrl.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Array helpers.
 */
public final class CollectionArray {
	private CollectionArray() {
	}

	/**
	 * The elements of the array as a collection; empty for null.
	 */
	public static <T> Collection<T> asCollection(T[] array) {
		return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
	}
}
