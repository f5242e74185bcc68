package com.dorritix.richtext;

import com.sun.java.swing.plaf.windows.WindowsFileChooserUI;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * UVC file chooser.
 */
public class UvcFileChooser extends JFileChooser
{
  /**
   * Set by showCustomDialog and cleared by FileChooserDialog.closeDialog. It is null whenever no
   * dialog is open.
   */
  FileChooserDialog dialog = null;
  /**
   * Set only by saveDialog. When true, approving an existing file asks for confirmation first.
   */
  private boolean confirmOverwrite = false; //side channel  
  /**
   * Cleared on each showCustomDialog. When non-null it overrides both getSelectedFile and
   * getSelectedFiles.
   */
  private File[] explicitSelection = null;    //used by approve processing to handle the file retranslation case (shortcuts on windows)

  public UvcFileChooser(String dir) {
    super(dir);
  }

  /**
   * Creates a UVCFileChooser that opens in the last used directory.
   *
   * @return chooser - the file chooser.
   */
  public static UvcFileChooser  createDefault()
  {
    return create( LafHelper.defaultTitle );
  }

  /**
   * Creates a UVCFileChooser that opens in the given directory.
   *
   * @param dir - The directory to open the dialog to
   *
   * @return chooser - the file chooser.
   */
  public static UvcFileChooser  create(String dir)
  {
    return new UvcFileChooser(dir);
  }

  /**
   * If updating the UI fails, the failure is logged and the windows UI is replaced by the metal UI.
   */
  public void updateUI()
  {
    try {
      super.updateUI();
    }
    catch(Throwable t) {

      UVCLogger.logException(t,
           "UVCFileChooser updateUI failed. Falling back to metal to avoid window not showing up", true);
      // The metal UI is installed only if the failure left the Windows UI in place.
      if(getUI() instanceof WindowsFileChooserUI)
        setUI(new MetalFileChooserUI(this));
    }
  }

  /**
   * Re-declared so that the dialog and callbacks of this package can fire actions.
   */
  protected void fireActionPerformed(String command)
  {
    super.fireActionPerformed(command);
  }

  /**
   * Re-declared so that the dialog of this package can fire property changes.
   */
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    super.firePropertyChange(propertyName, oldValue, newValue);
  }

  protected FileChooserDialog createDialog(Component parent)
  {
    String title = getUI().getDialogTitle(this);
    getAccessibleContext().setAccessibleDescription(title);

    Window window = DialogUtils.getOwnerWindow(parent);

    FileChooserDialog dialog;
    // A null or non-Frame owner window goes to the Dialog constructor.
    if (window instanceof Frame) {
      // The dialog is built non-modal, and showSheet provides the modality.
      dialog = new FileChooserDialog(this, (Frame)window, false);
    }
    else {
      dialog = new FileChooserDialog(this, (Dialog) window, false);
    }
    dialog.setTitle(title);
    dialog.setComponentOrientation(this.getComponentOrientation());

    Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(this, BorderLayout.CENTER);

    if (FileChooserDialog.isDefaultLookAndFeelDecorated()) {
      // If the L&F supports window decorations, use them
      boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
      if (supportsWindowDecorations) {
          dialog.setUndecorated(true);
          dialog.getRootPane().setWindowDecorationStyle( JRootPane.FILE_CHOOSER_DIALOG );
      }
    }

    dialog.pack();
    dialog.setLocationRelativeTo( window );

    return dialog;
  }

  public void cancelSelection()
  {
    fireActionPerformed("CancelSelection");

    if (dialog != null) {
      dialog.closeDialog();
    }
  }

  /**
   * Obtain the selected file (this option is overloaded to circumvent shortcut translation, if any)
   *
   * @return File - The desired selected file
   */
  public File getSelectedFile()
  {
    if(explicitSelection!=null)  return explicitSelection[0];
    else return super.getSelectedFile();
  }

  /**
   * Obtain the selected files (this option is overloaded to circumvent shortcut translation, if any)
   *
   * @return File[] - The desired selected files
   */
  public File[] getSelectedFiles()
  {
    if(explicitSelection!=null) return explicitSelection;
    else return super.getSelectedFiles();
  }

  /**
   * <p>Overloaded to ensure we get the right files in the selection combo box.</p>
   */
  public void approveSelection()
  {
    // Read before shortcut resolution. The directory memory and the overwrite check below use this
    // unresolved file.
    File currentFile = getSelectedFile();
    if (currentFile == null) {
      if (dialog != null) {
        dialog.closeDialog();
      }

      return;
    }

    //resolve windows shortcuts (.lnk) in the selection
    if(File.separatorChar=='\\'&&getFileSelectionMode()==JFileChooser.FILES_ONLY) {
      File[] files = getSelectedFiles();
      if(files.length==0) files = new File[] { currentFile };

      for(int i=0;i<files.length;i++)  {
        File curFile = files[i];
        if(curFile.getPath().endsWith(".lnk"))  {  //we basically just have to handle shortcuts here
          File fileR = FileUtils.resolveShortcutTarget(curFile);
          if(fileR!=null) {
            // A shortcut to a directory navigates into it instead of approving.
            if(fileR.isDirectory()) {  //then redirect the dialog to the new directory
              setCurrentDirectory(fileR);
              return;
            } else if(!fileR.equals(curFile)) {  //mark for deferred resolution
              // The array from getSelectedFiles is patched in place and becomes the override.
              // Example: selecting a.lnk that targets C:\docs\a.txt yields [C:\docs\a.txt].
              explicitSelection = files;
              files[i] = fileR;
            }
          }
        }
      }
    }

    /**
     * Remember the directory for later dialogs
     */
    if(currentFile.isDirectory())
      LafHelper.defaultTitle = currentFile.getAbsolutePath();
    else
      LafHelper.defaultTitle = currentFile.getParent();

    /**
     * Add overwrite checking here.
     */
    if ( confirmOverwrite && currentFile.exists() )
    {
      String message = currentFile.getAbsolutePath()+' '+
                       LocaleUtils.getStringForKey("FileExistsReplaceWarning");
      // The confirmation is asynchronous. Approval fires later from ApproveCallback, and only on
      // Yes.
      OptionPaneCallback callback = new ApproveCallback(this);

      DialogUtils.showWithCallback( this, message, LocaleUtils.getStringForKey("Warning"),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE,
                                    JOptionPane.YES_OPTION,
                                    callback, true);
    }
    /**
     * otherwise, just move on
     */
    else {
      if (dialog != null) {
        // Hidden before firing, so listeners run with the dialog gone from view; it is then
        // closed.
        dialog.setVisible( false );
      }

      fireActionPerformed("ApproveSelection");

      if ( dialog != null ) {
        dialog.closeDialog();
      }
    }
  }

  public void openDialog(Component parent, JRootPane root)
  {
    setDialogType(JFileChooser.OPEN_DIALOG);
    showCustomDialog(parent, null, root);
  }

  public void saveDialog(Component parent, JRootPane root, boolean override)
  {
    confirmOverwrite = override;
    setDialogType(JFileChooser.SAVE_DIALOG);
    showCustomDialog(parent, null, root);
  }

  public void showCustomDialog(Component parent, String approveButtonText, JRootPane root)
  {
    if (parent != null) {
      parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    explicitSelection = null;       //reset;
    if (approveButtonText != null) {
      setApproveButtonText(approveButtonText);
      setDialogType(JFileChooser.CUSTOM_DIALOG);
    }

    dialog = createDialog(parent);
    // Rescanning picks up disk changes made since the chooser was last shown.
    rescanCurrentDirectory();

    if (parent != null) {
      parent.setCursor(null);
    }
    dialog.showSheet( root, false );
  }
}
