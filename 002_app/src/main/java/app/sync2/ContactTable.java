/*
 * Describes the local Contact table for sync: the column list, reusable column DDL, create
 * statements, display name, query pair and change-selection SQL. createSyncer hands out a
 * ContactCodeSync. A second constructor accepts other create statements and registers nothing
 * else.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

class ContactTable extends SyncTable
{
	/**
	 * Thirty-nine column names passed to super by both constructors, so the override constructor
	 * syncs the same columns whatever DDL it is given.
	 */
	private static final String columnNames[] = 
      { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID",
        "TableRef", "TableRefCode", "RecordType", "Title",
        "Sex", "Name", "MiddleName", "Surname", "NickName",
        "DateOfBirth", "SINNumber", "Language", "Company",
        "Occupation", "Status", "BitFlags", "PersonalFlag", "HomeFlag",
        "BusinessFlag", "OtherFlag","Notes", "AdditionalFlag1", "AdditionalFlag2",
        "CreatedUserCode", "AccessType", "LastModifiedUserCode", "CategoryLinks",
        "ContactLinks", "FollowUpFlag", "FollowUpDate", "FollowUpMessage",
        "MailingAddressType", "DisplayName", "CustomFieldValues", "bHasAttachments" };
	
    /**
     * Column definitions only; createStatements wraps them in CREATE TABLE Contact and appends
     * localLastModifiedDate. Being protected static, they can be reused by code that builds its
     * own create statements.
     */
    protected final static String createTableSql =
        "Code int NOT NULL PRIMARY KEY, " +
        "TableRef smallint NOT NULL, " +
        "TableRefCode int NOT NULL, " +
        "RecordType smallint DEFAULT 0 NOT NULL, " +
        "Title smallint DEFAULT 0 NOT NULL, " +
        "Sex smallint DEFAULT 0 NOT NULL, " +
        "NameType smallint DEFAULT 0 NOT NULL, " +
        "Name varchar(255), " +
        "MiddleName varchar(255), " +
        "SurName varchar(255), " +
        "NickName varchar(255), " +
        "DateOfBirth TIMESTAMP, " +
        "SINNumber varchar(50), " +
        "Language smallint DEFAULT 0 NOT NULL, " +
        "Company varchar(255), " +
        "Occupation varchar(255), " +
        "Status smallint DEFAULT 0 NOT NULL, " +
        "BitFlags smallint DEFAULT 0 NOT NULL, " +
        "PersonalFlag smallint DEFAULT 0 NOT NULL, " +
        "HomeFlag smallint DEFAULT 0 NOT NULL, " +
        "BusinessFlag smallint DEFAULT 0 NOT NULL, " +
        "OtherFlag smallint DEFAULT 0 NOT NULL, " +
        "Notes CLOB, " +
        "AdditionalFlag1 smallint DEFAULT 0 NOT NULL, " +
        "AdditionalFlag2 smallint DEFAULT 0 NOT NULL, " +
        "CreatedDate TIMESTAMP, " +
        "CreatedUserCode int DEFAULT 0 NOT NULL, " +
        "LastModifiedDate TIMESTAMP, " +
        "AccessType smallint DEFAULT 0 NOT NULL, " +
        "LastModifiedUserCode int DEFAULT 0 NOT NULL, " +
        "CategoryLinks varchar(255), " +
        "ContactLinks varchar(255), " +
        "FollowUpFlag smallint DEFAULT 0 NOT NULL, " +
        "FollowUpDate TIMESTAMP, " +
        "FollowUpMessage varchar(255), " +
        "MailingAddressType smallint DEFAULT 0 NOT NULL, " +
        "DisplayName varchar(500), " +
        "CustomFieldValues varchar(8000), " +
        "bHasAttachments smallint DEFAULT 0 NOT NULL";
        
	 private final static String createStatements[] =
    { "CREATE TABLE Contact ( " + createTableSql + ", " +
                "localLastModifiedDate TIMESTAMP )",
            "CREATE INDEX Contact_TABLEREFCODEINDEX" +
            " ON Contact (TableRefCode)"
        };
	 
	// setup table
	ContactTable()
	{     super(columnNames,createStatements,"6.3");
	      // Display name comes from the SyncContactTable entry in Resources/LocaleInfo.
	      setTableNames("Contact", LocaleUtils.getString("Resources/LocaleInfo",
	          "SyncContactTable"));
	    setQueries("GV_UVCSyncSelectContacts_630","GV_ABContact_450");

	    // Selects changed rows past the fixed cutoff; a null localLastModifiedDate fails the test,
	    // so such rows are skipped.
	    setKeyColumn("SELECT LastModifiedDate, Code, TableRefCode, " +
	          "TableRef, RecordType, Title, Name, MiddleName, Surname, " +
	          "NickName, Company, Occupation, Status, BitFlags, PersonalFlag, " +
	          "HomeFlag, BusinessFlag, OtherFlag, Notes, DateOfBirth, " +
	          "CreatedUserCode, AccessType, CategoryLinks, ContactLinks, " +
	          "MailingAddressType, DisplayName, CustomFieldValues " +
	          "FROM Contact WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}
	
	/**
	 * Hands the given statements to super in place of createStatements; unlike the default
	 * constructor it sets no table names, queries or key column.
	 */
	ContactTable(String[] overRideCreateTableFields)
	{     super(columnNames,overRideCreateTableFields,"6.3");
	}

	   /**
	    *  Creates the syncer for contact rows.
	    */
	  @Override
	  public TableSyncer createSyncer(boolean limitToRealKeys)
	  {
	  // The limitToRealKeys flag is not consulted; each call returns a new ContactCodeSync over
	  // the same column list.
	  return new ContactCodeSync(this,columnNames);
	  }

	}
