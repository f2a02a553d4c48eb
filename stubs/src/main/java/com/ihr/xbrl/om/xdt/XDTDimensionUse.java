// Replacement for the XBRL object-model library's XDTDimensionUse, written from this project's calls and XBRL Dimensions 1.0.
package com.ihr.xbrl.om.xdt;

import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLItem;

/**
 * A dimension as a hypercube uses it: a hypercube-dimension relationship.
 */
public class XDTDimensionUse {
	private final XBRLRelationship hypercubeDimension;

	XDTDimensionUse(XBRLRelationship hypercubeDimension) {
		this.hypercubeDimension = hypercubeDimension;
	}

	public XDTDimension getDimension() {
		return new XDTDimension((XBRLItem) hypercubeDimension.getTo());
	}
}
