/*
 * Extends the Swing undo manager with one flag that records whether the latest operation was not
 * registered as an undoable edit.
 */
package com.dorritix.services;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class ApplicationUndoManager extends UndoManager {

    protected boolean  bLastOperationNotUndoableEdit = false; 
    
    public boolean isLastOperationNotUndoableEdit() {
        return(bLastOperationNotUndoableEdit);
    }
    
    public void setLastOperationNotUndoableEdit() {        
        bLastOperationNotUndoableEdit = true; 
    }
    
    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        // Any added edit clears the flag, so it stays set only until the next undoable edit
        // arrives.
        bLastOperationNotUndoableEdit = false;
        return super.addEdit(anEdit);
    }
}
