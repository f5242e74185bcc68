/*
 * Tree row for a user, labelled with its ColorNode's text and keeping that node for the color
 * cells.
 */
package app.prefs;

import com.dorritix.h.treetable.ParentNode;

class UserNode extends ParentNode {

    ColorNode node;
    final FolderColorPanel owner;

     UserNode(FolderColorPanel panel,ColorNode aNode, ParentNode parent) {
         super(aNode.toString(), parent);
         owner = panel;
         node = aNode;
     }
}
