/*
 * Extends the f_2 table with drag-to-move rows, wheel scrolling, a fixed height and font, and a
 * compact text form of the selection. Moves are carried out by moveItem. While a move runs, and
 * during b, movingItem and movingParent hold the item and its a() so that code called in between
 * can read them. A drag gesture arms the table through c(true) and may show a ghost image in a
 * glass pane. When c(false) arrives, an animation drives setProgress, and onFinish removes the
 * ghost. dragInProgress, set by moveItem, chooses between scaling and animating the ghost.
 */
package app.ui.grid;

import com.dlsc.djt.b.f_2;
import com.dlsc.djt.b.k_2;
import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.DragGhostWindow;
import com.dorritix.richtext.LafHelper;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.text.DateFormat;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class DraggableRowTable extends f_2 implements InterpolationListener,
                                                        DragGestureListener, MouseMotionListener, MouseWheelListener {

    private int selectedIndex = -1;
    private boolean selectedState;
    private int dragActions = DnDConstants.ACTION_MOVE;
    private DragGhostWindow dragGlassPane;

    private int fixedHeight = 0;
    private Font customFont;
    private boolean dragInProgress = false;

    public DraggableRowTable() {
        super(false);

        f(22);
        d(true);
        e(false);

        addMouseWheelListener(this);
        addMouseMotionListener(this);

        applyComponentOrientation(LocaleUtils.getComponentOrientation());

        DragSource dragSource = DragSource.getDefaultDragSource();
        // Uses move-only drag actions, with this table as the gesture listener.
        dragSource.createDefaultDragGestureRecognizer(this,
                                          dragActions, this);
    }

    @Override
    public final void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);

        if (a() != null) {
            // Orientation is passed on to a_1() only when a() is non-null.
            a_1().applyComponentOrientation(o);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        LafHelper.enableTextAntialiasConditional(g, false);
        super.paintComponent(g);
    }

    @Override
    public void a(DateFormat format) {
        super.a(format);

        com.dlsc.djt.b.a_2[] items = a();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            // Items whose a() is a CalendarCellEditor are told to updateDisplay(false) after the
            // format changes.
            if (items[i].a() instanceof CalendarCellEditor) {
                ((CalendarCellEditor) items[i].a()).updateDisplay(false);
            }
        }
    }

    public int getPressedIndex() {
        return selectedIndex;
    }

    public boolean isSelectedState() {
        return selectedState;
    }

    public int countChecked() {
        int count = 0;
        k_2[] items = a();
        if (items == null) {
            return 0;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].f()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the pressed index saved by the a(item, doSelect) override. selectFirst needs a
     * non-empty a(), and a stored index needs a() to contain it.
     */
    public void reapplySelection(boolean selectFirst) {
        com.dlsc.djt.b.a_2[] items = a();

        if (getPressedIndex() != -1) {
            a(items[getPressedIndex()], isSelectedState());
        } else if (selectFirst) {
            a(items[0], true);
        } else {
            repaint();
        }
    }

    /**
     * The format is "pressed,state,index,value,...". For example, "2,1,0,40,2,75" clears every
     * item, sets items 0 and 2 with b(40) and b(75), and because 2 is the pressed index, selects
     * item 2 with state true. Index entries that fail to parse become 0, and values that fail to
     * parse become 50. The pairs after the first two entries must be complete.
     */
    public void restoreState(String state) {

        if (state == null || state.length() == 0) {
            return;
        }

        String[] arr = StringUtils.split(state, ',');

        com.dlsc.djt.b.a_2[] items = a();

        for (int i = 0; i < items.length; i++) {
            items[i].a(false);
        }

        int pressedIndex = NumberUtils.parseIntOrDefault(arr[0], 0);

        // 2 because the first param is selectedIndex
        // and the second one is selected state

        for (int i = 2; i < arr.length; i += 2) {
            int pos = NumberUtils.parseIntOrDefault(arr[i], 0);
            items[pos].a(true);
            items[pos].b(NumberUtils.parseIntOrDefault(arr[i + 1], 50));

            // The pressed item is restored only if its index appears among the pairs.
            if (pos == pressedIndex) {
                a(items[pos], arr[1].charAt(0) == '1');
            }
        }
    }

    public String saveState() {
        StringBuilder sb = new StringBuilder();
        // An index of -1, meaning no press has been recorded, is written out as "-1".
        sb.append(getPressedIndex()).append(',');
        sb.append(isSelectedState() ? '1' : '0');

        com.dlsc.djt.b.a_2[] items = a();
        for (int i = 0; i < items.length; i++) {
            if (items[i].a_1()) {
                sb.append(',');
                sb.append(i); // index
                sb.append(',');
                sb.append(items[i].b());
            }
        }

        return sb.toString();
    }

    @Override
    public int getHeight() {
        return fixedHeight != 0 ? fixedHeight : super.getHeight();
    }

    @Override
    public Font getFont() {
        return customFont != null ? customFont : super.getFont();
    }

    public void configureAppearance(int height, Font font, int fontSize) {
        this.fixedHeight = height;
        this.customFont = font;
        // The flag passed to l is true exactly when a custom font is set.
        l(font != null);
    }

    @Override
    public void setCursor(Cursor cursor) {
        // the default cursor is replaced by the inherited one
        if (cursor.getType() == Cursor.DEFAULT_CURSOR) {
            // Component.setCursor(null) makes the component inherit its parent's cursor.
            super.setCursor(null);
        } else {
            super.setCursor(cursor);
        }
    }

    /**
     * Set while an item is being moved
     */

    private k_2 movingItem;
    private k_2 movingParent;

    public k_2 getMovingItem() {
        return movingItem;
    }

    public k_2 getMovingParent() {
        return movingParent;
    }

    @Override
    public void b(boolean fade) {
        k_2[] items = c();

        // If c() gives no items, super.b is not called at all.
        if (items != null && items.length > 0) {
            movingItem = items[0];
            movingParent = items[0].a();

            super.b(fade);

            // Cleared after super.b returns, so the fields are non-null only for the length of
            // that call.
            movingParent = movingItem = null;
        }
    }

    public void moveItem(int from, int to) {

        k_2[] items = a();
        // Incrementing to first means the item is placed relative to the row after to. from is
        // clamped to at least 1, so row 0 is never moved. For example, with 5 items, from 0 and to
        // 7 become rows 1 and 4.
        to++;

        int cFrom = Math.min(items.length - 1, Math.max(1, from));
        int cTo = Math.min(items.length - 1, Math.max(0, to));

        k_2 itemFrom = items[cFrom];
        k_2 itemTo = items[cTo];

        if (itemFrom == itemTo)
            return;

        // Does nothing when itemFrom's a() is already itemTo.
        if (items[cFrom].a() == items[cTo])
            return;

        if (itemTo.b(itemFrom))
            return;

        movingItem = itemFrom;
        movingParent = itemFrom.a();

        if (itemTo.a(itemFrom)) {
            movingParent.a(itemFrom);
            // When the target is d(), the item goes in at position 0 of d(). Otherwise itemTo.c
            // receives it.
            if (itemTo == d()) {
                d().a(itemFrom, 0);
            } else {
                itemTo.c(itemFrom);
            }

            c();
            e();
        } else {
            // When itemTo.a rejects the item, the only feedback is a beep.
            Toolkit.getDefaultToolkit().beep();
        }

        // This is set whether or not the move succeeded, but early returns skip it. It makes
        // setProgress scale the ghost instead of animating it.
        dragInProgress = true;

        movingParent = null;
        movingItem = null;
    }

    @Override
    public void a(com.dlsc.djt.b.a_2 item, boolean doSelect) {
        super.a(item, doSelect);
        // Records the index and state after every selection, which is what saveState and
        // reapplySelection read.
        selectedIndex = a(item);
        selectedState = doSelect;
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // Clamps the target row to the range 0 to g() - 1. For example, f() 2 with -3 units gives
        // 0 and also calls c(0), while f() 8 with 3 units and g() 10 gives 9.
        int newRow = f() + e.getUnitsToScroll();
        if (newRow < 0) {
            c(0);
            newRow = 0;
        } else if (newRow >= g()) {
            newRow = g() - 1;
        }

        d(newRow);
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        Point clickPoint = dge.getDragOrigin();

        Cursor cursor = getCursor();
        // A press on the resize cursor is left alone so it is not treated as a row drag.
        if (cursor != null && cursor.getType() == Cursor.N_RESIZE_CURSOR) {
            return;
        }

        if (g_1() && clickPoint.getX() > k()) {
            // For example, y 50, e() 0, j() 20, i() 15 and f() 2 give 30 / 15 + 2 + 1 = 5. Rows
            // from g() - 1 upward are rejected.
            int index = (clickPoint.y + e() - j())
                / i() + f() + 1;

            if (index < 0 || index >= g() - 1)
                return;

            q();
            a = index;

            b_3 = a * i();
            // The override below resets dragInProgress when c receives true.
            c(true);

            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

            BufferedImage dragImage = createDragImage(a()[a]);
            // createDragImage returns null here, so a ghost appears only when a subclass supplies
            // an image and the frame is a JFrame.
            if (dragImage != null &&
                DialogUtils
                    .getFrameForComponent(this) instanceof JFrame) {
                dragGlassPane = new DragGhostWindow();

                ((JFrame) DialogUtils.getFrameForComponent(
                    this)).setGlassPane(dragGlassPane);
                // This converts clickPoint in place to screen coordinates, which the ghost window
                // is given.
                SwingUtilities.convertPointToScreen(clickPoint, this);

                dragGlassPane.show(dragImage, true,
                                   clickPoint,
                                   new Point(10, 10));
                dragGlassPane.setCursor(
                    Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }

        }
    }

    protected BufferedImage createDragImage(k_2 mNode) {
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Animation

    public void setProgress(float progress) {
        if (dragInProgress) {
            // The ghost size runs from 1 - progress, so a progress of 0.25 gives 0.75.
            // dragGlassPane must be non-null, which holds because the animation starts only when a
            // ghost exists.
            dragGlassPane.setScale(1.0f - progress);
        } else {
            dragGlassPane.animateTo(1.0f - progress);
        }
    }

    public void onStart() {
    }

    public void onFinish() {
        dragGlassPane.dismiss();
        // Clearing the field lets the next c(false) skip the animation when no new ghost has been
        // made.
        dragGlassPane = null;
    }

    @Override
    protected void c(boolean armed) {
        super.c(armed);
        if (armed) {
            dragInProgress = false;
        } else if (dragGlassPane != null) {
            // The animation has length 300, uses this object as its listener and is started only
            // when a ghost window exists.
            SystemUtils.startAnimation(300,
                               InterpolationType.SPLINETYPE1, this, true);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (dragGlassPane != null) {
            // getPoint returns a new Point, so converting it to screen coordinates leaves the
            // event unchanged.
            Point p = e.getPoint();
            SwingUtilities.convertPointToScreen(p, this);
            dragGlassPane.setPosition(p);
        }
    }
}
