package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.contacts.FormField;

import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import resources.Messages;
import server.SignedInClient;

/**
 * Custom field layout editing: moving fields and tabs up and down. A field moves within its tab,
 * and at the tab's edge into the neighbouring tab (at its end); a tab at the edge stays put. New
 * Tab on the Contact\Custom Fields page (signed in) adds a tab and starts editing its name.
 */
public class CustomFieldsTreeModelTest {

  @BeforeClass
  public static void setUpTexts() {
    if (LocaleUtils.messagesProvider == null)
      LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
  }

  private CustomFieldsTreeModel model;
  private ThemeNode tabA;
  private ThemeNode tabB;
  private FieldNode f1;
  private FieldNode f2;
  private FieldNode f3;

  private void layout() {
    // Passing null for the panel means these pure move tests need no window.
    model = new CustomFieldsTreeModel(null);
    tabA = new ThemeNode(0, "A", 0, model.getRootNode());
    tabB = new ThemeNode(0, "B", 0, model.getRootNode());
    // The tabs are added straight to the root, so the order is A, B.
    model.getRootNode().getSubItems().addAll(Arrays.asList(tabA, tabB));
    f1 = model.addField(new FormField(), tabA);
    f2 = model.addField(new FormField(), tabA);
    f3 = model.addField(new FormField(), tabB);
    // modified is reset so that only the moves below can set it.
    model.modified = false;
  }

  @Test
  public void fieldMovesWithinItsTabAndAcrossTabEdges() {
    layout();
    // f2 moves up within A, ahead of f1.
    assertTrue(model.moveItem(f2, true));
    assertEquals(Arrays.asList(f2, f1), tabA.getSubItems());
    assertTrue(model.modified);

    // f1 is last in A: moving down takes it to the end of B
    assertTrue(model.moveItem(f1, false));
    assertEquals(Arrays.asList(f2), tabA.getSubItems());
    assertEquals(Arrays.asList(f3, f1), tabB.getSubItems());
    assertSame(tabB, f1.parentTab);

    // f3 is first in B: moving up takes it to the end of A
    assertTrue(model.moveItem(f3, true));
    assertEquals(Arrays.asList(f2, f3), tabA.getSubItems());
    assertSame(tabA, f3.parentTab);
  }

  @Test
  public void nothingMovesPastTheEnds() {
    layout();
    assertFalse(model.moveItem(f1, true));
    assertFalse(model.moveItem(f3, false));
    // Tabs at either end of the root stay where they are.
    assertFalse(model.moveItem(tabA, true));
    assertFalse(model.moveItem(tabB, false));
    assertEquals(Arrays.asList(f1, f2), tabA.getSubItems());
    assertEquals(Arrays.asList(tabA, tabB), model.getRootNode().getSubItems());

    // Moving a tab away from the edge still works.
    assertTrue(model.moveItem(tabB, true));
    assertEquals(Arrays.asList(tabB, tabA), model.getRootNode().getSubItems());
  }

  /** The Custom Fields page of a signed-in client, shown in dialog[0] as PreferencesDialog shows it. */
  private static CustomFieldsPanel shownPanel(SignedInClient client, JDialog[] dialog) throws Exception {
    // The change listener is ignored.
    CustomFieldsPanel panel = new CustomFieldsPanel(0, client.signIn(), (type, data) -> {});
    SwingUtilities.invokeAndWait(() -> {
      dialog[0] = new JDialog();
      dialog[0].add(panel);
      dialog[0].setSize(600, 400);
      dialog[0].setVisible(true);
      // initialize runs after the dialog is visible, as when PreferencesDialog shows the page.
      panel.initialize(dialog[0], null);
    });
    return panel;
  }

  @Test(timeout = 120000)
  public void newTabStartsEditingItsName() throws Exception {
    SignedInClient client = new SignedInClient();
    JDialog[] dialog = new JDialog[1];
    try {
      CustomFieldsPanel panel = shownPanel(client, dialog);
      SwingUtilities.invokeAndWait(() -> panel.actionPerformed(new ActionEvent(panel, 0, "NewGroupAction")));
      // Editing starts after the action returns, so the test polls for up to 50 × 100 ms = 5 s.
      for (int i = 0; i < 50 && !panel.fieldTree.isEditing(); i++)
        Thread.sleep(100);

      assertTrue(panel.fieldTree.isEditing());
      // The new tab is expected at index 0 of the root.
      ThemeNode tab = (ThemeNode) panel.fieldModel.getRootNode().getSubItems().get(0);
      assertSame(tab, panel.fieldTree.getTree().getPathForRow(panel.fieldTree.getEditingRow()).getLastPathComponent());
      // A new tab is named "Custom".
      assertEquals("Custom", tab.toString());
    } finally {
      if (dialog[0] != null)
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
      client.close();
    }
  }

  @Test(timeout = 120000)
  public void idCutToTenCharactersMustStillBeUnique() throws Exception {
    SignedInClient client = new SignedInClient();
    JDialog[] dialog = new JDialog[1];
    try {
      CustomFieldsPanel panel = shownPanel(client, dialog);
      // This model gets the shown panel, whereas layout() passes null.
      CustomFieldsTreeModel model = new CustomFieldsTreeModel(panel);
      ThemeNode tab = new ThemeNode(0, "A", 0, model.getRootNode());
      model.getRootNode().getSubItems().add(tab);
      FieldNode first = model.addField(new FormField(), tab);
      FieldNode second = model.addField(new FormField(), tab);
      first.fieldData.name = "Phone";
      second.fieldData.name = "Department";

      // typed into the ID column: its first 10 characters are the other field's ID
      SwingUtilities.invokeLater(() -> model.setValueAt("Department2", first, 1));
      SwingUtilities.invokeAndWait(() -> {}); // past the edit, or into its error sheet

      assertEquals("Phone", first.fieldData.name);
    } finally {
      if (dialog[0] != null)
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
      client.close();
    }
  }
}
