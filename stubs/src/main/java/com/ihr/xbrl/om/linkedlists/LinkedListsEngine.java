// Replacement for the XBRL object-model library's LinkedListsEngine, written from this project's calls.
package com.ihr.xbrl.om.linkedlists;

import javax.xml.namespace.QName;

/**
 * The names of linked lists (http://www.reportingstandard.com/2014/LinkedLists): the filter attribute of a linked list
 * arc, holding the regular expression that selects the contexts the arc applies to.
 */
public class LinkedListsEngine {
	/** The (unqualified) filter attribute. */
	public static final QName filter = new QName("filter");
}
