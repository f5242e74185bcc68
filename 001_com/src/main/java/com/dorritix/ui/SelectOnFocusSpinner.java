package com.dorritix.ui;

import com.dorritix.utils.LookUtils;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.SpinnerUI;

/**
 * Custom subclass that will get its text contents selected as soon as it
 * becomes the focus of the GUI or its value changes.
 *
 */
public class SelectOnFocusSpinner extends JSpinner
                                        implements
                                            FocusListener,
                                            ChangeListener
{
  /**
   * Extra pixels added to the default preferred width; 0 means none.
   */
  private int   initialWidth  = 0;


  public SelectOnFocusSpinner()
{
      this(0);
  }
  public SelectOnFocusSpinner(int calculatedWidth)
{
      this.setExtraWidth(calculatedWidth);
        // Listens to its own value changes so each step reselects the text.
        this.addChangeListener(this);
  }

  @Override
  public JToolTip createToolTip()
{
    CustomToolTip tip = new CustomToolTip();

    tip.setComponent(this);

    return (tip);
  }

    /**
     * In the Aqua look-and-feel, the Aqua spinner UI is used in place of any other UI.
     */
    @Override
    public void setUI(SpinnerUI ui) {
        // Under Aqua any other UI, for example one installed by a theme change, is swapped for the
        // Aqua spinner UI loaded by name; if that class cannot be loaded or built, the given UI is
        // used.
        if (LookUtils.isAquaLookAndFeel() && !ui.getClass().
                getName().equals("apple.laf.AquaSpinnerUI")) {
            try {
                super.setUI((SpinnerUI) getClass().getClassLoader().loadClass
                        ("apple.laf.AquaSpinnerUI").newInstance());
            }
            catch (Throwable ignored) {
                // Fall back to the given UI.
                super.setUI(ui);
            }
        }
        else {
            super.setUI(ui);
        }
    }

    /**
     * Registers this spinner as focus listener of the editor's text field.
     */
    @Override
    public void setEditor(JComponent editComp
)
{
    // Assumes a DefaultEditor; any other editor type throws ClassCastException.
    super.setEditor(editComp);

      ((DefaultEditor) editComp).getTextField().addFocusListener(this);
    }
    /**
     * Manually set the width that will be added to the preferred size.
	 */
	public final void setExtraWidth(int width)
{
      initialWidth = width;
  }

    /**
     * Calculates the preferred size for this component.
     * @return The default preferred size plus any custom hints on what
     * the preferred width is going to be.
     */
  @Override
  public Dimension getPreferredSize()
{
      if (initialWidth == 0)
        return (super.getPreferredSize());

      // The superclass size is copied before widening so its own value is not changed.
      Dimension pref = new Dimension(super.getPreferredSize());

      pref.width += initialWidth;

      return (pref);
  }

    /**
     * Ensures that the current editor text is transferred into the value
     * when the value is retrieved while the text field has the focus.
     */
    @Override
    public Object getValue()
{
    JComponent theEdit = this.getEditor();

          // While the user is typing, the model still holds the old value; committing first makes
          // getValue return what is shown.
          if (theEdit instanceof DefaultEditor &&
          ((DefaultEditor)theEdit).getTextField().isFocusOwner())
      // Commit the text to the spinner model.
                  commitTextEdit();

    return (super.getValue());
  }

    private void commitTextEdit()
{

          try
    {
        // Text that cannot be parsed makes commitEdit throw; the field is then reset to the model
        // value, so the typed text is lost.
        commitEdit();
    }
    catch (Throwable ex)
{
      JComponent edit = getEditor();

        if (edit instanceof DefaultEditor)
      {
        // Our input is wrong so reset it back to the last known value.
        ((DefaultEditor) edit).getTextField().setValue(super.getValue());
      }
    }
  }

    /**
     * Selects the text when the value changes.
     */
    @Override
    public void stateChanged(ChangeEvent e)
{
    selectAllText();

  }

    /**
     * Forces the text within the spinner to be selected. This makes it
     * easier for the user to replace the existing value.
     */
  public  void selectAllText()
{
      // Deferred because selecting inside the focus or change callback would be undone by later
      // handling of the same event.
      SwingUtilities.invokeLater(() -> {
      JComponent theEditor = getEditor();

          if (theEditor instanceof DefaultEditor)
        // Select all of the editor's text.
        ((DefaultEditor)theEditor).
            getTextField().selectAll();
    });
  }

    /**
     * Forces the text within the text field to be selected.
     */
  @Override
  public  void focusGained(FocusEvent ev)
{
    selectAllText();
  }

    @Override
    public void focusLost(FocusEvent ev)
{
    // Nothing happens on focus loss; the method is only required by FocusListener.
    ;
  }

}
