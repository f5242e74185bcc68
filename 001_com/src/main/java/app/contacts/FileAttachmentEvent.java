/*
 * Plain holder for one row of an attachment list. A row is either an attachment with its model
 * index, tree level and selection and expansion state, or a label.
 */
package app.contacts;

import app.attachments2.Attachment;

public class FileAttachmentEvent
{
    public Attachment attachment;
    public int index;
    public int level;
    public String label;
    public boolean selected;
    public boolean expanded;

    public FileAttachmentEvent(final Attachment newAttachment, final int modelIndex, final int level, final boolean selected, final boolean expanded)
    {
        this.attachment = newAttachment;
        this.index = modelIndex;
        this.level = level;
        this.selected = selected;
        this.expanded = expanded;
    }

    /**
     * In the label form, attachment stays null, level stays 0 and expanded stays false.
     */
    public FileAttachmentEvent(final int modelIndex, final String label, final boolean selected)
    {
        index = modelIndex;
        this.label = label;
        this.selected = selected;
    }


}
