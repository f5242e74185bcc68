/*
 * Holds one category (code, name, colour, view type, index) that also paints itself as a 20x16 tag
 * icon. getCagoriesFromString turns a comma-separated name list into category objects. getIcon
 * picks what to show for a set of categories: the category itself, a fixed-height wrapper, or an
 * IconStrip. The drawing lives in static drawIcon, so paintIcon and CategoryIconCustomHeight share
 * it.
 */
package com.dorritix.data;

import com.dorritix.richtext.icons.IconStrip;
import com.dorritix.utils.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

import javax.swing.Icon;

public class CategoryData implements Icon
{
	public static enum ViewType
	{
		ALL,CALENDAR,TASK,CONTACT,NOTE,PROJECT,INBOX,FILESTORE,COMPANYALL,COMPANYCALENDAR,COMPANYTASK,COMPANYCONTACT,COMPANYNOTE,COMPANYPROJECT,COMPANYINBOX,COMPANYFILESTORE;
		
		/**
		 * Stored values of 1000 or more are shifted down by 1000, so 1003 and 3 both give CONTACT.
		 * Anything outside 0..15 after the shift falls back to ALL.
		 */
		public static ViewType getViewTypeFromDb(int dbValue)
		{
			int value = (dbValue >= 1000 ? dbValue - 1000 : dbValue);
			return (value >= 0 && value < values().length ? values()[value] : ALL);
		}
		/**
		 * Returns the ordinal as text, e.g. TASK gives "2", so the text fed back through
		 * getViewTypeFromDb restores the constant.
		 */
		public String toString()
		{
			return Integer.toString(ordinal());
		}
	}
	
	
	public int code;
	public String name;
	public Color color;
	public ViewType viewType;
	public int index;

	public CategoryData(int theCode, String theName, Color theColor, ViewType theViewType, int theIndex)
	{
		code = theCode;
		name = theName;
		color = theColor;
		viewType = theViewType;
		index = theIndex;
	}
	
	public CategoryData(CategoryData theCategoryData)
	{
		// Copies the field values; the colour reference is shared.
		this(theCategoryData.code, theCategoryData.name, theCategoryData.color, theCategoryData.viewType, theCategoryData.index);
	}
	

	public String toString()
	{
		return name;
	}

	/**
	 * Matches each name by exact, case-sensitive equality with a category's toString, which is its
	 * name, and the first match wins. Output follows the order of the input, and a name listed
	 * twice appears twice.
	 */
	public static CategoryData[] getCagoriesFromString(CategoryData[] allCategories, String category,boolean useNonExistingCategories)
	{
		ArrayList result = new ArrayList();
		String[] cats = StringUtils.split(category, ',');
		for (int i = 0; i < cats.length; i++)
		{
			boolean foundCategory = false;
			for (int j = 0; j < allCategories.length; j++)
			{
				if (allCategories[j].toString().equals(cats[i]))
				{
					result.add(allCategories[j]);
					foundCategory = true;
					break;
				}
			}
			// With the flag set, unknown names become placeholders with code 0, view type ALL and
			// a null colour, which drawIcon paints white.
			if (useNonExistingCategories && !foundCategory)
			{
				result.add(new CategoryData(0, cats[i], null, ViewType.ALL, 0));
			}
		}
		return (CategoryData[])result.toArray(new CategoryData[result.size()]);
	}
	
	private static final int ICON_WIDTH = 20;
	private static final int ICON_HEIGHT = 16;
	
	public static Icon getIcon(CategoryData[] categories, int maxWidth, int customHeight)
	{
		if (categories.length == 0)
		{
			return null;
		}
		
		// Category icons are always 16 high, so a lone category is returned unwrapped unless
		// customHeight is below 16.
		if (categories.length == 1 && categories[0].getIconHeight() <= customHeight)
		{
			return categories[0];
		}
		else
		{
			// Each category gets 13 pixels, capped at maxWidth: 3 categories give 39, or 30 if
			// maxWidth is 30.
			int iconWidth = 13 * categories.length;
			if (iconWidth > maxWidth)
				iconWidth = maxWidth;
			
			// Any custom height below 16 wraps every category so each one draws at that height.
			if (categories[0].getIconHeight() > customHeight)
			{
				CategoryIconCustomHeight[] catIcons = new CategoryIconCustomHeight[categories.length];
				for (int i = 0; i < catIcons.length; i++)
					catIcons[i] = new CategoryIconCustomHeight(categories[i], customHeight);
				if (catIcons.length == 1)
				{
					return catIcons[0];
				}
				else
				{
					return new IconStrip(catIcons, iconWidth, customHeight, -7, 0);
				}				
			}
			else
			{			
				return new IconStrip(categories, iconWidth, customHeight, -7, 0);
			}
		}
	}

	/**
	 * Draws a tag shape in x 3..12 and y 1..height-1 with its pointed top at y 1..5, and a hole
	 * near the top.
	 */
	public static void drawIcon(Graphics2D g2, Color color, int width, int height)
	{
		if (color == null)
			color = Color.WHITE;

		GeneralPath foldedRect = new GeneralPath();
		foldedRect.moveTo(3.0f, 5.0f);
		foldedRect.lineTo(6.0f, 1.0f);
		foldedRect.lineTo(9.0f, 1.0f);
		foldedRect.lineTo(12.0f, 5.0f);
		foldedRect.lineTo(12.0f, height - 2);
		foldedRect.lineTo(11.0f, height - 1);
		foldedRect.lineTo(4.0f, height - 1);
		foldedRect.lineTo(3.0f, height - 2);
		foldedRect.closePath();

		g2.setColor(color);
		g2.fill(foldedRect);

		// A cyclic gradient from the colour to a twice-brightened version covers the body below y
		// 5. The pointed top keeps the solid fill, so for height 16 the gradient rect runs from y
		// 5 to 15.
		g2.setPaint(
			new GradientPaint(
				3.0f,
				5.0f,
				color,
				12.0f,
				height - 1,
				color.brighter().brighter(),
				true));
		g2.fillRect(3, 5, 9, height - 6);

		// Antialiasing is switched on only for the outline and hole, then restored to the caller's
		// previous hint.
		Object oldAliasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color.darker());
		g2.draw(foldedRect);
		g2.fillOval(6, 3, 4, 4);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAliasing);
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// Moves the origin so drawIcon can use icon-relative coordinates, and translates back
		// after so the Graphics is returned as it came in.
		g.translate(x, y);
		// now draw icon
		Graphics2D g2 = (Graphics2D)g;
		drawIcon(g2, color, getIconWidth(), getIconHeight());
		g.translate(-x, -y);
	}
	
	public int getIconWidth()
	{
		return ICON_WIDTH;
	}
	
	public int getIconHeight()
	{
		return ICON_HEIGHT;
	}
	
	
	/**
	 * Draws a category at a given height but reports the normal 20-pixel width. The category's
	 * colour is read at each paint, so later colour changes show.
	 */
	public static class CategoryIconCustomHeight implements Icon
	{
		private CategoryData category;
		private int iconHeight;
		
		
		public CategoryIconCustomHeight(CategoryData theCategory, int theIconHeight)
		{
			category = theCategory;
			iconHeight = theIconHeight;
		}

		public void paintIcon(Component theParentComponent, Graphics theGraphics, int theXPosition, int theYPosition)
		{
			theGraphics.translate(theXPosition, theYPosition);
			CategoryData.drawIcon((Graphics2D)theGraphics, category.color, 13, iconHeight);
			theGraphics.translate(-theXPosition, -theYPosition);			
		}

		public int getIconWidth()
		{
			return ICON_WIDTH;
		}

		public int getIconHeight()
		{
			return iconHeight;
		}
	}


}
