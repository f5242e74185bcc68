package app.prefs;

/**
 * One choice of a field: code is stored in the text, and label is shown. For checkbox options, the
 * code is a single bit.
 */
public class FieldOption
{
	public String label;
	public int code;

	public FieldOption(int pCode, String pLabel)
	{
		code = pCode;
		label = pLabel;
	}

	public String toString()
	{
		return label;
	}
}
