/*
 * Shows upload or download transfers in a table refreshed by a Swing timer. After activate starts
 * the timer, each tick calls refresh. refresh reads AttachmentUploader for the uploads view or
 * TransferManager for the downloads view, rebuilds the model rows when a list comes back, and
 * otherwise only refreshes status. lastViewType, lastItemCount and since persist between calls so
 * that a view change starts over, and deactivate stops the timer.
 */
package app.attachments;

import app.prefs.UserSettings;

import com.dorritix.core.AbstractApplication;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.ColumnHeader;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.utils.LocaleUtils;

import app.ui.WatermarkScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

/**
 * Displays all recent uploads or downloads in a table.
 */
public class UploadHistoryPanel extends JPanel implements ActionListener {
 TransferTable historyTable;
  AbstractApplication application;
  UserSettings preferences;
  private ColumnHeader columnLayout;
  private TransferTableModel tableModel;
  /**
   * Lower bound for transfer queries; it is reset to this same fixed 1970 calendar whenever the
   * view type changes.
   */
  private Calendar since = new GregorianCalendar(1970, 1, 1);
  private Timer refreshTimer;
  private int lastItemCount = 0;
  private int lastViewType = 0;

  public UploadHistoryPanel(AbstractApplication application) {
    // initComponents must run first because it creates the scroll pane, combos and button used
    // below.
    initComponents();

    this.application = application;
    preferences = (UserSettings)this.application.getUserPreferenceData();

		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);


    viewTypeCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "Uploads:"));
    viewTypeCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "Downloads:"));
    sessionCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "This_session_only"));
    clearButton.setAction(ActionFactory.getOrCreate("Resources/LocaleInfo", "Clear_Inactive", "DeleteAllAction", this));
    historyTable = new TransferTable(this);
    // The table does not rebuild its columns from the model. Its header is a ColumnHeader built
    // from the model's column list and attached to the scroll pane.
    historyTable.setAutoCreateColumnsFromModel(false);
    tableModel = new TransferTableModel(this);
    historyTable.setModel(tableModel);
    columnLayout = new ColumnHeader(tableModel.columns);
    historyTable.setTableHeader(columnLayout);
    scrollPane.setViewportView(historyTable);
    columnLayout.attachTo(scrollPane);
    
    viewTypeCombo.setActionCommand("ViewTypeAction");
    viewTypeCombo.addActionListener(this);
    // Both combos share one command, so a selection change in either triggers a refresh.
    sessionCombo.setActionCommand("ViewTypeAction");
    sessionCombo.addActionListener(this);
    
    
    
    viewTypeCombo.putClientProperty("JComponent.sizeVariant", "small");
    sessionCombo.putClientProperty("JComponent.sizeVariant", "small");
        
    
    // Ticks every 1000 ms on the Swing event thread, the first tick 250 ms after start, and runs
    // only once activate starts it.
    refreshTimer = new Timer(1000, new HistoryRefreshListener(this));
    refreshTimer.setInitialDelay(250);
  }
  
  public void setViewType(boolean download) {    
    // Index 1 is downloads and 0 is uploads. Changing the selection fires the combo's action and
    // so a refresh.
    viewTypeCombo.setSelectedIndex(download ? 1 : 0);
  }

  final void refresh() {
    // Nothing is refreshed while the global pool is disconnected.
    if (application.getGlobalPool().isDisconnected()) {      
      return;
    }
    
    Transfer[] list;
    int size;
    
    // a changed view type resets the cached state
    if (lastViewType != viewTypeCombo.getSelectedIndex()) {
      lastViewType = viewTypeCombo.getSelectedIndex();
      lastItemCount = 0;
      since = new GregorianCalendar(1970, 1, 1);
    }
    
    if (viewTypeCombo.getSelectedIndex() == 0) {
      size = AttachmentUploader.countActiveTransfers();
      // A hidden panel skips the query when the active-transfer count equals lastItemCount.
      if (!isShowing() && lastItemCount == size) {
        return;
      }
      list = AttachmentUploader.getTransfersChangedSince(since);
    }
    else {
      size = TransferManager.countActiveTransfers();      
      if (!isShowing() && lastItemCount == size) {
        return;
      }
      list = TransferManager.getTransfersSince(since);
    }
    
     // A non-null list replaces all rows and fires a full data change; null only refreshes status
     // on the existing rows.
     if (list != null) {
       List rows = tableModel.buildRows(viewTypeCombo.getSelectedIndex(), list);
       tableModel.setRows(rows); 
       
       
       tableModel.fireTableDataChanged();
     }
     else {
       tableModel.refreshStatus();
     }
  }

  /** starts the refresh timer and loads the column layout **/
  public void activate() {    
    refreshTimer.start();
    // The column layout is loaded from the remote-store user properties under UploadsColumns.
    columnLayout.loadPreferences(preferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE), "UploadsColumns");   
  }

  /** stops the refresh timer */
  public void deactivate() {
    refreshTimer.stop();
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    // Clear removes finished transfers from whichever source the current view reads, then
    // refreshes at once rather than waiting for the timer.
    if (cmd == "DeleteAllAction") {
      if (viewTypeCombo.getSelectedIndex() == 0) {
        AttachmentUploader.removeFinishedTransfers();
      }
      else {
        TransferManager.removeFinishedTransfers();
      }
      refresh();
    }
    else if (cmd == "ViewTypeAction") {
      refresh();
    }
  }



  private void initComponents() {
    scrollPane = new WatermarkScrollPane();
    topPanel = new JPanel();
    viewTypeCombo = new FontSizeComboBox();
    sessionCombo = new FontSizeComboBox();
    clearButton = new StyledButton();

    setLayout(new BorderLayout());

    scrollPane.setMinimumSize(new Dimension(0, 0));
    scrollPane.setPreferredSize(new Dimension(650, 350));
    add(scrollPane, BorderLayout.CENTER);

    topPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

    topPanel.add(viewTypeCombo);

    topPanel.add(sessionCombo);

    clearButton.setForeground(Color.blue);
    topPanel.add(clearButton);

    add(topPanel, BorderLayout.NORTH);

  }

  private JScrollPane scrollPane;
  private JPanel topPanel;
  private JComboBox viewTypeCombo;
  private JComboBox sessionCombo;
  private JButton clearButton;


}
