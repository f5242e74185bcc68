/*
 * Shows the selected day in a gradient header with a month/day icon, a date label and
 * previous/today/next buttons, and tells registered listeners whenever the date is set. The
 * constructor builds the layout, then the buttons, then shows today; a Swing timer refreshes the
 * label each minute while today is being followed. Button clicks and timer ticks both go through
 * setDate, which updates the icon only when the calendar day changes, rewrites the label, and
 * reports a NORMAL refresh for a new day or a TEMPORARY one otherwise.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.swingext.ButtonStripHandlerInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.ui.widgets.GradientPanel;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class CalendarPanel extends GradientPanel implements ActionListener
{
	// calendar state
	private AbstractApplication		app;
	/**
	 * Holds RefreshScreenInterface instances; the list has no duplicate check, so a listener added
	 * twice is notified twice.
	 */
	private ArrayList					refreshListeners	= new ArrayList(3);
	private Calendar					selectedDate		= Calendar.getInstance();
	private DateFormat				dayNameFormat;
	private DateFormat				dateFormat;
	/**
	 * True while the shown date is today; only button presses recompute it, and the timer does
	 * nothing while it is false.
	 */
	private boolean					followToday			= true;
	private Timer						clockTimer;

	// ui components
	private AbstractButton			previousButton;
	private AbstractButton			todayButton;
	private AbstractButton			nextButton;

	// constants
	private static final Color		darkColor			= new Color(64, 64, 128);
	private static final Color		lightColor			= new Color(128, 128, 192);

	private JPanel						headerPanel;
	private JPanel						buttonStrip;
	private JPanel						centerPanel;
	private JLabel						dateLabel;
	private JPanel						rootPanel;

	/** Creates new CalendarPanel */
	public CalendarPanel(AbstractApplication app)
	{
		super(lightColor, darkColor, 0, 40, false, false);

		// Layout must come first: initButtons adds to buttonStrip and setDate writes to
		// headerPanel and dateLabel, all of which initLayout creates.
		initLayout();
		initButtons();

		this.app = app;
		dateFormat = LocaleUtils.getDateFormat(DateFormat.SHORT);
		dayNameFormat = new SimpleDateFormat("EEEEEEE");

		// move the date back so that the first update counts as a new day
		selectedDate.add(Calendar.DAY_OF_MONTH, -2);
		// Because of the shifted date this call sees a day change, so the icon is filled in, the
		// label gets day name plus short date, and listeners get a NORMAL refresh.
		setDate(Calendar.getInstance(), false);

		// add a timer to keep the shown date current
		clockTimer = new Timer(10000, evt ->
		{
			// only follow the clock while today is shown
			if(!followToday)
			{
				return;
			}

			Calendar today = Calendar.getInstance();
			// Only the minute field is compared; with a 10 s period, a tick at 09:41:15 after an
			// update at 09:41:05 is skipped and the tick at 09:42:05 updates.
			if(today.get(Calendar.MINUTE) == selectedDate.get(Calendar.MINUTE))
			{
				return;
			}

			// Within the same day this only rewrites the label and sends a TEMPORARY refresh; the
			// first tick after midnight also changes the icon and sends NORMAL.
			setDate(today, false);
		});
		clockTimer.start();
	}

	/**
	 * Stops and discards the clock timer, so the panel no longer follows the current time; a
	 * second call finds it null and does nothing.
	 */
	public void updateOpaque()
	{
		// release resources
		if(clockTimer != null)
		{
			clockTimer.stop();
		}
		clockTimer = null;
	}

	public Calendar getSelectedDate()
	{
		// Returns the panel's own Calendar instance, not a copy.
		return selectedDate;
	}

	private void setDate(Calendar date, boolean selected)
	{
		// Computed before the field is replaced and by day only, so a new time on the same day
		// counts as unchanged.
		boolean dateChanged = !DateUtils.isSameDay(selectedDate, date);
		selectedDate = date;

		// check whether date icon needs update
		if(dateChanged)
		{
			((DateIconPanel) headerPanel).setDate(date);
		}

		// check whether the selected date is today
		if(selected)
		{
			// Moving to another day with Previous or Next makes this false and stops the clock
			// updates; Today makes it true again.
			followToday = DateUtils.isSameDay(date, Calendar.getInstance());
		}

		// update label
		if(followToday)
		{
			dateLabel.setText(dayNameFormat.format(date.getTime()) + " "
					+ dateFormat.format(date.getTime()));
		}
		else if(dateChanged)
		{
			// When not following today the label shows only the day name and is rewritten only
			// when the day changes.
			dateLabel.setText(dayNameFormat.format(date.getTime()));
		}

		// notify listeners
		notifyRefresh(dateChanged);
	}

	public void addRefreshListener(RefreshScreenInterface l)
	{
		refreshListeners.add(l);
	}

	public void removeRefreshListener(RefreshScreenInterface l)
	{
		refreshListeners.remove(l);
	}

	private void notifyRefresh(boolean major)
	{
		for(Object l : refreshListeners)
		{
			((RefreshScreenInterface) l).refreshScreen(
					major ? RefreshType.NORMAL : RefreshType.TEMPORARY,
					this);
		}
	}

	private void initButtons()
	{
		boolean ltr = getComponentOrientation().isLeftToRight();

		// initialize buttons
		ButtonStripHandlerInterface panel = 
				SwingPluggableExtensions.createButtonStripHandler();
		JComponent buttonPanel = panel.getButtonPanel();
		
		// When the handler supplies no panel of its own, the buttons are placed straight into
		// buttonStrip.
		if (buttonPanel == null) {
			buttonPanel = buttonStrip;
		}
		else {
			buttonStrip.add(buttonPanel);
		}

		// Icons are swapped for right-to-left orientation, so the next button shows the Previous
		// icon there and the previous button the Next icon.
		ImageIcon nextIcon = ltr ? IconLoader.getIcon("Next") : IconLoader
				.getIcon("Previous");
		previousButton = panel.createButton(null, "", ltr ? IconLoader
				.getIcon("Previous") : IconLoader.getIcon("Next"), ltr, !ltr, this);

		todayButton = panel.createButton("Resources/MainPackage/LocaleInfo",
				"Today", null, false, false, this);

		nextButton = panel.createButton(null, "", nextIcon, !ltr, ltr, this);

		// add buttons back and forwards to panel
		if(ltr || buttonPanel == buttonStrip)
		{
			buttonPanel.add(previousButton);
			buttonPanel.add(todayButton);
			buttonPanel.add(nextButton);
		}
		else
		{
			buttonPanel.add(nextButton);
			buttonPanel.add(todayButton);
			buttonPanel.add(previousButton);
		}

		// no focus
		previousButton.setRequestFocusEnabled(false);
		todayButton.setRequestFocusEnabled(false);
		nextButton.setRequestFocusEnabled(false);

		// check color
		if (LookUtils.isLightLook()) {
			todayButton.setForeground(new Color(32, 32, 92));
		}
	}

	/**
	 * Works on a clone of selectedDate because setDate compares the old field against the new
	 * value; adding days to the field itself would make both the same object and hide the day
	 * change. Calendar.add carries over month ends, so Next from 31 January gives 1 February.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// check button pressed
		if(evt.getSource() != previousButton && evt.getSource() != todayButton
				&& evt.getSource() != nextButton)
		{
			// unknown
			return;
		}

		// get currently selected date
		Calendar cal = (Calendar) selectedDate.clone();

		// check 'previous' button
		if(evt.getSource() == previousButton)
		{
			// back one day
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}

		// check 'next' button
		else if(evt.getSource() == nextButton)
		{
			// forwards one day
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		// today button
		else
		{
			// set to current date
			cal = Calendar.getInstance();
		}

		// set new date
		setDate(cal, true);
	}

	private void initLayout()
	{
		rootPanel = new OpaquePanel();
		headerPanel = new DateIconPanel();
		centerPanel = new OpaquePanel();
		dateLabel = new JLabel();
		buttonStrip = new OpaquePanel();

		setLayout(new BorderLayout());

		// root panel
		rootPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		rootPanel.setLayout(new BorderLayout(10, 0));
		rootPanel.add(headerPanel, BorderLayout.LINE_START);

		// center panel
		centerPanel.setLayout(new BorderLayout(0, 0));

		dateLabel.setFont(new Font("Arial", Font.PLAIN, 18));
		dateLabel.setForeground(new Color(255, 255, 255));
		centerPanel.add(dateLabel, BorderLayout.SOUTH);

		// Trailing alignment with no gaps keeps the buttons packed against the end edge above the
		// date label.
		buttonStrip.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		centerPanel.add(buttonStrip, BorderLayout.NORTH);

		rootPanel.add(centerPanel, BorderLayout.CENTER);

		// Everything sits in the north of this panel, so any extra height is left as plain
		// gradient below.
		add(rootPanel, BorderLayout.NORTH);
	}
}
