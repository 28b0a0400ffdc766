// Stand-in for the game runtime: the base class of the runtime's extension objects.
package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;
import Services.CBinaryFile;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CRunExtension {

	// Set by the runtime before createRunObject.
	public CExtension ho;
	public CRun rh;

	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) {
		return false;
	}

	public int handleRunObject() {
		return 0;
	}

	public void displayRunObject(Graphics2D ghdc) {
	}

	public void destroyRunObject(boolean bFast) {
	}

	public boolean saveRunObject(DataOutputStream dos) {
		return false;
	}

	public boolean loadRunObject(DataInputStream dis) {
		return false;
	}

	public boolean condition(int num, CCndExtension cnd) {
		return false;
	}

	public void action(int num, CActExtension act) {
	}

	public CValue expression(int num) {
		return null;
	}
}
