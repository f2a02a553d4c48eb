/*
 * Reads a generic message definition from the cells to the right of the instruction cell and turns
 * it into a message resource in the extended linkbase held by the context. executeResource
 * collects language, text, role and an optional content type, and passes them to generateMessage
 * only if every required read succeeded. generateMessage registers the generic message schema
 * location, sets id, language and role, then the content, and appends the resource to the linkbase
 * last. A role that cannot be resolved, even after loading the standard message schema, makes it
 * return null.
 */
package com.rs.xbrl.instructions.genericmessages;

import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLDuplicateException;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.errors.XBRLResultMessage;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;
import com.rs.xbrl.instructions.formula.GenericResource;

import java.net.URI;
import java.util.Collection;
import java.util.Vector;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

/**
 * Implements the instruction MESSAGE.
 *
 */
public class Message extends GenericResource {

	/**
	 * With Simple, the text becomes the resource value as one string. With Complex, the same text
	 * is parsed as XML and the fragments are added as child nodes.
	 */
	public static enum MessageContentType {
		Simple, Complex
	}

	@Override
	protected void executeResource(GenerationContext context) {
		// Define the parameters!
		ExcelSheetPoint point = null;
		String msgLang = null;
		String msgSimpleContent = null;
		String msgRole = null;
		MessageContentType msgType = MessageContentType.Simple;
		Vector<XMLFragment> msgContent = null;

		// Stays true only while no SheetPointException or XBRLValidationException has been thrown,
		// and it alone decides whether generateMessage runs.
		boolean caught = true;
		try {
			// Parameters sit at fixed offsets from the instruction cell: +2 language, +3 text, +4
			// role, +5 content type. Each point.right() moves the same point one column on.
			point = context.instructionPoint.clone().right(2);
			// 2: language.
			msgLang = point.getContentAsString().trim();
			// 3: text.
			point.right();
			// The tb helper may take the text straight from the cell or follow a reference to
			// another cell.
			msgSimpleContent = context.tb.getContentAsStringFromTextOrRef(point, context);
			// 4: role.
			point.right();
			msgRole = TaxonomyBuilderUtils.getURIatPoint(point, context.wb).toString();
			// 5: simple/adv.
			point.right();
			// The fifth cell is optional, so an access error there is swallowed and msgType keeps
			// its Simple default.
			try {
				// Possibly there's only lang, text and role!
				String mt = point.getContentAsString();
				// Matching ignores case. Any value other than simple or complex leaves the default
				// Simple.
				if ("simple".equalsIgnoreCase(mt)) {
					msgType = MessageContentType.Simple;
				}
				if ("complex".equalsIgnoreCase(mt)) {
					msgType = MessageContentType.Complex;
					// In complex mode the text is parsed against the DTS. A parse
					// XBRLValidationException reaches the outer catch and cancels generation.
					msgContent = XMLFragment.parse(context.dts, msgSimpleContent);
				}
			} catch (SheetPointAccessException spae) {
				// Do nothing!
			}
		} catch (SheetPointException e) {
			caught = false;
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "GENLABEL: Cannot read parameter at:" + point.toString()
						+ " Error is:" + e.getMessage());
			}
		} catch (XBRLValidationException e) {
			caught = false;
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + e.getMessage());
			}
		}

		// Generate and bind to the graph.
		if (caught) {
			// The returned resource, or null on an unresolved role, is not used here.
			generateMessage(context, getResourceId(), instruction, msgLang, msgRole, msgType, msgSimpleContent,
					msgContent);

		}

	}

	/**
	 * Public and static, so it can be called without an instruction. A null resourceId skips
	 * setting the id, and a null msgRole skips role handling.
	 */
	public static XBRLResource generateMessage(GenerationContext context, String resourceId, String instruction,
			String msgLang, String msgRole, MessageContentType msgType, String msgSimpleContent,
			Collection<XMLFragment> msgContent) {

		// Add generic message namespace to the xsi:location.
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2010/message",
				"http://www.xbrl.org/2010/generic-message.xsd", context);

		// Create the message.
		XBRLResource msg = new XBRLResource(context.exlb, XBRLResultMessage.nodeName, false);
		// A duplicate id is only logged, and building the message continues.
		if (resourceId != null) {
			try {
				msg.setId(resourceId);
			} catch (XBRLInconsistentDTSException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Duplicate resource id " + resourceId);
				}
			}
		}
		msg.setLang(msgLang);
		// A role is looked up in the DTS first. Only when it is missing and is one of the three
		// standard message roles is the standard schema loaded to find it.
		if (msgRole != null) {
			// Any other role that belongs to the DTS is also valid!
			XBRLRoleType role = TaxonomyBuilderUtils.getRole(msgRole, context);
			// Unless it's a standard role. In which case we must add the
			// standard taxonomy on the fly.
			if (role == null && ("http://www.xbrl.org/2010/role/message".equals(msgRole)
					|| "http://www.xbrl.org/2008/role/verboseMessage".equals(msgRole)
					|| "http://www.xbrl.org/2008/role/terseMessage".equals(msgRole))) {
				try {
					// The standard schema URI is resolved against the linkbase base and added to
					// the DTS as a dynamic document, from which the role type is then read.
					URI standardGenericMessage = XBRLDocument.resolveURI(context.lb.getBase(),
							URI.create("http://www.xbrl.org/2010/generic-message.xsd"));
					XBRLTaxonomy genericMessage = (XBRLTaxonomy) XBRLDocument.createDynamicDocument(context.dts,
							standardGenericMessage, null, true, context.lb);
					role = genericMessage.getRoleTypeByURI(msgRole);
				} catch (DTSDiscoveryException dse) {
					context.tb.getLogger().fatal(dse);
					role = null;
				} catch (LicenseVerificationException lve) {
					context.tb.getLogger().fatal(lve);
					role = null;
				} catch (XBRLValidationException xve) {
					context.tb.getLogger().fatal(xve);
					role = null;
				}
			}
			if (role == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " Cannot find role Type " + msgRole + " in the DTS."
									+ " Please, make sure the role is defined in the DTS"
									+ " or the schema where the role is defined is loaded into the DTS"
									+ " before this instruction is executed.");
				}
				// Returns before the content is set and before setRawParentXBRL is called.
				return null;
			} else {
				msg.setRoleType(role);
			}
		}
		// Complex mode iterates msgContent, which is filled only when the fifth cell said complex.
		switch (msgType) {
		case Simple:
			// Just a simple value.
			msg.setValue(new StringValue(msgSimpleContent));
			break;
		case Complex:
			for (XMLFragment child : msgContent) {
				msg.addChild(child);
			}
			break;
		default:
			break;
		}
		// Finally append the message to the linkbase!
		try {
			// Appending comes last, after id, language, role and content. A duplicate error is
			// logged, and msg is still returned.
			msg.setRawParentXBRL(context.exlb);
		} catch (XBRLDuplicateException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Duplicate resource id " + resourceId);
			}
		}
		return msg;
	}
}
