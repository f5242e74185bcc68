/*
 * Holds a column's id, position, width, title and sort direction. clone copies all of these except
 * ascending, which starts as false.
 */
package app.contacts;

public class FilterAction
{
	public int position;

	public int id;

	public String title = "";

	public int width;

	public boolean ascending;

	public FilterAction()
	{
	}

	public FilterAction(int id, int position, int width, String title)
	{
		this.id = id;
		this.position = position;
		this.width = width;
		this.title = title;
	}

	public Object clone()
	{
		return new FilterAction(id, position, width, title);
	}
}
