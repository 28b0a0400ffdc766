import static org.junit.jupiter.api.Assertions.*;

import Conditions.CCndExtension;

import RunLoop.CRun;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of CRunkcvfw, through the runtime stand-in as kcvfwExample joins it. The clip is 2 s
 * of 160x120 Cinepak at 10 frames a second: frames 0 to 19.
 */
public class kcvfwTest {

	static final String CLIP = "src/test/resources/clip.avi";
	static final int STARTON = 0x02;

	CRun rh = new CRun(640, 480);
	CRunkcvfw ext;

	CRunkcvfw create(String file, int flags) {
		return ext = kcvfwExample.create(rh, file, flags, 100, 80);
	}

	static boolean cnd(CRunkcvfw ext, int num, String comparison, int value) {
		return ext.condition(num, new CCndExtension(comparison, value));
	}

	static int exp(CRunkcvfw ext, int num) {
		return ext.expression(num).getInt();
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
}
