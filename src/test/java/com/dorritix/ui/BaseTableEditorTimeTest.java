package com.dorritix.ui;

import static org.junit.Assert.assertEquals;

import com.dorritix.utils.LocaleUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

import resources.Messages;

import org.junit.Test;

/**
 * The date field with its time box (AlertPanel's alert time): the time set is the time read back
 * (the time box lists and parses times in the locale's short time format).
 */
public class BaseTableEditorTimeTest {

	@Test
	public void timeSetIsTimeRead() throws Exception {
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
		final Calendar[] read = new Calendar[1];
		SwingUtilities.invokeAndWait(() -> {
			BaseTableEditor field = new BaseTableEditor();
			field.setTextMode(true);
			field.setShowTime(true);
			field.setCalendar(new GregorianCalendar(2026, 0, 12, 9, 30, 0));
			read[0] = field.getCalendar();
		});
		assertEquals(new GregorianCalendar(2026, 0, 12, 9, 30, 0).getTime(), read[0].getTime());
	}
}
