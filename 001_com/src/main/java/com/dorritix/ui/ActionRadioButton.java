/*
 * Radio button that takes its text, tooltip and icon from a LocalizedAction when it has one, and
 * otherwise resolves them once through LocaleUtils and IconLoader. Swing's setAction calls
 * configurePropertiesFromAction and createActionPropertyChangeListener, which here let a
 * LocalizedAction set up the button and supply the listener kept in actionListener; finalize
 * removes that listener from the action again.
 */
package com.dorritix.ui;

import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.LocaleUtils;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButton;
import javax.swing.JToolTip;

//Text and tooltip for the button come from its Action
public class ActionRadioButton
extends JRadioButton {

  /**
   * Only set when the action is a LocalizedAction; with any other action Swing's own listener is
   * used and this stays null.
   */
  private PropertyChangeListener actionListener;

  public ActionRadioButton() {
    setOpaque( false );
  }

  public ActionRadioButton( Action action ) {

    super( action );
    setOpaque( false );
  }

  public JToolTip createToolTip() {

    CustomToolTip tooltip = new CustomToolTip();
    tooltip.setComponent( this );

    return tooltip;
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
      // Resolved once here, so this text is not refreshed when updateUI runs after a locale
      // change.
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

    // A LocalizedAction receives the name even when it is null; on the other path a null name
    // keeps the current icon.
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

    // updateUI also runs from the superclass constructor before any action is set, where the
    // instanceof test simply fails.
    if( LocaleUtils.localeChanged ) {

      if( getAction() instanceof LocalizedAction ) {

        ( (LocalizedAction) getAction() ).refreshText();
        ( (LocalizedAction) getAction() ).updateIcons();
      }
    }
  }
}
