/*
 * Single global listener that turns a middle-button press inside a JViewport into an autoscroll
 * session. The instance is created when the class loads and registers itself with the AWT toolkit
 * under the mouse event mask. A middle press on a component inside a viewport installs a
 * DragScrollGlassPane on that window's root pane. The glass pane then removes and later re-adds
 * this listener through unregisterListener and registerListener.
 */
package app.ui;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

//鼠标中键拖拽管理类
public class MiddleDragDispatcher implements AWTEventListener
{
    private static MiddleDragDispatcher instance = new MiddleDragDispatcher();

    private MiddleDragDispatcher()
    {
        registerListener();
    }

    public static MiddleDragDispatcher getInstance()
    {
        return instance;
    }

    void registerListener()
    {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
    }

    void unregisterListener()
    {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    public void eventDispatched( AWTEvent event )
    {
        // The registration mask limits delivery to mouse events, which this cast depends on.
        MouseEvent mouseEvent = (MouseEvent) event;
        //必须为鼠标中键按下
        boolean mouseFilter =
                SwingUtilities.isMiddleMouseButton(mouseEvent) && mouseEvent.getID() == MouseEvent.MOUSE_PRESSED;
        if (!mouseFilter)
            return;
        //必须包含GlassPane的组件必须是JViewport的子孙控件
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, mouseEvent.getComponent());
        if (viewport ==null)
        {
            return;
        }
        //获得GlassPane
        JRootPane rootPane = SwingUtilities.getRootPane(viewport);
        if (rootPane == null)
            return;
        // The press point is converted into the current glass pane's coordinates, because the new
        // pane takes its place and paints the icon there.
        Point point = SwingUtilities.convertPoint(mouseEvent.getComponent(), mouseEvent.getPoint(), rootPane.getGlassPane());
        // The current glass pane is handed over so it can be restored when scrolling ends.
        DragScrollGlassPane scrollPane = new DragScrollGlassPane(this, rootPane.getGlassPane(), viewport, point);
        rootPane.setGlassPane(scrollPane);
        scrollPane.setVisible(true);
    }
}
