/*
 * A dashboard panel that lists follow-up items for the date selected on the module's resource
 * manager and reloads them on its refresh notices. reloadTasks reads the view type from a user
 * preference, shows a busy indicator and hands a FollowUpLoadTask to the thread pool. loadTasks
 * queries a two-day window and keeps only due or just-toggled items. Toggling a checkbox flips the
 * item between state 1 and 2, notifies the module, and schedules a check that animates the row out
 * if the item is no longer due. Double-click, Enter or the popup's Open entry open the selected
 * item according to its offset.
 */
package app.followup;

import app.contacts.CalendarPanel;

import app.followup2.FollowUpQuery;

import com.dorritix.WebDevAppBase;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.ModuleItemData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.module.ModuleItemHandlerInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.CustomPopupMenu;
import com.dorritix.ui.IndicatorFactory;
import com.dorritix.ui.IndicatorStyle;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.richtext.DefaultListCellEditor;
import com.dorritix.ui.layout.OverlayLayout;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class FollowUpPanel extends OpaquePanel implements RefreshScreenInterface,
		ActionListener, ComponentListener, KeyListener, MouseListener
{
	private WebDevAppBase module;

	/**
	 * reloadTasks clears this; componentShown reloads while it is set.
	 */
	private boolean needsRefresh = true;

	private CalendarPanel clock;
	JComponent busyOverlay;
	private int itemCount = 0;
	/**
	 * First field of the DashboardTaskViewType preference, passed to isDue as the filter mode.
	 */
	private int viewType = 0;

	/**
	 * Item to reselect on the next reload in place of the current selection; reloadTasks consumes
	 * it.
	 */
	private FollowUpItem pendingTask;
	/**
	 * Items just toggled, each stamped with an alert time; guarded by its own monitor because a
	 * pool thread and loadTasks both edit it.
	 */
	private final LinkedList recentlyCompleted = new LinkedList();

	FollowUpList list;
	JScrollPane scrollPane;

	public FollowUpPanel(WebDevAppBase module)
	{
		// Must run first: it creates scrollPane, which the list's viewport and the renderer's
		// width cap both use.
		initLayout();
		this.module = module;

		setMinimumSize(new Dimension(10, 50));

		list = new FollowUpList(this);
		list.setCheckBoxOnly(true);
		scrollPane.setViewportView(list);

		// OverlayLayout wraps the existing BorderLayout so the busy indicator can sit above the
		// scroll pane under the "overlay" constraint.
		setLayout(new OverlayLayout((BorderLayout) getLayout()));
		busyOverlay = IndicatorFactory.createIndicator(IndicatorStyle.ROTATINGBARSNOCAPTUREEVENTS, false);
		busyOverlay.setBounds(0, 0, 40, 40);
		busyOverlay.setVisible(false);
		add(busyOverlay, "overlay", 0);
		busyOverlay.validate();

		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		list.setModel(new FollowUpListModel(this, new ArrayList(0)));
		list.addMouseListener(this);
		list.setCellEditor(new DefaultListCellEditor(new JTextField()));
		list.addKeyListener(this);

		clock = module.getResourceManager();
		clock.addRefreshListener(this);

		// scheduleRemoval runs before the state flip and the module refresh, so the item is
		// already stamped in recentlyCompleted when a reload reads it.
		list.addPropertyChangeListener("CheckActionEvent", (PropertyChangeEvent ev) ->
		{
			FollowUpItem taskitem = getSelectedTask();
			if (taskitem == null)
				return;

			scheduleRemoval(taskitem);
			taskitem.setState(taskitem.getState() == 1 ? 2 : 1);

			module.refreshFollowUp(taskitem);
		});
	}

	/**
	 * Unregisters the refresh listener added in the constructor.
	 */
	public void release()
	{
		clock.removeRefreshListener(this);
	}

	/**
	 * Removing and re-adding keeps one entry per item, by equals, with a fresh alert time. After a
	 * delay of 2000, the entry is dropped. If the item is no longer due for the selected day, its
	 * row is found by equals on the event thread and animated out.
	 */
	private void scheduleRemoval(final FollowUpItem taskitem)
	{
		synchronized (recentlyCompleted)
		{
			recentlyCompleted.remove(taskitem);
			taskitem.setAlertTime(Calendar.getInstance().getTime());
			recentlyCompleted.add(taskitem);
		}

		// This runs on a pool thread; the Swing model is read and the animation started on the
		// event thread.
		module.getThreadPool().schedule(() ->
		{
			synchronized (recentlyCompleted)
			{
				recentlyCompleted.remove(taskitem);
			}

			Calendar cal = clock.getSelectedDate();
			Date selectedDay = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH)).getTime();

			/*
			 * a task that is no longer due for the selected day is animated out of the list
			 */
			if (taskitem.isDue(viewType, selectedDay))
				return;

			SwingUtilities.invokeLater(() ->
			{
				ArrayList items = ((FollowUpListModel) list.getModel()).items;
				for (int x = 0; x < items.size(); x++)
				{
					if (((FollowUpItem) ((SelectableItem) items.get(x)).getValue()).equals(taskitem))
					{
						list.animateRemove(((SelectableItem) items.get(x)), x);
						break;
					}
				}
			});
		}, 2000);
	}

	@Override
	public void componentShown(ComponentEvent ev)
	{
		if (needsRefresh)
			reloadTasks();
	}

	public void onReconnect()
	{
		refreshScreen(RefreshType.RECONNECTNOTIFY, null);
	}

	public void refreshScreen(RefreshType type, Object target)
	{
		// A temporary refresh coming from the clock itself is ignored.
		if (type == RefreshType.TEMPORARY && target == clock)
			return;

		// For an UPDATE about one item, a due date on the selected day or the day after always
		// reloads. Otherwise the panel reloads only if a listed item has the same duration and
		// offset; for example, an unlisted item due next week is ignored.
		if (type == RefreshType.UPDATE && target instanceof FollowUpItem)
		{
			FollowUpItem taskitem = (FollowUpItem) target;

			Calendar today = clock.getSelectedDate();

			Calendar calendar = clock.getSelectedDate();
			Calendar tomorrow = new GregorianCalendar(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			tomorrow.add(Calendar.DATE, 1);

			/* if task is from this day page, update immediately */
			if (taskitem.getDueDate() == null
					|| (!DateUtils.isSameDay(taskitem.getDueDate(), today.getTime()) && !DateUtils
							.isSameDay(taskitem.getDueDate(), tomorrow.getTime())))
			{
				/* if task is in our task list, act on it */
				boolean found = false;
				for (SelectableItem item : ((ArrayList<SelectableItem>) ((FollowUpListModel) list
						.getModel()).items))
				{
					if (((FollowUpItem) item.getValue()).getDuration() == taskitem.getDuration()
							&& ((FollowUpItem) item.getValue()).getOffset() == taskitem.getOffset())
					{
						found = true;
						break;
					}
				}

				if (!found)
					return;
			}
		}

		/* if someone asked us to refresh, do it immediately if panel is
		   visible, otherwise, cache the request and do it when it becomes visible */
		if (!isShowing())
			needsRefresh = true;
		else
			reloadTasks();
	}

	private void reloadTasks()
	{
		needsRefresh = false;

		// The wait cursor and indicator are set only on the event thread and only when not already
		// showing; FollowUpLoadTask.runSwingUpdate turns both off.
		if (SwingUtilities.isEventDispatchThread() && !busyOverlay.isVisible())
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			busyOverlay.setVisible(true);
		}

		// Remembered so the same item can be reselected once the new model is installed.
		FollowUpItem task = pendingTask != null ? pendingTask : getSelectedTask();
		pendingTask = null;

		// The preference is comma-separated with default "0,1,1,1"; only its first field is read
		// here.
		String[] taskfilter = StringUtils.split(module.getUserPreferenceData()
				.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE)
				.getProperty(null, "DashboardTaskViewType", "0,1,1,1"), ',');
		if (taskfilter.length > 0)
			viewType = NumberUtils.parseIntOrDefault(taskfilter[0], 0);

		module.getThreadPool().invokeInBackground(new FollowUpLoadTask(this, task));
	}

	FollowUpItem getSelectedTask()
	{
		SelectableItem selected = (SelectableItem) list.getSelectedValue();
		if (selected == null)
			return null;
		return (FollowUpItem) selected.getValue();
	}

	private void initLayout()
	{
		scrollPane = SwingPluggableExtensions.createScrollPane();

		setLayout(new BorderLayout());

		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
	}

	private boolean accepts(FollowUpItem item)
	{
		return true;
	}

	/**
	 * The window runs from midnight of the selected day to one second before midnight two days
	 * later. For example, the 10th gives the 10th 00:00:00 through the 11th 23:59:59. Rows that
	 * fail to read are logged and skipped, and results are sorted by FollowUpItem's natural order.
	 */
	ArrayList loadTasks(int mode)
	{
		itemCount = 0;
		ArrayList list = new ArrayList();
		ResultSetInterface rs = null;
		ImageIcon flagIcon = IconLoader.load("Messenger/Flagged2");
		Date fromdate;
		Date todate;

		Calendar calendar = clock.getSelectedDate();
		Calendar fromstartcal = new GregorianCalendar(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		fromdate = fromstartcal.getTime();
		fromstartcal.add(Calendar.DATE, 2);
		fromstartcal.add(Calendar.SECOND, -1);
		todate = fromstartcal.getTime();

		ArrayList<FollowUpItem> new_list = new ArrayList<FollowUpItem>();
		int creator = module.getGlobalPool().getUserIDCode();

		rs = new FollowUpQuery(0, creator, fromdate, todate, module)
				.getResult();
		if (rs != null)
		{
			while (rs.moveNext())
			{
				try
				{
					int interval = rs.getLong(0);

					short state = rs.getShort(1);
					int duration = rs.getLong(2);
					short offset = rs.getShort(3);
					String interactionUser = rs.getString(4);

					Date datetime = rs.getDate(5);
					int contactID = rs.getLong(6);
					String name = rs.getString(7);

					new_list.add(new FollowUpItem(interval, contactID, state, duration, offset,
							datetime, interactionUser, name));
				}
				catch (Throwable ex)
				{
					UVCLogger.logException(ex, "DashboardFollowUp: " + ex, false);
				}
			}

			rs.close();
		}
		Collections.sort(new_list);

		Date today = Calendar.getInstance().getTime();
		for (FollowUpItem taskitem : new_list)
		{
			/* make sure the task was not just completed */
			boolean justCompleted = false;
			// Entries older than 5000 ms are pruned during the scan. A newer match keeps the item
			// listed even when it is not due, so a just-toggled row stays until scheduleRemoval
			// animates it out.
			if (!recentlyCompleted.isEmpty())
			{
				synchronized (recentlyCompleted)
				{
					for (Iterator i = recentlyCompleted.iterator(); i.hasNext();)
					{
						FollowUpItem p = (FollowUpItem) i.next();
						if (today.getTime() - p.getAlertTime().getTime() > 5000)
						{
							i.remove();
						}
						else if (p.equals(taskitem))
						{
							justCompleted = true;
							break;
						}
					}
				}
			}

			if (!justCompleted && !taskitem.isDue(viewType, fromdate))
				continue;

			if (!accepts(taskitem))
				continue;

			itemCount++;
			SelectableItem slist = new SelectableItem(taskitem.toString(), taskitem,
					flagIcon);
			// Items in state 2 start with their checkbox checked.
			if (taskitem.getState() == 2)
				slist.setSelected(true);
			list.add(slist);
		}
		return list;
	}

	@Override
	public void mouseClicked(MouseEvent ev)
	{
		if (ev.getClickCount() == 2)
			openTask(getSelectedTask());
	}

	/**
	 * Called on both press and release because platforms differ in which one reports
	 * isPopupTrigger. Open is disabled with no selection and reaches actionPerformed as
	 * EditTaskAction.
	 */
	private void showPopupMenu(MouseEvent ev)
	{
		if (!ev.isPopupTrigger())
			return;

		Component component = ev.getComponent();
		Point point = ev.getPoint();

		FollowUpItem taskitem = getSelectedTask();

		CustomPopupMenu menu = new CustomPopupMenu();
		ActionMenuItem mi = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip(
				"Resources/MainPackage/LocaleInfo", "Open", "Open...", "EditTaskAction", this), true);
		menu.add(mi);
		mi.setEnabled(taskitem != null);

		SwingHelper.showPopupMenu(menu, component, point);
	}

	@Override
	public void mousePressed(MouseEvent ev)
	{
		showPopupMenu(ev);
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{
		showPopupMenu(ev);
	}

	@Override
	public void mouseEntered(MouseEvent ev)
	{
	}

	@Override
	public void mouseExited(MouseEvent ev)
	{
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String command = ev.getActionCommand();
		FollowUpItem taskitem = getSelectedTask();
		if (command == "EditTaskAction")
			openTask(taskitem);
	}

	/**
	 * Offset 0 opens a contact in the address book module. Offset 100 tries each handler returned
	 * for 100 until one reports success. Other offsets do nothing.
	 */
	private void openTask(FollowUpItem taskitem)
	{
		if (taskitem == null)
			return;
		if (taskitem.getOffset() == 0)
			module.getAddressBookModule().openContact(taskitem.getInterval(), -1,
					taskitem.getDuration());
		else if (taskitem.getOffset() == 100)
		{
			ModuleItemHandlerInterface[] mi = module.getModuleItemHandlers(100);
			for (int i = 0, len = mi.length; i < len; i++)
			{
				if (mi[i].openItem(new ModuleItemData(taskitem.getInterval(),
						taskitem.getInterval(), 0, taskitem.getDuration(), 0), false, null))
					break;
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent ev)
	{
		// Enter opens the selected item and is consumed so the list does not handle it further.
		if (ev.getKeyCode() == KeyEvent.VK_ENTER)
		{
			openTask(getSelectedTask());
			ev.consume();
		}
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}
}
