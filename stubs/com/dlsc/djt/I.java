package com.dlsc.djt;

import java.util.Locale;

/**
 * Stand-in for the DLSC date/time component library's settings class (com.dlsc.djt.I, an
 * obfuscated commercial library that is not on Maven Central). Only the call the project makes is
 * kept: a(Locale) sets the locale the library's components format dates in.
 */
public final class I {

  private static Locale locale = Locale.getDefault();

  private I() {
  }

  public static void a(Locale newLocale) {
    locale = newLocale != null ? newLocale : Locale.getDefault();
  }
}
