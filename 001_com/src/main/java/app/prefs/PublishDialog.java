/*
 * Sheet dialog for editing a folder's publishing settings: base URL, relative path, login,
 * password, two publish flags, and a read-only last-publish date that a reset button clears. The
 * constructor builds and lays out the controls, then packs and centers the window. loadFolder must
 * run before the user acts, because both the reset listener and canShowSheet dereference the
 * loaded folder. On acceptance, canShowSheet writes every field back into that same folder object
 * in one call and marks it modified, but refuses while the URL is blank.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.utils.LocaleUtils;

import resources.Messages;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PublishDialog extends SheetDialog
{
  private final AbstractApplication application;
  /**
   * Folder being edited; it is null until loadFolder runs, and its properties are changed directly
   * on this object.
   */
  GroupFolderData folder;
  /**
   * Source of every title, label, checkbox and button text in the dialog.
   */
  private final ResourceBundle bundle = Messages.getBundle("Resources/DayPlanner/LocaleInfo");
  private JLabel lastPublishLabel;
  private JLabel urlLabel;
  private JLabel pathLabel;
  private JLabel loginLabel;
  private JTextField loginField;
  private JTextField lastPublishField;
  private JPanel panel;
  private JPasswordField passwordField;
  private JLabel passwordLabel;
  private JTextField pathField;
  private JCheckBox publishAutomaticallyBox;
  private JCheckBox publishDetailsBox;
  private JButton resetButton;
  private JTextField urlField;

  /**
   * init() must run before the listener is attached, since attaching it dereferences resetButton;
   * app is used only to convert the last-publish time in loadFolder.
   */
  public PublishDialog(Dialog dlg, boolean bModal, AbstractApplication app)
  {
    super(dlg, bModal);
    init();

    this.application = app;

    this.resetButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Clears the shown date every time, but flags the folder only when it really had a date,
        // so resetting a never-published folder leaves bResetLastPublishDate untouched.
        PublishDialog.this.lastPublishField.setText("");

        if (PublishDialog.this.folder.getLastPublishDate() != null)
        {
          PublishDialog.this.folder.setLastPublishDate(null);
          PublishDialog.this.folder.bResetLastPublishDate = true;
        }
      }
    });
    // Added after init() has placed the form panel in the Center, giving the form above and the
    // button row below.
    getContentPane().add(new DialogButtonPanel(this, false), "South");

    // Packing after all children are added sizes the window to its laid-out content before it is
    // centered.
    SwingHelper.packWindow(this);
    SwingHelper.centerWindow(this, true, true);
  }

  /**
   * Copies each folder property into its control; the dialog keeps a reference to the folder for
   * the reset button and canShowSheet.
   */
  void loadFolder(GroupFolderData xFolder)
  {
    this.folder = xFolder;

    this.urlField.setText(xFolder.getURL());
    this.pathField.setText(xFolder.getRelativePath());
    this.loginField.setText(xFolder.getUserName());
    this.passwordField.setText(xFolder.getUserPassword());

    this.publishAutomaticallyBox.setSelected(xFolder.isPublishChangesAutomatically());
    this.publishDetailsBox.setSelected(xFolder.isPublishDetails());

    DateFormat dateFmt = LocaleUtils.getDateFormat();

    // A null last-publish date shows as empty; otherwise the server timestamp is converted to
    // local time through the application's global pool and formatted with the locale date format.
    String sTime = xFolder.getLastPublishDate() == null ? "" : dateFmt.format(this.application.getGlobalPool().convertServerTimeToLocalTime(xFolder.getLastPublishDate()).getTime());

    this.lastPublishField.setText(sTime);
  }

  /**
   * Creates every control, sets texts from the bundle and places them on a GridBagLayout, with
   * labels in column 0 and inputs running from column 1 to the row end. Row numbers skip values
   * (1, 3, 4, 6, 8, 9, 11); GridBagLayout gives empty rows no height, so the gaps add no space.
   */
  private void init()
  {
    this.panel = new JPanel();
    this.urlLabel = new JLabel();
    this.urlField = new FixedWidthTextField();
    this.pathLabel = new JLabel();
    this.pathField = new FixedWidthTextField();
    this.loginLabel = new JLabel();
    this.loginField = new FixedWidthTextField();
    this.passwordLabel = new JLabel();
    this.passwordField = new JPasswordField();
    this.publishAutomaticallyBox = new JCheckBox();
    this.publishDetailsBox = new JCheckBox();
    this.lastPublishLabel = new JLabel();
    this.lastPublishField = new FixedWidthTextField();
    this.resetButton = new ToolButton();

    setTitle(this.bundle.getString("PublishDialogTitle"));

    this.panel.setLayout(new GridBagLayout());

    // setLabelFor ties the label to its field, so label mnemonics and accessibility point at the
    // input.
    this.urlLabel.setLabelFor(this.urlField);
    this.urlLabel.setText(this.bundle.getString("Base_URL:"));

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    this.panel.add(this.urlLabel, gridBagConstraints);

    this.urlField.setColumns(30);
    // Replacing the document applies a LengthLimitedDocument of 200 to the URL, while path and
    // login get 50.
    this.urlField.setDocument(new LengthLimitedDocument(200, false));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    // REMAINDER makes each input the last cell of its row, so the next add starts on a fresh row.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 20, 0, 10);
    this.panel.add(this.urlField, gridBagConstraints);

    this.pathLabel.setLabelFor(this.pathField);
    this.pathLabel.setText(this.bundle.getString("Calendar_Path:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    this.panel.add(this.pathLabel, gridBagConstraints);

    this.pathField.setColumns(20);
    this.pathField.setDocument(new LengthLimitedDocument(50, false));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 20, 0, 10);
    this.panel.add(this.pathField, gridBagConstraints);

    this.loginLabel.setLabelFor(this.loginField);
    this.loginLabel.setText(this.bundle.getString("Login:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    this.panel.add(this.loginLabel, gridBagConstraints);

    this.loginField.setColumns(20);
    this.loginField.setDocument(new LengthLimitedDocument(50, false));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 20, 0, 10);
    this.panel.add(this.loginField, gridBagConstraints);

    this.passwordLabel.setText(this.bundle.getString("Password:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    this.panel.add(this.passwordLabel, gridBagConstraints);

    // With one column the field's natural width is tiny; the ipadx of 220 below supplies its real
    // width.
    this.passwordField.setColumns(1);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 220;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 20, 0, 10);
    this.panel.add(this.passwordField, gridBagConstraints);

    this.publishAutomaticallyBox.setText(this.bundle.getString("Publish_changes_automatically"));
    gridBagConstraints = new GridBagConstraints();
    // No gridx or gridy is set, so the RELATIVE default puts this checkbox on the row after the
    // password's REMAINDER cell.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    this.panel.add(this.publishAutomaticallyBox, gridBagConstraints);

    this.publishDetailsBox.setText(this.bundle.getString("Publish_titles_and_notes"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(5, 10, 0, 0);
    this.panel.add(this.publishDetailsBox, gridBagConstraints);

    this.lastPublishLabel.setText(this.bundle.getString("Last_Publish_Date:"));

    // The date label sits in column 2 and its field spans columns 3 and 4, with a larger top inset
    // than the rows above.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(20, 25, 0, 0);

    this.panel.add(this.lastPublishLabel, gridBagConstraints);

    this.lastPublishField.setColumns(20);
    // Read-only: the date changes only through loadFolder or the reset button.
    this.lastPublishField.setEditable(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(20, 15, 0, 10);
    this.panel.add(this.lastPublishField, gridBagConstraints);

    this.resetButton.setForeground(Color.blue);
    this.resetButton.setText(this.bundle.getString("ResetPublishDate"));
    this.resetButton.setHorizontalAlignment(SwingConstants.LEADING);
    // Puts the reset button in column 3, under the date field, spanning to the row end.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 11;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 15, 10, 10);

    this.panel.add(this.resetButton, gridBagConstraints);

    getContentPane().add(this.panel, "Center");
  }

  /**
   * Acceptance hook: a blank or whitespace-only URL returns false and changes nothing. Otherwise
   * it marks the folder modified and stores the existing type, the trimmed URL and path, the
   * untrimmed login, the password, 0 and both flags in a single setPublishSubscribeDetails call,
   * then closes the dialog.
   */
  @Override
  public boolean canShowSheet()
  {
    String url = this.urlField.getText().trim();
    String path = this.pathField.getText().trim();
    if (url.length() == 0)
      return false;
    this.folder.bModified = true;
    // The password's char array is turned into a String here, and the folder's current type is
    // passed back unchanged.
    this.folder.setPublishSubscribeDetails(this.folder.getType(), url, path, this.loginField.getText(), new String(this.passwordField.getPassword()), 0, this.publishAutomaticallyBox.isSelected(), this.publishDetailsBox.isSelected());

    setCancelable(true);
    close();
    return true;
  }
}
