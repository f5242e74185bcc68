/*
 * Splits a semicolon-separated list into lowercased entries and accepts a file name, also
 * lowercased, when it starts with any entry (prefix mode) or ends with one (suffix mode).
 */
package app.ui;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class ExtensionFilter
	 implements FilenameFilter
{	
	public static final int MODE_PREFIX = 0;
	public static final int MODE_SUFFIX = 1;
		
	private int filterMode;

	private ArrayList extensions = new ArrayList();

	public 
	ExtensionFilter(String extensionsSeriesOfStrings, int mode)
	{
		filterMode = mode;
		
		String lookFor = extensionsSeriesOfStrings.toLowerCase();
		// Each pass takes the text after the previous ';' up to the next one, so "jpg;png" yields
		// "jpg" and then the tail "png". An empty entry, as left by a trailing ';', matches every
		// name.
		for(int start = -1, nxtIndex = 0;;start = nxtIndex)
		{
			nxtIndex = lookFor.indexOf(';', start + 1);
			if ( nxtIndex == -1 )
			{
				extensions.add(lookFor.substring(start + 1));
				break;
			}
			
			extensions.add(lookFor.substring(start + 1, nxtIndex));
		}
	}

    public
    boolean accept(File dir, String name)
	{
		if ( name == null ) return false;
		name = name.toLowerCase();
		
		for ( Iterator it = extensions.iterator(); it.hasNext(); )
		{
			String scan = (String)it.next();
			if ( filterMode == MODE_PREFIX &&
				 name.startsWith(scan) )
				return true;
			// suffix mode 
			else if ( filterMode == MODE_SUFFIX &&
				 name.endsWith(scan) )
				return true;
		}
	
		return false;		
	}
}
