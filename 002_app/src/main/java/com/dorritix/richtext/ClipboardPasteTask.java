/*
 * Wraps a clipboard Transferable so that a paste into a RichTextPane2 either inserts an image or
 * goes through the pane's standard paste with a filtered view of the clipboard. pasteClipboard
 * picks the path. For an image it writes the clipboard picture to a temp file and inserts that
 * file. Otherwise it puts this object on the system clipboard and calls defaultPaste, so the
 * standard paste reads flavors and data back through getTransferDataFlavors and getTransferData.
 * HTML strings pass through the editor's filter and set htmlPasted, which pasteClipboard reads
 * after the paste to trim characters around the insert point.
 */
package com.dorritix.richtext;

import com.dorritix.richtext.html.HtmlUtils;
import com.dorritix.utils.UVCLogger;

import image.io.ImageFiles;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.StyledDocument;

class ClipboardPasteTask
        implements Transferable, Runnable {
    /**
     * Clipboard contents captured when the task was created; every flavor and data query is
     * answered from it.
     */
    Transferable source;

    /**
     * When true, getTransferDataFlavors drops String flavors whose MIME type mentions html, so the
     * standard paste sees only the other String flavors.
     */
    boolean pasteAsPlainText;
    // Set once HTML clipboard content has been handed to the editor.
    private boolean htmlPasted;
    /**
     * Last converted data and the flavor it was requested for; getTransferData compares the flavor
     * by reference, so an equal but distinct DataFlavor object, or a null cached result, causes a
     * fresh conversion.
     */
    private Object cachedData;
    private DataFlavor cachedFlavor;
    final RichTextPane2 editor;

    ClipboardPasteTask(RichTextPane2 pane, Transferable source,
                       boolean pasteAsPlainText) {
        this.editor = pane;

        this.htmlPasted = false;
        this.cachedData = null;
        this.cachedFlavor = null;

        this.source = source;
        this.pasteAsPlainText = pasteAsPlainText;
    }

    public void run() {
        pasteClipboard();
    }

    /**
     * Records the insert point, pastes through the image path or the wrapped standard paste, then
     * adjusts the document; exceptions from both document steps are swallowed.
     */
    protected void pasteClipboard() {
        this.htmlPasted = false;
        StyledDocument doc = editor.getStyledDocument();

        int length = -1;
        int insertOffset = -1;
        try {
            length = doc.getLength();
            // insertOffset stays -1 for an empty document or when the selection starts exactly at
            // a paragraph start; for example, with the caret at 5 in a paragraph starting at 0 it
            // keeps 5, while a caret at 0 gives -1.
            if (length > 0) {
                insertOffset = editor.getSelectionStart();
                if (doc.getParagraphElement(insertOffset)
                        .getStartOffset() == insertOffset)
                    insertOffset = -1;
            }
        } catch (Throwable ignore) {
        }

        boolean image = false;
        DataFlavor[] flavors = source.getTransferDataFlavors();
        // Flavors are checked in order: an image flavor met before any String or html flavor
        // selects the image path, while a String or html flavor met first stops the scan with
        // image still false.
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].isMimeTypeEqual(DataFlavor.imageFlavor)) {
                image = true;
                break;
            }

            if ((flavors[i].getMimeType().indexOf("String") >= 0)
                    || (flavors[i].getMimeType().indexOf("html") != -1)) {
                break;
            }
        }

        if (image) {
            try {
                File file = editor.createTempImageFile();

                // A null temp file or a false result from writeImage means nothing is inserted.
                if ((file != null) &&
                        (ImageFiles.writeImage(
                                (Image) source
                                        .getTransferData(DataFlavor.imageFlavor),
                                file)))
                    editor.insertImage(file);
            } catch (Throwable thr) {
                UVCLogger.logException(thr, null, true);
            }
        } else {
            // With this wrapper on the system clipboard, defaultPaste reads the filtered flavors
            // and converted data below rather than the raw source.
            Clipboard theClipboard = editor.getToolkit().getSystemClipboard();
            theClipboard.setContents(this, null);
            editor.defaultPaste();
        }
        try {
            if (length == 0)
                doc.insertString(editor.getBodyStartOffset(), "\n", null);
            // After an HTML paste into the middle of a paragraph, removes the character before the
            // caret if it lies past insertOffset, then the character at insertOffset; with
            // insertOffset 5 and the caret at 12 after the paste, offsets 11 and then 5 are
            // removed.
            if ((htmlPasted) && (insertOffset != -1)) {
                int pos = editor.getCaretPosition() - 1;
                if (pos > insertOffset) {
                    doc.remove(pos, 1);
                }
                doc.remove(insertOffset, 1);
            }
        } catch (Throwable ignore) {
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] flavors = source
                .getTransferDataFlavors();

        List all = new ArrayList(flavors.length);

        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];
            String type = flavor.getMimeType();
            // A String flavor is kept unless plain-text mode is on and its type contains html;
            // image flavors are kept too, and all other flavors are hidden from the standard
            // paste.
            if ((type.indexOf("String") >= 0)
                    && ((!pasteAsPlainText) || (type.indexOf("html") == -1))) {
                all.add(flavor);
            }
            if (flavor.isMimeTypeEqual(DataFlavor.imageFlavor)) {
                all.add(flavor);
            }
        }
        return (DataFlavor[]) all.toArray(new DataFlavor[all.size()]);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return source.isDataFlavorSupported(flavor);
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        if ((cachedFlavor != flavor) || (cachedData == null)) {
            cachedData = convertTransferData(source,
                    flavor);
            cachedFlavor = flavor;
        }
        return cachedData;
    }

    /**
     * Only String flavors whose type also contains html are filtered through the editor; every
     * other flavor is returned unchanged from the given transferable.
     */
    public Object convertTransferData(Transferable transferable, DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        String type = flavor.getMimeType();
        if ((type.indexOf("String") >= 0) && (type.indexOf("html") >= 0)) {
            boolean ignoreBody;
            // A single space is returned if reading or filtering throws, after the exception is
            // logged.
            String text = " ";
            try {
                text = (String) transferable
                        .getTransferData(flavor);

                // ignoreBody is true when the HTML holds exactly one "<li>", or holds several and
                // the caret is inside a list; for example, "<li>a</li>" finds 0 first, then -1 on
                // the second search, so ignoreBody is true.
                int firstLi = text.indexOf("<li>");
                boolean advancedFrag = firstLi != -1;
                if (advancedFrag)
                    firstLi = text.indexOf("<li>", firstLi + 4);

                ignoreBody = (advancedFrag)
                        && ((firstLi == -1)
                        || (HtmlUtils.isInsideList(editor
                        .getStyledDocument(), editor.getCaretPosition())));

                text = editor.filterPastedText(text, flavor,
                        ignoreBody);

                // These flags are set only after filterPastedText returns, so a failed conversion
                // leaves htmlPasted false and pasteClipboard skips its trimming.
                htmlPasted = true;
                editor.richContent = true;
            } catch (Throwable thr) {
                UVCLogger.logException(thr, null, true);
            }
            return text;
        }
        return transferable.getTransferData(flavor);
    }
}
