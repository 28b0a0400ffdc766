import static org.junit.jupiter.api.Assertions.*;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Extensions.CExtension;

import RunLoop.CRun;

import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.media.ControllerClosedEvent;
import javax.media.Player;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The actions, conditions, expressions and save/load of CRunkcvfw, through the runtime stand-in
 * as kcvfwExample joins it. The clip is 2 s of 160x120 Cinepak at 10 frames a second: frames 0
 * to 19.
 */
public class kcvfwTest {

	static final String CLIP = "src/test/resources/clip.avi";
	/**
	 * Bits of the flags word, which create writes as the third 16-bit value after the width and
	 * height.
	 */
	static final int PLAYBAR = 0x01, STARTON = 0x02, AUTOSIZE = 0x04, ZOOM = 0x08, FRAMEMODE = 0x10, HIDEONSTART = 0x40;

	/**
	 * A 640x480 panel inside a frame that is never shown here, because start() is not called;
	 * tests run the loop by hand with rh.step().
	 */
	CRun rh = new CRun(640, 480);
	/**
	 * The last object made by create; destroy() tears it down after each test, and a test that
	 * destroys it itself sets this to null first.
	 */
	CRunkcvfw ext;

	CRunkcvfw create(String file, int flags) {
		// Every object starts at 100x80, which is the size the flag-less cases expect to keep.
		return ext = kcvfwExample.create(rh, file, flags, 100, 80);
	}

	/**
	 * Parameters are read back by index and cast, so they must be boxed Integers, or a String for
	 * a file name.
	 */
	static void act(CRunkcvfw ext, int num, Object... params) {
		ext.action(num, new CActExtension(params));
	}

	/**
	 * For the click condition, value is the click code rather than a number to compare against.
	 */
	static boolean cnd(CRunkcvfw ext, int num, String comparison, int value) {
		return ext.condition(num, new CCndExtension(comparison, value));
	}

	static int exp(CRunkcvfw ext, int num) {
		return ext.expression(num).getInt();
	}

	static boolean started(CRunkcvfw ext) {
		return ext.raviHWnd.mediaPlayer.getState() == Player.Started;
	}

	// Gives the player a game's frame or more, as JMF needs between a seek and the next.
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// Tries at most 100 times, 50 ms apart, which is about 5 s, and checks only after the
		// first sleep. A false result makes the caller's assertTrue fail.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			if (done.getAsBoolean())
				return true;
		}
		return false;
	}

	// Runs call, closing the modal "Error" message that it opens; gives the message's text.
	static String errorOf(Runnable call) {
		// Stays null until a dialog is found; any non-null value also ends the closer's loop.
		AtomicReference<String> text = new AtomicReference<String>();
		Thread closer = new Thread(() -> {
			while (text.get() == null) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals("Error")) {
						// The message dialog's content pane holds the JOptionPane as its first
						// child; the "" + turns a null message into text.
						text.set("" + ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
						w.dispose();
					}
				LockSupport.parkNanos(50000000);
			}
		});
		// A daemon thread, so a closer still waiting when no dialog ever opens cannot keep the JVM
		// alive.
		closer.setDaemon(true);
		closer.start();
		// Runs on the test thread and blocks while the modal message is up, until the closer
		// disposes it.
		call.run();
		// Setting "" stops the closer in either case. When no dialog appeared, the result is null,
		// which the callers' assertions reject.
		return text.getAndSet("");
	}

	@AfterEach
	void destroy() {
		// Objects from earlier create calls in the same test are not destroyed here.
		if (ext != null)
			ext.destroyRunObject(false);
	}

	@Test
	void createPlaysWithStartOnAndLoadsNothingWithoutAName() throws Exception {
		create(CLIP, STARTON);
		// The video component is expected to be added straight to the host's panel.
		assertSame(rh.rhPanel, ext.raviHWnd.getParent());
		// Expression 6 is 0 with a file loaded and 1 with none, as the empty-name case below
		// shows.
		assertEquals(0, exp(ext, 6));
		assertTrue(cnd(ext, 5, "=", 0));
		// With STARTON, playback must move expression 2 past 0 without any action.
		assertTrue(waitFor(() -> exp(ext, 2) > 0));

		// An empty name must create no player at all.
		CRunkcvfw none = create("", STARTON);
		assertNull(none.raviHWnd.mediaPlayer);
		assertFalse(cnd(none, 5, "=", 0));
		assertEquals(1, exp(none, 6));
	}

	@Test
	void badFilesGiveTheErrorMessageAndAreNotLoaded() throws Exception {
		// A snapshot of the live threads, so that only threads the refused loads start are checked
		// later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertEquals("Invalid AVI file", errorOf(() -> create("src/test/resources/rgb.avi", 0)));
		assertEquals(1, exp(ext, 6));
		assertEquals("Invalid AVI file", errorOf(() -> act(ext, 6, "src/test/resources/rgb.avi")));
		// Only the presence of a message is checked for a missing file, not its text.
		assertNotNull(errorOf(() -> act(ext, 6, "missing.avi")));
		assertEquals(1, exp(ext, 6));
		// With nothing loaded, the width is expected to be 0 even though create asked for 100.
		assertEquals(0, exp(ext, 4));
		// The refused players are closed: their event threads end.
		assertTrue(waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().startsWith("JMF thread"))));
	}

	@Test
	void destroyStopsClosesReleasesAndRemoves() throws Exception {
		create(CLIP, STARTON);
		assertTrue(waitFor(() -> started(ext)));
		Player player = ext.raviHWnd.mediaPlayer;
		AtomicBoolean closed = new AtomicBoolean();
		// Becomes true on the first ControllerClosedEvent and then stays true, since later events
		// fail the compareAndSet.
		player.addControllerListener(e -> closed.compareAndSet(false, e instanceof ControllerClosedEvent));
		ArrayList<String> released = new ArrayList<String>();
		ext.ho = new CExtension(rh) {
			public void releaseFile(String name) {
				released.add(name);
			}
		};
		ext.destroyRunObject(false);
		// Prevents the @AfterEach method from destroying the object a second time.
		ext = null;
		assertNotEquals(Player.Started, player.getState());
		assertTrue(waitFor(closed::get));
		// The released name is the relocated, absolute one.
		assertTrue(released.contains(new File(CLIP).getAbsolutePath()));
		assertEquals(0, rh.rhPanel.getComponentCount());
	}

	@Test
	void setSizeAndDisplayFitPanelVideoAndBarToTheObject() {
		create(CLIP, PLAYBAR);
		act(ext, 14, 200, 100);
		// One loop turn runs handleRunObject and displayRunObject, which lay out the panel, video
		// and bar.
		rh.step();
		int bar = ext.raviHWnd.controlBarHeight;
		assertTrue(bar > 0);
		assertEquals(new Rectangle(0, 0, 200, 100), ext.raviHWnd.getBounds());
		// The bar takes the bottom rows; with a 20-pixel bar, the video is 0,0,200,80 and the
		// controls are 0,80,200,20.
		assertEquals(new Rectangle(0, 0, 200, 100 - bar), ext.raviHWnd.video.getBounds());
		assertEquals(new Rectangle(0, 100 - bar, 200, bar), ext.raviHWnd.controls.getBounds());
		// Once they fit, display leaves them alone.
		ext.raviHWnd.video.setBounds(0, 0, 1, 1);
		rh.step();
		assertEquals(new Rectangle(0, 0, 1, 1), ext.raviHWnd.video.getBounds());

		// Negative sizes are expected to clamp to 0, not wrap.
		act(ext, 14, -5, -7);
		assertEquals(0, exp(ext, 4));
		assertEquals(0, exp(ext, 5));
		// Actions 15 and 16 set the width and the height on their own.
		act(ext, 15, 50);
		act(ext, 16, 30);
		assertEquals(50, exp(ext, 4));
		assertEquals(30, exp(ext, 5));
		act(ext, 15, -1);
		act(ext, 16, -1);
		assertEquals(0, exp(ext, 4) + exp(ext, 5));
	}

	@Test
	void playStopPauseResumeAndStartOverAtTheEnd() throws Exception {
		create(CLIP, 0);
		act(ext, 0);
		assertTrue(waitFor(() -> started(ext)));
		act(ext, 1);
		assertTrue(waitFor(() -> !started(ext)));
		act(ext, 3);
		assertTrue(waitFor(() -> started(ext)));
		act(ext, 2);
		assertTrue(waitFor(() -> !started(ext)));

		// Goes to the end first, then checks that both action 0 and action 3 restart from the
		// beginning instead of staying at the end.
		for (int num : new int[] { 0, 3 }) {
			act(ext, 11);
			act(ext, num);
			assertTrue(ext.raviHWnd.mediaPlayer.getMediaTime().getSeconds() < 1);
			assertTrue(waitFor(() -> started(ext)));
			act(ext, 1);
		}
	}

	@Test
	void playBackwardsAtTheStartJumpsToTheEnd() {
		create(CLIP, FRAMEMODE);
		act(ext, 4);
		// In FRAMEMODE, expression 2 is in milliseconds, so the 2 s clip gives at least 2000.
		assertTrue(exp(ext, 2) >= 2000);
	}

	@Test
	void stepFramesClampsAndStops() throws Exception {
		create(CLIP, 0);
		// Steps are relative and clamp to frames 0..19: 0+3=3, 3-10 gives 0, 0+100 gives 19.
		act(ext, 5, 3);
		assertEquals(3, exp(ext, 0));
		act(ext, 5, -10);
		assertEquals(0, exp(ext, 0));
		act(ext, 5, 100);
		assertEquals(19, exp(ext, 0));
		act(ext, 0);
		assertTrue(waitFor(() -> started(ext)));
		// A step taken while playing must also stop the player.
		act(ext, 5, -100);
		assertTrue(waitFor(() -> !started(ext) && exp(ext, 0) == 0));
	}

	@Test
	void newFileIsSizedByTheFlags() throws Exception {
		// Each row holds flags, the expected width and the expected height without the bar.
		// AUTOSIZE takes the clip's 160x120, ZOOM doubles it to 320x240, and without AUTOSIZE the
		// 100x80 from create is kept.
		int[][] cases = { { 0, 100, 80 }, { AUTOSIZE, 160, 120 }, { AUTOSIZE | ZOOM, 320, 240 }, { AUTOSIZE | PLAYBAR, 160, 120 } };
		for (int[] c : cases) {
			create("", c[0]);
			act(ext, 6, CLIP);
			assertTrue(cnd(ext, 5, "=", 0));
			assertEquals(c[1], exp(ext, 4));
			// The bar height is added in every row; without PLAYBAR, controlBarHeight must be 0
			// for this to hold.
			assertEquals(c[2] + ext.raviHWnd.controlBarHeight, exp(ext, 5));
			// Destroyed by hand because the next create replaces ext.
			ext.destroyRunObject(false);
		}
		create(CLIP, STARTON | AUTOSIZE);
		// Loading an empty name unloads the clip and sizes the object to 0x0.
		act(ext, 6, "");
		assertFalse(cnd(ext, 5, "=", 0));
		assertEquals(1, exp(ext, 6));
		assertEquals(0, exp(ext, 4) + exp(ext, 5));
		act(ext, 6, CLIP);
		assertTrue(waitFor(() -> started(ext)));
	}

	@Test
	void fileDialogCancelChangesNothingAndAChosenFileLoads() throws Exception {
		// The dialog of AWT itself, the same with or without GTK.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		create("", AUTOSIZE);
		Robot robot = new Robot();
		// null means cancel the dialog; CLIP means type that name and press Enter.
		for (String typed : new String[] { null, CLIP }) {
			// A separate thread, because the modal FileDialog blocks the action until it is
			// closed.
			Thread dialog = new Thread(() -> act(ext, 7));
			dialog.start();
			assertTrue(waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isShowing())));
			// Lets the dialog take the keyboard focus before keys are sent.
			robot.delay(500);
			if (typed == null) {
				robot.keyPress(KeyEvent.VK_ESCAPE);
				robot.keyRelease(KeyEvent.VK_ESCAPE);
			} else {
				// The name field holds "*.avi", with the caret before it.
				for (char c : ("\u007f\u007f\u007f\u007f\u007f" + typed + "\n").toCharArray()) {
					// "*.avi" is five characters, so five Delete presses clear it before the name
					// and Enter are typed.
					robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
					robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
				}
			}
			// Waits up to 10 s for the action to return after the dialog closes.
			dialog.join(10000);
			assertFalse(dialog.isAlive());
			// A cancel must leave the 100-wide empty object unchanged; the chosen clip loads and
			// AUTOSIZE gives it width 160.
			assertEquals(typed == null ? 1 : 0, exp(ext, 6));
			assertEquals(typed == null ? 100 : 160, exp(ext, 4));
		}
	}

	@Test
	void hideOnStartThenShowAndHide() {
		create(CLIP, HIDEONSTART);
		assertFalse(ext.raviHWnd.isVisible());
		// Condition 6 reports whether the object is visible and follows actions 9 (show) and 8
		// (hide).
		assertFalse(cnd(ext, 6, "=", 0));
		act(ext, 9);
		assertTrue(ext.raviHWnd.isVisible());
		assertTrue(cnd(ext, 6, "=", 0));
		act(ext, 8);
		assertFalse(ext.raviHWnd.isVisible());
		assertFalse(cnd(ext, 6, "=", 0));
	}

	@Test
	void goToBeginAndEndStopThereAndSetTheStartAndEndConditions() throws Exception {
		create(CLIP, STARTON);
		assertTrue(waitFor(() -> started(ext)));
		// Action 10 is expected to stop playback as well as move to frame 0.
		act(ext, 10);
		assertTrue(waitFor(() -> !started(ext) && exp(ext, 0) == 0));
		act(ext, 11);
		// Condition 1 holds at the end and condition 0 at the start, each excluding the other.
		assertTrue(cnd(ext, 1, "=", 0));
		assertFalse(cnd(ext, 0, "=", 0));
		act(ext, 10);
		assertTrue(cnd(ext, 0, "=", 0));
		assertFalse(cnd(ext, 1, "=", 0));
	}

	@Test
	void goToFrameAndExpressionsOutsideFrameMode() {
		create(CLIP, 0);
		// Outside frame mode, both end expressions give the last frame index, 19, not the frame
		// count.
		assertEquals(19, exp(ext, 1));
		assertEquals(19, exp(ext, 3));
		act(ext, 12, 5);
		assertEquals(5, exp(ext, 0));
		assertEquals(5, exp(ext, 2));
		// Frame targets clamp: 100 gives 19 and -3 gives 0.
		act(ext, 12, 100);
		assertEquals(19, exp(ext, 0));
		act(ext, 12, -3);
		assertEquals(0, exp(ext, 0));
		// A time target is ignored outside frame mode, leaving both the frame and the 100x80 size
		// unchanged.
		act(ext, 13, 700);
		assertEquals(0, exp(ext, 0));
		assertEquals(100, exp(ext, 4));
		assertEquals(80, exp(ext, 5));
	}

	@Test
	void goToTimeAndExpressionsInFrameMode() {
		create(CLIP, FRAMEMODE);
		// In frame mode, the same expressions give the clip's length in milliseconds.
		assertEquals(2000, exp(ext, 1));
		assertEquals(2000, exp(ext, 3));
		act(ext, 13, 700);
		assertEquals(700, exp(ext, 0));
		assertEquals(700, exp(ext, 2));
		// Times clamp to 0..2000 ms.
		act(ext, 13, 3000);
		assertEquals(2000, exp(ext, 2));
		act(ext, 13, -5);
		assertEquals(0, exp(ext, 2));
		// A frame target is ignored in frame mode.
		act(ext, 12, 5);
		assertEquals(0, exp(ext, 2));
	}

	@Test
	void clickIsTrueOnceForThatButtonInThatEventCount() {
		create(CLIP, 0);
		ArrayList<Boolean> left = new ArrayList<Boolean>();
		// During step, each pushed event's condition code is tested as a left single click (value
		// 0).
		rh.rhEvents = code -> left.add(cnd(ext, code, "=", 0));
		// BUTTON1 with a click count of 1 is left single, click code 0.
		ext.raviHWnd.dispatchEvent(new MouseEvent(ext.raviHWnd, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		// Asking about another button must not consume the pending left click.
		assertFalse(cnd(ext, 2, "=", 2));
		rh.step();
		assertEquals(List.of(true), left);
		// After step, the event count has moved on, so the same click is no longer reported.
		assertFalse(cnd(ext, 2, "=", 0));

		// BUTTON3 with a click count of 2 is right double: 2 + 256 = 258.
		ext.raviHWnd.dispatchEvent(new MouseEvent(ext.raviHWnd, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON3));
		assertFalse(cnd(ext, 2, "=", 2));
		assertTrue(cnd(ext, 2, "=", 258));
		// A click is reported only once: the second check is false.
		assertFalse(cnd(ext, 2, "=", 258));

		ext.raviHWnd.dispatchEvent(new MouseEvent(ext.raviHWnd, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON2));
		// Moving to the next event count before checking must drop the middle click.
		rh.rh4EventCount++;
		assertFalse(cnd(ext, 2, "=", 1));
	}

	@Test
	void compareFrameAndTimeFollowFrameMode() {
		create(CLIP, 0);
		act(ext, 12, 5);
		assertTrue(cnd(ext, 3, "=", 5));
		assertFalse(cnd(ext, 3, "<", 5));
		// Outside frame mode, the time condition is false even for >= 0.
		assertFalse(cnd(ext, 4, ">=", 0));

		create(CLIP, FRAMEMODE);
		act(ext, 13, 700);
		assertTrue(cnd(ext, 3, "=", 700));
		assertTrue(cnd(ext, 4, ">=", 700));
		assertFalse(cnd(ext, 4, "<", 700));

		create("", FRAMEMODE);
		// With no file, the time compares as 0 but the frame condition fails.
		assertTrue(cnd(ext, 4, "=", 0));
		assertFalse(cnd(ext, 3, "=", 0));
	}

	@Test
	void saveThenLoadBringsBackTheStateAndPosition() throws Exception {
		CRunkcvfw saved = create(CLIP, FRAMEMODE);
		act(saved, 13, 700);
		act(saved, 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(saved.saveRunObject(new DataOutputStream(out)));
		saved.destroyRunObject(false);
		// The receiving object is made with other flags (PLAYBAR) and no position, so everything
		// checked below must come from the saved state.
		create(CLIP, PLAYBAR);
		assertTrue(ext.loadRunObject(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
		// Only the video child, with no control bar, because the loaded flags have no PLAYBAR.
		assertEquals(1, ext.raviHWnd.getComponentCount());
		assertEquals(new File(CLIP).getAbsolutePath(), ext.raviFileName);
		assertEquals(FRAMEMODE, ext.raviFlags);
		assertFalse(ext.raviHWnd.isVisible());
		assertFalse(cnd(ext, 6, "=", 0));
		assertEquals(700, exp(ext, 2));

		CRunkcvfw none = create("", 0);
		out.reset();
		assertTrue(none.saveRunObject(new DataOutputStream(out)));
		none.destroyRunObject(false);
		// An empty saved state loaded over a loaded clip must unload it.
		create(CLIP, 0);
		assertTrue(ext.loadRunObject(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
		assertEquals(1, exp(ext, 6));
		assertFalse(cnd(ext, 5, "=", 0));

		out.reset();
		// A stream holding only one int must make loadRunObject return false rather than throw.
		new DataOutputStream(out).writeInt(2);
		assertFalse(ext.loadRunObject(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
	}
}
