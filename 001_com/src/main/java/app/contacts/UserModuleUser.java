/*
 * Holds a user id, an index and a label, and equality and hash use only the id.
 */
package app.contacts;

public class UserModuleUser
{

    public UserModuleUser(int id, int index, String label)
    {
        this.id = id;
        this.index = index;
        this.label = label;
    }

    @Override
    public boolean equals(Object o)
    {
        // Casts without a type check, so passing null or another type throws.
        UserModuleUser user = (UserModuleUser)o;
        return id == user.id;
    }

    @Override
    public int hashCode()
    {
        return id;
    }

    public int id;
    public int index;
    public String label;
}
