/*
 * Shows the selected columns of ColumnChooserDialog and lets the user reorder them by dragging one
 * entry within the list. During a drag, dragOver works out an insertion index and
 * setInsertionIndex animates a gap there; timing runs report back through setProgress, onStart and
 * onFinish, and paintComponent draws the list with the gap. drop then moves the column inside the
 * dialog's selectedColumns and reloads the list. The drag state lives in dropIndex,
 * dragSourceIndex and forward, and clearDropState resets it.
 */
package com.dorritix.ui;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.support.DragImageOverlay;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.SplineConfigurable;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.UIManager;

class ColumnList
  extends ColumnJList
  implements InterpolationListener, DragGestureListener, DropTargetListener
{
  /**
   * 0 at the start of a run and 1 when a run ends or none is running; scales the gap height in
   * paintComponent.
   */
  private float animationProgress=1.0F;
  /**
   * The running timing controller, or null between runs.
   */
  private SplineConfigurable animation=null;
  /**
   * Row index where the gap is drawn, or -1 when there is no gap and the list paints normally.
   */
  int dragSourceIndex=-1;
  /**
   * Insertion index the gap should end up at; -1 means no valid target, and drop rejects in that
   * case.
   */
  int dropIndex=-1;
  /**
   * True while the gap opens at dragSourceIndex, false while it closes.
   */
  private boolean forward=true;
  final ColumnChooserDialog dialog;
  
  ColumnList(ColumnChooserDialog columnChooserDialog)
  {
    this.dialog=columnChooserDialog;
    
    DragGestureRecognizer recognizer=DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,DnDConstants.ACTION_MOVE,this);
    
    enableDrag(true);
    if (recognizer != null) {
      // Clears the bit with value 4 from the recognizer's source actions and keeps the others.
      recognizer.setSourceActions(recognizer.getSourceActions() & 0xFFFFFFFB);
    }
    // The list is also its own drop target, so drags it starts end up in the listener methods
    // below.
    new DropTarget(this,this);
  }
  
  @Override
  public void dragGestureRecognized(DragGestureEvent e)
  {
    // A drag starts only from the row that is already selected, so getSelectedIndex gives the
    // source position that dragOver and drop rely on.
    Point point=e.getDragOrigin();
    int i=getIndexAt(point);
    if (getSelectedIndex() != i) {
      return;
    }
    ColumnInfo column=(ColumnInfo)getSelectedValue();
    if (column == null) {
      return;
    }
    String text=column.toString();
    // A column whose text is empty is labelled with its localized title instead.
    if (text.length()==0) {
      text=column.getLocalizedTitle();
    }
    JLabel label=new JLabel();
    label.setText(text);
    label.setIcon(column.icon);
    label.setSize(label.getPreferredSize());
    
    BufferedImage dragImage=DragImageOverlay.createDragImage(label,UIManager.getColor("Table.selectionBackground"),0.5F);
    
    dropIndex=-1;
    
    ColumnTransferable transferable=new ColumnTransferable(dialog.application,column);
    transferable.startDrag(e,this,dragImage,point,null,dialog.application.getDesktopExtensions().getGlassPaneParent(this));
  }
  
  @Override
  public void dragEnter(DropTargetDragEvent e)
  {
    dragOver(e);
  }
  
  @Override
  public void dragOver(DropTargetDragEvent e)
  {
    // Any drag other than a column drag known to the application is refused.
    if (!(dialog.application.getDragObject() instanceof ColumnTransferable))
    {
      e.rejectDrag();
      
      return;
    }
    // copy only chooses the cursor; the move itself is the same either way.
    boolean copy=e.getDropAction()==DnDConstants.ACTION_COPY;
    
    ColumnTransferable transferable=(ColumnTransferable)dialog.application.getDragObject();
    Point point=e.getLocation();
    int i=getIndexAt(point);
    // Below the last row, the last row becomes the target; in the lower half of a cell, the index
    // moves past that cell. Example: a cell at y 40 that is 20 high, with the pointer at y 55, is
    // 15 below its top, which is more than 10, so the index becomes one past that row.
    if ((i==-1) && (getModel().getSize() > 0)) {
      i=getModel().getSize() - 1;
    }
    Rectangle cellBounds=getCellBounds(i,i);
    if ((cellBounds != null) && (point.y-cellBounds.y > cellBounds.height / 2)) {
      i++;
    }
    int j=getSelectedIndex();
    // Inserting just before or just after the dragged row would leave the order unchanged, so the
    // gap is removed and the drag refused.
    if ((i==j) || (i==j + 1))
    {
      clearDropState();
      e.rejectDrag();
      
      return;
    }
    setInsertionIndex(i);
    e.acceptDrag(e.getDropAction());
    transferable.setCursor(copy ? DragSource.DefaultCopyDrop : DragSource.DefaultMoveDrop);
  }
  
  @Override
  public void dropActionChanged(DropTargetDragEvent e)
  {
    dragOver(e);
  }
  
  @Override
  public void dragExit(DropTargetEvent e)
  {
    clearDropState();
  }
  
  @Override
  public void drop(DropTargetDropEvent e)
  {
    if ((dropIndex==-1) || (!e.isLocalTransfer()) || (!(dialog.application.getDragObject() instanceof ColumnTransferable)))
    {
      SwingHelper.rejectDropSafely(e);
      return;
    }
    ColumnTransferable transferable=(ColumnTransferable)dialog.application.getDragObject();
    Point point=e.getLocation();
    
    // Recomputes the insertion index from the drop point, the same way dragOver does.
    int i=getIndexAt(point);
    if ((i==-1) && (getModel().getSize() > 0)) {
      i=getModel().getSize() - 1;
    }
    Rectangle cellBounds=getCellBounds(i,i);
    if ((cellBounds != null) && (point.y-cellBounds.y > cellBounds.height / 2)) {
      i++;
    }
    int j=getSelectedIndex();
    if ((i==j) || (i==j + 1))
    {
      SwingHelper.rejectDropSafely(e);
      return;
    }
    clearDropState();
    e.acceptDrop(e.getDropAction());
    e.getDropTargetContext().dropComplete(true);
    
    dialog.layoutChanged=true;
    // Removing the source first shifts later rows up by one, hence i - 1. Example: in [A,B,C,D],
    // dragging A from 0 to 3 gives [B,C,D] and then [B,C,A,D]; dragging D from 3 to 1 gives
    // [A,D,B,C].
    if (j < i)
    {
      dialog.selectedColumns.remove(j);
      dialog.selectedColumns.add(i - 1,transferable.column);
    }
    else
    {
      dialog.selectedColumns.remove(j);
      dialog.selectedColumns.add(i,transferable.column);
    }
    setItems(dialog.selectedColumns);
  }
  
  /**
   * Does nothing when no gap is shown; otherwise it forgets both indices, so the next paint draws
   * the list without a gap.
   */
  private void clearDropState()
  {
    if (dragSourceIndex==-1) {
      return;
    }
    dropIndex=-1;
    dragSourceIndex=-1;
    if (animation != null) {
      animation.update();
    }
    repaint();
  }
  
  void setInsertionIndex(int index)
  {
    if (dropIndex==index) {
      return;
    }
    // Moving while the gap is animating collapses the current gap first. onFinish then
    // reopens it at dropIndex.
    if (animation != null)
    {
      forward=false;
      dropIndex=-1;
      animation.update();
    }
    dropIndex=index;
    // Either no gap is shown or the current one is closing, so the gap moves straight to the new
    // index and opens.
    if ((dragSourceIndex==-1) || (!forward))
    {
      forward=true;
      dragSourceIndex=index;
    }
    else
    {
      // A gap is fully open at another row, so this run closes it before the move.
      forward=false;
    }
    startAnimation();
  }
  
  void startAnimation()
  {
    // Each animation lasts 100 ms and reports progress through the InterpolationListener callbacks.
    animation=SystemUtils.createTimingController(100,InterpolationType.SPLINETYPE1,this,true);
  }
  
  @Override
  public void setProgress(float progress)
  {
    animationProgress=progress;
    repaint();
  }
  
  @Override
  public void onStart()
  {
    animationProgress=0.0F;
  }
  
  /**
   * A finished closing run chains an opening run at dropIndex unless the target was cleared or is
   * unchanged; otherwise only the final frame is repainted.
   */
  @Override
  public void onFinish()
  {
    animationProgress=1.0F;
    animation=null;
    if ((!forward) && (dragSourceIndex != dropIndex) && (dropIndex != -1))
    {
      forward=true;
      dragSourceIndex=dropIndex;
      startAnimation();
    }
    else
    {
      repaint();
    }
  }
  
  /**
   * Example: with dragSourceIndex 3 and cells 20 high from y 0, rows 0 to 2 paint normally down to
   * y 60. The gap can reach k = 1 + 10 = 11 pixels, and halfway through an opening run m is 5, so
   * the rest of the list is drawn 5 pixels lower.
   */
  @Override
  public void paintComponent(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0,0,getWidth(),getHeight());
    if (dragSourceIndex==-1)
    {
      super.paintComponent(g);
      return;
    }
    Shape savedClip=g.getClip();
    
    // cells from the insertion point on are painted shifted down to open an animated gap
    int i=0;
    int j=0;
    int k;
    // At row 0 the gap starts at the top and uses the first row's height.
    if (dragSourceIndex==0)
    {
      Rectangle cellBounds=getCellBounds(0,0);
      if (cellBounds == null)
      {
        super.paintComponent(g);
        return;
      }
      j=0;
      i=cellBounds.height;
    }
    else
    {
      k=dragSourceIndex - 1;
      Rectangle cellBounds=getCellBounds(k,k);
      if (cellBounds == null)
      {
        super.paintComponent(g);
        return;
      }
      g.clipRect(0,0,getWidth(),cellBounds.y+cellBounds.height);
      
      super.paintComponent(g);
      g.setClip(savedClip);
      j=cellBounds.y+cellBounds.height;
      i=cellBounds.height;
    }
    // The full gap is half a row plus one pixel; m is its current height, growing with progress
    // when opening and shrinking when closing.
    k=1 + i / 2;
    int m=(int)(animationProgress * k);
    if (!forward) {
      m=(int)((1.0F - animationProgress) * k);
    }
    g.clipRect(0,j,getWidth(),k);
    g.setColor(getBackground());
    g.fillRect(0,j,getWidth(),k);
    // A red marker line appears in the gap during the second half of an opening run.
    if ((forward) && (animationProgress >= 0.5D))
    {
      g.setColor(Color.red);
      g.drawRect(2,j+4,getWidth() - 2,1);
    }
    g.setClip(savedClip);
    // The whole list is painted again, shifted down by m and clipped to start below the gap, so
    // this pass adds only the rows from the gap onward.
    g.clipRect(0,j+m,getWidth(),getHeight());
    
    g.translate(0,m);
    super.paintComponent(g);
    g.translate(0,-m);
    
    g.setClip(savedClip);
  }
}
