// Replacement for the XBRL object-model library's XBRLItem, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.errors.XBRLValidationException;

import javax.xml.namespace.QName;

/**
 * An XBRL item: an element declaration in the xbrli:item substitution group.
 */
public class XBRLItem extends XMLElementDefinition {
	public static final String XBRLI_NS = "http://www.xbrl.org/2003/instance";
	/** The head of the item substitution group. */
	public static final QName substitutionGroup = new QName(XBRLI_NS, "item", "xbrli");
	private static final QName PERIOD_TYPE = new QName(XBRLI_NS, "periodType", "xbrli");
	private static final QName BALANCE = new QName(XBRLI_NS, "balance", "xbrli");

	/**
	 * xbrli:periodType values.
	 */
	public enum PeriodType {
		INSTANT, DURATION;

		/**
		 * The period type named by the text (any case), or null.
		 */
		public static PeriodType getPeriodType(String text) {
			for (PeriodType p : values()) {
				if (p.name().equalsIgnoreCase(text == null ? "" : text.trim())) {
					return p;
				}
			}
			return null;
		}
	}

	/**
	 * xbrli:balance values.
	 */
	public enum BalanceType {
		NO_BALANCE, DEBIT, CREDIT;

		/**
		 * The balance named by the text (debit or credit, any case); NO_BALANCE for anything else.
		 */
		public static BalanceType getBalance(String text) {
			if ("debit".equalsIgnoreCase(text)) {
				return DEBIT;
			}
			if ("credit".equalsIgnoreCase(text)) {
				return CREDIT;
			}
			return NO_BALANCE;
		}
	}

	/**
	 * An item declaration read from a schema.
	 */
	public XBRLItem(DTSContainer container) {
		super(container);
	}

	/**
	 * A new item declaration added to the schema; an item must have a period type.
	 */
	public XBRLItem(XBRLTaxonomy tx, String name, String id, XBRLXSDTypeDefinition type, QName substitutionGroup, PeriodType periodType,
			BalanceType balance, Boolean abstractValue, Boolean nillable, int fractionDigits, int totalDigits, XSDComposition content)
			throws XBRLValidationException {
		super(tx, name, type, substitutionGroup, abstractValue, nillable, fractionDigits, totalDigits, content);
		if (periodType == null) {
			tx.getDocumentRootNode().removeChild(this);
			throw new XBRLValidationException("The item " + name + " has no period type (instant or duration)");
		}
		if (id != null) {
			addAttribute(ID, id);
		}
		addAttribute(PERIOD_TYPE, periodType.name().toLowerCase());
		if (balance != null && balance != BalanceType.NO_BALANCE) {
			addAttribute(BALANCE, balance.name().toLowerCase());
		}
	}

	public PeriodType getPeriodType() {
		return PeriodType.getPeriodType(getAttributeValue(PERIOD_TYPE));
	}

	public BalanceType getBalance() {
		return BalanceType.getBalance(getAttributeValue(BALANCE));
	}
}
