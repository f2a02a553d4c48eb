// Replacement for the XBRL object-model library's TaxonomyPackageURIResolver, written from this project's calls and Taxonomy Packages 1.0.
package com.ihr.xbrl.om.resolvers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.namespace.QName;

/**
 * Taxonomy Packages 1.0: the names of META-INF/taxonomyPackage.xml, and the catalog folder where taxonomy packages are
 * kept for resolving URIs. The folder is the system property xbrl.taxonomyPackages, or .xbrl/taxonomyPackages in the
 * user's home.
 */
public class TaxonomyPackageURIResolver {
	/** The taxonomy package namespace. */
	public static final String TP_NS = "http://xbrl.org/2016/taxonomy-package";
	/** The root element of META-INF/taxonomyPackage.xml. */
	public static final QName taxonomyPackage = new QName(TP_NS, "taxonomyPackage", "tp");

	/**
	 * Copies the file into the catalog folder (made when missing), under its own name, replacing a file of that name.
	 */
	public static void copyFile(File file) throws IOException {
		if (!file.isFile()) {
			throw new IOException(file + " is not a file");
		}
		File folder = new File(System.getProperty("xbrl.taxonomyPackages",
				new File(new File(System.getProperty("user.home"), ".xbrl"), "taxonomyPackages").getPath()));
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create the catalog folder " + folder);
		}
		Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
	}
}
