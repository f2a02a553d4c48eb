/*
 * Binds a prefix to a namespace URI, both taken from the first two parameter cells. The binding
 * goes to the innermost open container: the current linkbase's root if one is open, else the
 * current taxonomy's root, else the global namespace set kept in the context.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.annotations.Instruction;
import com.rs.xbrl.instructions.annotations.Parameter;

import org.apache.logging.log4j.Level;

@Instruction(token="NAMEDEF",purpose="Declares a namespace and associates it to a prefix. Can be GLOBAL (out of BOT-EOT or BOL-EOL instructions) in that case when the prefix is used on element names, attribute names or QName values the namespace is added automatically. Or LOCAL (inside a BOT-EOF or BOL-EOL instruction block) in that case the namespace and prefix is added to the container file.",
			parameters={@Parameter(number=1,purpose="Namespace",required=true),
						@Parameter(number=2,purpose="Prefix",required=true)})
public class Namedef extends InstructionAbstract implements InstructionPhase3 {

	public void executePh3(GenerationContext context) {
		ExcelSheetPoint sp = null;
		boolean bOkToContinue = true;
		String nsuri = null;
		String prefix = null;
		try {
			// Parameter 1 is the namespace URI and parameter 2 the prefix, and either unreadable
			// cell cancels the whole definition.
			sp = context.instructionPoint.clone().right(1);
			nsuri = sp.getContentAsString().trim();
			sp.right();
			prefix = sp.getContentAsString().trim();
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,context.instructionPoint.toString() + " NAMEDEF: Cannot read parameter at:" + sp.toString());
			}
			bOkToContinue = false;
		}
		if (bOkToContinue) {			
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " NAMEDEF: "+prefix+" := "+nsuri+(context.lb!=null?" scope is current linkbase file":(context.tx!=null?"scope is current taxonomy file":" scope is global")));
			}
			// The linkbase is checked before the taxonomy, so inside a linkbase block the
			// namespace goes only into the linkbase file, even when a taxonomy is also open.
			if (context.lb != null) {
				context.lb.getDocumentRootNode().addNamespace(prefix, nsuri);
			} else if (context.tx != null) {
				context.tx.getDocumentRootNode().addNamespace(prefix, nsuri);
			} else {
				// Global bindings are kept in context.globalNamespaces instead of being written
				// into a file here.
				context.globalNamespaces.addNamespace(prefix,nsuri);				
			}			
		}
	}

}
