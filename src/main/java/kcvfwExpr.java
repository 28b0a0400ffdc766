/*
 * Answers expression queries about the panel's video: current and total position, object width and
 * height, and a load-error flag. get routes an expression number to one helper. The helpers read
 * the parent's raviHWnd panel and its SuccessfulLoad flag, so they depend on that panel's last
 * load. When no load succeeded, every position query returns 0.
 */
import Expressions.CValue;

// ----------------------------------------------------------------
// EXPRESSIONS
// ----------------------------------------------------------------
// Definition des identifiants d'expressions
// -----------------------------------------

public class kcvfwExpr 
{
	static int EXP_FRAME = 0;
	static int EXP_TFRAMES = 1;
	static int EXP_TIME = 2;
	static int EXP_TTIME = 3;
	static int EXP_XSIZE = 4;
	static int EXP_YSIZE = 5;
	static int EXP_LASTERROR = 6;
	
	public static CValue get(int num, CRunkcvfw mParent)
	{	
		// Numbers outside 0 to 5, not just EXP_LASTERROR, fall through to GetLastError at the end.
		if (num == EXP_FRAME)                         //  (0 - 0)
		{
            		return CurrentFrameORTime(mParent);
    		}
		else if (num == EXP_TFRAMES)                         //  (0 - 1)
		{
            		return TotalFrameORTime(mParent);
    		}
		else if (num == EXP_TIME)                         //  (0 - 2)
		{
            		// EXP_TIME shares the helper with EXP_FRAME; raviFlags alone decides whether
            		// milliseconds or a frame number is returned.
            		return CurrentFrameORTime(mParent);
    		}
		else if (num == EXP_TTIME)                         //  (0 - 3)
		{
		    	return TotalFrameORTime(mParent);
    		}
		else if (num == EXP_XSIZE)                         //  (0 - 4)
		{
		    	return XSize(mParent);
    		}
		else if (num == EXP_YSIZE)                         //  (0 - 5)
		{
		    	return YSize(mParent);
		}
		return GetLastError(mParent);
    	}
   	/**
   	 * With AVICLIP_FRAMEMODE set, the result is the media time in whole milliseconds, e.g. 2.5047
   	 * s gives 2504.7, truncated to 2504; without it, FPC maps the same time to a frame index.
   	 */
   	private static CValue CurrentFrameORTime(CRunkcvfw mParent)
	{
		if (mParent.raviHWnd.SuccessfulLoad == true) 
		{
			if ((mParent.raviFlags & CRunkcvfw.AVICLIP_FRAMEMODE) != 0) 
			{
				double time = mParent.raviHWnd.mediaPlayer.getMediaTime().getSeconds() * 1000;
				return new CValue((int)time);
			} 
			else 
			{
				return new CValue(mParent.raviHWnd.FPC.mapTimeToFrame((mParent.raviHWnd.mediaPlayer.getMediaTime())));
			}
		}
		return new CValue(0);
	}
    	/**
    	 * Works like CurrentFrameORTime but on the player's duration instead of its current time.
    	 */
    	private static CValue TotalFrameORTime(CRunkcvfw mParent)
	{
		if (mParent.raviHWnd.SuccessfulLoad == true) 
		{
			if ((mParent.raviFlags & CRunkcvfw.AVICLIP_FRAMEMODE) != 0) 
			{
				double time = mParent.raviHWnd.mediaPlayer.getDuration().getSeconds() * 1000;
				return new CValue((int)time);
			} 
			else 
			{
				return new CValue(mParent.raviHWnd.FPC.mapTimeToFrame(mParent.raviHWnd.mediaPlayer.getDuration()));
			}
		}
		return new CValue(0);
	}
   	private static CValue XSize(CRunkcvfw mParent)
	{
		return new CValue(mParent.ho.getWidth());
	}
   	private static CValue YSize(CRunkcvfw mParent)
	{
		return new CValue(mParent.ho.getHeight());
	}
	/**
	 * Reports 1 after a failed or empty load and 0 otherwise; it carries no more detailed error
	 * code.
	 */
	private static CValue GetLastError(CRunkcvfw mParent)
	{
		if (mParent.raviHWnd.SuccessfulLoad == false) 
			return new CValue(1);
		else
			return new CValue(0);
	}
}
