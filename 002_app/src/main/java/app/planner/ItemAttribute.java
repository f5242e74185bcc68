/*
 * Pairs a short type code with a value object. toString formats TYPE_DATE values as dates and
 * other Date values as date-time, and compareTo orders by type code, then by that text.
 */
package app.planner;

import com.dorritix.utils.LocaleUtils;

import java.util.Date;

/**
 * One of the attributes attached to a day-planner record.
 */
public final class ItemAttribute implements Comparable {

  protected short typeCode;
  protected Object value;

  public static final int TYPE_TEXT = 0;
  public static final int TYPE_NUMBER = 1;
  public static final int TYPE_FLAG = 2;
  public static final int TYPE_CODE = 3;

  public static final int TYPE_TIME = 7;
  @SuppressWarnings("unused")
  public static final int TYPE_DATE = 8;
  @SuppressWarnings("unused")
  public static final int TYPE_LIST = 15;
  @SuppressWarnings("unused")
  public static final int TYPE_CONTACT = 16;

  public ItemAttribute(int typeCode, Object value) {
    this.typeCode = (short)typeCode;
    this.value = value;
  }

  public void setValue(Object attrValue) { value = attrValue; }

  public Object getValue() { return value; }

  public final short getType() { return typeCode; }

  @Override
  public String toString() {
    if (typeCode == TYPE_DATE) {
      // DateFormat.format throws for a value that is neither a Date nor a Number, and a null value
      // makes the last line throw.
      return LocaleUtils.getSafeDateFormat(2).format(value);
    } else if (value instanceof Date) {
      return LocaleUtils.getSafeDateTimeFormat().format(value);
    }
    return value.toString();
  }

  public int compareTo(Object o) {
    // Casting fails for anything but an ItemAttribute.
    if (typeCode < ((ItemAttribute)o).typeCode) {
      return -1;
    } else if (typeCode > ((ItemAttribute)o).typeCode) {
      return 1;
    }
    return toString().compareTo(((ItemAttribute)o).toString());
  }
}
