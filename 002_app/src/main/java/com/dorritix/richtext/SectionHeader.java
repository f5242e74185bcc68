/*
 * Section title panel: a SizedLabel on the left followed by a horizontal separator filling the
 * rest of the row.
 */
package com.dorritix.richtext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

public class SectionHeader extends LayoutPanel {

  private JLabel titleLabel;
  private JSeparator separator;

  /**
   * The label is built at SIZE_3, then set to SIZE_4 after its colour is taken from the look and
   * feel.
   */
  public SectionHeader() {
    buildLayout();

    titleLabel.setForeground(UIManager.getColor("TitledBorder.titleColor"));
    setTitleSize(SizedLabel.SIZE_4);
  }

  /**
   * Only the label changes; the panel and separator keep their enabled state.
   */
  public void setEnabled(boolean enable) {
    titleLabel.setEnabled(enable);
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
  }

  /**
   * The casts hold because buildLayout, run from the constructor, creates titleLabel as a
   * SizedLabel.
   */
  public void setTitleSize(int size) {
      ((SizedLabel) titleLabel).setSizeLevel(size);
  }

  public int getTitleSize() {
    return ((SizedLabel) titleLabel).getSizeLevel();
  }

  public SizedLabel getTitleLabel() {
    return ((SizedLabel) titleLabel);
  }

  public Icon getTitleIcon() {
    return titleLabel.getIcon();
  }

  public void setTitleIcon(Icon icon) {
    titleLabel.setIcon(icon);
  }

  private void buildLayout() {
    titleLabel = new SizedLabel(SizedLabel.SIZE_3);
    separator = new JSeparator();
    GridBagConstraints gbc;

    setLayout(new GridBagLayout());

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    add(titleLabel, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // Weight 1.0 with horizontal fill gives the separator all extra width; the insets place it 6
    // pixels right of the title and 2 pixels lower.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    gbc.insets = new Insets(2, 6, 0, 0);
    add(separator, gbc);
  }
}
