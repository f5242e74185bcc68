package app.ui;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Filter class that applies to file names, not directories. Supports multiple
 * extentions separated by semi-colons. Will accept all directories.
 *
 */
public class ExtensionFileFilter extends FileFilter implements FilenameFilter
{

    //~ Instance fields ----------------------------------------------------------------------------

    private String description = null;
    private ArrayList extensions = new ArrayList();

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Constructor with description and extensions parameters.
     *
     * @param extensions  a <code>String</code> that contains the extensions of
     *                    the filter
     * @param description a <code>String</code> that contains the description of
     *                    the filter
     */
    public ExtensionFileFilter( String extensions, String description )
    {
        this.description = description;

        // Lowercased here, and names are lowercased in accept, so matching ignores case.
        // extensions must not be null.
        String strExtensions = extensions.toLowerCase();

        // offset1 is the last ';' seen; starting at -1 makes the first extension start at index 0.
        // Example: "txt;java" gives "txt" in the loop and "java" after it.
        int offset1 = -1;
        int offset2;

        //  Parse extensions from file filter
        while ((offset2 = strExtensions.indexOf(';',
                offset1 + 1)) != -1)
        {
            this.extensions.add(strExtensions.substring(offset1 + 1, offset2));
            offset1 = offset2;
        }

        // Pick the last extension
        this.extensions.add(strExtensions.substring(offset1 + 1));
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Returns description.
     *
     * @return a <code>String</code> that contains the description of the filter
     */

    public String getDescription()
    {
        return description;
    }

    /**
     * Returns extensions.
     *
     * @return a <code>List</code> that contains the extensions of the filter
     */
    public List getExtensions()
    {
        // This is the live list, so changes to it change what accept matches.
        return this.extensions;
    }

    /**
     * Tests if a specified file should be included in a file list.
     *
     * @param dir  the directory in which the file was found.
     * @param name the name of the file.
     *
     * @return true if and only if the name should be included in the file list;
     *         false otherwise.
     */
    public boolean accept( File dir, String name )
    {
        // Resolves the name against dir and applies the same rules, so directories are accepted
        // here too.
        return accept(new File(dir, name));
    }

    /**
     * Tests whether or not the specified abstract pathname should be accepted.
     *
     * @param pathname The abstract pathname to be tested
     *
     * @return true if and only if pathname should be accepted
     */
    public boolean accept( File pathname )
    {
        if (pathname == null)
        {
            return false;
        }

        //  Allow browsing of all directories
        if (pathname.isDirectory())
        {
            return true;
        }

        String name = pathname.getName().toLowerCase();

        //  Check if ends with one of the extensions
        for (String ext : ((ArrayList<String>) extensions))
        {
            // Plain suffix match with no dot added: "txt" also accepts "atxt", so include the dot
            // when it matters.
            if (name.endsWith(ext))
            {
                return true;
            }
        }
        return false;
    }
}
