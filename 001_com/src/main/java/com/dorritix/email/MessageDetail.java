/*
 * Holds one message-detail row built by MessageUidList.fetchDetails. That method fills subject and
 * from from the row's sixth and seventh columns, and code from the first.
 */
package com.dorritix.email;

import java.util.Date;

public class MessageDetail {
    public String subject;
    public String from;
    public Date sentDate;
    public Date utcDate;
    public String body;
    public int code;
    
    public MessageDetail(String subject, String from, Date sentDate, Date utcDate, String body, int code) {
        this.subject = subject;
        this.from = from;
        this.sentDate = sentDate;
        this.utcDate = utcDate;
        this.body = body;
        this.code = code;
    }    
}
