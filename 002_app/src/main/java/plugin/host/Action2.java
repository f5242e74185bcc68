package plugin.host;

/**
 * Callback with a single action.
 */
public interface Action2 {
    /**
     * Carries an action; also passed as a panel's icon in openPanel.
     */
    void execute();
}
