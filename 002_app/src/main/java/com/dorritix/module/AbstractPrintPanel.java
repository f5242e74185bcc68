/*
 * Base for print-option panels that builds its components lazily and leaves page setup and
 * document preparation to subclasses. initializeComponents runs at most once, on the first
 * initialize or componentShown call made while the panel is showing; earlier calls leave the flag
 * false so a later call can retry. Subclasses adjust a PageFormat in setupPageFormat and turn a
 * print object into something printable in prepareDocument. The defaults say no native printing
 * and support for every output format. isDefaultPanel follows the bDefaultPanel field.
 */
package com.dorritix.module;

import com.dorritix.data.ModuleItemData;
import com.dorritix.richtext.LayoutPanel;

import java.awt.Window;
import java.awt.print.PageFormat;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class AbstractPrintPanel extends LayoutPanel implements PluggablePanelInterface {

	/**
	 * Set before initializeComponents runs, so the build happens at most once.
	 */
	protected boolean bInitialized = false;
	protected Window parentDialog;

	/**
	 * Starts false; a subclass sets it to true to make isDefaultPanel report this panel as the
	 * default.
	 */
	protected boolean bDefaultPanel = false;
	
	public void initialize(Window parentDialog, Object oParentInterface) {
		this.parentDialog = parentDialog;
		initializeIfNeeded();
	}
	
	public abstract void setupPageFormat(final PageFormat pageFormat);

	public abstract Object prepareDocument(Object printObject, PageFormat pageFormat);
	
	/**
	 * Checks the flag first, then visibility, so a hidden panel stays unbuilt and is retried on
	 * the next componentShown.
	 */
	private void initializeIfNeeded() {
		if (bInitialized) {
			return;
		}

		if (!isShowing()) {
			return;
		}

		bInitialized = true;
		initializeComponents();
	}

	public void componentShown() {
		initializeIfNeeded();
	}
	
	//called once, the first time the panel is initialized or shown while it is showing.
	protected abstract void initializeComponents();

	public JPanel getPanel() {
		return this;
	}
	
	public boolean isUsingNativePrint(){
		return false;
	}
	
	/**
	 * Returns true for any format code, including unknown ones, until a subclass narrows it.
	 */
	public boolean isOutputFormatSupported(int iOutputFormat){
		return true;
	}
	
	public boolean isDefaultPanel() {
		return bDefaultPanel;
	}

	public String getTitle() {
		return "Default Panel";
	}

	public ImageIcon getIcon(IconType iType) {
		return null;
	}

	public boolean componentClosing(boolean bCancel) {
		return true;
	}

	public boolean isModified(int iModifiedType) {
		return false;
	}

	public void setItemData(ModuleItemData itemData, Object oParentInterfaceData) {
	}

}
