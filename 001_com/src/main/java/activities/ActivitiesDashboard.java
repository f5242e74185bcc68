/*
 * Builds a Swing dashboard of journal activity counts, filtered by report type, user, date range
 * and picked contacts, with a JavaFX bar chart below the filters. The refresh button, the user
 * combo and the report-type combo all send RefreshAction to actionPerformed. That calls
 * refreshData, which reads the filters and hands an ActivityLoader to the application's background
 * pool. The chart panel is created the first time the panel is shown, and its scene is built on
 * the JavaFX thread, which then starts the first load. The meeting, email and task count buttons
 * share one listener that opens a dialog listing the matching activities.
 */
package activities;

import app.contacts.ContactPane;
import app.contacts.ContactPickerPanel;

import com.dorritix.RefreshWaitLock;
import com.dorritix.border.Borders;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.ContactInfoData;
import com.dorritix.table2.BaseDialog;
import com.dorritix.table2.DialogButtonType;
import com.dorritix.ui.BaseTableEditor;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * The panel is its own ActionListener for the refresh and contact commands, and its own
 * ComponentListener for building the chart on first show; the count buttons use the separate
 * activityListener instead.
 */
public class ActivitiesDashboard extends OpaquePanel implements RefreshScreenInterface, ActionListener, ComponentListener {

    /**
     * Cast in the constructor, so the application passed in must be an AbstractApplication or
     * construction fails with ClassCastException; it supplies the thread pool, global pool,
     * address book module and the tabbed-application flag used below.
     */
    final AbstractApplication app;

    /**
     * Guards componentShown so the JFXPanel and its chart scene are created once, however often
     * the panel is shown again.
     */
    private boolean chartCreated = false;
    /**
     * While true, actionPerformed ignores every command except ContactAction, so combo changes and
     * refresh clicks start no load.
     */
    boolean refreshBlocked = false;
    final RefreshWaitLock dataCache = new RefreshWaitLock();

    private JFXPanel chartPanel;
    XYChart<String, Number> barChart;
    Label chartTitleLabel;
    /**
     * Replaced each time createBarChart runs, which is once per panel because of the chartCreated
     * guard.
     */
    ChartDataBuilder chartData;

    /**
     * Starts true and is set true again only by a RECONNECTNOTIFY refresh; the methods here never
     * clear it or reload because of it.
     */
    boolean needsRefresh = true;
    ArrayList<ItemGroup> items;
    /**
     * Passed as the user filter to every activity dialog; it starts empty and the methods here do
     * not change it.
     */
    String selectedUser = "";
    /**
     * Null until a contact-picker dialog is approved; openActivityDialog then filters by the code
     * of element 0 only.
     */
    ContactInfoData[] selectedContacts;

    /**
     * Shared by the meetings, linked-emails and tasks buttons; each button's action command
     * decides which activity type is listed.
     */
    final ActionListener activityListener;
    /**
     * These three hold the combo selections and the wall-clock time as recorded at the start of
     * each refreshData call.
     */
    private int userIndex = 0;
    private int reportTypeIndex = 0;
    private long lastRefreshTime = 0;

    private JButton contactButton;
    /**
     * Declared as a JScrollPane but always created as a ContactPane in initComponents, which the
     * contact-picker callback relies on when it casts it.
     */
    private JScrollPane contactScrollPane;
    private JLabel linkedEmailsLabel;
    JButton linkedEmailsButton;
    private BaseTableEditor fromDatePicker;
    private JLabel fromLabel;
    private JLabel dashboardTitle;
    private JLabel reportTypeLabel;
    private JLabel userLabel;
    private JLabel meetingsLabel;
    JButton meetingsButton;
    JPanel contactsPanel;
    private JButton refreshButton;
    private JComboBox reportTypeCombo;
    private JPanel filterPanel;
    private JSeparator separator;
    private JPanel tasksPanel;
    private JPanel summaryPanel;
    JButton tasksButton;
    private JLabel tasksLabel;
    private BaseTableEditor toDatePicker;
    private JLabel toLabel;
    private JPanel topPanel;
    JLabel touchPointsLabel;
    JLabel notesLabel;
    JComboBox userCombo;

    /**
     * initComponents must run first, because every widget field is null until it does; each step
     * after it adjusts a widget that it created.
     */
    public ActivitiesDashboard(ApplicationInterface application) {
        super(true);
        this.app = (AbstractApplication) application;
        this.initComponents();
        this.setBackground(Color.white);

        this.filterPanel.setBorder(Borders.getEtchedBorder());
        // The casts hold because initComponents creates fromLabel and toLabel as StyledLabel; the
        // localized text set here replaces the plain From: and To: set there.
        final StyledLabel fromLabel = (StyledLabel) this.fromLabel;
        fromLabel.setLocalizedText("Resources/MainPackage/LocaleInfo", "From:");
        final StyledLabel toLabel = (StyledLabel) this.toLabel;
        toLabel.setLocalizedText("Resources/MainPackage/LocaleInfo", "To:");

        // The default range is the current month: from is day 1 of this month and to is day 1 of
        // the next. GregorianCalendar.add rolls the year, so a day in December gives a to date of
        // 1 January of the following year.
        final Calendar now = Calendar.getInstance();
        GregorianCalendar calendar = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        this.fromDatePicker.setCalendar(calendar);

        calendar = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        calendar.add(Calendar.MONTH, 1);
        this.toDatePicker.setCalendar(calendar);

        this.refreshButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/EmailSync24.png")));
        this.refreshButton.setToolTipText("Refresh");
        this.refreshButton.setActionCommand("RefreshAction");
        this.refreshButton.addActionListener(this);
        // The refresh button and both combos share the RefreshAction command, so each of them
        // reaches refreshData through actionPerformed; a combo fires it on every selection change.
        this.userCombo.setActionCommand("RefreshAction");
        this.userCombo.addActionListener(this);

        // The item is added and selected before the listener is attached, so filling this combo
        // during construction does not start a load.
        this.reportTypeCombo.addItem("User Activities");
        this.reportTypeCombo.setSelectedIndex(0);
        this.reportTypeCombo.setActionCommand("RefreshAction");
        this.reportTypeCombo.addActionListener(this);

        // Action commands encode "<type>~<subtype>"
        this.activityListener = event -> {
            // For the command 100~0, split gives [100, 0], so type 100 and subtype 0 reach
            // openActivityDialog. The to date is moved one day forward, as refreshData does, so
            // the range runs one day past the picked end date.
            final String[] parts = StringUtils.split(event.getActionCommand(), '~');
            final Calendar fromCal = fromDatePicker.getCalendar();
            final Calendar toCal = toDatePicker.getCalendar();
            toCal.add(Calendar.DATE, 1);
            openActivityDialog(NumberUtils.parseInt(parts[0], 0), NumberUtils.parseInt(parts[1], 0), selectedUser, fromCal.getTime(), toCal.getTime());
        };
        // Each command must keep the type~subtype form that activityListener splits; a command
        // without ~ would leave parts with one element and parts[1] out of range.
        this.meetingsButton.setActionCommand("1~0");
        this.tasksButton.setActionCommand("2~0");
        this.linkedEmailsButton.setActionCommand("100~0");
        this.meetingsButton.addActionListener(this.activityListener);
        this.linkedEmailsButton.addActionListener(this.activityListener);
        this.tasksButton.addActionListener(this.activityListener);

        this.contactButton.putClientProperty("appendActionText", ":");
        // The factory gets the ContactAction command and this panel as listener, and
        // actionPerformed checks for that command to open the contact picker.
        this.contactButton.setAction(LocalizedAction.createAction("Resources/LocaleInfo", "Contact", "ContactAction", this));
    }

    /**
     * Reads the filters and hands the loading to the thread pool rather than doing it on the
     * calling thread. It is reached from the Swing event thread through actionPerformed and from
     * the JavaFX thread through initChartScene, so the wait cursor is set only on the Swing event
     * thread.
     */
    private void refreshData() {
        this.userIndex = this.userCombo.getSelectedIndex();
        this.reportTypeIndex = this.reportTypeCombo.getSelectedIndex();
        this.lastRefreshTime = System.currentTimeMillis();
        if (SwingUtilities.isEventDispatchThread()) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        final Calendar fromCal = this.fromDatePicker.getCalendar();
        final Calendar toCal = this.toDatePicker.getCalendar();
        // Adding one day moves the end past the picked date: a to date of the first of next month
        // becomes the second, so activities dated on the first still fall inside the range sent to
        // the loader.
        toCal.add(Calendar.DATE, 1);
        // The loader receives this panel and both calendars; the call returns at once, before any
        // data has arrived.
        this.app.getThreadPool().invokeInBackground(new ActivityLoader(this, fromCal, toCal));
    }

    /**
     * Adds one count button and its title in the given row of contactsPanel; the caller is
     * responsible for choosing distinct row numbers and for revalidating the panel.
     */
    final ToolButton addSummaryRow(final String label, final int count, final int rowNumber) {
        // The count button goes in column 0 and the title in column 1. The button is returned so
        // the caller can attach its own command or listener to it.
        final ToolButton countBtn = new ToolButton(ButtonStyle.NORMAL, 16);
        countBtn.setForeground(Color.blue);
        countBtn.setText(Integer.toString(count));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = rowNumber;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 0, 0, 0);
        this.contactsPanel.add(countBtn, constraints);

        final StyledLabel titleLabel = new StyledLabel(LabelStyle.SMALLTITLE);
        titleLabel.setText(label);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = rowNumber;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 5, 0, 0);
        // weightx 1.0 gives the title column the spare width, so the count buttons stay packed at
        // the left edge of contactsPanel.
        constraints.weightx = 1.0;
        this.contactsPanel.add(titleLabel, constraints);

        return countBtn;
    }

    /**
     * The contact filter is the code of the first selected contact, or 0 when none has been
     * picked; the type, subtype, user and dates are passed through from the caller. The dialog is
     * non-modal and has only a Close button.
     */
    final void openActivityDialog(final int typeCode, final int subTypeCode, final String user, final Date from, final Date to) {
        final ActivitiesPanel activitiesPanel = new ActivitiesPanel(false, this.app);
        activitiesPanel.setFilter(typeCode, subTypeCode, this.selectedContacts == null ? 0 : this.selectedContacts[0].getCode(), user, from, to);
        final String title = LocaleUtils.getString("Resources/Contact/LocaleInfo", "Journal_Activities");
        final BaseDialog dialog = new HtmlDialog(this, OptionDialogPane.getFrameForComponent(this), false, activitiesPanel, title, null, DialogButtonType.CLOSE, activitiesPanel);
        dialog.initDialog();
        // Tabbed applications show the dialog as its own window; otherwise it is shown inside this
        // panel's root pane.
        if (this.app.isTabbedApplication()) {
            dialog.setVisible(true);
        } else {
            dialog.showInRootPane(this.getRootPane(), false);
        }
    }

    /**
     * No work is needed on resize, move or hide; only componentShown acts.
     */
    @Override
    public void componentResized(ComponentEvent event) {
    }

    @Override
    public void componentMoved(ComponentEvent event) {
    }

    @Override
    public void componentShown(ComponentEvent event) {
        // The flag is set before anything is built, so a later show returns here at once.
        if (chartCreated) return;
        chartCreated = true;
        // Constructing a JFXPanel starts the JavaFX runtime, which must be running before
        // Platform.runLater in scheduleChartBuild will accept the scene-building task.
        chartPanel = new JFXPanel();
        chartPanel.setBorder(Borders.getTopLineBorder());
        add(chartPanel, BorderLayout.CENTER);
        scheduleChartBuild();
    }

    @Override
    public void componentHidden(ComponentEvent event) {
    }

    /**
     * The scene has to be created on the JavaFX application thread, so the task is queued there
     * and not run on the Swing thread that delivered componentShown.
     */
    private void scheduleChartBuild() {
        Platform.runLater(() -> {
            initChartScene();
        });
    }

    /**
     * Runs on the JavaFX thread; the first data load is requested only after barChart and
     * chartTitleLabel exist and the scene is attached to chartPanel.
     */
    private void initChartScene() {
        Scene scene = createChartScene();
        chartPanel.setScene(scene);
        refreshData();
    }

    /**
     * A Group does not resize its children, so the width and height listeners copy each new scene
     * size into the chart's preferred size and autosize it; without them the chart would keep its
     * first size when the panel is resized.
     */
    private Scene createChartScene() {

        Group root = new Group();
        Scene scene = new Scene(root, javafx.scene.paint.Color.ALICEBLUE);
        chartTitleLabel = new Label("");
        chartTitleLabel.setTextFill(javafx.scene.paint.Color.BLACK);
        chartTitleLabel.setBackground(new Background(new BackgroundFill(javafx.scene.paint.Color.WHITE, null, null)));
        chartTitleLabel.setStyle("-fx-font: 18 arial;");

        barChart = createBarChart();
        barChart.setPadding(new javafx.geometry.Insets(10, 10, 10, 10));
        barChart.setHorizontalGridLinesVisible(false);
        barChart.setVerticalGridLinesVisible(false);
        root.getChildren().add(barChart);
        // Added after the chart, so the title label is drawn above it at the group's origin.
        root.getChildren().add(chartTitleLabel);
        root.autosize();
        scene.widthProperty().addListener((observable, oldValue, newValue) -> {
            barChart.setPrefWidth(newValue.doubleValue());
            barChart.autosize();
        });
        scene.heightProperty().addListener((observable, oldValue, newValue) -> {
            barChart.setPrefHeight(newValue.doubleValue());
            barChart.autosize();
        });
        return (scene);
    }

    /**
     * Starts the chart with no data: zero value rows and zero series names. The category axis
     * hides its tick labels and marks, so categories show only as bar positions.
     */
    private XYChart createBarChart() {
        final CategoryAxis xAxis = new CategoryAxis();
        chartData = new ChartDataBuilder();
        xAxis.setCategories(FXCollections.<String>observableArrayList(chartData.getItemNames()));
        xAxis.setTickLabelsVisible(false);
        xAxis.setTickMarkVisible(false);

        final NumberAxis yAxis = new NumberAxis();
        yAxis.setAnimated(true);

        Double[][] values = new Double[0][];
        return new BarChart(xAxis, yAxis, chartData.buildSeries(values, new String[0]));
    }

    /**
     * Creates every widget field and lays them out. The filter panel and the summary panel sit
     * inside topPanel at the north of this panel's BorderLayout; componentShown later adds the
     * chart to the centre.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        topPanel = new OpaquePanel();
        filterPanel = new OpaquePanel(true);
        reportTypeLabel = new JLabel();
        reportTypeCombo = new JComboBox<>();
        userLabel = new JLabel();
        userCombo = new ComboBase();
        refreshButton = SwingPluggableExtensions.createButton((Action) null);
        contactButton = new LocalizedButton();
        contactScrollPane = new ContactPane(false);
        fromLabel = new StyledLabel();
        fromDatePicker = new BaseTableEditor();
        toDatePicker = new BaseTableEditor();
        toLabel = new StyledLabel();
        summaryPanel = new OpaquePanel();
        touchPointsLabel = new StyledLabel(LabelStyle.SMALLHEADERBOLD);
        meetingsButton = new ToolButton(ButtonStyle.NORMAL, 16);
        meetingsLabel = new StyledLabel(LabelStyle.SMALLTITLE);
        linkedEmailsButton = new ToolButton(ButtonStyle.NORMAL, 16);
        linkedEmailsLabel = new StyledLabel(LabelStyle.SMALLTITLE);
        notesLabel = new StyledLabel(LabelStyle.SMALLHEADERBOLD);
        dashboardTitle = new StyledLabel(LabelStyle.MEDIUMHEADER);
        separator = new JSeparator();
        contactsPanel = new OpaquePanel();
        tasksButton = new ToolButton(ButtonStyle.NORMAL, 16);
        tasksLabel = new StyledLabel(LabelStyle.SMALLTITLE);
        tasksPanel = new OpaquePanel();
        setLayout(new BorderLayout());
        topPanel.setLayout(new BorderLayout());
        filterPanel.setLayout(new GridBagLayout());
        reportTypeLabel.setText("Report Type:");
        // Filter grid: row 0 holds the report type, From and the refresh button, row 1 the user
        // and To, and row 2 the contact button and contact list.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        filterPanel.add(reportTypeLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        filterPanel.add(reportTypeCombo, gridBagConstraints);
        userLabel.setText("User:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        filterPanel.add(userLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        filterPanel.add(userCombo, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        // gridheight 2 lets the refresh button stand beside both the From row and the To row.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        filterPanel.add(refreshButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 10, 0);
        filterPanel.add(contactButton, gridBagConstraints);
        contactScrollPane.setMaximumSize(new Dimension(10000, 50));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        // The contact list fills the rest of the row.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 10, 10);
        filterPanel.add(contactScrollPane, gridBagConstraints);
        fromLabel.setText("From:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        filterPanel.add(fromLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        filterPanel.add(fromDatePicker, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        filterPanel.add(toDatePicker, gridBagConstraints);
        toLabel.setText("To:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        filterPanel.add(toLabel, gridBagConstraints);
        topPanel.add(filterPanel, BorderLayout.NORTH);
        // Summary grid: row 0 is the title and row 1 the separator. Row 2 holds the touch-point
        // and note totals, and rows 4 to 6 the meeting, email and task counts in columns 0 and 1,
        // with contactsPanel in column 3 from row 4 down. No component uses row 3.
        summaryPanel.setLayout(new GridBagLayout());
        touchPointsLabel.setText("0 Total Touch Points");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(20, 30, 0, 0);
        summaryPanel.add(touchPointsLabel, gridBagConstraints);
        meetingsButton.setForeground(Color.blue);
        meetingsButton.setText("0");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 40, 0, 0);
        summaryPanel.add(meetingsButton, gridBagConstraints);
        meetingsLabel.setText("Meetings");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        summaryPanel.add(meetingsLabel, gridBagConstraints);
        linkedEmailsButton.setForeground(Color.blue);
        linkedEmailsButton.setText("0");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 40, 0, 0);
        summaryPanel.add(linkedEmailsButton, gridBagConstraints);
        linkedEmailsLabel.setText("Linked Emails");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        summaryPanel.add(linkedEmailsLabel, gridBagConstraints);
        notesLabel.setText("0 Total Notes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(20, 5, 0, 30);
        summaryPanel.add(notesLabel, gridBagConstraints);
        dashboardTitle.setText("Journal Activities Dashboard");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The title and separator span the rest of the row.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        summaryPanel.add(dashboardTitle, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 20, 0, 20);
        summaryPanel.add(separator, gridBagConstraints);
        contactsPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        // The contacts panel runs down all remaining rows beside the meeting, email and
        // task rows.
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 15, 0, 30);
        summaryPanel.add(contactsPanel, gridBagConstraints);
        tasksButton.setForeground(Color.blue);
        tasksButton.setText("0");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 40, 0, 0);
        summaryPanel.add(tasksButton, gridBagConstraints);
        tasksLabel.setText("Tasks");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        summaryPanel.add(tasksLabel, gridBagConstraints);
        tasksPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 10));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // This is the only vertical weight in the summary grid, so tasksPanel takes any extra
        // height and the rows above stay packed at the top.
        gridBagConstraints.weighty = 1.0;
        summaryPanel.add(tasksPanel, gridBagConstraints);
        topPanel.add(summaryPanel, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);
    }

    /**
     * ContactAction opens the contact picker. Every other command, which here means RefreshAction
     * from the refresh button and the two combos, reloads the data unless refreshBlocked is set.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand() == "ContactAction") {
            this.openContactPicker(event);
        } else if (!this.refreshBlocked) {
            this.refreshData();
        }

    }

    /**
     * The picker's contacts are loaded before the dialog is shown, and the selection is read only
     * after the dialog closes.
     */
    private void openContactPicker(final ActionEvent event) {
        final ContactPickerPanel contactPickerPanel = new ContactPickerPanel(app.getGlobalPool(), app.getGlobalPool().getUserIDCode(), -2, true, this.app);
        contactPickerPanel.loadContacts((SwingUpdateTask) null);
        final BaseDialog dialog = new BaseDialog(OptionDialogPane.getFrameForComponent(this), false, contactPickerPanel, LocaleUtils.getString("Resources/LocaleInfo", "Contacts"), null, DialogButtonType.OKCANCEL);
        SwingHelper.centerWindow(dialog, true, true);

        // Runs when the dialog closes; on Cancel the earlier selection and the contacts on screen
        // stay as they were. An approved pick replaces selectedContacts, which later activity
        // dialogs use as their contact filter.
        final Runnable onClose = () -> {
            if (dialog.isApproved()) {
                selectedContacts = contactPickerPanel.getSelectedContacts();
                ((ContactPane) contactScrollPane).setContacts(selectedContacts, app.getAddressBookModule());
            }
        };
        dialog.showInRootPaneThen(ActivitiesDashboard.this.getRootPane(), onClose, false);
    }

    /**
     * Only RECONNECTNOTIFY is handled, and it only marks the data as stale without reloading;
     * every other refresh type is ignored.
     */
    @Override
    public void refreshScreen(final RefreshType type, final Object data) {
        if (type == RefreshType.RECONNECTNOTIFY) {
            needsRefresh = true;
        }

    }
}
