/*
 * Implements the address book service over named remote procedures obtained from the global pool.
 * Only getContactsInGroup and getContacts query data; the other methods return false, null or an
 * empty array, or do nothing. Both queries follow one pattern: fetch a procedure by name and
 * parameter count, set the parameters, execute, and walk the rows with moveNext. A row that throws
 * is logged and skipped, and the procedure is closed at the end. getContacts maps each row through
 * readContact and sorts the result. getContactsInGroup loads contact-group links and keeps the
 * contacts ContactGroupLink.isInGroup accepts.
 */
package com.dorritix.adapters;

import app.prefs.ContactGroupLink;

import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.data.EmailInfoData;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AddressBookAdapter
  implements AddressBookModuleInterface
{
  /**
   * The only source of remote procedures; every database read in this class goes through it.
   */
  private GlobalPoolInterface globalPool;
  
  public AddressBookAdapter(GlobalPoolInterface globalPool){
    this.globalPool = globalPool;
  }
  
  public boolean openContact(int contactID, int usercode, int accessType){
    return false;
  }
  
  public boolean showJournalActivities(int parentTableID, int parentID, String addressBookCode, String[] addressbookID){
    return false;
  }
  
  public EmailInfoData[] getContactEmails(int userCode, int contactType, boolean considerAlternate, int usercode){
    return new EmailInfoData[0];
  }
  
  public void createContactFromEmail(int contactID, EmailInfoData emailAddresses, boolean createNow){}
  
  /**
   * contactID is the sole parameter of the link query, while groupID is used only in the isInGroup
   * test. The result is a new array, empty when no contact matches or every row fails.
   */
  public ContactInfoData[] getContactsInGroup(int contactID, int groupID, ContactInfoData[] contactData)
  {
    ArrayList filteredContacts = new ArrayList();
    
    ArrayList contactGroupLinks = new ArrayList();
    RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("GV_SelectUserContactLinks_210", 1, null);
    rp.setParamValue(0, contactID);
    rp.executeQuery(false);
    while (rp.moveNext()) {
      // A failing row is logged and skipped, so one bad link does not stop the scan.
      try
      {
        // Columns are read by position as deleted flag, contact, group, user code. The
        // ContactGroupLink constructor takes them in a different order (deleted, user code,
        // contact, group), so keep the two in step.
        int idx = 0;
        short linkDeleted = rp.getShort(idx);idx++;
        int linkContactID = rp.getLong(idx);idx++;
        int linkGroupID = rp.getLong(idx);idx++; 
        int linkUserCode = rp.getLong(idx);idx++;
        
        contactGroupLinks.add(new ContactGroupLink(linkDeleted, linkUserCode, linkContactID, linkGroupID));
      } catch (Throwable t) {
        UVCLogger.logException(t, "GV_SelectUserContactLinks_210: " + t, false);
      }
    }
    rp.close();
    
    // A list view backed by contactData, handed to isInGroup with every contact. contactData must
    // not be null: Arrays.asList throws NullPointerException on a null array.
    List groupList = Arrays.asList(contactData);
    
    for (ContactInfoData contact : contactData) 
    {
      if (ContactGroupLink.isInGroup(groupID, contact, groupList, contactGroupLinks)) {
        filteredContacts.add(contact);
      }
    }
    return (ContactInfoData[])filteredContacts.toArray(new ContactInfoData[filteredContacts.size()]);
  }

  public ContactInfoData[] searchContacts(int userCode, String stringToSearch, ContactInfoData[] contactData)
  {
    return new ContactInfoData[0];
  }
  
  public ContactInfoNodeData getContactItemDetail(Object selectedNode, ContactInfoNodeType nodeType, int usercode)
  {
    return null;
  }
  
  public ContactInfoData[] getContactDataFromEmail(String email, boolean b)
  {
    return new ContactInfoData[0];
  }
  
  public void importContacts(File xml) {}
  
  /**
   * groupID is the first procedure parameter and is also stored in every ContactInfoData built
   * from the rows. Returns an empty array when no rows come back.
   */
  public ContactInfoData[] getContacts(int groupID, int subGroupID, boolean getSubGroupContacts)
  {
    ArrayList contactList = new ArrayList();
    RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("GV_SelectUserContactsNoAddress_301", 2, null);
    rp.setParamValue(0, groupID);
    rp.setParamValue(1, (short)1);
    rp.executeQuery(false);
    while (rp.moveNext()) {
      try
      {
        ContactInfoData vci = readContact(groupID, rp);
          contactList.add(vci);

      }
      catch (Throwable t) {
        UVCLogger.logException(t, "GV_SelectUserContactsNoAddress_301: " + t, false);
      }
    }
    rp.close();
    // Uses ContactInfoData's natural ordering, so the elements must be Comparable or
    // Collections.sort throws ClassCastException.
    Collections.sort(contactList);
    return (ContactInfoData[])contactList.toArray(new ContactInfoData[contactList.size()]);
  }
  
  /**
   * Every read advances idx, so the sixteen reads must match the procedure's column order exactly;
   * reordering one shifts all later columns. The result is built from id, the passed groupID,
   * type, status, and the first and last names joined by one space. For example, "Ann" and "Lee"
   * give "Ann Lee".
   */
  private ContactInfoData readContact(int groupID, RecordSetInterface rp)
    throws SQLException
    {
      int idx = 0;
      int id = rp.getLong(idx);idx++;
      short type =rp.getShort(idx);idx++;
      short subType = rp.getShort(idx);idx++;
      String firstname = rp.getStringNoNull(idx);idx++;
      String midname = rp.getStringNoNull(idx);idx++;
      String lastname = rp.getStringNoNull(idx);idx++;
      String title = rp.getStringNoNull(idx);idx++;
      String subtitle = rp.getStringNoNull(idx);idx++;
      short createdByID = rp.getShort(idx);idx++;
      short status = rp.getShort(idx);idx++;
      boolean avatarAssigned = rp.getBoolean(idx);idx++;
      boolean isPendingInvitation = rp.getBoolean(idx);idx++;
      boolean isPendingLink = rp.getBoolean(idx);idx++;
      boolean hasKeyPair = rp.getBoolean(idx);idx++;
      String emailAddress = rp.getString(idx);idx++;
      short linkType = rp.getShort(idx);idx++;
      ContactInfoData aciv = new ContactInfoData(id, groupID, type, status, firstname + ' ' + lastname);
   
      return aciv;
  }
}
