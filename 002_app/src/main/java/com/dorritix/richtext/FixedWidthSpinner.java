package com.dorritix.richtext;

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

public class FixedWidthSpinner extends JSpinner 
				implements FocusListener, ChangeListener {

	// Extra width added to the preferred width, or 0 if none
	private int fixedWidth=0;
	
	public FixedWidthSpinner(int inFixedWidth) {
		super();
		setFixedWidth(inFixedWidth);
		// Every value change schedules a deferred editor refresh.
		addChangeListener(this);
	}
	
	/**
	 * Create the custom tooltip
	 */
	 
	public JToolTip createToolTip() {
		JToolTip tip = new RichTextToolTip();
		tip.setComponent(this);
		return tip;
	}

	/**
	 * Use reflection to load the AquaSpinnerUI under the Aqua L&F if possible
	 */

	public void setUI(SpinnerUI inUI) {
		// Under Aqua, any UI other than AquaSpinnerUI is swapped for one loaded by name. If
		// loading fails for any reason, the given UI is used.
		if ((!LookUtils.isAqua()) || inUI.getClass().getName().equals("apple.laf.AquaSpinnerUI"))
			super.setUI(inUI);
		else {
			try {
				super.setUI((SpinnerUI)(getClass().getClassLoader().
									loadClass("apple.laf.AquaSpinnerUI").newInstance()));
			} catch (Throwable t) {
				super.setUI(inUI);
			}
		}
	}

	/** 
	 * Add a focus listener to the editor's text field
	 */

	public void setEditor(JComponent c) {
		// The editor must be a DefaultEditor, or the cast fails. The listener stays on an earlier
		// editor's field after replacement.
		super.setEditor(c);
		((DefaultEditor)c).getTextField().addFocusListener(this);
	}

	/**
	 * Set the extra width added to the preferred width
	 */
	 
	public final void setFixedWidth(int inFixedWidth) {
		fixedWidth = inFixedWidth;
	}

	/**
	 * Widen the preferred size by the extra width
	 */
	 
	public Dimension getPreferredSize() {
		if (fixedWidth == 0)
			return super.getPreferredSize();
		else {
			// Copies the size so the superclass's Dimension is not changed. A preferred width of
			// 60 with fixedWidth 20 gives 80.
			Dimension prefSize = new Dimension(super.getPreferredSize());
			prefSize.width += fixedWidth;
			return prefSize;
		}
	}
	
	public void stateChanged(ChangeEvent ic) {
		// Deferred so the refresh runs after the current event has been handled.
		updateEditorDeferred();
	}

	/**
	 * Refresh the spinner later on the event thread
	 */
	
	public void updateEditorDeferred() {
		SwingUtilities.invokeLater(new SpinnerRefreshTask(this));		
	}

	public void focusGained(FocusEvent inFE) {
		updateEditorDeferred();
	}
	
	public void focusLost(FocusEvent inFE) {
	}

}
