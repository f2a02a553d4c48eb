// Replacement for the XBRL object-model library's XBRLPeriod, written from this project's calls.
package com.ihr.xbrl.om.instance;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * Periods of XBRL 2.1 instances: conversion between the xs:date / xs:dateTime text of a period and a calendar. As
 * XBRL 2.1 (4.7.2) says, an end date or instant written as a date alone stands for the end of that day, that is
 * 00:00 of the next day.
 */
public final class XBRLPeriod {
	private XBRLPeriod() {
	}

	private static final DatatypeFactory FACTORY;

	static {
		try {
			FACTORY = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Reads an ISO 8601 date (YYYY-MM-DD) or date and time (YYYY-MM-DDThh:mm:ss), with an optional time zone. When
	 * endOfPeriod is set, a date alone gives the instant at the end of that day. Null when the text is not a valid
	 * date or date and time.
	 */
	public static GregorianCalendar iso8601(String text, boolean endOfPeriod) {
		if (text == null) {
			return null;
		}
		XMLGregorianCalendar x;
		try {
			x = FACTORY.newXMLGregorianCalendar(text.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
		QName type = x.getXMLSchemaType();
		boolean dateOnly = DatatypeConstants.DATE.equals(type);
		if (!dateOnly && !DatatypeConstants.DATETIME.equals(type)) {
			return null;
		}
		if (dateOnly) {
			x.setTime(0, 0, 0);
		}
		GregorianCalendar c = x.toGregorianCalendar();
		c.setLenient(false);
		try {
			c.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return null; // e.g. 2010-02-30
		}
		c.setLenient(true);
		if (dateOnly && endOfPeriod) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}

	/**
	 * Writes the calendar as an ISO 8601 date (YYYY-MM-DD), or with withTime as a date and time
	 * (YYYY-MM-DDThh:mm:ss). When endOfPeriod is set and the calendar is at 00:00, the date written alone is the day
	 * that ends at that instant (the day before).
	 */
	public static String iso8601(GregorianCalendar calendar, boolean withTime, boolean endOfPeriod) {
		GregorianCalendar c = (GregorianCalendar) calendar.clone();
		if (!withTime && endOfPeriod && c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
				&& c.get(Calendar.SECOND) == 0 && c.get(Calendar.MILLISECOND) == 0) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		int year = c.get(Calendar.YEAR);
		if (c.get(Calendar.ERA) == GregorianCalendar.BC) {
			year = 1 - year;
		}
		StringBuilder sb = new StringBuilder();
		if (year < 0) {
			sb.append('-');
			year = -year;
		}
		sb.append(String.format("%04d-%02d-%02d", year, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		if (withTime) {
			sb.append(String.format("T%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					c.get(Calendar.SECOND)));
		}
		return sb.toString();
	}
}
