// Replacement for the XBRL object-model library's built-in knowledge of the standard XBRL documents, written from
// this project's calls and the public XBRL specifications. Standard documents are never downloaded.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.taxonomy.AbstractRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.om.taxonomy.XBRLTuple;
import com.ihr.xbrl.om.taxonomy.XBRLUsedOn;
import com.ihr.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A small table of the standard schemas (their namespaces, usual prefixes, imports, the element declarations, item
 * types, roles and arcroles that this project names) and of the roles and arcroles that XBRL 2.1 defines itself.
 */
final class StandardDocuments {
	private StandardDocuments() {
	}

	private static final String X = "http://www.xbrl.org/";
	private static final String SEVERITIES = X + "2016/severities.xml";
	private static final String LINK = "link:labelLink link:referenceLink link:presentationLink link:calculationLink link:definitionLink link:footnoteLink gen:link";

	/** prefix, namespace: the well-known prefixes. */
	private static final String[][] PREFIXES = { { "xml", XMLFragment.XML_NS }, { "xs", "http://www.w3.org/2001/XMLSchema" },
			{ "xsd", "http://www.w3.org/2001/XMLSchema" }, { "xsi", "http://www.w3.org/2001/XMLSchema-instance" },
			{ "xlink", XMLFragment.XLINK_NS }, { "xl", "http://www.xbrl.org/2003/XLink" }, { "link", "http://www.xbrl.org/2003/linkbase" },
			{ "xbrli", "http://www.xbrl.org/2003/instance" }, { "xbrldt", "http://xbrl.org/2005/xbrldt" },
			{ "xbrldi", "http://xbrl.org/2006/xbrldi" }, { "iso4217", "http://www.xbrl.org/2003/iso4217" },
			{ "gen", "http://xbrl.org/2008/generic" }, { "label", "http://xbrl.org/2008/label" },
			{ "reference", "http://xbrl.org/2008/reference" }, { "variable", "http://xbrl.org/2008/variable" },
			{ "formula", "http://xbrl.org/2008/formula" }, { "va", "http://xbrl.org/2008/assertion/value" },
			{ "ea", "http://xbrl.org/2008/assertion/existence" }, { "ca", "http://xbrl.org/2008/assertion/consistency" },
			{ "validation", "http://xbrl.org/2008/validation" }, { "msg", "http://xbrl.org/2010/message" },
			{ "cfi", "http://xbrl.org/2010/custom-function" }, { "table", "http://xbrl.org/2014/table" },
			{ "cf", "http://xbrl.org/2008/filter/concept" }, { "bf", "http://xbrl.org/2008/filter/boolean" },
			{ "df", "http://xbrl.org/2008/filter/dimension" }, { "ef", "http://xbrl.org/2008/filter/entity" },
			{ "gf", "http://xbrl.org/2008/filter/general" }, { "mf", "http://xbrl.org/2008/filter/match" },
			{ "pf", "http://xbrl.org/2008/filter/period" }, { "rf", "http://xbrl.org/2008/filter/relative" },
			{ "ssf", "http://xbrl.org/2008/filter/segment-scenario" }, { "tf", "http://xbrl.org/2008/filter/tuple" },
			{ "uf", "http://xbrl.org/2008/filter/unit" }, { "vf", "http://xbrl.org/2008/filter/value" },
			{ "acf", "http://xbrl.org/2010/filter/aspect-cover" }, { "crf", "http://xbrl.org/2010/filter/concept-relation" },
			{ "sev", "http://xbrl.org/2016/assertion-severity" }, { "fn", "http://www.w3.org/2005/xpath-functions" },
			{ "xfi", "http://www.xbrl.org/2008/function/instance" }, { "tp", "http://xbrl.org/2016/taxonomy-package" } };

	private static final String ITEM_TYPES = "decimal float double monetary shares pure fraction integer nonPositiveInteger negativeInteger long int short byte"
			+ " nonNegativeInteger unsignedLong unsignedInt unsignedShort unsignedByte positiveInteger string boolean hexBinary base64Binary anyURI QName"
			+ " duration dateTime time date gYearMonth gYear gMonthDay gDay gMonth normalizedString token language Name NCName";

	/**
	 * The standard schemas: location, namespace, prefix, imports, element declarations
	 * (name/substitutionGroup/periodType, abstract ones), type names, role types (uri[#id] usedOn…; …, the id being by
	 * default the last segment of the uri) and arcrole types
	 * (uri cyclesAllowed usedOn…; …).
	 */
	private static final String[][] SCHEMAS = {
			{ X + "2003/xbrl-instance-2003-12-31.xsd", "http://www.xbrl.org/2003/instance", "xbrli", X + "2003/xbrl-linkbase-2003-12-31.xsd",
					"item// tuple//", ITEM_TYPES.replace(" ", "ItemType ") + "ItemType", "", "" },
			{ X + "2003/xbrl-linkbase-2003-12-31.xsd", "http://www.xbrl.org/2003/linkbase", "link",
					X + "2003/xl-2003-12-31.xsd " + X + "2003/xlink-2003-12-31.xsd", "part//", "", "", "" },
			{ X + "2003/xl-2003-12-31.xsd", "http://www.xbrl.org/2003/XLink", "xl", "", "", "", "", "" },
			{ X + "2003/xlink-2003-12-31.xsd", XMLFragment.XLINK_NS, "xlink", "", "", "", "", "" },
			{ X + "2005/xbrldt-2005.xsd", "http://xbrl.org/2005/xbrldt", "xbrldt", X + "2003/xbrl-instance-2003-12-31.xsd",
					"hypercubeItem/xbrli:item/duration dimensionItem/xbrli:item/duration", "", "",
					"http://xbrl.org/int/dim/arcrole/all any link:definitionArc; http://xbrl.org/int/dim/arcrole/notAll any link:definitionArc;"
							+ " http://xbrl.org/int/dim/arcrole/hypercube-dimension none link:definitionArc;"
							+ " http://xbrl.org/int/dim/arcrole/dimension-domain none link:definitionArc;"
							+ " http://xbrl.org/int/dim/arcrole/domain-member undirected link:definitionArc;"
							+ " http://xbrl.org/int/dim/arcrole/dimension-default none link:definitionArc" },
			{ X + "2008/generic-link.xsd", "http://xbrl.org/2008/generic", "gen", X + "2003/xbrl-linkbase-2003-12-31.xsd", "", "",
					"http://www.xbrl.org/2008/role/link#standard-link-role gen:link", "" },
			{ X + "2008/generic-label.xsd", "http://xbrl.org/2008/label", "label", X + "2008/generic-link.xsd", "", "",
					"http://www.xbrl.org/2008/role/label#standard-label label:label; http://www.xbrl.org/2008/role/terseLabel label:label;"
							+ " http://www.xbrl.org/2008/role/verboseLabel label:label; http://www.xbrl.org/2008/role/documentation label:label",
					"http://xbrl.org/arcrole/2008/element-label none gen:arc" },
			{ X + "2008/generic-reference.xsd", "http://xbrl.org/2008/reference", "reference", X + "2008/generic-link.xsd", "", "",
					"http://www.xbrl.org/2008/role/reference#standard-reference reference:reference", "http://xbrl.org/arcrole/2008/element-reference none gen:arc" },
			{ X + "2008/variable.xsd", "http://xbrl.org/2008/variable", "variable", X + "2008/generic-link.xsd", "", "", "",
					"http://xbrl.org/arcrole/2008/variable-set any variable:variableArc; http://xbrl.org/arcrole/2008/variable-filter any variable:variableFilterArc;"
							+ " http://xbrl.org/arcrole/2008/variable-set-filter any variable:variableSetFilterArc;"
							+ " http://xbrl.org/arcrole/2008/variable-set-precondition any gen:arc; http://xbrl.org/arcrole/2008/equality-definition any gen:arc" },
			{ X + "2008/formula.xsd", "http://xbrl.org/2008/formula", "formula", X + "2008/variable.xsd", "", "", "", "" },
			{ X + "2008/value-assertion.xsd", "http://xbrl.org/2008/assertion/value", "va", X + "2008/variable.xsd", "", "", "", "" },
			{ X + "2008/existence-assertion.xsd", "http://xbrl.org/2008/assertion/existence", "ea", X + "2008/variable.xsd", "", "", "", "" },
			{ X + "2008/consistency-assertion.xsd", "http://xbrl.org/2008/assertion/consistency", "ca", X + "2008/formula.xsd", "", "", "",
					"http://xbrl.org/arcrole/2008/consistency-assertion-formula any gen:arc;"
							+ " http://xbrl.org/arcrole/2008/consistency-assertion-parameter none variable:variableArc" },
			{ X + "2008/validation.xsd", "http://xbrl.org/2008/validation", "validation", X + "2008/generic-link.xsd", "", "", "",
					"http://xbrl.org/arcrole/2008/assertion-set any gen:arc" },
			{ X + "2008/boolean-filter.xsd", "http://xbrl.org/2008/filter/boolean", "bf", X + "2008/variable.xsd", "", "", "",
					"http://xbrl.org/arcrole/2008/boolean-filter any variable:variableFilterArc" },
			{ X + "2010/generic-message.xsd", "http://xbrl.org/2010/message", "msg", X + "2008/generic-link.xsd", "", "",
					"http://www.xbrl.org/2010/role/message#standard-message msg:message; http://www.xbrl.org/2010/role/verboseMessage msg:message", "" },
			{ X + "2010/validation-message.xsd", "http://xbrl.org/2010/message/validation", "valm", X + "2010/generic-message.xsd", "", "", "",
					"http://xbrl.org/arcrole/2010/assertion-satisfied-message any gen:arc; http://xbrl.org/arcrole/2010/assertion-unsatisfied-message any gen:arc" },
			{ X + "2010/custom-function-implementation.xsd", "http://xbrl.org/2010/custom-function", "cfi", X + "2008/variable.xsd", "", "", "",
					"http://xbrl.org/arcrole/2010/function-implementation none gen:arc" },
			{ X + "2014/table.xsd", "http://xbrl.org/2014/table", "table", X + "2008/variable.xsd", "", "", "",
					"http://xbrl.org/arcrole/2014/table-breakdown none table:tableBreakdownArc; http://xbrl.org/arcrole/2014/breakdown-tree none table:breakdownTreeArc;"
							+ " http://xbrl.org/arcrole/2014/definition-node-subtree none table:definitionNodeSubtreeArc;"
							+ " http://xbrl.org/arcrole/2014/table-filter none table:tableFilterArc; http://xbrl.org/arcrole/2014/table-parameter none table:tableParameterArc;"
							+ " http://xbrl.org/arcrole/2014/aspect-node-filter none table:aspectNodeFilterArc" },
			{ X + "2016/assertion-severity.xsd", "http://xbrl.org/2016/assertion-severity", "sev", X + "2008/generic-link.xsd", "ok// warning// error//",
					"", "", "http://xbrl.org/arcrole/2016/assertion-unsatisfied-severity none gen:arc" },
			{ X + "lrr/role/negated-2009-12-16.xsd", "http://www.xbrl.org/2009/role/negated", "neg", "", "", "",
					"http://www.xbrl.org/2009/role/negatedLabel link:label; http://www.xbrl.org/2009/role/negatedPeriodEndLabel link:label;"
							+ " http://www.xbrl.org/2009/role/negatedPeriodStartLabel link:label; http://www.xbrl.org/2009/role/negatedTotalLabel link:label;"
							+ " http://www.xbrl.org/2009/role/negatedNetLabel link:label; http://www.xbrl.org/2009/role/negatedTerseLabel link:label",
					"" } };

	/** XBRL 2.1 roles: uri usedOn…; … */
	private static final String STATIC_ROLES = "http://www.xbrl.org/2003/role/link " + LINK + "; http://www.xbrl.org/2003/role/footnote link:footnote"
			+ labelRoles("label terseLabel verboseLabel positiveLabel positiveTerseLabel positiveVerboseLabel negativeLabel negativeTerseLabel"
					+ " negativeVerboseLabel zeroLabel zeroTerseLabel zeroVerboseLabel totalLabel periodStartLabel periodEndLabel documentation"
					+ " definitionGuidance disclosureGuidance presentationGuidance measurementGuidance commentaryGuidance exampleGuidance", "link:label")
			+ labelRoles("reference definitionRef disclosureRef mandatoryDisclosureRef recommendedDisclosureRef unspecifiedDisclosureRef"
					+ " presentationRef measurementRef commentaryRef exampleRef", "link:reference");

	/** XBRL 2.1 arcroles: uri cyclesAllowed usedOn; … */
	private static final String STATIC_ARCROLES = X + "2003/arcrole/fact-footnote none link:footnoteArc; " + X
			+ "2003/arcrole/concept-label none link:labelArc; " + X + "2003/arcrole/concept-reference none link:referenceArc; " + X
			+ "2003/arcrole/parent-child undirected link:presentationArc; " + X + "2003/arcrole/summation-item any link:calculationArc; " + X
			+ "2003/arcrole/general-special undirected link:definitionArc; " + X + "2003/arcrole/essence-alias undirected link:definitionArc; " + X
			+ "2003/arcrole/similar-tuples any link:definitionArc; " + X + "2003/arcrole/requires-element any link:definitionArc";

	private static String labelRoles(String names, String usedOn) {
		StringBuilder sb = new StringBuilder();
		for (String n : names.split(" ")) {
			sb.append("; http://www.xbrl.org/2003/role/").append(n).append(' ').append(usedOn);
		}
		return sb.toString();
	}

	static String namespaceOfPrefix(String prefix) {
		for (String[] p : PREFIXES) {
			if (p[0].equals(prefix)) {
				return p[1];
			}
		}
		return null;
	}

	static String usualPrefix(String namespace) {
		for (String[] p : PREFIXES) {
			if (p[1].equals(namespace)) {
				return p[0];
			}
		}
		return null;
	}

	private static String[] schema(URI uri) {
		for (String[] s : SCHEMAS) {
			if (s[0].equals(uri.toString())) {
				return s;
			}
		}
		return null;
	}

	static boolean isStandard(URI uri) {
		return schema(uri) != null || SEVERITIES.equals(uri.toString());
	}

	/**
	 * The standard schema at the URI, built from the table (or the severities linkbase); null for a URI the table does
	 * not hold.
	 */
	static XBRLDocument build(DTSContainer dts, URI uri) {
		if (SEVERITIES.equals(uri.toString())) {
			return severities(dts, uri);
		}
		String[] s = schema(uri);
		if (s == null) {
			return null;
		}
		XBRLTaxonomy tx = new XBRLTaxonomy(dts, true);
		try {
			tx.setURI(uri);
		} catch (Exception e) {
			return dts.getTaxonomyByURI(uri);
		}
		tx.setTargetNamespace(s[1]);
		XMLFragment root = tx.getDocumentRootNode();
		root.addNamespace(s[2], s[1]);
		root.addNamespace("xbrli", "http://www.xbrl.org/2003/instance");
		for (String imp : words(s[3], " ")) {
			com.ihr.xbrl.om.taxonomy.XBRLImport.make(tx, schema(URI.create(imp))[1], imp);
		}
		for (String el : words(s[4], " ")) {
			String[] f = el.split("/", -1);
			QName sg = f[1].isEmpty() ? null : new QName("http://www.xbrl.org/2003/instance", f[1].substring(6), "xbrli");
			XMLElementDefinition e = sg != null ? new XBRLItem(dts) : "tuple".equals(f[0]) ? new XBRLTuple(dts) : new XMLElementDefinition(dts);
			e.addAttribute("name", f[0]);
			e.addAttribute("id", s[2] + "_" + f[0]);
			if (sg != null) {
				e.addAttribute("substitutionGroup", sg);
			}
			e.addAttribute("abstract", "true");
			if (!f[2].isEmpty()) {
				e.addAttribute(new QName("http://www.xbrl.org/2003/instance", "periodType", "xbrli"), f[2]);
			}
			root.addChild(e);
		}
		for (String t : words(s[5], " ")) {
			XBRLXSDTypeDefinition def = new XBRLXSDTypeDefinition(dts);
			def.setNodeName(new QName(XBRLTaxonomy.XS_NS, "complexType", "xs"));
			def.addAttribute("name", t);
			root.addChild(def);
		}
		for (AbstractRoleType t : types(dts, s[6], false)) {
			root.addChild(t);
		}
		for (AbstractRoleType t : types(dts, s[7], true)) {
			root.addChild(t);
		}
		return tx;
	}

	/**
	 * The severities linkbase of Assertion Severity 1.0: a generic link (XBRL 2.1 link role) holding one resource per
	 * severity element of assertion-severity.xsd (sev:ok, sev:warning, sev:error), its id being its name.
	 */
	private static XBRLLinkbase severities(DTSContainer dts, URI uri) {
		XBRLLinkbase lb = new XBRLLinkbase(dts, true);
		try {
			lb.setURI(uri);
		} catch (Exception e) {
			return dts.getLinkbaseByURI(uri);
		}
		String[] s = schema(URI.create(X + "2016/assertion-severity.xsd"));
		lb.getDocumentRootNode().addNamespace(s[2], s[1]);
		GenericLinkbase link = new GenericLinkbase(lb, dts.getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/link"));
		for (String el : words(s[4], " ")) {
			String name = el.substring(0, el.indexOf('/'));
			new XBRLResource(link, new QName(s[1], name, s[2]), true).addAttribute("id", name);
		}
		return lb;
	}

	/**
	 * The roles XBRL 2.1 defines itself, as virtual role types of the container.
	 */
	static List<XBRLRoleType> staticRoles(DTSContainer dts) {
		List<XBRLRoleType> list = new ArrayList<XBRLRoleType>();
		for (AbstractRoleType t : types(dts, STATIC_ROLES, false)) {
			t.setVirtual(true);
			list.add((XBRLRoleType) t);
		}
		return list;
	}

	/**
	 * The arcroles XBRL 2.1 defines itself, as virtual arcrole types of the container.
	 */
	static List<XBRLArcroleType> staticArcroles(DTSContainer dts) {
		List<XBRLArcroleType> list = new ArrayList<XBRLArcroleType>();
		for (AbstractRoleType t : types(dts, STATIC_ARCROLES, true)) {
			t.setVirtual(true);
			list.add((XBRLArcroleType) t);
		}
		return list;
	}

	private static List<AbstractRoleType> types(DTSContainer dts, String table, boolean arcroles) {
		List<AbstractRoleType> list = new ArrayList<AbstractRoleType>();
		for (String entry : words(table, ";")) {
			String[] f = entry.trim().split(" ");
			AbstractRoleType t = arcroles ? new XBRLArcroleType(dts) : new XBRLRoleType(dts);
			String[] uriAndId = f[0].split("#");
			t.setRoleAndArcroleURI(uriAndId[0]);
			t.addAttribute("id", uriAndId.length > 1 ? uriAndId[1] : f[0].substring(f[0].lastIndexOf('/') + 1));
			int first = 1;
			if (arcroles) {
				((XBRLArcroleType) t).setCyclesAllowed(XBRLArcroleType.getCyclesAllowed(f[1]));
				first = 2;
			}
			for (int i = first; i < f.length; i++) {
				String[] qn = f[i].split(":");
				XBRLUsedOn.make(t, new QName(namespaceOfPrefix(qn[0]), qn[1], qn[0]));
			}
			list.add(t);
		}
		return list;
	}

	private static List<String> words(String text, String separator) {
		List<String> list = new ArrayList<String>();
		for (String w : text.split(separator)) {
			if (!w.trim().isEmpty()) {
				list.add(w.trim());
			}
		}
		return list;
	}
}
