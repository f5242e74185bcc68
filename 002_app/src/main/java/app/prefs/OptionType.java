/*
 * Enumerates six option value kinds: default, string, note, email, date, integer.
 */
package app.prefs;

public enum OptionType
{
	DEFAULT, STRING, NOTE, EMAIL,  DATE, INT;
	
}
