package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.db.StatusReportLog;

import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.PreferenceProperties;

import org.junit.Test;

/**
 * The offline save of the user's settings: buildUpdateQuery pairs the column names of aUserFields
 * with the values setParamValues writes, one by one, so both lists must stay in step.
 */
public class UserPreferencesTest {

    /**
     * A session with no servers that reports user code 42. buildUpdateQuery needs only that code,
     * which appears both in SET and in WHERE.
     */
    static class Session extends StatusReportLog {
        Session() {
            super(null, 0, 0, null);
        }

        @Override
        public int getUserIDCode() {
            return 42;
        }
    }

    @Test
    public void updateQueryWritesEachSettingToItsColumn() {
        UserPreferences preferences = new UserPreferences();
        preferences.session = new Session();
        // Each setting gets a distinct value, so a value written to a neighbouring column shows up
        // in the asserts.
        preferences.startMinimizedOnBoot = true;
        preferences.spellCheckFlags = 5;
        preferences.messageListTooltipType = 2;
        preferences.exitOnWindowClose = true;
        preferences.showDashboardOnStartup = false;
        preferences.miniDashboardFlags = 3;

        String sql = preferences.buildUpdateQuery("UserSettings", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);

        assertTrue(sql, sql.startsWith("UPDATE UserSettings SET UserCode=42,"));
        // Booleans are written as 1 and 0. StartMinimizedOnNormal, set nowhere here, lies between
        // the two and stays 0.
        assertTrue(sql, sql.contains(",StartMinimizedOnBoot=1,StartMinimizedOnNormal=0,"));
        assertTrue(sql, sql.contains(",DisableSpellCheck=5,"));
        // These four columns are checked as one run, so their order matters as well as their
        // values.
        assertTrue(sql, sql.contains(",MessageListTooltipType=2,ExitOnWindowClose=1,MiniDashboardShowOnStartup=0,MiniDashboardWindowFlags=3,"));
        assertTrue(sql, sql.endsWith(" WHERE UserCode=42"));
    }

    @Test
    public void customAlertAndRequestSoundsAreSaved() {
        UserPreferences preferences = new UserPreferences();
        preferences.newAlertSoundCustom = true;
        preferences.newAlertSoundPath = "alert.wav";
        preferences.newRequestSoundCustom = true;
        preferences.newRequestSoundPath = "request.wav";

        // No session is set here; the save goes to the local store only.
        preferences.saveUserPreferences();

        PreferenceProperties saved = preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
        // The custom flags are stored as ints, 1 for true; the 0 default would show a missing key.
        assertEquals(1, saved.getInt(null, "bCustomNewAlertSound", 0));
        assertEquals("alert.wav", saved.getString(null, "CustomNewAlertSoundFile"));
        assertEquals(1, saved.getInt(null, "bCustomNewRequestSound", 0));
        assertEquals("request.wav", saved.getString(null, "CustomNewRequestSoundFile"));
    }
}
