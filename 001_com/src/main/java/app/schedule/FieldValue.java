package app.schedule;

import com.dorritix.utils.LocaleUtils;

import java.util.Date;

/** A typed value that can be compared to an object of the same type to support sorting. */
public final class FieldValue implements Comparable
{
    /**
     * The type is cast to short, so only values within its range survive.
     */
    protected short type;
    protected Object value;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_BOOLEAN = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_LONG = 4;
    public static final int TYPE_PRIORITY = 7;
    public static final int TYPE_DATE = 8;
    public static final int TYPE_DURATION = 15;
    public static final int TYPE_STATUS = 16;

    public FieldValue(int type, Object value)
    {
        this.type = (short)type;
        this.value = value;
    }
    
    public void setValue(Object value)
    {
        this.value = value;
    }
    
    public Object getValue()
    {
        return value;
    }
    
    public short getType()
    {
        return type;
    }

    /**
     * Returns a localized version of the value for dates, otherwise the value's own text.
     */
    public String toString()
    {
        if(type == TYPE_DATE)
            return LocaleUtils.getDateFormat(2).format(value);

        if(value instanceof Date)
            return LocaleUtils.getDateFormat().format(value);

        // Non-date values use their own text, so a null value throws here.
        return value.toString();
    }
    
    /**
     * Orders by type first, then lexicographically after converting both objects to strings.
     */
    public int compareTo(Object obj)
    {
        if(this.type < ((FieldValue)obj).type)
            return -1;
        
        if(this.type > ((FieldValue)obj).type)
            return 1;

        return toString().compareTo(((FieldValue)obj).toString());
    }

}
