/*
 * Search view kinds, each tied to a stored int code. fromValue finds a code by linear scan and
 * returns CONTACTSEARCHVIEW for unknown codes such as 4. toString gives the code as text.
 */
package app.prefs;

public enum SearchViewType
{
    CONTACTSEARCHVIEW(0),
    CALENDARSEARCHVIEW(1),
    TASKSEARCHVIEW(2),
    NOTESEARCHVIEW(3),
    PROJECTSEARCHVEW(5),
    
    INBOX(100),
    INBOXSEARCHVIEW(101);

	private final int value;
    
    SearchViewType(int value)
    {
    	this.value = value;
    }
    
    public int getValue() 
    {
        return value;
    }
    
    public static SearchViewType fromValue(int value)
	{
		SearchViewType[] groups = values();
		for (int i = 0; i < groups.length; i++)
		{
			if (groups[i].value == value)
				return groups[i];
		}

		return CONTACTSEARCHVIEW;
	}
    
    public String toString()
    {
        return Integer.toString(value);
    }
}
