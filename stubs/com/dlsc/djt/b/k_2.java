package com.dlsc.djt.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

/**
 * Stand-in for the DLSC date/time components (obfuscated commercial library, not on Maven Central):
 * a row of a {@link f_2} grid, with child rows, a checked flag, values by column and the editors
 * bound to it.
 */
public class k_2 extends a_2 {

  final List<k_2> children = new ArrayList<k_2>();
  boolean checked;
  private final Map<Integer, Object> values = new HashMap<Integer, Object>();
  private final List<b> editors = new ArrayList<b>();

  /** The parent row, or null for the root. */
  @Override
  public k_2 a() {
    return (k_2) owner;
  }

  public boolean f() {
    return checked;
  }

  /** Whether {@code row} may be placed under this row. */
  public boolean a(k_2 row) {
    return row != null && row != this && !b(row);
  }

  /** Whether {@code row} is an ancestor of this row. */
  public boolean b(k_2 row) {
    for (k_2 p = a(); p != null; p = p.a()) {
      if (p == row) {
        return true;
      }
    }
    return false;
  }

  /** Appends {@code row}, taking it from its old parent. */
  public void c(k_2 row) {
    a(row, children.contains(row) ? children.size() - 1 : children.size());
  }

  /** Inserts {@code row} at {@code index}, taking it from its old parent. */
  public void a(k_2 row, int index) {
    if (row.a() != null) {
      row.a().children.remove(row);
    }
    children.add(Math.max(0, Math.min(index, children.size())), row);
    row.owner = this;
  }

  public Object a(int column) {
    return values.get(column);
  }

  public void a(int column, Object value) {
    values.put(column, value);
    ChangeEvent event = new ChangeEvent(this);
    for (b editor : new ArrayList<b>(editors)) {
      editor.stateChanged(event);
    }
  }

  public void b(b editor) {
    editors.add(editor);
  }

  public void c(b editor) {
    editors.remove(editor);
  }
}
