/*
 * Holds a tree node's display title, which toString returns for rendering and group matching,
 * along with the owning dialog and the panel, null for root and group nodes.
 */
package app.login;

import com.dorritix.module.PluggablePanelInterface;

class PanelNode {

  final PreferencesDialog dialog;

  private final String title;

  PluggablePanelInterface panel;

  public PanelNode(PreferencesDialog dialog, PluggablePanelInterface panel, String title) {
    this.dialog = dialog;
    this.title = title;
    this.panel = panel;
  }

  @Override
  public String toString() {
    return title;
  }
}
