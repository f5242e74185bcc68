/*
 * Renders category entries in a combo box list, either through the inherited renderer or through
 * configureLabel with custom selection painting, and fills a combo box with category items ticked
 * from a comma-separated string. getListCellRendererComponent stores the selected and lead flags
 * that paintComponent later reads, so it has to run before each paint. CategoryIconData entries
 * use themselves as the icon, while other entries in custom mode get a blank 20 by 16 image so
 * their text lines up.
 */
package app.prefs;

import com.dorritix.data.CategoryData;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.LafHelper;
import com.dorritix.h.renderer.CheckBoxListCellRenderer;
import com.dorritix.h.renderer.ComboBoxListRenderer;
import com.dorritix.h.renderer.SelectableItem;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;

public class CategoryListCellRenderer extends ComboBoxListRenderer {

    /**
     * Transparent placeholder with the same 20 by 16 size that CategoryIconData reports at its
     * default size.
     */
    private ImageIcon blankIcon;
    /**
     * selected and lead are copied from the latest custom-mode getListCellRendererComponent call
     * and drive the fill in paintComponent.
     */
    protected boolean selected;
    protected boolean lead;
    /**
     * Set once a selected cell is rendered in custom mode; paintComponent then fills with a
     * gradient instead of a flat background.
     */
    private boolean useGradient = false;
    private boolean useDefaultRenderer;

    public CategoryListCellRenderer(boolean useDefaultRenderer) {
        this.useDefaultRenderer = useDefaultRenderer;
        blankIcon = new ImageIcon(new BufferedImage(20, 16, BufferedImage.TYPE_INT_ARGB_PRE));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean lead) {
        if (LookUtils.isGtk()) {
            setName("ComboBox.listRenderer");
        }
        // The label is given the value's string form. The original value is still checked below
        // for CategoryIconData to choose the icon.
        Object newValue = value;
        if (value != null) {
            newValue = value.toString();
        }
        JLabel comp = null;
        if (useDefaultRenderer) {
            comp = (JLabel) super.getListCellRendererComponent(list, newValue, index, selected, lead);
        } else {
            comp = configureLabel(list, newValue, index, selected, lead);
            this.showingSelection = true;
            this.selected = selected;
            this.lead = lead;
            if (this.selected) {
                useGradient = !useDefaultRenderer;
            }
        }
        // In default mode, entries that are not CategoryIconData keep whatever icon the inherited
        // renderer set.
        if (value instanceof CategoryIconData) {
            comp.setIcon((CategoryIconData) value);
        } else if( !useDefaultRenderer ){
            comp.setIcon(blankIcon);            
        }
        return comp;
    }

    public static void populateComboBox(JComboBox categories, CategoryData[] catList, String selectedCatList) {
        ArrayList list = new ArrayList(catList.length);
        for (int i = 0; i < catList.length; i++) {
            // Each item holds the category as both its data and its icon, at size 14.
            CategoryIconData iconData = new CategoryIconData(catList[i], 14);
            list.add(new SelectableItem(iconData.toString(), iconData, iconData));
        }
        // Empty tokens are skipped, and names are matched case-insensitively. For example,
        // 'home,Travel' with only a Home category ticks Home and appends a new ticked Travel item
        // that has no icon.
        String[] newCats = StringUtils.split(selectedCatList, ',');
        for (int x = 0; x < newCats.length; x++) {
            if( newCats[x].length() == 0 ) {
               continue;
            }
            boolean found = false;
            for (Iterator it =  list.iterator(); it.hasNext();) {
                SelectableItem item = (SelectableItem) it.next();
                if (newCats[x].equalsIgnoreCase(item.toString())) {
                    item.setSelected(true);
                    found = true;
                    break;
                }
            }
            if (!found) {
                SelectableItem item = new SelectableItem(newCats[x]);
                item.setSelected(true);
                list.add(item);
            }
        }
        categories.setModel(new ComboBoxModel(list));
        // No row is selected. A CheckBoxListCellRenderer receives the raw selection string as its
        // empty text, or an empty string when it is null.
        categories.setSelectedIndex(-1);        
        if (categories.getRenderer() instanceof CheckBoxListCellRenderer) {
            ((CheckBoxListCellRenderer) categories.getRenderer()).setEmptyText(selectedCatList == null ? "" : selectedCatList);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        if (useDefaultRenderer) {
            super.paintComponent(g);
            return;
        }
        Icon icon = this.getIcon();
        // extraSpace is the icon width plus the gap. The selection fill starts after the icon in
        // left-to-right layouts and stops before it in right-to-left ones. Under the Windows XP
        // theme it stays zero, so the whole cell is filled.
        int extraSpace = 0;
        if (icon != null && this.getText() != null && !LafHelper.isWinXpThemeActive()) {
            extraSpace = icon.getIconWidth() + getIconTextGap() - 1;
        }
        if (selected) {
            Color bkg = getBackground();
            if (useGradient) {
                // A selected cell that is not the lead and is allowed a border uses the secondary
                // tree selection colour, or the button colour when none is defined, and black
                // text.
                if (!lead && LafHelper.isBorderAllowed(this)) {
                    bkg = UIManager.getColor("Tree.selectionBackground2");
                    if (bkg == null) {
                        bkg = LafHelper.getButtonColor();
                    }
                    setForeground(Color.black);
                }
                ((Graphics2D) g).setPaint(LafHelper.createGradientPaint(bkg, 0, 0, 0, getHeight() / 2));
            } else {
                g.setColor(bkg);
            }
            if (getComponentOrientation().isLeftToRight()) {
                g.fillRect(extraSpace, 0, getWidth() - extraSpace, getHeight());
            } else {
                g.fillRect(0, 0, getWidth() - extraSpace, getHeight());
            }
        }
        // Under the XP theme a rounded outline is drawn. It uses the secondary border colour for
        // cells that are not the lead, and a darker background colour when the look and feel
        // supplies none.
        if (selected && LafHelper.isWinXpThemeActive()) {
            Color c = UIManager.getColor("Tree.selectionBorderColor");
            if (!lead) {
                c = UIManager.getColor("Tree.selectionBorderColor2");
            }
            if (c == null) {
                c = getBackground().darker();
            }
            g.setColor(c);
            g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
        }
        // Text and icon are painted last, on top of the fill.
        super.paintComponent(g);
    }
}
