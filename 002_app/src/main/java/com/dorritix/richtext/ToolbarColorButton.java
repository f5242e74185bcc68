/*
 * A toggle button that works with ActionFactory actions: when its action is one, configuration,
 * the property listener, localized text, tooltip and icon are all handed to that action, and
 * otherwise it falls back to JToggleButton behavior, LocaleUtils strings and IconRegistry icons.
 * Tooltips use RichTextToolTip. On a UI update after a locale change, the action refreshes its
 * text and icons.
 */
package com.dorritix.richtext;

import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.utils.LocaleUtils;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;

@SuppressWarnings("serial")
public class ToolbarColorButton extends JToggleButton
{
  private PropertyChangeListener propertyListener; // Listener created for an ActionFactory action, removed again in finalize()

  public ToolbarColorButton()
  {
    super();
  }
  
  public ToolbarColorButton( Action a )
  {
    super(a);
  }
  
  public JToolTip createToolTip()
	{
	  RichTextToolTip tip = new RichTextToolTip();
		tip.setComponent( this );
		return tip;
	}
  
  /**
   * Runs when the button is garbage-collected and removes the listener it registered on an
   * ActionFactory action.
   */
  protected void finalize() throws Throwable
  {
    if( getAction() instanceof ActionFactory )
    {
      ((ActionFactory)getAction()).removePropertyChangeListener(propertyListener);
      propertyListener = null;
    }
    super.finalize();
  }
  
  /**
   * With an ActionFactory action the bundle and key are stored in the action, which then supplies
   * the text; otherwise the string is resolved once now.
   */
  public void setLocalizedText( String bundle, String resourceText )
  {
    if( getAction() instanceof ActionFactory )
    	((ActionFactory)getAction()).setBundle(bundle, resourceText);
    else
      setText( LocaleUtils.getString(bundle, resourceText ) );
  }
  
  public void setLocalizedTooltip(String bundle, String resourceText)
  {
		if(getAction() instanceof ActionFactory)
		  ((ActionFactory)getAction()).setToolTipBundle(bundle, resourceText);
		else
		  setToolTipText( LocaleUtils.getString(bundle, resourceText ));
  }
  
  /**
   * A null key with any other kind of action leaves the current icon unchanged.
   */
  public void setIconKey( String resourceText )
  {
  	if(getAction() instanceof ActionFactory)
  		((ActionFactory)getAction()).setIconRef(resourceText);
  	else if( resourceText != null )
  		setIcon( IconRegistry.getIcon( resourceText ) );
  }
  
  /**
   * An ActionFactory configures the button itself instead of JToggleButton's standard copying of
   * action properties.
   */
  protected void configurePropertiesFromAction(Action a)
  {
    if(a instanceof ActionFactory)
      ((ActionFactory)a).configureButton(this);
    else
    	super.configurePropertiesFromAction(a);
  }
  
  /**
   * AbstractButton registers the returned listener on the action; keeping it here lets finalize
   * remove it again.
   */
  protected PropertyChangeListener createActionPropertyChangeListener(Action a)
  {
    if( a instanceof ActionFactory )
    {
      propertyListener = ((ActionFactory)a).createButtonListener(this);
      return propertyListener;
    }
    return super.createActionPropertyChangeListener(a);
  }
  
  // Re-applies localized text and icons after a locale change
	public void updateUI()
	{
	  super.updateUI();
	  // Only when LocaleUtils.localeChanged is set does the action reload its text and icons.
	  if( LocaleUtils.localeChanged && getAction() instanceof ActionFactory )
	  {
	    ((ActionFactory)getAction()).refresh();
	    ((ActionFactory)getAction()).updateIcons();
	  }
	}
}
