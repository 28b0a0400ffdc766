// Stand-in for the game runtime: an action's parameters, as the game's event gives them.
package Actions;

import RunLoop.CRun;

public class CActExtension {

	Object[] params;

	public CActExtension(Object... params) {
		this.params = params;
	}

	public int getParamExpression(CRun rhPtr, int num) {
		return (Integer) params[num];
	}

	public String getParamFilename(CRun rhPtr, int num) {
		return (String) params[num];
	}

	// In milliseconds.
	public int getParamTime(CRun rhPtr, int num) {
		return (Integer) params[num];
	}
}
