package app.ui;

import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.SizedLabel;
import com.dorritix.services.DesktopExtensionsInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.RepaintManager;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * A popup window which displays the specified image with a message in front of other 
 * windows, either centered on the screen or rising from the lower right corner.
 * Near the end of its duration it fades out (where supported) or moves back down.
 *
 * Popups are taken from a fixed pool: <code>initialize()</code> should be invoked on
 * application startup, and <code>disposeAll()</code> on application shutdown. 
 */
public 
class NotificationPopup
	extends JWindow
	implements ActionListener,
			   MouseListener

{

	private JLabel imageLabel, messageLabel;
    private JPanel textPanel;
	private JButton closeButton;
    
    private int imageWidth, imageHeight;

    /**
     * step counts timer ticks since show. slot is the pool index and stacks popups vertically.
     */
    int step = 0;
    private Timer animationTimer = null;
    int slot = 0;	// used in stacking

    private Runnable clickAction;	// run this when the popup is clicked

    private boolean inUse = false;
    
    static DesktopExtensionsInterface desktopExtensions;
    
static boolean transparencySupported;


private static NotificationPopup[] pool;

/**
 * Must run before acquire. Transparency is used only on Windows, and the pool size fixes how many
 * popups can be shown at once.
 */
public static void initialize(DesktopExtensionsInterface ext, int maxPoolSize) {
	NotificationPopup.transparencySupported = SystemUtils.isWindowsOs();
	NotificationPopup.desktopExtensions = ext;
	pool = new NotificationPopup[ maxPoolSize ];
}

/**
 * Popups are created lazily in the first free slot. Returns null if not initialized or every popup
 * is in use; dismiss releases one.
 */
public static NotificationPopup acquire() {
	if ( pool == null ) return null;	// not initialized
	
	for(int i=0; i<pool.length; i++) {
		if ( pool[i] == null ) pool[i] = new NotificationPopup(i);
		if ( pool[i].inUse ) continue;
		pool[i].inUse = true;
		return pool[i];
	}
	return null;
}

/**
 * Stops the timers and drops every popup but keeps the pool array, so a later acquire builds new
 * ones.
 */
public static void disposeAll() {
	if ( pool == null ) return;	
	for(int i=0; i<pool.length; i++) {
		if ( pool[i] == null ) continue;
		pool[i].animationTimer.stop();
		pool[i].animationTimer = null;
		pool[i].dispose();
		pool[i] = null;
	}
}

public 
NotificationPopup(int slot)
{
	this.slot = slot;
	
	// do not become the focused window
	setFocusableWindowState(false);
	// stay above other windows
	LafHelper.setAlwaysOnTop(this, true);
	setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
	
	// With a null layout, positions are set by hand in show.
	getLayeredPane().setLayout(null);
	
	imageLabel = new JLabel();
	imageLabel.setUI( (LabelUI)BasicLabelUI.createUI(imageLabel) );
	imageLabel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
	getLayeredPane().add(imageLabel, JLayeredPane.DEFAULT_LAYER);

	textPanel = new JPanel();
	textPanel.setUI( (PanelUI)BasicPanelUI.createUI(textPanel) );
    textPanel.setLayout( null );
    textPanel.setOpaque(false);	// no background
    // The text panel sits on a higher layer than the image and is not opaque, so the image shows
    // behind the text.
    getLayeredPane().add(textPanel, JLayeredPane.PALETTE_LAYER);

	messageLabel = new SizedLabel(1);
	messageLabel.setHorizontalAlignment(JLabel.CENTER);
	messageLabel.setForeground(Color.black);
	textPanel.add(messageLabel);

	closeButton = SwingPluggableExtensions.createButton((Action) null);
	closeButton.setIcon(new ImageIcon( getClass().getResource("/Icons/error_co.gif") ));
	closeButton.setFont( new Font("Dialog", Font.PLAIN, 8) );
	closeButton.setForeground( Color.gray );
	closeButton.setActionCommand("CloseAction");
	closeButton.addActionListener(this);
	textPanel.add(closeButton);

	addMouseListener(this);

    // Ticks every 50 ms; NotificationTimerListener divides the duration by the same 50.
    animationTimer = new Timer(50, new NotificationTimerListener(this) );
} 


/* 
 * anchor: 1 => centered on the screen, otherwise at the lower right corner
 */
public
void show(Icon icon, Insets messageInsets, String message, int durationMs, int anchor, Runnable clickAction)
{
	// These fields are read by NotificationTimerListener on each tick.
	this.duration = durationMs;
	this.anchor = anchor;
	this.clickAction = clickAction;

	// A missing icon returns here: nothing is shown, the timer is not started and the slot is free again.
	if ( icon == null ) {
		inUse = false;
		return;
	}

    this.imageWidth = icon.getIconWidth();
    this.imageHeight = icon.getIconHeight();
    imageLabel.setIcon(icon);
    imageLabel.setBounds(0, 0, imageWidth, imageHeight);

    textPanel.setBounds(0, 0, imageWidth, imageHeight);
    
    Dimension d = closeButton.getPreferredSize();
    closeButton.setBounds(imageWidth - d.width - 4, 4, d.width, d.height);

    messageLabel.setText(message);
    messageLabel.setBounds(messageInsets.left, messageInsets.top, 
    		imageWidth - messageInsets.left - messageInsets.right, 
			imageHeight - messageInsets.top - messageInsets.bottom );

    setSize(imageWidth, imageHeight);
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	if ( anchor == 1 ) {
	    Dimension myDim = getSize();
		setLocation( (screenSize.width - myDim.width)/2, (screenSize.height - myDim.height)/2 );
	} else {
	    // The lower-right popup starts just below the screen bottom, and the timer raises it.
	    setLocation(screenSize.width - getWidth(), screenSize.height);
	}
    validate();
    
	setVisible(true);
    // immediately do the initial paint
    RepaintManager currentManager = RepaintManager.currentManager(this);
    currentManager.paintDirtyRegions();
    // step is reset before starting so a reused popup animates from the beginning.
    step = 0;
	animationTimer.start();
}

int duration, anchor;

/**
 * inUse is cleared last, so acquire can hand this popup out again. show makes it visible anew.
 */
public
void dismiss()
{
	clickAction = null;
	animationTimer.stop();
	dispose();
	inUse = false;
}

public
void actionPerformed(ActionEvent event)
{
	dismiss();
}

public
void mouseClicked(MouseEvent event)
{
	// A click runs the action but does not dismiss; only the close button or the timer does.
	if ( clickAction != null ) clickAction.run();
}
public
void mousePressed(MouseEvent e)
{
}
public
void mouseReleased(MouseEvent e)
{
}
public
void mouseEntered(MouseEvent e)
{
}
public
void mouseExited(MouseEvent e)
{
}

}
