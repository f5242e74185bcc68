/*
 * Edits the category lists of one or more entries as one checklist of category names. The
 * constructor builds the widgets and calls loadCategories, which turns the comma-separated lists
 * in initialSelection into item states: checked when every non-null list has the name, mixed when
 * only some do. collectSelections maps the checklist back to one list per entry, and canShowSheet
 * stores that result for getCategories and getFirstCategory. Editing categories through the
 * preference panel reloads the checklist but keeps pending checks.
 */
package app.contacts;

import app.prefs.CategoryPanel;

import com.dorritix.border.Borders;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.CornerComponent;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.ui.widgets.CheckBoxList;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CategoryLinkDialog extends SheetDialog
{
  private JPanel mainPanel;
  private JScrollPane listScroll;
  private JList categoryList;
  private JButton editButton;
  private final GlobalPoolInterface pool;
  private final AbstractApplication application;
  /**
   * Rebuilt by every loadCategories call and read by collectSelections, so both work on the items
   * the list shows.
   */
  private SelectableItem[] categoryItems;
  /**
   * One comma-separated category string per edited entry, possibly null; canShowSheet replaces the
   * constructor's array with the edited lists.
   */
  private String[] initialSelection;
  private ViewType viewType = ViewType.ALL;
  private JPanel buttonPanel;

  public CategoryLinkDialog(Frame owner, boolean modal, ViewType viewType,
                            String[] currentCategories,
                            AbstractApplication application)
  {
    super(owner, modal);
    // Widgets must exist before the border, corner label, button text and list data below are
    // applied to them.
    buildUi();
    // viewType and application are set before loadCategories, which reads both to fetch the
    // category data.
    this.viewType = viewType;
    this.application = application;
    this.pool = application.getGlobalPool();
    this.initialSelection = currentCategories;
    Borders.installBorder(listScroll, true, false,
        true, false, null, 160);
    new CornerComponent(false, null,
        com.dorritix.utils.LocaleUtils.getString("Resources/LocaleInfo","Select_categories_to_link_to"))
        .attachTo(listScroll);
    editButton.setText(
        com.dorritix.utils.LocaleUtils.getString("Resources/LocaleInfo","Edit_Category_List"));
    setTitle(com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Categories"));
    loadCategories(currentCategories);
    if (SwingHelper.isLargeFontScale())
      listScroll.setPreferredSize(new Dimension(550, 450));
    else
      listScroll.setPreferredSize(new Dimension(400, 300));

    getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);
    SwingHelper.packWindow(this);
    SwingHelper.centerWindow(this, false, true);
  }

  /**
   * Starts with one unchecked item per category of the view type, then walks each entry's pieces
   * in turn. Names are matched case-insensitively, and a name matching no category gets its own
   * item. After each entry, a checked item missing from that entry becomes mixed. Example: lists
   * "A,B" and "B,C" give A mixed, B checked, C mixed.
   */
  private void loadCategories(String[] selection)
  {
    CategoryData[] prjData = application.getUserPreferenceData().getCategoryData(viewType);
    ArrayList ar = new ArrayList(prjData.length);
    for (int i = 0; i < prjData.length; i++)
      ar.add(new SelectableItem(prjData[i].toString(), prjData[i], prjData[i]));
    boolean b;
    for (int i = 0; i < selection.length; i++)
    {
      // A null entry adds nothing and also skips the downgrade pass, so it leaves checked items as
      // they are.
      if (selection[i] == null)
        continue;
      String[] prevSel = StringUtils.split(selection[i], ',');
      for (int t = 0; t < prevSel.length; t++)
      {
        String s = prevSel[t];
        if (s.length() == 0)
          continue;
        b = false;
        for (Iterator itr = ar.iterator(); itr.hasNext(); )
        {
          SelectableItem si = (SelectableItem) itr.next();
          if (s.equalsIgnoreCase(si.toString()))
          {
            b = true;
            // In entries after the first, an item not already checked becomes mixed; one checked
            // so far stays checked.
            if (i != 0 && !si.isSelected())
              si.setMixed();
            else
              si.setSelected(true);
            break;
          }
        }
        if (!b)
        {
          // Names outside the category data still get an item, so collectSelections can write them
          // back.
          SelectableItem si = new SelectableItem(s);
          if (i == 0)
            si.setSelected(true);
          else
            si.setMixed();
          ar.add(si);
        }
      }

      for (Iterator iterator = ar.iterator(); iterator.hasNext(); )
      {
        final SelectableItem si = (SelectableItem) iterator.next();
        if (si.isSelected())
        {
          int j = 0;
          for (j = 0; j < prevSel.length; j++)
            if (prevSel[j].equalsIgnoreCase(si.toString()))
              break;
          if (j == prevSel.length)
            si.setMixed();
        }
      }
    }
    categoryItems = (SelectableItem[]) ar.toArray(new SelectableItem[ar.size()]);
    categoryList.setListData(categoryItems);
    SwingPluggableExtensions.configureComponent(categoryList);
  }

  /**
   * Requires at least one entry; an empty array throws ArrayIndexOutOfBoundsException.
   */
  public String getFirstCategory()
  {
    return initialSelection[0];
  }

  public String[] getCategories()
  {
    return initialSelection;
  }

  /**
   * Appends arg unless an equal piece exists, compared case-sensitively. ("A,B","C") gives
   * "A,B,C", ("A,B","B") gives "A,B", and (null,"C") gives "C".
   */
  public static String addCategory(String selection, String arg)
  {
    boolean b;
    if (selection == null || selection.length() == 0)
      return arg;
    String[] selected = StringUtils.split(selection, ',');
    b = false;
    for (int i = 0; i < selected.length; i++)
    {
      if (selected[i].equals(arg))
      {
        b = true;
        break;
      }
    }
    if (!b)
      return selection + ',' + arg;
    return selection;
  }

  /**
   * Drops every piece equal to arg, case-sensitively: ("A,B,C","B") gives "A,C"; a null or empty
   * selection gives "".
   */
  public static String removeCategory(String selection, String arg)
  {
    if (selection == null || selection.length() == 0)
      return "";
    String[] selected = StringUtils.split(selection, ',');
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < selected.length; i++)
    {
      if (!selected[i].equals(arg))
      {
        if (sb.length() > 0)
          sb.append(',');
        sb.append(selected[i]);
      }
    }
    return sb.toString();
  }

  private void buildUi()
  {
    mainPanel = new JPanel();
    listScroll = new JScrollPane();
    categoryList = new CheckBoxList(false);
    buttonPanel = new JPanel();
    editButton = new JButton();

    mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
    mainPanel.setLayout(new BorderLayout());
    listScroll.setViewportView(categoryList);
    mainPanel.add(listScroll, BorderLayout.CENTER);
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    editButton.addActionListener(this::openCategoryEditor);

    buttonPanel.add(editButton);
    mainPanel.add(buttonPanel, BorderLayout.NORTH);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * When CategoryPanel runs the callback, the current checks are captured by collectSelections
   * before the checklist is rebuilt, so unsaved changes survive the reload.
   */
  private void openCategoryEditor(ActionEvent e)
  {
    final Runnable eventHandler = () ->
        loadCategories(collectSelections());
    application.showPreferenceDialog(this,
            new PluggablePanelInterface[] {new CategoryPanel(application,
                    (UserPreferences) application.getUserPreferenceData(), eventHandler)}, null);
  }

  /**
   * Builds one string per entry in checklist order: checked items go to every entry, mixed items
   * only to entries whose original list had them, unchecked items to none. With lists "A,B" and
   * "B,C" left untouched, the results are again "A,B" and "B,C".
   */
  private String[] collectSelections()
  {
    String[] s = new String[initialSelection.length];
    for (int i = 0; i < s.length; i++)
    {
      String[] prevSelection = new String[0];
      if (initialSelection[i] != null)
        prevSelection = StringUtils.split(initialSelection[i], ',');
      StringBuilder sBuf = new StringBuilder();
      for (int t = 0; t < categoryItems.length; t++)
      {
        SelectableItem si = categoryItems[t];
        if (si.isSelected())
        {
          if (sBuf.length() > 0)
            sBuf.append(',');
          sBuf.append(categoryItems[t].toString());
        }
        else if (si.isMixed())
        {
          for (int k = 0; k < prevSelection.length; k++)
          {
            if (prevSelection[k].equalsIgnoreCase(si.toString()))
            {
              if (sBuf.length() > 0)
                sBuf.append(',');
              sBuf.append(categoryItems[t].toString());
              break;
            }
          }
        }
      }
      s[i] = sBuf.toString();
    }
    return s;
  }

  private String getSelectedNames()
  {
    Object[] selection = categoryList.getSelectedValues();
    StringBuilder sBuf = new StringBuilder();
    for (int i = 0; i < selection.length; i++)
    {
      SelectableItem si = (SelectableItem) selection[i];
      if (i > 0)
        sBuf.append(',');
      sBuf.append(si.toString());
    }
    return sBuf.toString();
  }

  /**
   * Until this runs, getCategories returns the array given to the constructor.
   */
  @Override
  public boolean canShowSheet()
  {
    initialSelection = collectSelections();
    setCancelable(true);
    close();
    return true;
  }
}
