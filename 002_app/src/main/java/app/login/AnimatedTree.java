/*
 * Animates the opening of one branch of the preferences tree in two phases. In the first phase the
 * open branch slides shut. In the second, the requested branch expands and slides down. animateTo
 * records the target and starts a 200 ms spline, whose callbacks onStart, setProgress and onFinish
 * drive animationProgress and repaints. The animating flag marks the second phase. paintComponent
 * draws rows down to the branch normally and shifts the rows below it upward by part of the child
 * block's height.
 */
package app.login;

import com.dorritix.richtext.EnhancedTree;
import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.SplineConfigurable;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.utils.SystemUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.tree.TreePath;

class AnimatedTree extends EnhancedTree implements InterpolationListener
{
    /**
     * A value of 1 means no animation is running; onStart resets it to 0 and the spline raises it
     * back to 1.
     */
    private float animationProgress = 1.0f;
    private int expandedRowIndex = -1;
    private TreePath expandedPath;
    private TreePath pendingPath;
    private boolean animating = false;
    private SplineConfigurable animator2 = null;
    final PreferencesDialog owner;

    AnimatedTree(PreferencesDialog owner)
    {
        super();
        this.owner = owner;
        setMetalStyle(true);
        setRowHeight(0);
        setRootVisible(false);
        // A high click count keeps double clicks from toggling branches, so branches open through
        // animateTo instead.
        setToggleClickCount(10);
        setShowsRootHandles(false);
        setExpandAnimation(false);
    }

    void animateTo(TreePath p)
    {
        if (animator2 != null)
        {
            // A repeated request for the target that is already animating is ignored.
            if (pendingPath.equals(p)) {
                return;
            }

            // If the first phase is still running, its collapse and target expansion are applied
            // now instead of in onFinish.
            if (!animating) {
                collapseOthers();
            }

            animating = true;
            animator2.update();
        }

        pendingPath=p;
        // This resets to the first phase; the first expanded row found becomes the branch that
        // slides shut.
        animating = false;

        //We are starting a fresh animation
        for (int i = 0; i < getRowCount(); i++)
        {
            if (isExpanded(i))
            {
                expandedPath = getPathForRow(i);
                expandedRowIndex = i;
                break;
            }
        }

        startAnimation();
    }



    @Override
    public void paintComponent(Graphics g)
    {
        if (animationProgress == 1)
        {
            //leave it as before
            super.paintComponent(g);
            return;
        }

        Rectangle r = getPathBounds(expandedPath);
        if (r == null)
        {
            super.paintComponent(g);
            return;
        }

        Shape clip = g.getClip();
        g.clipRect(0, 0, getWidth(), r.y + r.height);
        super.paintComponent(g);

        Object[] nodes = expandedPath.getPath();

        if ((nodes == null) || (nodes.length < 2)) {
            return; //means it's the root
        }

        TreeDataNode node = (TreeDataNode) nodes[nodes.length - 1];

        int childCount = node.getChildCount();
        // The last child's row is counted directly below the branch. Example: the branch bottom is
        // at 60 and three 20-pixel child rows end at 120, so transformHeight is 60, and at
        // progress 0.5 the lower rows shift up 30.
        Rectangle last = getRowBounds(expandedRowIndex + childCount);
        if (last == null)
        {
            return;
        }

        //Get size of linear rect
        int transformHeight = (last.y + last.height) - (r.y + r.height);

        g.setClip(clip);

        g.clipRect(0,r.y + r.height,getWidth(),getHeight());

        int translateValue = (int) (animationProgress * transformHeight);

        // In the second phase the offset shrinks from full to zero, so the new children slide into
        // view.
        if (animating) {
            translateValue = (int) ((1 - animationProgress) * transformHeight);
        }

        g.translate(0, -translateValue);
        super.paintComponent(g);
        g.translate(0,translateValue);

        g.setClip(clip);

        return;
    }

    void startAnimation() {
        //Spline configurable animation with 200ms length
        animator2 = SystemUtils.animateSpline(
                200, InterpolationType.SPLINETYPE1, this, true);
    }

    @Override
    public void setProgress(float progress)
    {
        animationProgress = progress;
        repaint();
    }

    @Override
    public void onStart()
    {
        animationProgress = 0;
    }

    @Override
    public void onFinish()
    {

        animationProgress = 1f;
        animator2 = null;

        // When the second phase finishes, the sequence ends; when the first finishes, the second
        // phase starts.
        if (animating)
        {
            return;
        } else
        {
            animating = true;
        }

        // Calculate the path to animate out
        collapseOthers();
        expandedPath = pendingPath;
        expandedRowIndex = getRowForPath(expandedPath);

        startAnimation();
    }

    private void collapseOthers() {
        // Suppression stops the owner's selection handling from reacting to these collapses and
        // the expansion.
        owner.suppressSelection = true;

        for (int i = 0; i < getRowCount(); i++) {
            if (isExpanded(i)) {
                collapseRow(i);
            }
        }

        //Manually sync the pending selection to take care of any child selection
        expandPath(pendingPath);
        // This selects the row after the target, which is its first child.
        setSelectionRow(getRowForPath(pendingPath)+1);

        owner.suppressSelection = false;
    }
}
