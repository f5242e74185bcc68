/*
 * Builds the attachment toolbar. The constructor creates seven buttons, binds each one to an
 * action from ActionFactory, and fills an ordered list of buttons and separators according to
 * canAdd and useIcons. It ends by calling updateState with no row, no list and the remote-store
 * flag, so only Attach starts enabled. Callers call updateState again as the selection changes.
 */
package app.attachments;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.OrientableSeparator;
import com.dorritix.richtext.ToolbarButton;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class AttachmentToolbarBuilder {
  public ToolbarButton attachButton;
  public ToolbarButton emailButton;
  public ToolbarButton saveButton;
  public ToolbarButton saveAllButton;
  public ToolbarButton openButton;
  public ToolbarButton printButton;
  public ToolbarButton removeButton;
  private ArrayList items = new ArrayList();

	/**
	 * All seven buttons are created and bound to actions even when they are not listed.
	 * hideActionText is set on Open only when useIcons is true, but on Remove, Print and Email in
	 * every case.
	 */
	public AttachmentToolbarBuilder(boolean canAdd, boolean useIcons, boolean fromTBtn, ActionListener al) {
		attachButton = new ToolbarButton(0);
		openButton = new ToolbarButton(0);
		removeButton = new ToolbarButton(0);
		printButton = new ToolbarButton(0);
		emailButton = new ToolbarButton(0);
		saveButton = new ToolbarButton(0);
		saveAllButton = new ToolbarButton(0);
    if (useIcons) openButton.putClientProperty("hideActionText", Boolean.TRUE);
		removeButton.putClientProperty("hideActionText", Boolean.TRUE);
		printButton.putClientProperty("hideActionText", Boolean.TRUE);
		emailButton.putClientProperty("hideActionText", Boolean.TRUE);
		attachButton.putClientProperty("JComponent.sizeVariant", "small");
		openButton.putClientProperty("JComponent.sizeVariant", "small");
		removeButton.putClientProperty("JComponent.sizeVariant", "small");
		printButton.putClientProperty("JComponent.sizeVariant", "small");
		emailButton.putClientProperty("JComponent.sizeVariant", "small");
    saveButton.putClientProperty("JComponent.sizeVariant", "small");
    saveAllButton.putClientProperty("JComponent.sizeVariant", "small");

		// These use the same resource, key and command arguments as the menu builder, so the
		// toolbar and the menu send the same commands to the listener.
		attachButton.setAction(ActionFactory.getOrCreate("Resources/LocaleInfo", "Attach", "Attach", "AttachAction", al));
		openButton.setAction(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Open", "Open", "OpenAction", al));
		removeButton.setAction(ActionFactory.getOrCreate("Resources/LocaleInfo", "Remove", "Remove", "DeleteAction", al));
		printButton.setAction(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Print", "Print", "PrintAction", al));
		emailButton.setAction(ActionFactory.getOrCreate("Resources/LocaleInfo", "Email", "Email", "EMailAction", al));
    saveButton.setAction(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", al));
    saveAllButton.setAction(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Save_all", "SaveAllAction", al));

    // Example: with canAdd and useIcons both false, the list is Open, Save, Save all. With both
    // true, it is Attach, separator, Open, separator, Remove, Print, separator, Email, Save, Save
    // all.
    if (canAdd) {
      attachButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Attach24.png")));
      items.add(attachButton);
      items.add(new OrientableSeparator());
    }
    
    openButton.setIcon(new ImageIcon(getClass().getResource("/Icons/OpenFile24.png")));
    items.add(openButton);

    if (useIcons) {            
      items.add(new OrientableSeparator());         
      removeButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Delete24.png")));
      items.add(removeButton);
      printButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Print24.png")));
      items.add(printButton);
      items.add(new OrientableSeparator());
      emailButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Forward24.png")));
      items.add(emailButton);
    }    
    
    saveButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Save24.png")));
    items.add(saveButton);

    saveAllButton.setIcon(new ImageIcon(getClass().getResource("/Icons/SaveAll24.png")));
    items.add(saveAllButton);
    
    updateState(null, null, true);
  }

  public ArrayList getItems() {
    return items;
  }

  
	/**
	 * Open, Print, Save and Email need a non-null row, and Remove also needs fromRemoteStore
	 * false. Save all depends only on whether a list was passed, so an empty list still enables
	 * it. Attach is never touched here.
	 */
	final void updateState(AttachmentRow attachmentRow, List list, boolean fromRemoteStore) {
		removeButton.setEnabled(attachmentRow != null && fromRemoteStore == false);
		openButton.setEnabled(attachmentRow != null);
		printButton.setEnabled(attachmentRow != null);
		saveButton.setEnabled(attachmentRow != null);
		emailButton.setEnabled(attachmentRow != null);
    if (list == null) {
      saveAllButton.setEnabled(false);
    }
    else {
      saveAllButton.setEnabled(true);
    }
	}
}
