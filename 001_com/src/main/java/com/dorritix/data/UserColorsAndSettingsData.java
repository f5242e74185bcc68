package com.dorritix.data;

import com.dorritix.utils.StringUtils;

import java.awt.Color;

/**
 * One per-user, per-folder setting whose meaning depends on type; strValue holds a versioned text
 * encoding.
 */
public class UserColorsAndSettingsData
{
	public static final int TYPECALENDARCOLOR=1;
	public static final int TYPETASKCOLOR=2;
	
	public static final int TYPEINBOXNUMNEWITEMS=100;
	public static final int TYPEINBOXCOLOR=101;
	
	private int contactUserCode;
	private int folderCode;
	private int type;
	private String strValue;
	
	
	public UserColorsAndSettingsData(final int contactUserCode,final int folderCode,final int type,final String strValue)
	{
		this.contactUserCode=contactUserCode;
		this.folderCode=folderCode;
		this.type=type;
		this.strValue=strValue;
	}
	
	
	public UserColorsAndSettingsData(final UserColorsAndSettingsData other)
	{
		this(other.contactUserCode,other.folderCode,other.type,other.strValue);
	}

	
	
	public int getType()
	{
		return type;
	}
	
	public int getContactUserCode()
	{
		return contactUserCode;
	}
	
	public int getFolderCode()
	{
		return folderCode;
	}
	
	
	public String getStrValue()
	{
		return strValue;
	}

	
	
	/**
	 * Gets the current color setting string value and returns the RGB
	 * color values specified. Can return a null Color object (no color set for this setting).
	 * This can be null either because the string value field is null or
	 * because the requested RGB value is set to zero.
	 * @param getDarkerColor boolean. If false will return the first set of RGB values; if true returns the darker set of RGB values
	 * @return
	 */
	public Color getColor(boolean getDarkerColor)
	{
		return getColor(strValue,getDarkerColor);
	}
	
	
	public int getFolderNumNewItem()
	{
		return getFolderNumNewItem(strValue);
	}
	
	
	/**
	 * Parses out the numNewItems value from the supplied UserColorsAndSettings strValue.
	 * @param value - String of type [V# #\t#\t#] where first # indicates the Version number of the String.
	 * @return integer numNewItems value. If NULL or if unable to decode then returns zero.
	 */
	public static int getFolderNumNewItem(final String value)
	{
	if (value==null) return 0;
	// Shorter strings cannot hold the three-character version prefix "V1 ", which substring(3)
	// skips.
	if (value.length()<3) return 0;
	
	
	final String[] valueSplit;
	valueSplit=StringUtils.split(value.substring(3),'\t');
	//	Try to read in the count
	try
	{
		final int numNewItems;
		
		numNewItems=Integer.parseInt(valueSplit[0]);
		// Zero is returned either way; the check changes nothing.
		if (numNewItems==0) return 0;
		return numNewItems;
	}
	catch (Throwable t)
	{
		//	Something went wrong so just return zero
		return 0;
	}
	}


	/**
	 * Create the proper string type to use in the strValue for the numNewItems indicator.
	 * @param numNewItems integer value with the number of new items.
	 * @return
	 */
	public static String numNewItemsToString(final int numNewItems)
	{
	// For example, 5 gives "V1 5", which getFolderNumNewItem parses back to 5.
	return("V1 "+Integer.toString(numNewItems));
	}	
	
	
	
	/**
	 * Gets the specified colors from the provided String value and returns a Color object. This is either
	 * from the bright color set (if getDarkerColor==false) or the darker set (if getdDarkerColors==true)
	 * @param value
	 * @param getDarkerColor - if false will return the bright color instead of the dark option.
	 * @return
	 */
	public static Color getColor(final String value,final boolean getDarkerColor)
    {
	final String[] valueSplit;
	if (value==null) return null;
	if (value.length()<3) return null;
	
	valueSplit=StringUtils.split(value.substring(3),'\t');
	//	Try to read in the color
	try
	{
		final int rgbVal;
		
		// The normal color is the first tab-separated field and the darker one the second; a value
		// with only one field throws and yields null for the darker color.
		if (!getDarkerColor) rgbVal=Integer.parseInt(valueSplit[0]);
		else rgbVal=Integer.parseInt(valueSplit[1]);
		
		// If the requested value is zero then just return null
		if (rgbVal==0) return null;
		// false means the alpha byte is ignored, so the color is always opaque even though getRGB
		// stored alpha in the high bits.
		return new Color(rgbVal,false);
	}
	catch (Throwable t)
	{
		//	Something went wrong so just return null
		return null;
	}
	}

	
	
	/**
	 * Returns a conversion of the two Color values to a string that can be stored in the database.
	 * The first value is the "normal" color, the second one the "darker" version of the same color;
	 * a null Color is stored as zero. The string built is of the form
	 * "V# #\t#" where first # indicates the Version of the String followed by 2 RGB values separated by a tab ('\t').
	 * @param colorSettings
	 * @return
	 */
	public static String colorToString(final Color colorSettings,final Color darkColorSettings)
	{
    String elementValue;
	elementValue="V1 ";
	if (colorSettings==null) elementValue+="0";
	else elementValue+=colorSettings.getRGB();
	elementValue+='\t';
	if (darkColorSettings==null) elementValue+="0";
	else elementValue+=darkColorSettings.getRGB();
	return(elementValue);
	}

	@Override
	/**
	 * Compares based on folderCode, contactUserCode, and type
	 */
	public boolean equals(final Object obj)
	{
	if (!(obj instanceof UserColorsAndSettingsData)) return false;
	final UserColorsAndSettingsData compObj=(UserColorsAndSettingsData) obj;
	// Return true if this is a match, false otherwise
	return((compObj.type==this.type) & (compObj.contactUserCode==this.contactUserCode) & (compObj.folderCode==this.folderCode));
	}
	
	@Override
	public int hashCode()
	{
	// Built from the same three fields equals compares, so equal objects hash alike.
	int hash=5;
	hash = 29 * hash + this.contactUserCode;
	hash = 29 * hash + this.folderCode;
	hash = 29 * hash + this.type;
	return(hash);
	}
}
