/*
 * Shows the gold subscription expiry notice and records when it was shown. The message ends with
 * the expiration date in the locale's long date format. After the dialog is made visible, today's
 * date is stored under GoldExpiringLastMessage in the local store, where PeriodicMaintenanceTask
 * reads it to space out repeats.
 */
package com.dorritix;

import app.login.FileStoreCheckDialog;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.LocaleUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class GoldExpiryNotifyTask implements Runnable {
	final PeriodicMaintenanceTask maintenance;
	
	GoldExpiryNotifyTask(PeriodicMaintenanceTask maintenance)
	{
		this.maintenance = maintenance;
	}
	
	@Override
    public void run() {
        String subMessage = LocaleUtils.getString("Resources/LocaleInfo", "UVC_Gold_Subscription_is_Expiring_on") + " " + LocaleUtils.getSafeDateFormat(DateFormat.LONG).format(maintenance.webDev.settings.goldExpirationDate);
        new FileStoreCheckDialog(maintenance.webDev.windowHost.getActiveFrame(), false, maintenance.webDev.windowHost.getBrowserInterface(), 2, subMessage, maintenance.webDev.session.getAccount().getProfile()).setVisible(true);
        // A fixed pattern and Locale.US keep the stored text parseable by the same pattern in
        // checkGoldExpiry.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        maintenance.webDev.settings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setString(null, "GoldExpiringLastMessage", dateFormat.format(Calendar.getInstance().getTime()));
    }
}
