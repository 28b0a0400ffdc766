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
 * The jobs of CRunkcvfw, through the runtime stand-in as kcvfwExample joins it. The clip is 2 s
 * of 160x120 Cinepak at 10 frames a second: frames 0 to 19.
 */
public class kcvfwTest {

	static final String CLIP = "src/test/resources/clip.avi";
	static final int PLAYBAR = 0x01, STARTON = 0x02, AUTOSIZE = 0x04, ZOOM = 0x08, FRAMEMODE = 0x10, HIDEONSTART = 0x40;

	CRun rh = new CRun(640, 480);
	CRunkcvfw ext;

	CRunkcvfw create(String file, int flags) {
		return ext = kcvfwExample.create(rh, file, flags, 100, 80);
	}

	static void act(CRunkcvfw ext, int num, Object... params) {
		ext.action(num, new CActExtension(params));
	}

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
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			if (done.getAsBoolean())
				return true;
		}
		return false;
	}

	// Runs call, closing the modal "Error" message that it opens; gives the message's text.
	static String errorOf(Runnable call) {
		AtomicReference<String> text = new AtomicReference<String>();
		Thread closer = new Thread(() -> {
			while (text.get() == null) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals("Error")) {
						text.set("" + ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
						w.dispose();
					}
				LockSupport.parkNanos(50000000);
			}
		});
		closer.setDaemon(true);
		closer.start();
		call.run();
		return text.getAndSet("");
	}

	@AfterEach
	void destroy() {
		if (ext != null)
			ext.destroyRunObject(false);
	}

	@Test
	void createPlaysWithStartOnAndLoadsNothingWithoutAName() throws Exception {
		create(CLIP, STARTON);
		assertSame(rh.rhPanel, ext.raviHWnd.getParent());
		assertEquals(0, exp(ext, 6));
		assertTrue(cnd(ext, 5, "=", 0));
		assertTrue(waitFor(() -> exp(ext, 2) > 0));

		CRunkcvfw none = create("", STARTON);
		assertNull(none.raviHWnd.mediaPlayer);
		assertFalse(cnd(none, 5, "=", 0));
		assertEquals(1, exp(none, 6));
	}

	@Test
	void newFileIsSizedByTheFlags() throws Exception {
		int[][] cases = { { 0, 100, 80 }, { AUTOSIZE, 160, 120 }, { AUTOSIZE | ZOOM, 320, 240 }, { AUTOSIZE | PLAYBAR, 160, 120 } };
		for (int[] c : cases) {
			create("", c[0]);
			act(ext, 6, CLIP);
			assertTrue(cnd(ext, 5, "=", 0));
			assertEquals(c[1], exp(ext, 4));
			assertEquals(c[2] + ext.raviHWnd.controlBarHeight, exp(ext, 5));
			ext.destroyRunObject(false);
		}
		create(CLIP, STARTON | AUTOSIZE);
		act(ext, 6, "");
		assertFalse(cnd(ext, 5, "=", 0));
		assertEquals(1, exp(ext, 6));
		assertEquals(0, exp(ext, 4) + exp(ext, 5));
		act(ext, 6, CLIP);
		assertTrue(waitFor(() -> started(ext)));
	}

	@Test
	void saveThenLoadBringsBackTheStateAndPosition() throws Exception {
		CRunkcvfw saved = create(CLIP, FRAMEMODE);
		act(saved, 13, 700);
		act(saved, 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(saved.saveRunObject(new DataOutputStream(out)));
		saved.destroyRunObject(false);
		create("", 0);
		assertTrue(ext.loadRunObject(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
		assertEquals(new File(CLIP).getAbsolutePath(), ext.raviFileName);
		assertEquals(FRAMEMODE, ext.raviFlags);
		assertFalse(ext.raviHWnd.isVisible());
		assertFalse(cnd(ext, 6, "=", 0));
		assertEquals(700, exp(ext, 2));

		CRunkcvfw none = create("", 0);
		out.reset();
		assertTrue(none.saveRunObject(new DataOutputStream(out)));
		none.destroyRunObject(false);
		create(CLIP, 0);
		assertTrue(ext.loadRunObject(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
		assertEquals(1, exp(ext, 6));
		assertFalse(cnd(ext, 5, "=", 0));

		out.reset();
		new DataOutputStream(out).writeInt(2);
		assertFalse(ext.loadRunObject(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
	}
}
