/*
 * Periodic maintenance driven by repeated calls to run(), each counted as one tick. On a running,
 * connected tick it advances local table caching; on a randomized interval or a forced check it
 * looks for updates and then shows at most one of two notices, a GOLD1 expiry reminder or a
 * file-storage warning. Every such tick also syncs file attachments and saves preferences
 * remotely, and pending polls are checked every 360 ticks or when forced. start() resets the
 * counters and enables ticks; stop() disables them and marks the task disconnected. Dialogs are
 * built on the Swing thread, and their last-shown dates are kept in the local store.
 */
package com.dorritix;

import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.UVCLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.SwingUtilities;

import app.localdb.LocalTableManager;
import app.login.UpgradeDialog;

class MaintenanceTask implements Runnable {

    /**
     * Gate checked first in run; while false a tick changes nothing.
     */
    boolean running;
    /**
     * True after stop or after a tick finds the connection down; it selects poll mode 0 instead of
     * 1 and is cleared only at the end of a tick that completes without an exception.
     */
    boolean disconnected;
    /**
     * Set only by the constructor, so it survives stop and start and is cleared by the first
     * connected tick that completes without an exception.
     */
    boolean forceCheck;
    /**
     * Counts down by one per connected tick; once it reaches 0 it stays there until start, and
     * longTicks is then reset on every such tick.
     */
    private int warmupTicks;
    /**
     * These counters advance on every running tick, including ticks spent disconnected.
     */
    private int checkTicks;
    private int syncTicks;
    private int minuteTicks;
    private int longTicks;
    private int checkInterval;
    final WebDev owner;

    MaintenanceTask(WebDev owner) {
        this.owner = owner;
        running = false;
        disconnected = true;
        forceCheck = true;   // run all checks on the first tick
        warmupTicks = 10;
        checkTicks = 0;
        syncTicks = 0;
        minuteTicks = 0;
        longTicks = 0;
        // If nextInt(4) yields 0 to 3, the interval is 120, 180, 240 or 300 ticks.
        checkInterval = 60 * (2 + WebDev.random.nextInt(4));
    }

    void stop() {
        disconnected = true;
        running = false;
    }

    void start() {
        warmupTicks = 10;
        checkTicks = 0;
        syncTicks = 0;
        minuteTicks = 0;
        longTicks = 0;

        running = true;
    }

    /**
     * Returns true whenever the user is in GOLD1 and the expiry lies in the future but within one
     * month, even when today's reminder is suppressed; that result alone keeps checkFileStorage
     * from running on the same check.
     */
    private boolean checkGoldExpiry() {
        boolean showExpiringMsg = false;
        if (owner.preferences.belongsToWorkgroup(new String[]{"GOLD1"}) &&
                owner.preferences.goldExpiry != null &&
                owner.preferences.goldExpiry.after(Calendar.getInstance().getTime())) {
            Calendar threshold = Calendar.getInstance();
            threshold.add(Calendar.MONTH, 1);
            if (owner.preferences.goldExpiry.before(threshold.getTime())) {
                // Will expire in less than a month
                showExpiringMsg = true;
                boolean showNow = true;
                // Check when was the last message
                String lastGoldExpMsgTime = owner.preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getString(null, "GoldExpiringLastMessage", null);
                if (lastGoldExpMsgTime != null) {
                    try {
                        threshold.add(Calendar.MONTH, -1);   // back up to today
                        threshold.add(Calendar.DAY_OF_MONTH, 5);   // within five days of expiry, show it every day
                        int interval = 7;   // show a message every seven days
                        if (owner.preferences.goldExpiry.before(threshold.getTime())) {
                            interval = 1; // show message every day from here on
                        }
                        // The stored date uses the same pattern and locale as the writer below; a
                        // missing key shows at once and a parse failure lands in the catch and
                        // also shows. Example: shown 4 days ago with expiry 20 days away gives
                        // interval 7, so nothing is shown, while expiry 3 days away gives interval
                        // 1 and the reminder appears.
                        Date lastShowDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(lastGoldExpMsgTime); //NON-NLS
                        if (TimeSpan.getDaysBetween(lastShowDate, Calendar.getInstance().getTime()) >= interval) {
                            showNow = true;
                        }
                        else {
                            showNow = false;
                        }
                    }
                    catch (Throwable e) {
                        // Ignore
                        showNow = true;
                    }
                }
                if (showNow) {
                    // The last-shown date is written only after the dialog has been made visible.
                    SwingUtilities.invokeLater(() -> {
                        String message = LocaleUtils.getString("Resources/LocaleInfo", "UVC_Gold_Subscription_is_Expiring_on") + " " + LocaleUtils.getDateFormat(1).format(owner.preferences.goldExpiry); //$NON-NLS-1$ //$NON-NLS-2$
                        UpgradeDialog dlg = new UpgradeDialog(owner.mainFrame.getActiveFrame(), false, owner.mainFrame.getBrowserHandler(),
                                "/HTMLPages/UpgradeGold/ExpiringGold",    //$NON-NLS-1$
                                message, owner.connection.getServerSession().getUserId());
                        dlg.setVisible(true);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        owner.preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).putString(null, "GoldExpiringLastMessage", df.format(Calendar.getInstance().getTime())); //NON-NLS
                    });
                }
            }
        }
        return showExpiringMsg;
    }

    private void checkFileStorage() {
        long spaceUsed = owner.preferences.getFileStoreSpaceUsed();
        long limit = owner.preferences.getFileStoreLimitOnServer();
        // This is an integer percentage computed in long. A limit of 0 skips the check.
        // For example, 9.6 GB used of 10 GB gives 96.
        if (limit == 0) {
            return;
        }
        // Computed in long before narrowing, so 100 * spaceUsed does not overflow int.
        final int usagePercentage = (int) (100 * spaceUsed / limit);
        final int lastPercentage = owner.preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "LastFileStorePercentage", 0); //NON-NLS
        // never show when we get below 95
        if (usagePercentage >= 95 && usagePercentage != lastPercentage) {
            boolean showExpiringMsg = true;
            String lastLimitExpMsgTime = owner.preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getString(null, "LastFileStorePercentageMessage", null); //NON-NLS
            if (lastLimitExpMsgTime != null) {
                try {
                    int interval = 2; // show a message every two days
                    Date lastShowDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(lastLimitExpMsgTime); //NON-NLS
                    if (TimeSpan.getDaysBetween(lastShowDate, Calendar.getInstance().getTime()) >= interval) {
                        showExpiringMsg = true;
                    }
                    else {
                        showExpiringMsg = false;
                    }
                }
                catch (Throwable e) {
                    // Ignore
                    showExpiringMsg = true;
                }
            }
            if (showExpiringMsg) {
                SwingUtilities.invokeLater(() -> {
                    StringBuilder message = new StringBuilder();
                    message.append("<html>"); //$NON-NLS-1$
                    if (LocaleUtils.getOrientation().isLeftToRight()) {
                        message.append("<p>");
                    }
                    else {
                        message.append("<p align=\"right\">");
                    }
                    // At 100 or more the notice lists the space needed and the space available;
                    // below that it fills %1 of the warning template with the bold percentage.
                    if (usagePercentage >= 100) {
                        message.append(LocaleUtils.getString("Resources/LocaleInfo", "NotEnoughFileServerStorageAvailable"));    //$NON-NLS-1$ //$NON-NLS-2$
                        message.append("<br><br>").append(LocaleUtils.getString("Resources/LocaleInfo", "Storage_space_needed:")); //$NON-NLS-1$ //$NON-NLS-2$
                        message.append(" <b>").append(StringUtils.formatSize(spaceUsed, false)).append("</b><br>"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$    //$NON-NLS-4$
                        message.append(LocaleUtils.getString("Resources/LocaleInfo", "Storage_space_available:")); //$NON-NLS-1$ //$NON-NLS-2$
                        message.append(" <b>").append(StringUtils.formatSize(limit, false)).append("</b></p></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
                    }
                    else {
                        message.append(StringUtils.replaceString(LocaleUtils.getString("Resources/LocaleInfo", "FileStoreLimitAlmostReachedWarning"), "%1", "<b>" + usagePercentage + "% </b>")); //$NON-NLS-1$ //$NON-NLS-2$    //$NON-NLS-3$
                        message.append("</p></html>"); //$NON-NLS-1$
                    }
                    // Users without a GOLD1 subscription get the gold upgrade page, subscribers in
                    // the IPCBR or IPCHO workgroup get the head office page, and other subscribers
                    // keep the file server page.
                    String url = "/HTMLPages/FileServer/UpgradeFileServer"; //$NON-NLS-1$
                    if (!owner.preferences.isSubscribedUser("GOLD1", false, null, owner)) {   //$NON-NLS-1$
                        url = "/HTMLPages/UpgradeGold/UpgradeGold"; //$NON-NLS-1$
                    }
                    else if (owner.preferences.belongsToWorkgroup(new String[]{"IPCBR", "IPCHO"})) {    //$NON-NLS-1$
                        url = "/HTMLPages/FileServer/UpgradeHeadOfficeFileServer";  //$NON-NLS-1$
                    }
                    UpgradeDialog dlg = new UpgradeDialog(owner.mainFrame.getActiveFrame(), false, owner.mainFrame.getBrowserHandler(),
                            url, message.toString(), owner.connection.getServerSession().getUserId());
                    dlg.setVisible(true);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    owner.preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).putString(null, "LastFileStorePercentageMessage", df.format(Calendar.getInstance().getTime())); //NON-NLS
                    // Storing the percentage feeds the equality check above, so the next notice
                    // needs a different level.
                    owner.preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).putInt(null, "LastFileStorePercentage", usagePercentage); //NON-NLS
                });
            }
        }
    }

    @Override
    public void run() {
        if (!running) {
            return; // not running
        }
        // count ticks
        checkTicks++;
        syncTicks++;
        minuteTicks++;
        longTicks++;
        // Returning here leaves forceCheck as it is, so forced work waits for the first connected
        // tick.
        if (owner.connection.isDisconnected()) {
            disconnected = true;   // next time we connect, resync
            return;
        }
        if (warmupTicks > 0) {
            warmupTicks--;
        }
        // Any throwable is logged and skips the resets at the end, so forced work and poll mode 0
        // are retried next tick.
        try {
            if (owner.connection.isLocalCachingEnabled()) {
                ((LocalTableManager) owner.connection.getLocalManager().getTableManager()).onPeriodicTick();
            }
            // Runs only while forceCheck is still true, which is only the case before the first
            // completed connected tick.
            if (forceCheck) {
                owner.checkDefaultEmail();
            }
            if (checkTicks >= checkInterval || forceCheck) {   // check for updates
                checkTicks = 0;
                if (owner.appConfig.standalone) {
                    owner.mainFrame.getAutoUpdateHandler().checkForUpdates(owner, true, false);
                }
                // dont show expiry message and file limit message at the same time
                if (!checkGoldExpiry()) {
                    checkFileStorage();
                }
                // A new random interval is drawn after each check.
                checkInterval = 60 * (2 + WebDev.random.nextInt(4));
            }
            // File attachments are synced and preferences saved remotely on every connected tick.
            owner.preferences.syncFileAttachments();
            owner.savePreferences(UserPreferenceDataInterface.StoreType.REMOTESTORE, true);
            if (syncTicks >= 360 || forceCheck) {   // check pending operations
                syncTicks = 0;
                // Mode 0 follows a stop or a disconnected tick; otherwise mode 1 is used.
                if (disconnected) {
                    owner.checkPendingPolls(0);
                }
                else {
                    owner.checkPendingPolls(1);
                }
            }
            // Nothing in this class acts on minuteTicks beyond this reset.
            if (minuteTicks >= 60) {
                minuteTicks = 0;
            }
            // Once warmupTicks is 0 this condition holds on every connected tick, resetting
            // longTicks each time.
            if (longTicks >= 720 || warmupTicks == 0) {
                longTicks = 0;
            }
            disconnected = false;
            forceCheck = false;
        }
        catch (Throwable t) {
            UVCLogger.logException(t, null, true);
        }
    }
}
