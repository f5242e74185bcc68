/*
 * Label whose font comes from a numeric size level, and whose text and icon can come from a bundle
 * key and an icon reference re-resolved on each updateUI. The level chooses a scale and style for
 * LafHelper.getLabelFont and, in paintComponent, which levels call LafHelper's antialias switch.
 */
package com.dorritix.richtext;

import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToolTip;

public class SizedLabel extends JLabel {

  public final static int SIZE_0 = 0;
  public final static int SIZE_1 = 1;
  public final static int SIZE_2 = 2;
  public final static int SIZE_3 = 3;
  public final static int SIZE_4 = 4;
  public final static int SIZE_5 = 5;
  public final static int SIZE_6 = 6;
  public final static int SIZE_7 = 7;
  public final static int SIZE_8 = 8;
  public final static int SIZE_9 = 9;
  public final static int SIZE_10 = 10;
  public final static int SIZE_11 = 11;
  public final static int SIZE_12 = 12;
  public final static int SIZE_13 = 13;

  private String textKey = null;
  private String bundleName = null;
  private String iconRef;
  private boolean iconSet = false;
  /**
   * Values outside the SIZE_ constants get the default scale sizes[0] and a plain style.
   */
  private int sizeLevel = 0;

  public SizedLabel() {
    this(SIZE_0);
  }

  public SizedLabel(int size) {
    super();
    setSizeLevel(size);
  }

  public void setTextKey(String bundleName, String textKey) {
    this.bundleName = bundleName;
    this.textKey = textKey;
    applyText();
  }

  public JToolTip createToolTip() {
    RichTextToolTip tip = new RichTextToolTip();
    tip.setComponent(this);
    return tip;
  }

  public void setIconRef(String iconRef) {
    this.iconRef = iconRef;
    iconSet = true;
    updateIcon();
  }

  /**
   * Does nothing until setIconRef has been called, so an icon set with setIcon survives updateUI;
   * a null reference then clears the icon.
   */
  public void updateIcon() {
    if (!iconSet) {
      return;
    }

    ImageIcon icon = null;

    if (iconRef != null) {
      icon = IconRegistry.getIcon(iconRef);
    }

    if (icon != getIcon()) {
      setIcon(icon);
    }
  }

  public final void setSizeLevel(int level) {
    this.sizeLevel = level;
    applyFont();
  }

  public int getSizeLevel() {
    return sizeLevel;
  }

  private void applyFont() {
    // SIZE_13 never touches the font and SIZE_0 changes it only on Aqua, to plain at 0.95; every
    // other level scales from the table, whose Aqua entries are smaller.
    if (sizeLevel != SIZE_0 && sizeLevel != SIZE_13) {
      float sizes[] = new float[] {0.9f, 1.0f, 1.2f, 1.4f, 1.4f, 1.5f, 1.6f};

      if (LookUtils.isAqua()) {
        sizes = new float[] {0.85f, 0.9f, 1.1f, 1.3f, 1.3f, 1.4f, 1.5f};
      }

      // SIZE_2, SIZE_8 and SIZE_12 keep sizes[0]; for example SIZE_5 outside Aqua becomes bold at
      // 1.5 and SIZE_7 plain at 1.6.
      float scale = sizes[0];
      int style = Font.PLAIN;

      if (sizeLevel == SIZE_1) {
        scale = sizes[0];
      } else if (sizeLevel == SIZE_3 || sizeLevel == SIZE_4) {
        scale = sizes[1];
      } else if (sizeLevel == SIZE_11) {
        scale = sizes[2];
      } else if (sizeLevel == SIZE_9 || sizeLevel == SIZE_10) {
        scale = sizes[3];
      } else if (sizeLevel == SIZE_6) {
        scale = sizes[4];
      } else if (sizeLevel == SIZE_5) {
        scale = sizes[5];
      } else if (sizeLevel == SIZE_7) {
        scale = sizes[6];
      }

      // SIZE_8 is the only italic level; SIZE_3 and SIZE_10 share the scale of SIZE_4 and SIZE_9
      // but stay plain.
      if (sizeLevel == SIZE_12 || sizeLevel == SIZE_4 ||
          sizeLevel == SIZE_5 || sizeLevel == SIZE_6 ||
          sizeLevel == SIZE_11 || sizeLevel == SIZE_9) {
        style = Font.BOLD;
      } else if (sizeLevel == SIZE_8) {
        style = Font.ITALIC | Font.BOLD;
      }

      setFont(LafHelper.getLabelFont(style, scale));
    } else if (sizeLevel != SIZE_13) {
      if (LookUtils.isAqua()) {
        float scale = 0.95f;
        int style = Font.PLAIN;
        setFont(LafHelper.getLabelFont(style, scale));
      }
    }
  }

  /**
   * Font, localized text and icon are applied again after the new UI is installed, so a
   * look-and-feel or locale change shows.
   */
  public void updateUI() {
    super.updateUI();
    applyFont();
    applyText();
    updateIcon();
  }

  private void applyText() {
    // Without a key, text set through setText is left alone; bundleName is passed as given, null
    // included.
    if (textKey != null) {
      setText(LocaleUtils.getString(bundleName, textKey));
    }
  }

  public void paintComponent(Graphics g) {
    // Levels 0, 5, 6, 7, 9, 10, 11 and 13 pass false to LafHelper.enableTextAntialiasConditional;
    // the rest paint with the Graphics as given.
    if (sizeLevel == SIZE_0 || sizeLevel == SIZE_6 || sizeLevel == SIZE_5) {
      LafHelper.enableTextAntialiasConditional(g, false);
    } else if (sizeLevel == SIZE_7 || sizeLevel == SIZE_11 || sizeLevel == SIZE_9) {
      LafHelper.enableTextAntialiasConditional(g, false);
    } else if (sizeLevel == SIZE_10 || sizeLevel == SIZE_13) {
      LafHelper.enableTextAntialiasConditional(g, false);
    }

    super.paintComponent(g);
  }
}
