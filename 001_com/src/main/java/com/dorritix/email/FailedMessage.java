/*
 * Mutable record of one failing address: when its failure was last recorded, plus its fail and
 * retry counts, as kept by MessageUidList.
 */
package com.dorritix.email;

import java.util.Date;

public class FailedMessage {
    public String address;
    public Date addedDate;
    public int failCount;
    public int retryCount;
    
    public FailedMessage() {
    }
    
}
