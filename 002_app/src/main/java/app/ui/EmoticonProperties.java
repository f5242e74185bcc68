/*
 * Numbers are zero-padded to three digits so EmoticonManager.load can read them at fixed
 * positions, and count sizes its entry array.
 */
package app.ui;

import java.util.Properties;

/**
 * Properties that store each "emtfile." key under a numbered "emtfileNNN." key in insertion order.
 */

public class EmoticonProperties extends Properties {
    private int count = 0;

    public EmoticonProperties() {
        super();
    }

    public synchronized Object put(Object key, Object value) {
        // Other keys pass through unchanged; each put, even of a repeated key, takes a new number:
        // the third gives "emtfile003", and from 1000 on the number has four digits.
        if (!key.toString().startsWith("emtfile.")) return super.put(key, value);
        String newKey = "emtfile";
        count++;
        if (count < 10)
            newKey += "00";
        else if (count < 100)
            newKey += "0";
        newKey += Integer.toString(count);
        return super.put(newKey + "." + key.toString().substring(8), value);
    }

    public int getCount() {
        return count;
    }
}
