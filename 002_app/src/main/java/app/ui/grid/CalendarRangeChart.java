/*
 * Adds a wheel handler, a fixed-width option, a font override and a bit-flag test on top of L.
 * configureAppearance switches between two modes: with a font, it saves three values read through
 * a, b and c and replaces them with values scaled by fontSize, and without a font, it passes the
 * saved values back.
 */
package app.ui.grid;

import com.dlsc.djt.a.L;
import com.dorritix.utils.LocaleUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Calendar;

import resources.BundleRegistry;

public class CalendarRangeChart extends L implements MouseWheelListener {

    private int fixedWidth = 0;
    private Font customFont;
    private int alpha = 255;
    private int maxValue = -1;
    private int startValue;
    private int stepValue;

    public CalendarRangeChart(Calendar min, Calendar max,
                             long rangeMax) {
        super(min, max, rangeMax);

        setBackground(Color.white);
        // The darker shade is derived from the white background that was just set. updateUI
        // recomputes it after a look-and-feel update.
        b(getBackground().darker());

        addMouseWheelListener(this);
        applyComponentOrientation(LocaleUtils.getComponentOrientation());
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        repaint();
    }

    protected int getSegmentCount() {
        return BundleRegistry.getEntryCount() + 1;
    }

    protected boolean isFlagSet(int flag) {
        // flag 0 tests bit 64, flag 1 tests bit 32, down to flag 6, which tests bit 1. With the
        // default 255 each of flags 0 to 6 is set. From flag 7 up, 64 >> flag is 0, so the result
        // is false.
        return (alpha & (64 >> flag)) > 0;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        b(getBackground().darker());
    }

    public void configureAppearance(int width, int height, Font font,
                                    int fontSize) {
        this.fixedWidth = width;
        this.customFont = font;

        if (font == null) {
            // Passes back the values saved by the font branch. If no font call came first, it
            // passes the initial startValue 0, maxValue -1 and stepValue 0.
            a(b(),
                                 startValue, maxValue, stepValue);
        } else {
            maxValue
                = a(b());
            startValue
                = b(b());
            stepValue
                = c(b());

            // The third value is scaled by fontSize as a percentage, using integer division. For
            // example, 200 * 150 / 100 gives 300, while 7 * 50 / 100 gives 3.
            a(b(), 0,
                                 maxValue * fontSize / 100, 1000);
        }
    }

    @Override
    public Font getFont() {
        return customFont != null ? customFont : super.getFont();
    }

    @Override
    public int getWidth() {
        // A width of 0 means no fixed width, so the real component width is used.
        return fixedWidth != 0 ? fixedWidth : super.getWidth();
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // Moves n() by the scroll units times a(). For example, 3 units with an a() of 5 passes
        // n() + 15 to e.
        e(n() +
                                                 (e.getUnitsToScroll() *
                                                  a()));
    }
}
