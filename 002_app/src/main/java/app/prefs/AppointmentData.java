/*
 * Database record for an alert linked to another row. setParamValues binds the eight columns named
 * in fieldNames3, in that order, to consecutive parameter slots. The insert-query builders append
 * the link columns TableRef, TableRefCode and UserCode, plus three timestamp columns that the
 * database fills with CURRENT_TIMESTAMP.
 */
package app.prefs;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

import java.util.Date;

public class AppointmentData extends AbstractDatabaseObject {

    public int code;
    public int alertType;
    public Date alertDate;
    public boolean mobileFlag;
    public String mobileAddress;
    public boolean emailFlag;
    public String emailAddress = "";
    public boolean uvcMessageFlag;
    public int tableRef;
    public int tableRefCode;
    public int userCode;

    /**
     * This order must match the binding order in setParamValues. The link and timestamp columns
     * are left out of this list and appear only in the insert clauses.
     */
    private static final String[] fieldNames3 = { "Code", "AlertType", "AlertDate", "MobileFlag", "MobileAddress", "EmailFlag", "EmailAddress", "UVCMessageFlag" };

    public AppointmentData() {
        super(fieldNames3);
        mobileAddress = "";
    }

    @Override
    public void setParamValues(ParamInterface payload, int len) {
        payload.setParamValue(len++, code);
        payload.setParamValue(len++, (short) alertType);
        payload.setParamValue(len++, alertDate, true);
        payload.setParamValue(len++, mobileFlag);
        payload.setParamValue(len++, mobileAddress);
        payload.setParamValue(len++, emailFlag);
        payload.setParamValue(len++, emailAddress);
        payload.setParamValue(len++, uvcMessageFlag);
    }

    @Override
    public String buildAddQueryFieldNames() {
        // The six appended names must stay in the same order as the six values appended by
        // buildAddQueryFieldValues.
        StringBuilder clause = new StringBuilder(super.buildAddQueryFieldNames());
        clause.append(",TableRef");
        clause.append(",TableRefCode");
        clause.append(",UserCode");
        clause.append(",CreatedDate");
        clause.append(",LastModifiedDate");
        clause.append(",localLastModifiedDate");
        return clause.toString();
    }

    @Override
    public String buildAddQueryFieldValues() {
        StringBuilder clause = new StringBuilder(super.buildAddQueryFieldValues());
        clause.append(",");
        // The three link integers are written straight into the SQL text rather than bound as
        // parameters.
        clause.append(this.tableRef);
        clause.append(",");
        clause.append(this.tableRefCode);
        clause.append(",");
        clause.append(this.userCode);
        clause.append(",");
        clause.append("CURRENT_TIMESTAMP");
        clause.append(",");
        clause.append("CURRENT_TIMESTAMP");
        clause.append(",");
        clause.append("CURRENT_TIMESTAMP");
        return clause.toString();
    }
}
