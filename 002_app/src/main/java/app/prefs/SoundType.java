/*
 * Eight constants naming sound kinds, with no fields or methods.
 */
package app.prefs;

public enum SoundType {
    ONLINESOUNDFILE,
    CHATSOUNDFILE,
    BEEPSOUNDFILE,
    NEWMESSAGESOUNDFILE,
    NEWMAILWAITINGSOUNDFILE,
    NEWREQUESTSOUNDFILE,
    NEWALERTSOUNDFILE,
    MESSAGESENTSOUND
}
