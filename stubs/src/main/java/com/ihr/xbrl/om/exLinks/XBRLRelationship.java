// Replacement for the XBRL object-model library's XBRLRelationship, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XBRLCoreProcessor;
import com.ihr.xbrl.om.XBRLValidationReport;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.util.URITools;

import java.net.URI;
import java.util.List;

import javax.xml.namespace.QName;

import net.sf.saxon.value.DoubleValue;

/**
 * A relationship: an arc of an extended link from one element to another, with its arcrole and attributes.
 */
public class XBRLRelationship {
	public static final QName orderQName = new QName("order");
	public static final QName XLINK_ARCROLE = new QName(XMLFragment.XLINK_NS, "arcrole", "xlink");
	public static final QName XLINK_FROM = new QName(XMLFragment.XLINK_NS, "from", "xlink");
	public static final QName XLINK_TO = new QName(XMLFragment.XLINK_NS, "to", "xlink");

	private final XBRLExtendedLink link;
	private final XMLFragment arc;
	private final XMLFragment from;
	private final XMLFragment to;

	/**
	 * A relationship found in a link of the DTS.
	 */
	public XBRLRelationship(XBRLExtendedLink link, XMLFragment arc, XMLFragment from, XMLFragment to) {
		this.link = link;
		this.arc = arc;
		this.from = from;
		this.to = to;
	}

	/**
	 * Writes a new relationship into the link: a locator for each end that is not a resource of the link (reusing a
	 * locator of the link to the same element when reuseLocators is set), the resources made for the link that are
	 * not attached yet, and the arc named arcName with xlink:from, xlink:to, xlink:arcrole and the attributes.
	 */
	public XBRLRelationship(XBRLExtendedLink link, QName arcName, XMLFragment from, XMLFragment to, XBRLArcroleType arcrole,
			XBRLAttribute[] attributes, boolean reuseLocators) throws XBRLValidationException {
		if (link == null || from == null || to == null || arcrole == null) {
			throw new XBRLValidationException("A relationship needs an extended link, both ends and an arcrole");
		}
		this.link = link;
		this.from = from;
		this.to = to;
		String fromLabel = labelOf(link, from, reuseLocators);
		String toLabel = labelOf(link, to, reuseLocators);
		arc = new XMLFragment(link.getContainer(), arcName);
		arc.addAttribute(XBRLExtendedLink.XLINK_TYPE, "arc");
		arc.addAttribute(XLINK_ARCROLE, arcrole.getRoleAndArcroleURI());
		arc.addAttribute(XLINK_FROM, fromLabel);
		arc.addAttribute(XLINK_TO, toLabel);
		if (attributes != null) {
			for (XBRLAttribute a : attributes) {
				arc.addAttribute(a);
			}
		}
		link.addChild(arc);
	}

	public static XBRLRelationship make(XBRLExtendedLink link, QName arcName, XMLFragment from, XMLFragment to, XBRLArcroleType arcrole,
			XBRLAttribute[] attributes, boolean reuseLocators) throws XBRLValidationException {
		return new XBRLRelationship(link, arcName, from, to, arcrole, attributes, reuseLocators);
	}

	/**
	 * The xlink:label that stands for the element in the link.
	 */
	private static String labelOf(XBRLExtendedLink link, XMLFragment end, boolean reuseLocators) throws XBRLValidationException {
		if (end instanceof XBRLResource && ((XBRLResource) end).getLink() == link) {
			((XBRLResource) end).setRawParentXBRL(link);
			return ((XBRLResource) end).getLabel();
		}
		if (reuseLocators) {
			for (XMLFragment f : link.getChildren()) {
				if (f instanceof XBRLLocator && ((XBRLLocator) f).getTarget() == end) {
					return f.getAttributeValue(XBRLExtendedLink.XLINK_LABEL);
				}
			}
		}
		URI doc = end.getDocumentURI();
		if (doc == null) {
			throw new XBRLValidationException("The element " + end + " is not in a document of the DTS, so no locator can point at it");
		}
		String id = end.getId();
		if (id == null) {
			id = XMLFragment.generateId();
			try {
				end.setId(id);
			} catch (XBRLInconsistentDTSException e) {
				throw new XBRLValidationException(e.getMessage(), e);
			}
		}
		String href = URITools.relativize(link.getDocumentURI(), doc) + "#" + id;
		XBRLLocator loc = new XBRLLocator(link.getContainer(), end, href, link.newLabel("loc_" + id));
		link.addChild(loc);
		return loc.getAttributeValue(XBRLExtendedLink.XLINK_LABEL);
	}

	public XMLFragment getFrom() {
		return from;
	}

	public XMLFragment getTo() {
		return to;
	}

	/**
	 * The arc element.
	 */
	public XMLFragment getArc() {
		return arc;
	}

	public XBRLExtendedLink getExtendedLink() {
		return link;
	}

	public DTSContainer getContainer() {
		return link.getContainer();
	}

	public String getArcroleURI() {
		return arc.getAttributeValue(XLINK_ARCROLE);
	}

	/**
	 * The arcrole type of the DTS for the arc's arcrole; a virtual one when the DTS defines none.
	 */
	public XBRLArcroleType getArcroleType() {
		List<XBRLArcroleType> list = getContainer().getArcroleType(getArcroleURI());
		if (!list.isEmpty()) {
			return list.get(0);
		}
		XBRLArcroleType t = XBRLArcroleType.make(getContainer());
		t.setRoleAndArcroleURI(getArcroleURI());
		t.setVirtual(true);
		return t;
	}

	/**
	 * The base set of the relationship: the link's element name and role.
	 */
	public DTSBase getBase() {
		XBRLRoleType role = link.getRoleType();
		if (role == null) {
			role = XBRLRoleType.make(getContainer());
			role.setRoleAndArcroleURI(link.getRole());
			role.setVirtual(true);
		}
		return new DTSBase(link.getNodeName(), role);
	}

	/**
	 * The order attribute (1 when absent).
	 */
	public Double getOrder() {
		String o = arc.getAttributeValue(orderQName);
		return o == null ? 1.0 : Double.valueOf(o);
	}

	/**
	 * Sets the order attribute; null leaves it as it is.
	 */
	public void setOrder(Double order) {
		if (order != null) {
			arc.addAttribute(orderQName, new DoubleValue(order));
		}
	}

	/**
	 * Checks the relationship with the processor.
	 */
	public XBRLValidationReport validate(XBRLCoreProcessor processor) {
		return processor.validate(this);
	}
}
