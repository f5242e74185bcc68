/*
 * Toolbar button that shows a RichTextToolTip and routes text, tooltip and icon settings through
 * its action when that action is an ActionFactory, or applies them directly from LocaleUtils and
 * IconRegistry otherwise. configurePropertiesFromAction and createActionPropertyChangeListener
 * give an ActionFactory the job of keeping the button in step. The listener it creates is stored
 * for removal in finalize, and updateUI reapplies factory text and icons after a locale change.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.ui.imaging.IconRegistry;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolTip;

public class ToolbarActionButton extends JButton {
    /**
     * Factory-made listener; held so finalize can remove it from the action.
     */
    private PropertyChangeListener propertyListener;
    public ToolbarActionButton()
    {
        super();
    }
    public ToolbarActionButton(Action action)
    {
        super(action);
    }

    @Override
    public JToolTip createToolTip() {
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

    public void setLocalizedText(String bundle, String key)
    {
        // An ActionFactory keeps the bundle and key and supplies the text; otherwise the string is
        // looked up once and set.
        if(this.getAction() instanceof ActionFactory)
        {
            ((ActionFactory)getAction()).setBundle(bundle, key);
        }
        else
            this.setText(LocaleUtils.getString(bundle, key));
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
        // Factory text and icons are refreshed only when LocaleUtils reports a locale change,
        // after the parent has reset the UI.
        if(LocaleUtils.localeChanged && getAction() instanceof ActionFactory)
        {
            ((ActionFactory)getAction()).refresh();
            ((ActionFactory)getAction()).updateIcons();

        }
    }
}
