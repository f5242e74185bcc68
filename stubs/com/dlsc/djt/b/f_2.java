package com.dlsc.djt.b;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Stand-in for the DLSC date/time components (obfuscated commercial library, not on Maven Central):
 * a grid of {@link k_2} rows under one root. The rows of expanded parents are listed in order; a
 * click left of {@link #k()} toggles a row's check, a click right of it selects the row, and a row
 * armed for dragging ({@link #c(boolean)}) is dropped before the row under the mouse when rows may
 * be dragged ({@link #d(boolean)}). A header band ({@link #a_1()}) sits above the rows.
 */
public class f_2 extends JComponent {

  private static final int HEADER_HEIGHT = 20;
  private static final int CHECK_WIDTH = 18;
  private static final int INDENT = 12;

  /** Index of the row being dragged, -1 when none. */
  protected int a = -1;
  /** Offset in pixels of the row being dragged. */
  protected int b_3;

  private final boolean rootVisible;
  private final k_2 root = new k_2();
  private final Set<a_2> selection = new LinkedHashSet<a_2>();
  private DateFormat format = DateFormat.getDateInstance();
  private int rowHeight = 18;
  private int topRow;
  private int topOffset;
  private final JComponent header = new JPanel();
  private boolean draggable;
  private boolean headerVisible = true;
  private boolean fontRowHeight;
  private boolean armed;

  public f_2(boolean rootVisible) {
    this.rootVisible = rootVisible;
    setLayout(null);
    add(header);
    MouseAdapter mouse = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        int index = rowAt(e.getY());
        if (index < 0) {
          return;
        }
        k_2 row = a()[index];
        if (e.getX() <= k()) {
          row.checked = !row.checked;
          repaint();
        } else {
          q();
          a(row, true);
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (armed) {
          drop(rowAt(e.getY()));
          c(false);
        }
      }
    };
    addMouseListener(mouse);
  }

  private int rowAt(int y) {
    if (y < j()) {
      return -1;
    }
    int index = (y + e() - j()) / i() + f() + (rootVisible ? 0 : 1);
    return index < g() ? index : -1;
  }

  private void drop(int target) {
    k_2[] rows = a();
    if (!draggable || a < 0 || a >= rows.length || target < 0 || target == a) {
      return;
    }
    k_2 moving = rows[a];
    k_2 parent = rows[target].a();
    if (parent != null && parent.a(moving)) {
      parent.a(moving, parent.children.indexOf(rows[target]));
    }
  }

  /** All rows of expanded parents, root first. */
  public k_2[] a() {
    List<k_2> rows = new ArrayList<k_2>();
    collect(root, rows);
    return rows.toArray(new k_2[rows.size()]);
  }

  private static void collect(k_2 row, List<k_2> rows) {
    rows.add(row);
    if (row.a_1()) {
      for (k_2 child : row.children) {
        collect(child, rows);
      }
    }
  }

  public void a(DateFormat format) {
    this.format = format;
    repaint();
  }

  public void a(a_2 item, boolean select) {
    if (select) {
      selection.add(item);
    } else {
      selection.remove(item);
    }
    repaint();
  }

  public int a(a_2 item) {
    k_2[] rows = a();
    for (int i = 0; i < rows.length; i++) {
      if (rows[i] == item) {
        return i;
      }
    }
    return -1;
  }

  /** Moves the selected rows one place up or down among their siblings. */
  public void b(boolean up) {
    for (k_2 row : c()) {
      k_2 parent = row.a();
      if (parent != null) {
        int index = parent.children.indexOf(row) + (up ? -1 : 1);
        if (index >= 0 && index < parent.children.size()) {
          parent.a(row, index);
        }
      }
    }
    repaint();
  }

  /** The selected rows, in row order. */
  public k_2[] c() {
    List<k_2> rows = new ArrayList<k_2>();
    for (k_2 row : a()) {
      if (selection.contains(row)) {
        rows.add(row);
      }
    }
    return rows.toArray(new k_2[rows.size()]);
  }

  public void c(int offset) {
    topOffset = offset;
    repaint();
  }

  /** Arms (true) or ends (false) the drag of row {@link #a}. */
  protected void c(boolean armed) {
    this.armed = armed;
    if (!armed) {
      a = -1;
    }
    repaint();
  }

  public k_2 d() {
    return root;
  }

  public void d(int row) {
    topRow = Math.max(0, row);
    repaint();
  }

  /** Whether rows may be dragged. */
  public void d(boolean draggable) {
    this.draggable = draggable;
  }

  public boolean g_1() {
    return draggable;
  }

  public int e() {
    return topOffset;
  }

  public void e(boolean headerVisible) {
    this.headerVisible = headerVisible;
    header.setVisible(headerVisible);
    revalidate();
    repaint();
  }

  public int f() {
    return topRow;
  }

  public void f(int rowHeight) {
    this.rowHeight = rowHeight;
    repaint();
  }

  /** The header band above the rows. */
  public JComponent a_1() {
    return header;
  }

  @Override
  public void doLayout() {
    header.setBounds(0, 0, getWidth(), j());
  }

  public int g() {
    return a().length;
  }

  public int i() {
    if (fontRowHeight) {
      return Math.max(rowHeight, getFontMetrics(getFont()).getHeight() + 4);
    }
    return rowHeight;
  }

  public int j() {
    return headerVisible ? HEADER_HEIGHT : 0;
  }

  public int k() {
    return CHECK_WIDTH;
  }

  public void l(boolean fontRowHeight) {
    this.fontRowHeight = fontRowHeight;
    repaint();
  }

  /** Clears the selection. */
  public void q() {
    selection.clear();
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(getBackground() != null ? getBackground() : Color.white);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    k_2[] rows = a();
    int height = i();
    int y = j() - e();
    for (int index = f() + (rootVisible ? 0 : 1); index < rows.length && y < getHeight(); index++) {
      k_2 row = rows[index];
      if (selection.contains(row) || (armed && index == a)) {
        g.setColor(Color.lightGray);
        g.fillRect(0, y, getWidth(), height);
      }
      g.setColor(getForeground());
      g.drawRect(3, y + (height - 10) / 2, 10, 10);
      if (row.checked) {
        g.fillRect(5, y + (height - 10) / 2 + 2, 7, 7);
      }
      int depth = 0;
      for (k_2 p = row.a(); p != null; p = p.a()) {
        depth++;
      }
      Object value = row.a(0);
      String text = value instanceof Calendar ? format.format(((Calendar) value).getTime())
          : value != null ? value.toString() : "";
      g.drawString(text, k() + depth * INDENT, y + (height + fm.getAscent() - fm.getDescent()) / 2);
      g.setColor(Color.lightGray);
      g.drawLine(0, y + height - 1, getWidth(), y + height - 1);
      y += height;
    }
  }
}
