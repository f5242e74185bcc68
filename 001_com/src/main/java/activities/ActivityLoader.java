/*
 * Loads dashboard activity counts for a date range and shows them as summary rows, counters and a
 * bar chart. run() takes the owner's cache permit, fetches the user list when a refresh is
 * pending, picks the user code, calls the stored procedure and stores the grouped rows in
 * owner.items. runSwingUpdate() then uses those results: it rebuilds the user combo on refresh,
 * fills the summary panel and labels, releases the permit and passes chart building to the JavaFX
 * thread through Platform.runLater. The two methods share skipLoad and userInfos, so run must
 * complete before runSwingUpdate.
 */
package activities;

import com.dorritix.data.UserInfoData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.MessengerModuleInterface.UserInfoType;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.widgets.ToolButton;

import java.util.Calendar;

import javafx.application.Platform;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;

import javax.swing.SwingUtilities;

class ActivityLoader implements SwingUpdateTask {

    final Calendar startDate;
    final Calendar endDate;
    /**
     * Set by run; when true, runSwingUpdate returns at once and the cache permit is not held, so
     * it must not be released a second time.
     */
    private boolean skipLoad;
    /**
     * Filled only when a refresh is pending, then consumed by runSwingUpdate to build the user
     * combo model.
     */
    private UserInfoData [] userInfos;
    final ActivitiesDashboard owner;

    ActivityLoader(ActivitiesDashboard owner, Calendar startDate, Calendar endDate) {
        this.owner = owner;
        this.startDate = startDate;
        this.endDate = endDate;
        skipLoad = false;
    }

    @Override
    public void run() {
        // Waits up to 30000 ms for the cache permit. If the wait fails or the pool is offline,
        // both phases do nothing; a permit taken before an offline skip is released here.
        boolean acquired = owner.dataCache.acquire(0x7530);
        skipLoad = !acquired || owner.app.getGlobalPool().isWorkingOffline();

        if (skipLoad) {
            if (acquired) {
                owner.dataCache.release();
            }
            return;
        }

        StringBuilder buffer = new StringBuilder();
        // On a refresh the own user ID code is used, matching the entry that runSwingUpdate
        // inserts and selects at index 0; otherwise the code of the combo's current selection is
        // used.
        if (owner.needsRefresh) {
            userInfos = owner.app.getMessengerModule().getUserInfoData(UserInfoType.UVCLISTSTATIC);
            buffer.append(owner.app.getGlobalPool().getUserIDCode());
        }
        else {
            buffer.append(((UserInfoData) owner.userCombo.getSelectedItem()).getUserCode());
        }

        owner.selectedUser = buffer.toString();

        // Parameters are bound by position 0 to 4, with the user code last.
        RemoteProcedureInterface remoteProcedure = owner.app.getGlobalPool().getRemoteProcedure("GV_SelectDashboardActivities_810", 5, null);   //NON-NLS

        remoteProcedure.setParamValue(0, (short) 1);
        remoteProcedure.setParamValue(1, startDate.getTime(), false);
        remoteProcedure.setParamValue(2, endDate.getTime(), false);
        // Only the first selected contact's code is passed, and 0 is passed when no contacts are
        // selected.
        remoteProcedure.setParamValue(3, owner.selectedContacts == null ? 0 : owner.selectedContacts[0].getCode());
        remoteProcedure.setParamValue(4, owner.selectedUser);
        remoteProcedure.executeQuery(false);

        // The grouped rows are read into owner.items before the procedure is closed.
        owner.items = ItemGroup.loadGroups(remoteProcedure);

        remoteProcedure.close();
    }

    @Override
    public void runSwingUpdate() {

        if (skipLoad) {
            return;
        }

        // refreshBlocked is true only while the combo model is replaced and the own user is
        // inserted at the top and selected.
        if (owner.needsRefresh) {
            owner.needsRefresh = false;
            owner.refreshBlocked = true;

            owner.userCombo.setModel(new ObjectListModel(userInfos, false));
            owner.userCombo.insertItemAt(owner.app.getUserPreferenceData().getMyUserInfoData(), 0);
            owner.userCombo.setSelectedIndex(0);

            owner.refreshBlocked = false;
        }

        owner.contactsPanel.removeAll();
        int row = 0;
        int totalNotes = 0;
        int totalTP = 0;
        int meetings = 0;
        int tasks = 0;
        int linkedEmail = 0;

        // Each group's id is added to one counter by type (1 meetings, 2 tasks, 3 notes, 100
        // linked emails) and to the touch-point total whatever its type; for groups (1,4), (3,2),
        // (7,5) this gives 4 meetings, 2 notes and 11 touch points.
        for (ItemGroup group : owner.items) {
            if (group.type == 1) {
                meetings += group.id;
            }
            else if (group.type == 2) {
                tasks += group.id;
            }
            else if (group.type == 3) {
                totalNotes += group.id;

                // Only note groups add a summary row, so row numbers run 0, 1, 2 over the note
                // groups in result order.
                ToolButton button = owner.addSummaryRow(group.name, group.id, row++);
                // note rows get a clickable button
                button.setActionCommand("3~" + group.flags);
                button.addActionListener(owner.activityListener);
            }
            else if (group.type == 100) {
                linkedEmail += group.id;
            }

            totalTP += group.id;
        }

        owner.meetingsButton.setText(Integer.toString(meetings));
        owner.tasksButton.setText(Integer.toString(tasks));
        owner.linkedEmailsButton.setText(Integer.toString(linkedEmail));
        owner.meetingsButton.setText(Integer.toString(meetings));
        owner.touchPointsLabel.setText(totalTP + " Total Touch Points");
        owner.notesLabel.setText(totalNotes + " Total Notes");

        owner.contactsPanel.revalidate();
        owner.contactsPanel.repaint();

        // Releases the permit taken in run; this line is reached only when run did not skip.
        owner.dataCache.release();
        owner.setCursor(null);

        // chart

        final Calendar startDate = this.startDate;
        // Local copies of the dates are captured by the click handlers, which pass their times to
        // openActivityDialog.
        final Calendar endDate = this.endDate;

        Platform.runLater(() -> {
                    owner.chartTitleLabel.setText("");

                    // One series per group in items order, named after the group, with the group's
                    // id as its first value.
                    String[] series = new String[owner.items.size()];
                    Double[][] values = new Double[series.length][owner.chartData.getItemCount()];

                    for (int si = 0; si < series.length; si++) {
                        ItemGroup group = owner.items.get(si);
                        series[si] = group.name;
                        values[si][0] = (double)group.id;
                    }

                    owner.barChart.getYAxis().setAutoRanging(true);
                    owner.barChart.setData(owner.chartData.buildSeries(values, series));

                    // Series si was built from items index si, so each point's handlers refer to
                    // that group.
                    for (int si = 0; si < series.length; si++) {
                        ItemGroup group = owner.items.get(si);
                        for (XYChart.Data<String,Number> point : owner.barChart.getData().get(si).getData()) {
                            // While the pointer hovers, the label shows the point's value 30 px up
                            // and left of the pointer; leaving the node clears it.
                            point.getNode().addEventHandler(MouseEvent.MOUSE_MOVED,
                                    mouseEvent -> {
                                        owner.chartTitleLabel.setTranslateX(mouseEvent.getSceneX() - 30);
                                        owner.chartTitleLabel.setTranslateY(mouseEvent.getSceneY() - 30);
                                        owner.chartTitleLabel.setText(point.getYValue().toString());
                                    }
                            );
                            point.getNode().addEventHandler(MouseEvent.MOUSE_EXITED,
                                    mouseEvent -> owner.chartTitleLabel.setText("")
                            );

                            // A click opens the activity dialog on the Swing thread;
                            // owner.selectedUser is read when the click happens, not when the
                            // chart is built.
                            point.getNode().addEventHandler(MouseEvent.MOUSE_CLICKED,
                                    mouseEvent -> SwingUtilities.invokeLater(() ->
                                            owner.openActivityDialog(group.type, group.flags, owner.selectedUser, startDate.getTime(), endDate.getTime())
                                    )
                            );
                        }
                    }

                }
        );
    }
}
