package com.dorritix.ui;

import com.dorritix.utils.SystemUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * Common interface for file choosers
 */
public abstract class FileChooserFacade
{
    /**
     * Action command fired when selection is approved
     */
    public static final String APPROVE_SELECTION = "ApproveSelection";

    /**
     * Native dialog factory
     */
    private static NativeDialogFactory nativeProxyFactory;

    public abstract void showUVCOpenDialog( JRootPane currentRoot );

    public abstract void showUVCSaveDialog( JRootPane currentRoot,
                                            boolean overwriteConfirm );

    public abstract void showUVCDialog( String actionText, JRootPane currentRoot );

    public abstract File getSelectedFile();

    public abstract File[] getSelectedFiles();

    public abstract int getDialogType();

    public abstract void addChoosableFileFilter( FileFilter currentFilter );

    public abstract void setFileFilter( FileFilter currentFilter );

    public abstract void setSelectedFile( File activeFile );

    public abstract void setSelectedFiles( File[] files );

    public abstract void setDialogTitle( String title );

    public abstract void setMultiSelectionEnabled( boolean b );

    public abstract void addActionListener( ActionListener actionListener );

    public static void setNativeProxyFactory( NativeDialogFactory factory )
    {
        nativeProxyFactory = factory;
    }

    /**
     * Gets instance using local or native dialog
     *
     * @param parent parent to apply properties
     * @param native_ true if required
     * @return facade
     */
    public static FileChooserFacade getInstance( Component parent, boolean native_ )
    {
        return getInstance( parent, native_, SwingHelper.lookAndFeelName );
    }

    /**
     * Gets instance using local or native dialog
     *
     * @param parent parent to apply properties
     * @param native_ true if required
     * @param path path starting directory
     * @return facade
     */
    public static FileChooserFacade getInstance( Component parent, boolean native_,
                                                 String path )
    {
        // A registered factory takes precedence; a null result falls back to the built-in choice.
        if (nativeProxyFactory != null)
        {
            FileChooserFacade fc = nativeProxyFactory.getInstance( parent, path );

            if (fc != null)
            {
                return fc;
            }
        }

        // The native facade is only used when the major version reported by SystemUtils is below
        // 170.
        if (native_ && (SystemUtils.getJavaMajorVersion() < 170))
        {
            return new NativeFileChooser( parent, path );
        }
        else
        {
            return new DelegatingFileChooser( parent, path );
        }
    }

    /**
     * Gets listener which accepts selection event and ondemand sets path to
     * text field
     *
     * @param field field to fill in
     * @return listener
     */
    public static ActionListener getTextFieldBrowseListener( final JTextComponent field )
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                // Only approval events are handled; any other action command is ignored.
                if (event.getActionCommand().equals( FileChooserFacade.APPROVE_SELECTION ))
                {
                    if (event.getSource() instanceof JFileChooser)
                    {
                        JFileChooser fc = (JFileChooser) event.getSource();
                        File file = fc.getSelectedFile();

                        // In a save dialog the path may not exist yet; in other dialog types the
                        // text is only set for an existing file.
                        if ((fc.getDialogType() == JFileChooser.SAVE_DIALOG)
                            || file.exists())
                        {
                            field.setText( file.getAbsolutePath() );
                        }
                    }
                    else if (event.getSource() instanceof FileChooserFacade)
                    {
                        FileChooserFacade fc = (FileChooserFacade) event.getSource();
                        File file = fc.getSelectedFile();

                        if ((fc.getDialogType() == JFileChooser.SAVE_DIALOG)
                            || file.exists())
                        {
                            field.setText( file.getAbsolutePath() );
                        }
                    }
                }
            }
        };
    }
}
