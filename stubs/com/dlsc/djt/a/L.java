package com.dlsc.djt.a;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Stand-in for the DLSC date/time components (obfuscated commercial library, not on Maven Central):
 * a horizontal day ruler from one date to another, scrolled by a pixel position. Each scale (the
 * current one is {@link #b()}) holds a start, a day width and a step.
 */
public class L extends JComponent {

  private static final long DAY = 24L * 60 * 60 * 1000;

  private final Calendar min;
  private final Calendar max;
  private final Long scale;
  private final Map<Object, int[]> scales = new HashMap<Object, int[]>();
  private Color lineColor = Color.gray;
  private int position;

  public L(Calendar min, Calendar max, long rangeMax) {
    this.min = (Calendar) min.clone();
    this.max = (Calendar) max.clone();
    this.scale = rangeMax;
    scales.put(scale, new int[] {0, 100, 1});
  }

  /** Pixels scrolled per wheel unit. */
  public int a() {
    return Math.max(1, scaleOf(b())[1] / 10);
  }

  /** The current scale. */
  public Object b() {
    return scale;
  }

  public void b(Color lineColor) {
    this.lineColor = lineColor;
    repaint();
  }

  private int[] scaleOf(Object key) {
    int[] values = scales.get(key);
    return values != null ? values : scales.get(scale);
  }

  /** Day width in pixels of a scale. */
  public int a(Object key) {
    return scaleOf(key)[1];
  }

  public int b(Object key) {
    return scaleOf(key)[0];
  }

  public int c(Object key) {
    return scaleOf(key)[2];
  }

  public void a(Object key, int start, int dayWidth, int step) {
    scales.put(key, new int[] {start, dayWidth, step});
    repaint();
  }

  public int n() {
    return position;
  }

  public void e(int position) {
    long days = Math.max(1, (max.getTimeInMillis() - min.getTimeInMillis()) / DAY);
    int width = (int) Math.min(Integer.MAX_VALUE, days * a(b()));
    this.position = Math.max(0, Math.min(position, width - getWidth()));
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(getBackground() != null ? getBackground() : Color.white);
    g.fillRect(0, 0, getWidth(), getHeight());
    int dayWidth = Math.max(1, a(b()));
    int step = Math.max(1, c(b()));
    DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
    Calendar day = (Calendar) min.clone();
    int first = position / dayWidth;
    day.add(Calendar.DAY_OF_MONTH, first);
    for (int x = first * dayWidth - position; x < getWidth() && !day.after(max); x += dayWidth * step) {
      g.setColor(lineColor);
      g.drawLine(x, 0, x, getHeight());
      g.setColor(getForeground());
      g.drawString(format.format(day.getTime()), x + 2, getHeight() - 4);
      day.add(Calendar.DAY_OF_MONTH, step);
    }
  }
}
