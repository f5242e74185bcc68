/*
 * Dialog that shows a message label above an HTML page chosen by type, and opens activated links
 * through a browser service. The constructor builds the components, sets title and message, loads
 * the page, then sizes and places the window. UserIdInjector then swaps a user-id token into the
 * loaded page and resizes again, while DialogLinkListener routes link clicks back to
 * handleHyperlink.
 */
package app.login;

import com.dorritix.border.EdgeBorder;
import com.dorritix.editor.html.HtmlViewKit;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.HtmlPane;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.SizedLabel;
import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import resources.FileStoreState;

public class FileStoreCheckDialog
extends CancelableDialog {
    private BrowserInterface browser;
    private ResourceBundle resources = FileStoreState.BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");
    JEditorPane editorPane;
    private JLabel messageLabel;
    JScrollPane scrollPane;

    public FileStoreCheckDialog(Frame frame, boolean modal, BrowserInterface browser, int type, String fileStoreMessage, String userId) {
        super(frame, modal);
        this.initialize(browser, type, fileStoreMessage, userId);
    }

    public FileStoreCheckDialog(Dialog dialog, boolean modal, BrowserInterface browser, int type, String fileStoreMessage, String userId) {
        super(dialog, modal);
        this.initialize(browser, type, fileStoreMessage, userId);
    }

    private void initialize(BrowserInterface browser, int type, String fileStoreMessage, String userId) {
        this.initComponents();
        this.browser = browser;
        this.scrollPane.setBorder(new EdgeBorder(true, false, false, false, null));
        this.setTitle(LocaleUtils.getString("Resources/LocaleInfo", "UVC_Upgrade_Required"));
        // Plain text is enlarged and centred, while a message containing <html> keeps its own
        // layout; the cast relies on initComponents creating a SizedLabel.
        if (fileStoreMessage.indexOf("<html>") == -1) {
            ((SizedLabel)this.messageLabel).setSizeLevel(4);
            this.messageLabel.setHorizontalAlignment(JLabel.CENTER);
        }
        this.messageLabel.setText(fileStoreMessage);
        try {
            URL url;
            url = null;
            // Types 0 to 3 pick a page, and 2 and 3 also retitle the dialog as a warning; any
            // other type leaves url null, so setPage throws and the exception is only logged.
            if (type == 0) {
                url = FileStoreState.BundleRegistry.getResourceUrl(this.getClass(), "/HTMLPages/UpgradeGold/UpgradeGold", ".htm");
            } else if (type == 1) {
                url = FileStoreState.BundleRegistry.getResourceUrl(this.getClass(), "/HTMLPages/FileServer/UpgradeFileServer", ".htm");
            } else if (type == 2) {
                this.setTitle(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"));
                url = FileStoreState.BundleRegistry.getResourceUrl(this.getClass(), "/HTMLPages/UpgradeGold/ExpiringGold", ".htm");
            } else if (type == 3) {
                this.setTitle(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"));
                url = FileStoreState.BundleRegistry.getResourceUrl(this.getClass(), "/HTMLPages/UpgradeGold/LicenseExpired", ".htm");
            }
            // Both must be set before setPage, so the page is parsed by HtmlViewKit with W3C
            // CSS lengths.
            this.editorPane.putClientProperty("JEditorPane.w3cLengthUnits", true);
            this.editorPane.setEditorKit(new HtmlViewKit());
            this.editorPane.setPage(url);
        }
        catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
        // Listens for the page property, so the user id is inserted once the page has loaded.
        this.editorPane.addPropertyChangeListener(new UserIdInjector(this, userId));
        // If the page has little height yet (under 100), a fixed 460 × 400 size is used; otherwise
        // 20 pixels are added each way, so 400 × 300 becomes 420 × 320.
        Dimension d = this.editorPane.getPreferredSize();
        if (d.height < 100) {
            d = new Dimension(460, 400);
        } else {
            d.width += 20;
            d.height += 20;
        }
        this.scrollPane.setPreferredSize(d);
        LafHelper.positionWindow(this, true, true);
    }

    private void initComponents() {
        this.messageLabel = new SizedLabel();
        this.scrollPane = new JScrollPane();
        this.editorPane = new HtmlPane();
        this.messageLabel.setBackground(new Color(240, 240, 255));
        this.messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        this.messageLabel.setOpaque(true);
        this.getContentPane().add(this.messageLabel, "North");
        this.editorPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.editorPane.setEditable(false);
        this.editorPane.addHyperlinkListener(new DialogLinkListener(this));
        this.scrollPane.setViewportView(this.editorPane);
        this.getContentPane().add(this.scrollPane, "Center");
    }

    /**
     * Only activated links with a real target open in the browser; an empty description or a bare
     * '#' does nothing, and the dialog stays open either way.
     */
    final void handleHyperlink(HyperlinkEvent event) {
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String desc = event.getDescription();
        if (desc.length() > 0 && !desc.equals("#")) {
            this.browser.showDocument(event.getURL(), null);
        }
    }
}
