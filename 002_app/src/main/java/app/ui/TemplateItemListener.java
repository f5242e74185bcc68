package app.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButtonMenuItem;
import resources.FileStoreState;

/**
 * Turns a selection among the first four template menu items into the owner's selected index. It
 * then pushes the matching template mask into each non-null target field.
 */
class TemplateItemListener implements ItemListener {

	final TemplateMenu owner;

	TemplateItemListener(TemplateMenu owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent e) {
		// Ignores the deselect event for the item being left. Index 0 uses the mask at
		// defaultIndex, and any other index n reads masks[n - 1], so index 2 reads masks[1].
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem) e.getItem();
		if (menuItem.equals(owner.items [0]))
			owner.selectedIndex = 0;
		else if (menuItem.equals(owner.items [1]))
			owner.selectedIndex = 1;
		else if (menuItem.equals(owner.items [2]))
			owner.selectedIndex = 2;
		else if (menuItem.equals(owner.items [3]))
			owner.selectedIndex = 3;

		String mask = FileStoreState.phoneTemplates.masks[owner.selectedIndex == 0 ? owner.defaultIndex : owner.selectedIndex - 1];

		if (owner.firstTarget != null)
			owner.firstTarget.setMask(mask);
		if (owner.secondTarget != null)
			owner.secondTarget.setMask(mask);
		if (owner.thirdTarget != null)
			owner.thirdTarget.setMask(mask);
	}
}
