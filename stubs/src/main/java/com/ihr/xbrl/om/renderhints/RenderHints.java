// Replacement for the XBRL object-model library's RenderHints, written from this project's calls.
package com.ihr.xbrl.om.renderhints;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLResource;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.Int64Value;

/**
 * Rendering hints for a role (rh:renderHints in http://www.reportingstandard.com/2014/RSRenderingHints): the view
 * mode and preferred flag as attributes, an optional rh:primary child with the primary concept, and one
 * rh:dimension child per dimension placed on an axis (attributes axis and index, the dimension QName as content).
 */
public class RenderHints extends XBRLResource {
	/** The namespace of render hints. */
	public static final String RENDERHINTS_NS = "http://www.reportingstandard.com/2014/RSRenderingHints";
	/** The element of this resource. */
	public static final QName resourceName = new QName(RENDERHINTS_NS, "renderHints", "rh");
	/** The child holding the primary concept. */
	public static final QName primaryName = new QName(RENDERHINTS_NS, "primary", "rh");
	/** A child holding a dimension of an axis. */
	public static final QName dimensionName = new QName(RENDERHINTS_NS, "dimension", "rh");
	private static final QName AXIS = new QName("axis");
	private static final QName INDEX = new QName("index");

	/**
	 * A new render hint for the link, attached to it at once when attach is set.
	 */
	public RenderHints(XBRLExtendedLink link, boolean attach) {
		super(link, resourceName, attach);
	}

	/**
	 * The view mode, as its code (1 traditional, 2 dimensional, 4 form), in the viewMode attribute.
	 */
	public void setViewMode(int mode) {
		addAttribute("viewMode", Int64Value.makeIntegerValue(mode));
	}

	/**
	 * The primary concept, in the rh:primary child (the first child); null removes it.
	 */
	public void setPrimary(QName concept) {
		for (XMLFragment f : getChildren(primaryName)) {
			removeChild(f);
		}
		if (concept != null) {
			XMLFragment primary = new XMLFragment(getContainer(), primaryName);
			primary.setValue(concept);
			insertChild(0, primary);
		}
	}

	public void setPreferred(boolean preferred) {
		addAttribute("preferred", BooleanValue.get(preferred));
	}

	/**
	 * Puts the dimension at the index (from 1) of the axis (x, y or z), replacing the one that was there.
	 */
	public void setAxisDimension(String axis, int index, QName dimension) {
		if (!"x".equals(axis) && !"y".equals(axis) && !"z".equals(axis)) {
			throw new IllegalArgumentException("Unknown axis '" + axis + "': x, y or z expected");
		}
		XMLFragment entry = null;
		for (XMLFragment f : getChildren(dimensionName)) {
			if (axis.equals(f.getAttributeValue(AXIS)) && String.valueOf(index).equals(f.getAttributeValue(INDEX))) {
				entry = f;
			}
		}
		if (entry == null) {
			entry = new XMLFragment(getContainer(), dimensionName);
			entry.addAttribute(AXIS, axis);
			entry.addAttribute(INDEX, Int64Value.makeIntegerValue(index));
			addChild(entry);
		}
		entry.setValue(dimension);
	}
}
