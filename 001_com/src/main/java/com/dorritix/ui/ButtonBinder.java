package com.dorritix.ui;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Binds localized label, tooltip, icon, accelerator and mnemonic to one button; the keys are
 * stored so applyLabels can be rerun after a locale change.
 */
public class ButtonBinder
{
    private String labelKey = null;
    private String bundleName = null;
    private String tooltipKey = null;
    private boolean acceleratorEnabled;
    private boolean mnemonicEnabled;
    private String iconKey;
    private boolean iconRequested = false;

    /**
     * Reference to target button
     */
    private final AbstractButton button;

    /**
     * Creates bindable button
     *
     * @param  button target button
     */
    public ButtonBinder( AbstractButton button )
    {
        this.button = button;
    }

    /**
     * Configures properties of button
     *
     * @param  bundleName     resource bundle for label and tooltip
     * @param  labelKey       resource key for label
     * @param  actionCommand  optional command
     * @param  listener       optional listener
     * @param  useAccelerator boolean flag to bind accelerator
     * @param  useMnemonic    boolean flag to use mnemonic
     */
    public void configure( String bundleName, String labelKey, String actionCommand,
                           ActionListener listener, boolean useAccelerator,
                           boolean useMnemonic )
    {
        this.bundleName = bundleName;
        this.labelKey = labelKey;
        acceleratorEnabled = useAccelerator;
        mnemonicEnabled = useMnemonic;

        if (actionCommand != null)
        {
            button.setActionCommand( actionCommand );
        }

        if (listener != null)
        {
            button.addActionListener( listener );
        }

        // Labels are applied at once, so the button shows text as soon as it is configured.
        applyLabels();
    }

    /**
     * Sets tooltip key
     *
     * @param  bundleName    to override bundle
     * @param  tooltipKey    resource key
     */
    public void setTooltip( String bundleName, String tooltipKey )
    {
        // The bundle passed here replaces the one from configure, and later applyLabels calls read
        // both label and tooltip from it.
        this.bundleName = bundleName;
        this.tooltipKey = tooltipKey;
        button.setToolTipText( LocaleUtils.getString( bundleName, tooltipKey ) );
    }

    /**
     * Sets custom icon key and updates the icon
     *
     * @param  iconKey icon key
     */
    public void setIconKey( String iconKey )
    {
        this.iconKey = iconKey;

        // Marks that an icon was asked for; updateIcon does nothing until this is set, so buttons
        // without an icon key keep any icon set elsewhere.
        iconRequested = true;

        updateIcon();
    }

    /**
     * Updates icon from icon key, preferring the large variant
     */
    public void updateIcon()
    {
        if (!iconRequested)
        {
            return;
        }

        ImageIcon icon = null;

        // A null key with iconRequested set clears the icon. For key "open" the lookup tries
        // "open.LARGE" first, then "open".
        if (iconKey != null)
        {
            icon = IconLoader.getIcon( iconKey + ".LARGE" );

            if (icon == null)
            {
                icon = IconLoader.getIcon( iconKey );
            }
        }

        // Skips setIcon when the reference is unchanged, avoiding a needless property change and
        // repaint.
        if (icon != button.getIcon())
        {
            button.setIcon( icon );
        }
    }

    /**
     * Applies labels for button
     */
    public void applyLabels()
    {
        // When an Action is attached, text goes into the Action so every control sharing it
        // follows; setting the button text directly would be overwritten by the Action.
        if (button.getAction() != null)
        {
            if (labelKey != null)
            {
                button.getAction().putValue( Action.NAME,
                                             LocaleUtils.getString( bundleName, labelKey ) );
            }

            if (tooltipKey != null)
            {
                button.getAction()
                    .putValue( Action.SHORT_DESCRIPTION,
                               LocaleUtils.getString( bundleName, tooltipKey ) );
                button.setToolTipText( LocaleUtils.getString( bundleName, tooltipKey ) );
            }
        }
        else
        {
            if (labelKey != null)
            {
                button.setText( LocaleUtils.getString( bundleName, labelKey ) );
            }

            if (tooltipKey != null)
            {
                button.setToolTipText( LocaleUtils.getString( bundleName, tooltipKey ) );
            }

            // Accelerator and mnemonic keys are derived from the action command with a suffix, so
            // nothing is bound when no command is set. They are only applied when no Action is
            // attached.
            String command = button.getActionCommand();

            if (command != null)
            {
                // Only menu items support accelerators.
                if (acceleratorEnabled && button instanceof JMenuItem)
                {
                    ( (JMenuItem) button ).setAccelerator( LocaleUtils
                        .getKeyStroke( command, ".MACCELERATOR" ) );
                }

                if (mnemonicEnabled)
                {
                    button.setMnemonic( LocaleUtils.getMnemonic( command, ".MNEMONIC" ) );
                }
            }
        }
    }
}
