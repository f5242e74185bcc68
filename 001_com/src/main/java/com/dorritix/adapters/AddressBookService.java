/*
 * Implements the address book service on top of stored procedures fetched from the global pool.
 * getContacts runs one procedure for a user, builds a ContactInfoData for each row through
 * readContact, and sorts the list. getContactsInGroup loads link rows as ContactFilter objects and
 * keeps the given group contacts that ContactFilter.isReachable accepts. A row that throws while
 * being read is logged and skipped, so a result can be shorter than the row count. The other
 * methods return empty arrays, false or null, or do nothing.
 */
package com.dorritix.adapters;

import app.contacts.ContactFilter;

import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.data.EmailInfoData;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.AddressBookMainModuleInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AddressBookService implements AddressBookMainModuleInterface
{
  /**
   * Only stores the pool; no query runs until getContacts or getContactsInGroup is called.
   */
  public AddressBookService(GlobalPoolInterface globalPool)
  {
    this.globalPool = globalPool;
  }

  @Override
  public ContactInfoData[] getContacts(int userCode, int contactType, boolean option)
  {
    List theObj = new ArrayList();
    // The 2 matches the two parameters set below, at indices 0 and 1.
    RemoteProcedureInterface mainServerCall = globalPool.getRemoteProcedure("GV_SelectUserContactsNoAddress_301", 2, null);
    mainServerCall.setParamValue(0, userCode);
    mainServerCall.setParamValue(1, (short)1);
    mainServerCall.executeQuery(false);
    while (mainServerCall.moveNext())
    {
      try
      {
        // A failing row is logged and dropped, and the loop goes on, so one bad row does not lose
        // the others.
        theObj.add(readContact(userCode, mainServerCall));
      }
      catch (Throwable eThrowable)
      {
        UVCLogger.logException(eThrowable, "GV_SelectUserContactsNoAddress_301: " + eThrowable, false);
      }
    }

    mainServerCall.close();
    // The sort order comes from ContactInfoData's natural ordering.
    Collections.sort(theObj);
    // No rows gives an empty array, not null.
    return (ContactInfoData[])theObj.toArray(new ContactInfoData[theObj.size()]);
  }

  // Builds a contact from the current row; columns that are not needed are read and skipped.
  private com.dorritix.data.ContactInfoData readContact(int userCode, RecordSetInterface mainServerCall) throws UnsupportedEncodingException, SQLException
  {
    // nFld goes up by one on each read, so the reads must follow the column order exactly. The
    // code is column 0, type 1, first name 3, last name 5 and bit flags 9. The rest of the 16
    // columns, through 15, are read and thrown away.
    int nFld = 0;
    int theCode = mainServerCall.getLong(nFld++);
    short contactType = mainServerCall.getShort(nFld++);
    mainServerCall.getShort(nFld++);
    String firstName = mainServerCall.getStringNoNull(nFld++);
    mainServerCall.getStringNoNull(nFld++);
    String lastName = mainServerCall.getStringNoNull(nFld++);
    mainServerCall.getStringNoNull(nFld++);
    mainServerCall.getStringNoNull(nFld++);
    mainServerCall.getShort(nFld++);
    short bitFlags = mainServerCall.getShort(nFld++);
    mainServerCall.getBoolean(nFld++);
    mainServerCall.getBoolean(nFld++);
    mainServerCall.getBoolean(nFld++);
    mainServerCall.getBoolean(nFld++);
    mainServerCall.getString(nFld++);
    mainServerCall.getShort(nFld++);
    // The display name is first and last name joined by one space, e.g. "Ann" and "Lee" give "Ann
    // Lee".
    return new ContactInfoData(theCode, userCode, contactType, bitFlags, firstName + ' ' + lastName);
  }

  @Override
  public EmailInfoData[] getContactEmails(int userCode, int order, boolean option, int objCount)
  {
    // Returns an empty array rather than null, so callers can loop over it without a null check.
    return new EmailInfoData[0];
  }

  @Override
  public ContactInfoData[] getContactsInGroup(int flags, int groupCode, ContactInfoData[] groupContacts)
  {
    List theItems = new ArrayList();
    List links = new ArrayList();
    // Every link row for the flags value is read into the links list before any contact is tested.
    RemoteProcedureInterface subCall = globalPool.getRemoteProcedure("GV_SelectUserContactLinks_210", 1, null);
    subCall.setParamValue(0, flags);
    subCall.executeQuery(false);
    while (subCall.moveNext())
    {
      try
      {
        int nFld = 0;
        short filterType = subCall.getShort(nFld++);
        int groupCode2 = subCall.getLong(nFld++);
        int objID = subCall.getLong(nFld++);
        int subObjId = subCall.getLong(nFld++);
        // Columns come as type, group code, object id, sub-object id, but the constructor takes
        // type, sub-object id, group code, object id.
        ContactFilter aFilter = new ContactFilter(filterType, subObjId, groupCode2, objID);
        links.add(aFilter);
      }
      catch (Throwable eThrowable)
      {
        UVCLogger.logException(eThrowable, "GV_SelectUserContactLinks_210: " + eThrowable, false);
      }
    }

    subCall.close();
    // A fixed-size list view of groupContacts; a null groupContacts throws a NullPointerException
    // here.
    List allLinks = Arrays.asList(groupContacts);
    for (ContactInfoData groupContact : groupContacts)
    {
      // Each candidate is checked against all group contacts and all links, with a last argument
      // of 0. Accepted contacts keep their input order.
      if (ContactFilter.isReachable(groupCode, groupContact, allLinks, links, 0))
        theItems.add(groupContact);
    }

    // Unlike getContacts, this result is not sorted.
    return (ContactInfoData[])theItems.toArray(new ContactInfoData[theItems.size()]);
  }

  @Override
  public boolean openContact(int userCode, int contactType, int contactCode)
  {
    return false;
  }

  @Override
  public ContactInfoData[] searchContacts(int searchType, int mode, String filter, ContactInfoData[] searchList)
  {
    return new ContactInfoData[0];
  }

  public void importFromFile(File inFile)
  {
  }

  @Override
  public void createContactFromEmail(int objCode, com.dorritix.data.EmailInfoData emailInfo, boolean fromFilterTree)
  {
  }

  @Override
  public ContactInfoNodeData getContactItemDetail(Object contactItem, ContactInfoNodeType contactItemType, int contactDetail)
  {
    // Returns null, while the stubs that return arrays give empty ones.
    return null;
  }

  @Override
  public boolean showJournalActivities(int firmCode, int attrib, String typeFormat, String[] params)
  {
    return false;
  }

  @Override
  public ContactInfoData[] getContactsFromEmail(String filterString, boolean InFilter)
  {
    return new ContactInfoData[0];
  }


  /**
   * Set once in the constructor and used to look up both stored procedures.
   */
  private final GlobalPoolInterface globalPool;
}
