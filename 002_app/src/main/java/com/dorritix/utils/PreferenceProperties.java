package com.dorritix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * <b>PreferenceProperties</b> extends the Java <b>Properties</b> class to support saving to and
 * loading from files or strings. It adds an isModified() method and string functions.
 *
 */

@SuppressWarnings("serial")
public class PreferenceProperties extends Properties {

	/**
	 * File we loaded from or save to
	 */
	private File file = null;
	/**
	 * True if modified since loaded or saved
	 */
	private boolean modified = false;

	/**
	 * Sets the file to load to or save from.
	 */
	public void setFile( final File file ) {
		this.file = file;
	}

	/**
	 * True if the preferences have been modified since last load or save
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Loads the preferences from a property file on disk.
	 * @return True if preferences were successfully loaded.
	 */
	public boolean loadFromFile( final File f ) {
		// Properties.load stores entries with put, not setProperty, so loading leaves modified
		// false. Loaded entries merge into existing ones rather than replacing them.
		modified = false;		// Set true by a setProperty() after load()
		// The file is remembered even when it is missing or loading fails, so a later saveToFile
		// creates or overwrites it.
		setFile(f);
		// Only load it if file exists...
		if( f != null && f.exists() ) {
			try {
				FileInputStream is = new FileInputStream(f);
				load(is);
				is.close();
				return( true );
			} catch( Throwable t ) {
				UVCLogger.logException( t, null, true );
			}
		}
		return( false );
	}

	/**
	 * Loads the preferences from a string to a property list. Used to load embedded preferences.
	 */
	public boolean loadFromString(final String s) {
		modified = false;		// Set true by a setProperty() after load()
		setFile((File)null);
		try {
			InputStream is = new ByteArrayInputStream( s.getBytes() );
			load(is);
			is.close();
			return( true );
		} catch( Throwable t ) {
			UVCLogger.logException( t, null, true );
		}
		return( false );
	}

	/**
	 * Saves the preferences to its file on disk.
	 */
	public void saveToFile() {
		File fileStore = this.file;		// Need a temp copy in case 'file' changes...
		
		if (fileStore != null) {
			try {
				OutputStream os = new FileOutputStream(fileStore);
				store( os, "UVC User Properties" );
				os.close();
				// Cleared only after a successful store; on failure the flag stays set.
				modified = false;
			} catch( Throwable t ) {
				UVCLogger.logException( t, null, true );
			}
		} else {
			// With no file set, nothing is written and modified is unchanged.
			UVCLogger.logAtLevel( UVCLogger.LEVEL_SEVERE, "PreferenceProperties.store called with invalid fileStore!" );
		}
	}

	/**
	 * Saves the preferences to a string.
	 */
	public String saveToString() {
		// Returned as "" if storing fails.
		String result = "";
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			store(os, "UVC User Properties" );
			result = os.toString();
			os.close();
			modified = false;
		} catch( Throwable t ) {
			UVCLogger.logException( t, null, true );
		}
		return result;
	}

	/**
	 * Returns the value of a property prefixed with the section.key having a default value.
	 * @return The property value for the section.key; the default, or null if neither exist.
	 */
	public String getPrefixedProperty(final String section, final String key) {
		return getPrefixedProperty(section, key, null);
	}
	
	public String getPrefixedProperty(final String section, final String key, final String gdefault) {
		// Validate case with no sections
		String keystr;
		// A null section uses the bare key; otherwise section "window" and key "width" look up
		// "window.width".
		if( section == null ) {
			keystr = key;
			return getProperty( keystr, gdefault );
		}
		keystr = section + '.' + key;
		return getProperty( keystr, gdefault );
	}

	/**
	 * Gets an int property from the property list.
	 * Returns the default value if the property is missing or empty.
	 * @return The value of the named property as an integer or the default value.
	 */
	public int getIntProperty( String section, String key, int gdefault )
	{
		String r = getPrefixedProperty( section, key, null );
		// Missing or empty values give the default, but a non-numeric value throws
		// NumberFormatException.
		return( ( r == null || r.length() < 1 ) ? gdefault : Integer.parseInt( r ) );
	}

	/**
	 * Override setProperty to mark the properties modified if changed from previous value
	 */
	@Override
	public Object setProperty( final String key, final String value ) {
		Object oldValue = super.setProperty( key, value );
		// Setting an equal value leaves modified untouched. A null key or value makes Hashtable
		// throw NullPointerException.
		if( oldValue==null || !oldValue.equals( value ) ) {
			modified = true;
		}
		return( oldValue );
	}

	/**
	 * Sets the value for the section, key property to value.
	 */
	public void setPrefixedProperty( final String section, final String key, final String value ) {
		// Don't change value for null values
		if (value == null)
			return;
		
		// Validate case with no sections
		if( section == null ) {
			setProperty( key, value );
		} else {
			setProperty( section + '.' + key, value );
		}
	}

	/**
	 * Wraps setPrefixedProperty  to set an integer property.
	 * Calls setPrefixedProperty. Sets the value for the section, key property to value.
	 */
	public void setIntProperty( String section, String key, int value ) {
		setPrefixedProperty( section, key, Integer.toString(value) );
	}

	/**
	 * Removes a prefixed property from the list.
	 * @return The value removed (or null).
	 */
	public String removeProperty( String section, String key ) {
		// Marked modified even when the key was absent.
		modified = true;
		// Validate case with no sections
		if( section == null ) {
			return( (String) remove( key ) );
		} else {
			return( (String) remove( section + '.' + key ) );
		}
	}

	// The members above under the names their callers use

	public boolean loadFile( final File f ) {
		return loadFromFile(f);
	}

	public void saveFile() {
		saveToFile();
	}

	public String toText() {
		return saveToString();
	}

	public String getString(final String section, final String key) {
		return getPrefixedProperty(section, key);
	}

	public String getString(final String section, final String key, final String gdefault) {
		return getPrefixedProperty(section, key, gdefault);
	}

	public String getValue(final String section, final String key) {
		return getPrefixedProperty(section, key);
	}

	public String getValue(final String section, final String key, final String gdefault) {
		return getPrefixedProperty(section, key, gdefault);
	}

	public String getRawValue(final String section, final String key) {
		return getPrefixedProperty(section, key);
	}

	public int getInt( String section, String key, int gdefault ) {
		return getIntProperty(section, key, gdefault);
	}

	public void setString( final String section, final String key, final String value ) {
		setPrefixedProperty(section, key, value);
	}

	public void setInt( String section, String key, int value ) {
		setIntProperty(section, key, value);
	}

	public void putInt( String section, String key, int value ) {
		setIntProperty(section, key, value);
	}

	public void putString( final String section, final String key, final String value ) {
		setPrefixedProperty(section, key, value);
	}

	public int getIntValue( String section, String key, int gdefault ) {
		return getIntProperty(section, key, gdefault);
	}

	public void setIntValue( String section, String key, int value ) {
		setIntProperty(section, key, value);
	}

	public String removeValue( String section, String key ) {
		return removeProperty(section, key);
	}

	public void setValue( final String section, final String key, final String value ) {
		setPrefixedProperty(section, key, value);
	}

	public String getProperty( final String section, final String key, final String gdefault ) {
		return getPrefixedProperty(section, key, gdefault);
	}
}
