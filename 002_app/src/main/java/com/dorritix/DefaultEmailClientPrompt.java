/*
 * Shows a yes/no question dialog asking whether UVC should become the default email client, with a
 * checkbox that starts ticked. One object serves as the dialog's Runnable, the checkbox's listener
 * and the dialog's callback. Each toggle of the checkbox is written to user properties at once,
 * while the answer arrives later in onOptionSelected.
 */
package com.dorritix;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.OptionPaneCallback;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.utils.LocaleUtils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Asks the user whether UVC should become the default email client, with an "always check" checkbox.
 */
class DefaultEmailClientPrompt implements OptionPaneCallback, ActionListener, Runnable
{
	final WebDev webDev;
	
	DefaultEmailClientPrompt(WebDev webDev)
	{
		this.webDev = webDev;
	}
	
	@Override
	public void run()
	{
		LayoutPanel layoutPanel = new LayoutPanel();
		layoutPanel.setLayout( new FlowLayout(FlowLayout.LEADING,0,6) );
		StyledCheckBox checkbox = new StyledCheckBox(LocaleUtils.getString("Resources/LocaleInfo", "AlwaysCheckUVCDefaultEmail"));
		checkbox.setSelected( true );
		layoutPanel.add( checkbox );
		checkbox.addActionListener(this);

		// The two localized sentences are joined with a newline into one message, and the checkbox
		// panel follows as a second message component.
		Object[] params = {LocaleUtils.getString("Resources/LocaleInfo", "UVCIsNotDefaultEmailClient") + "\n" + LocaleUtils.getString("Resources/LocaleInfo", "WouldYouLikeToMakeUVCTheDefaultEmailClient"), layoutPanel};
		DialogUtils.showWithCallback(
				webDev, 
				params, 
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				0, 
				this,
				false
				);
	}
	
	/** 
	 * Stores whether the default email client check should be shown again. 
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Ticked writes 0 and unticked writes 1, so the stored value is 1 only after an opt-out;
		// it is saved whichever button is pressed later.
		webDev.userProperties.setInt(null, "NOSHOW_CheckUVCDefaultEmail", (((JCheckBox)e.getSource()).isSelected() ? 0 : 1));
	}


	@Override
	public void onOptionSelected(int state, int value)
	{
		// Only Yes applies the associations; No or any other value returns and leaves them
		// unchanged.
		if (value != JOptionPane.YES_OPTION)
			return;
    	
    	String productName = "UVC";
        webDev.systray.setAppAssociationAsDefaultAll(productName);
	}
}
