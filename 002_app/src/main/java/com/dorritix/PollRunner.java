/*
 * Runs one poll. Each run creates a fresh instance of the stored class through its no-arg
 * constructor, casts it to PollInterface, and calls runPoll with the owner's session and the
 * stored arguments. Any Throwable, including a failed instantiation or a class that is not a
 * PollInterface, is logged rather than thrown.
 */
package com.dorritix;

import Polls.PollInterface;

import com.dorritix.utils.UVCLogger;

class PollRunner implements Runnable {
    final Class pollClass;
    final int pollId;
    final String pollName;
    final int pollLevel;
    final String pollParam;
    final boolean pollFlag;
    final WebDev owner;
    
    PollRunner(WebDev owner, Class cls, int pollId, String pollName, int pollLevel, String param, boolean flag) {
        this.owner = owner;
        pollClass = cls;
        this.pollId = pollId;
        this.pollName = pollName;
        this.pollLevel = pollLevel;
        pollParam = param;
        pollFlag = flag;
    }
    
    public void run() {
        try {
            PollInterface pi = (PollInterface) pollClass.newInstance();
            pi.runPoll(owner.session, pollId, pollName, pollLevel, pollParam, pollFlag);
        } catch (Throwable t) {
            UVCLogger.logException(t, "WebDev.CheckPendingPolls: " + t, false);
        }
    }
}
