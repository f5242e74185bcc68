/*
 * Shows a filter's conditions as an editable table of rules, with a match-all or match-any choice
 * and add and delete buttons, and writes edits back to the filter only when asked. The constructor
 * calls init, which builds the layout and creates a RuleTable and a RuleTableModel that both reach
 * each other through this panel. init then loads copies of the filter's conditions and extraItems
 * into the model. Button clicks, key presses and row selection are routed back here. isModified
 * compares the model with the filter, and applyChanges copies the model's lists and the match mode
 * into the filter.
 */
package app.contacts;

import com.dorritix.border.Borders;
import com.dorritix.core.AbstractApplication;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.SwingHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import resources.AppResources;

/**
 * FilterPanel for selecting and managing filter conditions.
 */
public class FilterPanel extends OpaquePanel implements ActionListener, KeyListener, ListSelectionListener {

    private JPanel topPanel;
    private JPanel buttonPanel;
    private JButton addButton;
    private JButton deleteButton;
    private JRadioButton matchAllButton;
    private JRadioButton matchAnyButton;
    private JScrollPane scrollPane;
    private JPanel editorPanel;
    private ButtonGroup matchGroup;
    /**
     * Package-visible so RuleTable and RuleTableModel can reach each other and the editor factory
     * through this panel.
     */
    RuleTable table;
    RuleTableModel ruleModel;
    final RuleCellEditors editorFactory;
    /**
     * Filter being edited; its lists are replaced only by applyChanges, while the model works on
     * copies.
     */
    private FilterData filter;
    private final AbstractApplication application;
    private final GlobalPoolInterface globalPool;
    private final ResourceBundle strings = AppResources.Messages.getBundle("Resources/LocaleInfo");

    /**
     * Guards init so the layout and listeners are built only once; isModified and applyChanges
     * return false before it is set.
     */
    private boolean initialized = false;


    public FilterPanel(FilterData filterData, RuleCellEditors ruleCellEditors,
                       JComponent component, JComponent component2, AbstractApplication application) {
        this.filter = filterData;
        this.application = application;
        this.editorFactory = ruleCellEditors;
        globalPool = application.getGlobalPool();
        init(component, component2);
    }


    public FilterData getFilter() {
        return this.filter;
    }


    public void setFilter(FilterData filter) {
        // An open editor is cancelled first so its pending value is not written into a row of the
        // new filter.
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        this.filter = filter;
        // The model gets copies of both lists, so table edits leave the new filter untouched until
        // applyChanges.
        this.ruleModel.setRows((List) this.filter.conditions.clone());
        // A filter with no extraItems starts with an empty deleted-rules list.
        this.ruleModel.setDeletedRules(this.filter.extraItems != null ? (ArrayList) this.filter.extraItems.clone() : new ArrayList());
        if (!this.filter.isHidden()) {
            this.matchAllButton.setSelected(true);
        } else {
            this.matchAnyButton.setSelected(true);
        }
        this.ruleModel.fireTableDataChanged();
        // A new filter (filterId 0) with no conditions gets one blank rule, so there is a row to
        // edit.
        if (this.filter.filterId == 0 && this.filter.conditions.isEmpty()) {
            this.ruleModel.addRule();
        }
    }


    public EnhancedTable getTable() {
        return this.table;
    }

    private void initComponents() {
        matchGroup = new ButtonGroup();
        buttonPanel = new OpaquePanel();
        addButton = new LocalizedButton();
        deleteButton = new LocalizedButton();
        scrollPane = new MouseWheelScrollPane();
        matchAllButton = new JRadioButton();
        matchAnyButton = new JRadioButton();
        editorPanel = new JPanel();
        topPanel = new JPanel();
        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());
        // Two rows with 4 pixels between them: the add button above the delete button.
        buttonPanel.setLayout(new GridLayout(2, 1, 0, 4));
        addButton.setText("+");
        buttonPanel.add(addButton);
        deleteButton.setText("-");
        // Delete stays disabled until valueChanged sees a selected row.
        deleteButton.setEnabled(false);
        buttonPanel.add(deleteButton);

        // Grid: the radio buttons and topPanel share row 3, the rule table fills columns 0 to 3
        // from row 4 down, and the buttons and editorPanel sit in column 4 beside it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(buttonPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        // Only the scroll pane has weight in both directions, so it takes all extra space when the
        // panel grows.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(scrollPane, gridBagConstraints);
        matchGroup.add(matchAllButton);
        // Match all is the starting choice; init and setFilter may switch to match any.
        matchAllButton.setSelected(true);
        matchAllButton.setText(strings.getString("Match_all_of_the_following"));
        matchAllButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        add(matchAllButton, gridBagConstraints);
        matchGroup.add(matchAnyButton);
        matchAnyButton.setText(strings.getString("Match_any_of_the_following"));
        matchAnyButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(matchAnyButton, gridBagConstraints);
        editorPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LAST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(editorPanel, gridBagConstraints);
        topPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(topPanel, gridBagConstraints);
    }

    public final void init(JComponent topComponent, JComponent editorComponent) {
        if (this.initialized) return;
        this.initialized = true;
        initComponents();

        // Either component may be null, in which case its holder panel stays empty.
        if (topComponent != null) topPanel.add(topComponent);
        if (editorComponent != null) editorPanel.add(editorComponent);


        // The table is created before the model because the model's constructor passes panel.table
        // to its superclass.
        this.table = new RuleTable(this);
        this.ruleModel = new RuleTableModel(this);
        // The list is created on the filter itself so the clone below and later applyChanges calls
        // always have a list.
        if (this.filter.extraItems == null) this.filter.extraItems = new ArrayList<>();
        // Only match any is set here; match all is already selected from initComponents, and the
        // button group clears it when match any is chosen.
        this.matchAnyButton.setSelected(this.filter.isHidden());
        this.ruleModel.setRows((List) this.filter.conditions.clone());
        this.ruleModel.setDeletedRules((ArrayList) this.filter.extraItems.clone());
        this.addButton.setActionCommand("NewAction");
        this.deleteButton.setActionCommand("DeleteAction");
        this.addButton.addActionListener(this);
        this.deleteButton.addActionListener(this);
        this.table.setModel(this.ruleModel);
        // Editors are set up after setModel, against the model's three rule columns.
        this.editorFactory.initEditors(this.table, this.ruleModel.columns3);
        Borders.installBorder(this.scrollPane, true, true, true, true, null, Borders.LAF_ALL);
        this.scrollPane.setViewportView(this.table);
        // Selection changes drive the delete button's enabled state, and key presses drive
        // deletion.
        this.table.getSelectionModel().addListSelectionListener(this);
        this.table.addKeyListener(this);
        if (this.filter.filterId == 0 && this.filter.conditions.isEmpty()) {
            this.ruleModel.addRule();
        }
        matchAllButton.putClientProperty("JComponent.sizeVariant", "small");
        matchAnyButton.putClientProperty("JComponent.sizeVariant", "small");
        addButton.putClientProperty("JComponent.sizeVariant", "small");
        deleteButton.putClientProperty("JComponent.sizeVariant", "small");
        addButton.putClientProperty("JButton.buttonType", "bevel");
        deleteButton.putClientProperty("JButton.buttonType", "bevel");
    }

    /**
     * True when the table differs from the filter: a recorded deleted rule, a rule that is new (id
     * 0) or flagged modified, or a match mode that differs from filter.isHidden(). False before
     * init or while the table is disabled.
     */
    public boolean isModified() {
        if (!this.initialized) return false;
        if (!this.table.isEnabled()) return false;
        // An open edit is committed first so its value counts; calling this method therefore ends
        // any cell editing.
        if (this.table.isEditing()) {
            this.table.getCellEditor().stopCellEditing();
        }
        if (this.ruleModel.getSelectedItems().size() > 0) return true;

        Iterator it = this.ruleModel.getRows().iterator();
        while (it.hasNext()) {
            FilterRule rule = (FilterRule) it.next();
            if (rule.id == 0 || rule.modified) return true;
        }

        if (this.matchAnyButton.isSelected() != this.filter.isHidden()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * With commit false nothing is written and true is returned. Otherwise isModified runs before
     * the flags and lists are overwritten, and it also commits an open cell edit, so the rows
     * copied below include it.
     */
    public boolean applyChanges(boolean commit) {

        if (!commit) return true;
        if (!this.initialized) return false;

        boolean changed = isModified();

        // -2 has every bit set except bit 0, so this clears bit 0 and keeps the rest; bit 0 is
        // then set only for match any. Example: flags 5 becomes 4, then 5 again when match any is
        // selected.
        this.filter.flags &= -2;
        if (this.matchAnyButton.isSelected()) {
            this.filter.flags |= 1;
        }

        // The filter takes copies of the model's lists, so later table edits reach the filter only
        // through applyChanges.
        this.filter.conditions = (ArrayList) ((ArrayList) this.ruleModel.getRows()).clone();
        this.filter.extraItems = (ArrayList) this.ruleModel.getSelectedItems().clone();
        return changed;
    }


    public void onClosed() {
        if (!this.initialized) return;
    }

    public void componentResized(ComponentEvent componentEvent) {
    }

    public void componentMoved(ComponentEvent componentEvent) {
    }

    public void componentShown(ComponentEvent componentEvent) {
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        // Adding cancels an open edit, so its pending value is dropped rather than written after
        // the new row appears.
        if (actionCommand == "NewAction") {
            if (this.table.isEditing()) {
                this.table.getCellEditor().cancelCellEditing();
            }
            this.ruleModel.addRule();
        } else if (actionCommand == "DeleteAction") {
            deleteSelectedRule();
        }
    }


    /**
     * Does nothing without a selected row. The edit is cancelled before removal so the editor
     * cannot write into whichever rule moves into that row.
     */
    private void deleteSelectedRule() {
        int selectedRow = this.table.getSelectedRow();
        if (selectedRow < 0) return;
        if (this.table.isEditing()) {
            this.table.getCellEditor().cancelCellEditing();
        }
        this.ruleModel.removeRule(this.ruleModel.getRule(selectedRow));
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Only the final event of a selection gesture is handled.
        if (listSelectionEvent.getValueIsAdjusting()) return;
        if (listSelectionEvent.getSource() == this.table.getSelectionModel()) {
            int selectedRow = this.table.getSelectedRow();
            this.deleteButton.setEnabled(selectedRow >= 0);
        }
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }


    @Override
    public void keyPressed(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // Delete or Backspace removes the selected rule unless the table's search popup is
        // showing; the event is consumed so the table does not handle it as well.
        if (!this.table.isSearchPopupShown() && SwingHelper.isDeleteOrBackspace(keyCode)) {
            deleteSelectedRule();
            keyEvent.consume();
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }
}
