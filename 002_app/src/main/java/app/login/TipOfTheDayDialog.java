/*
 * Dialog that shows a series of HTML tips loaded from class-path resources. After the widgets are
 * built, initTips reads the resource basePath + baseName + ".ini": its first line is the tip count
 * and its second line the window title. Tip n is loaded from basePath + baseName + n + ".htm", and
 * Back and Next step currentTip with wrap-around. onWindowClosed syncs the checkbox from
 * showOnStartup and loads the current tip. closeDialog copies the checkbox back into showOnStartup
 * for the caller to read.
 */
package app.login;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.HtmlPane;
import com.dorritix.richtext.LafHelper;
import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import resources.FileStoreState;

public class TipOfTheDayDialog extends CancelableDialog implements ActionListener {

	private JButton previousButton;
	private JButton closeButton;
	private JEditorPane tipPane;
	private JButton nextButton;
	private JPanel navPanel;
	private JPanel southPanel;
	private JPanel centerPanel;
	private JScrollPane tipScroll;
	private JCheckBox showOnStartupBox;
	
	private BrowserInterface browser;
	private String baseName;
	private String basePath;
	private int tipCount;
	/**
	 * Valid values run from 0 to tipCount inclusive. Callers can set this before the tip is loaded
	 * to choose where to start.
	 */
	public int currentTip;
	public boolean showOnStartup = true;
	
	private ResourceBundle bundle = FileStoreState.BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");

	public TipOfTheDayDialog(Frame aFrame, boolean bModal, BrowserInterface browser, String basePath, String baseName, boolean hideStartupChk) {
		super(aFrame, bModal);
      initialize2();
		this.basePath = basePath;
		this.baseName = baseName;
		this.browser = browser;
		initTips(hideStartupChk);
	}
	
	/**
	 * This constructor takes no browser, so links activated in tips are ignored.
	 */
	public TipOfTheDayDialog(Dialog aDialog, boolean bModal, String basePath, String baseName, boolean hideStartupChk) {
		super(aDialog, bModal);
      initialize2();
		this.basePath = basePath;
		this.baseName = baseName;
		initTips(hideStartupChk);
	}
	
	private void initTips(boolean hideStartupChk) {
		
		previousButton.setActionCommand("PreviousAction");
		previousButton.addActionListener(this);
		nextButton.setActionCommand("NextAction");
		nextButton.addActionListener(this);
		closeButton.setActionCommand("CloseAction");
		closeButton.addActionListener(this);
		
		// Any failure while reading the index is printed and leaves tipCount at 0.
		try {
			String listName = baseName + ".ini";
			URL resURL = this.getClass().getResource(basePath + listName);
			BufferedReader tipLst = new BufferedReader(new InputStreamReader(resURL.openStream()));
			String sNo = tipLst.readLine();
			if (sNo != null)
				tipCount = NumberUtils.parseIntOrDefault(sNo, 0);
			setTitle(tipLst.readLine());
			tipLst.close();
		} catch (Throwable t) {
			System.out.println(t);
		}
		
		// With at most one tip there is nowhere to navigate, so both navigation buttons are
		// hidden.
		if (tipCount <= 1) {
			previousButton.setVisible(false);
			nextButton.setVisible(false);
		}
		
		// When the startup checkbox is hidden, the tip area is enlarged from 500 by 250 to 600 by
		// 400.
		if (hideStartupChk) {
			showOnStartupBox.setVisible(false);
			tipScroll.setPreferredSize(new Dimension(600, 400));
		}
		
		setEscapeEnabled(true);
		LafHelper.positionWindow(this, true, true);
	}
	
	private void initialize2() {
		southPanel = new JPanel();
		showOnStartupBox = new JCheckBox();
		navPanel = new JPanel();
		previousButton = new JButton();
		nextButton = new JButton();
		closeButton = new JButton();
		centerPanel = new JPanel();
		tipScroll = new JScrollPane();
		tipPane = new HtmlPane();

		setTitle(bundle.getString("Tip_of_the_Day"));

		southPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		southPanel.setLayout(new BorderLayout());

		showOnStartupBox.setText(bundle.getString("Show_tips_on_startup"));
		showOnStartupBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		southPanel.add(showOnStartupBox, BorderLayout.CENTER);

		navPanel.setMinimumSize(new Dimension(260, 37));
		navPanel.setLayout(new GridLayout(1, 0, 5, 0));

		previousButton.setText(bundle.getString("<_Back"));
		navPanel.add(previousButton);

		nextButton.setText(bundle.getString("Next_>"));
		navPanel.add(nextButton);

		closeButton.setText(bundle.getString("Close"));
		navPanel.add(closeButton);

		southPanel.add(navPanel, BorderLayout.EAST);

		getContentPane().add(southPanel, BorderLayout.SOUTH);

		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.LINE_AXIS));

		tipScroll.setPreferredSize(new Dimension(500, 250));

		tipPane.setEditable(false);
		tipPane.setMargin(new Insets(8, 8, 8, 8));
		// Link events go through HyperlinkForwarder to onHyperlink, which passes only activated
		// links to the browser.
		tipPane.addHyperlinkListener(new HyperlinkForwarder(this));

		tipScroll.setViewportView(tipPane);

		centerPanel.add(tipScroll);

		getContentPane().add(centerPanel, BorderLayout.CENTER);
	}

	void onHyperlink(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
			
		if (browser != null) {
			browser.showDocument(e.getURL(), null);
		}
	}

	private void showPrevious(ActionEvent evt) {
		// Going back from tip 0 wraps to the last tip. Example: with tipCount 3, currentTip
		// becomes 4 and then 3.
		if (currentTip <= 0)
			currentTip = tipCount + 1;
		currentTip--;
		updateWindowDecorations();
	}

	private void showNext(ActionEvent evt) {
		// Going past tipCount is wrapped to 0 by updateWindowDecorations. Example: with tipCount
		// 3, Next from tip 3 shows tip 0.
		currentTip++;
		updateWindowDecorations();
	}
	
	private void updateWindowDecorations() {
		if (currentTip > tipCount)
			currentTip = 0;
		URL tipNoURL = this.getClass().getResource(basePath + baseName + Integer.toString(currentTip) + ".htm");
		// A tip page that fails to load is ignored and the pane keeps its previous content.
		try { tipPane.setPage(tipNoURL); } catch (IOException e) { }
	}
	
	@Override
	protected void onWindowClosed() {
		super.onWindowClosed();
		
		// Close becomes the default button, so Enter dismisses the dialog.
		getRootPane().setDefaultButton(closeButton);
		showOnStartupBox.setSelected(showOnStartup);
		updateWindowDecorations();
	}
	
	@Override
	public void closeDialog() {
		// The checkbox state is saved into showOnStartup before the dialog closes, so callers can
		// read the user's choice afterwards.
		showOnStartup = showOnStartupBox.isSelected();
		super.closeDialog();
	}

	public void actionPerformed(ActionEvent e) {
		// Commands are the fixed strings set on the buttons in initTips; any other command is
		// ignored.
		String command = e.getActionCommand();
		if (command == "PreviousAction")
			showPrevious(e);
		else if (command == "NextAction")
			showNext(e);
		else if (command == "CloseAction")
			closeDialog();
	}

}
