package app.prefs;

/**
 * Kinds of field a FormChoice can be tagged with through its type.
 */
public enum FieldType2
{
	DEFAULT, STRING, NOTE, EMAIL,  DATE, INT;
	
}
