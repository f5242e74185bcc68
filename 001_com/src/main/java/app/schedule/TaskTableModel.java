/*
 * Extends the paged filter table for tasks and appointments: rules of field type 4 or 5 are shown
 * and edited through a drop-down of priority or status texts, with mode 1 choosing the task lists
 * and any other mode the appointment lists. getCellComponent loads the shared combo with that list
 * and selects the rule's stored index, getCellEditor hands out the choice editor for column 2, and
 * applyValue writes the combo's selected index back into the rule. All other field types and
 * columns go to PagedTableModel.
 */
package app.schedule;

import app.contacts.FilterRule;
import app.contacts.PagedTableModel;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.ObjectListModel;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

import resources.Messages;

public abstract class TaskTableModel extends PagedTableModel 
{

	public TaskTableModel(int mode, AbstractApplication application)
	{
		super(mode, application);
	}

	public String getDisplayText(FilterRule packet)
    {
        if(packet.fieldType == 4)
        {
            try
            {
                int offset = packet.getIntValue();
                // A stored -1 means no choice and shows as empty; an index outside the text list,
                // or any other failure, is also shown as empty by the catch below.
                if(offset == -1)
                    return "";

                if(mode == 1)
                    return Messages.getTexts("TaskPriorityText")[offset];
                
                return Messages.getTexts("AppointmentPriorityText")[offset];
            }
            catch(Throwable throwable)
            {
                return "";
            }
        }

        if(packet.fieldType == 5)
        {
            try
            {
                int offset = packet.getIntValue();
                if(offset == -1)
                    return "";

                if(mode == 1)
                    return Messages.getTexts("TaskStatusText")[offset];
                
                return Messages.getTexts("AppointmentStatusText")[offset];
            }
            catch(Throwable throwable)
            {
                return "";
            }
        }

        return super.getDisplayText(packet);
    }

    public boolean applyValue(FilterRule packet, Object object)
    {
        if(packet.fieldType == 4 || packet.fieldType == 5)
        {
            // The value comes from the shared combo, so the combo must still hold the list that
            // getCellComponent loaded for this rule.
            packet.setValue(choiceCombo.getSelectedIndex());
            return true;
        }
        
        return super.applyValue(packet, object);
    }

    public TableCellEditor getCellEditor(FilterRule packet, int columnIndex)
    {
        if(columnIndex != 2)
            return super.getCellEditor(packet, columnIndex);

        switch(packet.fieldType)
        {
            case 4:
            case 5:
                return choiceEditor;
        }

        return super.getCellEditor(packet, columnIndex);
    }

    public Component getCellComponent(FilterRule packet, int columnIndex)
    {
        // Choices are refreshed before the column test, so this happens for every column.
        refreshChoices();

        switch(columnIndex)
        {
            case 0:
            case 1:
                return super.getCellComponent(packet, columnIndex);
        }

        if(packet.fieldType == 4)
        {
            try
            {
                // The model is reset before the new list is installed; if loading or selecting
                // fails, the combo is still returned in whatever state it reached.
                resetChoiceModel();
                if(mode == 1)
                    choiceCombo.setModel(new ObjectListModel(Messages.getTexts("TaskPriorityText"), true));
                else
                    choiceCombo.setModel(new ObjectListModel(Messages.getTexts("AppointmentPriorityText"), true));
                // Not editable, so applyValue stores an index into the list, or -1 when nothing is
                // selected.
                choiceCombo.setEditable(false);
                int offset = packet.getIntValue();
                choiceCombo.setSelectedIndex(offset);
            }
            catch(Throwable throwable)
            {
            }

            return choiceCombo;
        }

        if(packet.fieldType == 5)
        {
            try
            {
                resetChoiceModel();
                if(mode == 1)
                    choiceCombo.setModel(new ObjectListModel(Messages.getTexts("TaskStatusText"), true));
                else
                    choiceCombo.setModel(new ObjectListModel(Messages.getTexts("AppointmentStatusText"), true));
                
                choiceCombo.setEditable(false);
                int offset = packet.getIntValue();
                choiceCombo.setSelectedIndex(offset);
            }
            catch(Throwable throwable)
            {
            }

            return choiceCombo;
        }

        return super.getCellComponent(packet, columnIndex);
    }

}
