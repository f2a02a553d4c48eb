/*
 * Defines a sub-domain by taking the members of an already cached domain and keeping those that
 * have a marked cell in a column of the worksheet. executePh3 reads the new role URI, the new
 * code, the parent domain's code and the address of the first marker cell, and calls
 * createSubDomainDef only if all reads succeed and a taxonomy or linkbase is open.
 * createSubDomainDef rejects a code already cached, copies the kept members with defineSubDomain,
 * and keeps the parent's default and dimension type. It then caches the result, opens a definition
 * linkbase for the role and passes each top-level member to doOtherMembers.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.Level;

public class DomainDef extends DPBase implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {
		ExcelSheetPoint pDefinition = null;
		String rURI = null;
		String code = null;
		String parentCode = null;
		ExcelSheetPoint parentDef = null;
		boolean bSubrogate = true;

		// Get the URI of the linkrole excel cell
		try {
			// The role URI is at +1, the code at +2, the parent code at +4, and at +5 the address
			// of the first marker cell; column +3 is skipped.
			pDefinition = context.instructionPoint.clone().right(1);
			rURI = TaxonomyBuilderUtils.getURIatPoint(pDefinition, context.wb).toString();
			pDefinition.right();// CODE
			code = pDefinition.getContentAsString().trim();

			pDefinition.right().right();// Parent code
			parentCode = pDefinition.getContentAsString().trim();
			pDefinition.right();// Parent def
			parentDef = new ExcelSheetPoint(pDefinition.getContentAsString().trim(), context.wb);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " DOMAINDEF: Cannot read parameter at:" + pDefinition.toString());
			bSubrogate = false;
		}

		// Is a taxonomy or linkbase open?
		if (context.tx == null && context.lb == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " DOMAINDEF: " + rURI + " is not inside a linkbase or taxonomy");
			bSubrogate = false;
		}


		// All is ready, subrogate
		if (bSubrogate) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " DOMAINDEF: " + rURI);
			createSubDomainDef(context, rURI, code, parentCode, parentDef);
		}
	}

	private void createSubDomainDef(GenerationContext context, String rURI, String code, String parentCode, ExcelSheetPoint parentDef) {
		// Create the new sub domain definition
		DefinitionLinkbase dinklb = null;
		DPBase.ClsDomain newDef = null;

		// cache exists? Code is duplicated?
		if (context.dpContext.cacheDomains.get(code) != null) {
			// error !!!
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " " + instruction + ": Duplicate code: " + code + " in a domain definition. Duplicates are illegal.");
			return;
		}

		// Subrogate parent
		newDef = new DPBase.ClsDomain();
		newDef.members = new LinkedList<DPBase.ClsMembers>();
		DPBase.ClsDomain parentDomain = getMembers(context, parentCode);
		Iterator<DPBase.ClsMembers> it = parentDomain.members.iterator();
		try {
			// One marker row is read per parent member in depth-first order, each parent before
			// its children, starting at the parentDef cell.
			defineSubDomain(newDef.members, it, parentDef);
		} catch (SheetPointAccessException e1) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " " + instruction + ": Cannot define sub domain.", e1);
			// If the marker column runs out before the parent's members do, nothing is cached or
			// written.
			return;
		}
		// keep the parent's default member only if it is still included
		if (newDef.containsMember(parentDomain.def))
			newDef.def = parentDomain.def;
		newDef.dimensionType = parentDomain.dimensionType;
		// assign the roleURI of the new domain
		newDef.vAttributes = new XBRLAttribute[1];
		newDef.vAttributes[0] = new XBRLAttribute(XDTProcessor.targetRole, rURI);

		// Cache the new domain under its code
		context.dpContext.cacheDomains.put(code, newDef);
		// Open the definition linkbase
		dinklb = createDefinitionLinkbase(context, rURI);

		if (dinklb == null)
			return;

		for (DPBase.ClsMembers members : newDef.members) {
			// the definition link is ready
			doOtherMembers(context, dinklb, members);
		}
	}

	/**
	 * Copies the included members into newMembers, moving parentDef down one row per visited
	 * member. An included member gets a shallow copy of item, bUsable and order, and it becomes
	 * the list that receives its own included descendants. An excluded member's included
	 * descendants move up to the nearest included ancestor, or to the top level. Example: with
	 * parent A{B,C} and markers blank, x, x, the result is the top-level members B and C.
	 */
	private void defineSubDomain(List<ClsMembers> newMembers, Iterator<ClsMembers> itMembers, ExcelSheetPoint parentDef) throws SheetPointAccessException {
		while (itMembers.hasNext()) {
			DPBase.ClsMembers newMember = null;
			DPBase.ClsMembers parentMember = itMembers.next();
			// a non-empty cell includes the member
			String include = null;
			try {
				include = parentDef.getContentAsString().trim();
			} catch (SheetPointAccessException e) {
				include = null;
			}
			if (include != null && !include.isEmpty()) {
				// member is included
				newMember = new DPBase.ClsMembers();
				newMember.item = parentMember.item;
				newMember.bUsable = parentMember.bUsable;
				newMember.order = parentMember.order;
				newMembers.add(newMember);
			}
			// A failure to move down is not caught here; it propagates to createSubDomainDef and
			// aborts the whole definition.
			parentDef.down();
			defineSubDomain(newMember==null?newMembers:newMember, parentMember.iterator(), parentDef);
		}

	}

}
