/*
 * Listens to the dialog's editor pane and, after each page load, replaces the first user-id token
 * in the page text with the URL-encoded user id, then resizes and repositions the dialog for the
 * new content.
 */
package app.login;

import com.dorritix.richtext.LafHelper;
import com.dorritix.utils.UVCLogger;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URLEncoder;

class UserIdInjector
implements PropertyChangeListener {
    final String userId;
    final FileStoreCheckDialog dialog;

    UserIdInjector(FileStoreCheckDialog dialog, String userId) {
        this.dialog = dialog;
        this.userId = userId;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (!"page".equals(evt.getPropertyName())) {
            return;
        }
        String text = this.dialog.editorPane.getText();
        if (text.indexOf("<~UserID~>") != -1) {
            try {
                // URL encoding lets the id sit inside a link; if encoding fails, the text keeps
                // its token but is still set back.
                text = text.replaceFirst("<~UserID~>", URLEncoder.encode(this.userId, "UTF-8"));
            }
            catch (Throwable e) {
                UVCLogger.logException(e, null, true);
            }
            this.dialog.editorPane.setText(text);
        }
        Dimension d = this.dialog.editorPane.getPreferredSize();
        d.width += 20;
        d.height += 20;
        this.dialog.scrollPane.setPreferredSize(d);
        LafHelper.positionWindow(this.dialog, true, true);
    }
}
