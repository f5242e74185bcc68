package com.dorritix.ui;

import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import app.ui.JpegSaver;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

	// A class wrapping around the clipboard original Transferable that
	// lets us intercept the requests for the content of each clipboard
	// entry, so that html or tab separated text can be handled specially.

class PasteTransferable implements Transferable, Runnable {
	/**
	 * Wraps the clipboard Transferable so HTML can be filtered, tab separated text turned into a
	 * table, and images saved as files.
	 */
	Transferable delegate;
	boolean plainTextOnly;
	private boolean imported;
	private Object cachedData;
	private DataFlavor cachedFlavor;
	final RichTextPane editor;

	PasteTransferable(final RichTextPane editor, Transferable tr, boolean plainTextOnly) {
		this.editor = editor;
		imported = false;
        cachedData = null;
        cachedFlavor = null;
		delegate = tr;
		this.plainTextOnly = plainTextOnly;
	}

	public void run() {
		pasteIntoEditor();
	}

	/**
	 * Image data goes in as a JPEG file, tab separated text as an HTML table, and anything else is
	 * set back on the clipboard through this wrapper and pasted the standard way.
	 */
	protected void pasteIntoEditor() {
		imported = false;
		StyledDocument doc = editor.getStyledDocument();
		int len = -1;
		int delPos = -1;
		try {
			// Let's check if need to delete the paragraph prior to the insertion
			// to remove unused empty paragraph.
			len = doc.getLength();
			// delPos stays -1 when the caret is at a paragraph start; otherwise it marks a
			// character to remove after an HTML import.
			if (len > 0) {
				delPos = editor.getSelectionStart();
				if (doc.getParagraphElement(delPos).getStartOffset() == delPos)
					delPos = -1;
			}
		} catch (Throwable t) {}

		DataFlavor imageFlavor = null;
		DataFlavor containsTabs = null;
		boolean htmlFound = false;
		// the first applicable flavor decides: an image, html, or the first
		// plain text flavor, which is checked for tab separated content.
		for (DataFlavor f : delegate.getTransferDataFlavors()) {
			if (f.isMimeTypeEqual(DataFlavor.imageFlavor)) {
				imageFlavor = f;
				break;
			} else if (f.getMimeType().contains("html")) {
				htmlFound = true;
				break;
			} else if (f.getMimeType().contains("String")) {
				try {
					if (containsTabs((String)delegate.getTransferData(f)))
						containsTabs = f;
				} catch (Throwable t) {
					UVCLogger.logException(t, null, true);
				}
				// Only the first string flavor is looked at, even if it has no tabs.
				break; // insert the first found plain text data flavour
			}
		}
		
		try {
			if (imageFlavor != null) {
				File img = editor.createTempImageFile();
				if (img != null && JpegSaver.saveJpeg((Image)delegate.getTransferData(imageFlavor), img))
					editor.insertImage(img);
			} else if (containsTabs != null) {
				String tabdelimited = (String)delegate.getTransferData(containsTabs);
				String table = toTable(tabdelimited);
				HTMLEditorKit.InsertHTMLTextAction action = new HTMLEditorKit.InsertHTMLTextAction(
	                    "InsertTable", table, HTML.Tag.BODY, HTML.Tag.TABLE);
	            action.actionPerformed(new ActionEvent(this, 0, null));
			} else {
				// this case handles plain text and html
				editor.getToolkit().getSystemClipboard().setContents(this, null);
				editor.pasteNative();
			}
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}

		try {
			// An empty document always gets back at least one paragraph after the paste.
			if (len == 0)	// make sure that there's always at least an empty paragraph
				doc.insertString(editor.getBodyStartOffset(), "\n", null);
			// imported is set only by getFilteredData for HTML. The breaks left around the
			// inserted fragment are removed, the later one first so delPos stays valid.
			if (imported && delPos != -1) {
				int currPos = editor.getCaretPosition()-1;
				if (currPos > delPos)
					doc.remove(currPos, 1);
				doc.remove(delPos, 1);
			}
		} catch (Throwable t) {}

	}

    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] superFlavors = delegate.getTransferDataFlavors();
        ArrayList<DataFlavor> flavorsFiltered = new ArrayList<DataFlavor>(superFlavors.length);
        for (DataFlavor flavor : superFlavors) {
        	String mimeType = flavor.getMimeType();
            if (mimeType.contains("String")) {	// html or rtf or formatted text or plain/text
            	// In plain-only mode, HTML string flavors are hidden so the native paste falls
            	// back to plain text.
            	if (!plainTextOnly || !mimeType.contains("html")) {
                    flavorsFiltered.add(flavor);
            	}
            } else if (flavor.isMimeTypeEqual(DataFlavor.imageFlavor)) {
                flavorsFiltered.add(flavor);
            }
        }
        return flavorsFiltered.toArray(new DataFlavor[flavorsFiltered.size()]);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return delegate.isDataFlavorSupported(flavor);
    }

    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException
    {
        // Keyed on flavor identity; filtered HTML is read only once per flavor, so repeat requests
        // reuse it.
        if (cachedFlavor != flavor || cachedData == null) {
            cachedData = getFilteredData(delegate, flavor);
            cachedFlavor = flavor;
        }
        return cachedData;
    }

    public Object getFilteredData(Transferable transferable, DataFlavor flavor)
    	throws UnsupportedFlavorException, IOException
    {
    	String mimeType = flavor.getMimeType();
		
    	if (mimeType.contains("String") && mimeType.contains("html")) {
    		String ret = " ";
			try {
				ret = (String)transferable.getTransferData(flavor);
	    		// look for bullet items (<li>) in the pasted html
			    int index = ret.indexOf("<li>");
			    // The second search tells a single item from a list; filterPastedText gets true
			    // for one item, or for a list when the caret is already in a list item.
			    boolean containsBullets = index != -1;
			    if (containsBullets)
			    	index = ret.indexOf("<li>", index+4);
				ret = editor.filterPastedText(ret, flavor, containsBullets && (index == -1 ||
						com.dorritix.editor.html.HtmlUtils.isInList(editor.getStyledDocument(), editor.getCaretPosition())));
				imported = true;
	            editor.richContent = true;
			} catch (Throwable t) {
				UVCLogger.logException(t, null, true);
			}
			return ret;
    	}

        return transferable.getTransferData(flavor);
    }

    private boolean containsTabs(String s) {
        return s.indexOf('\t') != -1;
    }

    /**
     * Every line becomes a row with its own number of cells. Text whose first line has just one
     * column is returned unchanged.
     */
    private String toTable(String src) {
		if (src.indexOf('\t') != -1) {
	        String[] lines = StringUtils.split(src, '\n');
	        // Only convert when the first line has more than one column.
	        if (StringUtils.split(lines[0], '\t').length > 1) {
		        StringBuilder table = new StringBuilder("<table border=1>");
		        for (String row : lines) {
		        	String[] cols = StringUtils.split(row, '\t');
		        	table.append("<tr>");
		        	for (String col : cols) {
		        		table.append("<td>");
		        		table.append(com.dorritix.net.HtmlEscaper.INSTANCE.escapeHtml(col));
		        		table.append("</td>");
		        	}
		        	table.append("</tr>");
		        }
		        table.append("</table>");
		        src = table.toString();
	        }
	    }
        return src;
    }
}
