/*
 * Holds a labelled integer choice of an OptionType, shown and sorted by its label; comparing with
 * null returns 0.
 */
package app.prefs;

public class FormChoice implements Comparable
{
	String label;
	int code;
	OptionType type;
	public FormChoice(String label, int code, OptionType type) 
	{
		this.label = label;
		this.code = code;
		this.type = type;
	}
	public String toString()
	{
		return label;
	}
	public int compareTo(Object o)
	{
		if (o == null)
			return 0;
		return toString().compareTo(o.toString());
	}
}
