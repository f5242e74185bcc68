/*
 * Transparent glass pane shown while middle-button autoscroll runs over a JViewport. It paints a
 * drag icon at the anchor where the middle button was pressed. Every 100 ms it moves the
 * viewport's view by half the pointer's distance from that anchor. While it is up, the global
 * middle-press listener in MiddleDragDispatcher is removed, so a second pane cannot start. The
 * next mouse press on it stops the timer, puts back the glass pane it replaced and adds the
 * listener again.
 */
package app.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

//用于绘制鼠标中键拖动的图标
class DragScrollGlassPane extends JPanel implements ActionListener, SwingConstants,
        MouseInputListener
{
    Component savedGlassPane = null; //原先的GlassPane
    /**
     * Press point in glass pane coordinates; the icon is drawn here and scroll speed is measured
     * from it.
     */
    public Point anchorPoint = null; //初始位置
    private Timer scrollTimer;
    /**
     * Last pointer position from mouseMoved; it starts at the anchor, so nothing scrolls until the
     * mouse moves.
     */
    private Point currentPoint; //当前位置
    private Image icon; //Icon
    private JViewport viewport;

    final MiddleDragDispatcher owner;

    public DragScrollGlassPane( MiddleDragDispatcher owner, Component savedGlassPane, JViewport viewport, Point p )
    {
        super();
        this.owner = owner;
        this.savedGlassPane = savedGlassPane;
        this.viewport = viewport;
        this.currentPoint = p;
        anchorPoint = p;
        icon = new ImageIcon(getClass().getResource("/Icons/MouseDrag.gif")).getImage();
        setOpaque(false);
        //暂时关闭中键拖拽监听
        MiddleDragDispatcher.getInstance().unregisterListener();
        addMouseListener(this);
        addMouseMotionListener(this);
        // Calls actionPerformed every 100 ms until a press stops it.
        scrollTimer = new Timer(100, this);
        scrollTimer.setRepeats(true);
        scrollTimer.start();
    }

    protected void paintComponent( Graphics g )
    {
        g.drawImage(icon, anchorPoint.x - 15, anchorPoint.y - 15, this);
    }

    public void actionPerformed( ActionEvent ev )
    {
        // Integer halving truncates toward zero. A pointer 40 px right of and 10 px above the
        // anchor moves the view 20 px right and 5 px up per tick, while an offset of 1 px moves
        // nothing.
        int dx = (currentPoint.x - anchorPoint.x) / 2;
        int dy = (currentPoint.y - anchorPoint.y) / 2;
        Point p = viewport.getViewPosition();
        p.translate(dx, dy);
        //限制在视图边界内
        if (p.x < 0)
        {
            p.x = 0;
        }
        else if (p.x >= viewport.getView().getWidth() - viewport.getWidth())
        {
            p.x = viewport.getView().getWidth() - viewport.getWidth();
        }
        if (p.y < 0)
        {
            p.y = 0;
        }
        else if (p.y >= viewport.getView().getHeight() - viewport.getHeight())
        {
            p.y = viewport.getView().getHeight() - viewport.getHeight();
        }
        viewport.setViewPosition(p);
    }

    public void mousePressed( MouseEvent e )
    {
        scrollTimer.stop();
        this.setVisible(false);
        SwingUtilities.getRootPane(this).setGlassPane(savedGlassPane); //恢复原先的GlassPane

        MiddleDragDispatcher.getInstance().registerListener(); //恢复中键拖拽监听

    }

    public void mouseClicked( MouseEvent mouseEvent )
    {
        this.setVisible(false);
        SwingUtilities.getRootPane(this).setGlassPane(savedGlassPane); //恢复原先的GlassPane

        MiddleDragDispatcher.getInstance().registerListener(); //恢复中键拖拽监听

    }

    public void mouseEntered( MouseEvent e ) { } //do nothing

    public void mouseExited( MouseEvent e ) { } //do nothing

    public void mouseReleased( MouseEvent e ) { } //do nothing

    public void mouseDragged( MouseEvent e )
    { } //do nothing

    /**
     * Only plain moves update the target; mouseDragged is empty, so holding a button does not
     * steer the scroll.
     */
    public void mouseMoved( MouseEvent e )
    {
        this.currentPoint = e.getPoint();
    }




}
