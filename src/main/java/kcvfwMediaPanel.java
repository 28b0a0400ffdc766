/*
 * Hosts a JMF player for a video file in a Swing panel, with the picture in the centre and an
 * optional control bar below it. The constructor and ReLoad share one sequence: resolve the name
 * through mParent.ho, create a realized player, fetch its frame-positioning and format controls,
 * reject any format other than AVI, then add the components. ReLoad first removes and closes the
 * previous player and also returns the size the panel needs. SuccessfulLoad, mediaPlayer and FPC
 * are read by the expression code, and a mouse click is handed to the parent as an event.
 */
import com.sun.media.format.AviVideoFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.media.Manager;
import javax.media.Player;
import javax.media.control.FormatControl;
import javax.media.control.FramePositioningControl;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class kcvfwMediaPanel extends JPanel implements MouseListener
{
    Player mediaPlayer;
    Component video;
    Component controls;

    CRunkcvfw mParent;
    boolean SuccessfulLoad;
    int controlBarHeight;
    /**
     * Frame-positioning control of the current player, used to turn media times into frame
     * numbers.
     */
    FramePositioningControl FPC;

    public kcvfwMediaPanel(String fileName, boolean show_controls, CRunkcvfw parent) 
    {
		mParent = parent;
		addMouseListener(this);
		setLayout(new BorderLayout());
        // The hint is set before any player is created so that its visual component is drawn
        // lightweight inside this Swing panel.
        Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, true);
		try
		{
			// With an empty name no player is made and SuccessfulLoad keeps its default of false.
			if (fileName.length() > 0)
			{
				SuccessfulLoad = true;
				File vidFile;
				String path = mParent.ho.getFile(fileName);
				// Only names resolved through ho are kept in mParent.oldFile for a later release;
				// otherwise the name is used as a plain path.
				if (path == null)
					vidFile = new File(fileName);
				else
				{
					vidFile = new File(path);
					mParent.oldFile = fileName;
				}
				// createRealizedPlayer blocks until the player is realized, so the visual
				// component and controls can be queried right after.
				mediaPlayer = Manager.createRealizedPlayer(vidFile.toURI().toURL());
				video = mediaPlayer.getVisualComponent();
				FPC = (FramePositioningControl) mediaPlayer.getControl("javax.media.control.FramePositioningControl");
				FormatControl formatControl = (FormatControl)mediaPlayer.getControl("javax.media.control.FormatControl");
				// Non-AVI media is rejected here and its player closed; the catch marks the load as
				// failed and shows the message.
				if ((formatControl.getFormat()).getClass() != AviVideoFormat.class)
				{
					mediaPlayer.close();
					throw new Exception("Invalid AVI file");
				}
				if (show_controls == true)
				{
					controls = mediaPlayer.getControlPanelComponent();
					// The bar height is kept so ReLoad can place the bar under the video and add
					// it to the height.
					controlBarHeight = controls.getPreferredSize().height;
				}
				if (video != null)
					add(video, BorderLayout.CENTER);
				if (controls != null)
					add(controls, BorderLayout.SOUTH);
			}
		}
		catch (Exception e) 
		{
			// Any failure, including the AVI check above, leaves the panel with no components and
			// shows the exception text in a dialog.
			SuccessfulLoad = false;
			String text = e.getMessage();
			if (text == null || text.length() == 0)
				text = e.toString();
			JOptionPane.showMessageDialog(this, text, "Error", JOptionPane.INFORMATION_MESSAGE);
		}
    }

	Dimension ReLoad(String fileName, boolean show_controls, boolean double_size, Dimension panelSize) 
	{
		if (video != null)
			remove(video);
		if (controls != null)
			remove(controls);
		// A player is open only after a successful load, so it is closed only then.
		if (SuccessfulLoad == true)
			mediaPlayer.close();
		Dimension size = null;
		// Resetting these keeps a hidden control bar from reusing the previous player's component
		// or height.
		controlBarHeight = 0;
		controls = null;
		try
		{
			if (fileName.length() > 0)
			{
				SuccessfulLoad = true;
				File vidFile;
				String path;
				// release old file if necessary
				if (mParent.oldFile != null)
				{
					// The previously resolved file is released before the new name is resolved.
					mParent.ho.releaseFile(mParent.oldFile);
				}
				// open new file
				path = mParent.ho.getFile(fileName);
				if (path == null)
					vidFile = new File(fileName);
				else
				{
					vidFile = new File(path);
					mParent.oldFile = fileName;
				}
				mediaPlayer = Manager.createRealizedPlayer(vidFile.toURI().toURL());
				video = mediaPlayer.getVisualComponent();
				FPC = (FramePositioningControl) mediaPlayer.getControl("javax.media.control.FramePositioningControl");
				FormatControl formatControl = (FormatControl)mediaPlayer.getControl("javax.media.control.FormatControl");
				if ((formatControl.getFormat()).getClass() != AviVideoFormat.class)
				{
					mediaPlayer.close();
					throw new Exception("Invalid AVI file");
				}
				if (show_controls == true)
				{
					controls = mediaPlayer.getControlPanelComponent();
					controlBarHeight = controls.getPreferredSize().height;
				}
				// Size example: a 320x240 preferred size with double_size becomes 640x480; with a
				// 24-pixel bar the bar sits at y=480 and the result is 640x504.
				if (video != null)
				{
					if (panelSize == null)
					{
						size = video.getPreferredSize();
						if (double_size == true)
						{
							size.width *= 2;
							size.height *= 2;
						}
					}
					else
					{
						// size is the caller's Dimension object, so adding the bar height below
						// also changes panelSize.
						size = panelSize;
					}
                    video.setBounds(0, 0, (int)size.getWidth(), (int)size.getHeight());
					add(video, BorderLayout.CENTER);
				}
				if (controls != null)
				{
					if (size == null)
					{
						// With no visual component, the control bar's own preferred size becomes
						// the returned size.
						size = controls.getPreferredSize();
						controls.setBounds(0, 0, (int)size.getWidth(), (int)size.getHeight());
					}
					else
					{
						controls.setBounds(0, (int)size.getHeight() , (int)size.getWidth(), controlBarHeight);
						size.height += controlBarHeight;
					}
					add(controls, BorderLayout.SOUTH);
				}
			}
			else
			{
				// An empty name clears the panel and reports a 0x0 size.
				SuccessfulLoad = false;
				size = new Dimension (0,0);
			}
		}
		catch (Exception e) 
		{
			SuccessfulLoad = false;
			size = new Dimension (0,0);
			String text = e.getMessage();
			if (text == null || text.length() == 0)
				text = e.toString();
			JOptionPane.showMessageDialog(this, text, "Error", JOptionPane.INFORMATION_MESSAGE);
		}
		return size;
	}
	
	public void mouseClicked(MouseEvent e) 
	{
		// A double click adds 256 to the button number, so a double left click (button 1) gives
		// 257.
		mParent.raviClick = e.getButton();
		if (e.getClickCount() == 2)
			mParent.raviClick += 256;
      	// The host's event count is stored just before CND_CLICK is pushed.
      	mParent.raviClickCount = mParent.ho.getEventCount();
		mParent.ho.pushEvent(kcvfwCnds.CND_CLICK, mParent.ho.getEventParam());
	}
	
	/**
	 * These handlers are empty; only clicks are reported.
	 */
	public void mousePressed(MouseEvent e) 
	{	
	}
	
	public void mouseReleased(MouseEvent e) 
	{	
	}
	
	public void mouseEntered(MouseEvent e) 
	{	
	}
	
	public void mouseExited(MouseEvent e) 
	{	
	}
}
