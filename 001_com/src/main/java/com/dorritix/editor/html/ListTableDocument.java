/*
 * Keeps edits that cross list, quote, div or table boundaries from tearing the HTML structure
 * apart. replace and remove first ask spansBlocks whether the range crosses such a boundary. Plain
 * ranges go straight to HTMLDocument, while crossing ones go to the editor's reflowSelectedList,
 * shrink to clearing table cell contents, or become a caret move. The class also adds attribute
 * replacement and element removal that post change or remove events with undo edits under the
 * write lock, and it reads HTML through DocumentReader.
 */
package com.dorritix.editor.html;

import com.dorritix.ui.RichTextEditor;

import java.net.URL;
import java.util.Enumeration;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

public class ListTableDocument
  extends HTMLDocument
{
  /**
   * Set through setEditor. While it is null, spansBlocks returns false and remove skips its
   * body-start guard, so replace and remove act as in HTMLDocument.
   */
  private RichTextEditor editor;
  
  public ListTableDocument() {}
  
  public ListTableDocument(Content c, StyleSheet styles)
  {
    super(c, styles);
  }
  
  public ListTableDocument(StyleSheet styles)
  {
    super(styles);
  }
  
  public void setEditor(RichTextEditor editor)
  {
    this.editor = editor;
  }
  
  @Override
  public void replace(int offset, int length, String text, AttributeSet attrs)
    throws BadLocationException
  {
    if (!spansBlocks(offset, length))
    {
      super.replace(offset, length, text, attrs);
      return;
    }
    // A cross-block replace with no text only removes the range.
    if ((text == null) || (text.length() == 0)) {
      remove(offset, length);
      return;
    }
    // A non-empty selection that starts at offset is collapsed to offset before the text changes
    // under it.
    if ((this.editor.getSelectionStart() == offset) && 
      (this.editor.getSelectionEnd() != offset)) {
      this.editor.select(offset, offset);
    }
    // Inserting at the end of the range first leaves the offsets of the range to remove unchanged,
    // and the removal goes through the overridden remove so its block handling applies. Example:
    // replacing 4 characters at 10 with "ab" inserts at 14, removes 10..13 and puts the caret at
    // 12.
    insertString(offset + length, text, attrs);
    remove(offset, length);
    this.editor.setCaretPosition(offset + text.length());
  }
  
  // True when the range crosses a list, quote, div or table boundary, or a list item boundary inside one.
  private boolean spansBlocks(int startOffset, int length)
  {
    // Empty ranges and the whole document never count as spanning.
    if ((this.editor == null) || (length == 0) || (
      (startOffset == 0) && (length == getLength()))) {
      return false;
    }
    Element startBlockElement = HtmlUtils.findAncestor(this, startOffset, new HTML.Tag[] { HTML.Tag.UL, 
      HTML.Tag.OL, HTML.Tag.BLOCKQUOTE, HTML.Tag.DIV, HTML.Tag.TABLE });
    
    // Each end is matched to its nearest enclosing list, quote, div or table. Different
    // containers, including one end being outside any of them, mean a boundary is crossed.
    Element endBlockElement = HtmlUtils.findAncestor(this, startOffset + length, new HTML.Tag[] { HTML.Tag.UL, 
      HTML.Tag.OL, HTML.Tag.BLOCKQUOTE, HTML.Tag.DIV, HTML.Tag.TABLE });
    if (startBlockElement != endBlockElement) {
      return true;
    }
    if (startBlockElement != null)
    {
      Element startElement = HtmlUtils.findAncestor(this, startOffset, new HTML.Tag[] { HTML.Tag.LI });
      Element endElement = HtmlUtils.findAncestor(this, startOffset + length, new HTML.Tag[] { HTML.Tag.LI });
      if (startElement != endElement) {
        return true;
      }
      startElement = HtmlUtils.findAncestor(this, startOffset, new HTML.Tag[] { HTML.Tag.TABLE });
      endElement = HtmlUtils.findAncestor(this, startOffset + length, new HTML.Tag[] { HTML.Tag.P });
      if (startElement != endElement) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public void insertString(int offset, String str, AttributeSet a)
    throws BadLocationException
  {
    // Only a string that is exactly one tab is handled: inside a table cell it is dropped, and
    // elsewhere it becomes eight spaces. Text holding tabs among other characters is inserted
    // unchanged.
    if ("\t".equals(str))
    {
      if (HtmlUtils.findAncestorOfTag(this, offset, HTML.Tag.TD) != null) {
        return;
      }
      str = str.replaceAll("\t", "        ");
    }
    super.insertString(offset, str, a);
  }
  
  @Override
  public void remove(int offset, int length)
    throws BadLocationException
  {
    // Removing the whole document is always allowed. Any other removal that starts before the
    // editor's body start offset is silently ignored.
    boolean removeAll = (offset == 0) && (length == getLength());
    if ((!removeAll) && (this.editor != null) && (offset < this.editor.getBodyStartOffset())) {
      return;
    }
    if (!spansBlocks(offset, length))
    {
      super.remove(offset, length);
      return;
    }
    Element startBlockElement = HtmlUtils.findAncestor(this, offset, new HTML.Tag[] { HTML.Tag.UL, 
      HTML.Tag.OL, HTML.Tag.BLOCKQUOTE, HTML.Tag.DIV, HTML.Tag.TABLE });
    
    Element endBlockElement = HtmlUtils.findAncestor(this, offset + length, new HTML.Tag[] { HTML.Tag.UL, 
      HTML.Tag.OL, HTML.Tag.BLOCKQUOTE, HTML.Tag.DIV, HTML.Tag.TABLE });
    if (startBlockElement != endBlockElement)
    {
      // When the range ends inside a table, the part inside the table is removed first through
      // this method so the cell rules apply, and the part before it is removed second; doing the
      // later part first keeps the earlier offsets valid. Example: offset 10, length 8 and a table
      // starting at 15 give consumed 5, remove(15, 3), then super.remove(10, 4), which keeps the
      // character at 14.
      Element endTable = HtmlUtils.findAncestor(this, offset + length, new HTML.Tag[] { HTML.Tag.TABLE });
      if (endTable != null)
      {
        if (length > 1)
        {
          int consumed = endTable.getStartOffset() - offset;
          remove(endTable.getStartOffset(), length - consumed);
          super.remove(offset, consumed - 1);
        }
        else
        {
          // A one-character removal across the table's edge deletes nothing and only moves the
          // caret.
          this.editor.setCaretPosition(offset);
        }
        return;
      }
      // Crossings that do not end in a table are left to the editor to rebuild.
      this.editor.reflowSelectedList(offset, offset + length);
      return;
    }
    if (startBlockElement != null)
    {
      Element startElement = HtmlUtils.findAncestor(this, offset, new HTML.Tag[] { HTML.Tag.TABLE });
      Element endElement;
      if (startElement != null)
      {
        startElement = HtmlUtils.findAncestor(this, offset, new HTML.Tag[] { HTML.Tag.TD });
        endElement = 
          HtmlUtils.findAncestor(this, offset + length, new HTML.Tag[] { HTML.Tag.TD });
        if ((startElement == null) || (endElement == null) || 
          (startElement == endElement))
        {
          Element startParagraph = 
            HtmlUtils.findAncestor(this, offset, new HTML.Tag[] { HTML.Tag.P });
          Element endParagraph = 
            HtmlUtils.findAncestor(this, offset + length, new HTML.Tag[] { HTML.Tag.P });
          // Inside one cell or outside cells, a range with a paragraph at exactly one end goes to
          // reflowSelectedList. Otherwise control falls through to the list item check below.
          if (((startParagraph != null ? 1 : 0) ^ (endParagraph != null ? 1 : 0)) != 0)
          {
            if (startParagraph != endParagraph)
            {
              this.editor.reflowSelectedList(offset, offset + length);
              return;
            }
          }
        }
        else if (length > 1)
        {
          // Clear the contents of each table cell in the range while keeping the cells themselves.
          boolean cellsRemoved = false;
          // Each cell loses all its text except its last character, which keeps the cell in place.
          // offset stays fixed while later text shifts left, stepping past each kept character,
          // and consumed counts removed and skipped characters against length. Example: offset 3
          // in a cell ending at 6 removes 3 and 4, giving consumed 2; the next pass finds the kept
          // character at 3 in the same cell, so offset becomes 4 and consumed becomes 3.
          int consumed = startElement.getEndOffset() - offset - 1;
          super.remove(offset, startElement.getEndOffset() - offset - 1);
          Element lastRemovedElement = startElement;
          while (consumed < length)
          {
            cellsRemoved = true;
            Element cellElement = HtmlUtils.findAncestor(this, offset, new HTML.Tag[] { HTML.Tag.TD });
            if (cellElement == lastRemovedElement)
            {
              offset++;
              consumed++;
            }
            else
            {
              if (cellElement == endElement)
              {
                // In the end cell only the remaining length - consumed characters go, so text
                // after the range stays.
                super.remove(offset, length - consumed);
                break;
              }
              lastRemovedElement = cellElement;
              consumed += cellElement.getEndOffset() - offset - 1;
              super.remove(offset, cellElement.getEndOffset() - offset - 1);
            }
          }
          if (cellsRemoved) {
            this.editor.setCaretPosition(offset);
          }
          return;
        }
        else
        {
          // A one-character removal between cells only moves the caret.
          this.editor.setCaretPosition(offset);
          return;
        }
      }
      if (HtmlUtils.findAncestor(this, offset, new HTML.Tag[] { HTML.Tag.LI }) != 
        HtmlUtils.findAncestor(this, offset + length, new HTML.Tag[] { HTML.Tag.LI }))
      {
        // Across list items, the range is removed together with a space inserted right after it.
        // The net text change equals removing the range alone, but it is done as one removal of
        // length + 1.
        insertString(offset + length, " ", null);
        super.remove(offset, length + 1);
        return;
      }
    }
    super.remove(offset, length);
  }
  
  /**
   * When remove is true, every existing attribute of the element is dropped before newAttributes
   * are added; otherwise the new attributes are merged in.
   */
  public void setElementAttributes(Element element, AttributeSet newAttributes, boolean remove)
  {
    replaceElementAttributes(element, newAttributes, 
      remove ? element.getAttributes() : null);
  }
  
  public void replaceElementAttributes(Element element, AttributeSet newAttributes, AttributeSet removeAttributes)
  {
    if ((element == null) || (newAttributes == null)) {
      return;
    }
    try
    {
      writeLock();
      int offset = element.getStartOffset();
      DefaultDocumentEvent dde = new DefaultDocumentEvent(offset, element.getEndOffset() - offset, DocumentEvent.EventType.CHANGE);
      

      // Passing the element's own attribute set, as setElementAttributes does, marks the undo edit
      // as a full replacement rather than a merge.
      boolean isReplace = element.getAttributes() == removeAttributes;
      // The undo edit holds an unchanging copy, so later changes to the caller's set cannot alter
      // what redo applies.
      AttributeSet newAttrs = newAttributes.copyAttributes();
      dde.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(element, newAttrs, isReplace));
      

      MutableAttributeSet mutableAttributes = (MutableAttributeSet)element.getAttributes();
      if (removeAttributes != null)
      {
        for (Enumeration<?> e = removeAttributes.getAttributeNames(); e.hasMoreElements();) {
          mutableAttributes.removeAttribute(e.nextElement());
        }
        
      }
      mutableAttributes.addAttributes(newAttributes);
      dde.end();
      fireChangedUpdate(dde);
      fireUndoableEditUpdate(new UndoableEditEvent(this, dde));
    }
    finally
    {
      writeUnlock();
    }
  }
  
  /**
   * Removes length consecutive children of elem, starting at index, together with their text as
   * one remove event. elem must be a BranchElement, and index + length - 1 must be a valid child
   * index.
   */
  public void removeElements(Element elem, int index, int length)
    throws BadLocationException
  {
    writeLock();
    int start = elem.getElement(index).getStartOffset();
    
    int end = elem.getElement(index + length - 1).getEndOffset();
    // The content keeps its closing newline, so when the last elements hold it the newline before
    // start goes instead, and the leaf that held that newline is made anew over the closing one.
    Element newline = (end > getLength()) ? getCharacterElement(start - 1) : null;
    // Example: children spanning 10..20 and 20..31 with getLength 30 give end 31, so from is 9 and
    // 11 characters are removed starting at 9.
    int from = (newline != null) ? start - 1 : start;
    try
    {
      Element[] removedElems = new Element[length];
      Element[] addedElems = new Element[0];
      for (int i = 0; i < length; i++) {
        removedElems[i] = elem.getElement(i + index);
      }
      AbstractDocument.DefaultDocumentEvent dde = new AbstractDocument.DefaultDocumentEvent(from, end - 
        start, DocumentEvent.EventType.REMOVE);
      
      ((BranchElement)elem).replace(index, removedElems.length, addedElems);
      
      dde.addEdit(new AbstractDocument.ElementEdit(elem, index, removedElems, addedElems));
      
      // Only the content's undo edit decides whether an undoable edit event is fired below.
      UndoableEdit u = getContent().remove(from, end - start);
      if (u != null) {
        dde.addEdit(u);
      }
      if (newline != null)
      {
        Element parent = newline.getParentElement();
        Element[] made = { createLeafElement(parent, newline.getAttributes(), start - 1, start) };
        ((BranchElement)parent).replace(parent.getElementCount() - 1, 1, made);
        dde.addEdit(new AbstractDocument.ElementEdit(parent, parent.getElementCount() - 1, new Element[] { newline }, made));
      }
      // The document adjusts its structure for the removal before the event is closed and sent to
      // listeners.
      postRemoveUpdate(dde);
      
      dde.end();
      fireRemoveUpdate(dde);
      if (u != null) {
        fireUndoableEditUpdate(new UndoableEditEvent(this, dde));
      }
    }
    finally
    {
      writeUnlock();
    }
  }
  
  @Override
  public HTMLEditorKit.ParserCallback getReader(int pos)
  {
    // A URL stored under the stream description property becomes the document base, against which
    // relative references in the read HTML resolve.
    Object desc = getProperty("stream");
    if ((desc instanceof URL)) {
      setBase((URL)desc);
    }
    return new DocumentReader(this, pos);
  }
}
