/*
 * Check box menu item that uses an ArmableToggleModel. When its action is an ActionFactory, it
 * hands text, tooltip, icon and property configuration to that factory; otherwise it sets those
 * values directly from LocaleUtils and IconRegistry. The listener the factory creates is kept so
 * finalize can detach it from the action. updateUI asks the factory to refresh text and icons
 * after a locale change.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.ui.imaging.IconRegistry;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public final class ActionCheckBoxMenuItem extends JCheckBoxMenuItem {
    /**
     * Listener created by the ActionFactory in createActionPropertyChangeListener; held so
     * finalize can remove it from the action.
     */
    private PropertyChangeListener propertyListener;
    public ActionCheckBoxMenuItem()
    {
        super();
        initModel();
    }

    public ActionCheckBoxMenuItem(String text)
    {
        super(text);
        initModel();
    }

    public ActionCheckBoxMenuItem(Action action)
    {
        super();
        // The model is replaced before setAction, so the state the action configures lands on the
        // ArmableToggleModel rather than on a model that would be discarded afterwards.
        initModel();
        this.setAction(action);
    }

    private void initModel() {
        setModel(new ArmableToggleModel());
    }

    @Override
    protected void finalize() throws Throwable {
        if(this.getAction() instanceof ActionFactory){
            this.getAction().removePropertyChangeListener(propertyListener);
            propertyListener=null;
        }
        super.finalize();
    }

    public void setLocalizedText(String bundle, String key)
    {
        // An ActionFactory stores the bundle and key and supplies the text itself; any other
        // action or none gets the string looked up once.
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
        // Runs after the look and feel has reset the item, so factory text and icons are reapplied
        // only when LocaleUtils reports a locale change.
        if(LocaleUtils.localeChanged && getAction() instanceof ActionFactory)
        {
            ((ActionFactory)getAction()).refresh();
            ((ActionFactory)getAction()).updateIcons();

        }
    }
}
