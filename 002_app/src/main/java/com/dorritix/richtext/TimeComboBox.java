package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.Utils;

import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.accessibility.Accessible;
import javax.swing.JTextField;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Time interval combo box contains times from 00:00 to 23:59, plus an optional
 * "No Time" selection. By default, lists times in 30 minute increments; this
 * can be modified by passing the number of entries per hour (i.e, 2 = 2 times
 * an hour).
 */
public class TimeComboBox extends FontSizeComboBox {
    /**
     * Constructor.
	 */
    public TimeComboBox() {
        super();
        // Editable so times can be typed in.
        setEditable(true);
        // 16 visible rows show eight hours at the default of two entries per hour.
        setMaximumRowCount(16);
        populateItems();
    }
    
    public void addTimeChangeListener(PropertyChangeListener p_listener) {
		// Do standard property listening.
		this.addPropertyChangeListener(p_listener);
		
		// Do text change listening, as well, because we're editable
		JTextField tf = (JTextField)getEditor().getEditorComponent();
		// Each call adds one more document listener to the editor's text.
		tf.getDocument().addDocumentListener(new TimeTextListener(this));
	}
    
    
    /**
     * Set whether a leading "No Time" entry is offered.
     */
    public void setAllowNoTime(boolean e) {
	allowNoTime = e;
	populateItems();
    }

    /**
     * Set the number of entries per hour.
     */
    public void setInterval(int value) {
        // Expects 1 to 60 entries per hour, dividing 60 evenly; 0 throws at the division in
        // populateItems.
        interval = value;
        populateItems();
    }

    /**
     * Select the item for the passed in calendar.
     */
    public void setCalendar(Calendar cal) {
    // While updating is set, TimeTextListener does not report the programmatic text change.
    updating = true;
	// If no calendar, and we allow no time, select first entry
	if (cal == null) {
		if (allowNoTime) {
		    setSelectedIndex(0);
		}
		else {
		    setSelectedItem(null);
		}
	} else if (allowNoTime && Utils.isMidnight(cal)) {
	    // With "No Time" offered, a midnight calendar selects that entry instead of the 00:00
	    // item.
	    setSelectedIndex(0);
	} else {
	    DateFormat format = LocaleUtils.getUncachedStyledDateFormat(DateFormat.SHORT);
	    setSelectedItem(format.format(cal.getTime()));
	    // A time not on the list leaves no selection; the popup list is then scrolled to that
	    // hour's first entry.
	    if (getSelectedIndex() == -1) {
		Accessible comboBoxAccessible = getUI().getAccessibleChild(this,0);
		if (comboBoxAccessible instanceof ComboPopup) {
		    ((ComboPopup)comboBoxAccessible).getList().ensureIndexIsVisible(cal.get(Calendar.HOUR_OF_DAY)*interval);
		}
	    }
	}
    updating = false;
    }

    /**
     * Get our calendar from our items.
     */
    public Calendar getCalendar() {
	// If we have a special type selected, return null.
	if (allowNoTime) {
	    // Index 0 is the "No Time" entry only when allowNoTime is set.
	    if (getSelectedIndex() == 0) {
		return null;
	    }
	}

	// Try and parse current text into a date.
	JTextField jtf = ((JTextField)getEditor().getEditorComponent());
	String ts = jtf.getText();
	if (ts == null) {
	    return null;
	}
	DateFormat format = LocaleUtils.getUncachedStyledDateFormat(DateFormat.SHORT);
	Date timeDate = null;
	try {
	    timeDate = format.parse(ts);
	}
	catch (Throwable tt) {
	    // Any parse failure yields null rather than an exception.
	    return null;
	}

	GregorianCalendar c = new GregorianCalendar();
	c.setTime(timeDate);
	return c;
    }

    /**
     * Populate or re-populate our items.
     */
    public void populateItems() {
    updating = true;
    // Capacity is 24 hours times interval entries plus one for "No Time"; at the default 2 that is
    // 49.
    int items = 1 + (24 * interval);
    ArrayList<String> model = new ArrayList<String>(items);
    Calendar cal = Calendar.getInstance();
    DateFormat format = LocaleUtils.getUncachedStyledDateFormat(DateFormat.SHORT);

	if (allowNoTime) {
	    model.add("No Time");
	}

	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.MILLISECOND, 0);
	// Minutes between entries; for example, interval 4 gives 15 minutes and 96 entries.
	int mins = 60 / interval;
	for (int h = 0; h < 24; ++h) {
	    cal.set(Calendar.HOUR_OF_DAY, h);
	    for (int m = 0; m < 60; m += mins) {
                cal.set(Calendar.MINUTE, m);
                model.add(format.format(cal.getTime()));
            }
        }
        setModel(new ComboBoxModel(model));
    updating = false;
    }
    
	private boolean allowNoTime = false;
	private int interval = DEFAULT_INTERVAL;
    /**
     * Read when an instance is created, so changing it affects only combo boxes made afterwards.
     */
    public static int DEFAULT_INTERVAL = 2; // thirty minute interval
	boolean updating = false;
}
