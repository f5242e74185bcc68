package prefs;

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

/**
 * "Messenger" page of the Options and Preferences dialog (the first page WebDev.showPreferences
 * adds): how chat messages are shown. Edits the messenger fields of the user's preferences; the
 * dialog saves them when isModified(1) reports a change.
 */
public class MessengerPreferencePanel extends AbstractPreferencePanel
{
	private boolean modified = false;
	private final UserPreferences prefs;
	private final ResourceBundle bundle;

	private JCheckBox showEmoticons;
	private JCheckBox scaleEmoticons;
	private JCheckBox showTimeStamp;
	private JCheckBox fontSizeOverride;

	public MessengerPreferencePanel(UserPreferences prefs)
	{
		// The bundle is loaded here, not with the components, because getTitle needs it before the
		// page is built.
		bundle = AppResources.Messages.getBundle("Resources/Messenger/LocaleInfo");
		this.prefs = prefs;
	}

	@Override
	protected void initializeComponents()
	{
		JPanel mainPanel = new OpaquePanel();
		TitledSeparatorPanel chatHeader = new TitledSeparatorPanel();
		JPanel optionsPanel = new OpaquePanel();
		showEmoticons = new LocalizedCheckBox();
		scaleEmoticons = new LocalizedCheckBox();
		showTimeStamp = new LocalizedCheckBox();
		fontSizeOverride = new LocalizedCheckBox();

		setLayout(new BorderLayout());
		mainPanel.setLayout(new GridBagLayout());

		chatHeader.setTitle(bundle.getString("Chat_Window"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(15,10,0,10);
		mainPanel.add(chatHeader,gridBagConstraints);

		optionsPanel.setLayout(new GridLayout(0,1,0,5));
		showEmoticons.setText(bundle.getString("Show_emoticons"));
		optionsPanel.add(showEmoticons);
		scaleEmoticons.setText(bundle.getString("Scale_emoticons_to_font_size"));
		optionsPanel.add(scaleEmoticons);
		showTimeStamp.setText(bundle.getString("Show_time_stamp_on_messages"));
		optionsPanel.add(showTimeStamp);
		fontSizeOverride.setText(bundle.getString("Show_all_messages_in_my_font_size"));
		optionsPanel.add(fontSizeOverride);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10,20,0,0);
		mainPanel.add(optionsPanel,gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.weighty = 1.0;
		// The empty filler below the options takes all the spare height, which keeps the
		// checkboxes at the top.
		mainPanel.add(new OpaquePanel(),gridBagConstraints);

		add(mainPanel,BorderLayout.CENTER);

		// The stored flags are ints; any nonzero value counts as on.
		showEmoticons.setSelected(prefs.showEmotions != 0);
		scaleEmoticons.setSelected(prefs.scaleEmoticonsToFontSize);
		showTimeStamp.setSelected(prefs.showChatTimeStamp != 0);
		fontSizeOverride.setSelected(prefs.chatFontSizeOverride);

		// parentDialog must already be set when the components are built.
		applyComponentOrientation(parentDialog.getComponentOrientation());
		validate();
	}

	@Override
	public boolean doOk(boolean fromOkButton)
	{
		// A page that was never shown leaves the preferences and the modified flag untouched.
		if(!bInitialized)
			return true;

		int showEmotionsNew = (showEmoticons.isSelected() ? 1 : 0);
		int showTimeStampNew = (showTimeStamp.isSelected() ? 1 : 0);
		boolean scaleNew = scaleEmoticons.isSelected();
		boolean overrideNew = fontSizeOverride.isSelected();

		// The comparison uses the normalized 0/1 values, so a stored 2 that is still on counts as
		// unchanged. When anything differs, all four fields are written, which turns the flags
		// into 0 or 1.
		if(((prefs.showEmotions != 0 ? 1 : 0) != showEmotionsNew) ||
			((prefs.showChatTimeStamp != 0 ? 1 : 0) != showTimeStampNew) ||
			(prefs.scaleEmoticonsToFontSize != scaleNew) ||
			(prefs.chatFontSizeOverride != overrideNew))
		{
			// Once set, modified stays true; turning an option back later does not clear it.
			modified = true;
			prefs.showEmotions = showEmotionsNew;
			prefs.showChatTimeStamp = showTimeStampNew;
			prefs.scaleEmoticonsToFontSize = scaleNew;
			prefs.chatFontSizeOverride = overrideNew;
		}

		return true;
	}

	@Override
	public String getTitle()
	{
		return bundle.getString("Messenger");
	}

	@Override
	public boolean isModified(int pageIndex)
	{
		// Only page index 1 can report a change.
		if(pageIndex == 1)
			return modified;

		return false;
	}
}
