package com.dorritix.ui;

import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.SplineConfigurable;
import com.dorritix.utils.SystemUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Slides the rows below an expanding or collapsing node; progress runs from 0 to 1 while an
 * animation runs and rests at 1 otherwise.
 */
public class TreeSlideAnimator implements InterpolationListener
{
	/**
	 * What a tree gives its animator: the state change without animation, and its own painting.
	 */
	public interface Host
	{
		void setExpandedStateAnimated(TreePath path, boolean state);

		void paintDropIndicator(Graphics g);
	}

	/**
	 * current animation progress
	 */
	public float progress;

	/**
	 * animation object
	 */
	public SplineConfigurable animation;

	/**
	 * true when the path is expanded, false when it is collapsed
	 */
	private boolean expanding;

	/**
	 * animated expanded path
	 */
	private TreePath expandedPath;

	/**
	 * Rectangle of expanded path, in tree
	 */
	private Rectangle pathBounds;

	/**
	 * Rectangle we should slide
	 */
	private Rectangle slideBounds;

	/**
	 * tree to be animated
	 */
	final JTree tree;

	private final Host host;

	/**
	 * Constructor
	 * 
	 * @param tree
	 *            tree instance
	 */
	public <T extends JTree & Host> TreeSlideAnimator(T tree)
	{
		this.tree = tree;
		this.host = tree;
		// Starts at 1 so a paint before any animation shows the final layout with no slide.
		progress = 1f;
		animation = null;
	}

	/**
	 * starts expand/collapse animation
	 * 
	 * @param expandedPath
	 *            expanded path (visible part of animation)
	 * @param expanding
	 *            animate expansion if true, collapse if false
	 */
	public final void startAnimation(TreePath expandedPath, boolean expanding)
	{
		this.expanding = expanding;
		this.expandedPath = expandedPath;

		// On collapse the state changes only in onFinish, so the children stay visible while
		// they slide away.
		if (expanding) // expand right away, the animation slides the children in
			host.setExpandedStateAnimated(expandedPath, expanding);

		animation = SystemUtils.createTimingController(
				150, InterpolationType.SPLINETYPE1, this, false);

		// No timing controller means no animation; an expansion has already been applied above.
		if (animation == null)
			return;

		pathBounds = tree.getPathBounds(expandedPath);
		if (pathBounds == null)
		{
			onFinish();
			return;
		}

		// Started before the checks below, so an early return after this line stops the animation
		// again.
		animation.reset();

		pathBounds.x = 0;
		pathBounds.width = tree.getWidth(); // full tree width

		Object[] pathArray = expandedPath.getPath();
		// A path with fewer than two elements is the root alone.
		if (pathArray == null || pathArray.length < 2)
		{
			animation.update();
			return;
		}

		// Total rows to slide: direct children plus the children of every expanded descendant,
		// skipping the path itself so its children are not counted twice.
		int total = ((TreeNode) expandedPath.getLastPathComponent()).getChildCount();

		Enumeration<?> expanded = tree.getExpandedDescendants(expandedPath);

		while (expanded != null && expanded.hasMoreElements())
		{
			TreePath path = (TreePath) expanded.nextElement();
			if (path.getLastPathComponent() instanceof TreeNode && !path.equals(expandedPath))
			{
				total += ((TreeNode) path.getLastPathComponent()).getChildCount();
			}
		}

		slideBounds = pathBounds.getBounds();

		// Fixed row height: a slide of 3 rows at 16 pixels each is 48 pixels.
		if (tree.getRowHeight() > 0)
		{
			slideBounds.translate(0, tree.getRowHeight() * total);
		}
		else
		{
			// Variable row height: the first child's height stands for every row; a node with no
			// children has nothing to slide.
			TreeNode touched = (TreeNode) expandedPath.getLastPathComponent();

			if (touched.getChildCount() > 0)
			{
				touched = touched.getChildAt(0);

				Rectangle touchedFromBounds = tree
						.getPathBounds(expandedPath.pathByAddingChild(touched));

				if (touchedFromBounds != null)
					slideBounds.translate(0, touchedFromBounds.height * total);
			}
		}
	}

	/**
	 * Paints the tree with the part below the expanded node slid by the current progress
	 */
	public void paint(Graphics g)
	{
		// draw the tree down to the bottom of the expanded node

		Shape clip = g.getClip();

		// The upper part, down to the bottom of the expanded node, is painted unmoved.
		g.clipRect(0, 0, tree.getWidth(), pathBounds.y + pathBounds.height);

		host.paintDropIndicator(g);

		// draw part of the tree from the expanded node bounds to the end.

		int animationHeight = (slideBounds.y + slideBounds.height)
				- (pathBounds.y + pathBounds.height);

		g.setClip(clip);

		g.clipRect(0, pathBounds.y + pathBounds.height, tree.getWidth(), tree.getHeight());

		// Collapse moves the lower part up as progress grows; expansion starts fully shifted and
		// settles at 0.
		int translate = (int) (progress * animationHeight);

		if (expanding)
			translate = (int) ((1f - progress) * animationHeight);

		g.translate(0, -translate);

		host.paintDropIndicator(g);

		g.translate(0, translate);

		g.setClip(clip);
	}

	/**
	 * Animation listener : set progress
	 */
	@Override
	public void setProgress(float newProgress)
	{
		this.progress = newProgress;
		tree.repaint();
	}

	/**
	 * Animation listener : start
	 */
	@Override
	public void onStart()
	{
		progress = 0;
	}

	/**
	 * Animation listener : stop
	 */
	@Override
	public void onFinish()
	{
		// Clearing the animation marks it as finished.
		progress = 1;
		animation = null;

		// actual collapsing
		if (!expanding)
			host.setExpandedStateAnimated(expandedPath, false);
	}
}
