package com.dorritix.richtext;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Insets;

import javax.accessibility.Accessible;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * This class allows control over component sizes and the cell sizes of the drop down list
 */
public class FontSizeComboBox extends JComboBox
{
  /**
   * -1 means no fixed width. The default constructor passes -1, so a plain combo starts unfixed.
   */
  private int fixedWidth = -1;
  private int maxWidth = -1;
  /**
   * 0 means unconstrained. Any other value is a width limit that getSize applies outside layout.
   */
  private int sizeConstraint = 0;
  /**
   * Package-visible so ConstrainedComboRenderer can read it. 0 leaves the list's own cell heights
   * in place.
   */
  int cellHeight = 0;        //allows tweaking rendering cell height
  private int cellWidth = 0; //allows tweaking rendering cell width (See above)
  /**
   * True only while doLayout runs, so the layout manager sees the raw size and everyone else sees
   * the constrained one.
   */
  private boolean inLayout = false;

  private JList renderList = new JList();
  /**
   * Drop down width limits; 0 means no limit.
   */
  private int minPopupWidth = 0;
  private int maxPopupWidth = 0;
  private boolean popupSizerInstalled = false;

  /**
   * Initialize the combo
   */
  public FontSizeComboBox()
  {
    this(-1);
  }

  /**
   * Initialize the combo
   *
   * @param items - Items for the combo
   */
  public FontSizeComboBox(Object[] items)
  {
    super(items);
  }

  /**
   * Initialize the combo
   *
   * @param width - the desired width
   */
  public FontSizeComboBox(int width)
  {
    // setFixedWidth is final, so a subclass cannot override it while the object is still being
    // built.
    setFixedWidth(width);
  }

  /**
   * Create the "tool tip" for the combo.  In this case, we return a component capable of displaying HTML Tooltips
   *
   * @return JToolTip - The tool tip component
   */
  public JToolTip createToolTip()
  {
    RichTextToolTip tip = new RichTextToolTip();
    tip.setComponent(this);
    return tip;
  }

  /**
   * Indicate that we are laying out the component, so that getSize returns the unmodified size during layout.
   */
  public void doLayout()
  {
    // The finally block resets the flag even if layout throws. Otherwise getSize would keep
    // returning the raw size.
    try {
      inLayout = true;
      super.doLayout();
    }
    finally {
      inLayout = false;
    }
  }

  /**
   * Simply indicates if we are constraining sizes
   *
   * @return True if constrained, false otherwise
   */
  public boolean hasSizeConstraint()
  {
    return sizeConstraint !=0;
  }

  /**
   * Set the maximum size constraint.  NOTE - this affects the layout methods
   *
   * @param width - The size constraint
   */
  public void setSizeConstraint(int width)
  {
    sizeConstraint = width;     //set the size constraint
    // Re-running updateUI makes the UI fetch the component sizes again under the new constraint.
    updateUI();                 //this forces lazy lookup of component sizes
  }

  /**
   * <p>Get the current size of this component, including stretching/compression due to sizing limits</p>
   */
  public Dimension getDisplaySize()
  {
    return getSize();
  }

  /**
   * Return the size - takes into account the size constraint set for the combo
   *
   * @return Dimension - Size of the combo box
   */
  public Dimension getSize()
  {
    // Example with constraint 120 and no fixed width: raw width 80, preferred width 150; max gives
    // 150, then min clamps it to 120. With a fixed width, raw width 80 becomes 120.
    Dimension size = super.getSize();
    if(!inLayout && hasSizeConstraint()) {
      if(fixedWidth==-1)  {
        // This uses the superclass preferred size, so maxWidth and fixedWidth do not feed into
        // this width.
        size.width = Math.max(size.width, super.getPreferredSize().width);
        size.width = Math.min(size.width, sizeConstraint);  //we want to make sure width does not exceed our constraint
      }
      else      {
        size.width = Math.max(size.width, sizeConstraint);  //we want to make sure width extends at least to our constraint
      }
    }

    return size;
  }

  public void setUI(ComboBoxUI ui)
  {
    super.setUI(ui);
  }

  /**
   * Update UI call - this is overloaded to force the combo list size
   */
  public void updateUI()
  {
    try {
      ListCellRenderer rend = null;

      // The constrained renderer is swapped in only while the UI installs, and only when a cell
      // height is set. The previous renderer is restored afterwards.
      if(cellHeight!=0)         //then it is possible that cell rendering is occuring
        if(getRenderer()!=null) {
          rend = getRenderer();
          setRenderer(new ConstrainedComboRenderer(this)); //do not use the constrained renderer unless we have a special cell height
        }

      // Any failure during the swap is ignored, and cell sizing is still applied below.
      super.updateUI();

      if(rend!=null)
        setRenderer(rend);
    }
    catch(Throwable t) {}

    applyCellSize();            //ensure cell sizing applied
  }

  /**
   * Set the custom cell sizing.
   *
   * @param width - The width of the cell
   * @param height - The height of the cell
   */
  public void setCellSize(int width, int height)
  {
    cellHeight = height;
    cellWidth = width;
    applyCellSize();
  }

  /**
   * Reverse lookup of cell height
   *
   * @return Int - Height of the cell
   */
  public int getCellHeight()
  {
    return cellHeight;
  }

  /**
   * Apply the specified size to the cell components of the drop down.
   */
  private void applyCellSize()
  {
    // A zero or negative height leaves the list alone. The width is applied only together with a
    // height.
    if(cellHeight<=0) {
      return;
    }

    // The popup is taken from accessible child 0 of the UI. If the UI puts something other than a
    // ComboPopup there, nothing is applied.
    Accessible child = getUI().getAccessibleChild(this, 0);
    if(child instanceof ComboPopup) {
      JList list = ((ComboPopup)child).getList();
      list.setFixedCellHeight(cellHeight);
      list.setFixedCellWidth(cellWidth);
    }
  }

  /**
   * Pass the orientation through to the component returned by the renderer.
   *
   * @param orientation - Component orientation
   */
  public void applyComponentOrientation(ComponentOrientation orientation )
  {
    // The renderer component is fetched with index -1 and a private list, then given the
    // orientation directly.
    super.applyComponentOrientation( orientation );
    //this is hack, but the only mechanism
    //we have to pass through the orientation
    Component comp = getRenderer().getListCellRendererComponent(
      renderList, getSelectedItem(), -1, false, false);

    if( comp instanceof JComponent )
      ((JComponent)comp).setComponentOrientation( orientation );
  }

  public void setMaxWidth(int w)
  {
    maxWidth = w;
  }

  /**
   * Set the narrowest width of the drop down list.
   *
   * @param width - The minimum popup width, 0 for none
   */
  public void setMinimumPopupWidth(int width)
  {
    minPopupWidth = width;
    installPopupSizer();
  }

  /**
   * Set the widest width of the drop down list; it is never narrower than the combo itself.
   *
   * @param width - The maximum popup width, 0 for none
   */
  public void setMaximumPopupWidth(int width)
  {
    maxPopupWidth = width;
    installPopupSizer();
  }

  private void installPopupSizer()
  {
    if(popupSizerInstalled)
      return;
    popupSizerInstalled = true;
    addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The popup sizes its list to the combo after this event, so the width is set once it shows.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            applyPopupWidth();
          }
        });
      }
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }

  /**
   * Size the drop down to the width its items need, within the minimum and maximum popup width.
   */
  private void applyPopupWidth()
  {
    Accessible child = getUI().getAccessibleChild(this, 0);
    if(!(child instanceof ComboPopup) || !(child instanceof JPopupMenu))
      return;
    JPopupMenu popup = (JPopupMenu)child;
    if(popup.getComponentCount() == 0 || !(popup.getComponent(0) instanceof JComponent))
      return;
    JComponent scroller = (JComponent)popup.getComponent(0);
    JList list = ((ComboPopup)child).getList();
    Insets insets = scroller.getInsets();
    int width = list.getPreferredSize().width + insets.left + insets.right;
    if(getItemCount() > getMaximumRowCount())
      width += UIManager.getInt("ScrollBar.width");
    if(minPopupWidth > 0)
      width = Math.max(width, minPopupWidth);
    if(maxPopupWidth > 0)
      width = Math.min(width, maxPopupWidth);
    width = Math.max(width, getWidth());
    Dimension size = scroller.getPreferredSize();
    size.width = width;
    scroller.setPreferredSize(size);
    scroller.setMaximumSize(size);
    scroller.revalidate();
    popup.pack();
  }

/**
   * <p><b>WARNING</b> - this is <i>not</i> super.setSize!!</p>
   */
  public final void setFixedWidth(int w)
  {
    fixedWidth = w;
  }

    /**
     * <p>This method returns the minimum size of the component. If a fixed or maximum width is set, the preferred
     * size is returned</p>
     *
     * @return Dimension - The minimum size
     */
    public Dimension getMinimumSize()
    {
      // With neither width set, Swing's defaults apply. Otherwise minimum, maximum and preferred
      // are equal, so layouts cannot stretch or shrink the combo.
      if(fixedWidth==-1&&maxWidth==-1) return super.getMinimumSize();
      return getPreferredSize();
    }

    /**
     * <p>This method returns the maximum size of the component</p>
     *
     * @return Dimension - The max size
     */
    public Dimension getMaximumSize()
    {
      if(fixedWidth==-1&&maxWidth==-1) return super.getMaximumSize();
      return getPreferredSize();
    }

    /**
     * <p>Returns the preferred size, limited by the maximum width or replaced by the fixed width, and with the height
     * limited to 60</p>
     *
     * @return Dimension - The preferred dimensions
     */
    public Dimension getPreferredSize()
    {
      if( fixedWidth == -1 && maxWidth==-1 )
      {
        return super.getPreferredSize();
      }

      Dimension dim = super.getPreferredSize();
      // maxWidth wins only when the preferred width exceeds it; otherwise the fixed width applies.
      // Example with max 100 and fixed 80: preferred 140 gives 100, preferred 90 gives 80.
      if(maxWidth!=-1&&dim.width>maxWidth)   //make sure we horizontally fixed
        dim.width = maxWidth;
      else if(fixedWidth!=-1) //make sure we horizontally fixed
        dim.width = fixedWidth;

      // The 60-pixel height cap applies only when some width limit is set.
      if(dim.height>60)   //make sure we vertically fixed
        dim.height = 60;
      return dim;
    }

}
