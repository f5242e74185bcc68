/*
 * Prepares and shows the user tree's context menu when a popup trigger arrives. It enables the tag
 * items only in multi-select mode, finds the user for the clicked node, and rebuilds the buddy
 * submenu from the messenger module's items for that user. It then lets
 * UserTreePanel.showPopupMenu display the menu, writing directly to the panel's package-visible
 * menu fields along the way.
 */
package app.prefs;

import com.dorritix.data.UserAvailabilityData;
import com.dorritix.data.UserInfoData;
import com.dorritix.h.tree.CheckTreeNode;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

class UserTreeMouseAdapter extends MouseAdapter {

    final UserTreePanel treePanel;

    UserTreeMouseAdapter(UserTreePanel panel){
        this.treePanel = panel;
    }

    @Override
    public void mousePressed(MouseEvent e){
        // Both press and release are checked, because which of them is the popup trigger depends
        // on the platform.
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseReleased(MouseEvent e){
        showPopupIfTriggered(e);
    }


    private void showPopupIfTriggered(MouseEvent e){
        if ( e.isPopupTrigger() ){
            Component c = e.getComponent();
            Point where = e.getPoint();

            // Tag all and Untag all are usable only in multi-select mode, which isSelectMode also
            // reports when the panel has no select button.
            treePanel.tagAllItem.setEnabled(treePanel.isSelectMode());
            treePanel.untagAllItem.setEnabled(treePanel.isSelectMode());

            // clear all old buddy menu items
            treePanel.buddyMenu.removeAll();

            // get the user which contains the selected item
            Object selectedUserObject = null;
            UserInfoData selectedBuddy= null;
            // A click outside any row gives a null path, which leaves both the user object and the
            // buddy null.
            TreePath tp = treePanel.getPathForLocation(where.x, where.y);
            if (tp != null){
                CheckTreeNode selectedNode = (CheckTreeNode)tp.getLastPathComponent();
                // The menu later receives the clicked node's own object, even when the buddy comes
                // from an ancestor.
                selectedUserObject = selectedNode.getUserObject();
                // check the selected node first (if it's a buddy return it)
                while(selectedNode != null){
                    Object selectedUser = selectedNode.getUserObject();
                    if(selectedUser instanceof UserInfoData){
                        selectedBuddy=(UserInfoData)selectedUser;
                        break;
                    }
                    // Walks up towards the root, and the loop ends when getParent returns null, so
                    // a folder node under a user resolves to that user.
                    selectedNode = (CheckTreeNode) selectedNode.getParent();
                }
            }

            List buddyMenuItems = null;
            if(selectedBuddy == null ||
                selectedBuddy.getUserCode() == treePanel.application.getGlobalPool().getUserIDCode())
            {
                // No user? don't add a buddy menuItem
                // even if there is a valid user, if it's YOU, don't add it
            }
            else{
                treePanel.buddyMenu.setVisible(true);
                treePanel.separator.setVisible(true);
                // Without availability data, the submenu shows the plain user name and no icon.
                UserAvailabilityData userData =
                    treePanel.application.getMessengerModule().getUserAvailability(
                    selectedBuddy.getUserCode(), 0, null);
                if(userData == null){
                    treePanel.buddyMenu.setIcon((Icon)null);
                    treePanel.buddyMenu.setText(selectedBuddy.toString());
                }
                else{
                    treePanel.buddyMenu.setIcon(userData.getOnlineStatusIcon());
                    treePanel.buddyMenu.setText(
                        selectedBuddy.toString() + userData.getOnlineStatusName());
                }
                buddyMenuItems = treePanel.application.getMessengerModule().getBuddyMenuItems(selectedBuddy.getUserCode(), 0, null);
            }

            // The submenu and separator stay visible only when at least one item was added; no
            // buddy or an empty list hides both.
            if (buddyMenuItems != null && !buddyMenuItems.isEmpty()){
                Iterator iterator = buddyMenuItems.iterator();
                while(iterator.hasNext()){
                    treePanel.buddyMenu.add((JComponent)iterator.next());
                }
            }
            else{
                treePanel.buddyMenu.setVisible(false);
                treePanel.separator.setVisible(false);
            }

            // apply orientation AFTER all buddy menu items have been added.
            treePanel.buddyMenu.applyComponentOrientation(treePanel.getComponentOrientation());

            treePanel.showPopupMenu(c, where, selectedUserObject);
        }
    }//end showPopupIfTriggered

}
