package plugin.host;

import com.dorritix.module.PluggablePanelInterface;

import java.awt.Frame;

/**
 * Host of pluggable panels.
 */
public interface PluginHost {
    /**
     * Operations a host gives to pluggable panels it shows.
     */
    void setTitle(String title);

    String getTitle();

    /**
     * Displays a pluggable panel.
     */
    void openPanel(Frame owner, String rootFolder, String tabTitle, Action2 icon,
                         PluggablePanelInterface panel, int permission, boolean asTab, Runnable onClose);

    /**
     * Displays a dialog.
     *
     * @param text    text message
     * @param buttons array of captions
     * @param owner   associated Frame
     * @param handler DialogHandler instance
     * @param title   dialog title
     * @return instance of DialogResult class
     */
    DialogResult openDialog(String text, String[] buttons, Frame owner, DialogHandler handler, String title);

    int getCount();

    int getIndex();

    boolean isReadOnly();

    void attachFrame(Frame owner);

    PluggablePanelInterface getPanel();

    /**
     * defaultValue is what the caller expects back when the key has no value.
     */
    String resolveValue(String key, Object defaultValue);


    void putValue(String key, Object value);

    boolean confirm(boolean fromHandler, String operation);

    void refresh();

    byte[] getData();

    void setData(byte[] bytes);
}
