/*
 * Carries out the clip object's actions on a CRunkcvfw. action maps the number to a static handler
 * and reads that handler's parameters from act. Playback handlers call the panel's mediaPlayer
 * only when SuccessfulLoad is set, and seek handlers stop the player after moving it, so it rests
 * at the new position. NewFile and NewSelector reload the panel through ReLoad, copy the returned
 * size into ho and the panel bounds, and then wait for the prefetch as createRunObject does.
 * AVICLIP_FRAMEMODE splits seeking: GotoFrame runs only when the flag is clear and GotoTime only
 * when it is set.
 */
import Actions.CActExtension;

import java.awt.Dimension;
import java.awt.FileDialog;

import javax.media.Player;
import javax.media.Time;

public class kcvfwActs {

	/**
	 * Action numbers matched in action, running 0 to 16 in this order.
	 */
	static int ACT_PLAY = 0;
	static int ACT_STOP = 1;
	static int ACT_PAUSE = 2;
	static int ACT_RESUME = 3;
	static int ACT_PLAYBACK = 4;
	static int ACT_STEPFRAME = 5;
	static int ACT_NEWFILE = 6;
	static int ACT_NEWSELECTOR = 7;
	static int ACT_HIDE = 8;
	static int ACT_SHOW = 9;
	static int ACT_GOTOBEGIN = 10;
	static int ACT_GOTOEND = 11;
	static int ACT_GOTOFRAME = 12;
	static int ACT_GOTOTIME = 13;
	static int ACT_SETXYSIZE = 14;
	static int ACT_SETXSIZE = 15;
	static int ACT_SETYSIZE = 16;

	public static void action(int num, CActExtension act, CRunkcvfw rd) {
		// Parameters are read only inside the chosen branch.
		if (num == ACT_PLAY)
			Play(rd);
		else if (num == ACT_STOP)
			Stop(rd);
		else if (num == ACT_PAUSE)
			Pause(rd);
		else if (num == ACT_RESUME)
			Resume(rd);
		else if (num == ACT_PLAYBACK)
			PlayReverse(rd);
		else if (num == ACT_STEPFRAME)
			StepFrame(rd, act.getParamExpression(rd.rh, 0));
		else if (num == ACT_NEWFILE)
			NewFile(rd, act.getParamFilename(rd.rh, 0));
		else if (num == ACT_NEWSELECTOR)
			NewSelector(rd);
		else if (num == ACT_HIDE)
			Hide(rd);
		else if (num == ACT_SHOW)
			Show(rd);
		else if (num == ACT_GOTOBEGIN)
			GotoBegin(rd);
		else if (num == ACT_GOTOEND)
			GotoEnd(rd);
		else if (num == ACT_GOTOFRAME)
			GotoFrame(rd, act.getParamExpression(rd.rh, 0));
		else if (num == ACT_GOTOTIME)
			GotoTime(rd, act.getParamTime(rd.rh, 0));
		else if (num == ACT_SETXYSIZE)
			SetXYSize(rd, act.getParamExpression(rd.rh, 0), act.getParamExpression(rd.rh, 1));
		else if (num == ACT_SETXSIZE)
			SetXSize(rd, act.getParamExpression(rd.rh, 0));
		else if (num == ACT_SETYSIZE)
			SetYSize(rd, act.getParamExpression(rd.rh, 0));

	}

	private static void Play(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad) {
			float rate = rd.raviHWnd.mediaPlayer.getRate();
			// A negative rate, as left by PlayReverse, is flipped to forward: -1.0 becomes 1.0.
			if (rate < 0)
				rd.raviHWnd.mediaPlayer.setRate(rate * -1);

			// At or past the end the clip rewinds to 0, so start plays it again instead of staying
			// at the end.
			if (rd.raviHWnd.mediaPlayer.getMediaTime().getSeconds() >= rd.raviHWnd.mediaPlayer.getDuration()
					.getSeconds())
				rd.raviHWnd.mediaPlayer.setMediaTime(new Time(0));

			rd.raviHWnd.mediaPlayer.start();
		}
	}

	private static void Stop(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad)
			rd.raviHWnd.mediaPlayer.stop();
	}

	/**
	 * Same call as Stop. The media time is kept, so Resume continues from this point.
	 */
	private static void Pause(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad)
			rd.raviHWnd.mediaPlayer.stop();
	}

	private static void Resume(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad) {
			// Like Play, this rewinds a finished clip. It leaves the rate as it is, so a reversed
			// clip resumes in reverse.
			if (rd.raviHWnd.mediaPlayer.getMediaTime().getSeconds() >= rd.raviHWnd.mediaPlayer.getDuration()
					.getSeconds())
				rd.raviHWnd.mediaPlayer.setMediaTime(new Time(0));
			rd.raviHWnd.mediaPlayer.start();
		}
	}

	private static void PlayReverse(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad) {
			float rate = rd.raviHWnd.mediaPlayer.getRate();
			// A forward rate is negated: 1.0 becomes -1.0.
			if (rate >= 0)
				rd.raviHWnd.mediaPlayer.setRate(rate * -1);
			// At or before the start it jumps to the duration, so there is something to play
			// backwards.
			if (rd.raviHWnd.mediaPlayer.getMediaTime().getSeconds() <= 0)
				rd.raviHWnd.mediaPlayer.setMediaTime(rd.raviHWnd.mediaPlayer.getDuration());
			rd.raviHWnd.mediaPlayer.start();
		}
	}

	private static void StepFrame(CRunkcvfw rd, int frames) {
		if (rd.raviHWnd.SuccessfulLoad) {
			int frame = rd.raviHWnd.FPC.mapTimeToFrame(rd.raviHWnd.mediaPlayer.getMediaTime());
			int max = rd.raviHWnd.FPC.mapTimeToFrame(rd.raviHWnd.mediaPlayer.getDuration());
			// The target frame is clamped to 0..max. At frame 10 a step of -15 gives 0; with max
			// 100, a step of +20 from 95 gives 100.
			frame = Math.max(0, Math.min(max, frame + frames));
			rd.raviHWnd.mediaPlayer.setMediaTime(rd.raviHWnd.FPC.mapFrameToTime(frame));
			// Stopping after the seek leaves the clip paused on that frame.
			rd.raviHWnd.mediaPlayer.stop();			
		}
	}

	static void NewFile(CRunkcvfw rd, String name) {
		// Called both by the action and by loadRunObject, which passes an empty name when no movie
		// was open.
		rd.raviFileName = name;
		boolean panel = false;
		Dimension size = null;
		boolean zoom = false;

		if ((rd.raviFlags & CRunkcvfw.AVICLIP_PLAYBAR) != 0)
			panel = true;

		// Without AUTOSIZE, ho's current size is passed to ReLoad. With AUTOSIZE the size stays
		// null, and zoom is set only if ZOOM is also on.
		if ((rd.raviFlags & CRunkcvfw.AVICLIP_AUTOSIZE) == 0)
			size = new Dimension(rd.ho.getWidth(), rd.ho.getHeight());
		else if ((rd.raviFlags & CRunkcvfw.AVICLIP_ZOOM) != 0) // autosize with zoom
			zoom = true;

		// The size ReLoad returns becomes ho's width and height and the panel bounds.
		size = rd.raviHWnd.ReLoad(rd.raviFileName, panel, zoom, size);
		rd.ho.setWidth(size.width);
		rd.ho.setHeight(size.height);

		rd.raviHWnd.setBounds(rd.ho.getX(), rd.ho.getY(), (int) size.getWidth(), (int) size.getHeight());

		if (rd.raviHWnd.SuccessfulLoad) {
			// Same wait as in createRunObject: spin until the player leaves Prefetching, then
			// start only if STARTON is set.
			rd.raviHWnd.mediaPlayer.prefetch();
			int state;
			do {
				state = rd.raviHWnd.mediaPlayer.getState();
				Thread.yield();
			} while (state == Player.Prefetching);

			if ((rd.raviFlags & CRunkcvfw.AVICLIP_STARTON) != 0)
				rd.raviHWnd.mediaPlayer.start();

		}

	}

	private static void NewSelector(CRunkcvfw rd) {
		// Create a file dialog box
		FileDialog fd = new FileDialog(rd.ho.getJFrame(), "Open", FileDialog.LOAD);
		// Pre-fills the name field with the .avi pattern. The dialog is modal, so setVisible
		// blocks until it closes.
		fd.setFile("*.avi");
		fd.setVisible(true);
		String filename = fd.getFile();
		// getFile gives null when the dialog is cancelled, and then nothing changes.
		if (filename != null) {
			// From here the code follows NewFile, using the chosen directory and file name joined
			// into one path.
			rd.raviFileName = fd.getDirectory() + filename;
			boolean panel = false;
			Dimension size = null;
			boolean zoom = false;

			if ((rd.raviFlags & CRunkcvfw.AVICLIP_PLAYBAR) != 0)
				panel = true;

			if ((rd.raviFlags & CRunkcvfw.AVICLIP_AUTOSIZE) == 0)
				size = new Dimension(rd.ho.getWidth(), rd.ho.getHeight());
			else if ((rd.raviFlags & CRunkcvfw.AVICLIP_ZOOM) != 0) // autosize with zoom
				zoom = true;

			size = rd.raviHWnd.ReLoad(rd.raviFileName, panel, zoom, size);
			rd.ho.setWidth(size.width);
			rd.ho.setHeight(size.height);

			rd.raviHWnd.setBounds(rd.ho.getX(), rd.ho.getY(), (int) size.getWidth(), (int) size.getHeight());

			if (rd.raviHWnd.SuccessfulLoad) {
				rd.raviHWnd.mediaPlayer.prefetch();
				int state;
				do {
					state = rd.raviHWnd.mediaPlayer.getState();
					Thread.yield();
				} while (state == Player.Prefetching);

				if ((rd.raviFlags & CRunkcvfw.AVICLIP_STARTON) != 0)
					rd.raviHWnd.mediaPlayer.start();

			}

		}

	}

	private static void Hide(CRunkcvfw rd) {
		rd.raviShow = false;
		rd.raviHWnd.setVisible(rd.raviShow);
	}

	private static void Show(CRunkcvfw rd) {
		rd.raviShow = true;
		rd.raviHWnd.setVisible(rd.raviShow);
	}

	private static void GotoBegin(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad) {
			rd.raviHWnd.mediaPlayer.setMediaTime(new Time(0));
			// Stopping after the seek leaves the clip at frame 0 instead of playing on.
			rd.raviHWnd.mediaPlayer.stop();			
		}
	}

	private static void GotoEnd(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad) {
			rd.raviHWnd.mediaPlayer.setMediaTime(rd.raviHWnd.mediaPlayer.getDuration());
			rd.raviHWnd.mediaPlayer.stop();			
		}
	}

	private static void GotoFrame(CRunkcvfw rd, int frame) {
		// Frame seeks apply only when FRAMEMODE is clear. The frame is clamped between 0 and the
		// last frame, then mapped back to a time.
		if (rd.raviHWnd.SuccessfulLoad && (rd.raviFlags & CRunkcvfw.AVICLIP_FRAMEMODE) == 0) {
			int max = rd.raviHWnd.FPC.mapTimeToFrame(rd.raviHWnd.mediaPlayer.getDuration());
			rd.raviHWnd.mediaPlayer.setMediaTime(rd.raviHWnd.FPC.mapFrameToTime(Math.max(0, Math.min(max, frame))));
			rd.raviHWnd.mediaPlayer.stop();
		}
	}

	private static void GotoTime(CRunkcvfw rd, int time) {
		// Time seeks apply only when FRAMEMODE is set.
		if (rd.raviHWnd.SuccessfulLoad && (rd.raviFlags & CRunkcvfw.AVICLIP_FRAMEMODE) != 0) {
			long max = rd.raviHWnd.mediaPlayer.getDuration().getNanoseconds();
			// The parameter is in milliseconds. The long multiply avoids int overflow: 2500 ms
			// becomes 2,500,000,000 ns, which is then clamped to 0..duration.
			long t = Math.max(0, Math.min(max, time * 1000000L));
			rd.raviHWnd.mediaPlayer.setMediaTime(new Time(t));
			rd.raviHWnd.mediaPlayer.stop();
		}
	}

	private static void SetXYSize(CRunkcvfw rd, int x, int y) {
		// Negative sizes are raised to 0. Only ho's size changes here; displayRunObject later sees
		// the difference and resizes the panel to match.
		x = Math.max(0, x);
		y = Math.max(0, y);
		rd.ho.setWidth(x);
		rd.ho.setHeight(y);
		rd.ho.redraw();
	}

	private static void SetXSize(CRunkcvfw rd, int x) {
		x = Math.max(0, x);
		rd.ho.setWidth(x);
		rd.ho.redraw();
	}

	private static void SetYSize(CRunkcvfw rd, int y) {
		y = Math.max(0, y);
		rd.ho.setHeight(y);
		rd.ho.redraw();
	}

}
