// Stand-in for the game runtime: the value of an expression.
package Expressions;

public class CValue {

	int value;

	public CValue(int value) {
		this.value = value;
	}

	public int getInt() {
		return value;
	}
}
