/*
 * Container an OCC aspect rule targets; undefined is the value before parsing.
 */
package com.rs.xbrl.instructions.formula;

enum OCCType {
	segment, scenario,
	undefined;
}
