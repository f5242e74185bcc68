package com.dlsc.djt.b;

/**
 * Stand-in for the DLSC date/time components (obfuscated commercial library, not on Maven Central):
 * a cell editor that is bound to one column of an item and hands back its edited value.
 */
public interface j_2 {

  void a(k_2 item, int column, Object value);

  Object a();
}
