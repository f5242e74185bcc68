/*
 * A button that opens a popup of phone templates: a default entry, named templates, then a "None"
 * entry, all in one button group so that picking one clears the others. TemplateItemListener
 * tracks the choice by writing selectedIndex. It also updates the masks of up to three target
 * fields, which are set through setTargets.
 */
package app.ui;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.richtext.GoMenuItem;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.MaskedTextField;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.utils.LocaleUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import resources.FileStoreState;

public class TemplateMenu extends StyledButton implements ActionListener {

	private JPopupMenu popupMenu;
	GoMenuItem items[];

	int selectedIndex = 0; // 0 - default template, n - template n-1, itemCount() - no template

	MaskedTextField firstTarget;
	MaskedTextField secondTarget;
	MaskedTextField thirdTarget;
	int defaultIndex;

	public TemplateMenu() {
		super(ButtonStyle.SMALL, 16);
		setAction(ActionFactory.create("Resources/MainPackage/LocaleInfo", "Change_Phone_Template", "GoMenuAction",
				this));
		setForeground(Color.blue);
		items = new GoMenuItem[FileStoreState.phoneTemplates.names.length + 1];

		ButtonGroup buttonGroup = new ButtonGroup();

		popupMenu = new ContextPopupMenu();
		popupMenu.setLightWeightPopupEnabled(false);
		items[0] = new GoMenuItem(ActionFactory.create("Resources/MainPackage/LocaleInfo", "Use_Default_Template",
				"UseDefaultTemplateAction", null));
		popupMenu.add(items [0]);
		buttonGroup.add(items [0]);
		popupMenu.add(new MenuSeparator());

		int i;
		// The loop adds all but the last template name, so items holds the default entry,
		// names.length - 1 templates and the closing "None" entry.
		for (i = 0; i < FileStoreState.phoneTemplates.names.length - 1; i++) {
			items [i + 1] = new GoMenuItem();
			items [i + 1].setText(FileStoreState.phoneTemplates.names [i]);
			popupMenu.add(items [i + 1]);
			buttonGroup.add(items [i + 1]);
		}
		items [i + 1] = new GoMenuItem();
		items [i + 1].setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "None"));
		popupMenu.add(items [i + 1]);
		buttonGroup.add(items [i + 1]);

		TemplateItemListener templateItemListener = new TemplateItemListener(this);
		// Only the first four items get the listener. The constructor therefore needs at least
		// three template names, or indexing items fails.
		items [0].addItemListener(templateItemListener);
		items [1].addItemListener(templateItemListener);
		items [2].addItemListener(templateItemListener);
		items [3].addItemListener(templateItemListener);
	}

	public void setTargets(MaskedTextField firstTarget, MaskedTextField secondTarget, MaskedTextField thirdTarget,
			int defaultIndex) {
		this.firstTarget = firstTarget;
		this.secondTarget = secondTarget;
		this.thirdTarget = thirdTarget;
		this.defaultIndex = defaultIndex;

		// Selecting the default entry fires the listener and applies the default mask, but only
		// when that entry was not already selected.
		items[0].setSelected(true);
	}

	public static int itemCount() {
		return 3;
	}

	public boolean differsFromTemplate(int templateIndex, String phoneNumber) {
		if (templateIndex == itemCount())
			return false;

		// Index 0 maps to defaultIndex and index n to template n-1. The number differs when
		// matchTemplate returns a different template from the one asked for.
		if (templateIndex == 0)
			templateIndex = defaultIndex;
		else
			templateIndex--;

		if (templateIndex != FileStoreState.phoneTemplates.matchTemplate(templateIndex, phoneNumber))
			return true;

		return false;
	}

	public void selectIndex(int index) {
		selectedIndex = index;

		// The raw index is stored but clamped for the selection. With four items, 7 is kept while
		// the last item is selected, and the listener may then overwrite selectedIndex with 3.
		if (index >= items.length)
			index = items.length - 1;

		items[index].setSelected(true);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void actionPerformed(ActionEvent e) {
		LafHelper.showPopupSafely(popupMenu, this, new Point(getWidth(), 0));
	}
}
