package app.login;

import com.dorritix.module.PluggablePanelInterface;

/**
 * User object of every tree node. The panel is null for the root and for branch nodes.
 */
class PanelNode {
    /**
     * Panel to display.
     */
    PluggablePanelInterface panel;

    /**
     * Node title.
     */
    private String title;

    /**
     * Reference to owner.
     */
    final PreferencesDialog owner;


    /**
     * Construct new instance.
     *
     * @param   owner reference to owner
     * @param   panel panel
     * @param   title node title
     */
    public PanelNode(PreferencesDialog owner,
                     PluggablePanelInterface panel, String title) {
        this.owner = owner;
        this.title = title;
        this.panel = panel;
    }


    // Implementation of the 'Object' class


    /**
     * Returns the title of this node.
     *
     * @return  the title of this node
     */
    @Override
    public String toString() {
        // The title is the tree label and also the key buildUi uses to find existing branches.
        return title;
    }
}
