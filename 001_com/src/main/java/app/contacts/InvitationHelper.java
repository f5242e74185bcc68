/*
 * Reads invitation rows through one stored procedure, derives new entries from them, saves each
 * with another procedure and can send messages. loadInvitations yields InvitationEntry rows;
 * filterInvitations turns type 101 rows into copies of type 102 to 105. sendInvitation stores an
 * entry and writes its new key into recordKey, so sendInvitationBatch, which lists those keys in
 * one encrypted message, must come after it. The static sequence counter is shared by all callers.
 */
package app.contacts;

import app.message.Message;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.MessengerModuleInterface.MessageFlags;
import com.dorritix.services.MessengerModuleInterface.MessageStatus;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class InvitationHelper {

  /**
   * Next batch number; starts at 1 and grows by one per non-empty batch.
   */
  private static int sequence = 1;
  private static final int BATCH_TYPE = 8;

  public static ArrayList loadInvitations(GlobalPoolInterface globalPool,
                                          boolean includeDeleted,
                                          int parentCode,
                                          int ownerCode, UserInfoData[] users) {
    final RemoteProcedureInterface gvFMChild = globalPool.getRemoteProcedure("GV_SelectMessageRequestDetails_710", 5, null);
    final ArrayList snapshots = new ArrayList();
    // Parameter 0 is 1 when deleted rows are wanted and 0 otherwise; parameters 1 and 4 are fixed.
    gvFMChild.setParamValue(0, (short) (includeDeleted ? 1 : 0));
    gvFMChild.setParamValue(1, (short) 1);
    gvFMChild.setParamValue(2, parentCode);
    gvFMChild.setParamValue(3, ownerCode);
    // Parameter 2 receives parentCode and 3 ownerCode; filterInvitations passes its own parentCode
    // and ownerCode to them.
    gvFMChild.setParamValue(4, -1);
    gvFMChild.executeQuery(false);
    while (gvFMChild.moveNext()) {
      try {
        // Columns are read strictly by position, so this order must match the procedure's result
        // set.
        int ix = 0;
        int invitationCode = gvFMChild.getLong(ix++);
        int recordKey = gvFMChild.getLong(ix++);
        int invitationType = gvFMChild.getLong(ix++);
        Date date = gvFMChild.getDate(ix++);
        short status = gvFMChild.getShort(ix++);
        String title = gvFMChild.getString(ix++);
        int userCode = gvFMChild.getLong(ix++);
        int flags = gvFMChild.getLong(ix++);
        // column read but not used
        gvFMChild.getString(ix++);
        int sortOrder = gvFMChild.getLong(ix++);
        int slot = gvFMChild.getLong(ix++);

        // Given a user list, a row whose userCode matches shows that user's full name instead of
        // its stored title.
        if (userCode != 0 && users != null) {
          for (UserInfoData user : users) {
            if (user.getUserCode() == userCode) {
              title = user.getFullName();
              break;
            }
          }
        }
        InvitationEntry e;
        // A row with code -1 becomes a type 101 entry with key 0, status 0 (active), flags 16 and
        // the localized organizer label appended. Since (16 >> 4) & 3 is 1, filterInvitations
        // always takes it.
        if (invitationCode == -1)
          e = new InvitationEntry(invitationCode, 0,
                  101,
                  date, 0, title + " (" + com.dorritix.utils.LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Organizer") + ")",
                  userCode, slot, 16,
                  sortOrder);
        else
          e = new InvitationEntry(invitationCode, recordKey, invitationType,
                  date, status, title, userCode, slot, flags,
                  sortOrder);
        snapshots.add(e);
      } catch (Throwable t) {
        UVCLogger.logException(t, "GV_SelectMessageRequestDetails_380: " + t, false);
      }
    }
    gvFMChild.close();
    return snapshots;
  }

  /**
   * Titles X and Y give "X; Y"; an empty list gives "".
   */
  public static String buildInvitationSummary(ArrayList invitations, int unused) {
    StringBuilder builder = new StringBuilder();
    for (Iterator it = invitations.iterator(); it.hasNext();) {
      InvitationEntry invitation = (InvitationEntry) it.next();
      if (builder.length() > 0)
        builder.append("; ");
      builder.append(invitation.title);
    }
    return builder.toString();
  }

  /**
   * Loads rows without deleted ones when none are given. Each qualifying type 101 entry yields a
   * copy dated now; a type 104 entry, unless its flags are 3 or its bit field is 2, removes the
   * first copy with its userCode. Only copies already collected can be removed, so a 104 row
   * listed before its 101 row removes nothing.
   */
  public static ArrayList filterInvitations(AbstractApplication application,
                                            List allInvitations,
                                            int ownerCode,
                                            int parentCode,
                                            boolean selectPhase,
                                            boolean managerConfirm,
                                            int filterMode) {
    if (allInvitations == null)
      allInvitations = loadInvitations(
              application.getGlobalPool(),
              false, parentCode, ownerCode, null);

    ArrayList manual = new ArrayList();
    for (Iterator it = allInvitations.iterator(); it.hasNext();) {
      InvitationEntry invitation = (InvitationEntry) it.next();
      if (invitation.type == 101) {
        // Qualifies if active outside the select phase, if bits 4 and 5 of flags equal 1, if
        // closed with flags 0, if filterMode is 1 with flags 0, or if flags equal 2.
        if ((!selectPhase && invitation.isActive())
                || ((invitation.flags >> 4) & 3) == 1
                || (invitation.isClosed() && invitation.flags == 0)
                || (filterMode == 1 && invitation.flags == 0)
                || invitation.flags == 2) {
          // managerConfirm false gives 102, or 105 with filterMode 1; true gives 104, or 103 with
          // filterMode 1.
          int type = 102;
          if (!managerConfirm && filterMode == 1)
            type = 105;
          else if (managerConfirm && filterMode != 1)
            type = 104;
          else if (managerConfirm && filterMode == 1)
            type = 103;
          // Flags 16 survives only outside filterMode 1 and only for a bit field of 1, such as the
          // organizer row.
          int flags = 0;
          if (filterMode != 1
                  && ((invitation.flags >> 4) & 3) == 1)
            flags = 16;

          InvitationEntry copy = new InvitationEntry(invitation.invitationId,
                  invitation.recordKey,
                  type,
                  Calendar.
                  getInstance().
                  getTime(),
                  invitation.
                  statusCode,
                  invitation.title,
                  invitation.userCode,
                  invitation.slot,
                  flags,
                  invitation.sortOrder);
          // sendInvitation passes parameter 0 as 0 and allows a message only for copies marked by
          // either flag.
          if (!managerConfirm)
            copy.fromInvitation = true;
          else
            copy.isSelected = true;
          manual.add(copy);
        }
      } else if (invitation.type == 104 &&
              invitation.flags != 3 &&
              ((invitation.flags >> 4) & 3) != 2) {
        for (Iterator it2 = manual.iterator(); it2.hasNext();) {
          InvitationEntry e = (InvitationEntry) it2.next();
          if (e.userCode == invitation.userCode) {
            it2.remove();
            break;
          }
        }
      }
    }
    return manual;
  }

  public static boolean sendInvitation(
          AbstractApplication application, InvitationEntry invitation,
          String recvAddress, int childCal,
          int parentRecCode, Calendar startDate,
          String dateRange, boolean sendInvitation) {
    RemoteProcedureInterface gvFMChild = application.getGlobalPool().getRemoteProcedure("GV_Invitation_710", 11, null);
    gvFMChild.setParamValue(0, (short) ((invitation.fromInvitation ||
            invitation.isSelected) ? 0 : 1));
    gvFMChild.setParamValue(1, (short) 1);
    gvFMChild.setParamValue(2, childCal);
    gvFMChild.setParamValue(3, (short) invitation.statusCode);
    gvFMChild.setParamValue(4, invitation.userCode);
    gvFMChild.setParamValue(5, invitation.title);
    gvFMChild.setParamValue(6, (short) invitation.type);
    gvFMChild.setParamValue(7, invitation.startTime, false);
    gvFMChild.setParamValue(8, (short) invitation.flags);
    gvFMChild.setParamValue(9, invitation.slot);
    gvFMChild.setParamValue(10, (short) 0);
    // The returned key replaces recordKey, where sendInvitationBatch later reads it.
    invitation.recordKey = gvFMChild.executeSqlWithPKey();
    gvFMChild.close();

    // A message needs the request flag, a marked and active entry and a nonzero key. With childCal
    // 7, no parent and key 42 the body is "V2.00 0\n7\n<start
    // date>\nInvitationCodes:42\n<dateRange>", the date defaulting to now.
    if (sendInvitation && (invitation.fromInvitation || invitation.isSelected)
            && invitation.isActive()
            && invitation.recordKey != 0) {
      StringBuilder myBuf = new StringBuilder("V2.00 0\n");
      myBuf.append(childCal);
      if (startDate == null)
        startDate = new GregorianCalendar();
      myBuf.append('\n').append(StringUtils.formatDate(startDate));
      if (parentRecCode != 0)
        myBuf.append("\nParentCode:").append(parentRecCode);
      if (invitation.recordKey != 0)
        myBuf.append("\nInvitationCodes:").append(invitation.recordKey);
      myBuf.append('\n').append(dateRange);
      // Flags bit 0x10, as in copies given flags 16, selects APPROVED status, otherwise DEFAULT.
      if (!sendInvitationMessage(application.getDesktopExtensions()
                      .getActiveFrame(),
              application, invitation.
              type, recvAddress, myBuf.toString(),
              invitation.userCode,
              (invitation.
                      flags & 0x10) >
                      0 ? MessageStatus.APPROVED :
                      MessageStatus.DEFAULT)) {
        return false;
      }
    }
    // A failed send returns false although the row is saved; otherwise the result is true exactly
    // when the key is nonzero.
    return (invitation.recordKey != 0);
  }

  private static boolean sendInvitationMessage(Frame displayError, AbstractApplication app,
                                               int msgType, String recvAddress,
                                               String fullAddress, int uniqueID,
                                               MessageStatus msgStatus) {
    // On failure the user sees a network error dialog over the given frame before false is
    // returned.
    if (!app.getMessengerModule().
            sendMessageCmd(uniqueID, msgType, MessageFlags.SAVEMESSAGE,
                    msgStatus, recvAddress, fullAddress, null, 0, true)) {
      OptionDialogPane.showDialogSimple(displayError, com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Command_Failed(Network_Error)"),
              com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
              0, false);
      return false;
    }
    return true;
  }

  public static void sendInvitationBatch(AbstractApplication application,
                                          ArrayList invitations,
                                          int recordCode,
                                          int parentRecCode, int templateid) {
    // An empty list sends nothing and leaves sequence unchanged.
    if (invitations.size() > 0) {
      final int batchNum = sequence++;
      // Fields are separated by carriage returns: recordCode 10, parent 0, template 3, keys 41 and
      // 42 and batch 1 give "V1\r10\r0\r3\r41,42\r8\r1\r".
      StringBuilder fullAddress = new StringBuilder("V1\r");
      fullAddress.append(recordCode).append('\r').
              append(parentRecCode).
              append('\r').append(templateid).append('\r');
      boolean first = true;
      for (Iterator it = invitations.iterator(); it.hasNext();) {
        InvitationEntry invitation = (InvitationEntry) it.next();
        if (!first)
          fullAddress.append(',');
        first = false;
        fullAddress.append(invitation.recordKey);
      }
      fullAddress.append('\r').append(BATCH_TYPE).append('\r').
              append(batchNum).append('\r');
      // Encrypted with the current user's ID code before sending with the ENCRYPTEDREALTIMESERVER
      // flag.
      final String sEncryptedMessageText = Message.encryptText(fullAddress.
              toString(),
              application.getGlobalPool().getUserIDCode(), 0, 4);

      application.getMessengerModule().sendMessageCmd(
              309374,
              0x146,
              MessageFlags.ENCRYPTEDREALTIMESERVER,
              MessageStatus.DEFAULT, "",
              sEncryptedMessageText, null, 0, true);

    }
  }
}
