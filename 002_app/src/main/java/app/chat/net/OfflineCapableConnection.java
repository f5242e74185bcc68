/*
 * Adds an offline mode and a local-database handle to RefreshConfig's connection logic. While
 * offline, every connect request is refused. A connect triggered by wake-up on the Swing event
 * thread first shows a modal yes/no prompt. The offlinePrompt field links that prompt to connects
 * on other threads. When another connect succeeds while the prompt is open, SetDialogValueTask
 * stores the new connection as the pane's value. This closes the dialog, and the prompting call
 * returns that connection.
 */
package app.chat.net;

import app.database.DatabaseSession;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.services.MessengerInterface;
import com.dorritix.utils.LocaleUtils;

import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OfflineCapableConnection extends RefreshConfig{
    
    private boolean offline;
    /**
     * Records whether the local database is in use. It is cleared with the handle after a
     * disconnect that leaves the session unconnected.
     */
    private boolean databaseEnabled;

    protected boolean disconnecting = false;

    protected DatabaseSession application;
    /**
     * Non-null only while the offline prompt is showing. Connect and SetDialogValueTask both read
     * it.
     */
    JOptionPane offlinePrompt = null;
    
    public OfflineCapableConnection(DatabaseSession app) { 
        application = app;
    }
    
    protected AbstractLocalDatabaseManager localDatabase;    
    
    DatabaseSession getApplication(){
        return application;
    }
    
    @Override
    public void writeLog(StringWriter stringwriter, boolean flag){
        super.writeLog(stringwriter, flag);
        application.generateLog(stringwriter, flag);
    }    
    
    /**
     * Queues run() on a background thread. For a wake-up, this happens only if the last attempt
     * was at least 60 seconds ago.
     */
    public void connectAsync(boolean fromAwake){
        if(!isOffline()){
            if(!fromAwake || isReconnectAllowed()){
                application.invokeInBackground(this);
            }
        }
    }

    @Override
    public MessengerConnection connect(boolean fromAwake){
        if(isOffline())
            return null;
        if(fromAwake && SwingUtilities.isEventDispatchThread()){
            // Only one prompt can be open at a time. A second wake-up connect on the event thread
            // returns null right away.
            if (offlinePrompt != null)
                return null;

            JOptionPane optionPane = new JOptionPane();
            offlinePrompt = optionPane;

            optionPane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());

            String message = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "UVC_is_currently_disconnected._Would_you_like_to_proceed_and_automatically_connect?");

            optionPane.setMessage(message);
            optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
            optionPane.setOptionType(JOptionPane.YES_NO_OPTION);

            JDialog dialog = optionPane.createDialog(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"));
            // The dialog is modal, so this call blocks until the user answers or another connect
            // sets the pane's value.
            dialog.show();
            dialog.dispose();

            Object obj = optionPane.getValue();

            offlinePrompt = null;

            int optionNo = -1;
            // a background connect may have closed the prompt with the new connection
            if(obj instanceof MessengerConnection){
                return (MessengerConnection)obj;
            }else if(obj instanceof Integer){
                optionNo = ((Integer) obj).intValue();
            }
            // Closing the dialog without choosing leaves optionNo at -1, which is treated like
            // "No".
            if(optionNo != JOptionPane.YES_OPTION) {
                return null;
            }
        }

        MessengerConnection conn = super.connect(fromAwake);
        // A prompt opened by another call is still showing. Its value is set on the event thread
        // because Swing components must be changed there.
        if(conn != null && offlinePrompt != null){
            SwingUtilities.invokeLater(new SetDialogValueTask(this, conn));
        }

        return conn;
    }    
    
    @Override
    protected MessengerConnection createConnection(){
        return new ChatSession();
    }    
    
    /**
     * Sets disconnecting for the duration of the superclass disconnect, so a server search running
     * in ServerListConnection stops failing over. The application is shut down in every case, even
     * when the session stays connected.
     */
    @Override
    public void packedLengthSize(int value, boolean flag) {
        disconnecting = true;
        super.packedLengthSize(value, flag);
        disconnecting = false;
        // The database is cleaned up, and the offline flag reset, only when a handle exists and
        // the disconnect cleared the connected flag.
        if(!isConnected() && localDatabase != null) {
            localDatabase.cleanup();
            localDatabase = null;
            databaseEnabled = false;
            offline = false;
        }
        application.shutdown();
    }    
    
    public boolean isOffline(){
        return offline;
    }    
    
    /**
     * Marks the session connected before the login call. The cast relies on createConnection
     * returning a ChatSession.
     */
    public void login(String name, String pwd, boolean flag){
        connected = true;
        connection = createConnection();
        ((ChatSession) connection).loginAs(name, pwd, flag);
    }    
    
    public void setOffline(boolean enabled){
        // Messengers are notified only on a real change. If no connection exists yet, the flag
        // changes but nobody is notified.
        if(offline != enabled){
            synchronized(this){
                offline = enabled;
            }
            if(getConnection() == null){
                return;
            }
            MessengerInterface mi[] = getConnection().getMessengers();
            for(int i = 0; i < mi.length; i++){
                mi[i].onWorkingOfflineOnline(enabled);
            }
        }
    }

    public boolean isDatabaseEnabled(){
        return databaseEnabled;
    }

    /**
     * Disabling drops the handle without calling cleanup.
     */
    public void setDatabaseEnabled(boolean enabled){
        databaseEnabled = enabled;
        if(!enabled){
            localDatabase = null;
        }
    }    
    
    public AbstractLocalDatabaseManager getLocalDatabase(){
        return localDatabase;
    }    
    
    public AbstractLocalDatabaseManager getDatabase(int i){
        return null;
    }        
}
