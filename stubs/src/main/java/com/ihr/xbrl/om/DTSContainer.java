// Replacement for the XBRL object-model library's DTSContainer, written from this project's calls.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLInitializationException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.DTSBase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLLocator;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.om.taxonomy.XBRLTuple;
import com.ihr.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.lic.LicenseVerificationException;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.type.SchemaException;

/**
 * The documents of one DTS by URI, with the lookups the builder needs. Local documents are read with
 * {@link DocumentReader}; standard XBRL documents are built in ({@link StandardDocuments}).
 */
public class DTSContainer {
	/** The property whose value relative URIs given to load() are resolved against. */
	public static final String XBRL_BASE = "http://www.reportingstandard.com/properties/xbrl-base";

	private final Properties properties;
	private final Map<URI, XMLDocumentURI> documents = new LinkedHashMap<URI, XMLDocumentURI>();
	private final List<URI> rootURIs = new ArrayList<URI>();
	private final List<Throwable> loadErrors = new ArrayList<Throwable>();
	private final List<XBRLRoleType> staticRoles;
	private final List<XBRLArcroleType> staticArcroles;

	protected DTSContainer(Properties properties) {
		this.properties = properties == null ? new Properties() : properties;
		this.staticRoles = StandardDocuments.staticRoles(this);
		this.staticArcroles = StandardDocuments.staticArcroles(this);
	}

	public static DTSContainer newEmptyContainer() throws LicenseVerificationException {
		return new DTSContainer(null);
	}

	public static DTSContainer newEmptyContainer(Properties properties) throws LicenseVerificationException {
		return new DTSContainer(properties);
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	/**
	 * Forgets every document.
	 */
	public void clear() {
		documents.clear();
		rootURIs.clear();
		loadErrors.clear();
	}

	// ---------------------------------------------------------------- documents

	private static URI key(URI uri) {
		if (uri == null) {
			return null;
		}
		try {
			URI n = uri.normalize();
			return new URI(n.getScheme(), n.getSchemeSpecificPart(), null);
		} catch (Exception e) {
			return uri;
		}
	}

	/**
	 * The document at the URI (its fragment aside), or null.
	 */
	public XMLDocumentURI getDocument(URI uri) {
		return documents.get(key(uri));
	}

	public boolean isDocumentInDTS(URI uri) {
		return getDocument(uri) != null;
	}

	public void addDocumentToDTS(XMLDocumentURI doc) {
		if (doc.getDocumentURI() != null && !documents.containsValue(doc)) {
			documents.put(key(doc.getDocumentURI()), doc);
		}
	}

	/**
	 * Keeps the document under its URI; another document there is refused.
	 */
	public void cachePut(XMLDocumentURI doc) throws DTSDiscoveryException {
		XMLDocumentURI other = getDocument(doc.getDocumentURI());
		if (other != null && other != doc) {
			throw new DTSDiscoveryException("Another document is already at " + doc.getDocumentURI());
		}
		addDocumentToDTS(doc);
	}

	private <T> List<T> documentsOf(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (XMLDocumentURI d : documents.values()) {
			if (type.isInstance(d)) {
				list.add(type.cast(d));
			}
		}
		return list;
	}

	public XBRLTaxonomy getTaxonomyByURI(URI uri) {
		XMLDocumentURI d = getDocument(uri);
		return d instanceof XBRLTaxonomy ? (XBRLTaxonomy) d : null;
	}

	public XBRLLinkbase getLinkbaseByURI(URI uri) {
		XMLDocumentURI d = getDocument(uri);
		return d instanceof XBRLLinkbase ? (XBRLLinkbase) d : null;
	}

	public Iterator<URI> getTaxonomyURIs() {
		List<URI> list = new ArrayList<URI>();
		for (XBRLTaxonomy t : documentsOf(XBRLTaxonomy.class)) {
			list.add(t.getDocumentURI());
		}
		return list.iterator();
	}

	public Iterator<URI> getLinkbaseURIs() {
		List<URI> list = new ArrayList<URI>();
		for (XBRLLinkbase l : documentsOf(XBRLLinkbase.class)) {
			list.add(l.getDocumentURI());
		}
		return list.iterator();
	}

	public Iterator<XBRLTaxonomy> getTaxonomyByNamespace(String namespace) {
		List<XBRLTaxonomy> list = new ArrayList<XBRLTaxonomy>();
		for (XBRLTaxonomy t : documentsOf(XBRLTaxonomy.class)) {
			if (namespace != null && namespace.equals(t.getTargetNamespace())) {
				list.add(t);
			}
		}
		return list.iterator();
	}

	/**
	 * The schemas that bind the prefix to their target namespace.
	 */
	public Iterator<XBRLTaxonomy> getTaxonomyByPrefix(String prefix) {
		List<XBRLTaxonomy> list = new ArrayList<XBRLTaxonomy>();
		for (XBRLTaxonomy t : documentsOf(XBRLTaxonomy.class)) {
			String tns = t.getTargetNamespace();
			if (tns != null && tns.equals(t.getDocumentRootNode().getNamespaces().get(prefix))) {
				list.add(t);
			}
		}
		return list.iterator();
	}

	public URI[] getRootURIs() {
		return rootURIs.toArray(new URI[rootURIs.size()]);
	}

	// ---------------------------------------------------------------- loading

	/**
	 * Resolves the URIs that documents may name: local files that exist and the built-in standard documents get a
	 * source; others none.
	 */
	public URIResolver getDTSURIResolver() {
		return (href, base) -> {
			URI uri = base == null || base.isEmpty() ? URI.create(href) : URI.create(base).resolve(href);
			if (StandardDocuments.isStandard(uri) || ("file".equals(uri.getScheme()) && new File(uri).isFile())) {
				return new StreamSource(uri.toString());
			}
			return null;
		};
	}

	/**
	 * Reads the document at the URI (from the source when given) into a new document of this container, without adding
	 * it or following its references.
	 */
	XBRLDocument read(URI uri, javax.xml.transform.Source source) throws DTSDiscoveryException {
		// A late-loaded document held under the URI (readInfoset) gives way while its content is read.
		XMLDocumentURI held = documents.remove(key(uri));
		try {
			XBRLDocument doc = StandardDocuments.build(this, uri);
			if (doc == null) {
				doc = new DocumentReader(this).read(uri, source);
			}
			return doc;
		} finally {
			if (held != null) {
				documents.put(key(uri), held);
			}
		}
	}

	/**
	 * Loads the documents and all those they refer to; the first URIs are the roots of the DTS.
	 */
	public void load(URI uri) throws DTSDiscoveryException, LicenseVerificationException {
		load(new URI[] { uri });
	}

	public void load(URI[] uris) throws DTSDiscoveryException, LicenseVerificationException {
		String base = properties.getProperty(XBRL_BASE);
		List<XMLDocumentURI> loaded = new ArrayList<XMLDocumentURI>();
		for (URI u : uris) {
			URI uri = !u.isAbsolute() && base != null ? URI.create(base.endsWith("/") ? base : base + "/").resolve(u) : u;
			rootURIs.add(uri);
			XMLDocumentURI doc = getDocument(uri);
			if (doc == null) {
				try {
					doc = read(uri, null);
				} catch (DTSDiscoveryException e) {
					loadErrors.add(e);
					throw e;
				}
				addDocumentToDTS(doc);
			}
			loaded.add(doc);
		}
		for (XMLDocumentURI doc : loaded) {
			discover(doc);
		}
	}

	/**
	 * Loads the documents the given one refers to, and theirs, until the DTS is closed.
	 */
	void discover(XMLDocumentURI start) throws DTSDiscoveryException {
		LinkedList<XMLDocumentURI> todo = new LinkedList<XMLDocumentURI>();
		Set<XMLDocumentURI> seen = new LinkedHashSet<XMLDocumentURI>();
		todo.add(start);
		while (!todo.isEmpty()) {
			XMLDocumentURI doc = todo.removeFirst();
			if (!seen.add(doc) || doc.getDocumentRootNode() == null) {
				continue;
			}
			for (URI ref : DocumentReader.references(doc)) {
				XMLDocumentURI target = getDocument(ref);
				if (target == null) {
					try {
						target = read(key(ref), null);
					} catch (DTSDiscoveryException e) {
						loadErrors.add(e);
						throw new DTSDiscoveryException("Cannot load " + ref + " referred to by " + doc.getDocumentURI(), e);
					}
					addDocumentToDTS(target);
				}
				todo.add(target);
			}
		}
	}

	/**
	 * Checks that the schema can be used by the processors: it must have been read.
	 */
	public void loadIntoConfiguration(XBRLTaxonomy tx) throws SchemaException {
		if (tx.getDocumentRootNode() == null || !isDocumentInDTS(tx.getDocumentURI())) {
			throw new SchemaException("The schema " + tx.getDocumentURI() + " is not loaded in the DTS");
		}
	}

	// ---------------------------------------------------------------- definitions

	public XMLElementDefinition getConcept(QName name) {
		if (name == null) {
			return null;
		}
		for (Iterator<XBRLTaxonomy> i = getTaxonomyByNamespace(name.getNamespaceURI()); i.hasNext();) {
			XMLElementDefinition e = i.next().getElementDefinitionByName(name.getLocalPart());
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The concepts of the DTS: its global element declarations in the substitution group of xbrli:item or xbrli:tuple,
	 * directly or through another element.
	 */
	public Iterator<XMLElementDefinition> getConcepts() {
		List<XMLElementDefinition> list = new ArrayList<XMLElementDefinition>();
		for (XBRLTaxonomy t : documentsOf(XBRLTaxonomy.class)) {
			for (XMLFragment f : t.getDocumentRootNode().getChildren()) {
				if (f instanceof XMLElementDefinition && (((XMLElementDefinition) f).isInSubstitutionGroup(XBRLItem.substitutionGroup)
						|| ((XMLElementDefinition) f).isInSubstitutionGroup(XBRLTuple.substitutionGroup))) {
					list.add((XMLElementDefinition) f);
				}
			}
		}
		return list.iterator();
	}

	public XBRLXSDTypeDefinition getTypeDefinition(QName name) {
		for (Iterator<XBRLTaxonomy> i = getTaxonomyByNamespace(name.getNamespaceURI()); i.hasNext();) {
			XBRLXSDTypeDefinition t = i.next().getGlobalTypeByName(name.getLocalPart());
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private <T extends XMLFragment> List<T> definitions(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (XBRLTaxonomy t : documentsOf(XBRLTaxonomy.class)) {
			for (XMLFragment f : t.getDocumentRootNode().getDescendantsOrSelf()) {
				if (type.isInstance(f)) {
					list.add(type.cast(f));
				}
			}
		}
		return list;
	}

	/**
	 * The role types with the URI: the XBRL 2.1 one, then those the schemas define.
	 */
	public List<XBRLRoleType> getRoleType(String uri) {
		List<XBRLRoleType> list = new ArrayList<XBRLRoleType>();
		for (XBRLRoleType t : staticRoles) {
			if (t.getRoleAndArcroleURI().equals(uri)) {
				list.add(t);
			}
		}
		for (XBRLRoleType t : definitions(XBRLRoleType.class)) {
			if (t.getRoleAndArcroleURI() != null && t.getRoleAndArcroleURI().equals(uri)) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * Every role type the schemas define, ordered by URI.
	 */
	public Iterator<XBRLRoleType> getRoleTypes() {
		return new TreeSet<XBRLRoleType>(definitions(XBRLRoleType.class)).iterator();
	}

	public XBRLRoleType getStaticRoleTypeByURI(String uri) {
		for (XBRLRoleType t : staticRoles) {
			if (t.getRoleAndArcroleURI().equals(uri)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * The arcrole types with the URI: the XBRL 2.1 one, then those the schemas define.
	 */
	public List<XBRLArcroleType> getArcroleType(String uri) {
		List<XBRLArcroleType> list = new ArrayList<XBRLArcroleType>();
		XBRLArcroleType s = getStaticArcroleTypeByURI(uri);
		if (s != null) {
			list.add(s);
		}
		for (XBRLArcroleType t : definitions(XBRLArcroleType.class)) {
			if (t.getRoleAndArcroleURI() != null && t.getRoleAndArcroleURI().equals(uri)) {
				list.add(t);
			}
		}
		return list;
	}

	public XBRLArcroleType getStaticArcroleTypeByURI(String uri) {
		for (XBRLArcroleType t : staticArcroles) {
			if (t.getRoleAndArcroleURI().equals(uri)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * True when the DTS defines the arcrole.
	 */
	public boolean isArcroleTypeUsed(String uri) {
		return !getArcroleType(uri).isEmpty();
	}

	// ---------------------------------------------------------------- links and relationships

	private List<XBRLExtendedLink> extendedLinks() {
		List<XBRLExtendedLink> list = new ArrayList<XBRLExtendedLink>();
		for (XMLDocumentURI d : documents.values()) {
			if (d.getDocumentRootNode() != null && !(d instanceof XBRLLinkbase && ((XBRLLinkbase) d).isEmbedded())) {
				for (XMLFragment f : d.getDocumentRootNode().getDescendantsOrSelf()) {
					if (f instanceof XBRLExtendedLink) {
						list.add((XBRLExtendedLink) f);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Every relationship of the DTS: each arc of each extended link, from each element its xlink:from stands for to
	 * each its xlink:to stands for.
	 */
	public List<XBRLRelationship> getRelationships() {
		List<XBRLRelationship> list = new ArrayList<XBRLRelationship>();
		for (XBRLExtendedLink link : extendedLinks()) {
			for (XMLFragment arc : link.getChildren()) {
				if ("arc".equals(arc.getAttributeValue(XBRLExtendedLink.XLINK_TYPE))) {
					String from = arc.getAttributeValue(XBRLRelationship.XLINK_FROM);
					String to = arc.getAttributeValue(XBRLRelationship.XLINK_TO);
					for (XMLFragment f : link.getLabelTargets(from == null ? "" : from)) {
						for (XMLFragment t : link.getLabelTargets(to == null ? "" : to)) {
							list.add(new XBRLRelationship(link, arc, f, t));
						}
					}
				}
			}
		}
		return list;
	}

	public DTSBase getBase(QName linkbaseType, XBRLRoleType role) {
		return new DTSBase(linkbaseType, role);
	}

	/**
	 * The roles of the extended links of this kind, ordered by URI.
	 */
	public Iterator<XBRLRoleType> getBaseRoles(QName linkbaseType) {
		TreeSet<XBRLRoleType> set = new TreeSet<XBRLRoleType>();
		for (XBRLExtendedLink l : extendedLinks()) {
			if (linkbaseType.equals(l.getNodeName()) && l.getRoleType() != null) {
				set.add(l.getRoleType());
			}
		}
		return set.iterator();
	}

	/**
	 * The xml:lang values of the resources of the DTS, sorted.
	 */
	public Iterator<String> getLanguages() {
		TreeSet<String> set = new TreeSet<String>();
		for (XBRLExtendedLink l : extendedLinks()) {
			for (Iterator<XBRLResource> i = l.getResources(); i.hasNext();) {
				String lang = i.next().getLang();
				if (lang != null) {
					set.add(lang);
				}
			}
		}
		return set.iterator();
	}

	/**
	 * A resource of the link that is s-equal to the given one, or null.
	 */
	public XBRLResource getSimilarResource(XBRLResource resource, XBRLExtendedLink link) {
		for (Iterator<XBRLResource> i = link.getResources(); i.hasNext();) {
			XBRLResource r = i.next();
			if (r != resource && r.s_equal2(resource)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The element that a href with an XPointer (document#id or document#element(/1/2)) points at.
	 */
	public XMLFragment resolveXPointer(URI href, XMLDocumentURI referrer) throws XBRLValidationException {
		XMLDocumentURI doc = getDocument(href);
		if (doc == null) {
			throw new XBRLValidationException("The document " + key(href) + " is not in the DTS");
		}
		XMLFragment f = resolveFragment(doc, href.getFragment());
		if (f == null) {
			throw new XBRLValidationException("Nothing in " + key(href) + " is at #" + href.getFragment());
		}
		return f;
	}

	/**
	 * The element of the document at the fragment identifier (an id or element(…) scheme), or null.
	 */
	public XMLFragment resolveFragment(XMLDocumentURI doc, String fragment) {
		if (fragment == null || fragment.isEmpty()) {
			return doc.getDocumentRootNode();
		}
		if (!fragment.startsWith("element(")) {
			return doc.getElementById(fragment);
		}
		String[] steps = fragment.substring("element(".length(), fragment.length() - 1).split("/");
		XMLFragment f = steps[0].isEmpty() ? null : doc.getElementById(steps[0]);
		for (int i = 1; i < steps.length; i++) {
			int n = Integer.parseInt(steps[i]);
			List<XMLFragment> children = f == null ? Collections.singletonList(doc.getDocumentRootNode()) : f.getChildren();
			if (n < 1 || n > children.size()) {
				return null;
			}
			f = children.get(n - 1);
		}
		return f;
	}

	// ---------------------------------------------------------------- validation

	/**
	 * Reports what the model itself can tell: documents that did not load, locators that point nowhere, arcs whose
	 * labels stand for nothing, ids used twice in a document.
	 */
	public XBRLValidationReport validate() throws DTSDiscoveryException, LicenseVerificationException, XBRLInitializationException {
		XBRLValidationReport report = new XBRLValidationReport();
		for (Throwable t : loadErrors) {
			report.addException(t);
		}
		for (XMLDocumentURI d : documents.values()) {
			if (d.getDocumentRootNode() == null) {
				continue;
			}
			Set<String> ids = new LinkedHashSet<String>();
			for (XMLFragment f : d.getDocumentRootNode().getDescendantsOrSelf()) {
				if (f.getId() != null && !ids.add(f.getId())) {
					report.addException(new XBRLValidationException("The id '" + f.getId() + "' is used twice in " + d.getDocumentURI()));
				}
				if (f instanceof XBRLLocator && ((XBRLLocator) f).getTarget() == null) {
					report.addException(new XBRLValidationException("The locator " + f.getAttributeValue(XBRLLocator.XLINK_HREF) + " in "
							+ d.getDocumentURI() + " points at nothing in the DTS"));
				}
			}
		}
		for (XBRLExtendedLink link : extendedLinks()) {
			for (XMLFragment arc : link.getChildren()) {
				if ("arc".equals(arc.getAttributeValue(XBRLExtendedLink.XLINK_TYPE))) {
					for (QName end : new QName[] { XBRLRelationship.XLINK_FROM, XBRLRelationship.XLINK_TO }) {
						String label = arc.getAttributeValue(end);
						if (label == null || !hasLabel(link, label)) {
							report.addException(new XBRLValidationException("The arc " + arc.getNodeName() + " in " + link.getDocumentURI()
									+ " has " + end.getLocalPart() + "=\"" + label + "\" that no resource or locator of its link has"));
						}
					}
				}
			}
		}
		return report;
	}

	private static boolean hasLabel(XBRLExtendedLink link, String label) {
		for (XMLFragment f : link.getChildren()) {
			if (label.equals(f.getAttributeValue(XBRLExtendedLink.XLINK_LABEL))) {
				return true;
			}
		}
		return false;
	}
}
