/*
 * Eight constants naming sound slots, where declaration order fixes each ordinal.
 */
package app.contacts;

public enum SoundType
{
    ONLINESOUNDFILE, CHATSOUNDFILE, BEEPSOUNDFILE, NEWMESSAGESOUNDFILE, NEWMAILWAITINGSOUNDFILE, NEWREQUESTSOUNDFILE, NEWALERTSOUNDFILE, MESSAGESENTSOUND

}
