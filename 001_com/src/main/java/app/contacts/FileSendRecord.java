/*
 * Counts retry attempts and keeps the time of the latest one, so further attempts can be paced.
 */
package app.contacts;

import java.util.Calendar;

class FileSendRecord
{

    FileSendRecord(UserPreferences userpreferences)
    {
        
        owner = userpreferences;
        lastAttempt = Calendar.getInstance();
    }

    void recordAttempt()
    {
        attempts++;
        lastAttempt = Calendar.getInstance();
    }

    /**
     * The wait is 30 s while attempts are under 3 and 60 s while under 10, each only if
     * timeToCheck is larger; otherwise the wait is timeToCheck. With 5 attempts and a timeToCheck
     * of 120000, the wait is 60000 ms.
     */
    boolean shouldRetry(long timeToCheck)
    {
        if (attempts < 3 && timeToCheck > 30000L)
            return Calendar.getInstance().getTimeInMillis() - lastAttempt.getTimeInMillis() > 30000L;
        if (attempts < 10 && timeToCheck > 60000L)
            return Calendar.getInstance().getTimeInMillis() - lastAttempt.getTimeInMillis() > 60000L;
        else
            return Calendar.getInstance().getTimeInMillis() - lastAttempt.getTimeInMillis() > timeToCheck;
    }

    Calendar lastAttempt;
    int attempts;
    final UserPreferences owner;
}
