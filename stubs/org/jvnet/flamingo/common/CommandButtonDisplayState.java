// Stand-in for Flamingo 4 (org.jvnet.flamingo, not on Maven Central): only what ButtonStripPanel uses.
package org.jvnet.flamingo.common;

/** How the buttons of a strip show: MEDIUM is icon and text side by side. */
public class CommandButtonDisplayState {
    public static final CommandButtonDisplayState MEDIUM = new CommandButtonDisplayState("Medium");

    private final String name;

    /**
     * Takes a name only; Flamingo's states also carry a preferred icon size.
     */
    protected CommandButtonDisplayState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
