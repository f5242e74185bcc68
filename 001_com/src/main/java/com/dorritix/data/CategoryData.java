/*
 * Represents a category with a code, name, colour, view type and index, and paints itself as a
 * small tag-shaped icon in that colour. Static helpers turn a comma-separated list of names into
 * matching categories and combine several categories into one icon: a single category of standard
 * height is returned as is, taller icons are wrapped to redraw at the requested height, and
 * several are handed to IconStack. ViewType maps stored numbers to view kinds, folding values of
 * 1000 and up onto the same types.
 */
package com.dorritix.data;

import com.dorritix.icons.IconStack;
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

public class CategoryData implements Icon {

    public int code;
    public String name;
    public Color color;
    public ViewType viewType;
    public int index;
    /**
     * Shared by every instance, so all categories report the same size and changing it resizes
     * every icon at once.
     */
    public static int SmallIconHeight = 16;

    // ***********************************
    // Constructor
    // ***********************************
    public CategoryData(int code, String name, Color color, ViewType viewType, int index) {
        this.code = code;
        this.name = name;
        this.color = color;
        this.viewType = viewType;
        this.index = index;
    }

    public CategoryData(CategoryData category) {
        this(category.code, category.name, category.color, category.viewType, category.index);
    }

    // ***********************************
    // public
    // ***********************************
    @Override
    public String toString() {
        return name;
    }

    /**
     * Names are matched exactly and case-sensitively against each category's toString, which is
     * its name, and results keep the order of the input string, so a repeated name appears twice.
     * Unknown names are dropped unless addMissing is set, in which case a placeholder with code 0,
     * no colour (painted white) and ViewType.ALL is added.
     */
    static public CategoryData[] getCategoriesFromString( CategoryData[]categories, String categoryStr, boolean addMissing) {
        ArrayList<CategoryData> catList = new ArrayList<CategoryData>();
        for (String cName : StringUtils.split(categoryStr, ',')) {
            boolean found=false;
            for (CategoryData cData : categories) {
                if (cName.equals(cData.toString())) {
                    catList.add(cData);
                    found=true;
                    break;
                }
            }
            if (addMissing && !found) {
                catList.add(new CategoryData(0, cName, null, ViewType.ALL, 0));
            }
        }
        CategoryData catArray[] = catList.toArray(new CategoryData[catList.size()]);
        return catArray;
    }

    static public Icon getIcon(CategoryData[] categories, int width) {
        return getIcon(categories, width, SmallIconHeight);
    }

    /**
     * Returns null for an empty array. Because icon height comes from the static SmallIconHeight,
     * checking the first category stands for all of them.
     */
    static public Icon getIcon(CategoryData[] categories, int width, int height) {
        if (categories.length == 0) {
            // nothing
            return null;
        } else if (categories.length == 1 && categories[0].getIconHeight()<=height) {
            // only one category and standard height icon
            return categories[0];
        } else {
            // Each category gets 13 pixels, capped at the given width; e.g. 3 categories need 39,
            // cut to 30 when width is 30.
            int totalWidth = categories.length * 13;
            if (totalWidth > width) {
                totalWidth = width;
            }
            // E.g. with SmallIconHeight 16 and a requested height of 12, each category is wrapped
            // so it redraws at 12.
            if (categories[0].getIconHeight()>height) {
                // icons are taller than requested, draw them with the custom height
                CategoryIconCustomHeight[] icons = new CategoryIconCustomHeight[categories.length];
                for (int idx=0; idx<icons.length; idx++) {
                    icons[idx] = new CategoryIconCustomHeight(categories[idx], height);
                }
                if (icons.length==1) {
                    // only one icon to be drawn
                    return icons[0];
                } else {
                    // multiple icons to be drawn
                    return new IconStack(icons, totalWidth, height, -7, 0);
                }
            } else {
                return new IconStack(categories, totalWidth, height, -7, 0);
            }
        }
    }

    /**
     * Draws at the origin a tag outline spanning x 3 to 12: a narrow top at y 1 widening to full
     * width at y 5, straight sides and cut bottom corners. The body is overlaid with a cycling
     * gradient toward a twice-brightened colour, then the outline and a hole near the top are
     * drawn in the darker colour with antialiasing, whose previous hint is put back afterwards.
     */
    static public void drawIcon(Graphics2D g2d, Color color, int width, int height) {
        if (color==null) color=Color.WHITE;
        GeneralPath categoryPath = new GeneralPath();
        categoryPath.moveTo(3f, 5f);
        categoryPath.lineTo(6f, 1f);
        categoryPath.lineTo(9f, 1f);
        categoryPath.lineTo(12f, 5f);
        categoryPath.lineTo(12f, height - 2f);
        categoryPath.lineTo(11f, height - 1f);
        categoryPath.lineTo(4f, height - 1f);
        categoryPath.lineTo(3f, height - 2f);
        categoryPath.closePath();
        g2d.setColor(color);
        g2d.fill(categoryPath);
        g2d.setPaint(new GradientPaint(3, 5, color, 12, height - 1, color.brighter().brighter(), true));
        g2d.fillRect(3, 5, 9, height - 6);
        Object ah = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(color.darker());
        g2d.draw(categoryPath);
        g2d.fillOval(6, 3, 4, 4);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, ah);
    }

    public void paintIcon(Component component, Graphics g, int x, int y) {
        // Drawing happens at the origin, so the graphics is shifted to (x, y) and shifted back,
        // leaving the caller's coordinates unchanged.
        g.translate(x, y);
        drawIcon((Graphics2D) g, color, getIconWidth(), getIconHeight());
        g.translate(-x, -y);
    }

    public int getIconWidth() {
        // Reports 20 pixels wide at the default height of 16.
        return SmallIconHeight + 4;
    }

    public int getIconHeight() {
        return SmallIconHeight;
    }

    /**
     * Wraps a category so it paints at a given height in its own colour; the drawing width passed
     * is 13 and the reported width is height plus 4.
     */
    public static class CategoryIconCustomHeight implements Icon {

        private final CategoryData category;
        private final int height;

        // ***********************************
        // Constructor
        // ***********************************
        public CategoryIconCustomHeight(CategoryData category, int height) {
            this.category = category;
            this.height = height;
        }

        // ***********************************
        // public
        // ***********************************
        public void paintIcon(Component component, Graphics g, int x, int y) {
            g.translate(x, y);
            CategoryData.drawIcon((Graphics2D) g, category.color, 13, height);
            g.translate(-x, -y);
        }

        public int getIconWidth() {
            return height + 4;
        }

        public int getIconHeight() {
            return height;
        }
    }

    public enum ViewType {

        ALL,
        CALENDAR,
        TASK,
        CONTACT,
        NOTE,
        PROJECT,
        INBOX,
        FILESTORE,
        INVOICE,
        COMPANYALL,
        COMPANYCALENDAR,
        COMPANYTASK,
        COMPANYCONTACT,
        COMPANYNOTE,
        COMPANYPROJECT,
        COMPANYINBOX,
        COMPANYFILESTORE,
        COMPANYINVOICE;

        /**
         * Stored numbers of 1000 and above are offset by 1000, so 1003 and 3 both give CONTACT;
         * anything outside the ordinal range, such as -1 or 2000, gives ALL.
         */
        static public ViewType getViewTypeFromDb(int dbNum) {
            int typeNum;
            if (dbNum >= 1000) {
                typeNum = dbNum - 1000;
            } else {
                typeNum = dbNum;
            }
            if (typeNum < 0 || typeNum >= ViewType.values().length) {
                return ALL;
            } else {
                for (ViewType view : ViewType.values()) {
                    if (view.ordinal() == typeNum) {
                        return view;
                    }
                }
                return ALL;
            }
        }

        /**
         * Prints the ordinal, e.g. CALENDAR as "1", which getViewTypeFromDb turns back into the
         * same constant.
         */
        public String toString() {
            return Integer.toString(this.ordinal());
        };
    }
}
