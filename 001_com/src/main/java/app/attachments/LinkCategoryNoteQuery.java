/*
 * Loads and edits a user's links between records, their categories and their note types, against
 * either a server connection or a local cache. An instance is built for one mode (links,
 * categories or note types). getServerResult runs one of the SQL texts as a prepared statement,
 * while getOfflineResult calls the matching remote procedure; both return a result set or null.
 * The static save and delete methods call remote procedures while online and mark the cached
 * tables dirty on change. When working offline with local caching enabled, they write the cache's
 * SQL tables directly, treating Status 128 as deleted.
 */
package app.attachments;

import app.contacts.LinkData;
import app.contacts.records.RepeatRule;
import app.db.AbstractCachedResultSet;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.data.NoteTypeData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LinkCategoryNoteQuery extends AbstractCachedResultSet
{

    /**
     * Indexed directly by mode (TYPE_LINKS 0, TYPE_CATEGORY 1, TYPE_NOTE_TYPES 2), so the order
     * here must match those constants; toString and getOfflineResult both rely on it.
     */
    private static final String procedureNames[]
    = new String[] {"GV_SelectLinks_760", "GV_SelectCategory", "GV_SelectNoteTypes_520"};

    /**
     * Passed to the superclass and to markAllTablesDirty, so every cached table these queries read
     * is marked dirty together.
     */
    private static final String tableNames[]
    = { "Links", "Category", "CompanyCategory",  "NoteTypes", "CompanyNoteTypes"};
    
    /**
     * The four SQL texts are indexed differently from mode. Entries 0 and 1 are the two link
     * directions, 2 is categories and 3 is note types. Each link query also returns a sixth
     * column: the task group code when the other record's table ref is 2, the appointment group
     * code when it is 1, otherwise 0. Rows with Status 128 or higher are treated as deleted and
     * skipped. Company rows get 1000 added to their ViewType, so a company category with ViewType
     * 3 comes back as 1003 next to the user's own rows.
     */
    private static final String[] queries
    = new String[] {
            "SELECT Links.Code, Links.ToTableRef, Links.ToTableRefCode, Links.LinkType, Links.ToUserCode, " +
            "CASE " +
            "  WHEN Links.ToTableRef = 2 THEN (SELECT TOP 1 TaskGroupCode FROM Task WHERE Code = Links.ToTableRefCode) " +
            "  WHEN Links.ToTableRef = 1 THEN (SELECT AppointmentGroupCode FROM Appointment WHERE Code = Links.ToTableRefCode) " +
            "  ELSE 0 " +
            " END " +
            "FROM Links " +
            "WHERE Links.TableRef = ? AND Links.UserCode = ? AND Links.TableRefCode = ? " +
            "AND Links.Status < 128 ORDER BY LastModifiedDate DESC",   
            
            "SELECT Links.Code, Links.TableRef, Links.TableRefCode, Links.LinkType, Links.UserCode, " +
            "CASE " +
            "  WHEN Links.TableRef = 2 THEN (SELECT TOP 1 TaskGroupCode FROM Task WHERE Code = Links.TableRefCode) " +
            "  WHEN Links.TableRef = 1 THEN (SELECT AppointmentGroupCode FROM Appointment WHERE Code = Links.TableRefCode) " +
            "  ELSE 0 " +
            " END " +
            "FROM Links " +
            "WHERE Links.ToTableRef = ? AND Links.ToUserCode = ? AND Links.ToTableRefCode = ? " +
            "AND Links.Status < 128 ORDER BY LastModifiedDate DESC",   
            
            "SELECT Code, Name, CategoryColor, ViewType FROM Category WHERE UserCode = ? AND Status < 128 " +
            "UNION ALL SELECT Code, Name, CategoryColor, ViewType+1000 FROM CompanyCategory WHERE Status < 128 " +
            "ORDER BY Name",
            "SELECT Code, Name, ViewType FROM NoteTypes WHERE UserCode = ? AND Status < 128 " +
            "UNION ALL SELECT Code, Name, ViewType+1000 FROM CompanyNoteTypes WHERE Status < 128 " +
            "ORDER BY Name"
    };
    
    public static final int TYPE_LINKS = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_NOTE_TYPES = 2;

    /**
     * Picks the query, the remote procedure and the toString text; it is fixed by the constructor.
     */
    private int mode = TYPE_LINKS;

    // for links 0 selects links from the record, any other value links to it
    private final int direction;
    /**
     * Set only by the six-argument constructor; the four-argument one leaves this and tableRefCode
     * at 0, so link queries built that way bind 0 for the record.
     */
    private int tableRef;
    private int tableRefCode;
    

    /**
     * Used for link lookups, where tableRef and tableRefCode name the record whose links are
     * wanted.
     */
    public LinkCategoryNoteQuery(final int mode, final int direction, final int tableRef,
                                    final int tableRefCode,
                                    final int userCode,
                                    final AbstractApplication application) {
        super(userCode, application, true, tableNames, procedureNames);
        this.mode = mode;
        this.direction = direction;
        this.tableRef = tableRef;
        this.tableRefCode = tableRefCode;
    }
    
    /**
     * Used for category and note type lists, which need no record. The third superclass argument
     * is true unless direction is 1.
     */
    public LinkCategoryNoteQuery(final int mode, final int direction, final int userCode,
                                    final AbstractApplication application) {
        super(userCode, application, direction != 1, tableNames, procedureNames);
        this.mode = mode;
        this.direction = direction;
    }
    
    

    /**
     * Does nothing when local caching is off; otherwise marks all five tables dirty for this user
     * only.
     */
    public static void markAllTablesDirty(final GlobalPoolInterface gpi,
                                                 final int userCode)
    {
        if (gpi.isLocalCachingEnabled()) {
            gpi.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, tableNames);
        }
    }

    /**
     * Marks only the Links table dirty for the user; saveLink calls it after every online call,
     * whether or not the call succeeded.
     */
    public static void markLinksDirty(final GlobalPoolInterface gpi,
                                                 final int userCode)
    {
        if (gpi.isLocalCachingEnabled()) {
            gpi.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[] {"Links"});
        }
    }
    
    /**
     * Marks only Category dirty, not CompanyCategory; saveCategory and deleteCategory call it only
     * after a successful remote call.
     */
    public static void markCategoryDirty(final GlobalPoolInterface gpi,
            final int userCode) {
        if (gpi.isLocalCachingEnabled()) {
            gpi.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[] {"Category"});
        }
    }
    
    /**
     * Marks only NoteTypes dirty, not CompanyNoteTypes; called only after a successful remote save
     * or delete.
     */
    public static void markNoteTypesDirty(final GlobalPoolInterface gpi,
            final int userCode) {
        if (gpi.isLocalCachingEnabled()) {
            gpi.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[] {"NoteTypes"});
        }
    }

    /**
     * Chooses the SQL by mode and, for links, by direction: 0 uses the outgoing query, any other
     * value the incoming one. It binds the record's table ref as a short, then the user and the
     * record code, and returns this object as the result set.
     */
    @Override
    public ResultSetInterface getServerResult() {
        try {
            PreparedStatement pstmt = null;
            if (mode == TYPE_LINKS) {
                if (direction == 0) {
                    pstmt = prepareStatement(queries[0]);
                }
                else {
                    pstmt = prepareStatement(queries[1]);
                }
                // Parameter order follows the WHERE clause of both link queries: table ref, user
                // code, record code.
                pstmt.setShort (1, (short)tableRef);
                pstmt.setInt (2, userId);
                pstmt.setInt (3, tableRefCode);
            }
            else if (mode == TYPE_CATEGORY){
                pstmt = prepareStatement(queries[2]);
                pstmt.setInt (1, userId);
            }
            else if (mode == TYPE_NOTE_TYPES){
                pstmt = prepareStatement(queries[3]);
                pstmt.setInt (1, userId);
            }
            executeQuery (pstmt);
            return this;
        }
        catch (Throwable e) {
            UVCLogger.logException(e, null, true);
            super.keepConnectionOpen = true;
            close();
        }
        return null;
    }

    /**
     * Fetches the same data through a remote procedure named by mode, returning the procedure
     * object as the result set when it reports 0 and null otherwise. In every mode the first
     * parameter is direction as a short.
     */
    @Override
    public ResultSetInterface getOfflineResult() {
        RemoteProcedureInterface rsi = null;
        boolean usePReqCount = false;
        
        if (mode == TYPE_LINKS) {
            // Link lookups take four parameters: direction, table ref, record code and user code,
            // with a record request count of 2000.
            rsi = globalPool.getRemoteProcedure(procedureNames[mode], 4, null);
            rsi.setRecordReqCount (2000);
            
            rsi.setParamValue(0, (short) direction);

            rsi.setParamValue(1, (short) tableRef);
            rsi.setParamValue(2, tableRefCode);
            rsi.setParamValue(3, userId);
        }
        else if (mode == TYPE_CATEGORY) {
            // Categories take only direction; note types take direction and then the user code.
            rsi = globalPool.getRemoteProcedure(procedureNames[mode], 1, null);
            rsi.setParamValue(0, (short) direction);
        }
        else if (mode == TYPE_NOTE_TYPES) {
            rsi = globalPool.getRemoteProcedure(procedureNames[mode], 2, null);
            rsi.setParamValue(0, (short) direction);
            rsi.setParamValue(1, userId);
        }
        // Reached only when mode is none of the three constants, since each known mode assigns
        // rsi.
        if (rsi == null)
            return null;
        // usePReqCount is always false here; a non-zero result is logged with the procedure's
        // text, and the procedure is closed before returning null.
        final int res = rsi.executeQuery(usePReqCount);
        if (res == 0) {
            return rsi;
        }
        UVCLogger.logException(null, "getRemoteResultSet failed for: " + rsi.toString(), false);
        rsi.close();
        return null;
    }

    @Override
    public String toString()
    {
        // Relies on mode being 0 to 2; the result is the procedure name, also used for logging.
        return procedureNames[mode];
    }



    ////////////////////////////////////////////////////
    // modify
    ////////////////////////////////////////////////////
    
    public static boolean saveLink(final GlobalPoolInterface gpi, int mode, final LinkData link) {
        boolean res = false;
        // Online path: nine parameters in fixed order, namely mode, code, both table refs with
        // their record codes, link type, and both user codes.
        if (!gpi.isWorkingOffline()) {
            final RemoteProcedureInterface rsi = 
                gpi.getRemoteProcedure("GV_Links_790", 0x9/*9*/, null);
            int p = 0;
            rsi.setParamValue(p++, (short) mode);

            rsi.setParamValue(p++, link.code);
            rsi.setParamValue(p++, (short) link.tableRef);
            rsi.setParamValue(p++, link.tableRefCode);
            rsi.setParamValue(p++, (short) link.toTableRef);
            rsi.setParamValue(p++, link.toTableRefCode);
            rsi.setParamValue(p++, (short) link.linkType);
            
            rsi.setParamValue(p++, link.userCode);
            rsi.setParamValue(p++, link.toUserCode);
            
            // Adds use executeSqlWithPKey, whose return is the new key, so a 0 key counts as
            // failure; other modes succeed when executeSql(2) returns 0.
            if (mode == 0 || mode == 4) {
                link.code = rsi.executeSqlWithPKey();
                res = link.code != 0;
            }
            else {
                if (rsi.executeSql(2) == 0) {
                    res = true;
                }
            }
            rsi.close();
            
            markLinksDirty(gpi, link.userCode);
        }
        else {
            // Offline without local caching nothing is written and false is returned.
            if (gpi.isLocalCachingEnabled()) {
                boolean ok = true;
                Connection conn = gpi.getLocalDatabaseManager().getPooledConnection(null, "LinksDb.addUpdateLinks");
                try {
                    try (Statement stmt = conn.createStatement()) {
                        try (Statement stmtQ = conn.createStatement()) {
                            // Resolves mode 4 into 0 or 1 before the write. It looks for an active
                            // link with the same table refs and record codes; when one exists, its
                            // code and LinkType are copied into link and an update follows;
                            // otherwise it inserts.
                            if (mode == 4) {
                                //load exist link for cheking
                                String s = "SELECT Code, LinkType FROM Links" +
                                " WHERE TableRefCode = " + link.tableRefCode +
                                " AND ToTableRefCode = " + link.toTableRefCode +
                                " AND TableRef = " + link.tableRef +
                                " AND ToTableRef = " + link.toTableRef +
                                " AND Status < 128";
                                
                                try (ResultSet rs = stmtQ.executeQuery(s)) {
                                    if (rs.next()) {
                                        link.code = rs.getInt(1);
                                        
                                        link.linkType = rs.getShort(2);
                                        
                                        mode = 1;
                                    }
                                    else {
                                        mode = 0;
                                    }
                                }
                            }
                            if (mode == 0) {
                                // Keys come from the cache's local identity counter for
                                // ContactLinks. A 0 means none was issued, so no row is inserted
                                // and the result is false.
                                link.code = gpi.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("ContactLinks");
                                if (link.code != 0) {
                                    // New rows start with Status 0 and all three timestamps set to
                                    // now.
                                    stmt.executeUpdate("INSERT INTO Links" + 
                                    		" (Code, UserCode, ToUserCode, TableRef, TableRefCode, ToTableRef, ToTableRefCode, LinkType, Status, CreatedDate, LastModifiedDate,localLastModifiedDate) Values (" +
                                    						link.code + "," + link.userCode + "," +  link.toUserCode  + "," + link.tableRef + "," + link.tableRefCode + "," + link.toTableRef + ", " + link.toTableRefCode + "," + link.linkType +
                                    		", 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
                                }
                                res = link.code != 0;
                            }
                            else if (mode == 1) {
                                // Updates match on both code and user code, so a link owned by
                                // another user is left unchanged while the result is still true.
                                stmt.executeUpdate("UPDATE Links SET LinkType = " + link.linkType +
                                		", localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + 
                                		link.code + " AND UserCode = " + link.userCode);
                                res = true;
                            }
                            else if (mode == 2) {
                                // Deletion is soft: Status 128 hides the row from the link
                                // queries, which only read Status below 128.
                                stmt.executeUpdate("UPDATE Links SET Status = 128"
                                		+ ", localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + link.code + " AND UserCode = " + link.userCode);
                                res = true;
                            }
                            else if(mode == 3){
                                // remove all links between the two given records
                                stmt.executeUpdate("UPDATE Links SET " +
                                        "Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE " +
                                        "TableRef = " + link.tableRef +
                                        " AND ToTableRef = " + link.toTableRef +
                                        " AND UserCode = " + link.userCode +
                                    " AND  \t     TableRefCode = " + link.tableRefCode +
                                    " AND ToTableRefCode = " + link.toTableRefCode
                                );
                                res = true;
                            }
                            
                            // Runs after every branch, including a mode none of the branches
                            // handle, and stamps the ContactLinks table with the current time.
                            gpi.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactLinks",
                                    Calendar.getInstance().getTime());
                            
                        }
                        
                    }
                }
                catch (Throwable e) {
                    UVCLogger.logException(e, null, true);
                    ok = false;
                }
                if (conn != null) {
                    gpi.getLocalDatabaseManager().releaseConnection(conn, ok);
                }
            }
        }
        return res;
    }

    
    
    /**
     * bAdd chooses between insert (action 0) and update (action 1). An add stores the new key in
     * cat.code and succeeds only when that key is non-zero. With showWarningMessage false, the
     * remote procedure is told not to show its warning.
     */
    public static boolean saveCategory (final GlobalPoolInterface gpi, final CategoryData cat,
                                        final int userCode, boolean bAdd, final boolean showWarningMessage) {
        boolean res = false;
        if (!gpi.isWorkingOffline()) {
            final RemoteProcedureInterface rsi = gpi.getRemoteProcedure("GV_Category_450", 0x7/*7*/, null);
            if (!showWarningMessage) {
                rsi.setShowWarningMessage (false);
            }
            
            int p = 0;
            if (bAdd) {
                rsi.setParamValue(p++, (short) 0);
            }
            else {
                rsi.setParamValue(p++, (short) 1);
            }
            
            // Seven parameters in this order: action, code, user, view type ordinal, name from
            // cat.toString(), color converted by colorToString, and a trailing 0.
            rsi.setParamValue(p++, cat.code); //code
            rsi.setParamValue(p++, userCode);
            rsi.setParamValue(p++, (short)cat.viewType.ordinal());
            rsi.setParamValue(p++, cat.toString());
            rsi.setParamValue(p++, UserColorsAndSettingsData.colorToString (cat.color, null));
            rsi.setParamValue(p++, 0);

            if (bAdd) {
                cat.code = rsi.executeSqlWithPKey();
                res = cat.code != 0;
            }
            else if (rsi.executeSql(2) == 0) {
                res = true;
            }
            rsi.close();
            if (res) {
                markCategoryDirty(gpi, userCode);
            }
        }
        else {
            // The offline insert and update pass the name and color through toSqlLiteral and write
            // cat.viewType itself rather than its ordinal.
            if (gpi.isLocalCachingEnabled()) {
                boolean ok = true;
                Connection conn = gpi.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.addUpdateCategory");
                try (Statement stmt = conn.createStatement()) {
                    if (bAdd) {
                        // A zero local identity skips the insert and makes the result false, as in
                        // saveLink.
                        cat.code = gpi.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Category");
                        if (cat.code != 0) {
                            stmt.executeUpdate("INSERT INTO Category" +
                            		" (Code,UserCode, ViewType, Name, CategoryColor, Status, CreatedDate, LastModifiedDate, localLastModifiedDate) Values (" +
                                    cat.code + "," + userCode + "," + cat.viewType   + "," + toSqlLiteral (cat.toString(), false) +
                                    "," +toSqlLiteral (UserColorsAndSettingsData.colorToString (cat.color, null), false) + ",0,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)");
                        }
                        res = cat.code != 0;
                    }
                    else {
                        //bUpdate
                        stmt.executeUpdate("UPDATE Category SET Name = " + toSqlLiteral(cat.toString(), false) 
                                        + ", ViewType = " + cat.viewType + ", CategoryColor = " + toSqlLiteral (UserColorsAndSettingsData.colorToString (cat.color, null), false) +
                                        ", localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + cat.code 
                                        + " AND UserCode = " + userCode);
                        res = true;
                    }
                    
                    gpi.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Category",
                            Calendar.getInstance().getTime());
                } 
                catch (Throwable e) {
                    UVCLogger.logException(e, null, true);
                    ok = false;
                }
                if (conn != null) {
                    gpi.getLocalDatabaseManager().releaseConnection(conn, ok);
                }
            }
        }
        return res;
    }

    
    
    /**
     * Online, sends action 2 through the same seven-parameter procedure as saveCategory, with view
     * type 0 and a null color. Offline, it sets Status to 128, so the row drops out of the
     * category query. The cache is marked dirty only on remote success.
     */
    public static boolean deleteCategory (final GlobalPoolInterface gpi, final CategoryData cat,
                                        final int userCode, final boolean showWarningMessage) {
        boolean res = false;
        if (!gpi.isWorkingOffline()) {
            final RemoteProcedureInterface rsi = gpi.getRemoteProcedure("GV_Category_450", 0x7/*7*/, null);
            if (!showWarningMessage) {
                rsi.setShowWarningMessage (false);
            }
            
            int p = 0;
            rsi.setParamValue(p++, (short) 2);
            rsi.setParamValue(p++, cat.code); //code
            rsi.setParamValue(p++, userCode);
            rsi.setParamValue(p++, (short)0);
            rsi.setParamValue(p++, cat.toString());
            rsi.setParamValue(p++, (String)null);
            rsi.setParamValue(p++, 0);

            if (rsi.executeSql(2) == 0) {
                res = true;
            }
            rsi.close();
            if (res) {
                markCategoryDirty(gpi, userCode);
            }
        }
        else {
            if (gpi.isLocalCachingEnabled()) {
                boolean ok = true;
                Connection conn = gpi.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.deleteCategory");
                try (Statement stmt = conn.createStatement()) {
                    stmt.executeUpdate("UPDATE Category SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " +
                            cat.code + " AND UserCode = " + userCode);
                    res = true;
                    
                    gpi.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Category",
                            Calendar.getInstance().getTime());
                } 
                catch (Throwable e) {
                    UVCLogger.logException(e, null, true);
                    ok = false;
                }
                if (conn != null) {
                    gpi.getLocalDatabaseManager().releaseConnection(conn, ok);
                }
            }
        }
        return res;
    }
    
    
	/**
	 * Works like saveCategory with six remote parameters: action, code, user, a 0 view type, the
	 * name and a trailing 0. Unlike saveCategory, the online add also goes through executeSql, so
	 * type.code is not assigned from the server; only the offline add sets it from the local
	 * NoteTypes identity.
	 */
	public static boolean saveNoteType (final GlobalPoolInterface gpi, final NoteTypeData type,
                                        final int userCode, boolean bAdd, final boolean showWarningMessage) {
        boolean res = false;
        if (!gpi.isWorkingOffline()) {
            final RemoteProcedureInterface rsi = 
                gpi.getRemoteProcedure("GV_NoteTypes_790", 0x6/*6*/, null);
            if (!showWarningMessage) {
                rsi.setShowWarningMessage (false);
            }
            
            int p = 0;
            if (bAdd) {
                rsi.setParamValue(p++, (short) 0);
            }
            else {
                rsi.setParamValue(p++, (short) 1);
            }
            
            rsi.setParamValue(p++, type.code);
            rsi.setParamValue(p++, userCode);
            rsi.setParamValue(p++, (short)0);
            rsi.setParamValue(p++, type.toString());
            rsi.setParamValue(p++, (short) 0);

            if (rsi.executeSql(2) == 0) {
                res = true;
            }
            rsi.close();
            if (res) {
                markNoteTypesDirty(gpi, userCode);
            }
        }
        else {
            if (gpi.isLocalCachingEnabled()) {
                boolean ok = true;
                Connection conn = gpi.getLocalDatabaseManager().getPooledConnection(null, "NoteDb.addUpdateNoteType");
                try (Statement stmt = conn.createStatement()) {
                    if (bAdd) {
                        type.code = gpi.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("NoteTypes");
                        if (type.code != 0) {
                            // Local note types are always inserted with ViewType 0; the update
                            // changes only the name.
                            stmt.executeUpdate("INSERT INTO NoteTypes" +
                            		" (Code,UserCode, ViewType, Name, Status, CreatedDate, LastModifiedDate, localLastModifiedDate) " +
                            		"VALUES(" + type.code + "," + userCode + ",0" + "," + toSqlLiteral(type.toString(), false) +
                            		",0,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)");
                        }
                        res = type.code != 0;
                    }
                    else {
                        //bUpdate
                        stmt.executeUpdate("UPDATE NoteTypes SET Name = " 
                                        + toSqlLiteral(type.toString(), false) + ", localLastModifiedDate = CURRENT_TIMESTAMP WHERE " 
                                        + "Code = " + type.code + 
                                        " AND UserCode = " + userCode);
                        res = true;
                    }
                    gpi.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("NoteTypes",
                            Calendar.getInstance().getTime());
                } 
                catch (Throwable e) {
                    UVCLogger.logException(e, null, true);
                    ok = false;
                }
                if (conn != null) {
                    gpi.getLocalDatabaseManager().releaseConnection(conn, ok);
                }
            }
        }
        return res;
    }
    
    
	
	/**
	 * Online, sends action 2 with the same parameter layout as saveNoteType. Offline, it
	 * soft-deletes by setting Status to 128 for the matching code and user.
	 */
	public static boolean deleteNoteType (final GlobalPoolInterface gpi, final NoteTypeData type,
                                        final int userCode, final boolean showWarningMessage) {
		boolean res = false;
        if (!gpi.isWorkingOffline()) {
            final RemoteProcedureInterface rsi = 
                gpi.getRemoteProcedure("GV_NoteTypes_790", 0x6/*6*/, null);
            if (!showWarningMessage) {
                rsi.setShowWarningMessage (false);
            }
            int p = 0;
            rsi.setParamValue(p++, (short) 2);
            rsi.setParamValue(p++, type.code);
            rsi.setParamValue(p++, userCode);
            rsi.setParamValue(p++, (short)0);
            rsi.setParamValue(p++, type.toString());
            rsi.setParamValue(p++, (short) 0);

            if (rsi.executeSql(2) == 0) {
                res = true;
            }
            rsi.close();
            
            if (res) {
                markNoteTypesDirty(gpi, userCode);
            }
        }
        else {
            if (gpi.isLocalCachingEnabled()) {
                boolean ok = true;
                Connection conn = gpi.getLocalDatabaseManager().getPooledConnection(null, "NoteDb.deleteNoteType");
                try (Statement stmt = conn.createStatement()) {
                    stmt.executeUpdate("UPDATE NoteTypes SET Status = 128" +
                    		", localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + type.code + 
                    		" AND UserCode = " + userCode);
                    res = true;
                    
                    gpi.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("NoteTypes",
                            Calendar.getInstance().getTime());
                } 
                catch (Throwable e) {
                    UVCLogger.logException(e, null, true);
                    ok = false;
                }
                if (conn != null) {
                    gpi.getLocalDatabaseManager().releaseConnection(conn, ok);
                }
            }
        }
        return res;
    }
	
	

	/**
	 * Works only online and returns false offline. It first reads the profile's items for
	 * ServiceCodeFrom and ProfileName, collecting item codes and a day offset for each. It then
	 * saves the mapping with both lists as comma-joined strings. As a side effect, it adds every
	 * referenced attachment code to the caller's AttachmentsToMap list, without duplicates.
	 */
	public static boolean saveServiceProfileMapping(final GlobalPoolInterface gpi,
		boolean isActive,
		String ProfileName,
		int Target,
		int DetailType,
		int ServiceCode,
		int ServiceCodeFrom,

			Date ServiceProfileMappingStartDate,
		int ProfileInterval,
		int ProfileIntervalCount,
		String ProfileUserField1,
		String ProfileUserField2,
		ArrayList AttachmentsToMap,
		boolean showWarningMessages
	)
{
    boolean res = false;
	if (gpi.isWorkingOffline())
		return false;

	//gather info for new dates calculation
    final RemoteProcedureInterface itemsRsi = 
    		gpi.getRemoteProcedure("GV_SelectServiceProfileItems_790", 2, null);
    itemsRsi.setParamValue(0, ServiceCodeFrom);
    itemsRsi.setParamValue(1, ProfileName);
    
    int cnt = 0;
    final StringBuilder sbServiceProfileItems = new StringBuilder();
    final StringBuilder sbServiceProfileDayDifferences = new StringBuilder();
    // If the item query fails, no items are collected and the save still runs with two empty
    // lists.
    if (itemsRsi.executeQuery(false) == 0) {
        while (itemsRsi.moveNext()) {
        	try {
        		RepeatRule rrule = new RepeatRule();
        		
    	    	// Columns read by position: 0 item code, 8 frequency unit, 9 frequency count, 12
    	    	// comma list of mapped codes, 14 to 17 repeat rule, 28 last creation date, 29
    	    	// source code.
    	    	int code = itemsRsi.getLong(0);
    	    	short ServiceProfileItemsFrequency = itemsRsi.getShort(8);
    	    	int ServiceProfileItemsFrequencyCount = itemsRsi.getLong(9);
    	    	String ItemMappings = itemsRsi.getString(12);
    	    	

    	    	rrule.repeatType = itemsRsi.getShort(14);
    	    	rrule.repeatParam1 = itemsRsi.getShort(15);
    	    	rrule.repeatParam2 = itemsRsi.getShort(16);
    	    	rrule.repeatParam3 = itemsRsi.getShort(17);
    	    	

    	    	itemsRsi.getDate(22);

    	    	
    	    	Date LastCreated = itemsRsi.getDate(28);
    	    	
    	    	int AppCodeFrom = itemsRsi.getLong(29);
    	    	// A source code of 0 falls back to ServiceCode, so each row contributes at least
    	    	// one code to AttachmentsToMap.
    	    	if (AppCodeFrom == 0)
    	    		AppCodeFrom = ServiceCode;
    	    	
    	    	if (!AttachmentsToMap.contains(AppCodeFrom))
    	    		AttachmentsToMap.add(AppCodeFrom);

    	    	String[] Attachments = StringUtils.split(ItemMappings, ',');
    	    	int AppCodeTo;

    	    	// Entries that parse to 0, including text that is not a number, are skipped; codes
    	    	// already present are not added again.
    	    	for (String AppCodeStr : Attachments) {
    	    		AppCodeTo = NumberUtils.parseInt(AppCodeStr, 0);
    	    		if (AppCodeTo != 0 && !AttachmentsToMap.contains(AppCodeTo ))
    	    			AttachmentsToMap.add( AppCodeTo);
    	    	}

        		Date theTime = Calendar.getInstance().getTime();

        		// Counting starts from the item's last creation date, or from the mapping start
        		// date when the item was never created.
        		Date start = LastCreated != null
        			? 
        				LastCreated
    	    			:
    	    			ServiceProfileMappingStartDate;

        		
				// always advance at least once; repeat while still in the past for repeating rules
				do {
					// The rule is advanced at least once. A repeating rule keeps advancing until
					// the date is no longer before now, while repeatType 0 stops after one step.
					start = rrule.nextOccurrence(start);
				} while ((start).before(theTime) && 0 != rrule.repeatType);

				GregorianCalendar nextCreation = new GregorianCalendar();
             	
				nextCreation.setTime(start);
				// Frequency 0 adds the count in days and 1 adds it in months; any other unit
				// leaves the next occurrence unchanged.
				if (ServiceProfileItemsFrequency == 0)// day
    	    	{
					nextCreation.add(Calendar.DATE, ServiceProfileItemsFrequencyCount);
    	    	}
				else if (ServiceProfileItemsFrequency == 1)// month
    	    	{
					nextCreation.add(Calendar.MONTH, ServiceProfileItemsFrequencyCount);
    	    	}
    	    	
				// The offset is measured from the same base date used to start counting, not from
				// now.
				int diffDays = TimeSpan.getDaysBetween
					(
    	    			(LastCreated != null
    	    				? 
    	    				LastCreated
    	    				:
    	    				ServiceProfileMappingStartDate), nextCreation.getTime());
				
				// Both lists get a separator before every entry but the first, and an item is
				// appended to both at once, so they stay in step. For example, items 11 and 12
				// with offsets 36 and 7 give "11,12" and "36,7". A row that throws is logged and
				// left out of both lists, though codes it already added to AttachmentsToMap
				// remain.
				if (cnt++ > 0)
    	    	{
                	sbServiceProfileItems.append(',');
                	sbServiceProfileDayDifferences.append(',');
    	    	}
            	sbServiceProfileItems.append(code);
    	    	
            	sbServiceProfileDayDifferences.append(diffDays);
			}
			catch (Throwable ex) {
    	    	UVCLogger.logException(ex, "GV_SelectServiceProfileItems_790: " + ex, false);

			}
        }
    }
    itemsRsi.close();
	
    // SAVE
	final RemoteProcedureInterface rsi = 
	    	gpi.getRemoteProcedure("GV_ServiceProfileMapping_820", 13, null);
    
	if (!showWarningMessages) {
        rsi.setShowWarningMessage (false);
    }
	
    // Thirteen parameters in a fixed order: active flag as 1 or 0, target, detail type, source
    // service, start date, interval and count, the two user fields, item codes, day offsets,
    // service code and profile name.
    rsi.setParamValue(0, isActive ? (short) 1 : (short) 0);
    rsi.setParamValue(1, (short) Target);
    rsi.setParamValue(2, DetailType);
    
    rsi.setParamValue(3, ServiceCodeFrom);
    
    rsi.setParamValue(4, ServiceProfileMappingStartDate, false);
    rsi.setParamValue(5, (short) ProfileInterval);
    rsi.setParamValue(6, ProfileIntervalCount);
    
    rsi.setParamValue(7, ProfileUserField1);
    rsi.setParamValue(8, ProfileUserField2);
    
    rsi.setParamValue(9, sbServiceProfileItems.toString());
    
    rsi.setParamValue(10, sbServiceProfileDayDifferences.toString());
    
    
    rsi.setParamValue(11, ServiceCode);
    
    rsi.setParamValue(12, ProfileName);
    
    
    // Success means executeSql(2) returned 0; the procedure is closed either way.
    if (rsi.executeSql(2) == 0) {
        res = true;
    }
    rsi.close();
    return res;

}
	
	
}
