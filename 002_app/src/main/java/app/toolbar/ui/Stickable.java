package app.toolbar.ui;

/**
 * Marker interface for actions that toolbars wrap in a ToolbarButton.
 */
public interface Stickable {

}
