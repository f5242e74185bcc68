package com.dorritix.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.util.Date;

import org.junit.Test;

public class MessageUidListTest {

    /**
     * An address that failed three times yesterday is tried again (its retry count reset); a failure
     * recorded by another thread while shouldSkipMessage reads the entry's date (the moment the
     * date's getTime runs) is counted after the reset, not wiped by it.
     */
    @Test(timeout = 10000)
    public void failureRecordedDuringTheRetryCheckIsKept() throws Exception {
        MessageUidList list = new MessageUidList() {
            public boolean shouldTrim(int maxSize) {
                return false;
            }

            protected ResultSetInterface queryEntries() {
                return null;
            }

            protected ResultSetInterface queryFailedMessages(GlobalPoolInterface pool) {
                return null;
            }
        };
        list.loadFailedMessages(null);
        list.recordFailedMessage("ann@example.org");
        FailedMessage entry = (FailedMessage) list.failedMessages.get(0);
        entry.retryCount = 3;
        Thread record = new Thread(() -> list.recordFailedMessage("ann@example.org"));
        entry.addedDate = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L) {
            public long getTime() {
                if (record.getState() == Thread.State.NEW) {
                    record.start();
                    while (record.getState() != Thread.State.BLOCKED && record.getState() != Thread.State.TERMINATED)
                        Thread.yield();
                }
                return super.getTime();
            }
        };
        assertFalse(list.shouldSkipMessage("ann@example.org"));
        record.join();
        assertEquals(1, entry.retryCount);
    }
}
