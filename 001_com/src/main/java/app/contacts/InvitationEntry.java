/*
 * Mutable record for one invitation row, filled by InvitationHelper.loadInvitations or copied by
 * filterInvitations. A statusCode below 5 counts as active and 5 or higher as closed, so each
 * entry is exactly one of the two; toString gives the title for list display.
 */
package app.contacts;

import java.util.Date;

public class InvitationEntry {

  public int invitationId;
  public int recordKey;
  public int type;
  public Date startTime;
  public String title;
  public int sortOrder;
  public int flags;
  public int slot;
  public int statusCode, userCode;
  public boolean fromInvitation, isSelected, processed, notified;

  public InvitationEntry(int invitationId, int recordKey,
                         int type, Date startTime,
                         int statusCode, String title, int userCode,
                         int slot, int flags, int sortOrder) {
    this.invitationId = invitationId;
    this.recordKey = recordKey;
    this.type = type;
    this.startTime = startTime;
    this.statusCode = statusCode;
    this.title = title;
    this.userCode = userCode;
    this.slot = slot;
    this.flags = flags;
    this.sortOrder = sortOrder;
  }

  public boolean isActive() {
    return statusCode < 5;
  }

  public boolean isClosed() {
    return statusCode >= 5;
  }

  @Override
  public String toString() {
    return title;
  }
}
