// Replacement for the XBRL object-model library's XBRLTreeRoot, written from this project's calls.
package com.ihr.xbrl.dts;

import com.ihr.xbrl.om.XMLFragment;

/**
 * The top of a presentation tree: a concept that is a parent but no child in its network.
 */
public class XBRLTreeRoot extends XBRLTreeNode {
	XBRLTreeRoot(DTSExplorer explorer, XMLFragment concept) {
		super(explorer, concept, null);
	}
}
