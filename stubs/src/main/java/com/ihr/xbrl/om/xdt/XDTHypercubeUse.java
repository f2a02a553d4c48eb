// Replacement for the XBRL object-model library's XDTHypercubeUse, written from this project's calls and XBRL Dimensions 1.0.
package com.ihr.xbrl.om.xdt;

import com.ihr.xbrl.om.exLinks.XBRLRelationship;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A hypercube as a primary item uses it: a has-hypercube relationship, whose xbrldt:targetRole (or own role) is where
 * the hypercube's dimensions are.
 */
public class XDTHypercubeUse {
	private final XBRLRelationship hasHypercube;

	XDTHypercubeUse(XBRLRelationship hasHypercube) {
		this.hasHypercube = hasHypercube;
	}

	/**
	 * The role in which the consecutive relationship continues: the arc's target role, or its own link's role.
	 */
	static String nextRole(XBRLRelationship r) {
		String target = r.getArc().getAttributeValue(XDTProcessor.targetRole);
		return target != null ? target : r.getExtendedLink().getRole();
	}

	/**
	 * The hypercube-dimension relationships of the hypercube in the role that follows.
	 */
	public Iterator<XDTDimensionUse> getDimensions() {
		List<XDTDimensionUse> list = new ArrayList<XDTDimensionUse>();
		String role = nextRole(hasHypercube);
		for (XBRLRelationship r : hasHypercube.getContainer().getRelationships()) {
			if (XDTProcessor.hypercube_dimension_arcrole_URI.equals(r.getArcroleURI()) && r.getFrom() == hasHypercube.getTo()
					&& role.equals(r.getExtendedLink().getRole())) {
				list.add(new XDTDimensionUse(r));
			}
		}
		return list.iterator();
	}
}
