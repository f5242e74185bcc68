/*
 * Defines the locale service behind LocaleUtils: string, integer and key-stroke lookups by key and
 * suffix, the component orientation, date formats, and switching the language. The constants give
 * the resource path of the locale info bundle, the suffixes that pick the tooltip, accelerator,
 * MACCELERATOR or mnemonic entry of a key, and names for common editing, dialog and find actions.
 */
package com.dorritix.utils;

import java.awt.ComponentOrientation;
import java.text.DateFormat;

import javax.swing.KeyStroke;

/**
 * LocaleUtils forwards every lookup to the single instance held in LocaleUtils.messagesProvider, so an
 * implementation serves the whole application.
 */
public interface LocaleHandlerInterface {

	/**
	 * LocaleUtils.isSupported appends an underscore, the language and ".properties", then looks
	 * this up as a class resource from the root, so "fr" checks
	 * /Resources/MainPackage/LocaleInfo_fr.properties.
	 */
	public final static String LOCALE_INFO_PATH = "Resources/MainPackage/LocaleInfo";
	public final static String TOOLTIP_SUFFIX = ".tooltip";
	public final static String MACCELERATOR_SUFFIX = ".MACCELERATOR";
	public final static String ACCELERATOR_SUFFIX = ".ACCELERATOR";
	public final static String MNEMONIC_SUFFIX = ".MNEMONIC";
	public final static String UNDO_ACTION = "UndoAction";
	public final static String REDO_ACTION = "RedoAction";
	public final static String CUT_ACTION = "CutAction";
	public final static String COPY_ACTION = "CopyAction";
	public final static String PASTE_ACTION = "PasteAction";
	public final static String DELETE_ACTION = "DeleteAction";
	public final static String SELECT_ALL_ACTION = "SelectAllAction";
	public final static String OK_ACTION = "OkAction";
	public final static String CANCEL_ACTION = "CancelAction";
	public final static String HELP_ACTION = "HelpAction";
	public final static String NEXT_ACTION = "NextAction";
	public final static String PREVIOUS_ACTION = "PreviousAction";
	public final static String CLOSE_ACTION = "CloseAction";
	public final static String FIND_ACTION = "FindAction";
	public final static String FOREGROUND_ACTION = "ForegroundAction";
	public final static String BACKGROUND_ACTION = "BackgroundAction";
	public final static String FIND_BUTTON_ACTION = "FindButtonAction";
	public final static String REPLACE_ACTION = "ReplaceAction";
	public final static String REPLACE_ALL_ACTION = "ReplaceAllAction";
	public final static String CLOSE_BUTTON_ACTION = "CloseButtonAction";
	public final static String WHOLE_WORD_ACTION = "WholeWordAction";
	public final static String MATCH_CASE_ACTION = "MatchCaseAction";

	/**
	 * LocaleUtils calls this only after it has already set the default locale to ln and cleared
	 * its date format caches, and it returns this result to its own caller.
	 */
	public abstract boolean setLanguage(String ln);
	
	public abstract String getStringForKey(String key);
	
	/**
	 * LocaleUtils sends getString and all its string aliases here, while getInt and getKeyStroke
	 * back its mnemonic and accelerator lookups.
	 */
	public abstract String getString(final String key, final String suffix);
	
	public abstract int getInt(final String key, final String suffix);
	
	public abstract KeyStroke getKeyStroke(final String key, final String suffix);
	
	public abstract ComponentOrientation getComponentOrientation();
	
	/**
	 * LocaleUtils keeps some results of the three date format methods in static fields until
	 * clearCache, so one returned instance may be handed to many callers.
	 */
	public abstract DateFormat getDateFormat(int dateStyle, int timeStyle);
	
	public abstract DateFormat getDateFormatForStyle(int style);
	
	public abstract DateFormat getStyledDateFormat(int style);
}
