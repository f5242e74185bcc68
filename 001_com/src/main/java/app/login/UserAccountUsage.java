package app.login;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.util.Arrays;

//--------------------------------------------------------------------------
// used to keep track of account usage for a particular user.
// Account usage is kept as a set of counters
//--------------------------------------------------------------------------

public class UserAccountUsage
{

   // define some constants for row types in user access info
   //
   public static final int LEVEL_0 = 0;
   public static final int LEVEL_1 = 1;
   public static final int LEVEL_2 = 2;
   public static final int LEVEL_3 = 3;
   public static final int LEVEL_4 = 4;
   public static final int LEVEL_6 = 6;
   public static final int LEVEL_8 = 8;
   public static final int LEVEL_9 = 9;
   public static final int LEVEL_10 = 10;
   public static final int LEVEL_11 = 11;
   public static final int LEVEL_15 = 15;
   public static final int LEVEL_16 = 16;
   public static final int LEVEL_30 = 30;
   public static final int LEVEL_31 = 31;
   public static final int LEVEL_33 = 33;
   public static final int LEVEL_34 = 34;
   public static final int LEVEL_35 = 35;
   public static final int LEVEL_36 = 36;
   public static final int LEVEL_37 = 37;
   public static final int LEVEL_100 = 100;

   private final int userId;

   private boolean stale = true;
   private boolean fileStoreStale = true;
   private int changeCount = 0;
   private int fileStoreChangeCount = 0;
   /**
    * Indexed directly by licence type, so every type used must be 0..49. LEVEL_100 cannot be
    * stored here.
    */
   private final int[] countByType = new int[50];
   private final int[] limitByType = new int[50];
   private int total;

   private long quotaBytes;
   /**
    * These are megabyte values from the server, converted to bytes.
    */
   private long reservedBytes;  // max bytes for this user
   private long usedBytes;      // currently used bytes
   private long maxBytes;       // for License type 100

   /**
    * Constructor
    */
   public UserAccountUsage(int userId)
      {
      this.userId = userId;
      // Type 0 is never added, so getCount(LEVEL_0) returns the sum over the other types.
      total = 0; // the total count over all types above 0
      }

   /**
    * Load File counts for a user. Counts are reset by this method, even if they failed, so the user should ensure that load was successful.
    *
    * @param gpi - pool used to get the remote procedure for this query
    * @return - the current total count
    */
   public int loadCounts(GlobalPoolInterface gpi)
      {
      // The total and change counter are reset before the query. On failure, total stays 0 and
      // stale keeps its old value.
      changeCount = 0;
      total = 0;

      // get our data from the server
      //
      RemoteProcedureInterface setUserPrivileges = gpi.getRemoteProcedure("GV_SelectUserAccountMaintenance_301", 2, null);
      setUserPrivileges.setParamValue(0, (short) 0);
      setUserPrivileges.setParamValue(1, userId);

      if (setUserPrivileges.executeQuery(true) == 0) // was successful
         {
         stale = false;

         // Only the counts are cleared; limits from rows no longer returned keep their old values.
         Arrays.fill(countByType, 0);
         while (setUserPrivileges.moveNext())
            {
            try
                  {
                  // Row columns are count, limit and licence type. A bad row, such as a type
                  // outside 0..49, is logged and skipped.
                  int count = setUserPrivileges.getLong(0);
                  int maxCount = setUserPrivileges.getLong(1);
                  int licenseTypeId = setUserPrivileges.getLong(2);
                  // count all licences
                  countByType[licenseTypeId] += count;
                  limitByType[licenseTypeId] = maxCount;
                  if (licenseTypeId > UserAccountUsage.LEVEL_0)
                     {
                     total += count;
                     }
                  }
               catch (Throwable ex)
                  {
                  UVCLogger.logException(ex, "GV_SelectUserAccountMaintenance_301: " + ex, false);
                  }
            }
         }

      // Closed whether or not the query succeeded.
      setUserPrivileges.close();

      return total;
      }

   /**
    * Return the count of open files by type. A type of UserAccountUsage.LEVEL_0 will return the total count.
    *
    * @param type - the type of file checked out
    */
   public int getCount(int type)
      {
      // LEVEL_0 means the total; any other type must be below 50.
      if (type == UserAccountUsage.LEVEL_0)
         {
         return total;
         }
      return countByType[type];
      }

   /**
    * Return the maximum number of files allowed for this type of file
    */
   public int getTypeLimit(int type)
      {
      return limitByType[type];
      }

   /**
    * Return the user id these counts belong to.
    */
   public int getUserId()
      {
      return userId;
      }

   /**
    * Check if the counts for the user need to be reloaded
    */
   public boolean isStale()
      {
      return stale;
      }

   /**
    * Adjust the file count by 1 either up or down depending on the action. This gets the number as close to real as possible until too many checkouts/checkins are
    * performed and it must be reloaded from the database.
    *
    * @param type - the type of file that is to be checked out/checked in
    * @param isCheckIn - true if checking the file in
    */
   public void adjustCount(int type, boolean isCheckIn)
      {
      changeCount++;

      // If we have made so many changes since the last load that we aren't sure what is in the database anymore, or the type is LEVEL_100,
      // we mark the counts as stale.
      //
      if (changeCount > 100 || type == UserAccountUsage.LEVEL_100)
         {
         stale = true;
         }

      // Otherwise, just update the count for this type and the overall total count. Note that counts may go negative.
      //
      else if (countByType != null)
         {
         if (isCheckIn)
            {
            countByType[type]--;
            total--;
            }
         else
            {
            countByType[type]++;
            total++;
            }
         }
      }

   /**
    * Check if the file store counts for the user need to be reloaded
    */
   public boolean isFileStoreStale()
      {
      return fileStoreStale;
      }

   /**
    * Load current user files storage usage. Counts are reset by this method, even if they failed, so the user should ensure that load was successful.
    *
    * @param gpi - pool used to get the remote procedure for this query
    * @return - the currently used bytes
    */
   public long loadFileStoreUsage(GlobalPoolInterface gpi)
      {
      // get our data from the server
      //
      fileStoreChangeCount = 0;
      // quotaBytes and usedBytes are reset, but reservedBytes and maxBytes keep their earlier
      // values if the query fails.
      usedBytes = 0;
      quotaBytes = 0;

      RemoteProcedureInterface setUserPrivileges = gpi.getRemoteProcedure("GV_SelectUserAccountMaintenanceFileStore_560", 2, null);
      setUserPrivileges.setParamValue(0, (short) 0);
      setUserPrivileges.setParamValue(1, userId);

      if (setUserPrivileges.executeQuery(true) == 0) // was successful
         {
         fileStoreStale = false;

         if (setUserPrivileges.moveNext())
            {
            try
                  {
                  // Megabytes become bytes. For example, a value of 5 gives 5 * 1024 * 1024 =
                  // 5,242,880. The used size already comes in bytes.
                  quotaBytes = setUserPrivileges.getLong(0) * 1024L * 1024L;
                  reservedBytes = setUserPrivileges.getLong(1) * 1024L * 1024L;
                  usedBytes = setUserPrivileges.getBigLong(2);
                  maxBytes = setUserPrivileges.getLong(3) * 1024L * 1024L;
                  }
               catch (Throwable ex)
                  {
                  UVCLogger.logException(ex, "GV_SelectUserAccountMaintenanceFileStore_560: " + ex, false);
                  }
            }
         }

      setUserPrivileges.close();
      return usedBytes;
      }

   public long getQuotaBytes()
      {
      return quotaBytes;
      }

   public long getUsedBytes()
      {
      return usedBytes;
      }

   public long getMaxBytes(int licenseId)
      {
      // Licence 100 uses its own maximum; every other licence uses the reserved size.
      return licenseId == 100 ? maxBytes : reservedBytes;
      }

   /**
    * Adjust the file store usage by 'size' bytes either up or down depending on the action. The size value is negative as bytes are deleted, and positive when
    * files are added. This gets the number as close to real as possible until too many changes are made. It must be then reloaded from the database.
    *
    * @param size - the number of files bytes that added or deleted
    */
   public void addUsedBytes(long size)
      {
      fileStoreChangeCount++;
      // If we have made so many changes since the last load that we aren't sure what is in the database anymore, we reset the counts as stale.
      if (fileStoreChangeCount > 50)
         {
         fileStoreStale = true;
         }

      // Otherwise, just adjust the size.
      else
         {
         usedBytes += size;
         }
      }

   }
