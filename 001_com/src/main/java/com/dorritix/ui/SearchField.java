package com.dorritix.ui;

import com.dorritix.ui.widgets.ActionIcon;
import com.dorritix.ui.widgets.TextFieldIcons;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A text field that provides the GUI setup for a search field
 * and methods to interact with it.
 *
 * @see HintTextField
 */
public class SearchField extends HintTextField {

  private CustomPopupMenu popupModel;
  private SearchFieldActionListener actionHandler;
    /**
     * Used to alter the state of the input and clear icons.
     */
  TextFieldIcons iconStrip;
    /**
     * Displayed at the end if no input shown.
     */
  ActionIcon emptyIcon;
    /**
     * Clears the current text.
     */
  ActionIcon clearIcon;
    /**
     * The icon at the start of the field.
     */
  private ActionIcon searchIcon;
    /**
     * Delays search requests while the user is typing.
     */
  private Timer searchTimer;
    /**
     * Whether the native "search" variant of the text field is used.
     */
  boolean useSearchVariant = false;


    /**
     * Builds the quick-search field with a localized prompt and a preferred width of 175; a null
     * listener is skipped and can be added later.
     */
    public static SearchField create(ActionListener listener, CustomPopupMenu model) {
        SearchField field = new SearchField(LocaleUtils.getString
            ("Resources/MainPackage/LocaleInfo", "Quick_Search"), model);
      field.setFixedWidth(175);
      field.setActionCommand("QuickFindAction");
          if (listener != null)
    {
      field.addActionListener(listener);
    }

    return (field);
  }

    /**
	 * Creates a {@link SearchField} with no prompt and no popup menu.
	 *
	 * @see SearchField(String, CustomPopupMenu)
     */
	public SearchField()
{
    this(null, null);
  }

    /**
     * Creates a search field with the given prompt and popup menu.
     * Uses the native search variant if available, otherwise icons
     * are drawn inside the field.
     *
     * @param prompt
     *            The prompt to display if no text has been entered. May be set
     *            to null.
     * @param model
     *            A popup menu associated with the field. May be set to null.
     */
  public SearchField(String prompt, CustomPopupMenu model)
{
      // The superclass is told to draw its own hint only when the native search variant is absent,
      // since the native field shows the prompt itself.
      super(prompt, !isSearchVariantAvailable());
      useSearchVariant = isSearchVariantAvailable();

          // Set up the user actions for the elements.
    actionHandler = new SearchFieldActionListener(this);

        // The native field draws its own find and cancel buttons, so both are routed through the
        // shared action handler and no icon strip is created; iconStrip, emptyIcon and clearIcon
        // stay null in this mode.
        if (useSearchVariant != false) {
            // Client properties of the native search field.
            putClientProperty("JTextField.variant", "search");
            if (prompt != null)
                putClientProperty("JTextField.Search.Prompt", prompt);
            putClientProperty("JTextField.Search.FindAction", actionHandler);
            putClientProperty("JTextField.Search.CancelAction", actionHandler);
        }
        else {
            // Set up icon handling for the search button
            iconStrip = new TextFieldIcons(this);

            emptyIcon = new ActionIcon(getClass().getResource("/Icons/empty16.gif"));
        emptyIcon.setCursor2(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      emptyIcon.addActionListener(actionHandler);

            // Slot 1 is the trailing icon; the document listener swaps it between emptyIcon and
            // clearIcon as text appears and disappears.
            iconStrip.addIcon(emptyIcon, 1);


            /*
             * Without a popup menu, a plain search icon is shown at the
             * start of the field.
             */
                if (model == null)
        {
          // Slot 0 is the leading icon; with a popup model, setPopupModel puts an arrow icon there
          // instead.
          searchIcon = new ActionIcon(getClass().getResource("/Icons/Search16.png"));
        searchIcon.setCursor2(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                iconStrip.addIcon(searchIcon, 0);
        searchIcon.addActionListener(actionHandler);
      }


      // clearIcon is not added to the strip here; it only shows once the document listener puts it
      // into slot 1.
      clearIcon = new ActionIcon(getClass().getResource("/Icons/delete16.gif"));
      clearIcon.setCursor2(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Clearing goes through refreshHint and then notifies listeners, so an empty search is
        // reported right away without waiting for the timer.
        clearIcon.addActionListener((ActionListener) event -> {
          refreshHint();
          fireActionPerformed();
        });
        }
        // Must run after iconStrip exists, because the non-native branch of setPopupModel adds its
        // icon to it.
        setPopupModel(model);

        // Added last, so setting up the field does not trigger a search.
        getDocument().addDocumentListener(new SearchFieldDocumentListener(this));
    }

    /**
     * Sets the popup menu. If the model is null, no popup icon is displayed.
     * In the search variant the menu is passed as a client property.
     * @param model The context popup model to attach.
     */
    private void setPopupModel(CustomPopupMenu model)
{
    this.popupModel = model;

        // A null model leaves the plain search icon from the constructor, or nothing in native
        // mode.
        if (this.popupModel == null)
      // Nothing else to set up.
      return;

        if (useSearchVariant != false) {
            // Set up the popup menu.
      putClientProperty("JTextField.Search.FindPopup", model);
    }
    else
{
            searchIcon = new ActionIcon(getClass().getResource("/Icons/SearchArrow16.png"));
      searchIcon.setCursor2(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            iconStrip.addIcon(searchIcon, 0);
      // Opens the menu directly below the field, at its left edge.
      searchIcon.addActionListener((ActionListener) event -> SwingHelper.showPopupMenu
          (popupModel, SearchField.this, new Point
        (0, getHeight())));
    }
  }

    /**
     * Creates a timer that will send a notification to its target listener after
     * a given delay.
     * @param target The listener to receive the action event.
     * @return The instantiated timer.
     */
    protected Timer createSearchTimer(ActionListener target)
{
    // Default delay of 500 ms, fired once; each call to triggerSearch restarts the wait, so a
    // search only runs after typing pauses.
    Timer timer = new Timer(500, target);
    timer.setRepeats(false);

    return (timer);
  }

    /**
     * Sets the search delay (executed after a quiet period).
     * @param delay The delay in milliseconds.
     */
    public void setSearchDelay(int delay)
{
      // The timer is created lazily here and in triggerSearch; both use the action handler as
      // target, so an expired timer fires the field's own listeners.
      if (searchTimer == null)
      searchTimer = createSearchTimer(actionHandler);

      searchTimer.setDelay(delay);
  }

    /**
     * Starts or restarts the search timer.
     */
    public void triggerSearch()
{
      if (searchTimer == null)
      searchTimer = createSearchTimer(actionHandler);

      // Restarting a running timer pushes the search back by the full delay, giving the debounce.
      if (searchTimer.isRunning())
    {
      searchTimer.restart();
    }
    else
{
      searchTimer.start();
    }
  }

  protected SearchField createDefaultField()
{
    return (SearchField.create(null, popupModel));
  }

    /**
     * Creates a new search field with the same popup menu and
     * replaces this one in its parent component with it.
     *
     * @return The new field, or this field if nothing was replaced
     * @param listener If not null, the component will add this to its action listener
     *                   list (the listener can also be added later).
     */
    public SearchField recreateInParent(ActionListener listener)
{
      // Throws ClassCastException if the parent is not a JPanel.
      JPanel parent = (JPanel) getParent();

    if (parent == null)
      // Not anchored at all, no need to update anything.
      return (this);

      // Returns early only when the native variant is unavailable and this field already uses icon
      // mode, so the replacement would be the same kind.
      if (isSearchVariantAvailable() == false &&
      useSearchVariant == isSearchVariantAvailable())
    {
      // There's really nothing to do if we're already in raw mode.
      return (this);
    }

      // The replacement is built with the current popup model and the default prompt and width
      // from create.
      final SearchField rawField = createDefaultField();

          if (listener != null)
    {
      rawField.addActionListener(listener);
    }

    // Removed at once, but the new field is added only on a later event-dispatch pass, so for a
    // short time the parent holds neither.
    parent.remove(this);

      // Text is captured now, before this field is detached, for the deferred copy.
      final String text = getText();

    // Add the new component at the start of the parent's component list later.
      SwingUtilities.invokeLater(() -> {
      parent.add(rawField, 0);

            // Restore the text, if any.
            if (text.length() > 0)
            {
                // In icon mode the hint must be removed before setting text so the prompt does not
                // stay.
                if (isSearchVariantAvailable() == false) {
                    // Erase the prompt if set.
                    rawField.removeHint();
                }
                // Setting text fires the new field's document listener, which starts its search
                // timer.
                rawField.setText(text);
            }

      parent.revalidate();
    });

    return (rawField);
  }
    /**
     * Clears the field: the search variant empties its text, otherwise the
     * superclass handles it.
     */
    @Override
    public void refreshHint() {
        // In native mode with text, clearing the text is the whole reset; otherwise the superclass
        // hint handling runs.
        if (useSearchVariant != false && getText().length() > 0) {
            setText("");
        }
        else {
            super.refreshHint();
        }
    }

    /**
     * Focuses the field and sets the given keyword as its text.
     * @param keyword  the word to be written into the searchField
     */
    public void searchFor(final String keyword) {
        requestFocus();

      // Deferred so the text and caret are set after the focus request is processed; the caret
      // then sits at the end of the keyword.
      SwingUtilities.invokeLater(() -> {
        setTextWithoutSelect(keyword);
        // Move the cursor to the end of the selection.
        setCaretPosition(keyword.length());
      });
    }

    @Override
    public void updateUI()
{
    super.updateUI();
  }

    /**
     * Clears the input and notifies the action listeners.
     */
  @Override
  protected void clearInput() {
      // Listeners are notified after clearing so they see the empty text.
      super.clearInput();
      fireActionPerformed();
  }

    /**
     * Whether the native search variant is available (Aqua look-and-feel on Mac OS 10.5 or later).
     */
    public static boolean isSearchVariantAvailable()
{
    // True only under the Aqua look-and-feel on Mac OS 10.5 or later.
    return (LookUtils.isAquaLookAndFeel()
        && SystemUtils.isMacOsVersionAtLeast(10, 5, 0));
  }

    /**
     * Returns a new search field with the same popup menu.
     */
    @Override
    protected Object clone() {
    // Not a copy: a new field with default prompt, width and action command, sharing only the
    // popup model.
    return createDefaultField();
  }

  /**
   * Re-declared so that the listeners of this package can fire the field's action.
   */
  protected void fireActionPerformed() {
    super.fireActionPerformed();
  }

}
