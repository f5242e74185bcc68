/*
 * Transparent check box that shows a RichTextToolTip. When its action is an ActionFactory, that
 * factory supplies the tooltip, icon, configuration and property listener; otherwise these are set
 * directly from LocaleUtils and IconRegistry. The factory's listener is stored for removal in
 * finalize, and updateUI refreshes factory text and icons after a locale change.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.ui.imaging.IconRegistry;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JToolTip;

public class StyledCheckBox extends JCheckBox  {
    /**
     * Listener made by the ActionFactory; kept so finalize can detach it from the action.
     */
    private PropertyChangeListener propertyListener;
    public StyledCheckBox()
    {
        super();
        // Each constructor clears opacity so the parent's background shows through.
        this.setOpaque(false);
    }
    public StyledCheckBox(String text)
    {
        super(text);
        this.setOpaque(false);
    }
    public StyledCheckBox(Action action)
    {
        super(action);
        this.setOpaque(false);
    }

    @Override
    public JToolTip createToolTip() {
        // Tooltips for this box are RichTextToolTip instances bound to it, rather than the default
        // tooltip.
        JToolTip tip = new RichTextToolTip();
        tip.setComponent(this);
        return tip;
    }

    @Override
    protected void finalize() throws Throwable {
        if(getAction() instanceof ActionFactory){
            getAction().removePropertyChangeListener(propertyListener);
            propertyListener=null;
        }
        super.finalize();
    }



    public void setLocalizedTooltip(String bundle, String key)
    {
        if(this.getAction() instanceof ActionFactory)
        {
            ((ActionFactory)getAction()).setToolTipBundle(bundle, key);
        }
        else
            this.setToolTipText(LocaleUtils.getString(bundle, key));
    }

    public void setIconKey(String key)
    {
        if (this.getAction() instanceof ActionFactory) {
            ((ActionFactory) getAction()).setIconRef(key);
        } else if (key!=null) {
            this.setIcon(IconRegistry.getIcon(key));
        }
    }

    @Override
    protected void configurePropertiesFromAction(Action action) {
        if(action instanceof ActionFactory)
            ((ActionFactory)action).configureButton(this);
        else
            super.configurePropertiesFromAction(action);
    }

    @Override
    protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
        if (a instanceof ActionFactory) {
            propertyListener = ((ActionFactory) a).createButtonListener(this);
            return propertyListener;
        }
        else
            return super.createActionPropertyChangeListener(a);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // After the look and feel has reset the box, factory text and icons are reapplied only
        // when LocaleUtils reports a locale change.
        if(LocaleUtils.localeChanged && getAction() instanceof ActionFactory)
        {
            ((ActionFactory)getAction()).refresh();
            ((ActionFactory)getAction()).updateIcons();

        }
    }

    @Override
    public Dimension getMinimumSize() {
        // Text starting with "<html" reports its preferred size as the minimum, so layouts cannot
        // shrink HTML labels below the size they ask for.
        if(getText().startsWith("<html"))
            return super.getPreferredSize();
        else
            return super.getMinimumSize();
    }
}
