package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.contacts.UserPreferences;
import app.prefs.NotifyPreferencePanel;
import app.prefs.SoundPreferencePanel;

import com.dorritix.columns.model.StyledTreeNode;
import com.dorritix.columns.model.TreeCellRendererBase;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import prefs.MessengerPreferencePanel;

import resources.Messages;

/**
 * The preferences dialog as WebDev.showPreferences builds it: every panel of the tree opens, and OK
 * hands a changed option to UserPreferences and marks the panel's page for the local save.
 */
public class PreferencesDialogTest
{
	private static <T> List<T> find(Component c, Class<T> type, List<T> found)
	{
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				find(child, type, found);
		return found;
	}

	@Test(timeout = 60000)
	public void panelsOpenAndOkSavesTheChangedOption() throws Exception
	{
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
		UserPreferences preferences = new UserPreferences();
		preferences.showChatTimeStamp = 0;
		MessengerPreferencePanel messengerPanel = new MessengerPreferencePanel(preferences);
		PluggablePanelInterface[] panels = { messengerPanel, new SoundPreferencePanel(preferences, new Properties(), false),
				new NotifyPreferencePanel(preferences) };

		PreferencesDialog[] dialog = new PreferencesDialog[1];
		SwingUtilities.invokeAndWait(() ->
		{
			dialog[0] = new PreferencesDialog(new Frame(), false, panels, null);
			dialog[0].setVisible(true);
		});
		while (!messengerPanel.isShowing())
			Thread.sleep(100);

		// each row shows its panel; the messenger panel has a row of its own under "Messenger"
		JTree tree = find(dialog[0], JTree.class, new ArrayList<>()).get(0);
		List<String> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() ->
		{
			for (int row = 0; row < tree.getRowCount(); row++)
			{
				tree.expandRow(row);
				tree.setSelectionRow(row);
				rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
			}
		});
		assertEquals("[Messenger, Chat Window, General, Sounds, Notify Windows]", rows.toString());

		SwingUtilities.invokeAndWait(() ->
		{
			tree.setSelectionRow(1);
			for (AbstractButton button : find(dialog[0], AbstractButton.class, new ArrayList<>()))
				if ("Show time stamp on messages".equals(button.getText()))
					button.doClick();
			for (AbstractButton button : find(dialog[0], AbstractButton.class, new ArrayList<>()))
				if ("OkAction".equals(button.getActionCommand()))
					button.doClick();
		});

		assertEquals(1, preferences.showChatTimeStamp);
		assertTrue(messengerPanel.isModified(1));
		assertFalse(dialog[0].isDisplayable());
	}

	@Test(timeout = 60000)
	public void clearedSoundSelectionSelectsTheShownSoundAgain() throws Exception
	{
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
		SoundPreferencePanel panel = new SoundPreferencePanel(new UserPreferences(), new Properties(), false);
		JDialog[] dialog = new JDialog[1];
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				dialog[0] = new JDialog();
				dialog[0].add(panel);
				dialog[0].setSize(600, 400);
				dialog[0].setVisible(true);
				panel.initialize(dialog[0], null); // as PreferencesDialog shows the page
			});
			JList list = find(panel, JList.class, new ArrayList<>()).get(0);
			// a ctrl-click on the selected row clears the selection
			SwingUtilities.invokeAndWait(() ->
			{
				list.setSelectedIndex(2);
				list.clearSelection();
			});

			assertEquals(2, list.getSelectedIndex());
			assertTrue(panel.doOk(true));
		}
		finally
		{
			if (dialog[0] != null)
				SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	/** The tree renderer the dialog installs shows a node's open icon while it is expanded and its closed icon while collapsed. */
	@Test
	public void treeRendererShowsOpenIconWhenExpanded() throws Exception
	{
		Icon open = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		Icon closed = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		StyledTreeNode group = new StyledTreeNode("Group", open, null, null)
		{
			@Override
			public Icon getClosedIcon()
			{
				return closed;
			}
		};
		group.add(new StyledTreeNode("Field"));
		JTree tree = new JTree(group);
		TreeCellRendererBase renderer = new TreeCellRendererBase();

		assertSame(open, ((JLabel)renderer.getTreeCellRendererComponent(tree, group, false, true, false, 0, false)).getIcon());
		assertSame(closed, ((JLabel)renderer.getTreeCellRendererComponent(tree, group, false, false, false, 0, false)).getIcon());
	}
}
