package app.contacts;

/**
 * A custom field template row: the module (TableRef) it belongs to, its template XML and the user
 * it is for. Company templates (sub forms) also carry their number (IndexOffset), their title
 * (Description) and the form's code (FormID); the user's own module template has number 0.
 */
public class FieldTemplate
{

    public FieldTemplate(int module, String templates, int userCode)
    {
        // Only these three are set. scope, name and id keep their defaults until assigned, so
        // toString returns null until name is set.
        this.module = module;
        this.templates = templates;
        this.userCode = userCode;
    }

    /**
     * The title, as the sub form combo and tabs show it.
     */
    @Override
    public String toString()
    {
        return name;
    }

    public int module;
    public String templates;
    public int userCode;
    public int scope;
    public String name;
    public int id;
}
