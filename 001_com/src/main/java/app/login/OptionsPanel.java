/*
 * Hosts the main frame's content at the top, a stack of caller-supplied panels in the center, and
 * one button at the bottom that opens the dashboard preferences. setPanels nests vertical split
 * panes so each panel gets a divider. clearPanels removes every child, including the top and
 * button areas.
 */
package app.login;

import com.dorritix.WebDev;
import com.dorritix.border.SideLineBorder;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.ResizableSplitPane;
import com.dorritix.editor.ui.ImageLoader;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class OptionsPanel extends JPanel implements ActionListener {

	private final WebDev webDev;

	public OptionsPanel(WebDev parent) {
		// initComponents must come first, since it creates topPanel and buttonPanel used on the
		// next lines.
		initComponents();
		webDev = parent;
		topPanel.add(webDev.getMainFrame().getContentPanel());
		buttonPanel.setBorder(new SideLineBorder(true, false, false, false,
				null));

		actionButton.setAction(LocalizedAction.createSharedAction(
				"Resources/MainPackage/LocaleInfo", "Options",
				"SetupSheetsAction", this));
		// The icon is set after setAction because setAction configures the button's icon from the
		// action and would replace an icon set before it.
		actionButton.setIcon(ImageLoader.scaleIcon(new ImageIcon(getClass()
				.getResource("/Icons/Preferences32.png")), 20, 20, true));

	}

	/**
	 * The height left after the top and button panels and 70 more pixels is shared evenly: 700
	 * minus 100 and 30 and 70 leaves 500, so four panels give 125. An empty array divides by zero.
	 */
	public void setPanels(JPanel panel[], int height) {
		int divLoc = (height - topPanel.getPreferredSize().height
				- buttonPanel.getPreferredSize().height - 70)
				/ panel.length;
		JSplitPane split = new ResizableSplitPane(3,
				true);
		split.setContinuousLayout(true);
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setDividerLocation(divLoc);
		split.setResizeWeight(.5);
		add(split, BorderLayout.CENTER);

		// chain nested split panes so every panel gets its own divider
		split.setTopComponent(panel[0]);
		// With three panels the outer split holds panel 0 on top and an inner split below it,
		// which holds panel 1 over panel 2.
		for (int i = 1; i < panel.length - 1; i++) {
			JSplitPane secondSplit = new ResizableSplitPane(
					3, true);
			secondSplit.setContinuousLayout(true);
			secondSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
			secondSplit.setDividerLocation(divLoc);
			secondSplit.setResizeWeight(.5);
			secondSplit.setTopComponent(panel[i]);

			split.setBottomComponent(secondSplit);
			split = secondSplit;
		}
		split.setBottomComponent(panel[panel.length - 1]);
	}

	public void clearPanels() {
		removeAll();
	}

	private void initComponents() {
		topPanel = new OpaquePanel();
		buttonPanel = new OpaquePanel();
		actionButton = new ToolButton(ButtonStyle.NORMAL, 32);

		setLayout(new BorderLayout());

		topPanel.setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 3));

		actionButton.setForeground(new Color(102, 102, 255));
		buttonPanel.add(actionButton);

		add(buttonPanel, BorderLayout.SOUTH);
	}

	// Variables declaration - do not modify
	private JButton actionButton;
	private JPanel buttonPanel;
	private JPanel topPanel;

	// End of variables declaration

	@Override
	public void actionPerformed(ActionEvent e) {
		// Handles the bottom button's action by opening the preferences view.
		webDev.showMiniDashboardPreferences(true);

	}

}
