package com.dorritix.columns.model;

import javax.swing.JLabel;

/**
 * The text part of a list cell renderer.
 */
public class CellLabel extends JLabel {
}
