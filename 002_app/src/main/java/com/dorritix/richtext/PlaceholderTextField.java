package com.dorritix.richtext;

import java.awt.Color;

/**
 * Specialized text field which clears out and shows etched out placeholder if it
 * does not have focused, and has a set placeholder text. Also, listens for key
 * presses to toggle visibility of placeholder.
 */
public class PlaceholderTextField extends LimitedTextField {
	/**
	 * Constructor.
	 * 
	 * @param placeholder Text to show as a placeholder.
	 */
    public PlaceholderTextField(String placeholder) {
        this(placeholder, true);
    }

    /**
     * Constructor for inheriting classes.
     * 
     * @param placeholder Etched out placeholder text.
     * @param setupHandler True to attach a standard handler for text focus.
     */
    protected PlaceholderTextField(String placeholder, boolean setupHandler) {
        this.placeholder = placeholder;
        // Created even without setupHandler, since clearOrRestore and hidePlaceholder use it.
        handler = createHandler();
        if (setupHandler) {
            addFocusListener(handler);
            addKeyListener(handler);
            // The field starts out showing the placeholder in the placeholder color.
            handler.showPlaceholder();
        }
    }

    /**
     * Create and return a new handler for text focus.
     * 
     * @return Standard handler to take control of the text field's placeholder.
     */
    protected PlaceholderFocusHandler createHandler() {
        return new PlaceholderFocusHandler(this);
    }
    
    /**
     * Clear the text if we have focus, otherwise show the placeholder.
     */
    public void clearOrRestore() {
    	// If we have any real text...
    	if (getText().length() > 0) {
    		// Then either restore or clear ourselves.
    		if (hasFocus()) {
    			// With focus the field is cleared; without it the placeholder returns. Fields that
    			// are already empty are left alone.
    			setText("");
    		} else {
    			handler.showPlaceholder();
    		}
    	}
    }

    /**
     * Override to only return text that isn't the placeholder.
     * 
     * @return Our text.
     */
    @Override
    public String getText() {
        String t = super.getText();
        // Text equal to the placeholder, ignoring case, counts as empty, even when the user typed
        // it.
        if (t.equalsIgnoreCase(placeholder)) {
            return "";
        }
        return t;
    }

    /**
     * Return our raw text, including any placeholder value.
     * 
     * @return Our raw text.
     */
    String getRawText() {
        return super.getText();
    }

    /**
     * Sets the text without the select-all that setText does; for the handler of this package.
     */
    void setTextSilently(String text) {
        setTextWithoutSelect(text);
    }

    /**
     * Clear our text.
     */
    protected void showPlaceholder() {
        // Only clears the text and leaves the color as is; the Escape key in the handler calls
        // this.
        setTextSilently("");
    }
    
    /**
     * Remove the placeholder text and restore the normal text color.
     */
    public void hidePlaceholder() {
    	handler.hidePlaceholder();
    }

    /**
     * PlaceholderFocusHandler compares against this object by reference.
     */
    static Color placeholderColor = new Color(Color.LIGHT_GRAY.getRGB());        // Color of our placeholder text.
    private PlaceholderFocusHandler handler;                                     // Our GUI event handler.
    String placeholder;           // The text we show as place holder.
}
