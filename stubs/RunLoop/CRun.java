// Stand-in for the game runtime: the run header, with the game's window, its panel and the loop.
package RunLoop;

import Extensions.CRunExtension;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.function.IntConsumer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class CRun {

	public int rh4EventCount;
	public int rh4EventParam;

	public JFrame rhFrame;
	public JPanel rhPanel;

	// The game's events, evaluated on the condition code of each pushed event.
	public IntConsumer rhEvents;
	public ArrayList<CRunExtension> rhObjects = new ArrayList<CRunExtension>();
	ArrayList<int[]> rhPushed = new ArrayList<int[]>();

	public CRun(int width, int height) {
		rhPanel = new JPanel(null);
		rhPanel.setPreferredSize(new Dimension(width, height));
		rhFrame = new JFrame();
		rhFrame.add(rhPanel);
	}

	public void pushEvent(int code, int param) {
		rhPushed.add(new int[] { code, param });
	}

	// One turn of the loop: the pushed events in this event count, then the next count, then the
	// objects.
	public void step() {
		ArrayList<int[]> pushed = rhPushed;
		rhPushed = new ArrayList<int[]>();
		for (int[] event : pushed) {
			rh4EventParam = event[1];
			if (rhEvents != null)
				rhEvents.accept(event[0]);
		}
		rh4EventCount++;
		for (CRunExtension ext : rhObjects) {
			ext.handleRunObject();
			ext.displayRunObject(null);
		}
	}

	// Shows the window and runs the loop on the Swing event thread.
	public void start() {
		rhFrame.pack();
		rhFrame.setVisible(true);
		new Timer(20, e -> step()).start();
	}
}
