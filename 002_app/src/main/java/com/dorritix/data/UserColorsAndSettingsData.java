/*
 * Stores one setting for a contact and folder, and converts between its string form and the values
 * it carries. The string starts with a three-character prefix, which colorToString and
 * numNewItemsToString write as "V1 ", followed by tab-separated numbers. The static readers skip
 * the prefix, parse the number they need and return 0 or null on any malformed input.
 */
package com.dorritix.data;

import com.dorritix.utils.StringUtils;

import java.awt.Color;

public class UserColorsAndSettingsData {

    /**
     * Type codes kept in the type field; this class stores them but never branches on them.
     */
    public static final int TYPECALENDARCOLOR = 1;
    public static final int TYPETASKCOLOR = 2;

    public static final int TYPEINBOXNUMNEWITEMS = 100;
    public static final int TYPEINBOXCOLOR = 101;

    private int contactUserCode;
    private int folderCode;
    private int type;
    private String strValue;

    public UserColorsAndSettingsData(int contactUserCode, int folderCode, int type, String strValue) {
        this.contactUserCode = contactUserCode;
        this.folderCode = folderCode;
        this.type = type;
        this.strValue = strValue;
    }

    public UserColorsAndSettingsData(UserColorsAndSettingsData colorsData) {
        this(colorsData.contactUserCode, colorsData.folderCode, colorsData.type, colorsData.strValue);
    }

    public int getType() {
        return type;
    }

    public int getContactUserCode() {
        return contactUserCode;
    }

    public int getFolderCode() {
        return folderCode;
    }

    public String getStrValue() {
        return strValue;
    }

    public Color getColor(boolean isSecondColor) {
        return getColor(strValue, isSecondColor);
    }

    public int getFolderNumNewItem() {
        return getFolderNumNewItem(strValue);
    }

    /**
     * Example: "V1 7" gives 7; null, a string shorter than three characters, or "V1 x" gives 0,
     * because the failed parse throws and the catch returns 0.
     */
    public static int getFolderNumNewItem(String strValue) {
        if (strValue == null || strValue.length() < 3) {
            return 0;
        }
        String[] vals = StringUtils.split(strValue.substring(3), '\t');
        try {
            int numNewItems = Integer.parseInt(vals[0]);
            if (numNewItems == 0) {
                return 0;
            }
            return numNewItems;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static String numNewItemsToString(int numNewItems) {
        return "V1 " + Integer.toString(numNewItems);
    }

    /**
     * isSecondColor picks the value after the tab; a string with only one value makes vals[1]
     * throw, and the result is null.
     */
    public static Color getColor(String strValue, boolean isSecondColor) {
        if (strValue == null || strValue.length() < 3) {
            return null;
        }
        String[] vals = StringUtils.split(strValue.substring(3), '\t');
        try {
            int colorAsInteger;
            if (!isSecondColor) {
                colorAsInteger = Integer.parseInt(vals[0]);
            } else {
                colorAsInteger = Integer.parseInt(vals[1]);
            }
            // A stored 0 means no color: colorToString writes 0 for a null color, and this maps it
            // back to null.
            if (colorAsInteger == 0) {
                return null;
            }
            // Passing false drops the alpha bits, so the color is rebuilt fully opaque from the
            // stored getRGB value.
            return new Color(colorAsInteger, false);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Example: colorToString(Color.RED, null) gives "V1 -65536", a tab, then "0"; opaque black is
     * stored as -16777216, not 0, so it is not read back as null.
     */
    public static String colorToString(Color color1AsColor, Color color2AsColor) {
        String retVal = "V1 ";
        if (color1AsColor == null) {
            retVal += "0";
        } else {
            retVal += Integer.toString(color1AsColor.getRGB());
        }
        retVal += '\t';
        if (color2AsColor == null) {
            retVal += "0";
        } else {
            retVal += Integer.toString(color2AsColor.getRGB());
        }
        return retVal;
    }
}
