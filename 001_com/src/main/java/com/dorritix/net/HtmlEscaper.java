package com.dorritix.net;

/**
 * This class is used to "escape" a String. Escaping means that it is 
 * converted to a safe text value by replacing certain special characters.
 * Users of HtmlEscaper can choosed specified entities to escape by calling
 * {@link #addEntity(String, int) addEntity} method. 
 * HtmlEscaper also provide instance to default entities of escaping HTML.
 * */
public class HtmlEscaper
{	
    /** Default Entity numbers for escaping standard html string */
	private static final String[][] BASIC_ENTITIES = {
		{"amp",  "38"},
		{"lt",   "60"},
		{"gt",   "62"}
	};
	
	/**
	 * A default instance of escaping Html string
	 * */
	public static final HtmlEscaper INSTANCE = new HtmlEscaper();
	
	EntityTable entityTable = new CachedEntityTable();
	
	/**
	 * Runs after BASIC_ENTITIES and INSTANCE are initialised, so only INSTANCE gets &, < and >;
	 * other instances start with an empty table.
	 */
	static
	{
		INSTANCE.addEntities(BASIC_ENTITIES);
	}
	
	public void addEntities(String[][] entities)
	{
		for (int i = 0; i < entities.length; i++)
		{
			// Codes are decimal strings; a non-numeric one throws NumberFormatException.
			addEntity(entities[i][0], Integer.parseInt(entities[i][1]));
		}
	}
   
	/**
	 * Add a entity, includes for entity reference number and entity code.
	 * @param name A string of entity reference
	 * @param code An int of input entity code
	 */
	public void addEntity(String name, int code) 
	{
		entityTable.addEntity(name, code);
	}
	
	/**
	 * Get a name of entity reference
	 * @param code int entity code
	 * @return String of entity reference
	 */
	public String getEntityName(int code) 
	{
		return entityTable.getEntityName(code);
	}
	
	public int getEntityCode(String name)
	{
		return entityTable.getEntityCode(name);
	}
	
	/**
	 * A null text argument throws. Table names take priority; other characters above 127 become
	 * decimal references, e.g. 'é' (233) becomes "&#233;". A surrogate pair becomes one reference
	 * to its code point, e.g. "&#128512;".
	 */
	public String escapeHtml(String text)
	{
		StringBuilder stringBuffer = new StringBuilder(text.length() * 2);
		
		for (int i = 0, n =text.length(); i < n; i++)
		{
			char c = text.charAt(i);
			
			String name = getEntityName(c);
			
			if (name == null)
			{				
				if (c > '\u007F')  // non-ASCII: write a numeric reference
				{ 
					int x = text.codePointAt(i);
					
					stringBuffer.append("&#");
					stringBuffer.append(x);
					stringBuffer.append(';');
					i += Character.charCount(x) - 1;
				} 
				else 
				{
					stringBuffer.append(c);
				}
			}
			else
			{
				stringBuffer.append('&');
				stringBuffer.append(name);
				stringBuffer.append(';');
			}
		}
		
		return stringBuffer.toString();
	}
	
	/**
	 * Get an "unescaped" version of the String argument.
     * 
     * @param text String text to translate - should not be empty
     * @return translated String
	 */
	public String unescapeHtml(String text)
	{
		StringBuilder stringBuffer = new StringBuilder(text.length());
		String name = null;
		int code;
		
		for (int i = 0, n =text.length(); i < n; i++)
		{
			char c = text.charAt(i);
			
			if(c == '&')
			{
				int j = text.indexOf(';', i+1);
				
				if (j == -1)
				{
					stringBuffer.append(c);
				}
				else
				{
					
					name = text.substring(i + 1, j);
					
					if (name.length() > 1 && name.charAt(0) == '#') 
					{
						char x = name.charAt(1);
						
						try
						{
							if (x == 'x' || x == 'X') 
							{
								code = Integer.valueOf(name.substring(2), 16);
							} 
							else 
							{
								code = Integer.parseInt(name.substring(1));
							}
						}
						catch (NumberFormatException e)
						{
							code = -1; // no number, or one past int: kept as text below
						}
					}
					else 
					{
						code = getEntityCode(name);
					}
					
					if (!Character.isValidCodePoint(code))// unknown (-1), or no character
					{
						stringBuffer.append('&');
						stringBuffer.append(name);
						stringBuffer.append(';');
					}
					else stringBuffer.appendCodePoint(code);
					
					// Skips past the ';'; the loop increment moves to the next character.
					i = j;
				}
			}
			else
			{
				stringBuffer.append(c);
			}
		}
		
		return stringBuffer.toString();
	}
	
	/**
	 * A null argument yields an empty string. Non-ASCII characters pass through unchanged; only
	 * table entries are replaced.
	 */
	public String escapeXml(String text)
	{
		if(text==null)
		  text="";
		
		StringBuilder stringBuffer = new StringBuilder(text.length() * 2);
		
		for (int i = 0, n =text.length(); i < n; i++)
		{
			char c = text.charAt(i);			
			String name = getEntityName(c);
			
			if (name == null)
			{								
				stringBuffer.append(c);
			}
			else
			{
				stringBuffer.append('&');
				stringBuffer.append(name);
				stringBuffer.append(';');
			}
		}
		
		return stringBuffer.toString();
	}
}
