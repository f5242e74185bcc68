package login;

import com.dorritix.core.AbstractApplication;
import com.dorritix.services.UserPreferenceDataInterface;

import java.util.Date;

/**
 * Stand-in for the account-maintenance purge the server runs for a user (deleting archived
 * messages to free file-store space, purging old items). Neither the code nor the stand-in server
 * has a procedure for it, so nothing is deleted here: callers see that no space was freed and no
 * item was purged, and go on as they do when the server refuses.
 */
public final class MessageCleanup {

    private MessageCleanup() {
    }

    /**
     * @return false: no archived message was deleted.
     */
    public static boolean deleteArchivedMessages(AbstractApplication application, UserPreferenceDataInterface preferences, boolean includeSystem,
            int themeIndex, int mediaIndex, boolean option1, boolean option2, boolean option4, boolean option6, boolean option8,
            boolean option9, boolean option15, boolean option10, boolean option10b, boolean option10c) {
        return false;
    }

    /**
     * @return 0: no item older than since was purged.
     */
    public static int purgeOldItems(AbstractApplication application, UserPreferenceDataInterface preferences, Date since) {
        return 0;
    }
}
