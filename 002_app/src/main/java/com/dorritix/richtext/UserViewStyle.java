/*
 * Names the busy-indicator styles that BusyOverlay.create passes to IndicatorFactory.
 */
package com.dorritix.richtext;

public enum UserViewStyle
{
    LABEL, ROTATINGBARS, ROTATINGBARSNOCAPTUREEVENTS;
}
