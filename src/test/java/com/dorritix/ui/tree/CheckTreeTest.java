package com.dorritix.ui.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

/**
 * The check box tree of the user / folder tree (tagging users and folders).
 */
public class CheckTreeTest {

    private static void press(CheckTree tree, int x, int y) {
        // Only a press is sent, with both the mask and the button set; the toggle must happen on
        // it without any release or click.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
                false, MouseEvent.BUTTON1));
    }

    @Test
    public void clickOnTheBoxTogglesTheNodeAndAClickOnTheLabelDoesNot() {
        CheckTreeNode root = new CheckTreeNode("Users");
        CheckTreeNode user = new CheckTreeNode("Anna");
        root.add(user);
        CheckTree tree = new CheckTree();
        tree.setModel(new DefaultTreeModel(root));
        tree.setCellRenderer(new CheckTreeCellRenderer());
        tree.setCheckBoxesEnabled(true);
        tree.setSize(300, 200);
        List<Object> events = new ArrayList<>();
        tree.addPropertyChangeListener("CheckActionEvent", e -> events.add(e.getNewValue()));

        Rectangle row = tree.getRowBounds(1);
        // Two pixels in from the row's left edge lands on the box drawn before the label. The
        // point near the right edge lands on the label.
        press(tree, row.x + 2, row.y + row.height / 2);
        assertTrue(user.isChecked());
        press(tree, row.x + row.width - 2, row.y + row.height / 2);
        assertTrue(user.isChecked());
        press(tree, row.x + 2, row.y + row.height / 2);
        assertFalse(user.isChecked());
        // One event per toggle, carrying the new state; the label press sent none.
        assertEquals(List.of(true, false), events);
    }
}
