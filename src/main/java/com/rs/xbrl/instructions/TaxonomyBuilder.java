package com.rs.xbrl.instructions;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.Platform;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLInitializationException;
import com.ihr.xbrl.om.errors.XBRLSchemaException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLImport;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.URITools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import net.sf.saxon.type.ValidationException;
import net.sf.saxon.value.DateValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.QNameValue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Generate an XBRL taxonomy using an Excel Spreadsheet and Instructions (macro facilities). The instructions are
 * provided by the registered provider libraries.
 */
public class TaxonomyBuilder {
	/**
	 * Property selecting how extended links are handled in linkbases.
	 */
	public static final String DTS_BUILDER_EXTENDED_LINKS_POLICY = "http://www.reportingstandard.com/properties/dts-builder/extended-links-policy";
	/**
	 * Each linkbase gets a new extended link.
	 */
	public static final String DTS_BUILDER_EXTENDED_LINKS_POLICY_CREATE_NEW = "create-new";

	/**
	 * Existing extended links are reused.
	 */
	public static final String DTS_BUILDER_EXTENDED_LINKS_POLICY_REUSE_EXISTING = "reuse-existing";

	/**
	 * Property to manage messages when a resource id is not found in the current file but is found on another file.
	 */
	public static final String DTS_BUILDER_TARGET_OUT_OF_CURRENT_FILE_MESSAGE = "http://www.reportingstandard.com/properties/dts-builder/target-out-of-current-file-message";
	/**
	 * Warn about situations as they appear.
	 */
	public static final String PROPERTY_VALUE_WARN = "warn";

	/**
	 * Report errors as they appear.
	 */
	public static final String PROPERTY_VALUE_ERROR = "error";
	/**
	 * Do not inform about ocurrences.
	 */
	public static final String PROPERTY_VALUE_IGNORE = "ignore";

	/**
	 * Inform all events.
	 */
	public static final String PROPERTY_VALUE_TRACE = "trace";

	/**
	 * Log4j logger name for this class.
	 */
	public static final String LOGGER_NAME = "com.ihr.xbrl.instructions.taxonomyBuilder";

	/**
	 * List of provider libraries (bundles) in the order they have been loaded.
	 */
	private static LinkedList<ProviderLibrary> providersInRegistrationOrder = new LinkedList<ProviderLibrary>();

	static {
		// Any load failure becomes a RuntimeException, which makes class initialisation fail, so
		// the class cannot be used at all in that JVM.
		try {
			loadProviderLibraries();
		} catch (XBRLInitializationException e) {
			throw new RuntimeException(Messages.getString("TaxonomyBuilder.static.1"), e);
		}
	}

	/**
	 * Excel file uri.
	 */
	private URI excelURI = null;

	/**
	 * Sheet with the instructions.
	 */
	private String sheetInstructions = null;

	/**
	 * Default logger.
	 */
	private Logger logger = LogManager.getLogger(LOGGER_NAME);

	/**
	 * License test.
	 */
	private LicenseErrorDialog.LicenseCheck test = new LicenseErrorDialog.LicenseCheck() {
		@Override
		public boolean verify() throws LicenseVerificationException {
			return Platform.getVerifier().verifyFeature("TX",
				"The supplied license does not support XBRL Taxonomy creation. Contact Reporting Estandar S.L. sales at http://http://www.reportingstandard.com");
		}
	};

	/**
	 * Builder constructor.
	 * 
	 * @param excelURI
	 *            the excel file with the instructions.
	 * @param sheetInstructions
	 *            name of the sheet with the instructions
	 * @throws LicenseVerificationException
	 *             for invalid licenses.
	 */
	public TaxonomyBuilder(final URI excelURI, final String sheetInstructions) throws LicenseVerificationException {
		// The license check runs first, so the fields stay unset when verification fails.
		this();
		// A null URI throws NullPointerException here.
		this.excelURI = URI.create(excelURI.toString());
		this.sheetInstructions = sheetInstructions;
	}

	/**
	 * Default constructor, requires explicit configuration of excel file and sheet to process before using the generate
	 * function.
	 * 
	 * @throws LicenseVerificationException
	 */
	public TaxonomyBuilder() throws LicenseVerificationException {

		/**
		 * On a license failure show the license dialog and verify again.
		 */
		try {
			test.verify();
		} catch (LicenseVerificationException e) {
			// After the dialog is shown the check is repeated without a catch, so a second failure
			// propagates to the caller.
			LicenseErrorDialog dlg = new LicenseErrorDialog(null, e, test);
			dlg.setVisible(true);
			test.verify();
		}
	}

	/**
	 * Change the excel URI where the instructions will be handled.
	 * 
	 * @param excelURI
	 *            new excel file uri.
	 */
	public void setExcelURI(URI excelURI) {
		this.excelURI = excelURI;
	}

	/**
	 * @return The excel file uri with the current instructions.
	 */
	public URI getExcelURI() {
		return excelURI;
	}

	/**
	 * Change the sheet name with the instructions on the excel file.
	 * 
	 * @param sheetName
	 *            name of the sheet with the instructions.
	 */
	public void setSheetInstructions(String sheetName) {
		this.sheetInstructions = sheetName;
	}

	/**
	 * Load implementation libraries (provider factories) for instruction providers (implementations).
	 * 
	 * @throws XBRLInitializationException
	 */
	private static void loadProviderLibraries() throws XBRLInitializationException {
		try {

			ClassLoader loader = ClassLoader.getSystemClassLoader();

			// Every manifest with this name on the system class path is read, each adding its
			// factories in the order listed.
			Enumeration<URL> resources = loader.getResources("RSXBRLMANIFEST/taxonomybuilder.properties");

			while (resources.hasMoreElements()) {
				Properties props = new Properties();
				URL pr = resources.nextElement();
				InputStream inputStream = pr.openStream();
				try {
					props.load(inputStream);
					// Now locate the providers and get an instance of the provider factory

					String providersList = props.getProperty("instructions-factories");

					// Tokens are not trimmed, so a space after a comma becomes part of the class
					// name and Class.forName fails.
					StringTokenizer tk = new StringTokenizer(providersList, ",");

					while (tk.hasMoreTokens()) {
						String className = tk.nextToken();
						registerInstructionsFactory(className);
					}
				} finally {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			throw new XBRLInitializationException(
					String.format(Messages.getString("TaxonomyBuilder.IOException.ReadingProcessorProperties"), e.getMessage()));
		}

		// Load providers defined in a system property

		String providersList = System.getProperty("instructions.factories");

		// Factories named in the system property are registered after the manifest ones, so they
		// lose when two libraries provide the same instruction.
		if (providersList == null)
			return;
		StringTokenizer tk = new StringTokenizer(providersList, ",");

		while (tk.hasMoreTokens()) {
			String className = tk.nextToken();
			registerInstructionsFactory(className);
		}
	}

	/**
	 * Register a new instructions factory. It will try to create a factory using the default constructor and the given
	 * class name.
	 * 
	 * @param className
	 *            a valid new factory. It must be a subclass of @see com.rs.xbrl.instructions.ProviderLibrary and have a
	 *            public default constructor. Otherwise it will throw an exception.
	 * @throws XBRLInitializationException
	 */
	public static void registerInstructionsFactory(String className) throws XBRLInitializationException {

		try {
			Class<?> providerClass;
			providerClass = Class.forName(className);

			// The class needs an accessible no-argument constructor and must extend
			// ProviderLibrary, otherwise the ClassCastException is reported below.
			ProviderLibrary providerLibrary = (ProviderLibrary) providerClass.newInstance();

			/**
			 * Add provider library to the list of facilities to load functions.
			 */
			providersInRegistrationOrder.add(providerLibrary);

		} catch (ClassNotFoundException e) {
			throw new XBRLInitializationException(
					String.format(Messages.getString("TaxonomyBuilder.loadProcessorFactories"), className), e);
		} catch (InstantiationException e) {
			throw new XBRLInitializationException(
					String.format(Messages.getString("TaxonomyBuilder.loadProcessorFactories"), className), e);
		} catch (IllegalAccessException e) {
			throw new XBRLInitializationException(
					String.format(Messages.getString("TaxonomyBuilder.loadProcessorFactories"), className), e);
		} catch (ClassCastException e) {
			throw new XBRLInitializationException(
					String.format(Messages.getString("TaxonomyBuilder.loadProcessorFactories"), className), e);
		}

	}

	/**
	 * Main program, generate a taxonomy using an excel file and the sheet with the instructions.
	 * 
	 * @param args
	 *            arguments for the taxonomy generator.
	 */
	public static void main(String[] args) throws Exception {

		String excelFile = null;
		String instructionSheet = null;
		Level level = Level.ERROR;
		// Flags may come in any order and unknown arguments are ignored. A flag with no value
		// prints usage but parsing continues.
		for (int i = 0; i < args.length; i++) {
			if ("-i".equals(args[i])) {
				if (i + 1 < args.length) {
					excelFile = args[i + 1];
					i++;
				} else {
					System.out.println("ERROR: file name parameter is mising in -i {excel file name}");
					usage();
				}
			}

			if ("-s".equals(args[i])) {
				if (i + 1 < args.length) {
					instructionSheet = args[i + 1];
					i++;
				} else {
					System.out.println("ERROR: mising parameter -s {sheet with the instructions}");
					usage();
				}
			}

			if ("-l".equals(args[i])) {
				if (i + 1 < args.length) {
					// An unknown level name falls back to ERROR.
					level = Level.toLevel(args[i + 1], Level.ERROR);
					i++;
				} else {
					System.out.println("ERROR: mising parameter -l {desired log level}");
					usage();
				}
			}
		}

		if (excelFile == null || instructionSheet == null) {
			usage();
			System.exit(-1);
		}

		/**
		 * Read excel file.
		 */

		TaxonomyBuilder builder = new TaxonomyBuilder(new File(excelFile).toURI(), instructionSheet);

		// The logger is looked up by a fixed name, so this level applies to every builder in the
		// JVM.
		LogUtils.setLevel(builder.getLogger(), level);

		builder.generate();

		System.exit(0);

	}

	/**
	 * Check if the properties are set and set the default values to them.
	 * 
	 * @param props
	 *            properties to update.
	 * @return same properties with the default values set if they are undefined.
	 */
	private static Properties setPropertiesToDefaultIfNotSet(Properties props) {
		// A null argument is replaced by a new object, so callers must use the return value.
		if (props == null)
			props = new Properties();

		// Only missing keys are set, so values the caller supplied are kept.
		if (props.getProperty(DTS_BUILDER_EXTENDED_LINKS_POLICY) == null) {
			props.setProperty(DTS_BUILDER_EXTENDED_LINKS_POLICY, DTS_BUILDER_EXTENDED_LINKS_POLICY_REUSE_EXISTING);
		}

		if (props.getProperty(DTS_BUILDER_TARGET_OUT_OF_CURRENT_FILE_MESSAGE) == null) {

			props.setProperty(DTS_BUILDER_TARGET_OUT_OF_CURRENT_FILE_MESSAGE, PROPERTY_VALUE_WARN);
		}

		return props;
	}

	/**
	 * Use the parameters read when creating the object to generate a taxonomy.
	 * 
	 * @throws TaxonomyBuilderException
	 *             for error generating the taxonomy (file not found or cannot be read, instruction errors).
	 */
	public void generate() throws TaxonomyBuilderException {
		GenerationContext genContext = getGenerationContext();
		generate(genContext);
	}

	/**
	 * Search an instruction on any of the registered libraries, in registration order.
	 * 
	 * @param operationName
	 * @return the first instruction found for the operation name or null if no library provides it.
	 * @throws TaxonomyBuilderException
	 */
	private Instruction searchInstruction(String operationName) throws TaxonomyBuilderException {

		// The first library that knows the name wins, so libraries registered earlier shadow later
		// ones.
		for (ProviderLibrary lib : providersInRegistrationOrder) {
			Instruction instruction = lib.getInstruction(operationName);

			if (instruction != null)
				return instruction;
		}

		return null;
	}

	/**
	 * Retrieve default taxonomy generation log handler.
	 * 
	 * @return a Log4j log to use for the message generated at taxonomy generation.
	 */
	public Logger getLogger() {
		return logger;
	}

	/**
	 * Returns taxonomy generation configuration parameters prepared for generating a taxonomy using the TaxonomyBuilder
	 * parameters and the default properties.
	 * 
	 * @return an execution context that can be used to generate the taxonomy.
	 * @throws TaxonomyBuilderException
	 *             If there are errors generating the excelURI workbook.
	 */
	public GenerationContext getGenerationContext() throws TaxonomyBuilderException {
		return getGenerationContext(createDefaultProperties());
	}

	/**
	 * Returns taxonomy generation configuration parameters prepared for generating a taxonomy using the TaxonomyBuilder
	 * parameters.
	 * 
	 * @param props
	 *            properties to use during taxonomy generation. If null the default properties are used.
	 * @return an execution context that can be used to generate the taxonomy.
	 * @throws TaxonomyBuilderException
	 *             If there are errors generating the excelURI workbook.
	 */
	public GenerationContext getGenerationContext(Properties props) throws TaxonomyBuilderException {
		GenerationContext result = new GenerationContext();

		// Caller properties are used as given, and missing keys are not filled with defaults. Only
		// a null argument gets the defaults from createDefaultProperties.
		if (props == null) {
			props = createDefaultProperties();
		}
		result.props = props;
		// The context captures the URI current at this call. Later setExcelURI calls do not change
		// contexts already built.
		result.excelURI = this.excelURI;
		readExcelURIFile(result);
		return result;
	}

	/**
	 * Create default properties for the generation context.
	 * 
	 * @return a copy of default properties.
	 */
	public static Properties createDefaultProperties() {
		Properties props = new Properties();
		setPropertiesToDefaultIfNotSet(props);
		return props;
	}

	/**
	 * Read the taxonomy builders excel URI and store inside the passed GenerationContext.
	 * 
	 * @param result
	 *            Generation context with information about current point, current file uri being read/write, etc
	 * 
	 * @throws TaxonomyBuilderException
	 */
	private void readExcelURIFile(GenerationContext result) throws TaxonomyBuilderException {
		// With no URI, no workbook is read and wb keeps its current value.
		if (result.excelURI != null) {
			InputStream inputStream = null;
			try {
				if ("file".equals(result.excelURI.getScheme())) {
					File excelFile = new File(result.excelURI);
					// The modification time is recorded only for file URIs. Other schemes are
					// always read again by checkReadExcel.
					result.excelLastModifiedTime = excelFile.lastModified();
					inputStream = new FileInputStream(excelFile);
				} else {
					inputStream = result.excelURI.toURL().openStream();
				}

				if (inputStream != null) {
					result.wb = WorkbookFactory.create(inputStream);
				} else {
					throw new TaxonomyBuilderException("Cannot open input stream for excel file! " + result.excelURI);
				}
			} catch (IOException | InvalidFormatException | IllegalArgumentException e) {
				// IllegalArgumentException covers URIs that java.io.File or toURL() reject, such
				// as relative or non-hierarchical ones.
				throw new TaxonomyBuilderException("Problem reading input file: " + URITools.URItoFileString(result.excelURI.toString()), e);

			} finally {
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						// nothing to do here.
					}
			}
		}
	}

	/**
	 * Reload the excel spreadsheet if the file has been modified since it was last loaded. Workbooks that are not local
	 * files are always read again.
	 * 
	 * @param result
	 *            Generation context with information about current point, current file uri being read/write, etc
	 * @throws TaxonomyBuilderException
	 */
	private void checkReadExcel(GenerationContext result) throws TaxonomyBuilderException {
		if ("file".equals(result.excelURI.getScheme())) {
			File excelFile = new File(result.excelURI);
			long lastModifiedTime = excelFile.lastModified();
			// File.lastModified() returns 0 for a missing file, so no reload happens then. Equal
			// times keep the workbook already loaded.
			if (result.excelLastModifiedTime < lastModifiedTime) {
				try {
					if (result.wb != null) {
						// The old workbook is closed and cleared before reading, so a failed read
						// leaves wb null rather than stale.
						result.wb.close();
						result.wb = null;
					}
					FileInputStream fileInputStream = new FileInputStream(excelFile);
					try {
						result.wb = WorkbookFactory.create(fileInputStream);
					} finally {
						fileInputStream.close();
					}
					// The timestamp is updated only after a successful read, so a failed read is
					// retried on the next call.
					result.excelLastModifiedTime = lastModifiedTime;
				} catch (EncryptedDocumentException | InvalidFormatException | IOException e) {
					throw new TaxonomyBuilderException("Problem reading input file: "
							+ URITools.URItoFileString(result.excelURI.toString()), e);
				}
			}
		} else {
			readExcelURIFile(result);
		}

	}

	/**
	 * Generate the taxonomy represented at the execution context provided. When the generation ends the DTS of the
	 * context is cleared and released.
	 * 
	 * @param ctx
	 *            execution context generated with the generation parameters.
	 * @throws TaxonomyBuilderException
	 *             File or sheet cannot be read or other error processing instructions (sheet with invalid format, errors
	 *             in imported schemas, etc).
	 */
	public void generate(GenerationContext ctx) throws TaxonomyBuilderException {

		// This runs before the DTS is created, so a workbook edited since the context was built is
		// reread first.
		checkReadExcel(ctx);

		// Static helpers and instructions log through ctx.tb, so it must be set before any
		// instruction runs.
		ctx.tb = this;

		try {
			/**
			 * Create the DTS container.
			 */
			ctx.dts = DTSContainer.newEmptyContainer(ctx.props);

		} catch (LicenseVerificationException e) {
			throw new TaxonomyBuilderException("License problems creating the DTS!", e);
		}
		/**
		 * Execute the actions in the spread sheet.
		 */
		try {
			/**
			 * Get sheet with the generation instructions.
			 */
			Sheet instructions = ctx.wb.getSheet(this.sheetInstructions);

			if (instructions == null) {
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
					ctx.tb.getLogger().log(Level.ERROR, "Sheet '" + this.sheetInstructions + "' not found!");
				}
				// A missing sheet returns without an exception. The return is inside the try, so
				// the finally block still clears the DTS created above.
				return;
			}

			/**
			 * The instructions sheet is traversed in three phases; each instruction acts according to ctx.phase.
			 */
			if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.TRACE)) {
				ctx.tb.getLogger().log(Level.TRACE, "Phase 1: Cleaning up files.");
			}
			/*
			 * ======================================================================== PHASE 1
			 * =========================================================================
			 */
			ctx.phase = 1;

			ctx.instructionPoint = new ExcelSheetPoint(this.sheetInstructions, instructions, 2, (short) 1);
			// down() runs before every read, so the row the point is created on is never executed.
			// The loop ends once the row passes the sheet's last row number.
			while (ctx.instructionPoint.down().getRow() <= ctx.instructionPoint.getSheet().getSheet().getLastRowNum()) {
				// The column is reset on every row because an instruction may leave the point on
				// another column. Column 1 holds the operation name.
				ctx.instructionPoint.setCol((short) 1);

				// Names are trimmed and upper-cased before lookup, so providers see one spelling.
				// A leading "!" marks a commented row; for example "!LOAD" is skipped in every
				// phase.
				String operation = ctx.instructionPoint.getContentAsString().trim().toUpperCase();
				if ("END".equalsIgnoreCase(operation))
					break;
				if (operation.startsWith("!")) {
					if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.TRACE)) {
						ctx.tb.getLogger().log(Level.TRACE, "Phase 1: Ignored instruction " + operation.substring(1) + ".");
					}
					continue; // Commented line.
				}
				// Unknown names are skipped silently in phases 1 and 2. They are reported only in
				// phase 3, so each one is logged once.
				Instruction instruction = searchInstruction(operation);
				if (instruction != null)
					instruction.execute(ctx);
			}
			if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.TRACE)) {
				ctx.tb.getLogger().log(Level.TRACE, "Phase 2: Loading schemas in IMPORT, LOAD and REF instructions.");
			}

			/*
			 * ======================================================================== PHASE 2 = IMPORTS
			 * =========================================================================
			 */
			ctx.phase = 2;

			// The point may have been moved by phase 1 instructions, so it is put back on the
			// start row. Phase 3 instead builds a new point with the same start.
			ctx.instructionPoint.setRow(2);
			ctx.bAllImpOk = true;
			// The loop also stops as soon as an instruction clears bAllImpOk, leaving later rows
			// unread in this phase.
			while (ctx.instructionPoint.down().getRow() <= ctx.instructionPoint.getSheet().getSheet().getLastRowNum()
					&& ctx.bAllImpOk) {
				ctx.instructionPoint.setCol((short) 1);

				String operation = ctx.instructionPoint.getContentAsString().trim().toUpperCase();
				if ("END".equalsIgnoreCase(operation))
					break;
				if (operation.startsWith("!")) {
					if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.TRACE)) {
						ctx.tb.getLogger().log(Level.TRACE, "Phase 2: Ignored instruction " + operation.substring(1) + ".");
					}
					continue; // Commented line.
				}

				Instruction instruction = searchInstruction(operation);

				if (instruction != null)

					instruction.execute(ctx);

			}

			if (ctx.bAllImpOk) {
				// Files the sheet creates itself are removed before discovery, so the DTS does not
				// try to fetch documents that do not exist yet.
				ctx.toLoad.removeAll(ctx.toCreate);

				URI listToLoad[] = new URI[ctx.toLoad.size()];

				ctx.toLoad.toArray(listToLoad);

				try {
					// With nothing left to load, a single fixed schema is loaded instead, so the
					// DTS always holds at least one document before phase 3 runs.
					if (listToLoad.length == 0) {
						listToLoad = new URI[1];
						listToLoad[0] = URI.create("http://www.xbrl.org/2005/xbrldt-2005.xsd");
					}

					if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.TRACE)) {
						ctx.tb.getLogger().log(Level.TRACE, "Loading a DTS composed by the following " + listToLoad.length + " files.");

						for (int i = 0; i < listToLoad.length; i++)
							ctx.tb.getLogger().log(Level.TRACE, "  " + (i + 1) + " => " + listToLoad[i].toString() + " ...");

						ctx.tb.getLogger().log(Level.TRACE, "This step may take a while, please wait ...");
					}
					ctx.dts.load(listToLoad);

				} catch (DTSDiscoveryException e) {

					// The cause is compared with the exception itself to guard against a
					// self-referential cause. Both error branches return without running phase 3
					// and without throwing, so callers see a normal return. The finally block
					// still clears the DTS.
					if (e.getCause() != e && e.getCause() instanceof XBRLSchemaException) {
						if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {

							ctx.tb.getLogger().log(Level.ERROR, "IMPORT: There are schema exceptions while loading imports it into the DTS");

							ctx.tb.getLogger().log(Level.ERROR, XBRLValidationException.documentException(e));

						}
						return;
					}
					if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {

						ctx.tb.getLogger().log(Level.ERROR, "IMPORT: The DTS cannot be loaded due to the following problem:");

						ctx.tb.getLogger().log(Level.ERROR, XBRLValidationException.documentException(e));

					}
					return;
				} catch (LicenseVerificationException e) {
					// A license restriction while loading is only logged. Phase 3 still runs on
					// whatever the DTS holds.
					if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {

						ctx.tb.getLogger().log(Level.ERROR,
								"IMPORT: The provided license has restrictions loading one of the files in import statements");
					}
				}
			} else {
				throw new TaxonomyBuilderException(
						"There are errors in the excel about the imported schemas. The Taxonomy generation process cannot start.");

			}

			if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.TRACE)) {
				ctx.tb.getLogger().log(Level.TRACE, "Phase 3: Building the DTS.");
			}

			/*
			 * ======================================================================== PHASE 3 = Execution
			 * =========================================================================
			 */

			ctx.phase = 3;

			/**
			 * Restart the instruction point at the top of the sheet.
			 */
			ctx.instructionPoint = new ExcelSheetPoint(this.sheetInstructions, instructions, 2, (short) 1);

			while (ctx.instructionPoint.down().getRow() <= ctx.instructionPoint.getSheet().getSheet().getLastRowNum()) {

				ctx.instructionPoint.setCol((short) 1);

				String operation = ctx.instructionPoint.getContentAsString().trim().toUpperCase();

				if (operation.startsWith("!")) {
					if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.TRACE)) {
						ctx.tb.getLogger().log(Level.TRACE,
								ctx.instructionPoint.toString() + " Ignored instruction " + operation.substring(1) + ".");
					}
					continue; // Commented line.
				}

				if ("END".equalsIgnoreCase(operation)) {
					if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.TRACE)) {
						ctx.tb.getLogger().log(Level.TRACE, ctx.instructionPoint.toString() + " END: Done!");
					}
					break;
				}

				Instruction instruction = searchInstruction(operation);

				if (instruction != null) {
					instruction.execute(ctx);
				} else {
					/**
					 * Unknown instruction.
					 */
					if (operation != null) {
						if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
							ctx.tb.getLogger().log(Level.ERROR,
									ctx.instructionPoint.toString() + " Unknown operation " + operation + " at: "
											+ ctx.instructionPoint.toString());
						}

					} else {
						if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
							ctx.tb.getLogger().log(Level.ERROR,
									ctx.instructionPoint.toString() + " Unknown operation (null) at: " + ctx.instructionPoint.toString());
						}
					}
				}
			}
		} catch (TaxonomyBuilderRuntimeException e) {
			// The original runtime exception is not chained. Only the cell location of the failing
			// instruction goes into the message.
			throw new TaxonomyBuilderException("Execution cancelled due to existing errors. " + ctx.instructionPoint.toString());
		} catch (SheetPointAccessException e) {
			throw new TaxonomyBuilderException("SheetPointAccessException at point " + ctx.instructionPoint.toString() + " is:", e);

		} finally {
			// These fields are reset and the DTS cleared whatever the outcome, so the same context
			// can be passed to generate again; that call creates a fresh DTS. Throwables from
			// clear() are swallowed so they cannot replace the exception already in flight.
			ctx.tx = null;
			ctx.lb = null;
			try {
				DTSContainer container = ctx.dts;
				if (container != null)
					container.clear();
			} catch (Throwable throwable) {
			}
			ctx.dts = null;
		}
	}

	/**
	 * Add namespace and schema location pair to current linkbase schemaLocation attribute. If there is already an entry
	 * for the namespace the attribute is left unchanged.
	 * 
	 * @param namespace
	 *            new namespace entry to add.
	 * @param location
	 *            schema URL of the namespace.
	 * @param ctx
	 *            Generation context with information about current point, current file uri being read/write, etc.
	 * 
	 */
	public static void addToSchemaLocation(final String namespace, final String location, GenerationContext ctx) {
		final String SCHEMA_LOCATION = "schemaLocation";		
		final String SCHEMA_LOCATION_NS = "http://www.w3.org/2001/XMLSchema-instance";

		/**
		 * Complete link base with the schemaLocation attribute if it was not found when document was parsed.
		 */

		final QName _xsi_schemaLocation = new QName(SCHEMA_LOCATION_NS, SCHEMA_LOCATION, "xsi");

		// ctx.lb must be set, because the root node of the current linkbase is read directly.
		XBRLAttribute schemaLocation = ctx.lb.getDocumentRootNode().getAttribute(_xsi_schemaLocation);
		if (schemaLocation == null) {
			/**
			 * Create a new empty XBRLAttribute.
			 */
			schemaLocation = new XBRLAttribute(_xsi_schemaLocation, "");
			ctx.lb.getDocumentRootNode().addAttribute(schemaLocation);
		}

		/**
		 * Complete the schema location attribute with namespace and schema file location.
		 */

		StringTokenizer tk = new StringTokenizer(schemaLocation.getStringValue(), " ");

		// The value is read as space-separated namespace and location pairs. Only spaces separate
		// tokens, so tabs or newlines stay inside a token.
		while (tk.hasMoreElements()) {
			String nameSpace = tk.nextToken();
			if (tk.hasMoreTokens()) {
				tk.nextToken();
				if (namespace.equals(nameSpace)) {
					/**
					 * There is a namespace and url pair already defined with the corresponding namespace. Keep the existing
					 * definition.
					 */
					return;
				}
			} else {
				// schemaLocation value is invalid do not add the url (no way to find this namespace).
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
					ctx.tb.getLogger().log(
							Level.ERROR,
							"xsi:schemaLocation attribute value is not OK on linkbase, cannot obtain the URL for namespace '"
									+ nameSpace + "'");
				}
				return;
			}
		}

		StringBuilder newValue = new StringBuilder();
		newValue.append(schemaLocation.getStringValue());
		newValue.append(" ");
		newValue.append(namespace);
		newValue.append(" ");
		newValue.append(location);

		// Trimming avoids a leading space when the attribute started empty. "" becomes " ns loc"
		// and then "ns loc".
		schemaLocation = new XBRLAttribute(_xsi_schemaLocation, newValue.toString().trim());

		ctx.lb.getDocumentRootNode().addAttribute(schemaLocation);
	}

	/**
	 * Add (if it does not exist) the import information for namespace -> location to the taxonomy xml file.
	 * 
	 * @param namespace
	 *            Namespace URI of the import to add to the taxonomy.
	 * @param location
	 *            Location URI of the import (the URI relative to current taxonomy file).
	 * @param ctx
	 *            Generation context holding the current taxonomy.
	 */
	public static void addImport(final String namespace, final String location, final GenerationContext ctx) {
		/**
		 * Add import to the current taxonomy if it already does not exist.
		 */

		if (ctx.tx != null && ctx.tx.getImport(namespace) == null) {
			XBRLImport _import = new XBRLImport(ctx.tx, namespace, location);
			try {
				ctx.tx.addImport(_import);
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.INFO)) {
					ctx.tb.getLogger().log(Level.INFO, "Import added for namespace '" + namespace + "' to current taxonomy schema!");
				}
			} catch (XBRLInconsistentDTSException e) {
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
					ctx.tb.getLogger()
							.log(Level.ERROR,
									"Cannot add import for namespace '" + namespace
											+ "' to schema because the taxonomy will be inconsistent!");
				}
			}
		}
	}

	/**
	 * Define global QNames IDs.
	 * 
	 * @param qnID
	 *            ID to assign to the given QName.
	 * @param qn
	 *            QName value to store with the given ID.
	 * @param ctx
	 *            Generation context where the QName is stored.
	 * @return the previous value associated with the qnID or null if none.
	 */
	public QName putGlobalName(String qnID, QName qn, GenerationContext ctx) {
		// An existing entry for the ID is replaced, and the old value is returned.
		return ctx.globalQNames.put(qnID, qn);
	}

	/**
	 * Search a resource with a given ID in the current linkbase, inside any of the predefined and generated linkbaseses
	 * and in any taxonomy in the current dts.
	 * 
	 * @param idTarget
	 *            attribute value to find.
	 * @param ctx
	 *            Generation context with information about current point, current file uri being read/write, etc
	 * @return the xml fragment
	 */
	private static XMLFragment findResourceOrConceptById(final String idTarget, GenerationContext ctx) {
		final String WARNING_CONFIG_VALUE = "warn";

		// Only the exact value "warn" turns on the warning. "error", "trace", "ignore" or a
		// missing property all leave it off, and duplicates are still reported as errors.
		boolean doWarned = WARNING_CONFIG_VALUE.equals(ctx.props.getProperty(DTS_BUILDER_TARGET_OUT_OF_CURRENT_FILE_MESSAGE));
		XMLFragment targetC = null;

		targetC = ctx.exlb.getParentDocument().getElementById(idTarget);
		if (targetC != null)
			doWarned = false;

		boolean error = false;
		boolean unique = false;
		List<URI> occurrencesOnURIs = new LinkedList<URI>();

		if (targetC == null) {
			Iterator<URI> linkbaseURIs = ctx.dts.getLinkbaseURIs();

			while (linkbaseURIs.hasNext()) {
				URI uriLink = linkbaseURIs.next();
				XMLFragment candidate = ctx.dts.getLinkbaseByURI(uriLink).getElementById(idTarget);
				if (candidate != null) {
					occurrencesOnURIs.add(uriLink);
				}
				// The first linkbase hit sets unique, and a second hit anywhere is an error that
				// stops the search. The taxonomy loop below still runs after a single linkbase
				// hit, so that a duplicate ID in a taxonomy is also caught.
				if (targetC == null && candidate != null) {
					targetC = candidate;
					unique = true;
				} else {
					if (targetC != null && candidate != null) {
						error = true;
						break;
					}
				}
			}
		}

		// If the ID was found in the current extended linkbase, neither loop runs. A local match
		// returns at once with no duplicate check and no message.
		if (!error && (targetC == null || unique)) {
			Iterator<URI> taxonomyURIs = ctx.dts.getTaxonomyURIs();
			while (taxonomyURIs.hasNext()) {
				URI uriTaxonomy = taxonomyURIs.next();
				XMLFragment candidate = ctx.dts.getTaxonomyByURI(uriTaxonomy).getElementById(idTarget);
				if (candidate != null) {
					occurrencesOnURIs.add(uriTaxonomy);
				}
				if (targetC == null && candidate != null) {
					targetC = candidate;
				} else {
					if (targetC != null && candidate != null) {
						error = true;
						break;
					}
				}
			}
		}

		// A message is logged only when the target was found outside the current file. An ID found
		// nowhere returns null without any log here. On duplicates the first match is still
		// returned, but it is logged at ERROR.
		if (targetC != null && (doWarned || error)) {

			if (LogUtils.isEnabledFor(ctx.tb.getLogger(), error ? Level.ERROR : Level.WARN)) {
				ctx.tb.getLogger().log(
						(error ? Level.ERROR : Level.WARN),
						"Element with ID: '" + idTarget + "' was not found on file: " + ctx.exlb.getContainerDocumentURI()
								+ " but a resource with the same ID has been found on file(s): " + vectorURIsToString(occurrencesOnURIs));
			}
		}

		return targetC;
	}

	/**
	 * Get the type definition for the given cell at the excel spreadsheet. The cell content is looked up in the global
	 * QNames of the context. If it is not found there but the content is a valid sheet point, a tuple type definition is
	 * returned.
	 * <p>
	 * Otherwise an error message is generated and null is returned.
	 * 
	 * @param ctx
	 *            context with excel macro and current generation context information.
	 * @param pointer
	 *            cell point in the excel macro spreadsheet.
	 * @return the type definition for the type name stored in the point.
	 */
	public static XBRLXSDTypeDefinition getTypeDefinitionAtPoint(GenerationContext ctx, ExcelSheetPoint pointer) {
		try {
			String typeName = pointer.getContentAsString();
			// The raw cell text, not trimmed, is the lookup key.
			QName qname = ctx.globalQNames.get(typeName);
			if (qname == null) {
				try {
					// The parsed point is only a validity test. Any valid sheet reference yields
					// the fixed tuple placeholder type, not a type read from that place.
					ExcelSheetPoint.make(pointer.getContentAsString(), ctx.wb);
					return new XBRLXSDTypeDefinition(ctx.dts, new QName("http://www.xbrl.org/2003/instance", "tupleTypeIsNull"));
				} catch (InvalidSheetPointException e) {
					if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
						ctx.tb.getLogger().log(
								Level.ERROR,
								"Cannot find a type definition for name '" + typeName
										+ "'. Cell value is not a token in NAME2QNAME tables and not a SheetPointer to a tuple definition."); // NOI18N
					}
					return null;
				}

			}
			return new XBRLXSDTypeDefinition(ctx.dts, qname);
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
				ctx.tb.getLogger().log(Level.ERROR, "Cannot read type definition at " + pointer.toString() + " error is: " + e.getMessage());
			}
			return null;
		}

	}

	private static String vectorURIsToString(List<URI> occurrencesOnURIs) {
		StringBuilder sb = new StringBuilder();
		for (URI oc : occurrencesOnURIs) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(oc.toString());
		}
		return sb.toString();
	}

	/**
	 * Get an arcrole type reference from its URI. The method will look for the arcrole type definition in the dts. If
	 * not found an error message will be generated.
	 * 
	 * @param ctx
	 *            generation context with the DTS.
	 * @param arcroleURI
	 * @return the first arcrole definition found in the DTS or null if no definition is found in the generation context.
	 */
	public com.ihr.xbrl.om.taxonomy.XBRLArcroleType getArcroleType(GenerationContext ctx, String arcroleURI) {

		XBRLArcroleType arcrole = null;

		try {
			// An empty result list throws IndexOutOfBoundsException, which leaves arcrole null and
			// leads to the error below.
			arcrole = (XBRLArcroleType) ctx.dts.getArcroleType(arcroleURI).get(0);
		} catch (IndexOutOfBoundsException indexEx) {
			// do nothing
		}

		if (arcrole == null) {
			if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {

				getLogger().log(Level.ERROR, "Arcrole URI: " + arcroleURI + " is not a standard arcrole "
						+ "and is not defined in the DTS. " + "You may need to include the schema where the arcrole is defined in a LOAD instruction or " + "use a ARCROLE instruction to define it");
			}
		}

		return arcrole;
	}

	/**
	 * Get a linkbase fragment based on its ID. If the dtsPoint has the form "loc(href)" the href between parentheses is
	 * resolved against the excel URI and the referenced fragment is returned. Otherwise the value is searched as an ID in
	 * the current linkbase and the rest of the DTS.
	 * 
	 * @param ctx
	 *            Generation context with information about current point, current file uri being read/write, etc
	 * @param dtsPoint
	 * @return the fragment found or null.
	 */
	public static com.ihr.xbrl.om.XMLFragment getXMLFragment(String dtsPoint, final GenerationContext ctx) {
		final String LOC_PREFIX = "loc";

		if (dtsPoint.startsWith(LOC_PREFIX + "(")) {
			// The text between "loc(" and the last character is taken as the href, and that last
			// character is dropped whatever it is. For example "loc(a.xsd#c1)" gives "a.xsd#c1".
			// The prefix test is case-sensitive, so "LOC(" is searched as a plain ID.
			String href = dtsPoint.substring(LOC_PREFIX.length() + 1, dtsPoint.length() - 1).trim();

			URI hrefURL = null;
			try {
				// The href is resolved against the workbook URI, not the file being generated.
				hrefURL = ctx.tb.getExcelURI().resolve(href);
			} catch (IllegalArgumentException e) {

				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
					// URI.resolve(String) wraps a URISyntaxException in the
					// IllegalArgumentException, which is why the cause's message is used.
					ctx.tb.getLogger().log(Level.ERROR, "Invalid href " + href + ". Exception is:" + e.getCause().getMessage());
				}
				return null;
			}
			/**
			 * Get any fragment.
			 */

			try {
				return ctx.dts.resolveXPointer(hrefURL, null);
			} catch (XBRLValidationException e) {
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
					ctx.tb.getLogger().log(Level.ERROR, "Invalid href " + href + ". Exception is:" + e.getMessage());
				}
				return null;
			}
		}

		return findResourceOrConceptById(dtsPoint, ctx);

	}

	/**
	 * Transform the qualified name to QName. The prefix is resolved using the loaded taxonomies with that prefix, then
	 * the given linkbase, the given taxonomy and the global namespaces. If it cannot be resolved the qualified name is
	 * searched in the global QNames.
	 * 
	 * @param qualifiedName
	 *            string to qualify.
	 * @param ctx
	 *            generation context with the information about the current status.
	 * @param taxonomy
	 *            taxonomy whose namespace declarations can be used, or null.
	 * @param linkbase
	 *            linkbase whose namespace declarations can be used, or null.
	 * @return the corresponding QName based on the given string or null if it cannot be resolved.
	 */
	public QName getQName(final String qualifiedName, GenerationContext ctx, XBRLTaxonomy taxonomy, XBRLLinkbase linkbase) {
		final char colon = ':';
		/**
		 * Assign the prefix of the qualifiedName.
		 */
		int initparen = qualifiedName.indexOf(colon);
		String prefix = "";
		if (initparen >= 0)
			prefix = qualifiedName.substring(0, initparen);

		String nsURI = null;
		/*
		 * Try in loaded taxonomies for that prefix.
		 */
		Iterator<XBRLTaxonomy> taxonomies = ctx.dts.getTaxonomyByPrefix(prefix);
		// Taxonomies in the DTS that use the prefix take precedence over the linkbase, the
		// taxonomy argument and the global namespaces, which are tried in that order only when no
		// taxonomy matches.
		if (!taxonomies.hasNext()) {
			/*
			 * Check current taxonomy and linkbase prefixes.
			 */
			if (linkbase != null) {
				nsURI = linkbase.getDocumentRootNode().getNamespaceURI(prefix);
			}

			if (nsURI == null && taxonomy != null) {
				nsURI = taxonomy.getDocumentRootNode().getNamespaceURI(prefix);
			}

			if (nsURI == null) {
				nsURI = ctx.globalNamespaces.getNamespaceURI(prefix);
			}

		} else {
			// With several taxonomies for one prefix, the first one returned is used and a warning
			// is logged.
			nsURI = taxonomies.next().getTargetNamespace();
			if (taxonomies.hasNext()) {
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.WARN)) {
					ctx.tb.getLogger().log(
							Level.WARN,
							"The prefix '" + prefix
									+ "' is resolved to more than one schema. The selected namespace is :" + nsURI);
				}
			}
		}

		/**
		 * Check if qualifiedName is a globally defined QName. If it is, return the defined QName.
		 */
		if (nsURI == null) {
			// Global QNames are looked up by the full text as written, and only when the prefix
			// could not be resolved.
			QName qn = ctx.globalQNames.get(qualifiedName);
			if (qn != null)
				return qn;
		}

		if (nsURI == null) {
			if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
				ctx.tb.getLogger().log(
						Level.ERROR,
						"Cannot find a taxonomy where the prefix \"" + prefix
								+ "\" is used and there is no a global namespace declaration for that prefix."); // NOI18N
			}
			return null;
		}

		String localName = qualifiedName.substring(initparen + 1);

		return new QName(nsURI, localName, prefix);
	}

	/**
	 * Find the concept whose prefix is at the given cell and whose local name is at the cell to its right. The prefix is
	 * searched in the taxonomies of the DTS.
	 * 
	 * @param ctx
	 *            DTS where the concept is searched.
	 * @param pointer
	 *            cell with the prefix.
	 * @return the concept definition or null if the cell contains END.
	 * @throws SheetPointAccessException
	 *             if the cells cannot be read or the concept is not found.
	 */
	public XMLFragment getConceptAtPoint(DTSContainer ctx, ExcelSheetPoint pointer) throws SheetPointAccessException {

		String prefix = pointer.getContentAsString().trim();
		if ("END".equalsIgnoreCase(prefix)) {
			return null;
		}

		String localPart = pointer.clone().right().getContentAsString().trim();

		/**
		 * Search target namespace.
		 */
		Iterator<XBRLTaxonomy> prefixes = ctx.getTaxonomyByPrefix(prefix);

		XMLElementDefinition xed = null;

		// Unlike getQNameAtPoint, an unknown prefix or concept throws here. Null is returned only
		// for END.
		if (!prefixes.hasNext()) {
			if (LogUtils.isEnabledFor(getLogger(), Level.WARN)) {
				getLogger().log(Level.WARN, "There is no schema for namespace prefix: " + prefix + " in the DTS.\nCell is: " + pointer.toString());
			}
			throw new SheetPointAccessException("Concept " + prefix + ":" + localPart + " not found in the DTS.\nCell is: " + pointer.toString(), pointer);

		} else {
			// Each taxonomy using the prefix is tried in turn until one defines the local name.
			while (prefixes.hasNext() && xed == null) {
				XBRLTaxonomy tx = prefixes.next();
				String namespace = tx.getTargetNamespace();

				xed = ctx.getConcept(new QName(namespace, localPart, prefix));
			}
		}

		if (xed == null) {
			throw new SheetPointAccessException("Concept " + prefix + ":" + localPart + " not found in the DTS.\nCell is: " + pointer.toString(), pointer);
		}
		return xed;
	}

	/**
	 * Get the QName whose prefix is at the given cell and whose local name is at the cell to its right. The prefix is
	 * resolved using the global namespaces (unless localOnly is true), the predefined namespaces and finally the
	 * taxonomies of the DTS that use the prefix and define the local name.
	 * 
	 * @param ctx
	 *            context to determine the correct qname.
	 * @param pointer
	 *            cell with the prefix.
	 * @param localOnly
	 *            true: global namespaces are not used and only element definitions are searched in the taxonomies.
	 * @return the built qname, or null if the cell contains END or the name cannot be resolved.
	 * @throws SheetPointAccessException
	 */
	public QName getQNameAtPoint(GenerationContext ctx, ExcelSheetPoint pointer, boolean localOnly)
			throws SheetPointAccessException {

		String prefix = "";
		// An unreadable prefix cell is treated as an empty prefix.
		try {
			prefix = pointer.getContentAsString().trim();
		} catch (SheetPointAccessException e) {
			/**
			 * An unreadable cell means no prefix.
			 */
		}

		if ("END".equalsIgnoreCase(prefix)) {
			return null;
		}

		String localPart = pointer.clone().right().getContentAsString().trim();

		/**
		 * Search prefix on the global namespace table.
		 */
		String namespace = null;
		if (!localOnly) {

			namespace = ctx.globalNamespaces.getNamespaceURI(prefix);
		}

		/**
		 * Check predefined prefixes.
		 */
		if (namespace == null) {
			namespace = XMLFragment.getStaticNamespace(prefix);
		}

		/**
		 * Search candidate on any taxonomy that defines prefix.
		 */

		if (namespace == null) {
			Iterator<XBRLTaxonomy> prefixes = ctx.dts.getTaxonomyByPrefix(prefix);
			// An empty prefix with no matching taxonomy does not throw. It falls through to the
			// no-namespace QName below.
			if (!prefixes.hasNext() && prefix.length() > 0) {
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.WARN)) {
					ctx.tb.getLogger().log(
							Level.WARN,
							"There is no schema for namespace prefix '" + prefix + "' in the DTS. Cell is: "
									+ pointer.toString());
				}
				throw new SheetPointAccessException("Concept " + prefix + ":" + localPart
						+ " not found in the DTS.\nCell is" + pointer.toString(), pointer);
			}

			while (namespace == null && prefixes.hasNext()) {
				XBRLTaxonomy tx = prefixes.next();
				// Element definitions are always checked. Attributes, attribute groups, groups and
				// types count only when localOnly is false.
				if (tx.getElementDefinitionByName(localPart) != null) {
					namespace = tx.getTargetNamespace();
				}
				if (!localOnly) {
					if (namespace == null) {
						if (tx.getGlobalAttributeByName(localPart) != null) {
							namespace = tx.getTargetNamespace();
						}
					}

					if (namespace == null) {
						if (tx.getGlobalAttributeGroupByName(localPart) != null) {
							namespace = tx.getTargetNamespace();
						}
					}

					if (namespace == null) {
						if (tx.getGlobalGroupByName(localPart) != null) {
							namespace = tx.getTargetNamespace();
						}
					}

					if (namespace == null) {
						if (tx.getGlobalTypeByName(localPart) != null) {
							namespace = tx.getTargetNamespace();
						}
					}
				}
			}

		}

		if (namespace != null) {
			return new QName(namespace, localPart, prefix);
		}

		/**
		 * This means "no namespace", prefix is discarded.
		 */
		if (prefix.isEmpty()) {
			return new QName("", localPart, prefix);
		}
		// A non-empty prefix that resolves nowhere gives null and an error, not an exception.
		if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.ERROR)) {
			ctx.tb.getLogger().log(
					Level.ERROR,
					"Concept '" + makeName(prefix, localPart) + "' not found in the DTS. Cell is: "
							+ pointer.toString());
		}

		return null;
	}

	/**
	 * Build a printable prefix:local name for messages.
	 * 
	 * @param prefix
	 *            Namespace prefix
	 * @param concept
	 *            local name.
	 * @return the name with placeholders for a missing prefix or local name.
	 */
	private String makeName(String prefix, String concept) {
		StringBuilder qn = new StringBuilder();
		// The prefix counts as missing when it is blank after trimming, while the local name only
		// counts as missing when it is empty.
		if (prefix != null && !prefix.trim().isEmpty()) {
			qn.append(prefix);
		} else {
			qn.append("(no-prefix)");
		}
		qn.append(":");
		if (concept != null && !concept.isEmpty()) {
			qn.append(concept);
		} else {
			qn.append("(no-local)"); // Should not happen.
		}
		return qn.toString();
	}

	/**
	 * Make a concept QName from a prefix and a local name using the taxonomies of the DTS that use the prefix.
	 * 
	 * @param dts
	 *            context where the prefix should be found.
	 * @param prefix
	 *            Namespace prefix
	 * @param concept
	 *            reference on such prefix.
	 * @return the qualified name of the concept or null if no taxonomy with that prefix defines the concept.
	 */
	public QName getQNameConcept(DTSContainer dts, String prefix, String concept) {
		/**
		 * Search target namespace.
		 */
		Iterator<XBRLTaxonomy> prefixes = dts.getTaxonomyByPrefix(prefix);
		if (!prefixes.hasNext() && prefix.length() > 0) {
			return null;
		}

		String namespace = null;
		while (namespace == null && prefixes.hasNext()) {
			XBRLTaxonomy tx = prefixes.next();
			if (tx.getElementDefinitionByName(concept) != null) {
				namespace = tx.getTargetNamespace();
			}
		}

		if (namespace != null) {
			return new QName(namespace, concept, prefix);
		}
		return null;

	}

	/**
	 * Create an array of XBRLAttribute elements defined in the Excel spread sheet starting at the current cell of the
	 * given pointer. Each row holds prefix, local name, type and value; reading stops at END.
	 * 
	 * @param pointer
	 * @param ctx
	 *            Generation context with information about current point, current file uri being read/write, etc
	 * @param isTargetAttribute
	 *            if true the namespace declarations of the current taxonomy are used to resolve prefixes.
	 * @param localAttributeNames
	 *            valid local attribute names (null if any name can be used from the excel sheet) (href, etc)
	 * @return an array (possible empty) containing any attribute value that can be read from the current pointer.
	 */
	public XBRLAttribute[] readAttributes(ExcelSheetPoint pointer, GenerationContext ctx, boolean isTargetAttribute,
			String[] localAttributeNames) {
		// Each row holds four cells left to right: prefix, local name, type and value. Rows are
		// read until a prefix cell says END.
		LinkedList<XBRLAttribute> list = new LinkedList<XBRLAttribute>();
		while (true) {
			String namespace = null;
			QName qname = null;

			String prefix = "";
			try {
				prefix = pointer.getContentAsString().trim();
			} catch (SheetPointAccessException e) {
				/**
				 * An unreadable cell means no prefix.
				 */
			}

			if ("END".equalsIgnoreCase(prefix)) {
				break;
			}

			try {
				String localPart = pointer.clone().right().getContentAsString().trim();

				// An unprefixed name must match one of the allowed local names exactly and becomes
				// a QName with no namespace. If no name list is given, unprefixed names go through
				// normal namespace resolution instead.
				if (localAttributeNames != null && prefix.length() == 0) {
					StringBuilder sb = new StringBuilder();
					/**
					 * Check local name with the list of allowed local names at that context.
					 */
					for (String s : localAttributeNames) {
						if (s.equals(localPart)) {
							qname = new QName(localPart);
							break;
						} else {
							if (sb.length() > 0) {
								sb.append(", ");
							}
							sb.append(s);
						}
					}

					if (qname == null) {
						if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
							getLogger().log(Level.ERROR,
									"Attribute name " + localPart + " is not valid here. Add a namespace declaration or use any of the following names: " + sb.toString());
						}
					}
				} else {
					/**
					 * Search in the current taxonomy and then in global namespaces declared at the Excel spread sheet.
					 */
					if (isTargetAttribute && ctx.tx != null) {
						namespace = ctx.tx.getDocumentRootNode().getNamespaceURI(prefix);
					}

					if (namespace != null) {
						qname = new QName(namespace, localPart, prefix);
					} else {
						namespace = ctx.globalNamespaces.getNamespaceURI(prefix);
						if (namespace != null) {
							qname = new QName(namespace, localPart, prefix);
						} else {
							qname = getQNameAtPoint(ctx, pointer, false);
						}
					}
				}

			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
					getLogger().log(Level.ERROR,
							"Attribute name cannot be read at:" + pointer.toString() + ". Maybe END is missing");
				}
				break;
			}
			// A null name ends the whole attribute list, not just this row. Later rows are never
			// read, and the caller's pointer stays on the row that failed rather than on END.
			if (qname == null)
				break;

			/**
			 * If the attribute is in the namespace of the current taxonomy and is not declared there, prepare a global
			 * attribute definition for it.
			 */
			boolean createGlobal = false;
			boolean predefined = false;
			XMLFragment attrDefinition = null;
			if (ctx.tx != null && ctx.tx.getTargetNamespace() != null
					&& ctx.tx.getTargetNamespace().equals(qname.getNamespaceURI())) {

				Iterator<XBRLTaxonomy> taxonomies = ctx.dts.getTaxonomyByNamespace(qname.getNamespaceURI());

				// Once any taxonomy with this namespace lacks the attribute, createGlobal stays
				// true. attrDefinition holds the result for the last taxonomy visited.
				while (taxonomies.hasNext()) {

					attrDefinition = taxonomies.next().getGlobalAttributeByName(qname.getLocalPart());
					if (attrDefinition == null) {
						createGlobal = true;
						attrDefinition = new XMLFragment(ctx.dts);
						attrDefinition.setNodeName(new QName("http://www.w3.org/2001/XMLSchema", "attribute", "xs"));
						attrDefinition.addAttribute("name", qname.getLocalPart());
					}
				}

			}

			ExcelSheetPoint typePoint = pointer.clone().right().right();

			String attributeType = null;
			try {
				attributeType = typePoint.getContentAsString();

				/**
				 * The new global attribute is only added when its type is one of the predefined types.
				 */
				if (createGlobal) {
					// Only QNAME, DATE, STRING and NUMBER add a new global attribute. UNTYPED is
					// read as a string without a declaration, and any other type adds nothing.
					predefined = true;
					if ("QNAME".equalsIgnoreCase(attributeType)) {
						attrDefinition.addAttribute("type", new QName("http://www.w3.org/2001/XMLSchema", "QName", "xs"));
					} else if ("DATE".equalsIgnoreCase(attributeType)) {
						attrDefinition.addAttribute("type", new QName("http://www.w3.org/2001/XMLSchema", "date", "xs"));
					} else if ("STRING".equalsIgnoreCase(attributeType)) {
						attrDefinition.addAttribute("type", new QName("http://www.w3.org/2001/XMLSchema", "string", "xs"));
					} else if ("NUMBER".equalsIgnoreCase(attributeType)) {
						attrDefinition.addAttribute("type", new QName("http://www.w3.org/2001/XMLSchema", "decimal", "xs"));
					} else if ("UNTYPED".equalsIgnoreCase(attributeType)) {
						attributeType = "STRING"; // Default value.
						predefined = false;
					} else {
						predefined = false;
					}
				}
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
					getLogger().log(Level.ERROR, "Attribute type cannot be read at:" + typePoint.toString());
				}
			}

			ExcelSheetPoint value = typePoint.clone().right();
			if ("QNAME".equalsIgnoreCase(attributeType)) {
				try {

					// The value is resolved with the current taxonomy's declarations only when
					// isTargetAttribute is set. A value that does not resolve is skipped, and
					// getQName has already logged it.
					QName qn = getQName(value.getContentAsString(), ctx, isTargetAttribute ? ctx.tx : null, null);

					if (qn != null) {
						QNameValue qnv = new QNameValue(qn.getPrefix(), qn.getNamespaceURI(), qn.getLocalPart());
						list.add(new XBRLAttribute(qname, qnv));
					}

				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
						getLogger().log(Level.ERROR, "Attribute value as a QName cannot be read at:" + value.toString());
					}
				}

			} else if ("DATE".equalsIgnoreCase(attributeType)) {
				try {
					// Apache POI returns null for a blank cell, and that skips the attribute. The
					// date is formatted in the default time zone and any time of day is dropped.
					Date content = value.getCell().getDateCellValue();
					if (content != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String dateValue = sdf.format(content);
						DateValue annotation = null;
						try {
							annotation = new DateValue(dateValue);
							list.add(new XBRLAttribute(qname, annotation));
						} catch (ValidationException e) {
							if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
								getLogger().log(Level.ERROR, "invalid date on cell " + value.toString());
							}
						}
					}
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
						getLogger().log(Level.ERROR, "Attribute value as a date cannot be read at:" + value.toString());
					}
				}

			} else if ("STRING".equalsIgnoreCase(attributeType)) {
				String content = null;
				try {
					content = value.getContentAsString();
					list.add(new XBRLAttribute(qname, content));
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
						getLogger().log(Level.ERROR, "Attribute value as a String cannot be read at:" + value.toString());
					}
				}

			} else if ("NUMBER".equalsIgnoreCase(attributeType)) {
				Double numberValue;
				try {
					numberValue = value.getContentAsDouble();

					DoubleValue dn = new DoubleValue(numberValue);
					list.add(new XBRLAttribute(qname, dn));
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
						getLogger().log(Level.ERROR, "Attribute value as a Number cannot be read at:" + value.toString());
					}
				}
			} else {
				/**
				 * Unknown type: the value is read as a string.
				 */
				if (LogUtils.isEnabledFor(getLogger(), Level.WARN)) {
					// An unreadable type cell leaves attributeType null, which lands here and is
					// read as a string.
					getLogger().log(Level.WARN,
							"Attribute type " + attributeType + " is not one of the recignized types (QName,date,number,string) the default (string) will be used." + typePoint.toString());
				}
				String content = null;
				try {
					content = value.getContentAsString();
					list.add(new XBRLAttribute(qname, content));
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(getLogger(), Level.ERROR)) {
						getLogger().log(Level.ERROR, "Attribute value as a QName cannot be read at:" + value.toString());
					}
				}
			}

			// The declaration is added even when the value cell could not be read or converted.
			if (createGlobal && predefined) {
				ctx.tx.addGlobalAttribute(attrDefinition);
			}

			// One row per attribute. The caller's pointer is moved and ends on the END row.
			pointer.down();
		}

		// A first row holding END gives an empty array.
		return list.toArray(new XBRLAttribute[list.size()]);
	}

	/**
	 * Let user know how to use this taxonomy builder by the command line.
	 */
	public static void usage() {

		System.out.println("Usage: TaxonomyBuilder -i excelFileName -o taxonomyName -s sheetName [-l logLevel]\n"
				+ "excelFileName = existing excel spreadsheet\n"
				+ "taxonomyName = name of the taxonomy (without .xsd extension)\n"
				+ "scheetName = name of the excel spreadSheet where the instructions are defined\n"
				+ "\n" + "logLevel: [all|debug|info|warn|error|fatal|off|trace] default is error");
	}

	/**
	 * Get message from the message cell or text content.
	 * <p>
	 * The cell content may be an excel sheet pointer or a text.
	 * <p>
	 * If the content is not a valid sheet pointer, the content itself is the message text.
	 * 
	 * @param messagePoint
	 * @param ctx
	 * @return the message text.
	 */
	public String getContentAsStringFromTextOrRef(ExcelSheetPoint messagePoint, GenerationContext ctx) throws SheetPointException {
		// If the cell text parses as a sheet reference, the text at that reference is returned. An
		// unreadable target returns the reference text itself with a warning.
		final String result = messagePoint.getContentAsString();
		try {
			ExcelSheetPoint point = new ExcelSheetPoint(result, ctx.wb);
			try {
				return point.getContentAsString();
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), Level.WARN)) {
					ctx.tb.getLogger().log(
							Level.WARN,
							"Cannot read message text at:" + point.toString() + " message text will be set to "
									+ result);
				}
				return result;
			}

		} catch (InvalidSheetPointException e) {
			/**
			 * Not a sheet pointer: the cell holds the text itself.
			 */
			return result;
		}
	}
}
