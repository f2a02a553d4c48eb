// Replacement for the XBRL object-model library's XBRLValidationReport, written from this project's calls.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.errors.XBRLInconsistency;
import com.ihr.xbrl.om.errors.XBRLValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What a validation found: exceptions (errors) and inconsistencies (problems that do not stop processing).
 */
public class XBRLValidationReport {
	private final List<Throwable> exceptions = new ArrayList<Throwable>();
	private final List<XBRLInconsistency> inconsistencies = new ArrayList<XBRLInconsistency>();

	public void addException(Throwable t) {
		exceptions.add(t);
	}

	public void addInconsistency(XBRLInconsistency i) {
		inconsistencies.add(i);
	}

	public Iterator<Throwable> getExceptions() {
		return exceptions.iterator();
	}

	public int getExceptionsCount() {
		return exceptions.size();
	}

	public Iterator<XBRLInconsistency> getInconsistencies() {
		return inconsistencies.iterator();
	}

	public int getInconsistenciesCount() {
		return inconsistencies.size();
	}

	/**
	 * Throws the first inconsistency (with the others in its message) as an exception; nothing when there is none.
	 */
	public void inconsistenciesAsExceptions() throws XBRLValidationException {
		if (!inconsistencies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (XBRLInconsistency i : inconsistencies) {
				sb.append(sb.length() == 0 ? "" : "; ").append(i.getMessage());
			}
			throw new XBRLValidationException(sb.toString());
		}
	}
}
