package Polls;

import app.db.RecordSetPool;

/**
 * A poll the server announces (GV_SelectUserPolls_2): the class named by the poll is loaded, created with its
 * no-argument constructor and asked to show the poll to the user.
 */
public interface PollInterface
{
	/**
	 * Implementations must keep a public no-argument constructor, because nothing is passed when
	 * they are created.
	 */
	public void showPoll(RecordSetPool connection, int pollId, String subject, int senderCode, String fullName, boolean readFlag);
}
