/*
 * Animates the switch of the expanded group in a preferences tree in two phases. First, the rows
 * below the expanded node slide up over its children. Then the tree collapses every row, expands
 * the target, and slides those rows back down to reveal the new children. setTargetPath records
 * the target and starts a timing controller, whose listener callbacks set animationProgress and
 * repaint. paintComponent draws the shifted rows, and the dialog's ignoreSelection flag mutes
 * selection events while rows are rearranged.
 */
package app.login;

import com.dorritix.ui.CustomTree;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.SplineConfigurable;
import com.dorritix.utils.SystemUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.tree.TreePath;

class AnimatedPreferencesTree extends CustomTree implements InterpolationListener {
  /**
   * Animation progress
   */
  private float animationProgress = 1f;
  /**
   * Row of expandedPath; paintComponent adds the node's child count to it to find the last row of
   * the sliding block.
   */
  private int selectedRow = -1;
  /**
   * The path that is expanded.
   */
  private TreePath expandedPath;
  /**
   * The expanded path after the animation is completed
   */
  private TreePath targetPath;
  /**
   * False during the collapse phase and true during the expand phase; paintComponent and onFinish
   * branch on it.
   */
  private boolean animating = false;
  private SplineConfigurable animation = null;
  final PreferencesDialog dialog;

  AnimatedPreferencesTree(PreferencesDialog dialog) {
    super();
    this.dialog = dialog;
    setLineStyleNone(true);
    // A row height of zero makes JTree ask the renderer for each row's height.
    setRowHeight(0);
    setRootVisible(false);
    // With a toggle count of ten, clicking rarely toggles a row, so expansion is driven by
    // selection through setTargetPath.
    setToggleClickCount(10);
    setShowsRootHandles(false);
    setAnimateExpansion(false);
  }

  void setTargetPath(TreePath path) {
    // A call while an animation exists ignores an unchanged target; otherwise, if still
    // collapsing, the previous switch is completed at once and the running controller is updated
    // before a fresh animation starts below.
    if (animation != null) {
      if (targetPath.equals(path)) {
        return;
      }
      if (!animating) {
        expandToTarget();
      }
      animating = true;
      animation.update();
    }
    targetPath = path;
    animating = false;
    // The first expanded row becomes the block that slides closed.
    for (int row = 0; row < getRowCount(); row++) {
      if (isExpanded(row)) {
        expandedPath = getPathForRow(row);
        selectedRow = row;
        break;
      }
    }
    startAnimation();
  }

  @Override
  public void paintComponent(Graphics g) {
    if (this.animationProgress == 1f) {
      super.paintComponent(g);
    }
    else {
      Rectangle expRect = getPathBounds(expandedPath);
      if (expRect == null) {
        super.paintComponent(g);
        return;
      }

      Shape clip = g.getClip();
      // The first pass paints only down to the bottom of the expanded row, which never moves.
      g.clipRect(0, 0, getWidth(), (expRect.y + expRect.height));

      super.paintComponent(g);
      Object[] path = expandedPath.getPath();
      if (path == null || path.length < 2) {
        return;
      }
      TreeDataNode node = (TreeDataNode) path[path.length - 1];
      int childCount = node.getChildCount();
      Rectangle rect = getRowBounds(selectedRow + childCount);
      if (rect == null) {
        return;
      }
      int maxY = rect.y + rect.height;
      // Example: an expanded row ending at y=60 and a last child row ending at 120 give an extent
      // of 60; at progress 0.5 the rows below are drawn 30 pixels higher.
      int extent = maxY - (expRect.y + expRect.height);
      g.setClip(clip);
      g.clipRect(0, (expRect.y + expRect.height), getWidth(), getHeight());
      int boundsDelta = (int) (this.animationProgress * extent);
      if (this.animating) {
        // In the expand phase the shift runs from the full extent down to zero, revealing the new
        // children.
        boundsDelta = (int) ((1 - this.animationProgress) * extent);
      }
      g.translate(0, -boundsDelta);
      super.paintComponent(g);
      g.translate(0, boundsDelta);
      g.setClip(clip);
    }
  }

  void startAnimation() {
    this.animation = SystemUtils.createTimingController(200, InterpolationType.SPLINETYPE1,
        this, true);
  }

  @Override
  public void setProgress(float progress) {
    this.animationProgress = progress;
    repaint();
  }

  @Override
  public void onStart() {
    this.animationProgress = 0f;
  }

  @Override
  public void onFinish() {
    this.animationProgress = 1f;
    this.animation = null;
    // After the expand phase nothing more runs; after the collapse phase the real tree change is
    // made and the expand phase starts.
    if (this.animating) {
      return;
    }
    this.animating = true;
    expandToTarget();
    expandedPath = this.targetPath;
    selectedRow = getRowForPath(expandedPath);
    startAnimation();
  }

  // collapses all rows, expands the target path and selects its first child
  private void expandToTarget() {
    // Keeps the dialog's valueChanged from reacting to the collapses, expansion and selection made
    // here.
    dialog.ignoreSelection = true;
    for (int row = 0; row < getRowCount(); row++) {
      if (isExpanded(row)) {
        collapseRow(row);
      }
    }
    expandPath(targetPath);
    // When the target is expanded, the row after it is its first child.
    setSelectionRow(getRowForPath(targetPath) + 1);
    dialog.ignoreSelection = false;
  }

}
