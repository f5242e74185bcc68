package app.attachments2;

import com.dorritix.ui.PopupPlacer;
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
 * Handles the drag and drop of files onto and from the attachment panel.
 */
class FileDragDropHandler extends DropTarget implements DragGestureListener, DragSourceListener
{
  /** True if the last drag had no files to drag */
  private boolean nothingToDrag = false;

  /** The default drop action */
  int dropAction = DnDConstants.ACTION_COPY;

  /** The image shown during a drag */
  private BufferedImage dragImage;

  /** The drop target that handles drops that are not accepted here */
  private DropTarget fallbackTarget;

  /** The attachment panel that this class works for */
  final AttachmentPanel panel;

  // *****************************************************
  // ****************** Constructors *********************
  // *****************************************************

  /** Construct this object and save the attachment panel */
  FileDragDropHandler(AttachmentPanel panel)
  {
    super();
    this.panel = panel;
  }

  /**
   * Construct this object and save the attachment panel and fallback handler to use when no
   * file list is offered.
   */
  FileDragDropHandler(AttachmentPanel panel, DropTarget fallbackTarget)
  {
    super();
    this.panel = panel;
    // fallbackTarget receives the enter, over and drop events this panel does not take.
    this.fallbackTarget = fallbackTarget;
  }

  // ************************************************************************
  // ******************* Drag and drop listener methods **********************
  // ************************************************************************

  /** If a drop is offered allow the dragged objects to be transferred into the panel */
  @Override
  public void dragEnter(DropTargetDragEvent event)
  {
    // Files are accepted only while the panel shows its actions and the drag offers a file list.
    // Other drags go to the fallback, or are rejected when there is none.
    if (panel.showActions && event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
      event.acceptDrag(event.getDropAction());
    else if (fallbackTarget != null)
      fallbackTarget.dragEnter(event);
    else
      event.rejectDrag();
  }

  /** Not used */
  @Override
  public void dragExit(DropTargetEvent event)
  {
  }

  /** Accept the drag over the panel while a file list is offered */
  @Override
  public void dragOver(DropTargetDragEvent event)
  {
    // This test must stay in step with dragEnter and drop, or a drag shown as accepted could be
    // refused on drop.
    if (panel.showActions && event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
      event.acceptDrag(event.getDropAction());
    else if (fallbackTarget != null)
      fallbackTarget.dragOver(event);
    else
      event.rejectDrag();
  }

  /** Not used */
  @Override
  public void dropActionChanged(DropTargetDragEvent event)
  {
  }

  // *****************************************************
  // ********* Methods to define a drop target ***********
  // *****************************************************

  /** Add the dropped files to this panel */
  @Override
  public void drop(DropTargetDropEvent event)
  {
    try
    {
      Transferable transferable = event.getTransferable();
      if (panel.showActions && transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
      {
        // The drop is always accepted as a copy, whatever action the user chose.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        // get the array of files into a local array
        List transferData = (List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
        File[] files = new File[transferData.size()];
        transferData.toArray(files);
        // get the temporary directory
        File tempDir = new File(FileUtils.getTempDir());
        File oldFile, newFile;
        boolean[] copied = new boolean[transferData.size()];
        // copy the files dropped from the temporary directory into the local directory
        for (int i = 0; i < files.length; i++)
        {
          // Only files dropped straight from the temporary directory, and not yet in the panel,
          // are copied into the local files folder. copied[i] is set even if the copy fails, and
          // files[i] then keeps the temporary path.
          if (!panel.containsPath(files[i].getAbsolutePath()) && files[i].getParentFile().equals(tempDir))
          {
            copied[i] = true;
            oldFile = files[i];
            newFile = new File(panel.userPreferences.localFilesPath, files[i].getName());
            if (FileUtils.copyFile(oldFile, newFile))
              files[i] = newFile;
          }
        }
        // notify the drop source that the data has been transferred
        event.getDropTargetContext().dropComplete(true);
        // set the files into this panel
        for (int i = 0; i < files.length; i++)
        {
          // Checked again because a copied file now has a new path.
          if (!panel.containsPath(files[i].getAbsolutePath()))
            panel.addFile(files[i], copied[i]);
        }
        // Uses the same save condition as adding files through the chooser.
        if (panel.hasCompletionCallback && (panel.ownerId != 0))
          panel.saveAttachments(false);
      }
      else if (fallbackTarget != null)
      {
        fallbackTarget.drop(event);
      }
      else
        PopupPlacer.rejectDropSafely(event);
     }
    catch (Throwable t)
    {
      // Any error while reading or copying the drop is logged, and the drop is rejected.
      UVCLogger.logException(t, t.toString(), false);
      PopupPlacer.rejectDropSafely(event);
    }
  }

  // ************************************************************************
  // ******************* Drag source listener methods ***********************
  // ************************************************************************

  /** Not used */
  @Override
  public void dragEnter(DragSourceDragEvent event)
  {
  }

  /** Not used */
  @Override
  public void dragExit(DragSourceEvent event)
  {
  }

  /** Not used */
  @Override
  public void dragOver(DragSourceDragEvent event)
  {
  }

  /** Not used */
  @Override
  public void dropActionChanged(DragSourceDragEvent event)
  {
  }

  /** Clear the drag object and save the selection after a successful drop with nothing to drag */
  @Override
  public void dragDropEnd(DragSourceDropEvent event)
  {
    // The drag object is cleared whether or not the drop succeeded.
    panel.application.setDragObject(null);
    if (event.getDropSuccess() && nothingToDrag)
      panel.saveSelected();
  }

  /** The drag was initialized and needs to be started */
  @Override
  public void dragGestureRecognized(DragGestureEvent event)
  {
    Point dragOrigin = event.getDragOrigin();
    // return if the dragged row is not selected
    if (panel.isTableMode())
    {
      // A drag starts only from a row or list item that is already selected.
      if (!panel.table.isRowSelected(panel.table.rowAtPoint(dragOrigin)))
        return;
    }
    else
    {
      if (!panel.list.isSelectedIndex(panel.list.locationToIndex(dragOrigin)))
        return;
    }
    // do a check for the selected rows
    FileTransferNode links[] = panel.getSelectedRows();
    if (links.length == 0)
      return;
    else
    {
      ArrayList files = new ArrayList();
      FileTransferNode row;
      for (int i = 0; i < links.length; i++)
      {
        row = links[i];
        if (row != null)
        {
          // Only rows with a local path are dragged, and only if owned, not downloaded, or not on
          // the server.
          if ((row.attachment.getLocalPath() != null) && (row.attachment.isOwned() || !row.attachment.isDownloaded() || !row.attachment.isOnServer()))
            files.add(new File(row.attachment.getLocalPath()));
        }
      }
      // remember whether there is nothing to drag
      nothingToDrag = files.isEmpty();
      // The drag still starts with an empty list. dragDropEnd then saves the selection instead.
      FileListTransferable fileList = new FileListTransferable(files);
      // set the files in the transferable object and start the drag
      PopupPlacer.startDragSafely(event, null, dragImage, new Point(5, 5), fileList, this);
      // Set after the drag starts, and cleared in dragDropEnd.
      panel.application.setDragObject(fileList);
    }
  }
}
