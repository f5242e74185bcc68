/*
 * Presents a preferences page of six checkboxes for when notifications appear and whether away or
 * busy status turns them all off. initializeComponents builds the components through
 * initializeOnShow and then copies the current UserPreferences values into them. doOk writes the
 * checkbox states back to the same UserPreferences object only if at least one differs, and
 * records that in modified. isModified then reports that flag for page index 1.
 */
package app.prefs;

import app.contacts.UserPreferences;

import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.TitledSeparatorPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import resources.AppResources;

public class NotifyPreferencePanel extends AbstractPreferencePanel
{
	/**
	 * Only doOk sets this to true, after it has written a change into prefs, and it is not cleared
	 * again in this class.
	 */
	private boolean modified = false;
	private final UserPreferences prefs;
	private final ResourceBundle bundle;

	public NotifyPreferencePanel(UserPreferences prefs)
	{
		bundle = AppResources.Messages.getBundle("Resources/Messenger/LocaleInfo");
		this.prefs = prefs;
	}

	private JCheckBox enableOnOnline;
	private JCheckBox enableOnChatRequest;
	private JCheckBox enableOnNewMessage;
	private JCheckBox enableOnSent;
	private JCheckBox disableWhenAway;
	private JCheckBox disableWhenBusy;

	/**
	 * Creates every component and lays it out in a single-column GridBagLayout: a header, the four
	 * notify options, a second header, the two away options, and a spacer. It must run before any
	 * checkbox field is used, because the fields stay null until then.
	 */
	private void initializeOnShow()
	{
		mainPanel = new OpaquePanel();
		notifyHeader = new TitledSeparatorPanel();
		optionsPanel = new OpaquePanel();
		enableOnOnline = new LocalizedCheckBox();
		enableOnChatRequest = new LocalizedCheckBox();
		enableOnNewMessage = new LocalizedCheckBox();
		enableOnSent = new LocalizedCheckBox();
		awayHeader = new TitledSeparatorPanel();
		awayPanel = new OpaquePanel();
		disableWhenAway = new LocalizedCheckBox();
		disableWhenBusy = new LocalizedCheckBox();
		spacerPanel = new OpaquePanel();

		setLayout(new BorderLayout());

		mainPanel.setLayout(new GridBagLayout());

		notifyHeader.setTitle(bundle.getString("Notify_Options"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(15,10,0,10);
		mainPanel.add(notifyHeader,gridBagConstraints);

		// Zero rows with one column lets the grid grow one row per checkbox added, with a 5 pixel
		// vertical gap between rows.
		optionsPanel.setLayout(new GridLayout(0,1,0,5));

		enableOnOnline.setText(bundle.getString("Enable_When_User_Goes_Online"));
		optionsPanel.add(enableOnOnline);

		enableOnChatRequest.setText(bundle.getString("Enable_On_Chat_Request"));
		optionsPanel.add(enableOnChatRequest);

		enableOnNewMessage.setText(bundle.getString("Enable_On_New_Message"));
		optionsPanel.add(enableOnNewMessage);

		enableOnSent.setText(bundle.getString("Enable_When_Message_Sent_Successfully"));
		optionsPanel.add(enableOnSent);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10,20,0,0);
		mainPanel.add(optionsPanel,gridBagConstraints);

		awayHeader.setTitle(bundle.getString("When_I'm_Away"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Row 2 is left empty, and GridBagLayout gives an empty row no height, so the gap above
		// this header comes only from its top inset of 15.
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(15,10,0,10);
		mainPanel.add(awayHeader,gridBagConstraints);

		awayPanel.setLayout(new GridLayout(0,1,0,5));

		disableWhenAway.setText(bundle.getString("Disable_all_notifications_when_I'm_away"));
		awayPanel.add(disableWhenAway);

		disableWhenBusy.setText(bundle.getString("Disable_all_notifications_when_I'm_busy"));
		awayPanel.add(disableWhenBusy);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10,20,0,0);
		mainPanel.add(awayPanel,gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// The spacer sits below every other row and takes all extra height through weighty 1.0, so
		// the options stay at the top of the page instead of being centred vertically.
		gridBagConstraints.gridy = 10;
		gridBagConstraints.weighty = 1.0;
		mainPanel.add(spacerPanel,gridBagConstraints);

		add(mainPanel,BorderLayout.CENTER);
	}

	@Override
	protected void initializeComponents()
	{
		initializeOnShow();

		enableOnOnline.setSelected(prefs.enableOnOnline);
		enableOnChatRequest.setSelected(prefs.enableOnChatRequest);
		enableOnNewMessage.setSelected(prefs.enableOnNewMessage);
		enableOnSent.setSelected(prefs.enableOnSent);

		// Only bit 0 of each flag word is shown here, meaning all notifications are disabled in
		// that state; any other bits are neither shown nor edited by this page.
		disableWhenAway.setSelected((prefs.awayNotifyFlags & 1) > 0);
		disableWhenBusy.setSelected((prefs.busyNotifyFlags & 1) > 0);

		// This runs after the components exist so that each one takes the dialog's orientation,
		// for example right to left.
		applyComponentOrientation(parentDialog.getComponentOrientation());
		validate();
	}

	@Override
	public boolean doOk(boolean fromOkButton)
	{
		// Nothing is read while bInitialized is false. The checkbox fields are null until
		// initializeOnShow has run.
		if(!bInitialized)
			return true;

		boolean enableOnOnlineNew = enableOnOnline.isSelected();
		boolean enableOnRequestNew = enableOnChatRequest.isSelected();
		boolean enableOnMessageNew = enableOnNewMessage.isSelected();
		boolean enableOnSentNew = enableOnSent.isSelected();

		// Each flag becomes a 0 or 1 value for bit 0, matching the test used when the flags were
		// loaded.
		int awayFlagsNew = (disableWhenAway.isSelected() ? 1 : 0);
		int busyFlagsNew = (disableWhenBusy.isSelected() ? 1 : 0);

		// prefs is written only when a value really changed, so opening the page and pressing OK
		// leaves modified false.
		if((prefs.enableOnOnline != enableOnOnlineNew) ||
			(prefs.enableOnChatRequest != enableOnRequestNew) ||
			(prefs.enableOnNewMessage != enableOnMessageNew) ||
			(prefs.enableOnSent != enableOnSentNew) ||
			((prefs.awayNotifyFlags & 1) != awayFlagsNew) ||
			((prefs.busyNotifyFlags & 1) != busyFlagsNew))
		{
			modified = true;
			prefs.enableOnOnline = enableOnOnlineNew;
			prefs.enableOnChatRequest = enableOnRequestNew;
			prefs.enableOnNewMessage = enableOnMessageNew;
			prefs.enableOnSent = enableOnSentNew;
			// The 0xfe mask clears bit 0 and keeps bits 1 to 7. Any bits above 7 are also cleared.
			// Bit 0 is then set from the checkbox, so flags 0x05 with the box cleared become 0x04.
			prefs.awayNotifyFlags &= 0xfe;
			prefs.busyNotifyFlags &= 0xfe;
			prefs.awayNotifyFlags |= awayFlagsNew;
			prefs.busyNotifyFlags |= busyFlagsNew;
		}

		return true;
	}

	@Override
	public String getTitle()
	{
		return bundle.getString("General\\Notify_Windows");
	}

	@Override
	public boolean isModified(int pageIndex)
	{
		// Only page index 1 reports a change; every other index returns false.
		if(pageIndex == 1)
			return modified;

		return false;
	}

	private JPanel mainPanel;
	private JPanel optionsPanel;
	private JPanel awayPanel;
	private JPanel spacerPanel;
	private TitledSeparatorPanel awayHeader;
	private TitledSeparatorPanel notifyHeader;
}
