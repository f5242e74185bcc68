/*
 * Renders tree and tree-table rows by filling one shared TreeNodeLabel on each call. It first
 * resolves the object to show and its text. It then picks the foreground, font and icon according
 * to whether that object is a TreeNodeStyle, a SortableListItem, a ChildNode or anything else, and
 * finally sets the background from the label's selected flag. The label calls paintRow while
 * painting to draw the fill and borders.
 */
package com.dorritix.h.renderer;

import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.EnhancedTree;
import com.dorritix.richtext.LafHelper;
import com.dorritix.h.treetable.ChildNode;
import com.dorritix.h.treetable.ParentNode;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class TreeNodeRenderer implements TreeCellRenderer
{
    protected Color fallbackForeground = new Color(102,102, 153); // a nice purple
    private Icon closedIcon, openIcon;
    private JTable table;
    private TreeNodeLabel cellLabel;
    public boolean ignoreNodeColors = false;
    
    public TreeNodeRenderer()
    {
        cellLabel = new TreeNodeLabel();
        loadIcons();
    }
    
    /**
     * Call after a look-and-feel change so that the label's UI and the folder icons follow it.
     */
    public void refreshUI()
    {
        if (cellLabel == null) return;
        
        cellLabel.updateUI();
        loadIcons();
    }
    
    public TreeNodeLabel getCellLabel()
    {
        return cellLabel;
    }

    private void loadIcons()
    {
        closedIcon = UIManager.getIcon("Tree.closedIcon");
        openIcon = UIManager.getIcon("Tree.openIcon");
    }
    
    /**
     * Switches to tree-table mode, where rows indent by level and size against the tree's own
     * width. A non-null table also stops the label painting selection for SortableListItem and
     * ChildNode rows.
     */
    public void setTable(JTable table)
    {
        this.table = table;
        cellLabel.indentEnabled = true;
        cellLabel.useTreeWidth = true;
    }

    /**
     * DefaultMutableTreeNode reports its own level, and otherwise each ParentNode up the chain
     * counts one. A top-level ParentNode gives 1, a ParentNode under it gives 2, and a ChildNode
     * of that second node also gives 2. A ChildNode without a parent, or any other object, gives
     * 0.
     */
    private int getNodeLevel(Object value)
    {
        if (!cellLabel.indentEnabled)
            return 0;
        
        if (value instanceof DefaultMutableTreeNode)
            return ((DefaultMutableTreeNode)value).getLevel();
        
        if (!(value instanceof ChildNode ||
              value instanceof ParentNode))
            return 0;
        
        int level = 1;
        ParentNode parent;
        if (value instanceof ParentNode)
        {
            parent = (ParentNode)value;
        }
        else
        {
            parent = ((ChildNode)value).getParentNode();
            if (parent == null)
                return 0;
        }
        while ((parent = parent.getParentNode()) != null)
            level++;
        
        return level;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        cellLabel.tree = tree;
        Object userObject = value;

        // A plain tree node shows its user object, a node that styles itself stays as it is, and a
        // ChildNode shows its value.
        if (!(value instanceof TreeNodeStyle) && value instanceof DefaultMutableTreeNode) {
            userObject = ((DefaultMutableTreeNode)value).getUserObject();
        }
        else if (value instanceof ChildNode) {
            userObject = ((ChildNode)value).getValue();
        }
    	
        cellLabel.selected = selected;
        cellLabel.focused = hasFocus;
        cellLabel.hovered = (tree instanceof EnhancedTree && ((EnhancedTree)tree).isHoverRow(row));
        cellLabel.highlighted =  (tree instanceof EnhancedTree && ((EnhancedTree)tree).isShowLines());
        cellLabel.depth = getNodeLevel(value);
        
    	String text = null;
        if (userObject instanceof Boolean) {
        	text = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Retrieving_data...");
        }
    	else if (userObject instanceof TreeNodeStyle) {
    		text = ((TreeNodeStyle)userObject).getDisplayText(tree, selected);
    	}
    	else if (userObject != null) {
    		text = userObject.toString();
    	}
    	
    	// Empty text becomes one space so the label still measures a line of text.
    	if (text == null || text.length() == 0)
    		text = " ";
    	
        cellLabel.setText(text);
        
        if (userObject instanceof TreeNodeStyle) {
            TreeNodeStyle style = (TreeNodeStyle)userObject;

            // Selected rows use the tree selection foreground. Other rows use the node's color
            // unless ignoreNodeColors is set or the node has no color.
            if (selected)
                cellLabel.setForeground(UIManager.getColor("Tree.selectionForeground"));
            else
                cellLabel.setForeground(ignoreNodeColors || style.getTextColor() == null ? tree.getForeground() : style.getTextColor());
            
            cellLabel.setEnabled(tree.isEnabled());
            cellLabel.setFont(style.getFont() != null ? style.getFont() : tree.getFont());
            if (expanded) {
                cellLabel.setIcon(style.getExpandedIcon());
            }
            else {
                cellLabel.setIcon(style.getCollapsedIcon());
            }
        }
        else if (userObject instanceof SortableListItem)
        {
            SortableListItem item = (SortableListItem)userObject;
            
            boolean hovered = cellLabel.hovered;
            // In a tree table the hover state comes from the table, and hover counts only under
            // the XP theme.
            if (table instanceof EnhancedTable)
                hovered = ((EnhancedTable)table).isHoverRow(row);
            
            if (hovered)
                hovered = LafHelper.isWinXpThemeActive();
            
            // Rows that are neither selected nor hovered, and items whose style is not selectable,
            // take the item's color from getBackgroundColor. They take the tree foreground instead
            // when ignoreNodeColors is set or the item has no color.
            if (!(selected || hovered) || 
                (item.style != null && !item.style.isSelectable()))
            {
                cellLabel.setForeground(ignoreNodeColors || item.getBackgroundColor() == null ? tree.getForeground() : item.getBackgroundColor());
            }
            else {
                // A selected row that is not hovered, in a table that can highlight hover, is
                // drawn in black. Other highlighted rows use the table or tree selection
                // foreground.
                if (hovered || !(table instanceof EnhancedTable) || !((EnhancedTable)table).canHighlightHover())
                    cellLabel.setForeground(table != null ? UIManager.getColor("Table.selectionForeground") : UIManager.getColor("Tree.selectionForeground"));
                else
                    cellLabel.setForeground(Color.BLACK);
            }
            
            cellLabel.setFont(tree.getFont());
            
            // Items with no icon and no style get folder icons when they can hold children; any
            // other item uses its own icon, which may be null.
            if (item.getIcon() == null && item.style == null && (!leaf || userObject instanceof ParentNode)) {
                if (expanded) {
                    cellLabel.setIcon(openIcon);
                }
                else {
                    cellLabel.setIcon(closedIcon);
                }
            }
            else
            {
                cellLabel.setIcon(item.getIcon());   
            }
            // In tree-table mode the label paints no selection fill or selection background for
            // this row.
            if (table != null)
                cellLabel.selected = false;
        }
        else if (value instanceof ChildNode) {
            
            // Same hover and color rules as the SortableListItem branch, but there is no per-item color
            // or selectable check.
            boolean hovered = cellLabel.hovered;
             if (table instanceof EnhancedTable)
                 hovered = ((EnhancedTable)table).isHoverRow(row);
             
             if (hovered)
                 hovered = LafHelper.isWinXpThemeActive();
             
             if (!selected || hovered || !(table instanceof EnhancedTable) || !((EnhancedTable)table).canHighlightHover())
                 cellLabel.setForeground(selected || hovered ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
             else
                 cellLabel.setForeground(Color.BLACK);
             
             cellLabel.setFont(tree.getFont());
             if (leaf) {
                     cellLabel.setIcon(null);
            }
            else {
                if (expanded) {
                    cellLabel.setIcon(openIcon);
                }
                else {
                    cellLabel.setIcon(closedIcon);
                }
            }
             if (table != null)
                 cellLabel.selected = false;
            }
        else {
            // Any other object is drawn in fallbackForeground with the tree font and no icon.
            cellLabel.setFont(tree.getFont());
            cellLabel.setForeground(fallbackForeground);
            cellLabel.setIcon(null);
        }
        // Reads the label's flag rather than the selected argument, so rows cleared in tree-table
        // mode get the tree background.
        cellLabel.setBackground(cellLabel.selected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());

        return cellLabel;
    }

    /**
     * Fills the row when it is selected (except under GTK) or when it is hovered under the XP
     * theme. It then draws a rounded border under the XP theme, or otherwise a focus rectangle.
     */
    public static void paintRow(Graphics g, JComponent c, JLabel cellLabel, JTree tree, 
                                int leftMargin, boolean selected, 
                                boolean focused, boolean hovered, boolean showLines)
    {
        boolean isActive = LafHelper.isWinXpThemeActive();
        
        if ((selected && !LookUtils.isGtk()) || (hovered && isActive))
        {
            // With lines shown, hover under the XP theme uses the hover colors, and an
            // autoscrolling EnhancedTree uses the second selection color and turns the label text
            // black. Otherwise the component's background is used.
            Color color = c.getBackground();
            
            if (showLines && hovered && isActive) {
                color = UIManager.getColor("Tree.hoverBackground");
                if (selected)
                    color = UIManager.getColor("Tree.selectionHoverBackground");
            }
            else if (showLines && tree instanceof EnhancedTree && ((EnhancedTree)tree).canAutoscroll()) {
                color = UIManager.getColor("Tree.selectionBackground2");
                
                cellLabel.setForeground(Color.BLACK);
            }
            if (color == null)
                color = LafHelper.getButtonColor();
            
            if (showLines)
            {
                ((Graphics2D)g).setPaint(LafHelper.createGradientPaint(color, 0, 0, 0, c.getHeight()/2));           
            }
            else
            {
                g.setColor(color);
            }
			// In left-to-right rows the fill skips leftMargin pixels on the left; in right-to-left
			// rows it stops that far short of the right edge.
			if (c.getComponentOrientation().isLeftToRight())
				g.fillRect(leftMargin, 0, c.getWidth()-1-leftMargin, c.getHeight()-1);
			else
				g.fillRect(0, 0, c.getWidth()-1-leftMargin, c.getHeight()-1);
        }
        
        if (isActive && (selected || hovered))
        {
            // Hover-only rows use the hover border. Selected rows that are not hovered, in an
            // autoscrolling EnhancedTree, use the second selection border. A missing color falls
            // back to a darker background.
            Color color = UIManager.getColor("Tree.selectionBorderColor");
            if (!selected) {
                color = UIManager.getColor("Tree.hoverBorderColor");
            }
            else if (!hovered && tree instanceof EnhancedTree && ((EnhancedTree)tree).canAutoscroll()) {
                color = UIManager.getColor("Tree.selectionBorderColor2");
            }
            if (color == null)
                color = c.getBackground().darker();
            
            g.setColor(color);
			g.drawRoundRect(0, 0, c.getWidth()-1, c.getHeight()-1, 4, 4);
            
        }
        else if (focused)
        {
            Object drawsFocusBorderAroundIcon = UIManager.get("Tree.drawsFocusBorderAroundIcon");
            // Some looks and feels draw the focus border around the icon as well, so it then
            // starts at the left edge.
            if (drawsFocusBorderAroundIcon != null && ((Boolean)drawsFocusBorderAroundIcon).booleanValue())
                leftMargin = 0;
            if (c.getComponentOrientation().isLeftToRight())
                paintFocusRect(g, c, leftMargin, 0, c.getWidth()-leftMargin, c.getHeight(), selected);
            else
                paintFocusRect(g, c, 0, 0, c.getWidth()-leftMargin, c.getHeight(), selected);
        }
    }
    
    /**
     * Cache of the last background and its inverted color, shared by all renderers and checked by
     * reference, so a new Color object causes a recompute.
     */
    private static Color lastBackground;
    private static Color dashedColor;
    
    private static void paintFocusRect(Graphics g, JComponent c, int x, int y, int w, int h, boolean selected){
        Color color = UIManager.getColor("Tree.selectionBorderColor");            
        Object useDashedFocusBorder = UIManager.get("Tree.drawDashedFocusIndicator");

        boolean dashed = useDashedFocusBorder != null && ((Boolean)useDashedFocusBorder).booleanValue();
        
        // The solid border is drawn when a selection border color exists and the row is either
        // selected or not using a dashed indicator.
        if (color != null && (selected || dashed == false)) 
        {
            g.setColor(color);
            g.drawRect(x, y, w-1, h-1);
        }
        
        if (dashed) {
            Color background = c.getBackground();
            if (lastBackground != background){
                lastBackground = background;
                // Inverts the RGB bits. The int Color constructor keeps only the low 24 bits and
                // makes the color opaque, so white gives black.
                dashedColor = new Color(~background.getRGB());
            }
            g.setColor(dashedColor);
            BasicGraphicsUtils.drawDashedRect(g, x, y, w, h);
        }
    }
}
