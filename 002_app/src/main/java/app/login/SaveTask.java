package app.login;

import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.richtext.SwingTask;

import javax.swing.JComponent;

/** save task */
class SaveTask implements SwingTask {
    /** spinner */
    final JComponent spinner;
    /** reference to parent. */
    final PreferencesDialog owner;


    /**
     * Construct new instance.
     *
     * @param   owner reference to owner
     * @param   spinner
     */
    SaveTask(PreferencesDialog owner, JComponent spinner) {
        this.owner = owner;
        this.spinner = spinner;
    }

    /**
     * SwingTask implementation - waits for the panels' pending saves.
     */
    @Override
    public void run() {
        // Waits up to 20000 ms per panel, one after another, so two pending saves can take up to
        // 40 s. owner.panels stays set until runSwingUpdate disposes the dialog.
        for (int i = 0; i < owner.panels.length; i++)
        {
            if (owner.panels[i] instanceof AbstractPreferencePanel) {
                if (((AbstractPreferencePanel) owner.panels[i])
                        .getSaveWaitObject() != null) {
                    ((AbstractPreferencePanel) owner.panels[i])
                        .getSaveWaitObject().waitFor(20000);
                }

            }//if AbstractPreferencePanel
        }//for
    }

    /**
     * SwingTask implementation - swing thread asynchronous task.
     */
    @Override
    public void runSwingUpdate() {
        // Clears the wait cursor and spinner, then disposes the dialog; the close callback runs
        // only after disposal.
        owner.setCursor(null);

        if (spinner.isVisible())
            spinner.setVisible(false);

        owner.updateWindowDecorations();

        if (owner.closeCallback != null)
            owner.closeCallback.run();
    }
}
