/*
 * Table model for a contact's activity rows. filterActivities loads rows from two
 * ContactJournalQuery results, the second on a thread-pool worker, and filters them by period,
 * type, category, note type and text. getCellValue turns each ActivityItem into the seven columns.
 * setValueAt takes a new status from the owner's shared combo box and writes it back in the
 * background, through module handlers or UpdateInPlaceDb. fetchItemDetails fills body previews in
 * batches, using fetchInProgress, shared under its own lock, so that concurrent calls do not claim
 * the same item.
 */
package app.contacts;

import com.dorritix.data.CategoryData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.ModuleItemData;
import com.dorritix.data.NoteTypeData;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import org.apache.commons.validator.routines.EmailValidator;
import com.dorritix.editor.html.HtmlViewKit;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.module.ModuleItemHandlerInterface;
import com.dorritix.module.ModuleUtils;
import com.dorritix.table.BaseTableModel;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.TimeZoneUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.WaitableFlag;
import resources.Messages;
import app.attachments.ContactJournalQuery;
import app.attachments.UpdateInPlaceDb;
import app.schedule.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextPane;

public class ActivityTableModel extends BaseTableModel
{
	/**
	 * Column order matters: getColumnClass, isCellEditable, setValueAt and getCellValue all refer
	 * to columns by index, 0 for type through 6 for categories. The constructor gives index 5 its
	 * icon and index 3 its editor.
	 */
	final ColumnInfo[] columns4 = new ColumnInfo[]
	{
		new ColumnInfo("Resources/LocaleInfo", "Type", 50, 10, true),
		new ColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 250, 10, true),
		new ColumnInfo("Resources/MainPackage/LocaleInfo", "Date", 100, 10, true),
		new ColumnInfo("Resources/MainPackage/LocaleInfo", "Status", 100, 10, true),
		new ColumnInfo("Resources/LocaleInfo", "Owner_Name", 100, 10, true),
		new ColumnInfo("Resources/MainPackage/LocaleInfo", "", SwingHelper.isLargeFontScale() ? 32 : 25, false, 0, true, null, "File_Attachments", "File_Attachments", "Attachments", 1),
		new ColumnInfo("Resources/MainPackage/LocaleInfo", "Categories", 50, 10, true)
	};

	/**
	 * Full unfiltered list from the last load. filterActivities replaces it wholesale when
	 * dataChange is true and reuses it for calls that only filter.
	 */
	ArrayList activities = new ArrayList();
	/**
	 * Shared cells returned by reference for every row in column 5, chosen by attribute bit 4096.
	 */
	private final ListItem emptyCell;
	private final ListItem attachmentCell;
	/**
	 * One CellStyle per type icon, shared by all rows of that type in column 0.
	 */
	private final CellStyle taskIcon;
	private final CellStyle appointmentIcon;
	private final CellStyle emailIcon;
	private final CellStyle noteIcon;
	private final CellStyle invoiceIcon;
	/**
	 * Items that some fetchItemDetails call is currently fetching. Guarded by synchronizing on the
	 * list itself; collectFetchIds fills it and the finally block in fetchItemDetails empties it.
	 */
	private final ArrayList fetchInProgress = new ArrayList<>(1000);

	final JournalActivitiesPanel owner;

	/**
	 * Creates the owner's shared ComboBase and installs it as the status column editor.
	 * ActivityTable.prepareEditor and setValueAt read and write that same combo through
	 * owner.parentPanel, which is assigned here.
	 */
	ActivityTableModel(JournalActivitiesPanel owner, JTable table)
	{
		super(table);
		this.owner = owner;
		setAltSortColumn(2);
		taskIcon = new CellStyle(null, IconLoader.loadIcon("ToDo16", true));
		appointmentIcon = new CellStyle(null, IconLoader.loadIcon("Calendar16", true));
		emailIcon = new CellStyle(null, IconLoader.loadIcon("Inbox16", true));
		noteIcon = new CellStyle(null, IconLoader.loadIcon("Note16", true));
		invoiceIcon = new CellStyle(null, IconLoader.loadIcon("Invoice16", true));
		columns4[5].icon = IconLoader.loadIcon("Messenger/Attached", true);
		emptyCell = new ListItem("", null, 0);
		attachmentCell = new ListItem("", new CellStyle(null, columns4[5].icon), 1);
		owner.parentPanel = new ComboBase();
		DefaultCellEditor editor = new DefaultCellEditor(owner.parentPanel);
		columns4[3].editor = editor;
		setRows(new ArrayList());
		setColumns(columns4);
	}
  
	ActivityItem getItem(int row) {
		return (ActivityItem)getRows().get(row);
	}

	/**
	 * Columns 0, 2 and 3 are reported as ListItem, matching the values getCellValue builds for
	 * them; all other columns are reported as String.
	 */
	public Class getColumnClass(int columnIndex)
	{
		if ((columnIndex == 0) || (columnIndex == 2) || (columnIndex == 3)) {
			return ListItem.class;
		}
		return String.class;
	}

	/**
	 * Only the status column is editable. When the preference lock for a type is set, an item
	 * whose masked status equals the locked value cannot be edited. For type 1 the status is taken
	 * from bit 8 up, so flags 1280 (5 shifted left by 8) with appointmentStatusLocked gives false.
	 * Types 2 and 3 compare the low three bits with 1 and 3. Other types are always editable.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if (columnIndex == 3 && rowIndex >= 0) {
			ActivityItem activityItem = (ActivityItem)this.getRows().get(rowIndex);
			UserPreferences pref = (UserPreferences)this.owner.application.getUserPreferenceData();
			switch (activityItem.itemType) {
				case 1: {
					return !pref.appointmentStatusLocked || (activityItem.statusFlags >> 8 & 7) != 5;
				}
				case 2: {
					return !pref.taskStatusLocked || (activityItem.statusFlags & 7) != 1;
				}
				case 3: {
					return !pref.messageStatusLocked || (activityItem.statusFlags & 7) != 3;
				}
				default: {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ignores aValue and takes the new status from the combo's selected index, merging it into
	 * statusFlags by item type. Type 1 keeps the low 8 bits and puts the index from bit 8; type
	 * 100 keeps the low 13 bits and puts it from bit 13; other types replace the whole value.
	 * Example: type 1 with flags 0x0203 and index 4 gives 0x0403.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		if (columnIndex != 3) {
			return;
		}
		ActivityItem activityItem = (ActivityItem)this.getRows().get(rowIndex);
		int selIndex = this.owner.parentPanel.getSelectedIndex();
		final int oldStatusFlags = activityItem.statusFlags;
		int statusFlags;
		switch (activityItem.itemType) {
			case 1: {
				statusFlags = activityItem.statusFlags & 255 | selIndex << 8;
				break;
			}
			case 100: {
				statusFlags = activityItem.statusFlags & 8191 | selIndex << 13;
				break;
			}
			case 2: {
				statusFlags = selIndex;
				break;
			}
			default: {
				statusFlags = selIndex;
			}
		}
		// Nothing is written when the merged value equals the current one.
		if (statusFlags == activityItem.statusFlags) {
			return;
		}
		// The row is updated at once so the table shows the new status; the background task puts
		// oldStatusFlags back if the database update fails.
		activityItem.statusFlags = statusFlags;
		// Runs on the thread pool and picks the item type code and module handlers to use for the
		// update.
		this.owner.application.getThreadPool().invokeInBackground(() -> {
			ModuleItemHandlerInterface[] handlers = null;
			// Unlisted types keep item type code 1 and no handlers.
			int itemType = 1;
			switch (activityItem.itemType) {
				case 1: {
					handlers = owner.application.getModuleItemHandlers(1);
					break;
				}
				case 100: {
					// Type 100 maps to 153 when an account is set and to 154 otherwise.
					itemType = activityItem.accountId != 0 ? 153 : 154;
					break;
				}
				case 2: {
					itemType = ModuleUtils.getItemTypeFromTableRef(activityItem.itemType, activityItem.accountId) == 2 ? 11 : 111;
					handlers = owner.application.getModuleItemHandlers(ModuleUtils.getItemTypeFromTableRef(activityItem.itemType, activityItem.accountId));
					break;
				}
				case 3: {
					itemType = 21;
					break;
				}
				case 35: {
					itemType = 81;
					break;
				}
				default: {
					break;
				}
			}
			// The first handler whose updateInPlaceItem returns true ends the task. If none does,
			// or there are no handlers, the generic UpdateInPlaceDb path is tried.
			if (handlers != null) {
				for (ModuleItemHandlerInterface handler : handlers) {
					if (!handler.updateInPlaceItem(new ModuleItemData(activityItem.sortOrder, activityItem.revision, activityItem.groupId, activityItem.sourceId, activityItem.accountId), Integer.toString(activityItem.statusFlags), itemType)) continue;
					return;
				}
			}
			// On failure the earlier flags are restored and a localized error is posted through
			// SwingHelper.updateComponentLater.
			if (!UpdateInPlaceDb.updateInPlace(owner.globalPool, itemType, activityItem.sourceId, activityItem.sortOrder, activityItem.groupId, Integer.toString(activityItem.statusFlags), false)) {
				activityItem.statusFlags = oldStatusFlags;
				SwingHelper.updateComponentLater(owner, LocaleUtils.getLocalized("Resources/MainPackage/LocaleInfo", "Add/Update_Failed"), LocaleUtils.getLocalized("Resources/MainPackage/LocaleInfo", "Error"), 0);
			}
		});
	}

	@Override
	public Object getCellValue(Object record, int columnIndex) {
		Object value = null;
		ActivityItem activityItem = (ActivityItem)record;
		switch(columnIndex) {
			case 0: {
				switch (activityItem.itemType) {
					case 1: {
						String s = LocaleUtils.getLocalized("Resources/LocaleInfo", "Appointment/Event");
						// extraFlags values up to 6 index AppointmentCategoryText and append the
						// category name; larger values leave the plain label.
						if (activityItem.extraFlags <= 6) {
							s = s + " " + Messages.getStrings("AppointmentCategoryText")[activityItem.extraFlags];
						}
						value = new ListItem(s, appointmentIcon, null);
						break;
					}
					case 100: {
						value = new ListItem(LocaleUtils.getLocalized("Resources/LocaleInfo", "Email"), emailIcon, null);
						break;
					}
					case 2: {
						value = new ListItem(LocaleUtils.getLocalized("Resources/LocaleInfo", "Task"), taskIcon, null);
						break;
					}
					case 35: {
						value = new ListItem(LocaleUtils.getLocalized("Resources/LocaleInfo", "Invoice"), invoiceIcon, null);
						break;
					}
					default: {
						String s = LocaleUtils.getLocalized("Resources/LocaleInfo", "Note");
						// A non-zero groupId appends the name of the first owner note type with
						// the same code; with no match the label stays plain.
						if (activityItem.groupId != 0) {
							for (NoteTypeData note : this.owner.noteTypes) {
								if (activityItem.groupId != note.code) continue;
								s = s + " - " + note.toString();
								break;
							}
						}
						value = new ListItem(s, noteIcon, null);
					}
				}
				break;
			}
			case 1: {
				value = activityItem.toString();
				break;
			}
			case 2: {
				// Types 1 and 35, and items without sentDate, show createdDate; others show
				// sentDate. The raw Date is kept as the ListItem's third value alongside the
				// formatted text.
				Date date = activityItem.itemType == 1 || activityItem.itemType == 35 || activityItem.sentDate == null ? activityItem.createdDate : activityItem.sentDate;
				value = new ListItem(DateUtils.formatRelative(date, null, null, DateUtils.getFormat(3), true, false), null, date);
				break;
			}
			case 3: {
				String desc = activityItem.getStatusText(false);
				// The third ListItem value is the status index: the bits from 8 up for type 1, the
				// two bits from 13 for type 100, and the whole flags otherwise.
				switch (activityItem.itemType) {
					case 1: {
						value = new ListItem(desc, null, activityItem.statusFlags >> 8);
						break;
					}
					case 100: {
						value = new ListItem(desc, null, activityItem.statusFlags >> 13 & 3);
						break;
					}
					case 2: {
						CellStyle style = new CellStyle(null, null);
						// A task not at status 1 whose sentDate has already passed gets the
						// owner's attention icon. A status-1 task gets the status icon, and the
						// rest get no icon.
						if (activityItem.statusFlags != 1 && activityItem.sentDate != null && activityItem.sentDate.compareTo(Calendar.getInstance().getTime()) < 0) {
							style.icon = this.owner.attentionIcon;
						} else if (activityItem.statusFlags == 1) {
							style.icon = this.owner.statusIcon;
						}
						value = new ListItem(desc, style, activityItem.statusFlags);
						break;
					}
					default: {
						value = new ListItem(desc, null, activityItem.statusFlags);
					}
				}
				break;
			}
			case 4: {
				String str = activityItem.subject;
				// When a sender is set, it is appended in parentheses. For type 100 it is
				// formatted as a MessageRecipientData label with a From prefix; otherwise it is
				// the line returned by Task.extractSecondLine.
				if (activityItem.senderName != null && activityItem.senderName.length() > 0) {
					if (activityItem.itemType == 100) {
						str += " (" + LocaleUtils.getLocalizedLabel("From") + ": " + new MessageRecipientData(0, 0, 0, activityItem.senderName).toString() + ")";
					} else {
						str += " (" + Task.extractSecondLine(activityItem.senderName) + ")";
					}
				}
				value = str;
				break;
			}
			case 5: {
				value = (activityItem.attributeFlags & 4096) > 0 ? this.attachmentCell : this.emptyCell;
				break;
			}
			case 6: {
				// externalId holds a comma-separated category list, which filterActivities also
				// splits on commas. When the list is not empty, its categories are resolved
				// against the owner's categories and their icon is attached.
				ListItem listItem = new ListItem(activityItem.externalId, null, null);
				if (activityItem.externalId != null && activityItem.externalId.length() > 0) {
					listItem.style = new CellStyle(null, null);
					listItem.style.icon = CategoryData.getIcon(CategoryData.getCategoriesFromString(this.owner.categories, activityItem.externalId, false), 60);
				}
				value = listItem;
				break;
			}
			default: {
				value = "";
			}
		}
		return value;
	}

	/**
	 * Returns the trimmed address when the commons-validator EmailValidator accepts it, else null.
	 * Null and blank input also give null.
	 */
	private String validateAddress(String addr) {
		if (addr == null) {
			return null;
		}
		String fAddress = addr.trim();
		if (fAddress.length() == 0 || !EmailValidator.getInstance().isValid(fAddress)) {
			return null;
		}
		return fAddress;
	}
		
	/**
	 * With dataChange, reloads all rows before filtering; otherwise filters the cached activities.
	 * When no filter is active (period2, selItemType and noteType all 0, cat null and filterText
	 * empty), it returns the cached list itself, not a copy.
	 */
	List filterActivities(int period2, int selItemType, String cat, int noteType, String filterText, boolean dataChange)
	{
		if (dataChange) {
			ArrayList filterActivities = new ArrayList();
			final WaitableFlag wait = new WaitableFlag();
			final ArrayList emailActivities = new ArrayList();
			// When the contact has fields, a second query in mode 1 runs on the thread pool
			// alongside the main query below. It collects its rows into emailActivities and
			// signals wait when done.
			if (this.owner.contactFields.length > 0) {
				this.owner.application.getThreadPool().invokeInBackground(() -> {
					ContactJournalQuery query = new ContactJournalQuery(1, 0, owner.contactId, owner.contactFields, owner.contactType == 0 ? owner.globalPool.getUserIDCode() : owner.contactType, owner.application);
					ResultSetInterface rs = query.getResult();
					if (rs != null) {
						while (rs.moveNext()) {
							try {
								int i = 0;
								int sourceId = rs.getLong(i++);
								short itemType = rs.getShort(i++);
								short sortOrder = rs.getShort(i++);
								int groupId = rs.getLong(i++);
								String subject = rs.getString(i++);
								Date createdDate = rs.getDate(i++);
								short extraFlags = rs.getShort(i++);
								int ownerCode = rs.getLong(i++);
								int assignedTo = rs.getLong(i++);
								int statusFlags = rs.getLong(i++);
								String from = rs.getString(i++);
								String externalId = rs.getString(i++);
								GregorianCalendar gTime = new GregorianCalendar();
								// With bit 8192 set, createdDate is shifted by the offset between
								// the default zone and GMT, added as minutes (Calendar field 12).
								// For example, an offset of 60 moves 10:00 to 11:00.
								if ((statusFlags & 8192) > 0) {
									gTime.setTime(createdDate);
									int timeOffset = TimeZoneUtils.getOffset(TimeZone.getDefault().getID(), "GMT", gTime);
									gTime.add(12, timeOffset);
									createdDate = gTime.getTime();
								}
								UserInfoData owner = this.owner.application.getMessengerModule().getUserInfoDataFromCode(ownerCode, null);
								emailActivities.add(new ActivityItem(this.owner, sourceId, groupId, ownerCode, assignedTo, itemType, sortOrder, subject, createdDate, extraFlags, null, owner == null ? "" : owner.getFullName(), 0, externalId, statusFlags, ownerCode, from));
							} catch (Throwable ex) {
								UVCLogger.logException(ex, "GV_SelectContactEmailJournalActivities_800: " + ex, false);
							}
						}
						rs.close();
					}
					wait.signal();
				});
			}
			// Duplicates in the main result, judged by ActivityItem equals and hashCode, are
			// dropped; rows from the background query are not checked against this set.
			HashSet filtUnique = new HashSet();
			ContactJournalQuery result = new ContactJournalQuery(0, 0, this.owner.contactId, this.owner.contactFields, this.owner.contactType == 0 ? this.owner.globalPool.getUserIDCode() : this.owner.contactType, this.owner.application);
			ResultSetInterface rs = result.getResult();
			if (rs != null) {
				while (rs.moveNext()) {
					try {
						int i = 0;
						int sourceId = rs.getLong(i++);
						short itemType = rs.getShort(i++);
						short sortOrder = rs.getShort(i++);
						int groupId = rs.getLong(i++);
						String subject = rs.getString(i++);
						Date createdDate = rs.getDate(i++);
						short extraFlags = rs.getShort(i++);
						int ownerCode = rs.getLong(i++);
						int assignedTo = rs.getLong(i++);
						Date dueDate = rs.getDate(i++);
						short revision = rs.getShort(i++);
						String externalId = rs.getString(i++);
						int statusFlags = rs.getLong(i++);
						int status = rs.getLong(i++);
						String emailBody = rs.getString(i++);
						UserInfoData owner = this.owner.application.getMessengerModule().getUserInfoDataFromCode(ownerCode, null);
						// Here only type 100 rows get the GMT shift, while the background query
						// shifts every row that has bit 8192.
						if (itemType == 100) {
							GregorianCalendar gTime = new GregorianCalendar();
							if ((statusFlags & 8192) > 0) {
								gTime.setTime(createdDate);
								int timeOffset = TimeZoneUtils.getOffset(TimeZone.getDefault().getID(), "GMT", gTime);
								gTime.add(12, timeOffset);
								createdDate = gTime.getTime();
							}
						}
						ActivityItem newItem = new ActivityItem(this.owner, sourceId, groupId, ownerCode, assignedTo, itemType, sortOrder, subject, createdDate, extraFlags, dueDate, owner == null ? "" : owner.getFullName(), revision, externalId, statusFlags, status, emailBody);
						if (filtUnique.contains(newItem)) continue;
						filterActivities.add(newItem);
						filtUnique.add(newItem);
					} catch (Throwable ex) {
						UVCLogger.logException(ex, "SelectContactJournalActivities: " + ex, false);
					}
				}
				rs.close();
			}
			// Waits for the worker's signal, bounded by waitFor(45000), before appending the
			// worker rows after the main rows.
			if (this.owner.contactFields.length > 0) {
				wait.waitFor(45000);
			}
			filterActivities.addAll(emailActivities);
			this.activities = filterActivities;
		}
		if (period2 == 0 && selItemType == 0 && noteType == 0 && cat == null && filterText.length() == 0) {
			return this.activities;
		}
		Calendar today = Calendar.getInstance();
		ArrayList<ActivityItem> filterActivities = new ArrayList<ActivityItem>();
		for (ActivityItem activity : (ArrayList<ActivityItem>) this.activities) {
			// Once any filter is active, items of unlisted types, or of types not chosen by
			// selItemType, are never included.
			boolean add = false;
			if (activity.itemType == 1 && (selItemType == 0 || selItemType == 1)) {
				// Appointments: period 0 takes all; periods 1 and 2 take future items with status
				// index below 3; period 3 takes past items whose status index is neither 3 nor 4.
				if (period2 == 0 || period2 <= 2 && activity.createdDate.after(today.getTime()) && activity.statusFlags >> 8 < 3 || period2 == 3 && activity.createdDate.before(today.getTime()) && activity.statusFlags >> 8 != 3 && activity.statusFlags >> 8 != 4) {
					add = true;
				}
			} else if (activity.itemType == 2 && (selItemType == 0 || selItemType == 2)) {
				// Types 2, 3 and 35 follow one pattern. Period 3 keeps items at one status value
				// (1, 3 and 2 respectively). Periods 1 and 2 keep items at neither that value nor
				// a second excluded one (3, 5 and 3).
				if (period2 == 0 || activity.statusFlags == 1 && period2 == 3 || activity.statusFlags != 1 && activity.statusFlags != 3 && period2 <= 2) {
					add = true;
				}
			} else if (activity.itemType == 3 && (selItemType == 0 || selItemType == 3)) {
				if (period2 == 0 || activity.statusFlags == 3 && period2 == 3 || activity.statusFlags != 3 && activity.statusFlags != 5 && period2 <= 2) {
					add = true;
				}
			} else if (activity.itemType == 35 && (selItemType == 0 || selItemType == 4)) {
				if (period2 == 0 || activity.statusFlags == 2 && period2 == 3 || activity.statusFlags != 2 && activity.statusFlags != 3 && period2 <= 2) {
					add = true;
				}
			} else if (activity.itemType == 100 && (selItemType == 0 || selItemType == 5)) {
				// Emails use the two bits from bit 13: period 3 keeps value 2, period 1 keeps 1,
				// and period 2 keeps 0 or 1.
				if (period2 == 0 || (activity.statusFlags >> 13 & 3) == 2 && period2 == 3 || (activity.statusFlags >> 13 & 3) == 1 && period2 == 1 || (activity.statusFlags >> 13 & 3) <= 1 && period2 == 2) {
					add = true;
				}
			}
			// Each further filter only narrows the result. The category must match one
			// comma-separated entry of externalId exactly, noteType must equal groupId, and
			// filterText must pass containsText.
			if (add && cat != null) {
				add = false;
				String[] categories = StringUtils.split(activity.externalId, ',');
				for (String category : categories) {
					if (!cat.equals(category)) continue;
					add = true;
					break;
				}
			}
			if (add && noteType != 0) {
				add = noteType == activity.groupId;
			}
			if (add && filterText.length() > 0) {
				add = activity.containsText(filterText);
			}
			if (add) {
				filterActivities.add(activity);
			}
		}
		return filterActivities;
	}
	
	/**
	 * Advances the shared iterator, taking items that report isClean and that no other call is
	 * already fetching. Their sourceId and itemType go into parallel comma lists. Stops once ids
	 * passes 7900 characters, leaving the rest for the next batch. The batch is marked in
	 * fetchInProgress under the same lock that checked it, so two callers cannot claim one item.
	 */
	private String collectFetchIds(final Iterator iterator, final ArrayList fetchList, final StringBuilder ids, final StringBuilder sourceTableRefs) {
		synchronized(this.fetchInProgress) {
			while (iterator.hasNext()) {
				ActivityItem item = (ActivityItem)iterator.next();
				if (item.isClean()) {
					if (this.fetchInProgress.contains(item)) continue;
					fetchList.add(item);
					if (ids.length() > 0) {
						ids.append(',');
						sourceTableRefs.append(',');
					}
					ids.append(item.sourceId);
					sourceTableRefs.append(item.itemType);
					if (ids.length() <= 7900) continue;
					break;
				}
			}
			this.fetchInProgress.addAll(fetchList);
		}
		return ids.toString();
	}
	/**
	 * Works through the activities in batches from collectFetchIds until the iterator is
	 * exhausted. Each batch is queried for body text: mode 3 for emails, matching every row to
	 * source table 100, or mode 2 otherwise, with the table code read from column 2.
	 */
	void fetchItemDetails(int authenticatedUserIDCode, List activities, boolean checkEmail)
	{
		if (this.fetchInProgress.size() > 0) {
			UVCLogger.logInfo("fetchItemDetails fetchInProgressList size = " + this.fetchInProgress.size());
		}
		// One JTextPane and HtmlViewKit are reused to convert every body in all batches.
		JTextPane textPane = new JTextPane();
		HtmlViewKit htmlViewKit = new HtmlViewKit();
		Iterator iterator = activities.iterator();
		while (iterator.hasNext()) {
			ArrayList fetchList = new ArrayList(1000);
			StringBuilder sourceTableRefs = new StringBuilder();
			String ids = collectFetchIds(iterator, fetchList, new StringBuilder(), sourceTableRefs);
			try {
				if (ids.length() > 0) {
					ContactJournalQuery result = checkEmail ? new ContactJournalQuery(3, 1, null, ids, authenticatedUserIDCode, this.owner.application) : new ContactJournalQuery(2, 1, sourceTableRefs.toString(), ids, authenticatedUserIDCode, this.owner.application);
					ResultSetInterface rs = result.getResult();
					while (rs.moveNext()) {
						try {
							int sourceTableCode = 100;
							int sourceId = rs.getLong(0);
							String text = rs.getString(1);
							if (!checkEmail) {
								sourceTableCode = rs.getLong(2);
							}
							for (ActivityItem activity : (ArrayList<ActivityItem>) fetchList) {
								if (activity.sourceId != sourceId || activity.itemType != sourceTableCode) continue;
								// Any matching row marks the item dirty, even when its text is
								// null.
								activity.dirty = true;
								if (text == null) break;
								String headers = "";
								// Text longer than 10 characters that starts with <body in any
								// case gets an <html> prefix before conversion. The header split
								// below applies only to emails with attribute bit 1024.
								if (text.length() > 10 && text.substring(0, "<body".length()).equalsIgnoreCase("<body")) {
									text = "<html>" + text;
								} else if (checkEmail && (activity.attributeFlags & 1024) > 0) {
									// headers end at the first carriage return
									int idx = text.indexOf(13);
									if (idx != -1) {
										headers = text.substring(0, idx);
										text = text.substring(idx + 1);
									}
								}
								activity.bodyText = htmlViewKit.loadContent(text, headers, textPane);
								// The preview is cut to 500 characters, then line breaks become
								// spaces so the preview stays a single line.
								if (activity.bodyText.length() > 500) {
									activity.bodyText = activity.bodyText.substring(0, 500);
								}
								activity.bodyText = activity.bodyText.replace('\r', ' ');
								activity.bodyText = activity.bodyText.replace('\n', ' ');
								break;
							}
						} catch (Throwable ex) {
							UVCLogger.logException(ex, "SelectContactJournalActivities: " + ex, false);
						}
					}
					rs.close();
				}
			} finally {
				synchronized(this.fetchInProgress) {
					this.fetchInProgress.removeAll(fetchList);
				}
			}
		}

		// Items still reporting isClean after all batches are marked dirty as well. These include
		// items skipped because another call was fetching them and items that had no matching row.
		for (ActivityItem item1 : (List<ActivityItem>) activities) {
			if (!item1.isClean()) continue;
			item1.dirty = true;
		}
	}
}
