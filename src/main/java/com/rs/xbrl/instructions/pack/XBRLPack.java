/*
 * Implements a phase-3 instruction that reads thirteen parameters from the cells to the right of
 * the instruction cell and builds a taxonomy package ZIP from them. executePh3 reads, checks and
 * normalises the parameters, then passes them to buildPack. buildPack turns worksheet tables, each
 * running downward until a cell reading "end", into a package descriptor document and an XML
 * catalog document. It then writes both into the archive, followed by the listed component files.
 * Component sources go through addFileOrDirectory, which dispatches by URI scheme to addFile,
 * addDirectory or addFileHTTP, and addDirectory recurses back into it. All entries share the one
 * ZipOutputStream opened in buildPack, and each entry is opened and closed by the code that writes
 * its bytes.
 */
package com.rs.xbrl.instructions.pack;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLDocumentImpl;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.resolvers.TaxonomyPackageURIResolver;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.TimeUtils;
import com.ihr.xbrl.util.URITools;
import com.ihr.xbrl.util.UUIDTools;
import com.ihr.xbrl.util.XmlFormater;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import net.sf.saxon.value.DateValue;

import org.apache.logging.log4j.Level;

/**
 * @description
 *
 * Build a taxonomy package
 *
 */
public class XBRLPack extends InstructionAbstract implements InstructionPhase3 {

	/**
	 * Reads the parameters in a fixed order. Parameters 1, 3, 4, 5 and 6 are required: a failure
	 * clears ok, and every later block is guarded by ok, so only the first missing required
	 * parameter is logged and no package is built. Parameter 2 only warns when absent. Parameters
	 * 7 to 13 fall back to a generated value or to null.
	 */
	@Override
	public void executePh3(GenerationContext context) {
		boolean ok = true;

		// Every holder starts as null, so an optional parameter that fails to read or validate
		// stays absent and buildPack leaves out its element.
		ExcelSheetPoint descriptionTable = null;
		ExcelSheetPoint remappingsTable = null;
		String version = null;
		String file = null;
		String identifier = null;
		String licenseName = null;
		String licenseUrl = null;
		ExcelSheetPoint publisherTable = null;
		String publisherUrl = null;
		String publisherCountry = null;
		Date publicationDate = null;
		ExcelSheetPoint entryPointsTable = null;
		ExcelSheetPoint componentsTable = null;

		try {
			// Each parameter is read from a fresh clone of the instruction point moved n cells
			// right, so these reads do not move context.instructionPoint itself. Parameter 1 must
			// hold a reference that resolves to a sheet point in context.wb.
			descriptionTable = context.instructionPoint.clone().right(1).getContentAsSheetPoint(context.wb);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Must contain a value on parameter 1 'description table':" +
								context.instructionPoint.clone().right(1).toString());
			ok = false;
		}

		if (ok) {
			try {
				// A missing version only logs a warning; version stays null and is still handed to
				// buildPack as the value of the version element.
				version = context.instructionPoint.clone().right(2).getContentAsString();
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN,
							context.instructionPoint + " " + instruction + ": Shall contain a value on parameter 2 'version'. " +
									context.instructionPoint.clone().right(2).toString());
			}

			try {
				// The file name is resolved against context.excelURI to place the ZIP, and its
				// base name also becomes the top-level folder inside the archive.
				file = context.instructionPoint.clone().right(3).getContentAsString();
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Must contain a value on parameter 3 'file name'. " +
									context.instructionPoint.clone().right(3).toString());
				ok = false;
			}
		}

		if (ok) {
			try {
				remappingsTable = context.instructionPoint.clone().right(4).getContentAsSheetPoint(context.wb);
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Shall contain a value on parameter 4 'remappings table'. " +
									context.instructionPoint.clone().right(4).toString());
				ok = false;
			}
		}

		if (ok) {
			try {
				entryPointsTable = context.instructionPoint.clone().right(5).getContentAsSheetPoint(context.wb);
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Shall contain a value on parameter 5 'entry points table'. " +
									context.instructionPoint.clone().right(5).toString());
				ok = false;
			}
		}

		if (ok) {
			try {
				componentsTable = context.instructionPoint.clone().right(6).getContentAsSheetPoint(context.wb);
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Shall contain a value on parameter 6 'content table'. " +
									context.instructionPoint.clone().right(6).toString());
				ok = false;
			}
		}

		if (ok) {
			try {
				identifier = context.instructionPoint.clone().right(7).getContentAsString();
			} catch (SheetPointException e) {
				// No identifier, so new UUID is created
				identifier = UUIDTools.newUUID();
			}
		}

		if (ok) {
			try {
				// Parameters 8 to 13 are optional: any read failure just leaves the value null,
				// and nothing in this block clears ok.
				licenseName = context.instructionPoint.clone().right(8).getContentAsString();
			} catch (SheetPointException e) {
				licenseName = null;
			}
			try {
				licenseUrl = context.instructionPoint.clone().right(9).getContentAsString();
				// The URI check only parses the text. A value that fails to parse is logged and
				// discarded rather than stopping the build.
				try {
					// Test if a valid URI
					new URI(licenseUrl);
				} catch (URISyntaxException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
						context.tb.getLogger().log(Level.WARN,
								context.instructionPoint + " " + instruction + ": Parameter 9 at " +
										context.instructionPoint.clone().right(9) + " must be a valid URI. " + licenseUrl
										+ " is not a valid URI: " + e.getMessage());
					licenseUrl = null;
				}
			} catch (SheetPointException e) {
				licenseUrl = null;
			}
			// License name and URL are kept only as a pair. If either is missing, or the URL was
			// discarded as invalid, the other is cleared too, so buildPack writes a license
			// element with both attributes or none at all.
			if (licenseName != null && licenseUrl == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN,
							context.instructionPoint + " " + instruction + ": There is a value for parameter 8 'License Name'"
									+ " without a value for parameter 9 'License URL'. License information will not be generated!");
				licenseName = null;
			}
			if (licenseName == null && licenseUrl != null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN,
							context.instructionPoint + " " + instruction + ": There is a value for parameter 9 'License URL'"
									+ " without a value for parameter 8 'License Name'. License information will not be generated!");
				licenseUrl = null;
			}
			try {
				// When the publisher table is absent, buildPack skips the publisher rows entirely.
				publisherTable = context.instructionPoint.clone().right(10).getContentAsSheetPoint(context.wb);
			} catch (SheetPointException e) {
				publisherTable = null;
			}
			try {
				publisherUrl = context.instructionPoint.clone().right(11).getContentAsString();
				try {
					// Test if a valid URI
					new URI(publisherUrl);
				} catch (URISyntaxException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
						context.tb.getLogger().log(Level.WARN,
								context.instructionPoint + " " + instruction + ": Parameter 11 at " +
										context.instructionPoint.clone().right(11) + " must be a valid URI. " + publisherUrl
										+ " is not a valid URI: " + e.getMessage());
					publisherUrl = null;
				}
			} catch (SheetPointException e) {
				publisherUrl = null;
			}
			try {
				publisherCountry = context.instructionPoint.clone().right(12).getContentAsString();
				// Upper-casing happens before validation, so "fr" becomes "FR" and passes, while
				// "FRA" or "F1" fail the two-letter pattern and are dropped with a warning.
				if (publisherCountry!=null)
					publisherCountry = publisherCountry.toUpperCase();
			} catch (SheetPointException e) {
				publisherCountry = null;
			}
			if (publisherCountry!=null) {
				if (!publisherCountry.matches("[A-Z]{2}") || publisherCountry.length()!=2) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
						context.tb.getLogger().log(Level.WARN,
								context.instructionPoint + " " + instruction + ": Parameter 12 at " +
										context.instructionPoint.clone().right(12) + " must be a valid country code indicated "
										+ "in A 2 column of iso3166, see the reference document here: "
									    + "ftp://ftp.fu-berlin.de/doc/iso/iso3166-countrycodes.txt"
										+ ". " + publisherCountry + " is not a valid country code: ");
					publisherCountry = null;
				}
			}
			try {
				publicationDate = context.instructionPoint.clone().right(13).getContentAsDate();
				// A date equal to the epoch (new Date(0)) is treated as an unusable cell value and
				// dropped with a warning, so no publicationDate element is written.
				if (publicationDate.equals(new Date(0))) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
						context.tb.getLogger().log(Level.WARN,
								context.instructionPoint + " " + instruction + ": Parameter 13 at " +
										context.instructionPoint.clone().right(13) + " must be a valid Date. "
										+ "Indicated value seems to be wrong as a date value.");
					publicationDate = null;
				}				
			} catch (SheetPointException e) {
				publicationDate = null;
			}
		}
		if (ok) {
			//
			// Build package
			//
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE,
						context.instructionPoint + " " + instruction + ": XBRL Taxonomy package (ZIP format) " + file);
			// Arguments are passed by position. Any new parameter must take the same place in this
			// call and in the buildPack signature.
			buildPack(descriptionTable, remappingsTable, version, file, identifier, licenseName, licenseUrl, publisherTable, publisherUrl, publisherCountry, publicationDate, entryPointsTable, componentsTable, context);
		}
	}

	/*
	 * Build a XBRL taxonomy package
	 */
	private void buildPack(ExcelSheetPoint descriptionTable, ExcelSheetPoint remappingsTable, String version, String file, String identifier, String licenseName, String licenseUrl, ExcelSheetPoint publisherTable, String publisherUrl, String publisherCountry, Date publicationDate, ExcelSheetPoint entryPointsTable, ExcelSheetPoint componentsTable, GenerationContext context) {
		// Derives the archive's root folder by removing everything up to the last '/' and
		// everything from the last '.'. For example, "out/pkg/mytax.zip" gives "mytax" and a
		// zipPackage of "mytax/", and every entry is written below that folder.
		String zipName = file;
		int slash = zipName.lastIndexOf('/');
		if (slash>=0)
			zipName = zipName.substring(slash+1);
		int dot = zipName.lastIndexOf('.');
		if (dot>=0)
			zipName = zipName.substring(0, dot);
		String zipPackage = zipName + "/";
		//
		DTSContainer dts = context.dts;
		// The package descriptor and the catalog are built as separate documents in memory. They
		// are serialised only once the ZIP stream is open, so nothing reaches disk before the
		// output file is created.
		XMLFragment packElement = new XMLFragment(dts,
				TaxonomyPackageURIResolver.taxonomyPackage.getLocalPart(),
				TaxonomyPackageURIResolver.taxonomyPackage.getNamespaceURI()) ;
		XMLDocumentImpl packDoc = new XMLDocumentImpl(packElement);
		packElement.addAttribute(new QName(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI,"schemaLocation", "xsi"),"http://xbrl.org/2016/taxonomy-package http://www.xbrl.org/2016/taxonomy-package.xsd");

		XMLFragment catalogElement = new XMLFragment(dts,
				"catalog",
				"urn:oasis:names:tc:entity:xmlns:xml:catalog") ;
		XMLDocumentImpl catalogDoc = new XMLDocumentImpl(catalogElement);
		
		//
		// identifier
		//
		XMLFragment child = new XMLFragment(dts, "identifier", "http://xbrl.org/2016/taxonomy-package");
		// Children are added to packElement in the order the sections below run: identifier first,
		// then names and descriptions, version, license, publisher data and entry points.
		packElement.addChild(child);
		child.setValue(identifier);

		//
		// name, description
		//
		ExcelSheetPoint point = descriptionTable;
		// Each row holds language, name and description in three adjacent columns. The loop stops
		// at a first-column cell reading "end" in any letter case, or when a first-column cell
		// cannot be read.
		for (boolean end = false;!end;) {
			String lang = null;
			try {
				lang = point.getContentAsString();
				end = lang.equalsIgnoreCase("end");
				if (!end) {
					String name = null;
					try {
						name = point.clone().right().getContentAsString();
					} catch (SheetPointAccessException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
							context.tb.getLogger().log(Level.WARN,
									context.instructionPoint + " " + instruction + ": no name found at " +
											point.clone().right().toString() + ". Assuming no name!");
					} 
					// An empty name counts as a missing one. A row without a name writes nothing,
					// not even its description, but the loop still moves on to the next row.
					if (name!=null && name.isEmpty()) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
							context.tb.getLogger().log(Level.WARN,
									context.instructionPoint + " " + instruction + ": empty name found at " +
											point.clone().right().toString() + ". Assuming no name!");
						name = null;
					}
					String description = null;
					// Unlike a missing name, a missing or empty description cell is ignored
					// without any log message.
					try {
						description = point.clone().right(2).getContentAsString();
					} catch (SheetPointAccessException e) {
					} 
					if (description!=null && description.isEmpty()) {
						description = null;
					}
					if (name!=null) {
						child = new XMLFragment(dts, "name", "http://xbrl.org/2016/taxonomy-package");
						packElement.addChild(child);
						child.setLang(lang);
						child.setValue(name);
						if (description!=null) {
							child = new XMLFragment(dts, "description", "http://xbrl.org/2016/taxonomy-package");
							packElement.addChild(child);
							child.setLang(lang);
							child.setValue(description);
						}
					}
					// down() runs only for non-end rows, so once "end" is found point stays on the
					// end cell.
					point.down();
				}
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN,
							context.instructionPoint + " " + instruction + ": no lang found at " +
									point.toString() + ". END instruction missing? ");
				end = true;
			} 
		}

		//
		//  version
		//
		child = new XMLFragment(dts, "version", "http://xbrl.org/2016/taxonomy-package");
		packElement.addChild(child);
		// version is null here when parameter 2 was absent; the element is added either way.
		child.setValue(version);

		//
		// License
		//
		if (licenseName!=null && licenseUrl!=null) {
			child = new XMLFragment(dts, "license", "http://xbrl.org/2016/taxonomy-package");
			packElement.addChild(child);
			child.addAttribute("name", licenseName);
			child.addAttribute("href", licenseUrl);
		}

		//
		// Publisher
		//
		if (publisherTable!=null) {
			// The publisher table uses the same row layout as the description table but reads only
			// language and name. Each named row adds one publisher element.
			point = publisherTable;
			for (boolean end = false;!end;) {
				String lang = null;
				try {
					lang = point.getContentAsString();
					end = lang.equalsIgnoreCase("end");
					if (!end) {
						String name = null;
						try {
							name = point.clone().right().getContentAsString();
						} catch (SheetPointAccessException e) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
								context.tb.getLogger().log(Level.WARN,
										context.instructionPoint + " " + instruction + ": no publisher name found at " +
												point.clone().right().toString() + ". Assuming no publisher name!");
						} 
						if (name!=null && name.isEmpty()) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
								context.tb.getLogger().log(Level.WARN,
										context.instructionPoint + " " + instruction + ": empty publisher name found at " +
												point.clone().right().toString() + ". Assuming no publisher name!");
							name = null;
						}
						if (name!=null) {
							child = new XMLFragment(dts, "publisher", "http://xbrl.org/2016/taxonomy-package");
							packElement.addChild(child);
							child.setLang(lang);
							child.setValue(name);
						}
						point.down();
					}
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
						context.tb.getLogger().log(Level.WARN,
								context.instructionPoint + " " + instruction + ": no lang found at " +
										point.toString() + ". END instruction missing? ");
					end = true;
				} 
			}
		}
		if (publisherUrl!=null) {
			child = new XMLFragment(dts, "publisherURL", "http://xbrl.org/2016/taxonomy-package");
			packElement.addChild(child);
			child.setValue(publisherUrl);
		}
		if (publisherCountry!=null) {
			child = new XMLFragment(dts, "publisherCountry", "http://xbrl.org/2016/taxonomy-package");
			packElement.addChild(child);
			child.setValue(publisherCountry);
		}
		if (publicationDate!=null) {
			child = new XMLFragment(dts, "publicationDate", "http://xbrl.org/2016/taxonomy-package");
			packElement.addChild(child);
			// The calendar is set from the date's milliseconds, so the day written is that
			// instant's calendar day in the calendar returned by TimeUtils.newGregorianCalendar.
			GregorianCalendar c = TimeUtils.newGregorianCalendar();
			c.setTimeInMillis(publicationDate.getTime());
			// Date without timezone
			child.setValue(new DateValue(c, Integer.MIN_VALUE));
		}

		//
		// Remappings
		//
		point = remappingsTable;
		for (boolean end = false;!end;) {
			String prefix = null;
			try {
				prefix = point.getContentAsString();
				end = prefix.equalsIgnoreCase("end");
				if (!end) {
					String target = null;
					try {
						target = point.clone().right().getContentAsString();
						// Build the entry
						child = new XMLFragment(dts, "rewriteURI", "urn:oasis:names:tc:entity:xmlns:xml:catalog");
						catalogElement.addChild(child);
						child.addAttribute("uriStartString", prefix);
						child.addAttribute("rewritePrefix", "../" + target);
					} catch (SheetPointAccessException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR,
									context.instructionPoint + " " + instruction + ": no remapping found at " +
											point.clone().right().toString() + ". Remaping entry skiped!");
					} 
					point.down();
				}
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": no prefix found at " +
									point.toString() + ". Remaping entry skiped!");
				end = true;
			}
		}

		// Holds one entry-point row's language, name and optional description until all rows are
		// read. This is needed because rows that share a URL table are merged into a single
		// entryPoint.
		class EntryPointData {
			String lang;
			String name;
			String desc;
		}

		//
		// Entry points
		//
		point = entryPointsTable;
		// Keyed by the URL table each row references, so rows that resolve to equal sheet points
		// share one list. For example, an "en" row and a "fr" row pointing at the same table give
		// one entryPoint with two name elements. Grouping relies on ExcelSheetPoint equality and
		// hashing.
		HashMap<ExcelSheetPoint, List<EntryPointData>> entryPointsData = new HashMap<ExcelSheetPoint, List<EntryPointData>>();
		for (boolean end = false;!end;) {
			String lang = null;
			try {
				lang = point.getContentAsString();
				end = lang.equalsIgnoreCase("end");
				if (!end) {
					String name = null;
					try {
						name = point.clone().right().getContentAsString();
						// Unlike in the description table, an empty entry-point name is logged as
						// an error and the row contributes nothing.
						if (name!=null && name.isEmpty()) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
								context.tb.getLogger().log(Level.ERROR,
										context.instructionPoint + " " + instruction + ": empty name found at " +
												point.clone().right().toString() + ". Assuming no name!");
						} else {
							String description = null;
							try {
								description = point.clone().right(2).getContentAsString();
							} catch (SheetPointAccessException e) {
							} 
							if (description!=null && description.isEmpty()) {
								description = null;
							}
	
							//
							// Table of entry point URLs
							//
							ExcelSheetPoint urlAddress = point.clone().right(3);
							try {
								ExcelSheetPoint table = urlAddress.getContentAsSheetPoint(context.wb);
								// Only named rows with a resolved table are recorded. A row whose
								// reference cannot be resolved logs an error and is left out.
								if (name!=null&&table!=null) {
									EntryPointData data = new EntryPointData();
									data.lang = lang;
									data.name = name;
									if (description!=null) {
										data.desc = description;
									}
									List<EntryPointData> datas = entryPointsData.get(table);
									if (datas==null) {
										datas = new ArrayList<EntryPointData>();
										entryPointsData.put(table, datas);
									}
									datas.add(data);
								}
							} catch (InvalidSheetPointException e) {
								if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
									context.tb.getLogger().log(Level.ERROR,
											context.instructionPoint + " " + 
									instruction + ": cannot get URLs table at " + urlAddress.toString() + ".");
							}
						}
					} catch (SheetPointAccessException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR,
									context.instructionPoint + " " + instruction + ": no information found at " +
											e.getSheetPoint() + ".");
					} 
					// The row pointer moves down after every non-end row, including rows that
					// failed, so one bad row does not stop the scan.
					point.down();
				}
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN,
							context.instructionPoint + " " + instruction + ": no lang found at " +
									point.toString() + ". END instruction missing? ");
				end = true;
			} 
		}
		XMLFragment entryPointsElement = null;
		// HashMap iteration order is unspecified, so entryPoint elements need not follow the row
		// order of the sheet.
		Set<Map.Entry<ExcelSheetPoint, List<EntryPointData>>> entries = entryPointsData.entrySet();
		for (Map.Entry<ExcelSheetPoint, List<EntryPointData>> entry : entries) {
			ExcelSheetPoint table = entry.getKey();
			List<EntryPointData> datas = entry.getValue();
			// The entryPoints wrapper is created lazily for the first group. A table with no
			// usable rows therefore produces no entryPoints element.
			if (entryPointsElement==null) {
				entryPointsElement = new XMLFragment(dts, "entryPoints", "http://xbrl.org/2016/taxonomy-package");
				packElement.addChild(entryPointsElement);
			}
			XMLFragment entryPointElement = new XMLFragment(dts, "entryPoint","http://xbrl.org/2016/taxonomy-package");
			entryPointsElement.addChild(entryPointElement);
			for (EntryPointData data : datas) {
				child = new XMLFragment(dts, "name", "http://xbrl.org/2016/taxonomy-package");
				entryPointElement.addChild(child);
				child.setLang(data.lang);
				child.setValue(data.name);
				if (data.desc!=null) {
					child = new XMLFragment(dts, "description", "http://xbrl.org/2016/taxonomy-package");
					entryPointElement.addChild(child);
					child.setLang(data.lang);
					child.setValue(data.desc);
				}
			}
			// URLs
			ExcelSheetPoint iter = table;
			for (boolean end = false;!end;) {
				try {
					String url = iter.getContentAsString();
					end = url.equalsIgnoreCase("end");
					if (!end) {
						child = new XMLFragment(dts, "entryPointDocument", "http://xbrl.org/2016/taxonomy-package");
						entryPointElement.addChild(child);
						child.addAttribute("href", url);
						iter.down();
					}
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
						context.tb.getLogger().log(Level.WARN,
								context.instructionPoint + " " + instruction + ": no URL found at " +
										iter.toString() + ". missing end?");
					end = true;
				}
			}
		}

		//
		// Build the ZIP file
		//
		URI xpkgURI = context.excelURI.resolve(file);
		//
		File xpkgFile = new File(xpkgURI);
		//
		// Create parent folders
		//
		File paren = new File(xpkgFile.getAbsoluteFile().getParent());
		// The output path is resolved against the workbook's URI, so a relative file name lands
		// beside the workbook. If the parent folders still do not exist after mkdirs, opening the
		// stream fails and the FileNotFoundException branch logs it.
		paren.mkdirs();
		//
		try {
			// The two descriptor entries are written first, under META-INF in the package folder,
			// before any component file. An I/O failure anywhere below skips all remaining writes
			// and is only logged.
			FileOutputStream fos = new FileOutputStream(xpkgFile);
			ZipOutputStream zos = new ZipOutputStream(fos);
			zos.putNextEntry(new ZipEntry(zipPackage + "META-INF/taxonomyPackage.xml"));
			zos.write(XmlFormater.format(packDoc));
			zos.closeEntry();
			zos.putNextEntry(new ZipEntry(zipPackage + "META-INF/catalog.xml"));
			zos.write(XmlFormater.format(catalogDoc));
			zos.closeEntry();
			
			// Each components row holds a source URI in the first column and the destination path
			// inside the package in the second. If the destination cell is missing, zipPath stays
			// the package folder itself, for example "mytax/".
			point = componentsTable;
			for (boolean end = false;!end;) {
				try {
					String url = point.getContentAsString();
					end = url.equalsIgnoreCase("end");
					if (!end) {
						String zipPath = zipPackage;
						try {
							zipPath += point.clone().right().getContentAsString();
						} catch (SheetPointAccessException e) {
						} 
						// The source is resolved later against context.excelURI, so relative
						// sources are taken relative to the workbook.
						addFileOrDirectory(context, zos, zipPath, url);
						point.down();
					}
				} catch (IllegalArgumentException e) {
					// An IllegalArgumentException, for instance from new File(URI) when the
					// resolved URI is not an absolute file URI, ends the whole components loop
					// rather than skipping just that row.
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb.getLogger().log(Level.ERROR,
								context.instructionPoint + " " + instruction + ": Adding entries to ZIP file; invalid reference to local file on cell " + point.toString() + ". Make sure argument 6 points to the table that maps local files to ZIP files.");
					end = true;
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
						context.tb.getLogger().log(Level.WARN,
								context.instructionPoint + " " + instruction + ": Adding entries to ZIP file; no URL found at " +
										point.toString() + ". missing end?");
					end = true;
				}
			}

			// Closing the ZipOutputStream finishes the archive, which includes writing its central
			// directory; fos is closed after it.
			zos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": cannot write zip file " + file + ". " + e.getMessage());
		} catch (IOException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": cannot write zip file " + file + ". " + e.getMessage());
		}
	}

	/*
	 * Add to zip either a file, either a directory, either an http resource
	 * nameId: entry name inside the zip
	 * uri: reference to the file, directory or http resource
	 */
	private void addFileOrDirectory(GenerationContext context, ZipOutputStream zos, String nameId, String uri) throws IOException {
		// Paths ending in /.DS_Store are skipped at any depth, because directory listings recurse
		// through this method.
		if (uri.endsWith("/.DS_Store"))
			return;
		try {
			URI parsedUri = new URI(uri);
			String s = parsedUri.getScheme();
			// A URI with no scheme or with "file" is a local path resolved against the workbook's
			// URI. A scheme starting with "http" covers both http and https and is downloaded. Any
			// other scheme is logged and skipped.
			if (s==null || s.equals("file")) {
				File f = new File(context.excelURI.resolve(uri));
				// A path that is neither a file nor a directory, such as one that does not exist,
				// adds nothing and only logs an error.
				if (f.isFile()) {
					addFile(context, zos, nameId, uri);
				} else if (f.isDirectory()) {
					addDirectory(context, zos, nameId, f);
				} else {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb.getLogger().log(Level.ERROR,
								context.instructionPoint + " " + instruction + ": cannot access file or directoy " + f.getAbsoluteFile() + ".");
				}
			} else if (s.startsWith("http")) {
				addFileHTTP(context, zos, nameId, uri);
			} else {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": URI scheme '" + s + "' not recognized: " + uri + ".");
			}
		} catch (URISyntaxException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": file or directoy is not a proper URI: " + uri + ".");
		}
	}

	/*
	 * Add directory to zip
	 */
	private void addDirectory(GenerationContext context, ZipOutputStream zos, String nameId, File dir) throws IOException {
		// list() returns null when dir cannot be listed, and in that case nothing is added for it.
		String[] ls = dir.list();
		if (ls!=null) {
			for (String fileName : ls) {
				// The child name is appended to the entry name, and the source is the child file, so the ZIP
				// mirrors the directory tree below nameId. Recursion goes back through
				// addFileOrDirectory, so subfolders and the .DS_Store filter are handled there.
				addFileOrDirectory(context, zos, URITools.fixEndWithSlashString(nameId) + fileName,
						new File(dir, fileName).toURI().toString());
			}
		}
	}

	/*
	 * Add file to zip
	 */
	private void addFile(GenerationContext context, ZipOutputStream zos, String nameId, String uri) throws IOException {
		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
			context.tb.getLogger().log(
					Level.TRACE,
					context.instructionPoint + " " + instruction + ": added " + nameId);
		// Any IOException raised while opening or reading the source propagates to buildPack,
		// which logs it and writes no further entries.
		zos.putNextEntry(new ZipEntry(nameId));
		// The file is copied in 8192-byte chunks. Only the len bytes actually read are written
		// each time, so the last short chunk is not padded, and read returning -1 ends the copy.
		byte[] buffer = new byte[8192];

		int len;
		try (FileInputStream in = new FileInputStream(new File(
				context.excelURI.resolve(uri)))) {
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				zos.write(buffer, 0, len);
			}
		}
		zos.closeEntry();

	}

	/*
	 * Add http resource to zip
	 */
	private void addFileHTTP(GenerationContext context, ZipOutputStream zos, String nameId, String url) throws IOException {
		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
			context.tb.getLogger().log(
					Level.TRACE,
					context.instructionPoint + " " + instruction + ": added " + nameId);
		// The resource is fetched with URL.openStream and copied as it arrives. A network failure
		// raises an IOException that reaches buildPack the same way a local read error does.
		zos.putNextEntry(new ZipEntry(nameId));
		byte[] buffer = new byte[8192];

		int len;
		try (InputStream in = new URL(url).openStream()) {
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				zos.write(buffer, 0, len);
			}
		}
		zos.closeEntry();

	}
}
