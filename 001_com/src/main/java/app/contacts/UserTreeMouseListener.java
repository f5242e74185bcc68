/*
 * Builds and shows the user tree's right-click popup menu. On a popup trigger it enables the
 * tag-all and untag-all items only in multi-select mode. It then finds the nearest user node at or
 * above the clicked node. Unless that user is the logged-in one, it fills the user submenu with an
 * availability icon, status text and the messenger module's buddy menu items. It reads and writes
 * the panel's package-private menu fields directly, then hands the click to the panel's
 * showPopupMenu.
 */
package app.contacts;

import com.dorritix.data.UserAvailabilityData;
import com.dorritix.data.UserInfoData;
import com.dorritix.ui.tree.CheckTreeNode;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

class UserTreeMouseListener extends MouseAdapter {

    final UserTreePanel tree;

    UserTreeMouseListener(UserTreePanel tree) {
        this.tree = tree;
    }

    /**
     * Popup triggers come on press on some platforms and on release on others, so both events go
     * through handlePopup, which ignores events that are not triggers.
     */
    public void mousePressed(MouseEvent ev) {
        handlePopup(ev);
    }

    public void mouseReleased(MouseEvent ev) {
        handlePopup(ev);
    }

    private void handlePopup(MouseEvent ev) {
        if (ev.isPopupTrigger()) {
            Component component = ev.getComponent();
            Point location = ev.getPoint();

            UserInfoData userInfo = null;
            Object pathComponent = null;

            this.tree.tagAllItem.setEnabled(this.tree.isMultiSelect());
            this.tree.untagAllItem.setEnabled(this.tree.isMultiSelect());

            //clear the user menu items
            this.tree.userMenu.removeAll();

            CheckTreeNode pathComp = null;

            // A click on empty space gives a null path, so userInfo and pathComponent stay null
            // and the user submenu and separator end up hidden.
            TreePath treePath = this.tree.getPathForLocation(location.x, location.y);
            if (treePath != null) {
                pathComp = (CheckTreeNode) treePath.getLastPathComponent();
                pathComponent = pathComp.getUserObject();
                //find the parent which is UserInfoData
                while (pathComp != null) {
                    // Walks up from the clicked node, for example from a folder under a user,
                    // until a node holds UserInfoData; if no ancestor does, userInfo stays null.
                    Object userObject = pathComp.getUserObject();
                    if (userObject instanceof UserInfoData) {
                        userInfo = (UserInfoData) userObject;
                        break;
                    }
                    pathComp = (CheckTreeNode) pathComp.getParent();
                }
            }

            java.util.List buddyMenuItems = null;
            // No submenu is built for the logged-in user, found by comparing user codes.
            // tree.application must be set before a right-click on a user node, since it is
            // dereferenced here.
            if (userInfo != null && userInfo.getUserCode() != this.tree.application.getGlobalPool().getUserIDCode()) {
                //update and show
                this.tree.userMenu.setVisible(true);
                this.tree.separatorItem.setVisible(true);

                UserAvailabilityData availability = this.tree.application.getMessengerModule().getUserAvailability(userInfo.getUserCode(), 0, null);
                if (availability == null) {
                    this.tree.userMenu.setIcon((Icon) null);
                    this.tree.userMenu.setText(userInfo.toString());
                } else {
                    this.tree.userMenu.setIcon(availability.getOnlineStatusIcon());
                    this.tree.userMenu.setText(userInfo.toString() + availability.getOnlineStatusName());
                }
                buddyMenuItems = this.tree.application.getMessengerModule().getBuddyMenuItems(userInfo.getUserCode(), 0, null);
            }

            // A null or empty item list hides the submenu and separator, even when the branch
            // above has just made them visible.
            if (buddyMenuItems != null && !buddyMenuItems.isEmpty()) {
                for (Iterator iterator = buddyMenuItems.iterator(); iterator.hasNext();) {
                    JComponent enter = (JComponent) iterator.next();
                    this.tree.userMenu.add(enter);
                }

            } else {
                this.tree.userMenu.setVisible(false);
                this.tree.separatorItem.setVisible(false);
            }


            //apply RTL/LTR orientation
            this.tree.userMenu.applyComponentOrientation(this.tree.getComponentOrientation());

            //show the popup menu
            this.tree.showPopupMenu(component, location, pathComponent);
        }
    }
}
