/*
 * Holds one recurrence rule as a database row and turns it into localized text. setParamValues
 * binds the seven persisted fields in the same order as the column names given to the base class.
 * The two buildAddQuery methods append the owning-table reference, user code and timestamp columns
 * for inserts.
 */
package app.prefs;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;
import com.dorritix.utils.LocaleUtils;

import java.util.Date;
import resources.ResourceLoader;

public class RecurrencePattern extends AbstractDatabaseObject {
  public int code;
  public short repeatType;
  public short repeatParam1;
  public short repeatParam2;
  public short repeatParam3;
  public boolean endDateFlag;
  public Date endDate;
  public int tableRef;
  public int tableRefCode;
  public int userCode;
  /**
   * The order must match setParamValues, which binds these seven values index by index.
   */
  private static final String[] fieldNames2 = {
     "Code","RepeatType","RepeatParam1","RepeatParam2","RepeatParam3","EndDateFlag","EndDate"};
  /**
   * Positions in fieldNames2; EndDate, at position 6, has no constant.
   */
  public static final int CODE_INDEX = 0;
  public static final int REPEAT_TYPE_INDEX = 1;
  public static final int REPEAT_PARAM1_INDEX = 2;
  public static final int REPEAT_PARAM2_INDEX = 3;
  public static final int REPEAT_PARAM3_INDEX = 4;
  public static final int END_DATE_FLAG_INDEX = 5;
  
  public RecurrencePattern() {
    super(fieldNames2);
  }

  @Override
  public void setParamValues(ParamInterface paramInterface,int startIndex) {
    int index = startIndex;

    paramInterface.setParamValue(index++,this.code);
    paramInterface.setParamValue(index++,this.repeatType);
    paramInterface.setParamValue(index++,this.repeatParam1);
    paramInterface.setParamValue(index++,this.repeatParam2);
    paramInterface.setParamValue(index++,this.repeatParam3);
    paramInterface.setParamValue(index++,this.endDateFlag);
    // endDate is bound last, at startIndex + 6, with an extra false argument that the other fields
    // do not get.
    paramInterface.setParamValue(index++,this.endDate,false);
  }
  
  /**
   * The text depends on repeatType: 1 uses weeks, 2 a day within the month, 3 months, 4 years and
   * 5 days; any other value gives an empty string. repeatParam1 is the interval for types 1, 3, 4
   * and 5.
   */
  public String describeRepeat() {
    String strVal = "";
    
    if (this.repeatType == 1) {
      strVal = strVal + LocaleUtils.a("Resources/LocaleInfo","Every") + ' ' +
        Integer.toString(this.repeatParam1) + ' ' + LocaleUtils.a("Resources/LocaleInfo","week(s)_on") + ' ';
      // repeatParam2 is a day bitmask in which bit i picks day name i; for example, 5 (bits 0 and
      // 2) lists day names 0 and 2, each followed by a space.
      for (int i=0;i<7;i++) {
        if ((this.repeatParam2 & (1 << i)) > 0)
          strVal = strVal + (ResourceLoader.BundleRegistry.getDayNames(0))[i] + ' ';
      }
    } else if (this.repeatType == 2) {
      // repeatParam1 indexes the special texts and repeatParam2 the day names, so both must lie
      // inside those arrays; repeatParam3 is the month interval.
      strVal = strVal + LocaleUtils.a("Resources/LocaleInfo","Repeat_on_the") + ' ' +
        (ResourceLoader.BundleRegistry.getSpecialTexts(
          "RepeatSpecialText"))[this.repeatParam1] + ' ' +
         (ResourceLoader.BundleRegistry.getDayNames(0))[this.repeatParam2] + ' ' +
         LocaleUtils.a("Resources/LocaleInfo","of_every") +
        ' ' + Integer.toString(this.repeatParam3) + ' ' + LocaleUtils.a("Resources/LocaleInfo","month(s)");
    } else if (this.repeatType == 3) {
      strVal = strVal + LocaleUtils.a("Resources/LocaleInfo","Every") + ' ' +
        Integer.toString(this.repeatParam1) + ' ' + LocaleUtils.a("Resources/LocaleInfo","month(s)");
    } else if (this.repeatType == 4) {
      strVal = strVal + LocaleUtils.a("Resources/LocaleInfo","Every") + ' ' + 
        Integer.toString(this.repeatParam1) + ' ' + LocaleUtils.a("Resources/LocaleInfo","year(s)");
    } else if (this.repeatType == 5) {
      strVal = strVal + LocaleUtils.a("Resources/LocaleInfo","Every") + ' ' +
        Integer.toString(this.repeatParam1) + ' ' + LocaleUtils.a("Resources/LocaleInfo","day(s)");
    }
    
    return strVal;
  }

  @Override
  public String buildAddQueryFieldNames() {
    String strVal = super.buildAddQueryFieldNames();
    // These extra columns must line up with buildAddQueryFieldValues: three numbers, then three
    // timestamps.
    strVal = strVal + ",TableRef,TableRefCode,UserCode,CreatedDate,LastModifiedDate,localLastModifiedDate";
    return strVal;
  }
  
  @Override
  public String buildAddQueryFieldValues() {
    String strVal = super.buildAddQueryFieldValues();
    
    strVal = strVal + "," + this.tableRef + "," + this.tableRefCode + "," + this.userCode;
    // The three date columns are filled from the database clock.
    strVal = strVal + ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
    return strVal;
  }

}
