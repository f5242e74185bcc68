/*
 * Radio button menu item built on a ToggleArmModel that, like ActionRadioButton, lets a
 * LocalizedAction supply its text, tooltip, icon and action listener, and otherwise resolves these
 * once through LocaleUtils and IconLoader. When updateUI runs with LocaleUtils.localeChanged set,
 * a LocalizedAction is asked to refresh its text and icons.
 */
package com.dorritix.ui;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.LocaleUtils;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class ActionRadioButtonMenuItem
extends JRadioButtonMenuItem {

  /**
   * Listener a LocalizedAction created for this item; finalize removes it from that action.
   */
  private PropertyChangeListener actionListener;

  public ActionRadioButtonMenuItem() {
    initModel();
  }

  public ActionRadioButtonMenuItem( String text ) {

    super( text );
    initModel();
  }

  public ActionRadioButtonMenuItem( Action action ) {

    // The model is replaced before setAction so the state the action applies lands on the
    // ToggleArmModel rather than on the default model it replaces.
    initModel();
    setAction( action );
  }

  private void initModel() {
    setModel(new ToggleArmModel());
  }

  protected void finalize()
  throws Throwable {

    if( getAction() instanceof LocalizedAction ) {
      getAction().removePropertyChangeListener( actionListener );
      actionListener = null;
    }
    super.finalize();
  }

  public void setLocalizedText( String text, String resourceBundle ) {

    if( getAction() instanceof LocalizedAction ) {
      ( (LocalizedAction) getAction() ).setBundleName( text, resourceBundle );
    }
    else {
      // Plain text is resolved once here and not refreshed on a locale change.
      setText( LocaleUtils.getString( text, resourceBundle ) );
    }
  }

  public void setLocalizedToolTip( String text, String resourceBundle ) {

    if( getAction() instanceof LocalizedAction ) {
      ( (LocalizedAction) getAction() ).setTooltipBundleName( text, resourceBundle );
    }
    else {
      setToolTipText( LocaleUtils.getString( text, resourceBundle ) );
    }
  }

  public void setIconByName( String iconName ) {

    // A null name is passed on to a LocalizedAction but leaves the icon unchanged on the other
    // path.
    if( getAction() instanceof LocalizedAction ) {
      ( (LocalizedAction) getAction() ).setIconRef( iconName );
    }
    else if( iconName != null ) {
      setIcon( IconLoader.getIcon( iconName ) );
    }
  }

  protected void configurePropertiesFromAction( Action action ) {

    if( action instanceof LocalizedAction ) {
      ( (LocalizedAction) action ).configureButton( this );
    }
    else {
      super.configurePropertiesFromAction( action );
    }
  }

  protected PropertyChangeListener createActionPropertyChangeListener( Action action ) {

    if( action instanceof LocalizedAction ) {
      actionListener = ( (LocalizedAction) action ).createButtonListener( this );
      return actionListener;
    }

    return super.createActionPropertyChangeListener( action );
  }

  public void updateUI() {

    super.updateUI();

    if( LocaleUtils.localeChanged ) {

      if( getAction() instanceof LocalizedAction ) {

        ( (LocalizedAction) getAction() ).refreshText();
        ( (LocalizedAction) getAction() ).updateIcons();
      }
    }
  }
}
