/*
 * Supplies one shared TreeCellLabel for every tree cell and resets its text, colors, font, icon
 * and state flags on each call before returning it. Node values are first unwrapped:
 * DefaultMutableTreeNode to its user object unless it styles itself, ChildTreeNode to its value.
 * They are then styled by kind: TreeNodeAppearance values style themselves, ListItem and
 * ChildTreeNode values get hover- and table-aware colors with the look-and-feel folder icons, and
 * anything else gets defaultForeground. setTable switches the label into indented, full-width mode
 * for use inside a table. The static paintSelection and paintFocusBorder are called by the label
 * while it paints.
 */
package com.dorritix.columns.model;

import com.dorritix.ui.CustomTree;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table.model.ChildTreeNode;
import com.dorritix.table.model.CustomCellValue;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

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

/**
 * Renderer components for tree nodes that use custom node classes to provide their appearance.
 * 
 */
public class TreeCellRendererBase implements TreeCellRenderer {

    /**
     * Text color for values of no recognised kind.
     */
    protected Color defaultForeground        = new Color(0x666699);

    /** Icon to use for closed nodes */
    private Icon    closedIcon;

    /** Icon to use for open nodes */
    private Icon    openIcon;

    /**
     * Non-null only after setTable; it then decides selection foreground keys and stops ListItem
     * and ChildTreeNode cells from painting as selected.
     */
    private JTable  table;

    /**
     * The same label is returned for every cell, so callers must not hold on to it past the next
     * call.
     */
    private final TreeCellLabel rendererLabel;

    /** Should the default color be applied to labels? */
    public boolean              forceForeground = false;

    /**
     * Static cache shared by all instances so the inverted dashed color is only rebuilt when the
     * background color object changes.
     */
    private static Color        lastBackground;
    private static Color        dashedColor;

    public TreeCellRendererBase() {
        this.rendererLabel = new TreeCellLabel();
        loadIcons();
    }

    /**
     * Refresh renderer when the L&F changes.
     */
    public void refresh() {
        if (rendererLabel == null) {
            return;
        }
        // updateUI reinstalls BasicLabelUI on the label, and the folder icons are reread because
        // the new look and feel may supply different ones.
        rendererLabel.updateUI();
        loadIcons();
    }

    public TreeCellLabel getRendererLabel() {
        return rendererLabel;
    }

    private void loadIcons() {
        closedIcon = UIManager.getIcon("Tree.closedIcon");
        openIcon = UIManager.getIcon("Tree.openIcon");
    }

    public void setTable(JTable t) {
        this.table = t;
        // Table mode turns on indenting and full-width sizing, and nothing here turns them off
        // again.
        rendererLabel.indentEnabled = true;
        rendererLabel.fullWidth = true;
    }

    private int getNodeLevel(Object value) {
        if (!rendererLabel.indentEnabled) {
            return 0;
        }

        if (value instanceof DefaultMutableTreeNode) {
            return ((DefaultMutableTreeNode)value).getLevel();
        }
        if (value instanceof ChildTreeNode || value instanceof CustomCellValue) {
            // Example: a CustomCellValue whose parent chain is A then B then none returns 3, one
            // per value in the chain including itself.
            int level = 1;
            CustomCellValue val;
            if (value instanceof CustomCellValue) {
                val = (CustomCellValue)value;
            } else {
                val = ((ChildTreeNode)value).getParentValue();
                // A ChildTreeNode without a parent value sits at level 0; with a parent P that has
                // no parent of its own, it is at level 1.
                if (val == null) {
                    return 0;
                }
            }
            do {
                val = val.getParentValue();
                if (val != null) {
                    level++;
                }
            } while (val != null);

            return level;
        }

        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
            boolean isExpanded, boolean leaf, int row, boolean hasFocus) {
        rendererLabel.tree = tree;
        Object nodeValue = value;
        // TreeNodeAppearance nodes are kept whole so they can style themselves; other
        // DefaultMutableTreeNode instances are replaced by their user object.
        if (!(nodeValue instanceof TreeNodeAppearance) && nodeValue instanceof DefaultMutableTreeNode) {
            nodeValue = ((DefaultMutableTreeNode)nodeValue).getUserObject();
        } else if (nodeValue instanceof ChildTreeNode) {
            nodeValue = ((ChildTreeNode)nodeValue).getValue();
        }
        rendererLabel.selected = isSelected;
        rendererLabel.focused = hasFocus;
        rendererLabel.rowHighlighted = (tree instanceof CustomTree && ((CustomTree)tree)
                .isHoverRow(row));
        rendererLabel.dropLineVisible = tree instanceof CustomTree && ((CustomTree)tree).shouldPaintHighlight();
        // The level is taken from the original value, not the unwrapped one, because the
        // DefaultMutableTreeNode and ChildTreeNode checks need the node itself.
        rendererLabel.level = getNodeLevel(value);

        String labelText = null;
        if (nodeValue instanceof Boolean) {
            // A Boolean value shows the localized loading text instead of its own value.
            labelText = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Retrieving_data...");
        } else if (nodeValue instanceof TreeNodeAppearance) {
            labelText = ((TreeNodeAppearance)nodeValue).getLabel(tree, isSelected);
        } else if (nodeValue != null) {
            labelText = nodeValue.toString();
        }
        if (labelText == null || labelText.length() == 0) {
            labelText = " "; // don't let label have no lines if empty string
        }
        rendererLabel.setText(labelText);

        if (nodeValue instanceof TreeNodeAppearance) {
            TreeNodeAppearance appearance = (TreeNodeAppearance)nodeValue;
            if (isSelected) {
                rendererLabel.setForeground(UIManager.getColor("Tree.selectionForeground"));
            } else {

                // forceForeground makes the node's own text color give way to the tree's
                // foreground.
                rendererLabel
                        .setForeground(!forceForeground && appearance.getTextColor() != null ? appearance
                                .getTextColor() : tree.getForeground());
            }

            rendererLabel.setEnabled(tree.isEnabled());
            rendererLabel.setFont(appearance.getFont() != null ? appearance.getFont() : tree.getFont());
            if (isExpanded) {
                rendererLabel.setIcon(appearance.getOpenIcon());
            } else {
                rendererLabel.setIcon(appearance.getClosedIcon());
            }
        } else if (nodeValue instanceof ListItem) {
            ListItem item = (ListItem)nodeValue;
            boolean showSelection = rendererLabel.rowHighlighted;
            // Inside a table, hover comes from the table row rather than the tree.
            if (table instanceof EnhancedTable) {
                showSelection = ((EnhancedTable)table).isHoverRow(row);
            }
            if (showSelection) {
                // Hover only counts as shown selection under the XP theme.
                showSelection = SwingHelper.isXpThemeActive();
            }

            // Reads as (not selected and not hovered) or disabled style, since && binds tighter
            // than ||.
            if (!isSelected && !showSelection || item.style != null && !item.style.isEnabled()) {
                rendererLabel
                        .setForeground(!forceForeground && item.getBackground() != null ? item
                                .getBackground() : tree.getForeground());
            } else if (!showSelection && table instanceof EnhancedTable
                    && ((EnhancedTable)table).isHoverVisible()) {
                // A selected row in a table that shows hover, while this row is not hovered, gets
                // black text.
                rendererLabel.setForeground(Color.BLACK);
            } else {
                rendererLabel.setForeground(table != null ? UIManager
                        .getColor("Table.selectionForeground") : UIManager
                        .getColor("Tree.selectionForeground"));
            }

            rendererLabel.setFont(tree.getFont());

            // Items with their own icon or a style, and leaves that are not CustomCellValue, show
            // the item's icon even if it is null; the rest get folder icons.
            if (item.getIcon() != null || item.style != null
                    || leaf && !(nodeValue instanceof CustomCellValue)) {
                rendererLabel.setIcon(item.getIcon());
            } else if (isExpanded) {
                rendererLabel.setIcon(openIcon);
            } else {
                rendererLabel.setIcon(closedIcon);
            }

            if (table != null) {
                // In table mode the selected flag is cleared, so paintSelection does not fill the
                // cell and the background stays the tree's.
                rendererLabel.selected = false;
            }
        } else if (value instanceof ChildTreeNode) {
            boolean showSelection = rendererLabel.rowHighlighted;
            if (table instanceof EnhancedTable) {
                showSelection = ((EnhancedTable)table).isHoverRow(row);
            }
            if (showSelection) {
                showSelection = SwingHelper.isXpThemeActive();
            }

            if (isSelected && !showSelection && table instanceof EnhancedTable
                    && ((EnhancedTable)table).isHoverVisible()) {
                rendererLabel.setForeground(Color.BLACK);
            } else {
                rendererLabel.setForeground(isSelected || showSelection ? UIManager
                        .getColor("Tree.selectionForeground") : tree.getForeground());
            }
            rendererLabel.setFont(tree.getFont());

            if (leaf) {
                rendererLabel.setIcon(null);
            } else if (isExpanded) {
                rendererLabel.setIcon(openIcon);
            } else {
                rendererLabel.setIcon(closedIcon);
            }

            if (table != null) {
                rendererLabel.selected = false;
            }
        } else {
            rendererLabel.setFont(tree.getFont());
            rendererLabel.setForeground(defaultForeground);
            rendererLabel.setIcon(null);
        }

        // Uses the selected flag after any table-mode reset, so table cells keep the tree
        // background.
        rendererLabel.setBackground(rendererLabel.selected ? UIManager
                .getColor("Tree.selectionBackground") : tree.getBackground());
        return rendererLabel;
    }

    /**
     * Paint the background of a cell to indicate selection.
     * @param g
     * @param rendererLabel
     * @param c
     * @param indent Amount to indent selection.
     * @param selected
     * @param hasFocus
     */
    public static void paintSelection(Graphics g, JComponent c, JLabel rendererLabel, JTree tree,
            int indent, boolean selected, boolean hasFocus, boolean rowHighlighted,
            boolean paintGradient) {
        // The fill happens for a selected row in a non-native look, or for a hovered row under the
        // XP theme.
        boolean xpThemeOn = SwingHelper.isXpThemeActive();

        if (selected && !LookUtils.isNativeLook() || rowHighlighted && xpThemeOn) {
            Color bgColor = c.getBackground();
            // Hover colors take precedence, with a separate color when the row is also selected.
            if (rowHighlighted && xpThemeOn) {
                bgColor = UIManager.getColor("Tree.hoverBackground");
                if (selected) {
                    bgColor = UIManager.getColor("Tree.selectionHoverBackground");
                }
            } else if (tree instanceof CustomTree && ((CustomTree)tree).isFocusIndicatorVisible()) {
                // When the tree shows its focus indicator, an alternate selection color is used
                // and the text is forced to black.
                bgColor = UIManager.getColor("Tree.selectionBackground2");
                rendererLabel.setForeground(Color.BLACK);
            }
            if (bgColor == null) {
                // Fallback when the look and feel does not define the chosen key.
                bgColor = SwingHelper.getButtonBackground();
            }
            // The renderer passes dropLineVisible here; the gradient runs from the top down to
            // half the cell height.
            if (paintGradient) {
                ((Graphics2D)g).setPaint(SwingHelper.createGradientPaint(bgColor, 0, 0, 0,
                        c.getHeight() / 2));
            } else {
                g.setColor(bgColor);
            }

            // Example with width 100 and indent 20: left-to-right fills from x 20 with width 79,
            // right-to-left fills from x 0 with width 79, leaving the indent on the icon side.
            if (c.getComponentOrientation().isLeftToRight()) {
                g.fillRect(indent, 0, c.getWidth() - 1 - indent, c.getHeight() - 1);
            } else {
                g.fillRect(0, 0, c.getWidth() - 1 - indent, c.getHeight() - 1);
            }
        }

        // Under the XP theme, selected or hovered rows get a border instead of a focus rectangle.
        if (xpThemeOn && (selected || rowHighlighted)) {
            Color sc = UIManager.getColor("Tree.selectionBorderColor");
            if (!selected) {
                sc = UIManager.getColor("Tree.hoverBorderColor");
            } else if (!rowHighlighted && tree instanceof CustomTree
                    && ((CustomTree)tree).isFocusIndicatorVisible()) {
                sc = UIManager.getColor("Tree.selectionBorderColor2");
            }
            if (sc == null) {
                // Fallback when the look and feel gives no border color.
                sc = c.getBackground().darker();
            }
            g.setColor(sc);
            if (SystemUtils.isWindows()) {
                g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
            } else {
                g.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 4, 4);
            }
        } else if (hasFocus) {
            Object oldFocusFlag = UIManager.get("Tree.drawsFocusBorderAroundIcon");
            if (oldFocusFlag != null && ((Boolean)oldFocusFlag).booleanValue()) {
                // When the look and feel draws focus around the icon too, the border starts at the
                // cell edge.
                indent = 0;
            }
            if (c.getComponentOrientation().isLeftToRight()) {
                paintFocusBorder(g, c, indent, 0, c.getWidth() - indent, c.getHeight(), selected);
            } else {
                paintFocusBorder(g, c, 0, 0, c.getWidth() - indent, c.getHeight(), selected);
            }
        }
    }

    private static void paintFocusBorder(Graphics g, JComponent c, int x, int y, int w, int h,
            boolean selected) {
        Color color = UIManager.getColor("Tree.selectionBorderColor");
        Object dashedDefault = UIManager.get("Tree.drawDashedFocusIndicator");
        boolean dashed = dashedDefault != null && ((Boolean)dashedDefault).booleanValue();
        // The solid border is drawn when a color exists and the row is selected or the indicator
        // is not dashed, so a selected dashed row gets both.
        if (color != null && (selected || !dashed)) {
            g.setColor(color);
            g.drawRect(x, y, w - 1, h - 1);
        }
        if (dashed) {
            Color bg = c.getBackground();
            if (lastBackground != bg) {
                lastBackground = bg;
                // Inverts each RGB channel of the background with full alpha, so a white
                // background gives a black dashed line.
                dashedColor = new Color(~bg.getRGB());
            }
            g.setColor(dashedColor);
            BasicGraphicsUtils.drawDashedRect(g, x, y, w, h);
        }
    }
}
