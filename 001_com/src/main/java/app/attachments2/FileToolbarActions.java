/*
 * Builds the attachment toolbar buttons, binds each to a shared localized action that forwards to
 * the given listener, and collects the ones to show, with separators, in an ordered list that
 * getButtons returns. Open and save are always listed; attach appears only with
 * enableAttachAction, remove, print and email only with enableEditActions, and save all only with
 * showSaveAll. updateButtonStates then enables the buttons from the current selection and file
 * list.
 */
package app.attachments2;

import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.PaddedButton;
import com.dorritix.ui.ToolBarSeparator;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/** This is UI related code for creating the toolbar components */
public class FileToolbarActions
{
  /** These are the toolbar buttons that are public */
  public PaddedButton attachButton, emailButton, saveButton, saveAllButton, openButton, printButton, removeButton;

  /** The list of toolbar components */
  private final ArrayList buttons = new ArrayList();

  /** Calling this method creates the file buttons for the specified settings */
  public FileToolbarActions(boolean enableAttachAction, boolean enableEditActions, boolean showSaveAll, ActionListener listener)
  {
    // All seven buttons are created even when they are not listed, so the public fields are never
    // null and updateButtonStates can set every one of them whatever the flags are.
    attachButton = new PaddedButton(SwingConstants.CENTER);
    openButton = new PaddedButton(SwingConstants.CENTER);
    removeButton = new PaddedButton(SwingConstants.CENTER);
    printButton = new PaddedButton(SwingConstants.CENTER);
    emailButton = new PaddedButton(SwingConstants.CENTER);
    saveButton = new PaddedButton(SwingConstants.CENTER);
    saveAllButton = new PaddedButton(SwingConstants.CENTER);
    // Only the open button's text hiding depends on enableEditActions: without edit actions it
    // keeps its text beside the icon, while remove, print and email always hide their text.
    if (enableEditActions)
      openButton.putClientProperty("hideActionText", Boolean.TRUE);
    removeButton.putClientProperty("hideActionText", Boolean.TRUE);
    printButton.putClientProperty("hideActionText", Boolean.TRUE);
    emailButton.putClientProperty("hideActionText", Boolean.TRUE);
    // Asks the look and feel for the small size variant of each button.
    attachButton.putClientProperty("JComponent.sizeVariant", "small");
    openButton.putClientProperty("JComponent.sizeVariant", "small");
    removeButton.putClientProperty("JComponent.sizeVariant", "small");
    printButton.putClientProperty("JComponent.sizeVariant", "small");
    emailButton.putClientProperty("JComponent.sizeVariant", "small");
    saveButton.putClientProperty("JComponent.sizeVariant", "small");
    saveAllButton.putClientProperty("JComponent.sizeVariant", "small");
    // Each action gets a resource bundle, a key and an action name, and reports to the same
    // listener, which can tell the buttons apart by action.
    attachButton.setAction(LocalizedAction.createSharedActionWithTooltip("Resources/LocaleInfo", "Attach", "Attach", "AttachAction", listener));
    openButton.setAction(LocalizedAction.createSharedActionWithTooltip("Resources/MainPackage/LocaleInfo", "Open", "Open", "OpenAction", listener));
    removeButton.setAction(LocalizedAction.createSharedActionWithTooltip("Resources/LocaleInfo", "Remove", "Remove", "DeleteAction", listener));
    printButton.setAction(LocalizedAction.createSharedActionWithTooltip("Resources/MainPackage/LocaleInfo", "Print", "Print", "PrintAction", listener));
    emailButton.setAction(LocalizedAction.createSharedActionWithTooltip("Resources/LocaleInfo", "Email", "Email", "EMailAction", listener));
    saveButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", listener));
    saveAllButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Save_all", "SaveAllAction", listener));
    // set the icons only when creating the buttons
    if (enableAttachAction)
    {
      // The attach button and its trailing separator are listed only when attaching is allowed, so
      // open is then the first item.
      attachButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Attach24.png")));
      buttons.add(attachButton);
      buttons.add(new ToolBarSeparator());
    }
    openButton.setIcon(new ImageIcon(getClass().getResource("/Icons/OpenFile24.png")));
    buttons.add(openButton);
    if (enableEditActions)
    {
      // The separator comes before remove, so without edit actions open is followed directly by
      // save.
      buttons.add(new ToolBarSeparator());
      removeButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Delete24.png")));
      buttons.add(removeButton);
      printButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Print24.png")));
      buttons.add(printButton);
      buttons.add(new ToolBarSeparator());
      emailButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Forward24.png")));
      buttons.add(emailButton);
    }
    saveButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Save24.png")));
    buttons.add(saveButton);
    if (showSaveAll)
    {
      saveAllButton.setIcon(new ImageIcon(getClass().getResource("/Icons/SaveAll24.png")));
      buttons.add(saveAllButton);
    }
    // With no selection and no file list, every button this method sets starts disabled; attach is
    // not touched here and stays enabled.
    updateButtonStates(null, null, true);
  }

  /** Return the array of top toolbar items for this object */
  public ArrayList getButtons()
  {
    // Callers get the internal list itself, so any change they make alters this object's list.
    return buttons;
  }

  /** This is UI related code for setting the enabled state of the buttons */
  final void updateButtonStates(FileTransferNode fileSelection, List fileList, boolean enabled)
  {
    // set the enabled state based on whether a file is selected
    removeButton.setEnabled(fileSelection != null && enabled);
    // Remove also needs the enabled flag, but these four depend only on the selection; save all
    // below depends only on fileList being non-null, so an empty list still enables it.
    openButton.setEnabled(fileSelection != null);
    printButton.setEnabled(fileSelection != null);
    saveButton.setEnabled(fileSelection != null);
    emailButton.setEnabled(fileSelection != null);
    // set the enabled state of the save all button
    if (fileList == null)
      saveAllButton.setEnabled(false);
    else
      saveAllButton.setEnabled(true);
  }
}
