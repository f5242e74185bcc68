package app.prefs;

import static org.junit.Assert.assertEquals;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.DefaultGroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.utils.LocaleUtils;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import resources.Messages;

/**
 * Folder tree order and labels of the folder preferences: user folders are inserted before the
 * trailing default folders (after the default group folder), and a renamed default group folder
 * keeps its "(Default Folder)" mark.
 */
public class GroupFolderNodeTest {

  @BeforeClass
  public static void setUpTexts() {
    // Set only when no provider is installed yet, so one already put in place earlier in the same
    // JVM is kept.
    if (LocaleUtils.messagesProvider == null)
      LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
  }

  private static GroupFolderData folder(String name) {
    // Every folder here shares the same numbers and record type; only the name tells them apart.
    return new GroupFolderData(1, 7, 0, name, 3, RecordType.CALENDAR);
  }

  @Test
  public void newFolderGoesBeforeTrailingDefaultFolders() {
    GroupFolderNode root = new GroupFolderNode(folder("Root"), null);
    GroupFolderNode work = new GroupFolderNode(folder("Work"), root);
    root.insertSorted(work);
    // Nodes built with the trailing true and appended directly, not through insertSorted, form the
    // block of default folders at the end.
    GroupFolderNode sent = new GroupFolderNode(folder("Sent"), root, null, true);
    GroupFolderNode drafts = new GroupFolderNode(folder("Drafts"), root, null, true);
    root.getChildren().add(sent);
    root.getChildren().add(drafts);

    GroupFolderNode home = new GroupFolderNode(folder("Home"), root);
    // By name Home would come before Work, yet it is expected after Work: a new folder goes just
    // before the first trailing default folder.
    root.insertSorted(home);

    assertEquals(Arrays.asList(work, home, sent, drafts), root.getChildren());
  }

  @Test
  public void newFolderGoesRightAfterTheDefaultGroupFolder() {
    GroupFolderNode root = new GroupFolderNode(folder("Root"), null);
    // A default group folder ahead of the others: a new folder goes right after it, not before it.
    GroupFolderNode calendar = new GroupFolderNode(new DefaultGroupFolderData(7, "Calendar", 0, 3, RecordType.CALENDAR), root, null, true);
    GroupFolderNode sent = new GroupFolderNode(folder("Sent"), root, null, true);
    root.getChildren().add(calendar);
    root.getChildren().add(sent);

    GroupFolderNode home = new GroupFolderNode(folder("Home"), root);
    root.insertSorted(home);

    assertEquals(Arrays.asList(calendar, home, sent), root.getChildren());
  }

  @Test
  public void renamedFolderShowsItsNewNameAndOnlyTheDefaultGroupFolderIsMarked() {
    GroupFolderNode calendar = new GroupFolderNode(new DefaultGroupFolderData(7, "Calendar", 0, 3, RecordType.CALENDAR), null, null, true);
    // The label is changed directly, as a rename does.
    calendar.text = "Family";
    // The mark follows the name with no space between.
    assertEquals("Family(Default Folder)", calendar.toString());

    GroupFolderNode sent = new GroupFolderNode(folder("Sent"), null, null, true);
    sent.text = "Outgoing";
    // Sent is built as a default folder too, but its data is not a DefaultGroupFolderData, so no
    // mark is added.
    assertEquals("Outgoing", sent.toString());
  }
}
