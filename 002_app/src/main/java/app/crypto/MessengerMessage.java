/*
 * Carries one messenger message's addressing, timestamp, flags, command and database code as a
 * 28-byte record: source id, destination id, the 8-byte DateTime, then flags, cmd and dbCode as
 * ints. The four-argument constructor stamps the current time converted to GMT and sets flag
 * 0x2000, which getMessageDate reads to give the rebuilt Calendar a GMT zone. The interface
 * getters return stored fields or fixed defaults.
 */
package app.crypto;

import app.chat.net.RefreshSettings;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.utils.TimeZoneUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class MessengerMessage extends MessageEncoder implements MessengerMessageInterface {
    public int cmd;
    public DateTime date;
    public int dbCode;
    public int destUserID;
    public int flags;
    public int srcUserID;

    public MessengerMessage() {
        // The date fields stay zero until decode or setMessageDate fills them.
        this.date = new DateTime();
    }

    public MessengerMessage(int srcUserID, int destUserID, int cmd, int flags) {
        super();
        this.srcUserID = srcUserID;
        this.destUserID = destUserID;
        this.cmd = cmd;
        // 0x2000 records that the stored date is GMT, matching the toGmt=true call below.
        this.flags = flags | 0x2000;
        this.date = new DateTime();
        this.setMessageDate(Calendar.getInstance(), true);
    }

    public boolean isMessageCmdRequest() {
        return false;
    }

    public void setMessageDate(Calendar calendar, boolean toGmt) {
        if(toGmt) {
            // The construction date is replaced at once by setTime, so only the instant copied
            // from calendar matters.
            GregorianCalendar gmtCalendar = new GregorianCalendar(1970, 1, 1);
            gmtCalendar.setTime(calendar.getTime());
            // Field 12 is MINUTE, so the time moves by the minute offset TimeZoneUtils reports
            // between GMT and the default zone before the fields are copied.
            gmtCalendar.add(12, TimeZoneUtils.getOffsetMinutes("GMT", TimeZone.getDefault().getID(), calendar));
            this.date.fromCalendar(gmtCalendar);
        }
        else {
            this.date.fromCalendar(calendar);
        }
    }

    @Override
    public int encode(byte[] buffer, int offset) {
        int start = offset;
        offset += RefreshSettings.writeInt(buffer, offset, this.srcUserID);
        offset += RefreshSettings.writeInt(buffer, offset, this.destUserID);
        offset += this.date.encode(buffer, offset);
        offset += RefreshSettings.writeInt(buffer, offset, this.flags);
        offset += RefreshSettings.writeInt(buffer, offset, this.cmd);
        // 4+4+8+4+4+4 = 28 bytes, equal to size() since DateTime.size() is 8.
        return offset + RefreshSettings.writeInt(buffer, offset, this.dbCode) - start;
    }

    @Override
    public int size() {
        return 20 + this.date.size();
    }

    @Override
    public int decode(RefreshSettings stream) throws IOException {
        this.srcUserID = stream.readIntValue();
        this.destUserID = stream.readIntValue();
        // The date is read in place between the ids and flags, the same position encode writes it.
        this.date.decode(stream);
        this.flags = stream.readIntValue();
        this.cmd = stream.readIntValue();
        this.dbCode = stream.readIntValue();
        this.parsed = true;
        return this.size();
    }

    public int getChannelID() {
        return 0;
    }

    public int getChannelUserID() {
        return 0;
    }

    public int getCmd() {
        return this.cmd;
    }

    public int getDBCode() {
        return this.dbCode;
    }

    public String getHandle() {
        return "";
    }

    public Calendar getMessageDate() {
        Calendar calendar = this.date.toCalendar();
        if((this.flags & 0x2000) > 0) {
            calendar.setTimeZone(new SimpleTimeZone(0, "GMT"));
        }

        return calendar;
    }

    public int getMessageFlags() {
        return this.flags;
    }

    public int getParamValue1() {
        return 0;
    }

    public int getParamValue2() {
        return 0;
    }

    public int getDestUserIDCode() {
        return this.destUserID;
    }

    public int getSrcUserIDCode() {
        return this.srcUserID;
    }

    public String getSubject() {
        return "";
    }

    public int getAttachmentsSize() {
        return 0;
    }

    public int getPriority() {
        return 1;
    }

    public int getStatus() {
        return 0;
    }
}
