package com.dorritix.ui;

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
 * File chooser shown in its own sheet dialog
 */
public class UVCFileChooser extends JFileChooser
{
    /**
     * Reference to dialog
     */
    ChooserSheet dialog = null;

    /**
     * Overwrite confirm flag
     */
    private boolean overwriteConfirm = false;

    /**
     * Selected files with resolved shortcuts
     */
    private File[] selectedFiles = null;

    /**
     * Creates chooser in given directory
     *
     * @param currentDirectoryPath current path
     */
    public UVCFileChooser( String currentDirectoryPath )
    {
        super( currentDirectoryPath );
    }

    /**
     * Creates default instance
     *
     * @return instance
     */
    public static UVCFileChooser createDefault()
    {
        // The last used directory is kept in SwingHelper.lookAndFeelName and updated by
        // approveSelection.
        return createInDirectory( SwingHelper.lookAndFeelName );
    }

    /**
     * Creates instance using custom path as current directory
     *
     * @param currentDirectoryPath current directory
     * @return   instance
     */
    public static UVCFileChooser createInDirectory( String currentDirectoryPath )
    {
        return new UVCFileChooser( currentDirectoryPath );
    }

    @Override
    public void updateUI()
    {
        try
        {
            super.updateUI();
        }
        catch (Throwable e)
        {
            // to remove the issue preventing the window to show up in some
            // rare cases
            UVCLogger.logException( e, "UVCFileChooser updateUI failed. Falling back to metal to avoid window not showing up", true );

            // Only the Windows UI is replaced with Metal; for any other UI the exception is logged
            // and the existing UI is kept.
            if (getUI() instanceof WindowsFileChooserUI)
            {
                setUI( new MetalFileChooserUI( this ) );
            }
        }
    }

    /**
     * Makes action events available to package helpers
     */
    @Override
    protected void fireActionPerformed( String command )
    {
        // Overridden only so that ApproveHandler and ChooserSheet in this package can call it.
        super.fireActionPerformed( command );
    }

    /**
     * Makes property change events available to package helpers
     */
    @Override
    protected void firePropertyChange( String propertyName, Object oldValue, Object newValue )
    {
        super.firePropertyChange( propertyName, oldValue, newValue );
    }

    /**
     * Creates sheet dialog for chooser
     *
     * @param parent parent component
     * @return       chooser dialog
     */
    protected ChooserSheet createDialog( Component parent )
    {
        // Prepare a dialog
        String title = this.getUI().getDialogTitle( this );
        this.getAccessibleContext().setAccessibleDescription( title );
        Window window = OptionDialogPane.getOwnerWindow( parent );
        ChooserSheet dialog;

        // Any owner that is not a Frame is cast to Dialog, so a null or other window type fails
        // here.
        if (window instanceof Frame)
        {
            dialog = new ChooserSheet( this, (Frame) window, false );
        }
        else
        {
            dialog = new ChooserSheet( this, (Dialog) window, false );
        }

        dialog.setTitle( title );
        dialog.setComponentOrientation( this.getComponentOrientation() );

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout( new BorderLayout() );
        contentPane.add( this, BorderLayout.CENTER );

        if (ChooserSheet.isDefaultLookAndFeelDecorated())
        {
            boolean supportsWindowDecorations = UIManager.getLookAndFeel()
                .getSupportsWindowDecorations();

            if (supportsWindowDecorations)
            {
                dialog.setUndecorated( true );
                dialog.getRootPane().setWindowDecorationStyle( JRootPane.FILE_CHOOSER_DIALOG );
            }
        }

        // Packs before positioning so centering uses the final size.
        dialog.pack();
        dialog.setLocationRelativeTo( window );

        return dialog;
    }

    /**
     * Cancels selection
     */
    @Override
    public void cancelSelection()
    {
        fireActionPerformed( JFileChooser.CANCEL_SELECTION );

        if (dialog != null)
        {
            dialog.close();
        }
    }

    @Override
    public File getSelectedFile()
    {
        // Once shortcuts are resolved, the resolved array takes precedence over the superclass
        // selection until showCustomSheet resets it.
        if (selectedFiles != null)
        {
            return selectedFiles[0];
        }

        return super.getSelectedFile();
    }

    @Override
    public File[] getSelectedFiles()
    {
        if (selectedFiles != null)
        {
            return selectedFiles;
        }

        return super.getSelectedFiles();
    }

    /**
     * Closes box firing approve action
     */
    @Override
    public void approveSelection()
    {
        File selectedFile = getSelectedFile();

        // Approving with nothing selected just closes the dialog without firing an approve event.
        if (selectedFile == null)
        {
            if (dialog != null)
            {
                dialog.close();
            }

            return;
        }

        // Shortcut resolution runs only on Windows-style paths and in files-only mode.
        if ((File.separatorChar == '\\') && (getFileSelectionMode() == JFileChooser.FILES_ONLY))
        {
            File[] files = getSelectedFiles();
            if (files.length == 0)
            {
                files = new File[] { selectedFile };
            }

            for (int i = 0; i < files.length; i++)
            {
                if (FileUtils.isShortcut( files[i] ))
                {
                    File linkedFile = FileUtils.resolveShellLink( files[i] );

                    if (linkedFile != null)
                    {
                        // A shortcut to a directory navigates into it and leaves the dialog open.
                        if (linkedFile.isDirectory())
                        {
                            setCurrentDirectory( linkedFile );

                            return;
                        }
                        else if (!linkedFile.equals( files[i] ))
                        {
                            // The array is stored before the element is replaced, so
                            // getSelectedFiles returns the resolved paths. selectedFile was read
                            // earlier and still refers to the shortcut.
                            selectedFiles = files;

                            // replace shortcut with linked file
                            files[i] = linkedFile;
                        }
                    }
                }
            }
        }

        if (selectedFile.isDirectory())
        {
            SwingHelper.lookAndFeelName = selectedFile.getAbsolutePath();
        }
        else
        {
            SwingHelper.lookAndFeelName = selectedFile.getParent();
        }

        // The confirm dialog is not blocking; approval continues in ApproveHandler when the user
        // chooses Yes.
        if (overwriteConfirm && selectedFile.exists())
        {
            OptionDialogPane.showDialogOptions( this,
                                                selectedFile.getAbsolutePath() + ' '
                                                + LocaleUtils.getDefaultString( "FileExistsReplaceWarning" ),
                                                LocaleUtils.getDefaultString( "Warning" ),
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE,
                                                JOptionPane.YES_OPTION,
                                                new ApproveHandler( this ), true );

            return;
        }

        // Hidden before listeners run, so any dialog they open is not stacked under the chooser.
        if (dialog != null)
        {
            dialog.setVisible( false );
        }

        fireActionPerformed( JFileChooser.APPROVE_SELECTION );

        if (dialog != null)
        {
            dialog.close();
        }
    }

    /**
     * Configures chooser to use for loading operations and prepares related
     * dialog
     *
     * @param parent parent for properties
     * @param rootPane dialog root parent
     */
    public void openSheet( Component parent, JRootPane rootPane )
    {
        setDialogType( JFileChooser.OPEN_DIALOG );
        showCustomSheet( parent, null, rootPane );
    }

    /**
     * Configures chooser to use for saving operations and prepares related
     * dialog
     *
     * @param parent parent for properties
     * @param rootPane dialog parent
     * @param saveDialog optional confirm
     */
    public void saveSheet( Component parent, JRootPane rootPane,
                           boolean saveDialog )
    {
        // Only save sheets set this flag; openSheet leaves any earlier value unchanged.
        overwriteConfirm = saveDialog;
        setDialogType( JFileChooser.SAVE_DIALOG );
        showCustomSheet( parent, null, rootPane );
    }

    /**
     * Shows custom sheet for choosing object and uses custom openButton text if
     * provided
     *
     * @param parent parent for properties
     * @param approveText approve button text
     * @param rootPane root pane
     */
    public void showCustomSheet( Component parent, String approveText,
                                 JRootPane rootPane )
    {
        if (parent != null)
        {
            parent.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        }

        // reset selected files
        selectedFiles = null;

        // if text provided then set up approve button
        if (approveText != null)
        {
            setApproveButtonText( approveText );
            setDialogType( JFileChooser.CUSTOM_DIALOG );
        }

        dialog = createDialog( parent );
        rescanCurrentDirectory();

        if (parent != null)
        {
            parent.setCursor( null );
        }

        // show
        dialog.showAttached( rootPane, false );
    }
}
