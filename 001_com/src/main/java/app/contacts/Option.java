package app.contacts;

/**
 * One choice of a field: value is stored in the text, and label is shown. For checkbox options, the
 * value is a single bit.
 */
public class Option
{
	public String label;
	public int value;

	/**
	 * pCode becomes value; toString returns the label, so lists show it.
	 */
	public Option(int pCode, String pLabel)
	{
		value = pCode;
		label = pLabel;
	}

	public String toString()
	{
		return label;
	}
}
