/*
 * A checkbox list of follow-up items that animates a row out of view before removing it from the
 * model. animateRemove records the item and index, and startAnimation creates a timing controller.
 * The controller reports to setProgress, which repaints, and onStart and onFinish bracket each
 * run. paintComponent paints normally down to the pending row, then paints the list again shifted
 * so the rows below move against it. When a removal ends, onFinish deletes the item from the
 * panel's model and resets the pending state. An empty model shows a large localized message.
 */
package app.followup;

import com.dorritix.columns.model.CheckListCellRenderer;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.SplineConfigurable;
import com.dorritix.icons.TriangleIcon;
import com.dorritix.ui.widgets.CheckBoxList;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;

class FollowUpList extends CheckBoxList implements InterpolationListener
{
	/**
	 * Set to 0 by onStart and 1 by onFinish; in between, it holds whatever the controller passes
	 * to setProgress.
	 */
	private float animationProgress = 1.0f;
	private SplineConfigurable animator = null;
	/**
	 * Row that paintComponent treats as animating; -1 means plain painting.
	 */
	int pendingIndex = -1;
	/**
	 * Index whose removal is under way; a repeat request for the same index returns early.
	 */
	int removeIndex = -1;

	private final Color backgroundColor = new Color(240, 240, 240);
	private final Color shadowColor = new Color(0xe0, 0xe0, 0xe0);
	private final Font noItemsFont;

	/**
	 * With removing off, expanding opens a gap below the pending row and its absence closes it;
	 * removing slides the following rows up over the pending row.
	 */
	private boolean expanding = true;
	private boolean removing;
	private SelectableItem removedItem;
	private TriangleIcon tickIcon = null;
	private Dimension sizeCache = new Dimension();

	final FollowUpPanel panel;

	FollowUpList(FollowUpPanel panel)
	{
		super(false);
		this.panel = panel;
		setCheckable(true);
		setBackground(backgroundColor);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		noItemsFont = new Font("Arial", java.awt.Font.BOLD, 32);
	}

	/**
	 * Over the checkbox of an unchecked row, this returns a localized prompt; over a checked one
	 * it returns none, and elsewhere in a row the item's own tooltip. A point below the last row
	 * maps to the nearest index but lies outside its bounds, so it gets null.
	 */
	public String getToolTipText(MouseEvent ev)
	{
        if (ev != null)
        {
            Point p = ev.getPoint();
            int index = locationToIndex(p);
            if (index != -1)
            {
                Rectangle bounds = getCellBounds(index, index);
                if (bounds != null && bounds.contains(p.x, p.y))
                {
                    SelectableItem item = (SelectableItem) getModel().getElementAt(index);
                    if (isOverCheckBox(p))
                    {
                        if (!item.isSelected())
                        	return LocaleUtils.getLocaleString("Resources/Task/LocaleInfo", "MarkTaskCompleted");
                        else
                            return null;
                    }
                    else
                    	return getItemToolTip(index, item);
                }
            }
        }
        return null;
	}

	@Override
	protected CheckListCellRenderer createRenderer()
	{
		return new FollowUpCellRenderer(panel);
	}

	/**
	 * A running controller first gets update with removeIndex cleared and expanding off; the new
	 * removal then replaces its state.
	 */
	void animateRemove(SelectableItem item, int index)
	{
		if (removeIndex == index)
			return;

		if (animator != null)
		{
			expanding = false;
			removeIndex = -1;
			animator.update();
		}
		removeIndex = index;
		removing = true;
		removedItem = item;
		expanding = false;
		pendingIndex = index;

		startAnimation();
	}

	void startAnimation()
	{
		// Duration is 300 for a removal and 100 otherwise; this list is passed as the listener
		// that receives progress.
		animator = SystemUtils.createTimingController(removing ? 300 : 100, InterpolationType.SPLINETYPE1, this, true);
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
		animationProgress = 0.0f;
	}

	@Override
	public void onFinish()
	{
		// After a removal, the selection is cleared if it sat on that row, the item leaves the
		// model, and all removal state resets. Otherwise, a collapse that ended while another
		// removeIndex is set restarts as an expansion at that index.
		animationProgress = 1.0f;
		animator = null;

		if (removing)
		{
			if (removedItem != null)
			{
				if (getSelectedIndex() == removeIndex)
					clearSelection();
				((FollowUpListModel) panel.list.getModel()).items.remove(removedItem);
			}
			removedItem = null;
			removeIndex = -1;
			pendingIndex = -1;
			repaint();
			return;
		}

		if (!expanding && pendingIndex != removeIndex && removeIndex != -1)
		{
			expanding = true;
			pendingIndex = removeIndex;
			startAnimation();
		}
		else
			repaint();
	}

	public void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (getModel().getSize() == 0)
			paintEmptyMessage((Graphics2D) g);

		if (pendingIndex == -1)
		{
			super.paintComponent(g);
			return;
		}

		Rectangle bounds = getCellBounds(pendingIndex, pendingIndex);

		Shape clip = g.getClip();

		// The first pass clips to everything down to the bottom of the pending row.
		g.clipRect(0, 0, getWidth(), bounds.y + bounds.height);
		super.paintComponent(g);
		g.setClip(clip);

		/*
		 * if the pending item is an item about to be inserted, paint the tick.
		 */
		int dy;
		// The gap below the row is at most half its height plus one, scaled by progress. For
		// example, height 20 gives half 11, and progress 0.5 gives dy 5.
		if (!removing)
		{
			int half = 1 + bounds.height / 2;
			dy = (int) (animationProgress * half);
			if (!expanding)
				dy = (int) ((1 - animationProgress) * half);

			g.clipRect(0, (bounds.y + bounds.height), getWidth(), half);
			g.setColor(getBackground());
			g.fillRect(0, (bounds.y + bounds.height), getWidth(), half);
			// In the second half of an expansion, a right-pointing triangle is drawn in the gap
			// two pixels below the row.
			if (expanding && animationProgress >= 0.5)
			{
				if (tickIcon == null)
					tickIcon = new TriangleIcon(TriangleIcon.RIGHT, false, false);
				tickIcon.paintIcon(this, g, 5, (bounds.y + bounds.height) + 2);
			}
			g.setClip(clip);
		}
		else
			dy = -(int) (animationProgress * bounds.height);

		// The second pass repaints the whole list shifted by dy and clipped to start at the
		// pending row's moved bottom edge, so only the rows after it appear in their new place.
		g.clipRect(0, (bounds.y + bounds.height) + dy, getWidth(), getHeight());
		g.translate(0, dy);
		super.paintComponent(g);
		g.translate(0, -dy);
		g.setClip(clip);
	}

	/**
	 * The message is centered horizontally in the scroll pane, with its baseline at 60% of the
	 * pane's height below the list's y. It is drawn white one pixel down-right, then in the shadow
	 * color on top; sizeCache is reused to avoid allocating a new Dimension.
	 */
	private void paintEmptyMessage(Graphics2D g)
	{
		g.setFont(noItemsFont);
		String emptyMsg = LocaleUtils.getLocaleString("Resources/LocaleInfo",  "NoFollowUps");
		AffineTransform t = g.getTransform();
		Rectangle bounds = getFontMetrics(noItemsFont).getStringBounds(emptyMsg, g).getBounds();
		sizeCache = panel.scrollPane.getSize(sizeCache);
		AffineTransform t2 = new AffineTransform();
		t2.setToTranslation((sizeCache.width-bounds.width)/2, getY()+sizeCache.height*0.6f);
		g.transform(t2);
        g.setColor(Color.white);
        g.drawString(emptyMsg, 1, 1);
        g.setColor(shadowColor);
        g.drawString(emptyMsg, 0, 0);
        g.setTransform(t);
	}
}
