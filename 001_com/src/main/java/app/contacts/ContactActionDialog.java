/*
 * Lets the user apply a service-profile template to a set of contacts from a chosen start date.
 * The constructor creates widgets in updateDecoration, stores its arguments, then buildLayout
 * fills the template list, date picker and contact pane. The contact button opens a picker that
 * can replace the contacts array. canShowSheet saves the mapping through LinkCategoryNoteQuery
 * with the selected template, date and encoded contacts, runs two application commands for
 * targetCode, reports the created ids in a user info message and shows a success notice.
 */
package app.contacts;

import app.attachments.LinkCategoryNoteQuery;

import com.dorritix.WebDevAppBase;
import com.dorritix.data.ContactInfoData;
import com.dorritix.ui.BaseTableEditor;
import com.dorritix.ui.ColumnJList;
import com.dorritix.ui.CornerComponent;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.BaseDialog;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.table2.DialogButtonType;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class ContactActionDialog extends SheetDialog implements ActionListener {

  /**
   * The same array is handed to templateList, so the list's selected index indexes it directly in
   * canShowSheet.
   */
  private NamedEntry[] templates;
  /**
   * Replaced by the picker callback; canShowSheet encodes whatever array is current.
   */
  private ContactInfoData[] contacts;

  private final int sourceCode, sourceKind, targetCode;
  private final WebDevAppBase application;
  private final UserPreferences userPreferences;
  /**
   * Parent of the success message shown after the template is applied.
   */
  private Frame ownerFrame;

  private JButton actionButton;
  private JScrollPane contactPanel;
  private JLabel startDateLabel;
  private JList templateList;
  private BaseTableEditor startDatePicker;
  private JPanel datePanel, contentPanel;
  private JScrollPane templateScroll;

  public ContactActionDialog(Frame owner, boolean modal, int sourceCode, int sourceKind, int targetCode, ContactInfoData[] contacts, WebDevAppBase application) {
    super(owner, modal);
    // Components must exist first; buildLayout runs only after contacts, application and
    // userPreferences are set, because it reads them.
    updateDecoration();
    setTitle(com.dorritix.utils.LocaleUtils.getString("Resources/LocaleInfo","Apply_Action_Template"));

    this.ownerFrame = owner;
    this.sourceCode = sourceCode;
    this.sourceKind = sourceKind;
    this.targetCode = targetCode;
    this.contacts   = contacts;
    this.application = application;
    this.userPreferences = (UserPreferences) application.getUserPreferenceData();
    buildLayout();
  }

  private void buildLayout() {
    final CornerComponent cc = new CornerComponent(false, null,
            com.dorritix.utils.LocaleUtils.getString("Resources/LocaleInfo","Select_Action_Template"));
    cc.attachTo(templateScroll);
    // The picker starts at the current time, so an unchanged date means the template starts now.
    startDatePicker.setCalendar(Calendar.getInstance());
    actionButton.putClientProperty("appendActionText", ":");
    // The action calls actionPerformed here with command "ContactAction", which opens the contact
    // picker.
    actionButton.setAction(
            LocalizedAction.createAction("Resources/LocaleInfo", "Contact",
                    "ContactAction", this));
    this.reloadTemplates();
    ((ContactPane) contactPanel).setContacts(contacts,
            this.application.getAddressBookModule());

    if (SwingHelper.isLargeFontScale())
      templateScroll.setPreferredSize(new Dimension(650, 450));
    else
      templateScroll.setPreferredSize(new Dimension(450, 300));

    getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);

    SwingHelper.centerWindow(this, true, true);
  }

  /**
   * Loads and installs the array together, keeping templates and the list model in step.
   */
  void reloadTemplates() {
    this.templates = userPreferences.getServiceProfiles(true, false);
    this.templateList.setListData(this.templates);
  }

  private void updateDecoration() {
    contentPanel = new JPanel();
    templateScroll = new JScrollPane();
    templateList = new ColumnJList();
    datePanel = new JPanel();
    startDateLabel = new JLabel();
    startDatePicker = new BaseTableEditor();
    actionButton = new LocalizedButton();
    contactPanel = new ContactPane(false);

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
    contentPanel.setLayout(new BorderLayout());
    templateScroll.setViewportView(templateList);
    contentPanel.add(templateScroll, BorderLayout.CENTER);
    // Row 0 holds the date label and picker; row 1 holds the contact button and the contact pane,
    // which spans two columns and fills both ways.
    datePanel.setLayout(new GridBagLayout());
    startDateLabel.setText(com.dorritix.utils.LocaleUtils.getString("Resources/LocaleInfo", "Start_Date:"));
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
    datePanel.add(startDateLabel, gridBagConstraints1);
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 0;
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.weightx = 0.5;
    gridBagConstraints2.insets = new Insets(10, 10, 0, 10);
    datePanel.add(startDatePicker, gridBagConstraints2);
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints3.insets = new Insets(10, 10, 10, 0);
    datePanel.add(actionButton, gridBagConstraints3);
    contactPanel.setMaximumSize(new Dimension(10000, 50));
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 1;
    gridBagConstraints4.gridy = 1;
    gridBagConstraints4.gridwidth = 2;
    gridBagConstraints4.fill = GridBagConstraints.BOTH;
    gridBagConstraints4.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints4.insets = new Insets(10, 10, 10, 10);
    datePanel.add(contactPanel, gridBagConstraints4);
    contentPanel.add(datePanel, BorderLayout.NORTH);
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    pack();
  }

  @Override
  protected void onWindowOpened() {
    super.onWindowOpened();
    // Focus goes to the template list so a template can be picked by keyboard at once.
    templateList.requestFocusInWindow();
  }

  /**
   * With no template selected, nothing is saved and false is returned; otherwise the mapping is
   * saved, the dialog closes and true is returned.
   */
  @Override
  public boolean canShowSheet() {
    int ix = templateList.getSelectedIndex();
    if (ix == -1)
      return false;
    // Both encodings come from the current contacts array, which the picker may have replaced.
    final String codes = ContactLinksDialog.
            encodeCodes(contacts, true);
    final String contactsEncoded = ContactLinksDialog.encodeContacts(contacts);
    // Filled by saveServiceProfileMapping; the loop below reads its elements as Integer ids.
    final ArrayList ar = new ArrayList();
    final NamedEntry ne = templates[ix];
    final java.util.Date date = startDatePicker.getCalendar().getTime();
    LinkCategoryNoteQuery.saveServiceProfileMapping(this.application.getGlobalPool(),
            true, userPreferences.userDisplayName, sourceCode, sourceKind,
            targetCode, ne.id, date,
            0, 0, contactsEncoded, codes, ar, true);
    this.application.runCommand(6, targetCode, null);
    this.application.runCommand(8, targetCode, null);

    // Ids 12 and 15 become "12,15", passed as the message's text argument.
    StringBuilder serviceProfileIds = new StringBuilder();
    for (int id : (ArrayList<Integer>) ar) {
      if (serviceProfileIds.length() > 0)
        serviceProfileIds.append(',');
      serviceProfileIds.append(id);
    }
    userPreferences.sendUserInfoMessage(6,
            0, targetCode, 0, serviceProfileIds.toString());
    OptionDialogPane.showDialogSimple(ownerFrame, com.dorritix.utils.LocaleUtils.getString("Resources/LocaleInfo", "ActionTemplateAppliedSuccesfully"),
            LocaleUtils.getCommonString("Info"), 1, true);
    setCancelable(true);
    close();
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand() == "ContactAction")
      openContactPicker(ae);
  }

  /**
   * Shows a non-modal picker attached to this dialog's root pane. The callback replaces contacts
   * and refreshes the contact pane only when dlg.isCancelable() is true; otherwise the earlier
   * contacts stay.
   */
  private void openContactPicker(ActionEvent ae_)
  {
    final ContactPickerPanel contactPicker = new ContactPickerPanel(this.application.getGlobalPool(),
            application.getGlobalPool().getUserIDCode(),
            -2, true, this.application);
    contactPicker.loadContacts((com.dorritix.ui.SwingUpdateTask) null);
    final BaseDialog dlg = new BaseDialog(com.dorritix.ui.OptionDialogPane.getFrameForComponent(this),
            false, contactPicker,
            com.dorritix.utils.LocaleUtils.getString("Resources/LocaleInfo", "Contacts"), null, DialogButtonType.OKCANCEL);
    SwingHelper.centerWindow(dlg, true, true);

    final Runnable exceptionHandler = () ->
    {
      if (dlg.isCancelable()) {
        this.contacts = contactPicker.getSelectedContacts();
        ((ContactPane)this.contactPanel).setContacts(this.contacts,
                this.application.getAddressBookModule());
      }
    };
    dlg.showAttached(this.getRootPane(), exceptionHandler, false);
  }
}
