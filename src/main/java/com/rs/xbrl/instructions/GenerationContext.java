package com.rs.xbrl.instructions;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XBRLNamespaceContext;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.rs.xbrl.instructions.dimensions.DPBase;
import com.rs.xbrl.instructions.formula.CurrentFunctionImplementationInformation;
import com.rs.xbrl.instructions.formula.QNameOrExpression;
import com.rs.xbrl.instructions.formula.hilevel.FallbackValuesTable;
import com.rs.xbrl.instructions.formula.hilevel.GeneralVariablesTable;
import com.rs.xbrl.instructions.formula.hilevel.ParametersTable;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Context of generation. This class contains all required information to generate single DTS version and
 * optionally free flowing objects in XBRL 2.1 and F&L.
 * This object contains all information which globally valid in version generation.
 * 
 * There is no requirement to be serialized or synchronized because this is object exists only in
 * single threaded environment.
 * 
 *
 */
public class GenerationContext
{
	/**
	 * Compiler
	 */
	public TaxonomyBuilder tb;
	/**
	 * Context properties
	 */
	public Properties props = null;
			
	/**
	 * DTS for current generation
	 */
	public DTSContainer dts = null;
	/**
	 * Generated or loaded taxonomy or taxonomy element namespace or role
	 */
	public XBRLTaxonomy tx = null;
	/**
	 * Linkbase - most probably it is presentation linkbase
	 */
	public XBRLLinkbase lb = null;
	/**
	 * Extended link - to which new resources would be applied
	 */
	public XBRLExtendedLink exlb = null;
	/**
	 * Sheet and row which contains current instruction
	 */
	public ExcelSheetPoint instructionPoint = null;
	/**
	 * Current workbook
	 */
	public Workbook wb = null;
	/**
	 * Processed parameters table
	 */
	public ParametersTable processedParametersTable = null;
	/**
	 * Processed general variables table
	 */
	public GeneralVariablesTable processedGeneralVariablesTable = null;
	
	/**
	 * Current phase of instruction processing
	 */
	public int phase = 0;
	/**
	 * Variables or parameters...
	 */
	public Map<String, XMLFragment> aspects = null;
	/**
	 * List of named unit measures
	 */
	public Map<String, QNameOrExpression> unitMeasures = null;
	/**
	 * List of variables, parameters
	 */
	public Map<String, XBRLAttribute> attributes = null;
	/**
	 * List of variables, parameters
	 */
	public Map<String, XMLFragment> elements = null;
		
	public Map<String, FallbackValuesTable> tablesOfFallbackValues = null;
	
	/**
	 * URI of the source Excel file
	 */
	public URI excelURI = null;
	/**
	 * Namespaces known in this context
	 */
	public XBRLNamespaceContext globalNamespaces = new XBRLNamespaceContext();
	/**
	 * Register of global QName
	 */
	public Map<String, QName> globalQNames = new HashMap<String, QName>();
	
	/**
	 * Shared by reference with copies made by the copy constructor, so a push in a copied context
	 * is visible to the source.
	 */
	public Stack<OnReturn> subroutineStack = new Stack<OnReturn>();
	
	public int version = 1;
	
	/**
	 * Starts true and goes back to true on reset.
	 */
	public boolean bAllImpOk = true;					
	
	/**
	 * URIs to load and to create. Each copied context gets its own sets.
	 */
	public Set<URI> toLoad = new HashSet<URI>();
	public Set<URI> toCreate = new HashSet<URI>();
	
	/**
	 * Start at zero and go back to zero on reset.
	 */
	public int hypercubeCount = 0;
	public int dimensionCount = 0;
	public DPBase.GenerationContextDP dpContext = new DPBase.GenerationContextDP();	
	
	public long excelLastModifiedTime = 0;
	
	public CurrentFunctionImplementationInformation currentFunction = null;
	
	
	
	public GenerationContext() {
		super();
	}
	
	/**
	 * Shallow copy: the maps, stack, namespaces and tables stay shared with src, so changes
	 * through either context show in both. Only toLoad, toCreate and dpContext get their own
	 * copies, so adding URIs or DP state here leaves src untouched. excelLastModifiedTime is not
	 * copied and starts at 0.
	 */
	public GenerationContext(GenerationContext src) {
		super();
		this.aspects = src.aspects;
		this.attributes = src.attributes;
		this.dts = src.dts;
		this.elements = src.elements;
		this.excelURI = src.excelURI;
		this.exlb = src.exlb;
		this.globalNamespaces = src.globalNamespaces;
		this.globalQNames = src.globalQNames;
		this.instructionPoint = src.instructionPoint;
		this.lb = src.lb;
		this.phase = src.phase;
		this.processedGeneralVariablesTable = src.processedGeneralVariablesTable;
		this.processedParametersTable = src.processedParametersTable;
		this.props = src.props;
		this.subroutineStack = src.subroutineStack;
		this.tablesOfFallbackValues = src.tablesOfFallbackValues;
		this.tb = src.tb;
		this.tx = src.tx;
		this.version = src.version;
		this.unitMeasures = src.unitMeasures;
		this.wb = src.wb;
		this.bAllImpOk = src.bAllImpOk;
		// A null set in src stays null here instead of becoming an empty set.
		this.toLoad = src.toLoad == null ? null : new HashSet<URI>(src.toLoad);
		this.toCreate = src.toCreate == null ? null : new HashSet<URI>(src.toCreate);
		this.hypercubeCount = src.hypercubeCount;
		this.dimensionCount = src.dimensionCount;
		this.dpContext = src.dpContext == null ? null : new DPBase.GenerationContextDP(src.dpContext);
		this.currentFunction = src.currentFunction;
	}
	
	/**
	 * Returns generation state to its initial values, with a new empty stack, sets and registers.
	 * props, wb, excelURI and excelLastModifiedTime are kept, but tb becomes null, so it must be
	 * set again before any instruction logs.
	 */
	public void reset() {
		aspects = null;
		attributes = null;
		bAllImpOk = true;
		dimensionCount = 0;
		dpContext = new DPBase.GenerationContextDP();
		dts = null;
		elements = null;
		exlb = null;
		globalNamespaces = new XBRLNamespaceContext();
		globalQNames = new HashMap<String, QName>();
		hypercubeCount = 0;
		instructionPoint = null;
		lb = null;
		phase = 0;
		processedGeneralVariablesTable = null;
		processedParametersTable = null;
		subroutineStack = new Stack<OnReturn>();
		tablesOfFallbackValues = null;
		tb = null;
		toCreate = new HashSet<URI>();
		toLoad = new HashSet<URI>();
		tx = null;
		unitMeasures = null;
		version = 1;
		currentFunction = null;
	}	
}
