// Stand-in for the game runtime: the host side of an extension object (its "ho").
package Extensions;

import RunLoop.CRun;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class CExtension {

	public CRun hoAdRunHeader;

	int hoX, hoY, hoWidth, hoHeight;

	public CExtension(CRun rh) {
		hoAdRunHeader = rh;
	}

	public void setX(int x) {
		hoX = x;
	}

	public void setY(int y) {
		hoY = y;
	}

	public int getX() {
		return hoX;
	}

	public int getY() {
		return hoY;
	}

	public void setWidth(int width) {
		hoWidth = width;
	}

	public void setHeight(int height) {
		hoHeight = height;
	}

	public int getWidth() {
		return hoWidth;
	}

	public int getHeight() {
		return hoHeight;
	}

	// A relative name is taken against the application's folder, which for this stand-in is the
	// folder the program runs in; "" stays "".
	public String relocatePathname(String name) {
		if (name.length() == 0)
			return name;
		return new File(name).getAbsolutePath();
	}

	// The stand-in embeds no files: a name is opened as it is, and there is nothing to release.
	public String getFile(String name) {
		return name;
	}

	public void releaseFile(String name) {
	}

	public JPanel getJPanel() {
		return hoAdRunHeader.rhPanel;
	}

	public JFrame getJFrame() {
		return hoAdRunHeader.rhFrame;
	}

	public void redraw() {
		hoAdRunHeader.rhPanel.repaint();
	}

	public int getEventCount() {
		return hoAdRunHeader.rh4EventCount;
	}

	// The game's events on condition code are evaluated by the loop, in this event count.
	public void pushEvent(int code, int param) {
		hoAdRunHeader.pushEvent(code, param);
	}

	public int getEventParam() {
		return hoAdRunHeader.rh4EventParam;
	}
}
