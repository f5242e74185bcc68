package com.dorritix.richtext;

import com.dorritix.h.icon.ArrowIcon;
import com.dorritix.h.icon.IconStrip;
import com.dorritix.ui.color.IconButton;
import com.dorritix.ui.color.IconLayer;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Text field used to filter column rows.
 *
 * QuickFindField is a special-purpose field for applying text filters. When the
 * text changes, the action event is fired after a 500 millisecond pause; further
 * typing during the pause restarts the delay.
 *
 * <p>A 'search' icon is shown while the field is empty and a clear icon once text
 * has been entered, which lets the user clear the field. A popup menu can
 * optionally be attached so the user can change options for the field. In such
 * a case, an arrow will appear next to the search icon.
 *
 * <p>If the Aqua L&F is active on Mac OS X 10.5 or later, the field is displayed
 * in OS X's native 'search' style and the find and cancel actions fire the
 * action event.
 *
 */

public class QuickFindField extends PlaceholderTextField
                             
{
	ContextPopupMenu popupModel;	
	
	// Icons used when the native search style is not available
	
	IconLayer searchIconLayer;
	IconButton searchIcon;
	IconButton clearIcon;
	
	private IconButton popupIcon;
	
	private Timer delayTimer;
	
	private QuickFindActionForwarder actionForwarder=new QuickFindActionForwarder(this);
	
	/**
	 * Creates a QuickFind text field with the localized 'Quick Search' caption
	 * and a preferred width, linked to the optional ActionListener and popup menu.
	 */
	 
	public static QuickFindField createQuickFind(ActionListener inVolatileListener,
						ContextPopupMenu inPopupMenu) 
	{
		// Create quick find field with the localized caption
		QuickFindField qfb = new QuickFindField(
										LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Quick_Search"), inPopupMenu);
		// The width comes from this factory only; the constructors set none.
		qfb.setFixedWidth(175);
		qfb.setActionCommand("QuickFindAction`");
		if (inVolatileListener != null)
			qfb.addActionListener(inVolatileListener);
		return qfb;
	}
	
	/**
	 * Creates a QuickFind text field with no caption or popup menu
	 */

	public QuickFindField() {
		this(null, null);
	}

	/**
	 * Creates a QuickFind text field and sets up the default Quick Find components.
	 *
	 * @param inCaption the initial text caption
	 * @param inPopupMenu reference to an optional popup menu.
	 * Passing null suppresses the popup arrow.																						
	 *
	 */
			
	public QuickFindField(String inCaption, ContextPopupMenu inPopupMenu) 
	{
		// The second argument is false under the native search style, where the prompt is set as a
		// client property instead.
		super(inCaption, !isNativeSearchStyle());
	
		// Add search listener and set this control's caption
		if (isNativeSearchStyle()) {
			// Find and cancel both go through actionForwarder, so either one fires the field's
			// action event.
			putClientProperty("JTextField.variant", "search");
			if (inCaption != null)
				putClientProperty("JTextField.Search.Prompt", inCaption);
			putClientProperty("JTextField.Search.FindAction", actionForwarder);
			putClientProperty("JTextField.Search.CancelAction", actionForwarder);		
		} else {
			searchIconLayer = new IconLayer(this);
			searchIcon = new IconButton(getClass().getResource("/Icons/MagnifyingGlass16.png"));
			searchIcon.setHoverCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			searchIcon.setActionListener(actionForwarder);
			searchIconLayer.addIcon(searchIcon, 1);
	
			// The clear icon is not added here; QuickFindDocumentListener inserts it once text is
			// entered.
			clearIcon = new IconButton(getClass().getResource("/Icons/delete16.gif"));
			clearIcon.setHoverCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			clearIcon.setActionListener(new QuickFindClearListener(this));
						
		}
		// Must follow the icon setup, because the popup arrow is added to searchIconLayer.
		setPopupModel(inPopupMenu);
		
		getDocument().addDocumentListener(new QuickFindDocumentListener(this));
	}

	private void setPopupModel(ContextPopupMenu inPopupMenu) {
		popupModel = inPopupMenu;
		if (popupModel == null)
			return;

		if (isNativeSearchStyle()) {
			putClientProperty("JTextField.Search.FindPopup", inPopupMenu);
		} else {
			// Create a popup 'arrow' icon shown beside the search icon
			popupIcon = new IconButton(new IconStrip(new Icon[] {
					new ArrowIcon(Color.gray, Color.gray, Color.gray, 9, 1)},
					12,	8, 0, 0));
			popupIcon.setHoverCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));				
			searchIconLayer.addIcon(popupIcon, 0);
			popupIcon.setActionListener(new QuickFindPopupListener(this));
		}
		
	}

/**
 * Creates the non-repeating timer that fires the delayed action event
 */

protected Timer createTimer(ActionListener inListener) {
	// Non-repeating, so a pause in typing fires exactly one event.
	Timer dlyTimer = new Timer(500, inListener);
	dlyTimer.setRepeats(false);
	return dlyTimer;
}

/**
 * The timer is created lazily, so the delay can be set before any typing.
 */
public void setDelay(int inDelay) {
	if (delayTimer == null)
		delayTimer = createTimer(actionForwarder);
	
	delayTimer.setDelay(inDelay);
}

/**
 * Restart inactivity delay timer
 */

public void restartTimer() {
	if (delayTimer == null)
		delayTimer = createTimer(actionForwarder);
		
	// Restarting while running pushes the event back, so it fires only after typing stops.
	if (delayTimer.isRunning())
		delayTimer.restart();
	else
		delayTimer.start();
}

/**
 * Creates a new standard QuickFind field (used by clone and detachAndReplace)
 */

protected QuickFindField createDefaultField() {
	// A new field with the caption and 175 width, but no listener, popup or text.
	return createQuickFind(null, null);
}

public QuickFindField detachAndReplace(ActionListener inFindListener) {
	QuickFindField replacement = createDefaultField();

	// createQuickFind passed no popup, so this call adds the arrow and popup to the replacement.
	if (popupModel != null)
		replacement.setPopupModel(popupModel);
	if (inFindListener != null)
		replacement.addActionListener(inFindListener);
			
	// The parent must be a JPanel; any other container raises ClassCastException.
	JPanel parent = (JPanel)getParent();
	if (parent == null)
		return replacement;
	
	parent.remove(this);
	// The text is read here and handed to the task, which inserts the replacement later on the
	// event thread.
	String saveText = getText();	
	SwingUtilities.invokeLater(new QuickFindInsertTask(this, parent, replacement, saveText));
	
	return replacement;
}

public void clearOrRestore() {
	// Under the native style, non-empty text is simply cleared; otherwise the superclass decides.
	if (isNativeSearchStyle() && getText().length() > 0)
		setText("");
	else
		super.clearOrRestore();
}

/**
 * Requests focus and sets the field text later on the event thread
 *
 * @param inText the field text
 */
public void setTextDeferred(String inText) {
	// Focus is requested now; the text is set later on the event thread.
	requestFocus();
	SwingUtilities.invokeLater(new QuickFindTextTask(this, inText));
}

public void updateUI() {
	super.updateUI();
}

/**
 * Notifies the action listeners when the placeholder is shown
 */

protected void showPlaceholder() {
	super.showPlaceholder();
	// Showing the placeholder means the filter was cleared, so listeners are told at once.
	fireActionPerformed();
}

public static boolean isNativeSearchStyle() {
	// Requires both the Aqua look and Mac OS X 10.5 or later.
	return LookUtils.isAqua() && SystemUtils.isMacVersionAtLeast(10.5f, 0);
}

protected Object clone() {
	// Returns a new default field; no state of this field is copied.
	return createDefaultField();
}

/**
 * Re-declared so that the listeners of this package can fire the field's action.
 */
protected void fireActionPerformed() {
	super.fireActionPerformed();
}

}
