/*
 * Creates a table rule node resource from a spreadsheet instruction row. The cells four and five
 * columns right of the instruction point hold the abstract and merge flags. The next cell points
 * to a block of rows of Aspects and RuleSet lines that ends at an "end" row.
 * executeClosedDefinitionNode reads these, and doRuleNode builds the resource: it writes only true
 * flags, nests each rule set's aspects under a tagged RuleSet child, attaches the loose aspects
 * directly, then adds the resource to the linkbase. Aspect identifiers are resolved through
 * context.aspects, and each match is added as a clone.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.table.definition.XBRLRuleNode;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.SafeNullEqualsComparator;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public class TableRuleNode extends ClosedDefinitionNode {

	@Override
	protected void executeClosedDefinitionNode(GenerationContext context) {
		ExcelSheetPoint p = context.instructionPoint.clone();

		boolean validate = true;

		boolean _abstract=false;
		boolean _merge=false;

		//read the abstract and merge flags
		p.right(4);
		// A failed flag read clears validate but reading goes on, so every bad cell in the row is
		// logged in one pass; the pointer still advances past the failed cell.
		try{
			_abstract = p.getContentAsBoolean(false,false);
		}catch(SheetPointException e){
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read value of the abstract rule node (boolean value) at " + p + " error is " + e.getMessage());
			}
			validate = false;
		}
		p.right();

		try{
			_merge = p.getContentAsBoolean(false,false);
		}catch(SheetPointException e){
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read value of the merge rule node (boolean value) at " + p + " error is " + e.getMessage());
			}
			validate = false;
		}
		p.right();

		// Content is read even when a flag failed, so its errors get logged too; a null result
		// means no usable pointer and yields a node with no rule sets or aspects.
		RuleNodeContent content = RuleNodeContent.readRuleNodeContent(context,p,instruction);

		if(validate){
			doRuleNode(context,_abstract, _merge, content);
		}
	}

	private void doRuleNode(GenerationContext context, boolean _abstract, boolean _merge, RuleNodeContent content) {

		XBRLResource res = new XBRLResource(context.exlb,XBRLRuleNode.resourceName,false);

		doClosedDefinitionNode(context, res);

		// A false flag leaves the attribute absent instead of writing false.
		if(_abstract){
			res.addAttribute(XBRLRuleNode._abstract.getLocalPart(), BooleanValue.get(_abstract));
		}

		if(_merge){
			res.addAttribute(XBRLRuleNode.merge.getLocalPart(), BooleanValue.get(_merge));
		}

		if(content!=null){
			//create rule sets
			for(RuleSet rs:content.vRuleSets){
				XMLFragment ruleSet = new XMLFragment(context.dts);
				ruleSet.setNodeName(XBRLRuleNode.RuleSet.resourceName);
				ruleSet.addAttribute(new QName("tag"), rs.tag);
				for(XMLFragment f:rs){
					ruleSet.addChild(f);
				}
				res.addChild(ruleSet);
			}

			//attach unassigned aspects to resource
			for(XMLFragment f:content.aspects){
				res.addChild(f);
			}
		}
		addToLinkbase(context,res);
	}

	/**
	 * Holds the rule sets in row order, plus every aspect from all Aspects rows merged into one
	 * set that is attached outside any rule set.
	 */
	private static class RuleNodeContent{
		List<RuleSet> vRuleSets = new LinkedList<RuleSet>();
		AspectsSet aspects = new AspectsSet();

		static RuleNodeContent readRuleNodeContent(GenerationContext context, ExcelSheetPoint rulePoint, String instruction){
			RuleNodeContent rnc = new RuleNodeContent();
			ExcelSheetPoint p = null;
			try{
				try{
					// The cell holds a reference to where the block starts; the walk moves a
					// clone. Either exception means there is no usable pointer, which the caller
					// treats as no content.
					p=rulePoint.getContentAsSheetPoint(context.wb).clone();
				}catch(SheetPointAccessException e){
					return null;//there is no pointer here, so we will return 
				}catch(InvalidSheetPointException e){
					return null;
				}
				//we will loop here until we find a End script..
				while(true){

					// Tokens match case-insensitively, and rows with any other text are skipped
					// silently. The loop ends at an end row or when a cell cannot be read, for
					// example past the last used row, which is logged below.
					String s = p.getContentAsString();
					if("end".equalsIgnoreCase(s)){
						break;
					}else{
						if("aspects".equalsIgnoreCase(s)){
							//read the aspects
							RuleNodeContent.readAspectsSet(p.clone().right(), rnc.aspects, context, instruction);
						}else{
							if("ruleset".equalsIgnoreCase(s)){
								//read the rule set
								RuleSet rs = new RuleSet();
								boolean tag_valid=true;
								try {
									// The tag sits one cell right and the aspect list two cells
									// right; a rule set whose tag cannot be read is dropped with
									// all its aspects.
									rs.tag = p.clone().right().getContentAsString();
								} catch (SheetPointException e) {
									if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
										context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read value of the tag attribute for rule set in a rule node at " + e.getSheetPoint().toString() + " error is " + e.getMessage());
									}
									tag_valid=false;
								}

								if(tag_valid){
									//now we have to read the aspectSets once again
									RuleNodeContent.readAspectsSet(p.clone().right(2), rs, context, instruction);
									rnc.vRuleSets.add(rs);
								}
							}
						}
					}
					//get the next line
					p.down();
				}
			}catch (SheetPointAccessException e) {
				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read token at " + e.getSheetPoint().toString() + " valid tokens are 'Aspects','RuleSet' or 'end' " );
				}
				//here we won't return null..
			}
			// Returned non-null even after a read error, so the rows collected before the failure
			// are still built into the node.
			return rnc;
		}

		/**
		 * Splits the cell on commas and trims each identifier, so "a1, a2" looks up a1 and a2.
		 * StringTokenizer skips empty tokens from ",,", and an unknown identifier is logged and
		 * left out without stopping the rest.
		 */
		private static void readAspectsSet(ExcelSheetPoint where, AspectsSet set, GenerationContext context, String instruction){
			try {
				String attributes = where.getContentAsString();
				StringTokenizer st = new StringTokenizer(attributes,",");
				while(st.hasMoreTokens()){
					//get the token
					String aspectId = st.nextToken().trim();
					//check if the aspectId Exists
					XMLFragment aspect = context.aspects.get(aspectId);
					if(aspect!=null){
						set.add(aspect.clone());
					}else{
						if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
							context.tb.getLogger().log(Level.ERROR, context.instructionPoint+" " + instruction + ": Cannot find an aspect definition with aspect identifier " + aspectId + " this aspect will not be added to the formula.");
						}									
					}
				}
			} catch (SheetPointAccessException e) {
				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint+" " + instruction + ": Cannot read comma separated list of aspects at " + e.getSheetPoint().toString());
				}				
			}
		}
	}

	private static class AspectsSet extends LinkedList<XMLFragment>{
		private static final long serialVersionUID = -4713087607859763724L;
	}

	/**
	 * A tagged list of aspect fragments. Two rule sets are equal when their tags match null-safely
	 * and their lists are equal. The hash adds tag.hashCode()*17 (0 for a null tag) to the list
	 * hash, so equal rule sets hash alike.
	 */
	private static class RuleSet extends AspectsSet{
		private static final long serialVersionUID = -4389496984217024918L;

		String tag;

		@Override
		public boolean equals(Object other) {
			if(other instanceof RuleSet){
				return SafeNullEqualsComparator.Equals(tag, ((RuleSet) other).tag) && super.equals(other);
			}else{
				return false;
			}
		}

		@Override
		public int hashCode() {
			return (tag==null?0:tag.hashCode()*17) + super.hashCode();
		}
	}
}
