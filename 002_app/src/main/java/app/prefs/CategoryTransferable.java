/*
 * Drag-and-drop payload carrying one category. It offers a single JVM-local object-reference
 * flavor and returns the transferable itself for it, so a drop target reads the public category
 * field. Any other flavor throws UnsupportedFlavorException.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.richtext.dnd.DragTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

public class CategoryTransferable extends DragTransferable {

    /**
     * The local object-reference MIME type passes the object by reference within the same JVM
     * instead of serialising it.
     */
    private static final DataFlavor dragFlavor = new DataFlavor("application/x-java-jvm-local-objectref","DragNode");
    public CategoryData category;

    public CategoryTransferable(AbstractApplication app, CategoryData cat) {
        super(app);
        category = cat;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(dragFlavor)) {
           return this;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(dragFlavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{dragFlavor};
    }
}
