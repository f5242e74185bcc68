package app.contacts;

import static org.junit.Assert.assertArrayEquals;

import com.dorritix.core.AbstractApplication;

import java.util.ArrayList;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Folder colours: the tree of users and their group folders, whose folder rows are ColorItemNodes
 * held by a user row.
 */
public class ColorTreeModelTest {

    @Test
    public void pathOfAFolderRowRunsFromTheRootThroughItsUser() {
        ContactSelectionPanel panel = new ContactSelectionPanel(new ArrayList(), new ArrayList(), 0, 1,
                new AbstractApplication(null, null, (JFrame) null, null));
        ColorTreeModel model = new ColorTreeModel(panel);
        UserGroupNode user = new UserGroupNode(panel, new ColorItemNode(panel, "Ann", null, null, model.getRootNode()), model.getRootNode());
        ColorItemNode folder = new ColorItemNode(panel, "Meetings", null, null, user);
        user.getChildren().add(folder);
        assertArrayEquals(new Object[] {model.getRootNode(), user, folder}, model.getPathToRoot(folder, 0));
    }
}
