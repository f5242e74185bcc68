package app.prefs;

public class FilterColumn
{
	public int position;

	public int id;

	public String title = "";

	public int width;

	public boolean ascending;

	public FilterColumn()
	{
	}

	public FilterColumn(int id, int position, int width, String title)
	{
		this.id = id;
		this.position = position;
		this.width = width;
		this.title = title;
	}

	/**
	 * ascending is not copied, so the copy is always descending (false).
	 */
	public Object clone()
	{
		return new FilterColumn(id, position, width, title);
	}
}
