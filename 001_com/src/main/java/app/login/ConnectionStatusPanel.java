/*
 * Displays a yellow strip telling the user the database session is disconnected or working
 * offline, with buttons to reconnect or go offline. Clicks arrive in actionPerformed and change
 * the state of the pool's session. updateMessage, run by refresh and whenever the panel is shown,
 * recomputes the message and whether the offline button may appear.
 */
package app.login;

import com.dorritix.core.AbstractApplication;
import com.dorritix.border.Borders;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import app.db.RecordSetPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Shows if we are currently connected to the database or not and provides functionality to reconnect or work offline.
 */


public class ConnectionStatusPanel extends OpaquePanel implements ActionListener {
    private final RecordSetPool pool;
    private final AbstractApplication application;
    private final ToolButton reconnectButton;
    private final ToolButton workOfflineButton;

    /**
     * Creates a new instance of ConnectionStatusPanel.
     *
     * @param app              application object.
     * @param allowWorkOffline if <code>true</code> allows the user to work offline.
     */
    public ConnectionStatusPanel(AbstractApplication app, boolean allowWorkOffline) {
        super(true);

        // Must run first: it creates buttonPanel and messageLabel, which the rest of the
        // constructor and updateMessage use.
        initComponents();

        setBorder(new CompoundBorder(Borders.getEtchedBorder(), BorderFactory.createEmptyBorder(5, 10, 5, 10)));
        this.application = app;
        // The application's global pool must be a RecordSetPool, otherwise this cast throws.
        pool = (RecordSetPool) app.getGlobalPool();

        reconnectButton = new ToolButton(ButtonStyle.NORMAL, 16);
        workOfflineButton = new ToolButton(ButtonStyle.NORMAL, 16);

        reconnectButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Reconnect", "ReconnectAction", this));
        reconnectButton.setForeground(Color.blue);

        workOfflineButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Work_Offline", "WorkOfflineAction", this));
        workOfflineButton.setForeground(Color.blue);

        buttonPanel.add(reconnectButton);
        // The offline button is always created but is only placed in the panel when offline work
        // is allowed.
        if (allowWorkOffline)
            buttonPanel.add(workOfflineButton);
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        if (cmd == "ReconnectAction") {
            // Leaving offline mode only clears the session's offline flag; a real disconnect
            // instead hides the strip and asks the session for a new connection.
            if (pool.isWorkingOffline()) {
                pool.getSession().setOffline(false);
            } else {
                // Otherwise, we need to reconnect

                setVisible(false);

                // Attempt to connect

                pool.getSession().getConnectionWithWait(false);
            }
        } else if (cmd == "WorkOfflineAction") {
            if (pool.isWorkingOffline())
                return;

            // Hidden at once so it cannot be pressed again before the next message update.
            workOfflineButton.setVisible(false);
            pool.getSession().setOffline(true);
        }
    }


    public void refresh(boolean workingOffline) {

        updateMessage(workingOffline);
    }


    private void updateMessage(boolean working_offline) {
        // The offline button appears only when the session is online, the subscription check
        // passes and the pool has local caching enabled.
        workOfflineButton.setVisible(!working_offline && application.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null) && pool.isLocalCachingEnabled());

        String message = "You_are_currently_disconnected.";
        if (working_offline)
            message = "CurrentlyWorkingOfflineMessage";
        ((StyledLabel) messageLabel).setLocalizedText("Resources/MainPackage/LocaleInfo", message);
    }


    /**
     * Showing the panel resyncs it with the pool's actual offline state, so callers need not call
     * refresh first; hiding skips the update.
     */
    public void setVisible(boolean value) {
        super.setVisible(value);
        if (value)
            updateMessage(pool.isWorkingOffline());
    }


    private JPanel buttonPanel;
    private JLabel messageLabel;


    private void initComponents() {

        messageLabel = new StyledLabel();
        buttonPanel = new OpaquePanel();

        setBackground(new Color(255, 255, 204));
        setLayout(new BorderLayout());

        add(messageLabel, BorderLayout.BEFORE_LINE_BEGINS);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

        add(buttonPanel, BorderLayout.CENTER);
    }

}
