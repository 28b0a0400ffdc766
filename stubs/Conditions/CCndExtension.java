// Stand-in for the game runtime: a condition's parameter, as the game's event gives it: a click
// parameter, or a comparison (=, <>, <, <=, >, >=) with a value.
package Conditions;

import Expressions.CValue;
import RunLoop.CRun;

public class CCndExtension {

	String comparison;
	int value;

	public CCndExtension(String comparison, int value) {
		this.comparison = comparison;
		this.value = value;
	}

	// Button 0 left, 1 middle, 2 right, plus 256 for a double click.
	public short getParamClick(CRun rhPtr, int num) {
		return (short) value;
	}

	public boolean compareValues(CRun rhPtr, int num, CValue v) {
		return compare(v.getInt());
	}

	public boolean compareTime(CRun rhPtr, int num, int time) {
		return compare(time);
	}

	boolean compare(int v) {
		switch (comparison) {
		case "=":
			return v == value;
		case "<>":
			return v != value;
		case "<":
			return v < value;
		case "<=":
			return v <= value;
		case ">":
			return v > value;
		case ">=":
			return v >= value;
		}
		throw new IllegalArgumentException("Unknown comparison " + comparison);
	}
}
