/*
 * Loads an emoticon set from EmoticonProperties into an array of EmoticonEntry indexed by the
 * number each "emtfile" key received, and serves icons, labels and codes to the UI.
 * insertEmoticons queues an EmoticonInserter on the event thread, which reads entries,
 * maxCodeLength and emoticonStyle and sets busy. load has to run before getIcons, getLabels,
 * getCode or insertEmoticons, since those read entries directly.
 */
package app.ui;

import com.dorritix.services.BrowserInterface;
import com.dorritix.ui.LinkHighlighter;
import com.dorritix.editor.ui.RepaintTimer;
import com.dorritix.utils.GifDecoder;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;
import resources.BundleRegistry;

import java.net.URL;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleContext;

public class EmoticonManager {
    EmoticonEntry[] entries;
    private int columns = 7;
    private int animateDelay = 0;
    /**
     * Starts at 2 and only grows during load to the longest code; the inserter uses it as its
     * look-back window.
     */
    int maxCodeLength = 2;
    /**
     * One shared style whose icon attribute the inserter overwrites for each entry it handles.
     */
    MutableAttributeSet emoticonStyle;
    boolean busy = false;
    private ImageLoadObserver iconObserver;

    public EmoticonManager(BrowserInterface nothing) {
        emoticonStyle = StyleContext.getDefaultStyleContext().addStyle("EmotionEncoderStyle", null);
        iconObserver = new ImageLoadObserver();
    }

    public boolean isLoaded() {
        return entries == null ? false : true;
    }

    public int getColumns() {
        return columns;
    }

    public int getAnimateDelay() {
        return animateDelay;
    }

    public void load(EmoticonProperties p, String codeBase) {
        ResourceBundle b = BundleRegistry.getBundle(p.getProperty("EmoticonLocale"));
        String dir = p.getProperty("EmoticonDir", "");
        columns = NumberUtils.parseIntOrDefault(p.getProperty("PreferredNumCols", "7"), 7);
        animateDelay = NumberUtils.parseIntOrDefault(p.getProperty("AnimateIconsDelay", "0"), 0);
        // Sized by the number of numbered keys, one slot per key; a slot no key fills stays null.
        entries = new EmoticonEntry[p.getCount()];
        for (Enumeration e = p.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            if (!key.startsWith("emtfile")) continue;
            // For "emtfile003.smile.gif" chars 7–9 give 3, so slot 2, and the text after the dot
            // gives file "smile.gif"; an unparsable number falls back to slot 0.
            int number = NumberUtils.parseIntOrDefault(key.substring(7, 10), 1);
            number--;
            String fileName = key.substring(11);
            String codeTokens = p.getProperty(key);
            String[] codes = StringUtils.split(codeTokens, ' ');
            ImageIcon icon = null;
            URL imgUrl = null;
            boolean isAnimated = false;
            try {
                // Without a codeBase the image is a classpath resource relative to this class;
                // otherwise a URL is built from codeBase, dir and file name.
                if (codeBase == null)
                    imgUrl = getClass().getResource(dir + fileName);   // bundled resource
                else
                    imgUrl = NetworkUtils.fileToUrl(codeBase + dir + fileName);
                icon = new ImageIcon(imgUrl);
                icon.setImageObserver(iconObserver);
                // Frames are counted only when animateDelay is positive; otherwise every entry
                // counts as not animated and the inserter scales them all.
                if (animateDelay > 0) {
                    GifDecoder decoder = new GifDecoder();
                    decoder.readStream(imgUrl.openStream());
                    isAnimated = decoder.getFrameCount() > 1;
                }
            } catch (Throwable ex) {
                UVCLogger.logException(ex, "Icon not found: " + fileName, false);
            }
            // Each code takes two slots, original then lowercase, so "XD" also matches "xd"; the
            // entry is created even if loading failed.
            entries[number] = new EmoticonEntry(this, icon, imgUrl, codes.length * 2, isAnimated);
            for (int i = 0, j = 0; i < codes.length; i++, j += 2) {
                if (codes[i].length() > maxCodeLength) {
                    maxCodeLength = codes[i].length();
                }
                entries[number].codes[j] = codes[i];
                entries[number].codes[j + 1] = codes[i].toLowerCase();
                try {
                    // The label comes from the first code with a bundle entry; a missing key
                    // throws and is ignored, leaving the first code as a fallback below.
                    if (entries[number].text == null) {
                        entries[number].text = b.getString(codes[i]);
                    }
                } catch (Throwable ex) {
                }
            }
            if (entries[number].text == null) entries[number].text = codes[0];
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public ImageIcon[] getIcons() {
        ImageIcon[] list = new ImageIcon[entries.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = new ImageIcon(entries[i].icon.getImage());
        }
        return list;
    }

    public String[] getLabels() {
        String[] list = new String[entries.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = entries[i].text;
        }
        return list;
    }

    public String getCode(int position) {
        return entries[position].codes[0];
    }

    /**
     * deleteOverlapped becomes the inserter's skipFirst and checkNeighbors its trimIcons.
     */
    public void insertEmoticons(JEditorPane editor, LinkHighlighter editorForm, int documentOffset, boolean deleteOverlapped, boolean checkNeighbors, int iconSize, RepaintTimer repaintThread) {
        SwingUtilities.invokeLater(new EmoticonInserter(this, editorForm, editor, documentOffset, deleteOverlapped, checkNeighbors, iconSize, repaintThread));
    }
}
