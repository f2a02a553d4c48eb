/*
 * Maps upper-case instruction keywords to Instruction classes and builds a new instance for each
 * request, acting as the provider named by PROVIDER_NAME. A static initializer fills one
 * class-wide table through register when the class is first initialized. After that,
 * getInstruction only reads the table: it looks up the keyword and calls the class's no-argument
 * constructor by reflection. An unknown keyword yields null rather than an exception, so a caller
 * can tell "not handled here" apart from "found but could not be built". The second case is
 * reported as TaxonomyBuilderException.
 */
package com.rs.xbrl.instructions;

import com.rs.xbrl.instructions.appprops.PropertySet;
import com.rs.xbrl.instructions.autofill.AutoFillInstruction;
import com.rs.xbrl.instructions.core.Arcrole;
import com.rs.xbrl.instructions.core.BoCallink;
import com.rs.xbrl.instructions.core.BoDeflink;
import com.rs.xbrl.instructions.core.BoGenlink;
import com.rs.xbrl.instructions.core.BoLablink;
import com.rs.xbrl.instructions.core.BoPrelink;
import com.rs.xbrl.instructions.core.BoReflink;
import com.rs.xbrl.instructions.core.Bol;
import com.rs.xbrl.instructions.core.Bot;
import com.rs.xbrl.instructions.core.CalArc;
import com.rs.xbrl.instructions.core.Calculationlink;
import com.rs.xbrl.instructions.core.Clear;
import com.rs.xbrl.instructions.core.Concepts;
import com.rs.xbrl.instructions.core.Copy;
import com.rs.xbrl.instructions.core.DefArc;
import com.rs.xbrl.instructions.core.EoCallink;
import com.rs.xbrl.instructions.core.EoDeflink;
import com.rs.xbrl.instructions.core.EoGenlink;
import com.rs.xbrl.instructions.core.EoLablink;
import com.rs.xbrl.instructions.core.EoPrelink;
import com.rs.xbrl.instructions.core.EoReflink;
import com.rs.xbrl.instructions.core.Eol;
import com.rs.xbrl.instructions.core.Eot;
import com.rs.xbrl.instructions.core.GenArc;
import com.rs.xbrl.instructions.core.GenLabel;
import com.rs.xbrl.instructions.core.Import;
import com.rs.xbrl.instructions.core.Include;
import com.rs.xbrl.instructions.core.LabArc;
import com.rs.xbrl.instructions.core.Label;
import com.rs.xbrl.instructions.core.Labellink;
import com.rs.xbrl.instructions.core.Load;
import com.rs.xbrl.instructions.core.Log;
import com.rs.xbrl.instructions.core.Name2QName;
import com.rs.xbrl.instructions.core.Namedef;
import com.rs.xbrl.instructions.core.Nop;
import com.rs.xbrl.instructions.core.PreArc;
import com.rs.xbrl.instructions.core.Presentationlink;
import com.rs.xbrl.instructions.core.Ref;
import com.rs.xbrl.instructions.core.RefArc;
import com.rs.xbrl.instructions.core.Referencelink;
import com.rs.xbrl.instructions.core.Role;
import com.rs.xbrl.instructions.core.Validate;
import com.rs.xbrl.instructions.core.Version;
import com.rs.xbrl.instructions.dimensions.DPBoDPTable;
import com.rs.xbrl.instructions.dimensions.DPColumn;
import com.rs.xbrl.instructions.dimensions.DPConcepts;
import com.rs.xbrl.instructions.dimensions.DPDim;
import com.rs.xbrl.instructions.dimensions.DPDom;
import com.rs.xbrl.instructions.dimensions.DPHead;
import com.rs.xbrl.instructions.dimensions.DPHiddenCell;
import com.rs.xbrl.instructions.dimensions.DPOpColumn;
import com.rs.xbrl.instructions.dimensions.DPRow;
import com.rs.xbrl.instructions.dimensions.DPTable;
import com.rs.xbrl.instructions.dimensions.DimDef;
import com.rs.xbrl.instructions.dimensions.DimLink;
import com.rs.xbrl.instructions.dimensions.Domain;
import com.rs.xbrl.instructions.dimensions.DomainDef;
import com.rs.xbrl.instructions.dimensions.EoDPTable;
import com.rs.xbrl.instructions.dimensions.TypedDomain;
import com.rs.xbrl.instructions.flow.Call;
import com.rs.xbrl.instructions.flow.Macro;
import com.rs.xbrl.instructions.flow.Return;
import com.rs.xbrl.instructions.formula.AncestorFilter;
import com.rs.xbrl.instructions.formula.AspectCoverFilter;
import com.rs.xbrl.instructions.formula.AssertionSetAssertionArc;
import com.rs.xbrl.instructions.formula.AttributeNode;
import com.rs.xbrl.instructions.formula.BOFunctionImplementation;
import com.rs.xbrl.instructions.formula.BooleanFilter;
import com.rs.xbrl.instructions.formula.ConceptAspect;
import com.rs.xbrl.instructions.formula.ConceptBalanceFilter;
import com.rs.xbrl.instructions.formula.ConceptCustomAttributeFilter;
import com.rs.xbrl.instructions.formula.ConceptDataTypeFilter;
import com.rs.xbrl.instructions.formula.ConceptNameFilter;
import com.rs.xbrl.instructions.formula.ConceptPeriodTypeFilter;
import com.rs.xbrl.instructions.formula.ConceptRelationFilter;
import com.rs.xbrl.instructions.formula.ConceptSubstitutionGroupFilter;
import com.rs.xbrl.instructions.formula.ConsistencyAssertion;
import com.rs.xbrl.instructions.formula.ConsistencyAssertionFormulaArc;
import com.rs.xbrl.instructions.formula.ConsistencyAssertionParameterArc;
import com.rs.xbrl.instructions.formula.EOFunctionImplementation;
import com.rs.xbrl.instructions.formula.EntityIdentifierAspect;
import com.rs.xbrl.instructions.formula.EntityIdentifierFilter;
import com.rs.xbrl.instructions.formula.EntityRegexpFilter;
import com.rs.xbrl.instructions.formula.EntitySchemeFilter;
import com.rs.xbrl.instructions.formula.EqualityDefinitionResource;
import com.rs.xbrl.instructions.formula.ExistenceAssetion;
import com.rs.xbrl.instructions.formula.ExplicitDimensionAspect;
import com.rs.xbrl.instructions.formula.ExplicitDimensionFilter;
import com.rs.xbrl.instructions.formula.FactVariableResource;
import com.rs.xbrl.instructions.formula.FormulaResource;
import com.rs.xbrl.instructions.formula.FragmentNode;
import com.rs.xbrl.instructions.formula.FunctionInput;
import com.rs.xbrl.instructions.formula.FunctionOutput;
import com.rs.xbrl.instructions.formula.FunctionResource;
import com.rs.xbrl.instructions.formula.FunctionStep;
import com.rs.xbrl.instructions.formula.GeneralFilter;
import com.rs.xbrl.instructions.formula.GeneralMeasuresFilter;
import com.rs.xbrl.instructions.formula.GeneralVariableResource;
import com.rs.xbrl.instructions.formula.LocationFilter;
import com.rs.xbrl.instructions.formula.MatchFilter;
import com.rs.xbrl.instructions.formula.NilFilter;
import com.rs.xbrl.instructions.formula.OCCEmptyAspect;
import com.rs.xbrl.instructions.formula.OCCFragmentsAspect;
import com.rs.xbrl.instructions.formula.OCCXPathAspect;
import com.rs.xbrl.instructions.formula.PackInstruction;
import com.rs.xbrl.instructions.formula.ParameterResource;
import com.rs.xbrl.instructions.formula.ParentFilter;
import com.rs.xbrl.instructions.formula.PeriodAspect;
import com.rs.xbrl.instructions.formula.PeriodEndFilter;
import com.rs.xbrl.instructions.formula.PeriodFilter;
import com.rs.xbrl.instructions.formula.PeriodForeverFilter;
import com.rs.xbrl.instructions.formula.PeriodInstantDurationFilter;
import com.rs.xbrl.instructions.formula.PeriodInstantFilter;
import com.rs.xbrl.instructions.formula.PeriodStartFilter;
import com.rs.xbrl.instructions.formula.PrecisionFilter;
import com.rs.xbrl.instructions.formula.PreconditionResource;
import com.rs.xbrl.instructions.formula.RegexpEntityIdentifierFilter;
import com.rs.xbrl.instructions.formula.RelativeFilter;
import com.rs.xbrl.instructions.formula.ScenarioFilter;
import com.rs.xbrl.instructions.formula.SegmentFilter;
import com.rs.xbrl.instructions.formula.SiblingFilter;
import com.rs.xbrl.instructions.formula.SingleMeasureFilter;
import com.rs.xbrl.instructions.formula.SpecificEntityIdentifierFilter;
import com.rs.xbrl.instructions.formula.TypedDimensionAspect;
import com.rs.xbrl.instructions.formula.TypedDimensionFilter;
import com.rs.xbrl.instructions.formula.UnitAspect;
import com.rs.xbrl.instructions.formula.UnitMeasureAspect;
import com.rs.xbrl.instructions.formula.ValueAssertion;
import com.rs.xbrl.instructions.formula.VariableArc;
import com.rs.xbrl.instructions.formula.VariableFilterArc;
import com.rs.xbrl.instructions.formula.VariableSetFilterArc;
import com.rs.xbrl.instructions.formula.hilevel.FormulaCodes;
import com.rs.xbrl.instructions.formula.hilevel.FormulaDef;
import com.rs.xbrl.instructions.formula.hilevel.FormulaLink;
import com.rs.xbrl.instructions.formula.hilevel.FormulaSeverities;
import com.rs.xbrl.instructions.genericmessages.Message;
import com.rs.xbrl.instructions.linkedlists.LinkedLists;
import com.rs.xbrl.instructions.pack.Catalog;
import com.rs.xbrl.instructions.pack.XBRLPack;
import com.rs.xbrl.instructions.renderhints.RenderHintsInstruction;
import com.rs.xbrl.instructions.rstable.RSTableActionInstruction;
import com.rs.xbrl.instructions.rstable.RSTableOpenFilterInstruction;
import com.rs.xbrl.instructions.table.Table;
import com.rs.xbrl.instructions.table.TableAspectNode;
import com.rs.xbrl.instructions.table.TableAspectNodeFilterArc;
import com.rs.xbrl.instructions.table.TableBreakdown;
import com.rs.xbrl.instructions.table.TableBreakdownArc;
import com.rs.xbrl.instructions.table.TableBreakdownTreeArc;
import com.rs.xbrl.instructions.table.TableConceptRelationshipNode;
import com.rs.xbrl.instructions.table.TableDefinitionNodeSubTreeArc;
import com.rs.xbrl.instructions.table.TableDimensionRelationshipNode;
import com.rs.xbrl.instructions.table.TableFilterArc;
import com.rs.xbrl.instructions.table.TableParameterArc;
import com.rs.xbrl.instructions.table.TableRuleNode;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InstructionsFactoryImpl implements ProviderLibrary {
    private static final Logger log 								   = LogManager.getLogger(InstructionsFactoryImpl.class);
	/**
	 * Value returned by getProviderName, so callers holding several ProviderLibrary objects can
	 * tell this one apart.
	 */
	public static final String PROVIDER_NAME                           = "MAIN";
	/**
	 * Keyword-to-class table shared by every instance. Keys match exactly and are case-sensitive:
	 * "NOP" finds Nop, while "nop" finds nothing and getInstruction returns null. Entries are
	 * written only by register during static initialization.
	 */
	private static HashMap<String, Class<? extends Instruction>> hsFactories = new HashMap<String, Class<? extends Instruction>>();
	
	/**
	 * Adds one keyword to the table. HashMap.put replaces an existing entry, so a repeated keyword
	 * is logged as an error, but the later class still takes effect and the earlier mapping is
	 * lost. Registering one class under two different keywords is not a duplicate and is not
	 * reported.
	 */
	private static void register(String name, Class<? extends Instruction> type) {
		// put returns the class previously stored under the same key, or null if the key was new;
		// that return value is the only duplicate check.
		Class<? extends Instruction> previous = hsFactories.put(name, type);
		if(previous != null) {
			log.error("Duplicate instruction: " + name);
		}
	}
	static {
		// Order inside this block matters only if a key is registered twice, where the last call
		// wins. Otherwise entries can be added, removed or moved freely, as long as each class has
		// a no-argument constructor that getInstruction can call.
		register("NOP",Nop.class);
		register("LOG",Log.class);
		register("VERSION",Version.class);
		register("NAME2QNAME",Name2QName.class);
		register("CONCEPTS",Concepts.class);
		register("CLEAR",Clear.class);       	     	

		// Begin and end keywords such as BOT/EOT and BOL/EOL are independent entries, each
		// creating its own class. Nothing in this table pairs or orders them.
		register("BOT",Bot.class);       	     	
		register("EOT",Eot.class);       	     	
		register("BOL",Bol.class);       	     	
		register("EOL",Eol.class);       	    
		register("LOAD",Load.class);
		register("IMPORT",Import.class);
		register("INCLUDE",Include.class);
		register("REF",Ref.class);
		register("ROLE",Role.class);
		register("ARCROLE",Arcrole.class);		
		register("LABELLINK",Labellink.class);
		register("GENLABEL",GenLabel.class);		
		register("LABEL",Label.class);		
		
		// The link keywords carry the suffix LINK, while their classes use full names such as
		// Calculationlink. The keyword written in the input is the name registered here, not the
		// class name.
		register("CALCLINK",Calculationlink.class);
		register("PRESLINK",Presentationlink.class);
		register("REFLINK",Referencelink.class);
		// Each BO... keyword and its EO... counterpart map to two distinct classes, so adding a
		// new kind of link block takes two register calls.
		register("BOLABLINK",BoLablink.class);  
		register("EOLABLINK",EoLablink.class);  	

		register("BOCALLINK",BoCallink.class);  
		register("EOCALLINK",EoCallink.class);  
		
		register("BOPRELINK",BoPrelink.class);  
		register("EOPRELINK",EoPrelink.class);  
		
		register("BOREFLINK",BoReflink.class);  
		register("EOREFLINK",EoReflink.class);  
		
		register("BOGENLINK",BoGenlink.class);  
		register("EOGENLINK",EoGenlink.class);  	
		
		register("BODEFLINK",BoDeflink.class);  
		register("EODEFLINK",EoDeflink.class);  	
		
		// Arc keywords, one per link family above: definition, presentation, calculation, label,
		// reference and generic.
		register("DEFARC",DefArc.class);  
		register("PREARC",PreArc.class);  
		register("CALARC",CalArc.class);  
		register("LABARC",LabArc.class);  
		register("REFARC",RefArc.class);  
		register("GENARC",GenArc.class);  
		
		register("COPY",Copy.class); 
		register("NAMEDEF",Namedef.class); 
		register("VALIDATE",Validate.class); 
		
	    // MACRO comes from the flow package, like CALL and RETURN, which are registered further
	    // down. Their position in the block has no effect on lookup.
	    register("MACRO",Macro.class);
		
		// Keywords whose classes live in the dimensions package.
		register("DPDOM", DPDom.class);
		register("DPTABLE", DPTable.class);
		
		// DPNOTTABLE reuses DPTable.class, so it creates the same type as DPTABLE. The constructor
		// receives no keyword, so any difference between the two must come from how the created
		// instance is used afterwards.
		register("DPNOTTABLE", DPTable.class);
		register("BODPTABLE", DPBoDPTable.class);
		register("DPHEAD", DPHead.class);
		register("DPCOLUMN", DPColumn.class);
		register("DPOPCOLUMN", DPOpColumn.class);
		register("DPROW", DPRow.class);
		register("DPHIDDENCELL", DPHiddenCell.class);
		register("EODPTABLE", EoDPTable.class);
		register("DOMAINDEF", DomainDef.class);
		register("TYPEDDOMAIN", TypedDomain.class);
		register("DIMLINK", DimLink.class);
		register("DIMDEF", DimDef.class);
		register("DOMAIN", Domain.class);
		register("DPDIM", DPDim.class);
		register("DPCONCEPTS", DPConcepts.class);

		// Formula filter keywords. Most are the class name in upper case, so CONCEPTNAMEFILTER
		// creates ConceptNameFilter.
		register("CONCEPTNAMEFILTER", ConceptNameFilter.class);
		register("CONCEPTPERIODTYPEFILTER", ConceptPeriodTypeFilter.class);
		register("CONCEPTBALANCEFILTER", ConceptBalanceFilter.class);
		register("CONCEPTCUSTOMATTRIBUTEFILTER", ConceptCustomAttributeFilter.class);
		register("CONCEPTDATATYPEFILTER", ConceptDataTypeFilter.class);
		register("CONCEPTSUBSTITUTIONGROUPFILTER", ConceptSubstitutionGroupFilter.class);
		register("CONCEPTRELATIONFILTER", ConceptRelationFilter.class);
		register("BOOLEANFILTER", BooleanFilter.class);
		// VARIABLEFILTERARC sits among the concept filters but is a separate keyword from
		// VARIABLESETFILTERARC below, and each maps to its own class.
		register("VARIABLEFILTERARC", VariableFilterArc.class);

		// Two sets of entity filter keywords, ENTITY...FILTER and ...ENTITYIDENTIFIERFILTER, each
		// mapped to a different class.
		register("ENTITYIDENTIFIERFILTER",EntityIdentifierFilter.class);
		register("ENTITYSCHEMEFILTER", EntitySchemeFilter.class);
		register("ENTITYREGEXPFILTER", EntityRegexpFilter.class);
		register("SPECIFICENTITYIDENTIFIERFILTER", SpecificEntityIdentifierFilter.class);
		register("REGEXPENTITYIDENTIFIERFILTER", RegexpEntityIdentifierFilter.class);
		
		
		register("GENERALFILTER", GeneralFilter.class);
		register("EXPLICITDIMENSIONFILTER", ExplicitDimensionFilter.class);
		register("TYPEDDIMENSIONFILTER", TypedDimensionFilter.class);

		register("MATCHFILTER", MatchFilter.class);
		
		// Period filter keywords. PERIODFILTER and PERIODINSTANTDURATIONFILTER are separate keys,
		// so each has to be spelled in full.
		register("PERIODFILTER", PeriodFilter.class);
		register("PERIODSTARTFILTER", PeriodStartFilter.class);
		register("PERIODENDFILTER", PeriodEndFilter.class);
		register("PERIODINSTANTFILTER", PeriodInstantFilter.class);
		register("PERIODFOREVERFILTER", PeriodForeverFilter.class);
		register("PERIODINSTANTDURATIONFILTER", PeriodInstantDurationFilter.class);
		
		register("RELATIVEFILTER", RelativeFilter.class);
		register("SEGMENTFILTER", SegmentFilter.class);
		register("SCENARIOFILTER", ScenarioFilter.class);
		register("PARENTFILTER", ParentFilter.class);
		register("ANCESTORFILTER", AncestorFilter.class);
		register("SIBLINGFILTER", SiblingFilter.class);

		register("LOCATIONFILTER", LocationFilter.class);

		// Here the keyword and class names differ: SINGLEMEASUREUNITFILTER creates
		// SingleMeasureFilter and GENERALUNITFILTER creates GeneralMeasuresFilter. Search by
		// keyword when tracing input to code.
		register("SINGLEMEASUREUNITFILTER", SingleMeasureFilter.class);
		register("GENERALUNITFILTER", GeneralMeasuresFilter.class);

		register("NILFILTER", NilFilter.class);
		
		register("PRECISIONFILTER", PrecisionFilter.class);	

		register("ASPECTCOVERFILTER", AspectCoverFilter.class);

		// These resource keywords drop the Resource suffix of their classes, so FUNCTION creates
		// FunctionResource and FORMULA creates FormulaResource.
		register("FUNCTION", FunctionResource.class);	
		register("PARAMETER", ParameterResource.class);	
		register("EQUALITYDEFINITION", EqualityDefinitionResource.class);	
		register("GENERALVARIABLE", GeneralVariableResource.class);	
		register("FACTVARIABLE", FactVariableResource.class);	
		register("VARIABLEARC", VariableArc.class);
		register("VARIABLESETFILTERARC", VariableSetFilterArc.class);
		
		register("PRECONDITION", PreconditionResource.class);	
		register("FORMULA", FormulaResource.class);	
		
		// Aspect keywords. UNITMEASURE has no ASPECT suffix yet creates UnitMeasureAspect, while
		// UNITASPECT creates UnitAspect.
		register("CONCEPTASPECT", ConceptAspect.class);	
		register("ENTITYIDENTIFIERASPECT", EntityIdentifierAspect.class);	
		register("PERIODASPECT", PeriodAspect.class);	
		register("UNITMEASURE", UnitMeasureAspect.class);	
		register("UNITASPECT", UnitAspect.class);	
		register("OCCEMPTYASPECT", OCCEmptyAspect.class);	
		
		// ATTRIBUTE and FRAGMENT create AttributeNode and FragmentNode, both from the formula
		// package.
		register("ATTRIBUTE", AttributeNode.class);	
		register("FRAGMENT", FragmentNode.class);	
		
		register("OCCFRAGMENTSASPECT", OCCFragmentsAspect.class);	
		register("OCCXPATHASPECT", OCCXPathAspect.class);	
		register("EXPLICITDIMENSIONASPECT", ExplicitDimensionAspect.class);	
		register("TYPEDDIMENSIONASPECT", TypedDimensionAspect.class);	
		
		// Assertion keywords are matched exactly as spelled here, for example
		// ASSERTIONSETASSERIONARC. A different spelling in the input finds no entry and
		// getInstruction returns null.
		register("VALUEASSERTION",ValueAssertion.class);
		register("ASSERTIONSET",AssertionSet.class);
		register("ASSERTIONSETASSERIONARC",AssertionSetAssertionArc.class);
		register("EXISTENCEASSERTION",ExistenceAssetion.class);
		register("CONSISTENCYASSERTION",ConsistencyAssertion.class);
		register("CONSISTENCYASSERTIONFORMULAARC",ConsistencyAssertionFormulaArc.class);
		register("CONSISTENCYASSERTIONPARAMETERARC",ConsistencyAssertionParameterArc.class);
		
		
		// The function implementation keywords BOFUNCTION, INPUT, STEP, OUTPUT and EOFUNCTION are
		// five independent entries. The short keys INPUT, STEP and OUTPUT share the table with
		// every other key, so a later register of the same name would replace them.
		register("BOFUNCTION", BOFunctionImplementation.class);
		register("INPUT", FunctionInput.class);
		register("STEP", FunctionStep.class);
		register("OUTPUT", FunctionOutput.class);
		register("EOFUNCTION", EOFunctionImplementation.class);
		
		register("PACK", PackInstruction.class);
		
		// Keywords whose classes come from the formula.hilevel package.
		register("FORMULALINK", FormulaLink.class);		
		register("FORMULACODES", FormulaCodes.class);		
		register("FORMULASEVERITIES", FormulaSeverities.class);		
		register("FORMULADEF", FormulaDef.class);
		
		register("MESSAGE", Message.class);
		
		register("LINKEDLIST", LinkedLists.class);
		
		register("PROPERTYSET", PropertySet.class);
		
		register("XBRLPACK", XBRLPack.class);
		register("CATALOG", Catalog.class);
		
		// The keyword RENDHINTS creates RenderHintsInstruction.
		register("RENDHINTS", RenderHintsInstruction.class);
	
		// CALL, RETURN, AUTOFILL and the two TABLE... keywords come from several packages.
		// TABLEACTION and TABLEOPENFILTER create the RSTable... instruction classes.
		register("CALL",Call.class);
		register("RETURN",Return.class);
		register("AUTOFILL",AutoFillInstruction.class);
		register("TABLEACTION",RSTableActionInstruction.class);
		register("TABLEOPENFILTER",RSTableOpenFilterInstruction.class);

		// Keywords whose classes come from the table package. TABLE creates Table, which is
		// distinct from the DPTABLE entry of the dimensions group.
		register("TABLE", Table.class);
		register("BREAKDOWN", TableBreakdown.class);
		register("TABLEBREAKDOWNARC", TableBreakdownArc.class);
		register("TABLEFILTERARC", TableFilterArc.class);
		register("TABLEPARAMETERARC", TableParameterArc.class);
		register("RULENODE", TableRuleNode.class);
		register("CONCEPTRELATIONSHIPNODE", TableConceptRelationshipNode.class);
		register("DIMENSIONRELATIONSHIPNODE", TableDimensionRelationshipNode.class);
		register("ASPECTNODE", TableAspectNode.class);
		register("BREAKDOWNTREEARC", TableBreakdownTreeArc.class);
		register("SUBTREEARC", TableDefinitionNodeSubTreeArc.class);
		register("ASPECTNODEFILTERARC", TableAspectNodeFilterArc.class);
		
	}
	
	
	@Override
	public String getProviderName() {
		return PROVIDER_NAME;
	}
	@Override
	public Instruction getInstruction(String name) throws TaxonomyBuilderException {
		// type is Class<?>, but the table only accepts subclasses of Instruction, so the cast
		// below cannot fail.
		Class<?> type = hsFactories.get(name);
		// null means the keyword is not registered here, and no exception is thrown. Callers must
		// check for it.
		if(type == null) {
			return null;
		}
		try {
			// A new object is created on every call, so two lookups of "NOP" return two separate
			// Nop instances that share no instance state. The class needs an accessible
			// no-argument constructor.
			Instruction instruction = (Instruction)type.newInstance();
			return instruction;
		} catch (InstantiationException e) {
			// InstantiationException arises, for example, when the class is abstract or has no
			// no-argument constructor. The message template is filled with the keyword, so the
			// error names the input keyword rather than the class.
			throw new TaxonomyBuilderException(String.format(Messages.getString("InstructionsFactoryImpl.getInstruction"), name), e);
		} catch (IllegalAccessException e) {
			// IllegalAccessException arises when the constructor is not accessible from here. It
			// is wrapped the same way, with the same message, so callers only ever see
			// TaxonomyBuilderException.
			throw new TaxonomyBuilderException(String.format(Messages.getString("InstructionsFactoryImpl.getInstruction"), name), e);
		}
		
	}
	
}
