// Plain stand-in for the XBRL object-model library's XBRL 2.1 validating processor: it reports only what the model
// itself can tell about a relationship.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.errors.XBRLInconsistency;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.rs.lic.LicenseVerificationException;

import javax.xml.namespace.QName;

/**
 * Checks relationships against XBRL 2.1: both ends must be there, and a summation-item relationship joins two items of
 * the same period type whose balances agree with the sign of its weight (5.2.5.2).
 */
public class XBRLCoreProcessor {
	private static final String SUMMATION_ITEM = "http://www.xbrl.org/2003/arcrole/summation-item";

	private final DTSContainer container;

	protected XBRLCoreProcessor(DTSContainer container) {
		this.container = container;
	}

	public static XBRLCoreProcessor create(DTSContainer container) throws LicenseVerificationException {
		return new XBRLCoreProcessor(container);
	}

	public DTSContainer getContainer() {
		return container;
	}

	public XBRLValidationReport validate(XBRLRelationship r) {
		XBRLValidationReport report = new XBRLValidationReport();
		if (r.getFrom() == null || r.getTo() == null) {
			report.addInconsistency(new XBRLInconsistency("The relationship " + r.getArcroleURI() + " misses an end"));
			return report;
		}
		if (SUMMATION_ITEM.equals(r.getArcroleURI())) {
			if (!(r.getFrom() instanceof XBRLItem) || !(r.getTo() instanceof XBRLItem)) {
				report.addInconsistency(new XBRLInconsistency("A summation-item relationship must join two items: " + r.getFrom() + " -> " + r.getTo()));
				return report;
			}
			XBRLItem from = (XBRLItem) r.getFrom();
			XBRLItem to = (XBRLItem) r.getTo();
			if (from.getPeriodType() != to.getPeriodType()) {
				report.addInconsistency(new XBRLInconsistency("The items " + from.getName() + " and " + to.getName() + " have different period types"));
			}
			String w = r.getArc().getAttributeValue(new QName("weight"));
			double weight = w == null ? 0 : Double.parseDouble(w);
			if (from.getBalance() != XBRLItem.BalanceType.NO_BALANCE && to.getBalance() != XBRLItem.BalanceType.NO_BALANCE
					&& (from.getBalance() == to.getBalance()) != (weight > 0)) {
				report.addInconsistency(new XBRLInconsistency("The weight " + w + " between " + from.getName() + " (" + from.getBalance() + ") and "
						+ to.getName() + " (" + to.getBalance() + ") does not agree with their balances"));
			}
		}
		return report;
	}
}
