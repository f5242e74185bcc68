package com.dorritix.richtext;

import com.dorritix.utils.SystemUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * <p> Method for obtaining a UVCFileDialog.
 *
 * <p> We intentionally distinguish open dialogs from save dialogs.
 */

public abstract class FileDialogFactory
{
  /**
   * Matches the command string JFileChooser fires on approval, so listeners can handle both
   * sources.
   */
  public static final String APPROVE_SELECTION = "ApproveSelection";

  /**
   * Static, so it is shared by every caller. Set it before requesting instances.
   */
  private static FileChooserFactory nativeProxyFactory;

  /**
   * Shows the open dialog.
   *
   * @param root  the root pane of the main window
   */

  public abstract void showUVCOpenDialog(JRootPane root);

  /**
   * Shows the save dialog.
   *
   * @param root  the root pane of the main window
   * @param confirmOverwrite  if true, then the user will be forced to confirm
   *          that an existing file can be overwritten before the filename is
   *          accepted
   */
  public abstract void showUVCSaveDialog(JRootPane root, boolean confirmOverwrite);

  /**
   * Shows a custom dialog.
   *
   * @param approveButtonText  the text to use on the "approve" button
   * @param root  the root pane of the main window
   */
  public abstract void showUVCDialog(String approveButtonText, JRootPane root);

  /**
   * Returns the selected file.
   *
   * @return the file
   */
  public abstract File getSelectedFile();

  /**
   * Returns the selected files.
   *
   * @return the files
   */
  public abstract File[] getSelectedFiles();

  /**
   * Returns the dialog type.
   *
   * @return the dialog type
   */
  public abstract int getDialogType();

  /**
   * Adds the given filter to list of choosable file filters for this dialog.
   *
   * @param filter  the file filter to be added to the list of the filters
   */
  public abstract void addChoosableFileFilter(FileFilter filter);

  public abstract void setFileFilter(FileFilter filter);

  /**
   * Sets the selected file.
   *
   * @param file  the selected file
   */
  public abstract void setSelectedFile(File file);

  /**
   * Sets an array of files for a multiple selection.
   *
   * @param files  the array of selected files
   */
  public abstract void setSelectedFiles(File[] files);

  /**
   * Sets the current dialog title.
   *
   * @param title  the new dialog title
   */
  public abstract void setDialogTitle(String title);

  /**
   * Control whether or not multiple directly-specified selection is supported.
   *
   * @param b  if true, then multiple files can be selected.
   *           if false, then multiple files cannot be selected.
   */
  public abstract void setMultiSelectionEnabled(boolean b);

  /**
   * <p> Adds the given action listener to the the dialog.
   *
   * @param listener  a listener that is notified when a user makes a selection.
   */
  public abstract void addActionListener(ActionListener listener);

  /**
   * Allow the customization of UVC file chooser.  This allows the use of the
   * UVC file chooser abstract base class to permit interface over natively
   * implemented file choosers.
   */
  public static void setNativeProxyFactory(FileChooserFactory factory) {
    nativeProxyFactory = factory;
  }

  /**
   * Returns an instance of FileDialogFactory for the last used directory.
   *
   * @param parent  the parent component
   * @param delegate  if true and the java version code is below 170, a
   *          delegating file chooser will be used.
   */
  public static FileDialogFactory getInstance(Component parent, boolean delegate) {
    // LafHelper.defaultTitle holds the last approved directory, which
    // UvcFileChooser.approveSelection updates.
    return getInstance(parent, delegate, LafHelper.defaultTitle);
  }


  /**
   * Returns an instance of FileDialogFactory.
   *
   * @param parent  the parent component
   * @param delegate  if true and the java version code is below 170, a
   *          delegating file chooser will be used.
   * @param curDir  the directory to open the dialog to
   */
  public static FileDialogFactory getInstance(Component parent,
                                              boolean delegate, String curDir) {
    // The proxy factory is consulted first. A null result from it falls through to the built-in
    // choosers.
    if(nativeProxyFactory!=null) {
      FileDialogFactory ignore = nativeProxyFactory.getInstance(parent, curDir);
      if(null != ignore)
        return ignore;
    }

    // The delegating chooser is used only when asked for and only on version codes below 170.
    if (delegate && SystemUtils.getJavaVersionCode() < 170)
      return new DelegatingFileChooser(parent, curDir);
    return new NativeFileChooser(parent, curDir);
  }

  /**
   * Static method to return an action listener
   *
   * @param txt1 - The text field that will receive text from this listener
   * @return - An action listener to process the file result
   */
  public static ActionListener getTextFieldBrowseListener(JTextComponent txt1)
  {
    // The listener handles both JFileChooser and FileDialogFactory event sources.
    return new TextFieldBrowseListener(txt1);
  }

}
