package modules.broadcast;

import app.db.RecordSetPool;

import app.plugin.host.Callback;

import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Settings of one broadcast session, shown by the media player when the user starts a broadcast
 * (ApplicationHandler.showPanel): its title, whether it is private and whether it sends audio and
 * video. The player keeps it as its panel; the realtime-server messages are built from it.
 */
public class BroadcastSession extends AbstractPreferencePanel
{
	final RecordSetPool connection;
	final Component compRef;
	final Callback callback;
	private String title;
	private boolean privateSession;
	/**
	 * A new session sends audio and video and is not private until the user changes it.
	 */
	private boolean audio = true;
	private boolean video = true;
	private int memberCount;

	private JTextField titleField;
	private JCheckBox privateCheckBox;
	private JCheckBox audioCheckBox;
	private JCheckBox videoCheckBox;

	public BroadcastSession(RecordSetPool connection, String title, Component compRef, Callback callback)
	{
		this.connection = connection;
		// A null title becomes "", so getTitle never returns null.
		this.title = (title != null ? title : "");
		this.compRef = compRef;
		this.callback = callback;
	}

	@Override
	protected void initializeComponents()
	{
		setLayout(new BorderLayout());
		JPanel optionsPanel = new OpaquePanel();
		optionsPanel.setLayout(new GridLayout(0, 1, 0, 5));
		optionsPanel.add(new JLabel(LocaleUtils.getString("Resources/LocaleInfo", "Broadcast_Title")));
		titleField = new JTextField(title);
		optionsPanel.add(titleField);
		privateCheckBox = new LocalizedCheckBox();
		privateCheckBox.setText(LocaleUtils.getString("Resources/LocaleInfo", "Private_Broadcast"));
		privateCheckBox.setSelected(privateSession);
		optionsPanel.add(privateCheckBox);
		audioCheckBox = new LocalizedCheckBox();
		audioCheckBox.setText(LocaleUtils.getString("Resources/LocaleInfo", "Send_Audio"));
		audioCheckBox.setSelected(audio);
		optionsPanel.add(audioCheckBox);
		videoCheckBox = new LocalizedCheckBox();
		videoCheckBox.setText(LocaleUtils.getString("Resources/LocaleInfo", "Send_Video"));
		videoCheckBox.setSelected(video);
		optionsPanel.add(videoCheckBox);
		add(optionsPanel, BorderLayout.NORTH);
		validate();
	}

	@Override
	public boolean doOk(boolean fromOkButton)
	{
		// Before the components exist there are no fields to read, so the values set so far are
		// kept.
		if(!bInitialized)
			return true;

		// The title is trimmed and may end up empty.
		title = titleField.getText().trim();
		privateSession = privateCheckBox.isSelected();
		audio = audioCheckBox.isSelected();
		video = videoCheckBox.isSelected();
		return true;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	public boolean isPrivate()
	{
		return privateSession;
	}

	public void setPrivate(boolean privateSession)
	{
		this.privateSession = privateSession;
		// Before initializeComponents the checkbox is null; it picks up this value when it is
		// created.
		if(privateCheckBox != null)
			privateCheckBox.setSelected(privateSession);
	}

	public boolean hasAudio()
	{
		return audio;
	}

	public boolean hasVideo()
	{
		return video;
	}

	/**
	 * Number of members in the broadcast channel, as the media player reports it.
	 */
	public int getMemberCount()
	{
		return memberCount;
	}
}
