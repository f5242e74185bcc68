/*
 * Lets the user pick which columns a table shows, and in what order, and keep that choice in one
 * of five named view slots stored in preferences. initialize builds the widgets through init and
 * loads the slot names. onShow loads and applies the active slot, after which the buttons,
 * double-clicks and drags in the selected list edit availableColumns and selectedColumns, which
 * split the columns array between them. Switching slots first encodes the current layout into the
 * viewSettings cache. canShowSheet writes names, cached slots and the active index back under keys
 * built from viewKeyPrefix, then closes the dialog.
 */
package com.dorritix.ui;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItemRenderer;
import com.dorritix.core.AbstractApplication;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColumnChooserDialog
  extends SheetDialog
  implements ActionListener
{
  /**
   * Supplies the two conversions the dialog relies on: buildColumnModel turns a settings string
   * into a column model, and encodeState turns the column arrays and the auto-resize flag back
   * into a string.
   */
  private SortableTableHeader layoutManager;
  private PreferenceProperties preferences;
  /**
   * Prefix for every preference key: the bare prefix holds slot 0's layout, prefix_ViewN holds
   * slot N's layout, prefix_ViewNameN holds its name and prefix_ActiveView holds the chosen slot.
   */
  private String viewKeyPrefix;
  /**
   * The dialog's own array of ColumnInfo objects; both lists hold entries of it, and
   * applyViewSettings matches header values against it by identity.
   */
  private ColumnInfo[] columns;
  AbstractApplication application;
  /**
   * Set by every move, drop or view switch; together with a toggled auto-resize box it decides
   * whether canShowSheet writes layouts at all.
   */
  boolean layoutChanged;
  /**
   * Auto-resize state as last loaded, compared in canShowSheet so that toggling only the check box
   * still counts as a change.
   */
  private boolean autoResizeInitial;
  private int activeViewIndex;
  /**
   * True while renameActiveView swaps a combo entry, so that onViewTypeChanged ignores the events
   * this fires.
   */
  private boolean suppressViewEvents=false;
  /**
   * In the order of the columns array after applyViewSettings; columns moved back by moveColumns
   * are appended at the end.
   */
  private final ArrayList availableColumns=new ArrayList();
  /**
   * In column-model order, which is the display order that encodeState saves and that drops in
   * ColumnList rearrange.
   */
  final ArrayList selectedColumns=new ArrayList();
  private TableColumnModel columnModel;
  /**
   * One encoded layout per slot; null means the slot was never loaded or left, and canShowSheet
   * skips null slots, so their stored preferences stay as they are.
   */
  private final String[] viewSettings=new String[5];
  private JCheckBox autoResizeBox;
  private JPanel hostPanel;
  private JLabel descriptionLabel;
  JList availableList;
  private JList selectedList;
  private JPanel autoResizePanel;
  private JPanel headerPanel;
  private JPanel listPanel;
  private JScrollPane availableScroll;
  private JScrollPane selectedScroll;
  private JButton addButton;
  private JComboBox viewCombo;
  private JButton removeButton;
  private JTextField viewNameField;
  private TitledSeparatorPanel headerLabel;
  
  public ColumnChooserDialog(Frame owner,boolean modal,SortableTableHeader tableHeader,PreferenceProperties preferenceProperties,String viewKey,ColumnInfo[] sourceColumns)
  {
    super(owner,modal);
    initialize(tableHeader,preferenceProperties,viewKey,sourceColumns);
  }
  
  public ColumnChooserDialog(Dialog owner,boolean modal,SortableTableHeader tableHeader,PreferenceProperties preferenceProperties,String viewKey,ColumnInfo[] sourceColumns)
  {
    super(owner,modal);
    initialize(tableHeader,preferenceProperties,viewKey,sourceColumns);
  }
  
  private void initialize(SortableTableHeader tableHeader,PreferenceProperties preferenceProperties,String viewKey,ColumnInfo[] sourceColumns)
  {
    // init must run first, because the rest of this method configures the lists, scroll panes,
    // combo and buttons that init creates.
    init();
    layoutManager=tableHeader;
    preferences=preferenceProperties;
    viewKeyPrefix=viewKey;
    // A new array of new ColumnInfo objects built from the caller's entries, so swapping entries
    // here leaves the caller's array alone.
    columns=new ColumnInfo[sourceColumns.length];
    for (int i=0; i < columns.length; i++) {
      columns[i]=new ColumnInfo(sourceColumns[i]);
    }
    application=AbstractApplication.getGlobalInstance();
    
    availableList.setCellRenderer(new ListItemRenderer());
    selectedList.setCellRenderer(new ListItemRenderer());
    
    new CornerComponent(false,"Resources/MainPackage/LocaleInfo","Available_Columns").install(availableScroll);
    new CornerComponent(false,"Resources/MainPackage/LocaleInfo","Selected_Columns").install(selectedScroll);
    
    String[] arrayOfString=new String[viewSettings.length];
    for (int j=0; j < viewSettings.length; j++)
    {
      arrayOfString[j]=preferenceProperties.getString(null,new StringBuilder().append(viewKey).append("_ViewName").append(j).toString());
      // Example: with no stored name for slot 2, the entry becomes the localized Saved_Viewset
      // text followed by " 3", since numbering is one-based; isViewNameChanged rebuilds the same
      // default to tell a rename apart.
      if ((arrayOfString[j]==null) || (arrayOfString[j].length()==0)) {
        arrayOfString[j]=(LocaleUtils.getLocalizedText("Resources/LocaleInfo","Saved_Viewset")+" "+(j+1));
      }
    }
    viewCombo.setModel(new ObjectListModel(arrayOfString,false));
    viewCombo.setActionCommand("ViewTypeAction");
    viewCombo.addActionListener(this);
    
    addButton.setActionCommand("SelectAction");
    addButton.addActionListener(this);
    removeButton.setActionCommand("UnselectAction");
    removeButton.addActionListener(this);
    ColumnMouseListener mouseListener=new ColumnMouseListener(this);
    availableList.addMouseListener(mouseListener);
    selectedList.addMouseListener(mouseListener);
    
    getContentPane().add(new DialogButtonPanel(this,false),"South");
  }
  
  /**
   * Runs when the dialog is shown: an optional extra panel goes into hostPanel above the lists,
   * then the stored active slot is loaded and applied.
   */
  void onShow(OpaquePanel customizer)
  {
    if (customizer != null) {
      hostPanel.add(customizer);
    }
    SwingHelper.centerWindow(this,true,true);
    
    activeViewIndex=preferences.getInt(null,new StringBuilder().append(viewKeyPrefix).append("_ActiveView").toString(),0);
    // A stored index out of range, for example 7 with five slots, falls back to slot 0.
    if ((activeViewIndex < 0) || (activeViewIndex >= viewCombo.getItemCount())) {
      activeViewIndex=0;
    }
    // Slot 0's layout sits under the bare prefix and the others under prefix_View plus the index.
    if (activeViewIndex > 0) {
      viewSettings[activeViewIndex]=preferences.getString(null,viewKeyPrefix+"_View"+activeViewIndex);
    } else {
      viewSettings[0]=preferences.getString(null,viewKeyPrefix);
    }
    applyViewSettings(viewSettings[activeViewIndex]);
    viewNameField.setText(viewCombo.getItemAt(activeViewIndex).toString());
    
    // Because activeViewIndex is already set, onViewTypeChanged sees no change and returns, so
    // this selection neither encodes nor reapplies the view.
    viewCombo.setSelectedIndex(activeViewIndex);
  }
  
  /**
   * Replaces the column array while keeping the current choice: the selection is encoded against
   * the old array before the swap, then applied to the new array through applyViewSettings.
   */
  public void setColumns(ColumnInfo[] newColumns)
  {
    String str;
    str=layoutManager.encodeState(columns,(ColumnInfo[])selectedColumns.toArray(new ColumnInfo[selectedColumns.size()]),autoResizeBox.isSelected());
    this.columns=newColumns;
    applyViewSettings(str);
  }
  
  /**
   * Rebuilds both lists from a settings string: splits it on commas, sets the auto-resize box,
   * asks layoutManager for a column model, then collects the columns that the model contains.
   */
  private void applyViewSettings(String settings)
  {
    String[] arrayOfString=null;
    if (settings != null) {
      arrayOfString=StringUtils.split(settings,',');
    }
    // the third character of the second field holds the auto-resize flag; it defaults to on
    autoResizeInitial=((arrayOfString==null) || (arrayOfString.length <= 1) || (arrayOfString[1].length() < 3) || (arrayOfString[1].charAt(2)=='1'));
    // Example: a second field of "xy0" turns auto-resize off, while "xy1", "xy" or a null string
    // leave it on.
    autoResizeBox.setSelected(autoResizeInitial);
    columnModel=layoutManager.buildColumnModel(arrayOfString,columns);
    
    // Selected columns are collected in the model's column order by matching each header value to
    // an entry of columns by identity; model columns with no matching entry are left out.
    selectedColumns.clear();
    availableColumns.clear();
    Enumeration tableColumns=columnModel.getColumns();
    while (tableColumns.hasMoreElements())
    {
      TableColumn tableColumn=(TableColumn)tableColumns.nextElement();
      for (int i=0; i < columns.length; i++) {
        if (tableColumn.getHeaderValue()==columns[i])
        {
          selectedColumns.add(columns[i]);
          
          break;
        }
      }
    }
    // Available holds every column not selected, in array order; removeAll compares entries with
    // equals.
    availableColumns.addAll(Arrays.asList(columns));
    availableColumns.removeAll(selectedColumns);
    ((ColumnJList)availableList).setItems(availableColumns);
    ((ColumnJList)selectedList).setItems(selectedColumns);
  }
  
  /**
   * Creates and lays out the widgets without touching any model state. The header row holds the
   * view combo, a label and the name field, with a titled separator below them. The list panel
   * puts hostPanel and the auto-resize box above the two lists, with the add and remove buttons in
   * the column between the lists.
   */
  private void init()
  {
    headerPanel=new OpaquePanel();
    viewCombo=new ComboBase();
    headerLabel=new TitledSeparatorPanel();
    descriptionLabel=new StyledLabel();
    viewNameField=new FixedWidthTextField();
    listPanel=new OpaquePanel();
    availableScroll=new JScrollPane();
    availableList=new ColumnJList();
    selectedScroll=new JScrollPane();
    selectedList=new ColumnList(this);
    addButton=new JButton();
    removeButton=new JButton();
    autoResizePanel=new JPanel();
    autoResizeBox=new LocalizedCheckBox();
    hostPanel=new JPanel();
    
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(LocaleUtils.getLocalizedText("Resources/LocaleInfo","Customize_Columns"));
    headerPanel.setLayout(new GridBagLayout());
    
    GridBagConstraints constraints=new GridBagConstraints();
    constraints.gridx=0;
    constraints.gridy=0;
    constraints.anchor=GridBagConstraints.LINE_START;
    constraints.insets=new Insets(15,10,0,10);
    headerPanel.add(viewCombo,constraints);
    
    headerLabel.setTitle(LocaleUtils.getLocalizedText("Resources/LocaleInfo","Headers"));
    constraints=new GridBagConstraints();
    constraints.gridx=0;
    constraints.gridy=2;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.weightx=1.0D;
    constraints.insets=new Insets(10,10,10,10);
    headerPanel.add(headerLabel,constraints);
    
    descriptionLabel.setText(LocaleUtils.translate("Description:"));
    constraints=new GridBagConstraints();
    constraints.gridx=3;
    constraints.gridy=0;
    constraints.insets=new Insets(15,50,0,0);
    headerPanel.add(descriptionLabel,constraints);
    
    constraints=new GridBagConstraints();
    constraints.gridx=4;
    constraints.gridy=0;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.weightx=1.0D;
    constraints.insets=new Insets(15,10,0,10);
    headerPanel.add(viewNameField,constraints);
    
    getContentPane().add(headerPanel,"North");
    
    listPanel.setLayout(new GridBagLayout());
    
    // These preferred sizes drive the pack call at the end, which sizes the dialog from them.
    availableScroll.setPreferredSize(new Dimension(300,350));
    availableScroll.setViewportView(availableList);
    
    constraints=new GridBagConstraints();
    constraints.gridx=0;
    constraints.gridy=3;
    constraints.gridheight=2;
    constraints.fill=GridBagConstraints.BOTH;
    constraints.weightx=0.5D;
    constraints.weighty=1.0D;
    constraints.insets=new Insets(5,10,0,0);
    listPanel.add(availableScroll,constraints);
    
    selectedScroll.setPreferredSize(new Dimension(300,200));
    selectedScroll.setViewportView(selectedList);
    
    constraints=new GridBagConstraints();
    constraints.gridx=2;
    constraints.gridy=3;
    constraints.gridheight=2;
    constraints.fill=GridBagConstraints.BOTH;
    constraints.weightx=0.5D;
    constraints.weighty=1.0D;
    constraints.insets=new Insets(5,0,0,10);
    listPanel.add(selectedScroll,constraints);
    
    addButton.setText(LocaleUtils.getLocalizedText("Resources/LocaleInfo",">"));
    constraints=new GridBagConstraints();
    constraints.gridx=1;
    constraints.gridy=3;
    constraints.anchor=GridBagConstraints.NORTH;
    constraints.insets=new Insets(5,0,0,0);
    listPanel.add(addButton,constraints);
    
    removeButton.setText(LocaleUtils.getLocalizedText("Resources/LocaleInfo","<"));
    constraints=new GridBagConstraints();
    constraints.gridx=1;
    constraints.gridy=4;
    constraints.anchor=GridBagConstraints.NORTH;
    constraints.insets=new Insets(5,5,0,5);
    listPanel.add(removeButton,constraints);
    
    autoResizePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    
    autoResizeBox.setText(LocaleUtils.translate("EnableColumnAutoResizeToFit"));
    autoResizePanel.add(autoResizeBox);
    
    constraints=new GridBagConstraints();
    constraints.gridx=0;
    constraints.gridy=2;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.insets=new Insets(0,5,0,0);
    listPanel.add(autoResizePanel,constraints);
    
    hostPanel.setLayout(new BorderLayout());
    
    constraints=new GridBagConstraints();
    constraints.gridx=0;
    constraints.gridy=0;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.insets=new Insets(0,5,0,0);
    listPanel.add(hostPanel,constraints);
    
    getContentPane().add(listPanel,"Center");
    
    pack();
  }
  
  /**
   * Commits the dialog and always closes it, returning true. A name still pending in the text
   * field is applied to the active slot first, so it is saved and also counts as a layout change.
   */
  @Override
  public boolean canShowSheet()
  {
    int i;
    setCancelable(true);
    if (renameActiveView()) {
      layoutChanged=(true|layoutChanged);
    }
    // A name is written only for a slot whose combo text differs from its stored name, or from the
    // default label when none is stored.
    for (i=0; i < viewSettings.length; i++) {
      if (isViewNameChanged(i)) {
        preferences.setString(null,new StringBuilder().append(viewKeyPrefix).append("_ViewName").append(i).toString(),viewCombo.getItemAt(i).toString());
      }
    }
    if ((layoutChanged) || (autoResizeInitial != autoResizeBox.isSelected()))
    {
      // The active slot is encoded fresh because its cache entry may be stale or null; the other
      // slots keep what onViewTypeChanged cached when the user left them.
      viewSettings[activeViewIndex]=layoutManager.encodeState(columns,(ColumnInfo[])selectedColumns.toArray(new ColumnInfo[selectedColumns.size()]),autoResizeBox.isSelected());
      for (i=0; i < viewSettings.length; i++) {
        if (viewSettings[i] != null) {
          if (i > 0) {
            preferences.setString(null,viewKeyPrefix+"_View"+i,viewSettings[i]);
          } else {
            preferences.setString(null,viewKeyPrefix,viewSettings[i]);
          }
        }
      }
      preferences.setInt(null,new StringBuilder().append(viewKeyPrefix).append("_ActiveView").toString(),activeViewIndex);
      // Called only after every layout key and the active index have been written.
      layoutManager.setPreferences(preferences,viewKeyPrefix);
    }
    close();
    return true;
  }
  
  /**
   * Returns true when slot viewIndex's combo text differs from the stored name, or from the
   * one-based default label when nothing is stored.
   */
  private boolean isViewNameChanged(int viewIndex)
  {
    String str=preferences.getString(null,viewKeyPrefix+"_ViewName"+viewIndex);
    if ((str==null) || (str.length()==0)) {
      return !viewCombo.getItemAt(viewIndex).toString().equals(LocaleUtils.getLocalizedText("Resources/LocaleInfo","Saved_Viewset")+" "+(viewIndex+1));
    }
    return !str.equals(viewCombo.getItemAt(viewIndex).toString());
  }
  
  /**
   * Compares the trimmed text, so a blank field or an unchanged name returns false; on a rename it
   * puts the text as typed into the combo at the active slot.
   */
  private boolean renameActiveView()
  {
    String str=viewNameField.getText().trim();
    if ((str.isEmpty()) || (str.equals(viewCombo.getItemAt(activeViewIndex).toString()))) {
      return false;
    }
    suppressViewEvents=true;
    viewCombo.removeItemAt(activeViewIndex);
    viewCombo.insertItemAt(viewNameField.getText(),activeViewIndex);
    suppressViewEvents=false;
    
    return true;
  }
  
  /**
   * Ignores events while a rename is in progress, when the selection is unchanged and when nothing
   * is selected.
   */
  private void onViewTypeChanged(ActionEvent e)
  {
    if ((suppressViewEvents) || (activeViewIndex==viewCombo.getSelectedIndex()) || (viewCombo.getSelectedIndex()==-1)) {
      return;
    }
    // activeViewIndex still points at the slot being left here, so a pending name goes to that
    // view.
    renameActiveView();
    viewNameField.setText(viewCombo.getSelectedItem().toString());
    
    layoutChanged=true;
    // The slot being left is cached before the index changes, so its unsaved edits survive the
    // switch and are written by canShowSheet.
    viewSettings[activeViewIndex]=layoutManager.encodeState(columns,(ColumnInfo[])selectedColumns.toArray(new ColumnInfo[selectedColumns.size()]),autoResizeBox.isSelected());
    activeViewIndex=viewCombo.getSelectedIndex();
    // A slot is read from preferences only on its first visit; later visits reuse the cache.
    if (viewSettings[activeViewIndex]==null) {
      if (activeViewIndex > 0) {
        viewSettings[activeViewIndex]=preferences.getString(null,viewKeyPrefix+"_View"+activeViewIndex);
      } else {
        viewSettings[0]=preferences.getString(null,viewKeyPrefix);
      }
    }
    applyViewSettings(viewSettings[activeViewIndex]);
  }
  
  /**
   * Example: with available [A,B,C,D] and selected [X], adding B and D gives selected [X,B,D] and
   * available [A,C]; removing B again gives available [A,C,B].
   */
  void moveColumns(boolean add)
  {
    Object[] values;
    if (add) {
      values=availableList.getSelectedValues();
    } else {
      values=selectedList.getSelectedValues();
    }
    // An empty selection returns before layoutChanged is set.
    if ((values==null) || (values.length==0)) {
      return;
    }
    layoutChanged=true;
    for (Object value : values)
    {
      ColumnInfo column=(ColumnInfo)value;
      // When adding, a column that is already selected is skipped, so it is never listed twice.
      if ((add) && (!selectedColumns.contains(column)))
      {
        availableColumns.remove(column);
        selectedColumns.add(column);
      }
      else if (!add)
      {
        availableColumns.add(column);
        selectedColumns.remove(column);
      }
    }
    ((ColumnJList)availableList).setItems(availableColumns);
    ((ColumnJList)selectedList).setItems(selectedColumns);
    availableList.repaint();
  }
  
  /**
   * Routes the three action commands set in initialize to moveColumns or onViewTypeChanged.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    String str=e.getActionCommand();
    if (str=="SelectAction") {
      moveColumns(true);
    } else if (str=="UnselectAction") {
      moveColumns(false);
    } else if (str=="ViewTypeAction") {
      onViewTypeChanged(e);
    }
  }
}
