package com.dorritix.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The length-limited document that caps text fields (names, codes, folder titles) at their
 * database column width.
 */
public class LengthLimitedDocumentTest {

  @Test
  public void refusesAnInsertThatPassesTheLimit() throws Exception {
    JTextField field = new JTextField();
    field.setDocument(new LengthLimitedDocument(5, false));
    field.setText("abc");
    field.getDocument().insertString(3, "def", null);
    assertEquals("abc", field.getText());
    field.getDocument().insertString(3, "de", null);
    assertEquals("abcde", field.getText());
    field.getDocument().insertString(0, "x", null);
    assertEquals("abcde", field.getText());
  }

  @Test
  public void truncatingDocumentKeepsWhatFits() throws Exception {
    JTextField field = new JTextField();
    field.setDocument(new LengthLimitedDocument(4, true));
    field.setText("abcdefgh");
    assertEquals("abcd", field.getText());
    field.getDocument().remove(1, 2);
    field.getDocument().insertString(1, "XYZ", null);
    assertEquals("aXYd", field.getText());
  }

  @Test
  public void replacingTheTextChecksTheNewLengthOnly() {
    JTextField field = new JTextField();
    field.setDocument(new LengthLimitedDocument(3, false));
    field.setText("abc");
    field.setText("xyz");
    assertEquals("xyz", field.getText());
    field.setText("wxyz");
    assertEquals("", field.getText());
  }
}
