/*
 * Evaluates the clip object's conditions. get maps the number to a test on the player's position,
 * the click state or the object's flags, and gives false for any other number. Tests that read the
 * player check SuccessfulLoad first and give false when it is not set. CmpTime is the exception:
 * it compares a time of 0 instead.
 */
import Conditions.CCndExtension;

import Expressions.CValue;

public class kcvfwCnds {

	static int CND_START = 0;
	static int CND_END = 1;
	static int CND_CLICK = 2;
	static int CND_CMPFRAME = 3;
	static int CND_CMPTIME = 4;
	static int CND_OPENED = 5;
	static int CND_VISIBLE = 6;

	public static boolean get(int num, CCndExtension cnd, CRunkcvfw rd) {
		if (num == CND_START)
			return StartOfMovie(rd);
		else if (num == CND_END)
			return EndOfMovie(rd);
		else if (num == CND_CLICK)
			return Click(rd, cnd.getParamClick(rd.rh, 0));
		else if (num == CND_CMPFRAME)
			return CmpFrame(rd, cnd);
		else if (num == CND_CMPTIME)
			return CmpTime(rd, cnd);
		else if (num == CND_OPENED)
			return FileOpened(rd);
		else if (num == CND_VISIBLE)
			return IsVisible(rd);

		return false;
	}

	private static boolean StartOfMovie(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad) {
			double cur = rd.raviHWnd.mediaPlayer.getMediaTime().getSeconds();
			// Exact match, so this is true only when the position is exactly 0 seconds, as after a
			// rewind or GotoBegin.
			return (cur == 0);
		}
		return false;
	}

	private static boolean EndOfMovie(CRunkcvfw rd) {
		if (rd.raviHWnd.SuccessfulLoad) {
			double end = rd.raviHWnd.mediaPlayer.getDuration().getSeconds();
			double cur = rd.raviHWnd.mediaPlayer.getMediaTime().getSeconds();
			// True at or past the duration, for example after GotoEnd or once playback reaches the
			// end.
			return (cur >= end);
		}
		return false;
	}

	private static boolean Click(CRunkcvfw rd, short click) {
		// Matches only when the click was recorded at the current event count and raviClick equals
		// the tested button plus one. raviClick is then reset, so the click fires only once.
		if ((rd.ho.hoAdRunHeader.rh4EventCount == rd.raviClickCount) && (rd.raviClick == click + 1)) {
			rd.raviClick = 0;
			return true;
		}
		return false;
	}

	private static boolean CmpFrame(CRunkcvfw rd, CCndExtension cnd) {
		if (rd.raviHWnd.SuccessfulLoad) {
			// With FRAMEMODE clear, the frame number is compared. With it set, the position in
			// milliseconds is compared: 1.234 s gives 1234.
			if ((rd.raviFlags & CRunkcvfw.AVICLIP_FRAMEMODE) == 0) {
				int frame = rd.raviHWnd.FPC.mapTimeToFrame(rd.raviHWnd.mediaPlayer.getMediaTime());
				return cnd.compareValues(rd.rh, 0, new CValue(frame));
			} else {
				int time = (int) (rd.raviHWnd.mediaPlayer.getMediaTime().getSeconds() * 1000);
				return cnd.compareValues(rd.rh, 0, new CValue(time));
			}
		}
		return false;
	}

	private static boolean CmpTime(CRunkcvfw rd, CCndExtension cnd) {
		// Only with FRAMEMODE set. Without a loaded clip, the time compared is 0.
		if ((rd.raviFlags & CRunkcvfw.AVICLIP_FRAMEMODE) != 0) {
			int time = 0;
			if (rd.raviHWnd.SuccessfulLoad) {
				time = (int) (rd.raviHWnd.mediaPlayer.getMediaTime().getSeconds() * 1000);
			}
			return cnd.compareTime(rd.rh, 0, time);
		}
		return false;
	}

	private static boolean FileOpened(CRunkcvfw rd) {
		// If the file wasn't opened, the name is set to zero length
		if (rd.raviFileName.length() > 0)
			return true;

		return false;
	}

	private static boolean IsVisible(CRunkcvfw rd) {
		// Returns the stored flag, which Hide, Show and loadRunObject keep in step with the
		// panel's visibility.
		return rd.raviShow;
	}
}
