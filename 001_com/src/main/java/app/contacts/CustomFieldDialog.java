/*
 * Shows custom form fields in a tree, grouped under each field's value, and returns the chosen
 * fields either as FormField objects or as code strings built from the chosen user and an optional
 * sub form. Each constructor builds the widgets, stores its arguments, then calls initialize,
 * which decorates the tree, fills the combos through updateDecoration and loads the first tree.
 * The user combo, the sub form check box and the sub form combo all report to actionPerformed,
 * which rebuilds the tree from their current state. canShowSheet closes the dialog only once at
 * least one field is selected.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserInfoData;
import com.dorritix.border.Borders;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.CornerComponent;
import com.dorritix.ui.CustomTree;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.columns.model.StyledTreeNode;
import com.dorritix.columns.model.TreeCellRendererBase;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import resources.AppResources;

public class CustomFieldDialog extends SheetDialog implements java.awt.event.ActionListener {

    private final AbstractApplication application;
    private final UserPreferences preferences;
    private final UserInfoData[] users;
    private final UserInfoData selectedUser;
    private final int moduleType;
    private final FieldTemplate initialSubForm;
    private final boolean subFormEnabled;
    /**
     * Replaced on every loadFieldTree call; holds FormField elements, either read from templates
     * or, for a sub form, with the sub form core fields appended.
     */
    private List fieldList;
    private final ResourceBundle bundle = AppResources.Messages.getBundle("Resources/LocaleInfo");

    private JComboBox subFormCombo;
    private JPanel topPanel;
    private JPanel mainPanel;
    private JScrollPane treeScroll;
    private JCheckBox subFormCheck;
    private JTree fieldTree;
    private JComboBox userCombo;

    public CustomFieldDialog(Frame frame, boolean modal,
                             UserInfoData[] users, UserInfoData selectedUser,
                             int moduleType, FieldTemplate subForm, boolean subFormEnabled,
                             AbstractApplication application) {
        super(frame, modal);
        // Runs before the arguments are stored because it only touches widgets and the bundle
        // field, which is set once super returns; initialize must come last since it reads users
        // and preferences.
        buildComponents();
        this.users = users;
        this.selectedUser = selectedUser;
        this.moduleType = moduleType;
        this.initialSubForm = subForm;
        this.subFormEnabled = subFormEnabled;
        this.application = application;
        // The application's preference object must be a UserPreferences, otherwise this cast
        // throws ClassCastException.
        this.preferences = (UserPreferences) this.application.getUserPreferenceData();
        initialize();
    }

    public CustomFieldDialog(Dialog dialog, boolean modal,
                             UserInfoData[] users, UserInfoData selectedUser,
                             int moduleType, FieldTemplate subForm, boolean subFormEnabled,
                             AbstractApplication application) {
        super(dialog, modal);
        buildComponents();
        this.users = users;
        this.selectedUser = selectedUser;
        this.moduleType = moduleType;
        this.initialSubForm = subForm;
        this.subFormEnabled = subFormEnabled;
        this.application = application;
        this.preferences = (UserPreferences) this.application.getUserPreferenceData();
        initialize();
    }

    private void initialize() {
        new CornerComponent(false, null, bundle.getString("Select_Custom_Field...")).attachTo(treeScroll);
        Borders.installBorder(treeScroll, true, false, true, false, null, 160);

        ((CustomTree) fieldTree).setLineStyleNone(true);
        fieldTree.setRootVisible(false);
        fieldTree.setShowsRootHandles(true);
        fieldTree.setCellRenderer(new TreeCellRendererBase());

        updateDecoration();

        // All three controls share one action command, and actionPerformed never reads it, so any
        // change to any of them reloads the tree.
        userCombo.setActionCommand("UserComboAction");
        userCombo.addActionListener(this);

        subFormCheck.setActionCommand("UserComboAction");
        subFormCheck.addActionListener(this);

        subFormCombo.setActionCommand("UserComboAction");
        subFormCombo.addActionListener(this);

        getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);
        SwingHelper.centerWindow(this, true, true);
    }

    private void updateDecoration() {
        // Writes a clone into the first slot of the caller's array, so the caller sees the renamed
        // entry; an empty users array throws ArrayIndexOutOfBoundsException here.
        users[0] = (UserInfoData) users[0].clone();
        users[0].setName(users[0].getFullName());
        // The combo model is built from users in order, so a combo index is also an index into
        // users, which getSelectedFieldCodes and actionPerformed rely on.
        userCombo.setModel(new ObjectListModel(users, true));

        ArrayList list = new ArrayList();
        // Sub forms are offered only when enabled and for module type 0, and are looked up for the
        // first user; null entries are dropped.
        if (subFormEnabled && this.moduleType == 0) {
            FieldTemplate[] subForms = preferences.getCustomFieldsForUser(50, users[0].getUserCode());
            if (subForms != null) {
                for (FieldTemplate ft : subForms) {
                    if (ft != null)
                        list.add(ft);
                }
            }
            subFormCombo.setModel(new ObjectListModel(list));
        }

        // The list stays empty when sub forms are disabled, the module type is not 0 or none were
        // found, and then both sub form controls are hidden.
        if (list.isEmpty()) {
            subFormCheck.setVisible(false);
            subFormCombo.setVisible(false);
        }

        if (users.length <= 1) {
            userCombo.setVisible(false);
        } else if (selectedUser != null) {
            userCombo.setSelectedItem(selectedUser);
        }

        // The first tree uses the preselected user if given, else the first user, together with
        // the sub form passed to the constructor.
        loadFieldTree(selectedUser != null ? selectedUser.getUserCode() : users[0].getUserCode(), initialSubForm);
    }

    private void buildComponents() {
        mainPanel = new JPanel();
        treeScroll = new JScrollPane();
        fieldTree = new CustomTree();
        topPanel = new JPanel();
        userCombo = new ComboBase();
        subFormCheck = new JCheckBox();
        subFormCombo = new ComboBase();

        setTitle(bundle.getString("Select_Custom_Field..."));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
        mainPanel.setLayout(new BorderLayout());

        treeScroll.setPreferredSize(new Dimension(400, 300));
        treeScroll.setViewportView(fieldTree);
        mainPanel.add(treeScroll, BorderLayout.CENTER);

        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        topPanel.add(userCombo);

        subFormCheck.setText(LocaleUtils.getString("Resources/LocaleInfo", "Select_sub_form")); // NOI18N
        topPanel.add(subFormCheck);

        // Enabled by actionPerformed only while the check box is ticked.
        subFormCombo.setEnabled(false);
        topPanel.add(subFormCombo);

        mainPanel.add(topPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    protected void onWindowOpened() {
        super.onWindowOpened();
        fieldTree.requestFocusInWindow();
    }

    @Override
    public boolean canShowSheet() {
        // Returning false keeps the dialog open when nothing is selected; otherwise the dialog is
        // marked cancelable and closed before reporting success.
        if (getSelectedFields().length == 0) {
            return false;
        }
        setCancelable(true);
        close();
        return true;
    }

    /**
     * Group nodes hold a String, so the instanceof test keeps only leaf field nodes; with no
     * selection the result is an empty array, never null.
     */
    public FormField[] getSelectedFields() {
        TreePath[] paths = fieldTree.getSelectionPaths();
        if (paths == null)
            return new FormField[0];

        ArrayList arr = new ArrayList();
        for (TreePath path : paths) {
            StyledTreeNode node = (StyledTreeNode) path.getLastPathComponent();
            if (node != null) {
                if (node.getUserObject() instanceof FormField) {
                    arr.add((FormField) node.getUserObject());
                }
            }
        }
        return (FormField[]) arr.toArray(new FormField[arr.size()]);
    }

    private void loadFieldTree(int userCode, FieldTemplate subForm) {
        if (subForm != null) {
            // A sub form's fields come only from its own template string, ignoring the user code.
            fieldList = FieldsForm.readTemplateFields(new String[]{subForm.templates}, false);
            if (subFormEnabled) {
                fieldList.addAll(java.util.Arrays.asList(SubFormPanel.createCoreFields()));
            }
        } else {
            String[] templates = preferences.getModuleCustomFieldsTemplates(this.moduleType, userCode);
            fieldList = FieldsForm.readTemplateFields(templates, false);
        }

        StyledTreeNode root = new StyledTreeNode();

        // Fields are grouped by their value text in order of first appearance, for example values
        // Home, Work, Home give a Home group with two fields followed by a Work group with one.
        if (fieldList != null) {
            ArrayList list = new ArrayList();
            for (FormField field : (List<FormField>) fieldList) {
                String groupName = field.value.toString();
                StyledTreeNode group = findOrCreateGroup(list, groupName);
                group.add(new StyledTreeNode(field));
            }
            for (StyledTreeNode group : (ArrayList<StyledTreeNode>) list) {
                root.add(group);
            }
        }

        DefaultTreeModel model = new DefaultTreeModel(root);
        fieldTree.setModel(model);

        // getRowCount is re-read each pass, so rows revealed by expanding a group are visited too;
        // since fields sit one level under the groups, every group ends up expanded.
        for (int i = 0; i < fieldTree.getRowCount(); i++) {
            fieldTree.expandPath(fieldTree.getPathForRow(i));
        }
    }

    private static StyledTreeNode findOrCreateGroup(ArrayList list, String groupName) {
        for (Object elem : list) {
            StyledTreeNode node = (StyledTreeNode) elem;
            // Linear search over the groups built so far, matched on the node's text.
            if (node.toString().equals(groupName)) {
                return node;
            }
        }
        StyledTreeNode group = new StyledTreeNode(groupName);
        group.setIcon(UIManager.getIcon("Tree.openIcon"));
        list.add(group);
        return group;
    }

    public String getSelectedFieldCode() {
        String[] codes = getSelectedFieldCodes();
        // Returns an empty string instead of null when no user is chosen or no field is selected.
        if (userCombo.getSelectedIndex() == -1 || codes.length == 0) {
            return "";
        }
        return codes[0];
    }

    public String[] getSelectedFieldCodes() {
        FormField[] sel = getSelectedFields();
        int userIndex = userCombo.getSelectedIndex();
        if (userIndex == -1 || sel.length == 0) {
            return new String[0];
        }
        int userCode = users[userIndex].getUserCode();

        FieldTemplate subForm = null;
        // The sub form scope is added to the codes only while the check box is ticked; if the
        // combo has no selected item, subForm stays null and plain codes are produced.
        if (subFormCheck.isSelected()) {
            subForm = (FieldTemplate) subFormCombo.getSelectedItem();
        }

        // Codes are userCode_fieldName, or userCode_subFormScope_fieldName when a sub form is chosen
        String[] ret_val = new String[sel.length];
        // For user code 7 and field name phone this gives 7_phone, or 7_S_phone when the chosen
        // sub form's scope is S.
        for (int i = 0; i < sel.length; i++) {
            if (subForm == null) {
                ret_val[i] = userCode + "_" + sel[i].name;
            } else {
                ret_val[i] = userCode + "_" + subForm.scope + "_" + sel[i].name;
            }
        }
        return ret_val;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        int userIndex = userCombo.getSelectedIndex();
        if (userIndex == -1) {
            return;
        }
        // With the check box cleared, the tree falls back to the sub form given at construction,
        // which may be null, meaning the user's module templates.
        FieldTemplate subForm = initialSubForm;
        if (subFormCheck.isSelected()) {
            subForm = (FieldTemplate) subFormCombo.getSelectedItem();
        }
        subFormCombo.setEnabled(subFormCheck.isSelected());
        // Reloads with the user currently shown in the combo, so switching users swaps in that
        // user's template fields and drops the previous selection.
        loadFieldTree(users[userIndex].getUserCode(), subForm);
    }

}
