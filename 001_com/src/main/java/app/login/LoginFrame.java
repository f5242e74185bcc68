package app.login;

import com.dorritix.ui.BaseWindow;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

/**
 * The login frame, used for the initial login dialog.
 */
public class LoginFrame extends BaseWindow {
	/**
	 * The login panel which is parented (contained)
	 */
	private LoginPanel loginPanel;
	
	private JLabel bannerLabel;

	/**
	 * Constructor
	 */
	public LoginFrame() {
		// Native frame decorations, none from the look and feel
		setUndecorated(false);
		this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
	}

	/**
	 * Assigns the login panel.  This takes ownership, and repurposes the panel
	 * for our imbedded use.
	 */
	public void setLoginPanel(LoginPanel panel) {
		// Must be called before the frame is shown. The window listener is installed here, and
		// onWindowOpened dereferences loginPanel.
		loginPanel = panel;
		initBanner();
		setTitle(LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo","LoginDialog.Form.title"));  //$NON-NLS-1$  //$NON-NLS-2$
		SwingHelper.setAppIcons(this, getClass());
		Container contentPane = getContentPane();
		contentPane.add(loginPanel);
		SwingHelper.centerWindow(this, true, true);
	}
	
	/**
	 * Initializes the top customized banner area for the frame
	 */
	private void initBanner() {
		bannerLabel = new JLabel();

		// Closing does not dispose the frame. The listener routes it to doClose.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		addWindowListener(new LoginFrameWindowListener(this));

		bannerLabel.setBackground(new Color(106, 177, 221));
		bannerLabel.setIcon(new ImageIcon(getClass().getResource("/Icons/LoginBanner.png"))); // NOI18N
		bannerLabel.setBorder(BorderFactory.createEtchedBorder(Color.lightGray, Color.white));
		bannerLabel.setOpaque(true);
		getContentPane().add(bannerLabel, BorderLayout.NORTH);
	}

	/**
	 * Handler for when the window is opened
	 * 
	 * @param event	Window Event descriptor
	 */
	void onWindowOpened(WindowEvent event) {
		// Brings the frame forward and restores it if iconified, so the focus request lands on a
		// visible window.
		toFront();
		ensureVisible();
		loginPanel.requestDefaultFocus();
	}

	/**
	 * Brings the frame back if it was iconified when it opened.
	 */
	private void ensureVisible() {
		if (getState() == Frame.ICONIFIED)
			setState(Frame.NORMAL);
	}

	/**
	 * Handler for window closing
	 * 
	 * @param event	Event descriptor
	 */
	void onWindowClosing(WindowEvent event) {
		doClose(true);
	}
	
	/**
	 * Performs the cancel/close operation.
	 * In our case, this returns the caller to login mode 
	 */
	@Override
	public void doClose(boolean value) {
		// The argument is ignored. Closing only returns the panel to login mode 0 and never hides
		// the frame.
		loginPanel.setLoginMode(0);
	}
}
