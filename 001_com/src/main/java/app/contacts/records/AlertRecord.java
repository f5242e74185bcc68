/*
 * Maps an alert row to database parameters, with or without two time-zone columns. The
 * constructor's flag chooses both the field-name list given to AbstractDatabaseObject and whether
 * setParamValues binds timeZoneId and timeZoneOffset, which keeps names and values aligned.
 * getAdjustedAlertDate shifts the stored date by the gap between the saved offset and the local
 * one. The insert builders append the reference columns and three CURRENT_TIMESTAMP values.
 */
package app.contacts.records;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;
import com.dorritix.utils.TimeZoneUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlertRecord extends AbstractDatabaseObject
{
	public int code;
	public int alertType;
	public Date alertDate;
	public boolean mobileFlag;
	public String mobileAddress;
	public boolean emailFlag;
	public String emailAddress;
	public boolean uvcMessageFlag;

	public int timeZoneId;
	public int timeZoneOffset;

	public int tableRef;
	public int tableRefCode;
	public int userCode;

	private static final String FIELD_NAMES_WITH_TZ[] = {
		"Code", "AlertType", "AlertDate", "MobileFlag", "MobileAddress", "EmailFlag", "EmailAddress", "UVCMessageFlag", "TimeZoneID", "TimeZoneOffset"
	};
	/**
	 * Same as FIELD_NAMES_WITH_TZ minus the last two time-zone names.
	 */
	private static final String FIELD_NAMES[];

	private final boolean includeTimeZone;

	public AlertRecord(boolean withTimeZone)
	{
		super(!withTimeZone ? FIELD_NAMES : FIELD_NAMES_WITH_TZ);
		emailAddress = "";
		mobileAddress = "";
		includeTimeZone = withTimeZone;
	}

	public Date getAdjustedAlertDate()
	{
		if(alertDate == null)
		{
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(alertDate);
		// A stored offset of zero means no adjustment is made.
		if(timeZoneOffset != 0)
		{
			// Local offset in minutes, computed at the alert's own instant.
			int offset = TimeZoneUtils.getOffsetMinutes(TimeZone.getDefault().getID(), "GMT", cal);
			if(timeZoneOffset != offset)
			{
				// Field 12 is Calendar.MINUTE; e.g. a stored offset of 120 and a local one of 60
				// move the date forward 60 minutes.
				cal.add(12, timeZoneOffset - offset);
			}
		}
		return cal.getTime();
	}

	public void setParamValues(ParamInterface pi, int i)
	{
		pi.setParamValue(i++, code);
		pi.setParamValue(i++, (short) alertType);
		pi.setParamValue(i++, alertDate, true);
		pi.setParamValue(i++, mobileFlag);
		pi.setParamValue(i++, mobileAddress);
		pi.setParamValue(i++, emailFlag);
		pi.setParamValue(i++, emailAddress);
		pi.setParamValue(i++, uvcMessageFlag);
		// Must mirror the field list chosen in the constructor, or the bound values would not line
		// up with the column names.
		if(includeTimeZone)
		{
			pi.setParamValue(i++, timeZoneId);
			pi.setParamValue(i++, timeZoneOffset);
		}
	}

	public String buildAddQueryFieldNames()
	{
		String qry = super.buildAddQueryFieldNames();
		qry = (new StringBuilder(String.valueOf(qry))).append(",").append("TableRef").append(",").append("TableRefCode").append(",").append("UserCode").append(",")
		.append("CreatedDate").append(",").append("LastModifiedDate").append(",").append("localLastModifiedDate").toString();
		return qry;
	}

	public String buildAddQueryFieldValues()
	{
		String qry = super.buildAddQueryFieldValues();
		qry = (new StringBuilder(String.valueOf(qry))).append(",").append(tableRef).append(",").append(tableRefCode).append(",").append(userCode)
		.append(",").append("CURRENT_TIMESTAMP").append(",").append("CURRENT_TIMESTAMP").append(",").append("CURRENT_TIMESTAMP").toString();
		return qry;
	}
	
	static
	{
		FIELD_NAMES = (new String[] {
			"Code", "AlertType", "AlertDate", "MobileFlag", "MobileAddress", "EmailFlag", "EmailAddress", "UVCMessageFlag"
		});
	}
}
