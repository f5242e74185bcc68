/*
 * Changes the left indent of the current paragraph in steps of 30. actionPerformed copies the
 * paragraph attributes and parses CSS margin-left after removing each character that is not a
 * digit, '.' or '-'. It adds or subtracts 30 for indent or deindent, ignoring case, and clamps the
 * result at 0. margin-left is then replaced by StyleConstants.LeftIndent, or only removed when
 * deindenting to 0, and the copied set is applied with replace so other settings survive.
 */
package com.dorritix.editor.html;

import com.dorritix.ui.RichTextEditor;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;

/**
 * StyledTextAction allowing to change an elements 'margin-Left' style attribute.
 */
public class IndentAction extends StyledEditorKit.StyledTextAction {
  private RichTextEditor pane;
  private String direction;
  /**
   * Both fields are reassigned on each run before they are used, so they hold only the last run's
   * values.
   */
  private java.lang.Float marginLeft = null;
  private int leftIndent = 0;

  /**
   * direction is also the action's name; values other than indent and deindent make the action do
   * nothing.
   */
  public IndentAction(RichTextEditor a_pane, String a_direction) {
    super(a_direction);
    pane=a_pane;
    direction=a_direction;
  }

  /**
   * The operation to perform when this action is triggered.
   *
   * @param event the action event
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (!isEnabled())
      return;
    JEditorPane editor = getEditor(event);
    if(editor != null)
    {
      pane.getCaretPosition();
      MutableAttributeSet sasCurrent = new SimpleAttributeSet(
          pane.getParagraphAttributes());
      String marginLeftValue="";
      marginLeft=null;
      if (sasCurrent.getAttribute(CSS.Attribute.MARGIN_LEFT) != null)  {
        marginLeftValue=sasCurrent.getAttribute(CSS.Attribute.MARGIN_LEFT).toString();
        // Any unit suffix such as px or pt is dropped so the margin text parses as a plain float.
        marginLeftValue=marginLeftValue.replaceAll("[^0-9.\\-]", "");
        marginLeft = new java.lang.Float(marginLeftValue);
      }
      if (direction.equalsIgnoreCase("deindent")) {
        if (marginLeft != null) {
          // Example: 45px parses as 45 and becomes an indent of 15, while 20pt gives -10, which is
          // clamped to 0 and removes the margin. With no margin-left, deindent changes nothing.
          leftIndent = marginLeft.intValue()-30;

          marginLeft = new java.lang.Float(leftIndent);
          if (leftIndent < 0) {
            leftIndent = 0;
            marginLeft = new java.lang.Float(leftIndent);
          }
          if (leftIndent == 0) {
            sasCurrent.removeAttribute(CSS.Attribute.MARGIN_LEFT);
            setParagraphAttributes (editor, sasCurrent, true);
          } else {
            sasCurrent.removeAttribute(CSS.Attribute.MARGIN_LEFT);
            sasCurrent.addAttribute(StyleConstants.LeftIndent, new java.lang.Float(leftIndent));
            setParagraphAttributes (editor, sasCurrent, true);
          }

        }
        editor.repaint();
      } else if (direction.equalsIgnoreCase("indent")) {
        if (marginLeft == null) {
          leftIndent = 30;
        } else {

          leftIndent = marginLeft.intValue()+30;
          marginLeft = new java.lang.Float(leftIndent);
        }
        if (leftIndent < 0) {
          leftIndent = 0;
          marginLeft = new java.lang.Float(leftIndent);
        }
        sasCurrent.removeAttribute(CSS.Attribute.MARGIN_LEFT);
        sasCurrent.addAttribute(StyleConstants.LeftIndent, new java.lang.Float(leftIndent));
        setParagraphAttributes (editor, sasCurrent, true);
        editor.repaint();
      }
    }
  }
}
