package app.prefs;

import static org.junit.Assert.assertEquals;

import app.contacts.ContactAccessRecord;

import com.dorritix.data.GroupFolderData.RecordType;

import org.junit.Test;

/**
 * Folder sharing: the access level picked for a contact becomes the permission bits (calendars
 * have their own levels and the 0x20 flag), and saving writes them into the contact's access for
 * that record type.
 */
public class PermissionEntryTest {

  @Test
  public void accessLevelBecomesPermissionBitsKeepingOtherFlags() {
    // The 0xd0 bits stay set throughout; only the low three bits and, for calendars, 0x20 change.
    PermissionEntry entry = new PermissionEntry(0, 5, "Ann", 0xd5, false, null);
    entry.setAccessLevel(RecordType.CALENDAR, 1);
    assertEquals(0xd4, entry.permissions);
    entry.setAccessLevel(RecordType.CALENDAR, 3);
    // Calendar level 3 also sets 0x20: 0xd2 | 0x20 = 0xf2.
    assertEquals(0xd2 | 0x20, entry.permissions);
    // Back at level 0 the 0x20 flag is cleared again.
    entry.setAccessLevel(RecordType.CALENDAR, 0);
    assertEquals(0xd1, entry.permissions);
    // Task level 0 gives the same bits as calendar level 0, so nothing changes.
    entry.setAccessLevel(RecordType.TASK, 0);
    assertEquals(0xd1, entry.permissions);
    entry.setAccessLevel(RecordType.TASK, 2);
    assertEquals(0xd2, entry.permissions);
  }

  @Test
  public void savedPermissionsAreTheContactsAccessForThatType() {
    RecordType[] types = {RecordType.PROJECT, RecordType.CALENDAR, RecordType.TASK, RecordType.INBOX,
        RecordType.CONTACT, RecordType.NOTE};
    for (int i = 0; i < types.length; i++) {
      ContactAccessRecord access = new ContactAccessRecord();
      // Each type gets its own value, 0x40 to 0x45, so a write into another type's slot fails the
      // assert.
      PermissionEntry entry = new PermissionEntry(0, 5, "Ann", 0x40 + i, false, access);
      entry.saveForType(types[i]);
      assertEquals(types[i].toString(), 0x40 + i, access.accessFor(types[i]));
    }
    // without a contact record nothing is written
    new PermissionEntry(0, 5, "Ann", 2, false, null).saveForType(RecordType.TASK);
  }
}
