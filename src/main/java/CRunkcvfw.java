/*
 * Runs a video clip object. createRunObject reads a size, flags and a file name from the object
 * data, builds a kcvfwMediaPanel for that file, waits for the player's prefetch to finish and adds
 * the panel to ho's JPanel. displayRunObject keeps the panel, its video and its control bar
 * matched to ho's position and size. saveRunObject and loadRunObject write and restore the flags,
 * click and playback state. Conditions, actions and expressions go to kcvfwCnds, kcvfwActs and
 * kcvfwExpr, which read and change this object's ravi fields and panel directly.
 */
import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import Extensions.CRunExtension;

import RunLoop.CCreateObjectInfo;

import Services.CBinaryFile;
import Services.CFontInfo;
import Services.CRect;

import Sprites.CMask;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.media.Player;
import javax.media.Time;

public class CRunkcvfw extends CRunExtension {

	/**
	 * Bit masks tested against raviFlags. Each option is one bit, so options combine: 0x0003 is
	 * PLAYBAR plus STARTON.
	 */
	public static long AVICLIP_PLAYBAR = 0x0001;
	public static long AVICLIP_STARTON = 0x0002;
	public static long AVICLIP_AUTOSIZE = 0x0004;
	public static long AVICLIP_ZOOM = 0x0008;
	public static long AVICLIP_FRAMEMODE = 0x0010;
	public static long AVICLIP_HIDEONSTART = 0x0040;
	public static long AVICLIP_QUICKDISPLAY = 0x0080;

	/**
	 * kcvfwCnds.Click compares this with the tested button plus one and resets it to 0 when that
	 * condition fires. It is also restored from save data.
	 */
	int raviClick;

	/**
	 * Event count at which a click was recorded. It is set to -1 at creation, so it matches no
	 * event until it is set.
	 */
	long raviClickCount;

	short raviFlags;

	boolean raviShow;

	/**
	 * Panel that holds the player. Every use of its mediaPlayer or FPC is guarded by
	 * SuccessfulLoad.
	 */
	kcvfwMediaPanel raviHWnd;

	String raviFileName;
	String raviTempFileName;
	String oldFile;

	public int getNumberOfConditions() {
		return 7;
	}

	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) {
		// These reads must follow the stored data's order: 4 skipped bytes, then width, height,
		// flags and finally the file name.
		file.skipBytes(4);
		ho.setX(cob.cobX);
		ho.setY(cob.cobY);

		ho.setWidth(file.readShort());
		ho.setHeight(file.readShort());
		raviFlags = file.readShort();

		/*
		 * Translate flags
		 */

		if ((raviFlags & AVICLIP_HIDEONSTART) != 0)
			raviShow = false;
		else
			raviShow = true;

		raviFileName = file.readString();
		raviFileName = ho.relocatePathname(raviFileName);
		raviTempFileName = ho.getFile(raviFileName);

		if ((raviFlags & AVICLIP_PLAYBAR) != 0)
			raviHWnd = new kcvfwMediaPanel(raviTempFileName, true, this);
		else
			raviHWnd = new kcvfwMediaPanel(raviTempFileName, false, this);

		if (raviHWnd.SuccessfulLoad) {
			// The panel is made controlBarHeight taller than the object, so the bar sits below a
			// video that has the object's size.
			raviHWnd.setBounds(ho.getX(), ho.getY(), ho.getWidth(), ho.getHeight() + raviHWnd.controlBarHeight);

			// prefetch returns before it finishes, so this spins until the state leaves
			// Prefetching and start acts on a prefetched player. The caller is blocked for the
			// whole prefetch. Thread.yield makes each turn read the state anew.
			raviHWnd.mediaPlayer.prefetch();
			int state;
			do {
				state = raviHWnd.mediaPlayer.getState();
				Thread.yield();
			} while (state == Player.Prefetching);

			if ((raviFlags & AVICLIP_STARTON) != 0)
				raviHWnd.mediaPlayer.start();
			raviHWnd.setVisible(raviShow);
		}
		// The panel is added whether or not the load worked, so later setVisible and remove calls
		// always act on a component.
		ho.getJPanel().add(raviHWnd);
		raviClickCount = -1;
		return true;
	}

	// ============================================================================
	//
	// DESTRUCTION
	//
	// ============================================================================

	public void destroyRunObject(boolean bFast) {
		ho.releaseFile(raviFileName);
		// Player calls happen only when the load worked. The file is released and the panel
		// removed in either case.
		if (raviHWnd.SuccessfulLoad) {
			raviHWnd.mediaPlayer.stop();
			raviHWnd.mediaPlayer.close();
		}
		if (oldFile != null)
			ho.releaseFile(oldFile);
		ho.getJPanel().remove(raviHWnd);
	}

	// ============================================================================
	//
	// RUN
	//
	// ============================================================================

	public int handleRunObject() {
		return 0;
	}

	// Routines
	//////////////////////////////////////////////

	public void displayRunObject(Graphics2D ghdc) {

		if (raviHWnd.SuccessfulLoad) {
			Rectangle r = raviHWnd.getBounds();
			// Resizing runs only when ho's rectangle differs from the panel's. Creation added
			// controlBarHeight to the panel's height, so when that height is non-zero the first
			// call finds a difference.
			if (r.getX() != ho.getX() || r.getY() != ho.getY() || r.getWidth() != ho.getWidth()
					|| r.getHeight() != ho.getHeight()) {
				raviHWnd.setBounds(ho.getX(), ho.getY(), ho.getWidth(), ho.getHeight());
				Rectangle video, controls;
				video = new Rectangle(0, 0, 0, 0);
				if (raviHWnd.video != null) {
					video = raviHWnd.video.getBounds();
					// The video takes the full width and the height minus the bar. For example, ho
					// at 320x260 with a 20-pixel bar gives a 320x240 video.
					video.setSize(ho.getWidth(), ho.getHeight() - raviHWnd.controlBarHeight);
					raviHWnd.video.setBounds(video);
				}
				if (raviHWnd.controls != null) {
					controls = raviHWnd.controls.getBounds();
					controls.setSize(ho.getWidth(), (int) controls.getHeight());
					// The bar starts where the video ends, at y 240 in that example. With no video
					// component the rectangle stays 0x0 and the bar sits at y 0.
					controls.setLocation(0, video.height);
					raviHWnd.controls.setBounds(controls);
				}
				raviHWnd.mediaPlayer.prefetch();
			}
		}
	}

	public void pauseRunObject() {
	}

	public void continueRunObject() {
	}

	// ============================================================================
	//
	// SAVE / LOAD
	//
	// ============================================================================

	public boolean saveRunObject(DataOutputStream dos) {
		try {
			// Numero de version
			dos.writeInt(1);
			dos.writeInt(raviClick);
			dos.writeLong(raviClickCount);
			dos.writeShort(raviFlags);
			dos.writeBoolean(raviShow);
			dos.writeUTF(raviFileName);
			dos.writeBoolean(raviHWnd.SuccessfulLoad);
			if (raviHWnd.SuccessfulLoad) {
				dos.writeDouble(raviHWnd.mediaPlayer.getMediaTime().getSeconds());
			}

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean loadRunObject(DataInputStream dis) {
		try {
			// Lit le numero de version sauvegarde
			if (dis.readInt() != 1)
				return false ;			// Erreur de chargement
			raviClick = dis.readInt();
			raviClickCount = dis.readLong();
			raviFlags = dis.readShort();
			raviShow = dis.readBoolean();
			// Visibility is applied at once, before the file is reopened.
			raviHWnd.setVisible(raviShow);
			raviFileName = dis.readUTF();
			if (dis.readBoolean()) {
				// Reopens the saved file the same way as the New file action. It then seeks to the
				// saved position only if that reload worked.
				kcvfwActs.NewFile(this, raviFileName);
				if (raviHWnd.SuccessfulLoad) {
					raviHWnd.mediaPlayer.setMediaTime(new Time(dis.readDouble()));
				}
			} else {
				// Movie not opened, reset filename
				kcvfwActs.NewFile(this, "");
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	// Sauvegarde/restaure le background
	/////////////////////////////////

	public void saveBackground(BufferedImage ghdc) {
	}

	public void restoreBackground(Graphics2D ghdc) {
	}

	public void killBackground() {
	}

	// ============================================================================
	//
	// ROUTINES FACULTATIVES
	//
	// ============================================================================

	// Donne la police de caractere de l'objet, si c'est le cas
	/////////////////////////////////////////////////////////

	public CFontInfo getRunObjectFont() {
		return null;
	}

	// Change la police de caractere de l'objet, si c'est le cas
	/////////////////////////////////////////////////////////

	public void setRunObjectFont(CFontInfo fi, CRect rc) {
	}

	// Donne la couleur du texte, si c'est le cas
	/////////////////////////////////////////////////////////

	public int getRunObjectTextColor() {
		return 0;
	}

	// Change la couleur du texte de l'objet, si c'est le cas
	/////////////////////////////////////////////////////////

	public void setRunObjectTextColor(int rgb) {
	}

	// Si l'objet a une image a l'ecran, retourne le mask approprie
	//////////////////////////////////

	public CMask getRunObjectCollisionMask(int flags) {
		return null;
	}

	// Sprite uniquement: renvoie la surface
	//////////////////////////////////////////////////////

	public BufferedImage getRunObjectSurface() {
		return null;
	}

	public void getZoneInfos() {
	}

	// ============================================================================
	//
	// GESTION DES CONDITIONS
	//
	// ============================================================================

	public boolean condition(int num, CCndExtension cnd) {
		// Passes this object so kcvfwCnds can read its player and fields. Unknown numbers give
		// false.
		return kcvfwCnds.get(num, cnd, this);
	}

	// ============================================================================
	//
	// GESTION DES ACTIONS
	//
	// ============================================================================

	public void action(int num, CActExtension act) {
		// An action number that matches no constant in kcvfwActs.action does nothing.
		kcvfwActs.action(num, act, this);
	}

	// ============================================================================
	//
	// GESTION DES EXPRESSIONS
	//
	// ============================================================================

	public CValue expression(int num) {
		return kcvfwExpr.get(num, this);
	}
}
