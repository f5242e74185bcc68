package com.dlsc.djt.b;

/**
 * Stand-in for the DLSC date/time components (obfuscated commercial library, not on Maven Central):
 * an entry of a {@link f_2} grid with an owner, an expanded flag and a size.
 */
public class a_2 {

  Object owner;
  private boolean expanded = true;
  private int size = 50;

  /** The entry that holds this one, or null. */
  public Object a() {
    return owner;
  }

  public boolean a_1() {
    return expanded;
  }

  public void a(boolean expanded) {
    this.expanded = expanded;
  }

  public int b() {
    return size;
  }

  public void b(int size) {
    this.size = size;
  }
}
