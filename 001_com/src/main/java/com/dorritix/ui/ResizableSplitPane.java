package com.dorritix.ui;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Extended JSplitPane, which can store and restore its divider location
 * in the preferences.
 *
 * It is also possible to set a different divider style for this component.
 *
 * @see #setDividerStyle
 */
public class ResizableSplitPane extends JSplitPane
                                                implements
                                                    Runnable
{
  private boolean
    opaque              = false;
  protected int
    dividerStyle        = 0;
  protected boolean
    locationRestored    = false,
    rememberLocation;
  protected PreferenceProperties
    preferences;
  protected String
    preferenceKey;
  protected int
    defaultLocation;

    /**
     * Uses the look-and-feel's UI for this component.
     */
  public final static int
    STYLE_NONE          = 0;
    /**
     * Basic UI with a simple divider without border.
     */
  public final static int
    STYLE_SIMPLE        = 1;
    /**
     * Basic UI with a simple divider without border.
     */
  public final static int
    STYLE_LINE          = 2;
    /**
     * Custom divider UI with a one pixel wide divider.
	 */
	public final static int
      STYLE_CUSTOM      = 3;
    /**
     * Flag bit; the style itself is kept in the lower three bits.
     */
    public final static int FLAG_LOCKED  = 8;
    int leftMargin = 0, rightMargin = 0;

    /**
     * Hit area of the custom one-pixel divider; on Mac OS it is 4 px with no offset, elsewhere 9
     * px shifted by 4.
     */
    private int paddedDividerWidth = 9;

    /**
     * Offset by which the divider bounds are shifted in the custom style.
     */
    int dividerOffset = 4;


  public ResizableSplitPane()
{
    this(false, false);
  }

    /**
     * Creates a new split pane with the normal divider.
     *
     * @param opaque
     *            Whether or not the split pane will be set to opaque
     */
  public ResizableSplitPane(boolean opaque)
{
    this(false, opaque);
  }

    /**
     * Creates a new split pane.
     *
     * @param opaque         Whether or not this component should be opaque. NB: If using a divider
     *                            style other than STYLE_NONE, the pane is never opaque.
     * @param simpleDivider If true, STYLE_SIMPLE is used, else STYLE_NONE.
     *
     * @see #setDividerStyle
     */
  public ResizableSplitPane(boolean simpleDivider, boolean opaque)
{
    // The default divider location is 250.
    this(simpleDivider != false ? STYLE_SIMPLE : STYLE_NONE, opaque, 250);
  }

    /**
     * Creates a new split pane with the given custom divider mode.
     *
     * @param dividerMode
     *            One of the STYLE constants.
     * @param opaque
     *            The opaqueness of the pane.
     * @see #setDividerStyle
     */
  public ResizableSplitPane(int dividerMode, boolean opaque)
{
    this(dividerMode, opaque, 250);
  }

    /**
     * Creates a new split pane with the given divider mode. The UI is
     * updated if a divider style other than STYLE_NONE is given.
     *
     * @param dividerMode
     *            One of the STYLE constants.
     * @param opaque
     *            The opaqueness of the pane.
     * @param defaultLocation The divider location used if none is stored in the preferences.
     *
     *  @see #setDividerStyle
     */
  public ResizableSplitPane(int dividerMode, final boolean opaque, int defaultLocation)
{
    dividerStyle = dividerMode;
    this.opaque = opaque;
    this.defaultLocation = defaultLocation;
    setBorder(BorderFactory.createEmptyBorder());

        if (SystemUtils.isMacOs()) {
            dividerOffset = 0;
            paddedDividerWidth = 4;
        }

        // The custom style shows only a one-pixel divider; layout() widens its grab area.
        if ((dividerStyle & 7) == STYLE_CUSTOM) {
            // Initialize the divider to just the width of one point
            this.setDividerSize(1);

        }

        // setUI is already called by the superclass constructor before dividerStyle is set, so the
        // UI is set up again once the style is known.
        if (dividerStyle != 0)
        this.updateUI();
    }

    /**
     * Never opaque if a divider style other than STYLE_NONE is used.
     */
    @Override
    public boolean isOpaque() {
        // Any divider style, including a flagged one, makes the pane non-opaque regardless of the
        // opaque argument.
        if (dividerStyle != 0)
        return (false);

        return (opaque);
  }

    /**
     * Sets the default divider location.
     * @param defaultLocation The new value.
     */
    public void setDefaultLocation(int defaultLocation)
{
    this.defaultLocation = defaultLocation;
  }

    /**
     * Tracks a property id for storing the location of the split pane.
     */
    protected void bindPreferences(PreferenceProperties properties, String ident, boolean rememberLoc
  )
{
    this.preferences = properties;
    this.preferenceKey = ident;
    rememberLocation = rememberLoc;
  }

    /**
     * Binds the preferences and sets the stored divider location. If the location is
     * remembered and the pane is not showing, the location is only applied by
     * {@link #restoreLocation}.
     *
     * @see  #restoreLocation
     */
    public void loadLocation(PreferenceProperties properties, String loc, boolean rememberLoc)
{
    bindPreferences(properties, loc, rememberLoc);

      // When the location is remembered but the pane is not showing yet, its width is unknown, so
      // measuring from the far edge would be wrong; the location is left for restoreLocation.
      if (!rememberLocation || isShowing())
    {
      int dividerLoc = defaultLocation;

      if (properties != null)
        dividerLoc = properties.getInt(null, loc, defaultLocation);

        // The stored value is converted with toActualLocation.
        setDividerLocation(toActualLocation(dividerLoc));
    }

    // Mark the location as pending for restoreLocation.
    locationRestored = true;
  }

    public void setDividerPadding(int dividerPad, int offset)
{
    paddedDividerWidth = dividerPad;
    dividerOffset = offset;
  }

    /**
     * Sets the left and right margins for this split pane.
     *
     * @param leftSide The left margin.
     * @param rightSide The right margin.
	 */
	public void setMinSizes(int leftSide, int rightSide)
{
    leftMargin = leftSide;
    rightMargin = rightSide;
  }

    /**
     * Restores the stored location for the split pane divider if one is pending
     * after {@link #loadLocation}.
     *
     * @see #loadLocation
     *
     * @param wait If true, the location is restored later on the event dispatch thread.
     */
    public void restoreLocation(boolean wait)
  {
      // Runs at most once per loadLocation; paintComponent calls this on every paint.
      if (locationRestored != false)
      {
          if (wait != false)
              scheduleRestore();
          else
              applyLocation();

        // Cleared at once even when the restore is only scheduled.
        locationRestored = false;
    }
  }

    /**
     * Saves the current location if possible.
     * @see #restoreLocation
     */
    public void saveLocation() {
        if (preferences != null)
        storeLocation();
    }

    /**
     * Stores the current divider location in the preferences.
     */
    protected void storeLocation()
{
    // Do not save while a restore is still pending.
      if (locationRestored != false)
      return;

      // The same conversion is used both ways: with width 800 and divider at 600, 200 is stored,
      // and 800 - 200 restores 600.
      preferences.setInt(null, preferenceKey,
        (toActualLocation(getDividerLocation())));
    }

    /**
     * Converts between the stored and the actual divider location. If the
     * location is remembered, it is measured from the right or bottom edge.
     */
    public int toActualLocation(int loc)
{
    // Remembered locations are kept as distance from the right edge in a left-to-right horizontal
    // split, or from the bottom in a vertical split; a right-to-left horizontal split keeps the
    // raw value.
    if (rememberLocation &&
        getOrientation() == JSplitPane.HORIZONTAL_SPLIT &&
        LocaleUtils.getComponentOrientation().isLeftToRight())
      return (this.getWidth() - loc);
    else
        if (rememberLocation &&
            getOrientation() == JSplitPane.VERTICAL_SPLIT)
          return (this.getHeight() - loc);
        else
      return (loc);
  }

    /**
     * Actual restore method.
     */
  @Override
  public void run()
{
      applyLocation();
  }

  protected void scheduleRestore()
{
    SwingUtilities.invokeLater(this);
  }

  protected void applyLocation()
{
      int dividerLocation = defaultLocation;

      if (preferences != null)
      dividerLocation =
        preferences.getInt(null, preferenceKey, defaultLocation);

      dividerLocation = toActualLocation(dividerLocation);

    // If the location is too close to an edge, center the divider.
      if (dividerLocation <= 10 ||
      (getOrientation() == JSplitPane.HORIZONTAL_SPLIT &&
      dividerLocation >= this.getWidth() - 10) ||
        (getOrientation() == JSplitPane.VERTICAL_SPLIT &&
        dividerLocation >= this.getHeight() - 10))
        if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
        dividerLocation = this.getWidth() / 2;
      else
{
          dividerLocation = this.getHeight() / 2;
      }

    setDividerLocation(dividerLocation);
  }

    /**
     * Sets a new divider mode for this component. Can be set using the main constants of this class.
	 * @see #ResizableSplitPane(int, boolean)
     */
  public void setDividerStyle(int dividerMode)
  {
        if (dividerStyle == dividerMode)
        return;            // Nothing to do.

      dividerStyle = dividerMode;

      // Only STYLE_NONE resets the size from the look-and-feel; other styles get theirs from
      // setUI.
      if (dividerMode == STYLE_NONE)
        // Reset the divider.
        setDividerSize(computeDividerSize());

      updateUI();


  }

    private boolean hasCustomDivider() {
        if (dividerStyle == STYLE_NONE) {
            return false;
        }

        // The simple style keeps the look-and-feel's UI on Mac OS.
        if ((dividerStyle & 7) == STYLE_SIMPLE) {
            // On Mac OS the simple style keeps the look-and-feel UI.
            return !SystemUtils.isMacOs();
        }

        return true;
    }

    /**
     * Calculates the divider width we need to use.
     */
    public int computeDividerSize()
{
      // The custom style is 1 px, other custom styles 5 px; without a custom divider the
      // look-and-feel size is used, or 7 when it defines none.
      if (hasCustomDivider() != false)
      {
          if ((dividerStyle & 7) == STYLE_CUSTOM)
            return (1);
        else
        return (5);
    }
    else
{
        int size = UIManager.getInt("SplitPane.dividerSize");

            // Fall back if the look-and-feel defines no size.
        if (size == 0)
            size = 7;

        return (size);
    }
  }

    @Override
    public void setUI(SplitPaneUI splitPaneUI)
{
        if ((dividerStyle & 7) == STYLE_CUSTOM) {
            // Installed only once, so later look-and-feel updates keep the custom UI and do not
            // reset it.
            if (!(getUI() instanceof DividerSplitPaneUI)) {
              super.setUI(new DividerSplitPaneUI(this));
          }
        }
        else if (hasCustomDivider() != false) {
            BasicSplitPaneUI paneUI = new BasicSplitPaneUI();

            super.setUI(paneUI);
            // Set after installing the UI so the divider size applies to the new Basic UI.
            setDividerSize(computeDividerSize());

            // Remove any border from the divider.
            paneUI.getDivider().setBorder(BorderFactory.createEmptyBorder());
        }
      else {
            super.setUI(splitPaneUI);
      }
  }

    /**
     * Layout method which will also reposition the divider
     * if the custom style is being used.
     */
    @Override
    public void layout()
{
    super.layout();

      if ((dividerStyle & 7) != STYLE_CUSTOM)
      return;

    // Safe to cast only because the custom style always installs DividerSplitPaneUI, a
    // BasicSplitPaneUI.
    BasicSplitPaneDivider div = ((BasicSplitPaneUI)
      this.getUI()).getDivider();
    Rectangle divBounds = div.getBounds();


        if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
            // Widens the hit area around the one-pixel line: for example, with x 200, offset 4 and
            // width 9, the divider covers 196 to 204.
            divBounds.x -= dividerOffset;
            divBounds.width = paddedDividerWidth;
        }
        else {
            divBounds.y -= dividerOffset;
            divBounds.height = paddedDividerWidth;
        }
        div.setBounds(divBounds);


  }

    /**
     * Restores a pending divider location when the component is painted.
     */
    @Override
    protected void paintComponent(Graphics theObject) {
        super.paintComponent(theObject);
        // Restores after painting and defers to the event-dispatch thread, when the size is known.
        restoreLocation(true);
  }

}
