// Replacement for the XBRL object-model library's XDTPrimaryItem, written from this project's calls and XBRL Dimensions 1.0.
package com.ihr.xbrl.om.xdt;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.DTSBase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A primary item: an item with has-hypercube (all, notAll) relationships of its own or inherited from its domain-member
 * ancestors in the same base.
 */
public class XDTPrimaryItem {
	private final XBRLItem item;

	XDTPrimaryItem(XBRLItem item) {
		this.item = item;
	}

	public XBRLItem getItem() {
		return item;
	}

	private static boolean isHasHypercube(XBRLRelationship r) {
		return XDTProcessor.all_arcrole_URI.equals(r.getArcroleURI()) || XDTProcessor.notAll_arcrole_URI.equals(r.getArcroleURI());
	}

	/**
	 * The has-hypercube relationships of this item and of its domain-member ancestors in the base (every base when
	 * base is null).
	 */
	private List<XBRLRelationship> hasHypercubes(DTSBase base) {
		List<XBRLRelationship> all = item.getContainer().getRelationships();
		List<XBRLRelationship> list = new ArrayList<XBRLRelationship>();
		Set<XMLFragment> items = new LinkedHashSet<XMLFragment>();
		items.add(item);
		for (boolean grew = true; grew;) {
			grew = false;
			for (XBRLRelationship r : all) {
				if (XDTProcessor.domain_member_arcrole_URI.equals(r.getArcroleURI()) && items.contains(r.getTo())
						&& (base == null || base.contains(r)) && items.add(r.getFrom())) {
					grew = true;
				}
			}
		}
		for (XBRLRelationship r : all) {
			if (isHasHypercube(r) && items.contains(r.getFrom()) && (base == null || base.contains(r))) {
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * The bases in which this item has hypercubes.
	 */
	public Iterator<DTSBase> getBases() {
		Set<DTSBase> set = new LinkedHashSet<DTSBase>();
		for (XBRLRelationship r : hasHypercubes(null)) {
			set.add(r.getBase());
		}
		return set.iterator();
	}

	/**
	 * The hypercubes of this item in the base.
	 */
	public Iterator<XDTHypercubeUse> getHypercubes(DTSBase base) {
		List<XDTHypercubeUse> list = new ArrayList<XDTHypercubeUse>();
		for (XBRLRelationship r : hasHypercubes(base)) {
			list.add(new XDTHypercubeUse(r));
		}
		return list.iterator();
	}
}
