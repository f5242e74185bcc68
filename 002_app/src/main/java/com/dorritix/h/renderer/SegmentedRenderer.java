/*
 * Renders a list cell as a row of SegmentLabels laid out left to right with BoxLayout. Every
 * segment but the last can have a fixed character width, and the last always takes the remaining
 * space. A ListItem[] value styles each segment from its item, and any other non-null value is
 * taken as a String and split at splitIndex across the first two segments. The same panel is
 * returned for every cell, so each call sets the text, colors and opacity again.
 */
package com.dorritix.h.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class SegmentedRenderer extends ShrinkableText implements ListCellRenderer{
    public static final int INDENT_WIDTH = 16;
    
    private int splitIndex = 0;
    private SegmentLabel[] parts;
    private Color defaultForeground;
    
    /**
     * Indexed by indent level: level 0 pads 1 pixel and level 1 pads 16 on the leading side, while
     * deeper levels build their border when needed.
     */
    private Border[] leftBorders = { BorderFactory.createEmptyBorder(1, 1, 1, 1),
                                     BorderFactory.createEmptyBorder(1, 16, 1, 1) };
    private Border[] rightBorders = { BorderFactory.createEmptyBorder(1, 1, 1, 1),
                                      BorderFactory.createEmptyBorder(1, 1, 1, 16) };
    
    private JList list;
    
    /**
     * count must be at least 1. When indices is given, it supplies the character width of each
     * segment before the last.
     */
    public SegmentedRenderer(int count, int[] indices) {
        super(false, false);
        parts = new SegmentLabel[count];
        int i = 0;
        for (; i < parts.length - 1; i++) {
            if (indices == null)
                parts[i] = new SegmentLabel(this);
        	else
        	    parts[i] = new SegmentLabel(this, indices[i]);
        }        	
    	parts[i] = new SegmentLabel(this, -1);
        
        initLayout();
    }
    
    /**
     * Builds two segments: the first fixed at splitIndex characters and the second taking the
     * rest.
     */
    public SegmentedRenderer(int splitIndex){
        super(false, false);
        this.splitIndex = splitIndex;
        parts = new SegmentLabel[2];
        parts[0] = new SegmentLabel(this, splitIndex);
        parts[1] = new SegmentLabel(this, -1);
        parts[0].setBorder(leftBorders[0]);
        parts[1].setBorder(leftBorders[0]);
        initLayout();
    }

    private void initLayout() {
        // Captured before any styling and used later as the unselected color of the second segment
        // in the String case.
        defaultForeground = parts[0].getForeground();
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        for (int i = 0; i < parts.length; i++) {
            add(parts[i]);
        }
    }
    
    public JList getList() {
        return list;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        this.list = list;
    	
    	if (value == null) {
            // empty row
            for (int i = 0; i < parts.length; i++) {
                parts[i].setText("");
            }
        }
    	else if (value instanceof ListItem[]) {
    		// Items map to segments by position, so there must be no more items than segments.
    		ListItem[] items = (ListItem[])value;
    		
        	for (int i = 0; i < items.length; i++) {
        	    
        	    Color fg = items[i].getForeground();
        	    
	        	// The first item decides whether the whole row looks selected. Index -1, the combo
	        	// box display area, is never drawn as selected.
	        	if (isSelected && index >= 0 && items[0].isShowSelection()) {
	        		if (fg == null)
	        			fg = list.getSelectionForeground();
	        		parts[i].setOpaque(true);
	        		parts[i].setBackground(list.getSelectionBackground());
	        	}
	        	else {
	        	    if (fg == null)
	        			fg = list.getForeground();
	        		Color bg = items[i].getBackground();
	        		parts[i].setOpaque(bg != null);
	        		parts[i].setBackground(bg);
	        	}
	        	
	        	parts[i].setIcon(items[i].getIcon());
	        	
	            parts[i].setForeground(fg);
	        	
	        	parts[i].setFont(items[i].getFont() == null ? list.getFont() : items[i].getFont());
	        	
	            parts[i].setText(items[i].toString());
	            
	            int indent = 0;
	            // Indentation applies only to rows inside the list, not to the index -1 display
	            // area.
	            if (index >= 0)
	            {
	                indent = items[i].getIndent();
	            }
	            
	            Border emptyBorder;
	            // In right-to-left orientation the padding goes on the right. For example, indent
	            // 3 gives a 48-pixel pad.
	            if (getComponentOrientation().isLeftToRight())
	                emptyBorder = indent < leftBorders.length ? leftBorders[indent] : BorderFactory.createEmptyBorder(1, 16 * indent, 1, 1);
	            else  
                    emptyBorder = indent < rightBorders.length ? rightBorders[indent] : BorderFactory.createEmptyBorder(1, 1, 1, 16 * indent);

	            parts[i].setBorder(emptyBorder);           
        	}
        }
    	else {
	        if (isSelected) {
	            parts[0].setOpaque(true);
	            parts[0].setForeground(list.getSelectionForeground());
	            parts[0].setBackground(list.getSelectionBackground());
	            parts[1].setOpaque(true);
	            parts[1].setForeground(list.getSelectionForeground());
	            parts[1].setBackground(list.getSelectionBackground());
	        }
	        else {
	            parts[0].setOpaque(false);
	            parts[0].setForeground(list.getForeground());
	            parts[1].setOpaque(false);
	            parts[1].setForeground(defaultForeground);
	        }
	
	        int splitIndex = this.splitIndex;
           
            // Clamps the split to the text length so substring cannot throw. For example,
            // splitIndex 4 with "ab" puts "ab" in the first segment and "" in the second.
            if (splitIndex > ((String)value).length())
                splitIndex = ((String)value).length();
            
            String str = ((String)value).substring(0, splitIndex);
            parts[0].setFont(list.getFont());
            parts[0].setText(str);
            str = ((String)value).substring(splitIndex);
            parts[1].setFont(list.getFont());
            parts[1].setText(str);
	    }
        return this;
    }
    
    public void setBounds(int x, int y, int width, int height) {
        // Lays the segments out again straight away for the new size.
        super.setBounds(x, y, width, height);
        validate();
    }

}
