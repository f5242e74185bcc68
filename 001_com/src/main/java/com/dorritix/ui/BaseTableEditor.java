package com.dorritix.ui;

import com.dorritix.richtext.CalendarField2;

/**
 * The 001 name of richtext.CalendarField2 (a date field with a calendar popup).
 */
public class BaseTableEditor extends CalendarField2 {
}
