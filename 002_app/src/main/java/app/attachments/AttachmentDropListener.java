package app.attachments;

import com.dorritix.richtext.LafHelper;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the drop target and the drag source for the attachment panel. Drops that are not
 * file lists are passed on to an optional parent drop target.
 */

class AttachmentDropListener extends DropTarget implements DragGestureListener, DragSourceListener {
    /**
     * This keeps a reference to the encompassing panel so local data can be accessed.
     */
    final AttachmentPanel owner;
    /**
     * The drag action.
     */
    int dragAction = DnDConstants.ACTION_COPY;
    private BufferedImage dragImage;
    private DropTarget parentTarget;
    /*
     * This is set when the last drag had no local files.
     */
    private boolean emptyDrag = false;


    /**
     * This simply stores the panel it is associated with and nothing else
     * @param aPanel The panel its associated with.
     */

    AttachmentDropListener(AttachmentPanel aPanel) {
        super();
        owner = aPanel;
    }


    AttachmentDropListener(AttachmentPanel aPanel, DropTarget parent){
        super();
        owner = aPanel;
        parentTarget = parent;
    }


    /**
     * Accepts file list drags unless the panel is read only.
     * @param e The DropTargetDragEvent
     */

    public void dragEnter(DropTargetDragEvent e) {
        // Read-only panels never take file drops themselves; those drops go to the parent target,
        // or are rejected when there is none.
        if ((!owner.readOnly) && e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            e.acceptDrag(e.getDropAction());
        }else if(parentTarget != null){
            parentTarget.dragEnter(e);
        }else{
            e.rejectDrag();
        }
    }



    public void dragExit(DropTargetEvent e) {

    }


    /**
     * Accepts file list drags unless the panel is read only.
     */
    public void dragOver(DropTargetDragEvent e) {
        if ((!owner.readOnly) && e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            e.acceptDrag(e.getDropAction());
        }else if(parentTarget != null){
            parentTarget.dragOver(e);
        }else{
            e.rejectDrag();
        }
    }


    public void dropActionChanged(DropTargetDragEvent e) {
    }



    /**
     *This is called when files are dropped on the panel. The dropped files are added to the list.
     * @param e The DropTargetDropEvent
     */

    public void drop(DropTargetDropEvent e) {
        try {
            Transferable tr = e.getTransferable();
            if ((!owner.readOnly) && tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // The drop is accepted before getTransferData is called, because the file list is
                // read only after acceptance.
                e.acceptDrop(DnDConstants.ACTION_COPY);
                // Raw list from javaFileListFlavor; every element is cast to File by toArray into
                // a File array.
                List list = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                File[] files = new File[list.size()];
                list.toArray(files);
                /*
                * Files dropped from the drop directory are copied into the module's temp
                * directory and the copy is used instead.
                * */
                File dir = new File(FileUtils.getDropDirectory());
                File temp;
                // First pass: entries whose parent is the drop directory are replaced by a copy in
                // the module temp directory. If the copy fails, the original file is kept.
                for(int i = 0; i < files.length; i++){
                    if(!owner.containsPath(files[i].getAbsolutePath())){//Make sure the path is not already in the list
                        if(files[i].getParentFile().equals(dir)){
                            temp = new File(owner.module.tempDir, files[i].getName());
                            if(FileUtils.copyFile(files[i], temp)){
                                files[i] = temp;
                            }
                        }
                    }
                }

                // The drop is reported complete before rows are added, so the drag source is
                // released before any addFile work.
                e.getDropTargetContext().dropComplete(true);
                // Row count is taken before adding so the inserted range starts at the old end;
                // with 4 rows and 2 added it is rows 4 to 5.
                int lastRow = owner.table.getRowCount();
                int added = 0;
                for (int i = 0; i < files.length; i++) {
                    // The path is checked again here because the same path can appear twice in one
                    // drop, or as a temp copy already in the list.
                    if (!owner.containsPath(files[i].getAbsolutePath())) {
                        if (owner.addFile(files[i])) {
                            added++;
                        }
                    }
                }
                if (added > 0) {
                    owner.tableModel.fireTableRowsInserted(lastRow, lastRow + added - 1);
                }
            }else if(parentTarget != null){
                //Let the parent drop target handle other drops.
                parentTarget.drop(e);
            }else{
                LafHelper.rejectDropSafely(e);
            }
        }catch (Throwable ex) {
            // Any failure, even one after dropComplete, is logged and the drop is rejected.
            UVCLogger.logException(ex, ex.toString(), false);
            LafHelper.rejectDropSafely(e);
        }
    }



 /*
  * The following are the drag source listener implementation. This listener
  * does not listen to the dragEnter, dragExit, dragOver, or dropActionChanged.
  */


    public void dragEnter(DragSourceDragEvent dsde) {
    }


    public void dragExit(DragSourceEvent dse) {
    }


    public void dragOver(DragSourceDragEvent dsde) {
    }


    public void dropActionChanged(DragSourceDragEvent dsde) {
    }


    /**
     * When the drag ends, this method is called.
     * @param dsde The DragSourceDropEvent
     */

    public void dragDropEnd(DragSourceDropEvent dsde) {
        // The shared drag object is cleared whether or not the drop succeeded.
        owner.application.setDragObject(null);
        // emptyDrag comes from the last dragGestureRecognized; selected items are saved only after
        // a successful drop that carried no local files.
        if(dsde.getDropSuccess() && emptyDrag){
            //Nothing local was dragged, so save the selected items.
            owner.saveSelected();
        }
    }


    public void dragGestureRecognized(DragGestureEvent dge) {
        Point dragOrigin = dge.getDragOrigin();
        if(owner.isTableMode()){
            // rowAtPoint returns -1 off the rows, which is never selected, so no drag starts
            // there.
            if(!owner.table.isRowSelected(owner.table.rowAtPoint(dragOrigin))){
                return;//The drag did not start on a selected row.
            }
        }else{
            int index = owner.list.locationToIndex(dragOrigin);
            if(!owner.list.isSelectedIndex(index)){
                return;//There is nothing here that was selected.
            }
        }
        AttachmentRow[] list = owner.getSelectedRows();
        if(list.length == 0){
            return;//Nothing is selected
        }
        ArrayList<File> files = new ArrayList<File>();
        for(int i = 0; i < list.length; i++){
            if((list[i] == null) || (list[i].transfer.getLocalPath() == null)){
                continue;
            }
            //Skip flagged items that are remote and synced.
            if((list[i].transfer.getFlags() & 0x10) > 0){
                if(list[i].transfer.isRemote() && list[i].transfer.isSynced()){
                    continue;
                }
            }
            files.add(new File(list[i].transfer.getLocalPath()));
        }

        // Read back in dragDropEnd to decide whether to save the selection.
        emptyDrag = files.isEmpty();

        /*
         * Wrap the list of files in a Transferable object.
         */

        FileListTransferable tr = new FileListTransferable(owner, files);


        /*
         * Start the drag.
         */

        LafHelper.startDragSafely(dge, null, dragImage, new Point(5, 5), tr, this);
        // The drag object is published only after the drag has been started.
        owner.application.setDragObject(tr);
    }


}
