package app.ui;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Custom tooltip that displays a JComponent instead of a string.
 * Also this tooltip is only hidden on mouse presses or when  the user moves into 
 * the underlying component. If the latter is true then a member of a menu stack
 * is hidden instead.
 */
public 
class CustomToolTip
	extends JToolTip
	implements MouseListener,
			   Runnable,
			   AncestorListener
{
	/**
	 * listening says whether this tip is registered as its own ancestor and mouse listener.
	 */
	private boolean listening = false;
	private boolean alwaysShow = false;
	private boolean autoHide = false;

	private Color borderColor = new Color(152,152,152);

	private Window ownerWindow;

	/**
	 * Set when ancestorAdded took the component away from ToolTipManager, so ancestorRemoved knows
	 * to give it back.
	 */
	private boolean registered = false;

	public
	CustomToolTip(JComponent underlyingComp,
				  JComponent tipComp)
	{
		this(underlyingComp, tipComp, false, false);
	}

	/**
	 * @param underlyingComp The component that will be containing this tooltip;
	 *					generally this component will be a menu or palette item.
	 * @param tipComp The component to be displayed in the tooltip.
	 * @param listening Set to true to enable mouse tracking which causes the menu stack
	 *				to be hidden when the underlying underlyingComp is entered.
	 * @param alwaysShow Set to true to override the automatic suppressing of the tip
	 *					in case the user rolls over another window which owns the tip; this
	 *					is useful when the tip must still be displayed even if the user
	 *					rolls over another component.
	 */
 	public
 	CustomToolTip(JComponent underlyingComp,
				  JComponent tipComp,
				  boolean listening, boolean alwaysShow) 
	{
		// The component passed in is the one the tip belongs to; the tip content is added as the
		// only child.
		super();
		setLayout(new BorderLayout());
		setComponent(underlyingComp);
		add(tipComp);
		setListening(listening, alwaysShow);

		putClientProperty("CustomTooltip", Boolean.TRUE);

		// suppress the border on the Aqua LAF
		if ( LookUtils.isAqua() )
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		else
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		// force to be heavy-weight tip
		putClientProperty("ForceHeavyWeight", Boolean.TRUE);
	}

	/**
	 * If cached tip should be automatically hidden when left.
	 */
	public
	void setAutoHide(boolean autoHide)
	{
		this.autoHide = autoHide;
	}

	/**
	 * Return true if PopupContainers should be hidden if the user rolls into the
	 * component.
	 */
	public
	boolean isListening()
	{
		// Reflects only what setListening last applied.
		return listening;
	}

	/**
	 * Set whether we should be listening for the mouse to enter the component and
	 * whether that should close the containing menu stack.
	 */
	public
	void setListening(boolean listening, boolean overrideAutomaticWindowTipSuppresion)
	{
		// alwaysShow is updated even when listening is unchanged. The early return keeps listeners
		// from being added or removed twice.
		alwaysShow = overrideAutomaticWindowTipSuppresion;

		if ( listening == this.listening ) return;

		if ( listening )
		{
			addAncestorListener(this);
			addMouseListener(this);
		}
		else
		{
			removeAncestorListener(this);
			removeMouseListener(this);
		}
		this.listening = listening;
	}

	/**
	 * Set the component which will contain the tipText.
	 */
	public
	void setTipComponent(JComponent tipComp)
	{
		removeAll();
		add(tipComp);
	}

	/**
	 * The tip is sized to its first child plus insets; a 100x40 child with the 1px empty border
	 * gives 102x42.
	 */
	public
	Dimension getPreferredSize()
	{
		if ( getComponentCount() > 0 )
		{
			Dimension ps = getComponent(0).getPreferredSize();
			Insets ins = getInsets();
		 	return new Dimension(ps.width + ins.left + ins.right, ps.height + ins.top + ins.bottom);
		}

		// default, if there is no attached displayComponent.
		return super.getPreferredSize();
	}

	/**
	 * Only the children are painted by super.paint, since paintComponent and paintBorder are
	 * empty. The outline is drawn on top, except on Aqua.
	 */
	public 
	void paint(Graphics g)
	{
		super.paint(g);

		if ( LookUtils.isAqua() )
			return;

		Graphics2D g2 = (Graphics2D)g;

		int x = getWidth() - 1;
		int y = getHeight() - 1;

		// light border with a dark shadow at the bottom-right corner
		g.setColor(borderColor);
		g.drawLine(x-1,y, x,y);
		g.drawLine(x,y-1, x,y);

		g.setColor(Color.GRAY);

		// The antialiasing hint is saved and restored so later painting with this Graphics is
		// unaffected.
		Object oldAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
							RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawRoundRect(0,0,x,y, 6,6);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);

	}

  	/**
  	 * Intentionally empty: no tooltip background is painted.
  	 */
  	public 
	void paintComponent(Graphics g) 
	{
	}

	/**
	 * Intentionally empty: the outline drawn in paint replaces the border.
	 */
	protected 
	void paintBorder(Graphics g) 
	{
	}

	// ****************** AncestorListener *******************
	/**
	 * Check if the containing ancestor is for the same window, in which case
	 * we let Swing handle the tooltip. Otherwise, we stick in a custom
	 * cancelable tooltip.
	 */
	public
	void ancestorAdded(AncestorEvent evt)
	{
		// the window for which this tip should be displayed
		Window targetWindow = SwingUtilities.windowForComponent(getComponent());
		
		// the window that is currently containing this tip
		ownerWindow = SwingUtilities.windowForComponent(this);

		// if the tip is shown in another window than its component, or
		// showing it is forced, take over from Swing's tooltip manager
		if ( ownerWindow != null &&
 			(ownerWindow != targetWindow ||
 			 alwaysShow ))
 		{
			// From here on Swing's tooltip manager no longer handles the component or the owner
			// window's mouse events. The component's exits are routed to mouseExited instead.
			registered = true;
		
			ToolTipManager.sharedInstance().unregisterComponent(getComponent());

			ownerWindow.removeMouseListener(ToolTipManager.sharedInstance());
			ownerWindow.removeMouseMotionListener(ToolTipManager.sharedInstance());

			getComponent().addMouseListener(this);
 		}
	}

 	public void ancestorMoved(AncestorEvent event) {}

	/**
	 * Undoes ancestorAdded and stops listening on this tip. The listening field is left as it was.
	 */
	public
	void ancestorRemoved(AncestorEvent evt)
	{
		hideDeferred();

		removeAncestorListener(this);
		removeMouseListener(this);

		if ( registered )
		{
			registered = false;

			getComponent().removeMouseListener(this);
			ToolTipManager.sharedInstance().registerComponent(getComponent());
		}
	}

	// ****************** MouseListener *******************
	public
	void mousePressed(MouseEvent evt)
	{
		// Any press inside a showing tip hides it.
		if ( isShowing() )
			hideTip();
	}

	/**
	 * Catch the mouse exit events and decide what to do with the menu stack.
	 */
	public
	void mouseExited(MouseEvent evt)
	{
		// The point is in the source's coordinates and is converted to screen coordinates before
		// testing it against the tip's bounds.
		Point point = evt.getPoint();

		if ( evt.getSource() == this ) // when mouse exited custom tip
		{
			// see if we were pulled off by mouse
			SwingUtilities.convertPointToScreen(point, this);
			Point popupOrigin = getLocationOnScreen();
			Rectangle test = getBounds();
			test.translate(popupOrigin.x, popupOrigin.y);
			if ( test.contains(point) )
				return;

			if ( isShowing() )
				hideTip();
		}
		else
		{
			// on the Mac, exits with a negative x are ignored
			if ( SystemUtils.isMac() )
				if ( point.x < 0 )
		    		return;

			SwingUtilities.convertPointToScreen(point, getComponent());
			Point popupOrigin = getLocationOnScreen();
			Rectangle test = getBounds();
			test.translate(popupOrigin.x, popupOrigin.y);
			// Leaving the component into the tip keeps it open.
			if ( test.contains(point) ) return;

			hideTip();
		}
	}

	// hides the tip by briefly disabling the tooltip manager
	public
	void hideTip()
	{
		// hide this tip
		ToolTipManager.sharedInstance().setEnabled(false);

		// Closing the menu stack happens only when autoHide is set. Disabling the manager is what
		// hides the tip.
		hideDeferred();

		// re-enable for future use
		ToolTipManager.sharedInstance().setEnabled(true);
	}

	private
	void hideDeferred()
	{
		// Clearing the menu path is queued on the event thread through run(); without autoHide
		// nothing happens.
		if ( autoHide )
		{
			// defer hiding the tip
			SwingUtilities.invokeLater(this);
		}
	}

	public
	void run()
	{
		// close the open menu stack
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}

    public void mouseClicked(MouseEvent evt) {}
  	public void mouseEntered(MouseEvent evt) {}
  	public void mouseReleased(MouseEvent evt) {}
}
