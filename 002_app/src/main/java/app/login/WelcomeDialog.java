/*
 * Dialog showing one HTML page whose links open in the owner's browser or just close the dialog.
 * The owner frame must also be a BrowserInterface, since link handling casts it. A page that fails
 * to load leaves the pane empty, and the dialog is still positioned.
 */
package app.login;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.LafHelper;
import com.dorritix.services.BrowserInterface;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

public class WelcomeDialog
extends CancelableDialog {
    private Frame owner;
    private JEditorPane editorPane;
    private JScrollPane scrollPane;

    public WelcomeDialog(Frame frame, boolean modal, URL page) {
        super(frame, modal);
        this.initialize2();
        this.owner = frame;
        try {
            this.editorPane.setPage(page);
        }
        catch (IOException e) {
        }
        LafHelper.positionWindow(this, true, true);
    }

    private void initialize2() {
        this.scrollPane = new JScrollPane();
        this.editorPane = new JEditorPane();
        this.setTitle("Welcome to Brightway...");
        this.editorPane.setEditable(false);
        this.editorPane.addHyperlinkListener(new DialogCloseLinkListener(this));
        this.scrollPane.setViewportView(this.editorPane);
        this.getContentPane().add(this.scrollPane, "Center");
    }

    /**
     * Any activated link closes the dialog; only links with a non-empty target other than '#' open
     * in the browser first.
     */
    final void handleHyperlink(HyperlinkEvent event) {
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String desc = event.getDescription();
        if (desc.length() > 0 && !desc.equals("#")) {
            ((BrowserInterface)this.owner).showDocument(event.getURL(), null);
        }
        this.closeDialog();
    }
}
