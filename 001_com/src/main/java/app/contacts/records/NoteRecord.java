/*
 * Represents a note row both when reading and when inserting. fromResultSet builds an instance
 * from a positioned result set and converts start and end times to local time. setParamValues and
 * the two buildAddQuery overrides feed the inherited insert logic with twenty-one bound values,
 * plus an inlined last-modified user and three server timestamps. Fields are public and mutable,
 * so callers may adjust a record between loading and saving.
 */
package app.contacts.records;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.util.Date;

public class NoteRecord extends AbstractDatabaseObject {
	public int code;
	public int tableRefCode;
	public int userCode;
	public int tableRef;
	public String description;
	public int noteTypeCode;
	public String notes;
	public int status;
	public Date expiryDate;
	public int createdUserCode;
	public int accessType;
	public String categoryLinks;
	public String contactLinks;
	public boolean audioAttached;
	public boolean sketchpadAttached;
	public int noteColor;
	public String contactLinkCodes;
	public String customFieldValues;
	public int bitFlags;
	public int indexOffset;
	public Date noteDate;

	/**
	 * The constructors and fromResultSet carry start and end times, but they are not in
	 * columnNames, so setParamValues never writes them.
	 */
	public Date startTime;
	public Date endTime;

	public static final int FLAG_32 = 32;	// 0x20
	public static final int FLAG_64 = 64;	// 0x40
	public static final int FLAG_128 = 128;	// 0x80
	public static final int FLAG_256 = 256;	// 0x100
	public static final int FLAG_4096 = 4096; // 0x1000

	/**
	 * Twenty-one names, bound by setParamValues in exactly this order, so adding or moving a
	 * column means changing both lists together.
	 */
	private static final String[] columnNames = {"Code", "TableRef", "TableRefCode", "UserCode", "Description", "NoteTypeCode",
			"Notes", "Status", "ExpiryDate", "CreatedUserCode", "AccessType", "CategoryLinks", "ContactLinks", "AudioAttached",
			"SketchpadAttached", "NoteColor", "ContactLinkCodes", "CustomFieldValues", "BitFlags", "IndexOffset", "NoteDate"};

	public NoteRecord() {
		super(columnNames);
	}

	public NoteRecord(int code, int tableRefCode, int userCode, int tableRef, String description, int noteTypeCode, String notes,
					  int status, Date expiryDate, int createdUserCode, int accessType, String categoryLinks, String contactLinks,
					  boolean audioAttached, boolean sketchpadAttached, int noteColor, String contactLinkCodes, String customFieldValues,
					  Date startTime, Date endTime, int bitFlags, int indexOffset, Date noteDate) {
		super(columnNames);
		this.code = code;
		this.tableRefCode = tableRefCode;
		this.userCode = userCode;
		this.tableRef = tableRef;
		this.description = description;
		this.noteTypeCode = noteTypeCode;
		this.notes = notes;
		this.status = status;
		this.expiryDate = expiryDate;
		this.createdUserCode = createdUserCode;
		this.accessType = accessType;
		this.categoryLinks = categoryLinks;
		this.contactLinks = contactLinks;
		this.audioAttached = audioAttached;
		this.sketchpadAttached = sketchpadAttached;
		this.noteColor = noteColor;
		this.contactLinkCodes = contactLinkCodes;
		this.customFieldValues = customFieldValues;
		this.startTime = startTime;
		this.endTime = endTime;
		this.bitFlags = bitFlags;
		this.indexOffset = indexOffset;
		this.noteDate = noteDate;
	}

	/**
	 * The copy is shallow: the Date fields point at the same objects as the source, so changing a
	 * Date through either record shows in both.
	 */
	public NoteRecord(NoteRecord cloneFromObj) {
		super(columnNames);
		this.code = cloneFromObj.code;
		this.tableRefCode = cloneFromObj.tableRefCode;
		this.userCode = cloneFromObj.userCode;
		this.tableRef = cloneFromObj.tableRef;
		this.description = cloneFromObj.description;
		this.noteTypeCode = cloneFromObj.noteTypeCode;
		this.notes = cloneFromObj.notes;
		this.status = cloneFromObj.status;
		this.expiryDate = cloneFromObj.expiryDate;
		this.createdUserCode = cloneFromObj.createdUserCode;
		this.accessType = cloneFromObj.accessType;
		this.categoryLinks = cloneFromObj.categoryLinks;
		this.contactLinks = cloneFromObj.contactLinks;
		this.audioAttached = cloneFromObj.audioAttached;
		this.sketchpadAttached = cloneFromObj.sketchpadAttached;
		this.noteColor = cloneFromObj.noteColor;
		this.contactLinkCodes = cloneFromObj.contactLinkCodes;
		this.customFieldValues = cloneFromObj.customFieldValues;
		this.startTime = cloneFromObj.startTime;
		this.endTime = cloneFromObj.endTime;
		this.bitFlags = cloneFromObj.bitFlags;
		this.indexOffset = cloneFromObj.indexOffset;
		this.noteDate = cloneFromObj.noteDate;
	}

	/**
	 * Reads columns by fixed position, so the query behind resultSet must select them in exactly
	 * this order: Code, TableRefCode, UserCode, Description, NoteTypeCode, Notes, Status,
	 * ExpiryDate, AccessType, CategoryLinks, ContactLinks, AudioAttached, SketchpadAttached,
	 * NoteColor, CustomFieldValues, start time, end time, BitFlags, IndexOffset, NoteDate.
	 * TableRef comes from tabRef instead.
	 */
	public static NoteRecord fromResultSet(ResultSetInterface resultSet, int tabRef, GlobalPoolInterface pool) {
		try {
			int ix = 0;
			int code = resultSet.getLong(ix++);
			// TableRefCode is read as a short and widened, matching the short cast used when it is
			// written.
			int tabRefCode = (int) resultSet.getShort(ix++);
			int userCode = resultSet.getLong(ix++);
			String description = resultSet.getStringNoNull(ix++);
			int noteTypeCode = resultSet.getLong(ix++);
			String notes = resultSet.getString(ix++);
			int status = resultSet.getShort(ix++);
			Date expiryDate = resultSet.getDate(ix++);
			int accessType = resultSet.getShort(ix++);
			String categoryLinks = resultSet.getStringNoNull(ix++);
			String contactLinks = resultSet.getStringNoNull(ix++);
			boolean audioAttached = resultSet.getBoolean(ix++);
			boolean sketchpadAttached = resultSet.getBoolean(ix++);
			int noteColor = resultSet.getShort(ix++);
			String customFieldValues = resultSet.getString(ix++);
			Date startTime = resultSet.getDate(ix++);
			Date endTime = resultSet.getDate(ix++);
			int bitFlags = resultSet.getShort(ix++);
			int indexOffset = resultSet.getLong(ix++);
			Date noteDate = resultSet.getDate(ix++);

			// Only start and end times are shifted from server to local time; expiry and note
			// dates are kept as read.
			startTime = pool.convertServerTimeToLocalTime(startTime).getTime();
			endTime = pool.convertServerTimeToLocalTime(endTime).getTime();

			// Created user and ContactLinkCodes (passed as null below) are not read, so a loaded
			// record that is written back stores 0 and null for them unless a caller sets them
			// first.
			int createdUserCode = 0;

			return new NoteRecord(code, tabRefCode, userCode, tabRef, description, noteTypeCode, notes, status, expiryDate,
					createdUserCode, accessType, categoryLinks, contactLinks, audioAttached, sketchpadAttached, noteColor,
					null, customFieldValues, startTime, endTime, bitFlags, indexOffset, noteDate);
		} catch (Throwable e) {
			// Catches Throwable, so any error while reading or converting is logged and turns into
			// the null return below, which callers must check for.
			UVCLogger.logError(e, "SelectNotes: " + e, false);
		}
		return null;
	}

	/**
	 * Returns the third '\r'-separated part of the contact links, or the whole value if it has fewer parts.
	 */
	public String getContactLinkPart(){
		// A null value gives an empty string. For example, a, b, c and d joined by carriage
		// returns give four parts and return c, while a and b joined that way give two parts and
		// return the whole value.
		if (contactLinks == null) {
			return "";
		}
		String[] vals = StringUtils.split(contactLinks, '\r');
		if (vals.length <= 2) {
			return contactLinks;
		}
		return vals[2];

	}


	@Override
	public void setParamValues(ParamInterface paramAccess, int i) {
		paramAccess.setParamValue(i++, code);								// 1			Code
		paramAccess.setParamValue(i++, tableRef);							// 2			TableRef
		paramAccess.setParamValue(i++, (short) tableRefCode);				// 3			TableRefCode
		paramAccess.setParamValue(i++, userCode);							// 4			UserCode
		paramAccess.setParamValue(i++, description);						// 5			Description
		paramAccess.setParamValue(i++, noteTypeCode);						// 6			NoteTypeCode
		// An empty notes string is written as SQL null, so empty and missing notes look the same
		// in the table.
		if (notes == null || notes.length() == 0)
			paramAccess.setParamValue(i++, (String) null);					// 7			Notes
		else
			paramAccess.setParamValue(i++, notes);							// 7			Notes
		paramAccess.setParamValue(i++, (short) status);			// 8			Status
		paramAccess.setParamValue(i++, expiryDate, false);					// 9			ExpiryDate
		paramAccess.setParamValue(i++, createdUserCode);					// 10			CreatedUserCode
		paramAccess.setParamValue(i++, (short) accessType);     			// 11			AccessType
		paramAccess.setParamValue(i++, categoryLinks);						// 12			CategoryLinks
		paramAccess.setParamValue(i++, contactLinks);						// 13			ContactLinks
		paramAccess.setParamValue(i++, audioAttached);						// 14			AudioAttached
		paramAccess.setParamValue(i++, sketchpadAttached);					// 15			SketchpadAttached
		paramAccess.setParamValue(i++, (short) noteColor);					// 16			NoteColor
		paramAccess.setParamValue(i++, contactLinkCodes); 		      		// 17			ContactLinkCodes
		// Same rule as Notes: empty custom field values are written as null.
		if (customFieldValues == null || customFieldValues.length() == 0)
			paramAccess.setParamValue(i++, (String) null); 					// 18			CustomFieldValues
		else
			paramAccess.setParamValue(i++, customFieldValues); 				// 18			CustomFieldValues
		paramAccess.setParamValue(i++, (short) bitFlags);			 		// 19			BitFlags
		paramAccess.setParamValue(i++, indexOffset);						// 20			IndexOffset
		paramAccess.setParamValue(i++, noteDate, false);					// 21			NoteDate
	}

	@Override
	public String buildAddQueryFieldNames() {
		// Four names are appended, and buildAddQueryFieldValues appends four values in matching
		// order.
		return super.buildAddQueryFieldNames() + ",LastModifiedUserCode,CreatedDate,LastModifiedDate,localLastModifiedDate";
	}

	@Override
	public String buildAddQueryFieldValues() {
		// createdUserCode is put into the SQL text as the LastModifiedUserCode literal rather than
		// bound; as an int it always prints as a plain number.
		String s = super.buildAddQueryFieldValues() + "," + createdUserCode +	// LastModifiedUserCode
				",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
		return s;
	}

}
