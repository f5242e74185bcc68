/*
 * Paints a close button, optionally followed by a tab icon, and tracks whether the mouse hovers
 * over that button. The first paint call adopts the painting component as the tabbed pane and
 * registers this object as its mouse and motion listener. Each paint records the button's box in
 * closeBounds, which the mouse handlers test to flip the hover flag and repaint just that box.
 * Callers use isOverClose from their own mouse handling to tell a click on the button from a click
 * on the rest of the tab.
 */
package com.dorritix.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

/**
 * An icon for a tab that combines a close button with an optional tab icon.
 */
public class TabCloseIcon implements MouseListener, MouseMotionListener, Icon
{
    private final Icon           closeIcon;
    private final Icon           tabIcon;
    /**
     * Set on the first paint; the component passed to paintIcon must be a JTabbedPane or the cast
     * fails.
     */
    private       JTabbedPane    tabbedPane = null;
    /**
     * The close icon's area plus 2px padding on each side, in pane coordinates; null until the
     * first paint.
     */
    private transient Rectangle  closeBounds = null;
    private boolean              hovered    = false;
    
    public TabCloseIcon(Icon tabIcon)
    {
        this(new ImageIcon(TabCloseIcon.class.getResource("/Icons/error_co.gif")),
             tabIcon);
    }
    
    public TabCloseIcon(Icon closeIcon, Icon tabIcon)
    {
        this.closeIcon = closeIcon;
        this.tabIcon   = tabIcon;
    }
    
    /**
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    public void paintIcon(Component c , Graphics g , int x , int y)
    {
        // Listeners are registered once per icon, in the same call that first sets closeBounds, so
        // the handlers never see it null.
        if (tabbedPane == null && c != null)
        {
            tabbedPane = ((JTabbedPane)c);
            tabbedPane.addMouseListener(this);
            tabbedPane.addMouseMotionListener(this);
        }
        
        int yOffset = 0;
        
        // Centres the padded close box against a taller tab icon: a 20px tab icon and a 12px close
        // icon give (20-12-4)/2 = 2.
        if (tabIcon != null)
            yOffset = (getIconHeight()-closeIcon.getIconHeight()-4)/2;

        y += yOffset;
        closeBounds = new Rectangle(x, y, closeIcon.getIconWidth()+4, closeIcon.getIconHeight()+4);
        closeIcon.paintIcon(c, g, x+2, y+2);

        // Raised bevel on the border of closeBounds, with white top and left edges and black
        // bottom and right edges.
        if (hovered)
        {
            g.setColor(Color.white);
            g.drawLine(x, y, x+closeIcon.getIconWidth()+4, y);
            g.drawLine(x, y+1, x, y+closeIcon.getIconHeight()+3);
            g.setColor(Color.black);
            g.drawLine(x+1, y+closeIcon.getIconHeight()+4, x+closeIcon.getIconWidth()+3, y+closeIcon.getIconHeight()+4);
            g.drawLine(x+closeIcon.getIconWidth()+4, y+1, x+closeIcon.getIconWidth()+4, y+closeIcon.getIconHeight()+3);
        }
        
        // Restores y so the tab icon lines up with the top of the whole icon, not with the shifted
        // close box.
        y -= yOffset;
        
        // The tab icon starts after the 4px of padded close box plus a 2px gap.
        if (tabIcon != null)
            tabIcon.paintIcon(c, g, x+closeIcon.getIconWidth()+6, y);
    }
    
    /**
     * @see javax.swing.Icon#getIconWidth()
     */
    public int getIconWidth()
    {
        // Adds the close icon, 4px of padding, a 2px gap and 2px of trailing space: a 16px tab
        // icon and a 12px close icon give 36.
        if (tabIcon != null)
            return tabIcon.getIconWidth()+closeIcon.getIconWidth()+8;
        return closeIcon.getIconWidth()+4;
    }
    
    /**
     * @see javax.swing.Icon#getIconHeight()
     */
    public int getIconHeight()
    {
        if (tabIcon != null)
            return Math.max(tabIcon.getIconHeight(), closeIcon.getIconHeight()+4);
        return closeIcon.getIconHeight()+4;
    }
    
    /**
     * Returns true if the mouse is over the close icon.
     * @param mouseEvent
     * @return boolean
     */
    public boolean isOverClose(MouseEvent mouseEvent)
    {
        // Requires the hover flag, so a point inside the box counts only once mouseMoved has
        // marked it as hovered.
        return hovered && closeBounds.contains(mouseEvent.getPoint());
    }
    
    /**
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e)
    {
    }
    
    /**
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e)
    {
    }
    
    /**
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e)
    {
    }
    
    /**
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e)
    {
    }
    
    /**
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e)
    {
        hovered = false;
        // Repaints only the button area, which clears the bevel.
        tabbedPane.repaint(closeBounds);
    }
    
    /**
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent mouseEvent)
    {
        // The XOR is true only when containment differs from the current state, so a repaint
        // happens only on entering or leaving the box.
        if (closeBounds.contains(mouseEvent.getPoint()) ^ hovered)
        {
            hovered = !hovered;
            tabbedPane.repaint(closeBounds);
        }
    }
    
    /**
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e)
    {
    }
}
