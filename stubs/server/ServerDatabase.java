package server;

import app.chat.ByteCodec;
import app.chat.MessageConnection;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import resources.Messages;

/**
 * Stand-in for the program's server: its data. An embedded H2 database in its own folder holds
 * the accounts and the user data in the client's own tables (the CREATE scripts of the sync tables,
 * app.sync.tables.TaskTableList), and the remote procedures as SQL in the table StandInProcedures
 * (seeded from {@link Procedures}). A procedure's SQL refers to the call's parameters as ?1, ?2, ...
 * (in the order the client sets them) and to the signed-in user as @USERCODE; statements ending
 * in ";" and a line break run in turn, and the last one's rows are the answer.
 */
public class ServerDatabase {
	private static final String PROCEDURE_TABLE = "StandInProcedures";
	private static final int FIRST_USER_CODE = 1000;

	private final File dir;
	private final Connection db;
	private final Map<Integer, List<ClientSession.PendingMessage>> pending = new HashMap<Integer, List<ClientSession.PendingMessage>>();
	private final SecureRandom random = new SecureRandom();
	/** Told the user codes whose chat contacts changed (StandInServer tells their clients to reload). */
	java.util.function.IntConsumer contactsChanged = code -> {
	};

	/** One account row of the Users table. */
	static final class Account {
		final int code;
		final String passwordHash;
		final String handle;

		Account(int code, String passwordHash, String handle) {
			this.code = code;
			this.passwordHash = passwordHash;
			this.handle = handle;
		}
	}

	/** The answer to a command: result code (0 = OK), text, and the rows encoded for the wire. */
	public static final class Result {
		public final int code;
		public final String text;
		public final int columns;
		public final int rowCount;
		public final byte[] rows;

		Result(int code, String text, int columns, int rowCount, byte[] rows) {
			this.code = code;
			this.text = text;
			this.columns = columns;
			this.rowCount = rowCount;
			this.rows = rows;
		}

		static Result error(int code, String text) {
			return new Result(code, text, 0, 0, new byte[0]);
		}

		static Result ok() {
			return new Result(0, "", 0, 0, new byte[0]);
		}
	}

	public ServerDatabase(File dir) throws SQLException {
		this.dir = dir;
		dir.mkdirs();
		db = DriverManager.getConnection("jdbc:h2:" + new File(dir, "standin").getAbsolutePath(), "sa", "");
		if (!tableExists("USERS"))
			createSchema();
	}

	private boolean tableExists(String name) throws SQLException {
		try (ResultSet rs = db.getMetaData().getTables(null, "PUBLIC", name, null)) {
			return rs.next();
		}
	}

	/** The client's tables (from its sync-table scripts), then the stand-in's own tables. */
	private void createSchema() throws SQLException {
		Object[] tables;
		// The tables' display names are looked up through the resource registry, as at the client's start.
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
		try {
			tables = (Object[]) Class.forName("app.sync.tables.TaskTableList").getMethod("allTables").invoke(null);
			// and FileAttachmentTransferDetails, which the list leaves out (GV_FileAttachmentTransferDetails_370 stores into it)
			java.lang.reflect.Constructor<?> transfers = Class.forName("sync.tables.notes.FileAttachmentTransferSync").getDeclaredConstructor();
			transfers.setAccessible(true);
			tables = java.util.Arrays.copyOf(tables, tables.length + 1);
			tables[tables.length - 1] = transfers.newInstance();
		} catch (Exception e) {
			throw new SQLException("The client's table classes (app.sync.tables.TaskTableList) are not available: " + e, e);
		}
		try (Statement stmt = db.createStatement()) {
			for (Object table : tables) {
				String[] scripts;
				try {
					scripts = (String[]) table.getClass().getMethod("getScripts").invoke(table);
				} catch (Exception e) {
					throw new SQLException("getScripts: " + e, e);
				}
				for (String sql : scripts)
					stmt.execute(sql);
			}
			// The client keys a UserModules row by module (Code) and user; on the server every user has one per module.
			stmt.execute("ALTER TABLE UserModules DROP PRIMARY KEY");
			stmt.execute("ALTER TABLE UserModules ADD PRIMARY KEY (Code, UserCode)");
			// A module's attachment table (ContactFileAttachments, ...) is the server's FileAttachments rows of its table
			// ref, where GV_FileAttachments_550 stores them.
			for (int ref : new int[] {0, 1, 2, 3, 5, 100}) {
				String name = attachmentTableName(ref);
				if (name != null && !"FileAttachments".equals(name)) {
					stmt.execute("DROP TABLE " + name);
					stmt.execute("CREATE VIEW " + name + " AS SELECT * FROM FileAttachments WHERE TableRef = " + ref);
				}
			}
			stmt.execute("CREATE TABLE " + PROCEDURE_TABLE + " (Name varchar(200) NOT NULL PRIMARY KEY, SqlText CLOB NOT NULL)");
			stmt.execute("CREATE TABLE StandInUserThemes (UserCode int NOT NULL, FilePath varchar(2000) NOT NULL, ThemeType smallint DEFAULT 0 NOT NULL)");
			stmt.execute("CREATE TABLE StandInPolls (PollID int NOT NULL PRIMARY KEY, Subject varchar(255), PollDate TIMESTAMP,"
					+ " DestinationCode int DEFAULT 0 NOT NULL, SenderCode int DEFAULT 0 NOT NULL, SenderName varchar(255),"
					+ " ClassCode int DEFAULT 0 NOT NULL, Url varchar(2000), PollClassName varchar(255), MinVersion smallint DEFAULT 0 NOT NULL,"
					+ " MaxVersion smallint DEFAULT 0 NOT NULL, ReadFlag boolean DEFAULT FALSE NOT NULL, Language smallint DEFAULT 0 NOT NULL)");
			stmt.execute("CREATE TABLE StandInUserAppSettings (UserCode int NOT NULL, FileName varchar(255) NOT NULL,"
					+ " SubKey varchar(255) NOT NULL, SettingsText CLOB, PRIMARY KEY (UserCode, FileName, SubKey))");
			stmt.execute("CREATE TABLE StandInTableLastSync (UserCode int NOT NULL, MachineCode int NOT NULL, TableName varchar(255) NOT NULL,"
					+ " DataUserCode int NOT NULL, LastSyncDateStamp TIMESTAMP, LastSyncLastModifiedDate TIMESTAMP,"
					+ " PRIMARY KEY (UserCode, MachineCode, TableName, DataUserCode))");
			stmt.execute("CREATE TABLE StandInTableLastSyncOverride (TableName varchar(255) NOT NULL, UserCode int NOT NULL,"
					+ " LastSyncDateStamp TIMESTAMP, LastSyncLastModifiedDate TIMESTAMP)");
			// A free account's limits: items of each licence type (0 = all types together), and of the file store
			// (licence type 100) the quota, the size of one file and of one type-100 file, in MB.
			stmt.execute("CREATE TABLE StandInAccountLimits (LicenseType smallint NOT NULL PRIMARY KEY, ItemLimit int NOT NULL,"
					+ " FileLimitMB int DEFAULT 0 NOT NULL, LargeFileLimitMB int DEFAULT 0 NOT NULL)");
			stmt.execute("INSERT INTO StandInAccountLimits (LicenseType, ItemLimit) VALUES (0, 5000), (1, 1000), (2, 1000), (4, 1000),"
					+ " (6, 1000), (8, 1000), (9, 1000), (10, 1000), (15, 100)");
			stmt.execute("INSERT INTO StandInAccountLimits VALUES (100, 100, 10, 10)");
			// "Tell a friend" invitations to an e-mail no account has yet: the inviter and the address
			stmt.execute("CREATE TABLE StandInInvitations (UserCode int NOT NULL, Email varchar(255) NOT NULL)");
		}
		for (Object table : tables) {
			defineDownloadProcedure(table);
			defineUploadProcedure(table);
		}
		for (String[] p : Procedures.all())
			defineProcedure(p[0], p[1]);
	}

	/**
	 * The download procedure of a client table (GV_UVCSyncSelect...): parameters (short 0, user,
	 * last sync, last modified); the rows carry the table's fields in the order the client's
	 * SyncDatabaseObject reads them, LastUpdateServerID (field 3) being the sync-date slot, 1 =
	 * last modified. Rows are the user's own (UserCode, Code for Users, TableRefCode for Contact, their e-mail account's), changed after the
	 * last-modified date (the client sends the epoch when it has none).
	 */
	private void defineDownloadProcedure(Object table) throws SQLException {
		String name;
		String tableName;
		String[] fields;
		try {
			name = (String) table.getClass().getMethod("getDownloadProcedureName").invoke(table);
			tableName = (String) table.getClass().getMethod("getTableName").invoke(table);
			fields = (String[]) table.getClass().getMethod("getFieldNames").invoke(table);
		} catch (Exception e) {
			throw new SQLException("sync table: " + e, e);
		}
		if (name == null || fields == null)
			return;
		List<String> columns = new ArrayList<String>();
		try (ResultSet rs = db.getMetaData().getColumns(null, "PUBLIC", tableName.toUpperCase(), null)) {
			while (rs.next())
				columns.add(rs.getString("COLUMN_NAME").toUpperCase());
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				sql.append(", ");
			if (i == 3)
				sql.append("CAST(1 AS SMALLINT)");
			else if (columns.contains(fields[i].toUpperCase()))
				sql.append(tableName).append('.').append(fields[i]);
			else
				sql.append("NULL");
		}
		sql.append(" FROM ").append(tableName).append(columns.contains("LASTMODIFIEDDATE")
				? " WHERE (LastModifiedDate IS NULL OR LastModifiedDate > ?4)" : " WHERE 1 = 1");
		if (columns.contains("USERCODE"))
			sql.append(" AND UserCode = ?2");
		else if ("Users".equalsIgnoreCase(tableName))
			sql.append(" AND Code = ?2");
		else if ("Contact".equalsIgnoreCase(tableName))
			sql.append(" AND TableRefCode = ?2"); // the owner, as the client's ContactQuery/FollowUpQuery read it
		else if (columns.contains("EMAILACCOUNTCODE"))
			sql.append(" AND EmailAccountCode IN (SELECT Code FROM User_EmailAccounts WHERE UserCode = ?2)");
		if (columns.contains("LASTMODIFIEDDATE"))
			sql.append(" ORDER BY LastModifiedDate");
		defineProcedure(name, sql.toString());
	}

	/** The client's attachment table of a table ref (FileAttachmentsDb.getTableName), or null when it is not built. */
	private static String attachmentTableName(int tableRef) {
		try {
			return (String) Class.forName("app.attachments.FileAttachmentsDb").getMethod("getTableName", int.class).invoke(null, tableRef);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The upload procedure of a client table (GV_Contact_450, ...): the client sends an action (0 =
	 * new row, answered with the server's code for it; 1 = changed row) and the columns of the
	 * table's local-changes query after its first (LastModifiedDate), as SyncDatabaseObject
	 * .processRow does. Stored as "UPLOAD table column,column,... [joined=key,...]" and run by
	 * {@link #upload}: a constant in the query ('', NULL, 1) holds a place that is not stored ("-"),
	 * and a column of a table the query joins on the row's code ("LEFT JOIN T ON table.Code =
	 * T.key") is stored in that table ("T.column"). Tables whose query selects anything else get no
	 * upload procedure.
	 */
	private void defineUploadProcedure(Object table) throws SQLException {
		String name;
		String tableName;
		String query;
		try {
			name = (String) table.getClass().getMethod("getUploadProcedureName").invoke(table);
			tableName = (String) table.getClass().getMethod("getTableName").invoke(table);
			query = (String) table.getClass().getMethod("getLocalChangesQuery").invoke(table);
		} catch (Exception e) {
			throw new SQLException("sync table: " + e, e);
		}
		if (name == null || query == null)
			return;
		// Several tables share GV_FileAttachments_550: it stores into the table it is named after.
		if (!name.contains("_" + tableName + "_") && procedureExists(name))
			return;
		String upper = query.toUpperCase();
		int from = upper.indexOf(" FROM ");
		if (!upper.startsWith("SELECT ") || from == -1)
			return;
		Map<String, String> joins = new HashMap<String, String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("JOIN (\\w+) ON " + tableName.toUpperCase() + "\\.CODE = \\1\\.(\\w+)").matcher(upper);
		while (m.find())
			joins.put(m.group(1), m.group(2));
		String[] selected = query.substring(7, from).split(",");
		StringBuilder sql = new StringBuilder("UPLOAD ").append(tableName).append(' ');
		for (int i = 1; i < selected.length; i++) {
			String column = selected[i].trim();
			String owner = tableName;
			if (column.matches("(?i)'[^']*'|NULL|-?\\d+")) {
				sql.append(i > 1 ? ",-" : "-");
				continue;
			}
			int dot = column.indexOf('.');
			if (dot != -1) {
				owner = column.substring(0, dot);
				column = column.substring(dot + 1);
			}
			boolean joined = !owner.equalsIgnoreCase(tableName);
			if (joined && !joins.containsKey(owner.toUpperCase()) || !columnsOf(owner).contains(column.toUpperCase()))
				return;
			sql.append(i > 1 ? "," : "").append(joined ? owner + "." + column : column);
		}
		if (!selected[1].trim().toUpperCase().endsWith("CODE"))
			return;
		String separator = " ";
		for (Map.Entry<String, String> join : joins.entrySet()) {
			sql.append(separator).append(join.getKey()).append('=').append(join.getValue());
			separator = ",";
		}
		defineProcedure(name, sql.toString());
	}

	private boolean procedureExists(String name) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement("SELECT 1 FROM " + PROCEDURE_TABLE + " WHERE Name = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	private List<String> columnsOf(String table) throws SQLException {
		List<String> columns = new ArrayList<String>();
		try (ResultSet rs = db.getMetaData().getColumns(null, "PUBLIC", table.toUpperCase(), null)) {
			while (rs.next())
				columns.add(rs.getString("COLUMN_NAME").toUpperCase());
		}
		return columns;
	}

	/**
	 * Runs an upload procedure: inserts a new row under a new code, or updates the row; the columns
	 * of joined tables go to their row for this code (made when missing).
	 */
	private Result upload(String definition, Object[] values) throws SQLException {
		String[] parts = definition.split(" ");
		String table = parts[1];
		String[] columns = parts[2].split(",");
		if (values.length < columns.length + 1)
			return Result.error(1, "Upload to " + table + " needs " + (columns.length + 1) + " parameters");
		int action = ((Number) values[0]).intValue();
		// Action 2 of FileAttachmentQuery.saveAttachment (FileAttachmentsDb: a removed file) marks the row deleted.
		if ("FileAttachments".equals(table) && action == 2) {
			try (PreparedStatement ps = db.prepareStatement("UPDATE FileAttachments SET Status = 128, LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ?")) {
				ps.setObject(1, values[1]);
				ps.executeUpdate();
			}
			return Result.ok();
		}
		// FileAttachmentQuery.saveLocalFileLink sends code 0: as the client's own FileAttachmentsDb.saveLocalFileLink, a
		// link of a file, user and local machine that has one updates that row
		if ("FileAttachmentLocalFileLinks".equals(table) && action == 0)
			try (PreparedStatement ps = db.prepareStatement("SELECT Code FROM FileAttachmentLocalFileLinks WHERE UserCode = ?"
					+ " AND FileAttachmentCode = ? AND LocalMachineCode = ?")) {
				for (int i = 1; i <= 3; i++)
					ps.setObject(i, values[i + 1]);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next())
						values[1] = rs.getInt(1);
				}
			}
		// A save of a row the server has (UserPreferencesQuery sends its settings row with 0) updates it.
		if (action == 0 && values[1] instanceof Number && ((Number) values[1]).intValue() >= 0) {
			try (PreparedStatement ps = db.prepareStatement("SELECT 1 FROM " + table + " WHERE " + columns[0] + " = ?")) {
				ps.setInt(1, ((Number) values[1]).intValue());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next())
						action = 1;
				}
			}
		}
		int code = action == 0 ? nextCode(table, columns[0], 1) : ((Number) values[1]).intValue();
		List<Integer> own = new ArrayList<Integer>();
		for (int i = 1; i < columns.length; i++)
			if (!columns[i].equals("-") && columns[i].indexOf('.') == -1)
				own.add(i);
		boolean dated = columnsOf(table).contains("LASTMODIFIEDDATE");
		// ParentUserCode (the owner of the client's copy), which the upload does not send, is the row's user
		int user = java.util.Arrays.asList(columns).indexOf("UserCode");
		boolean parent = action == 0 && user > 0 && columnsOf(table).contains("PARENTUSERCODE") && !java.util.Arrays.asList(columns).contains("ParentUserCode");
		StringBuilder sql = new StringBuilder();
		if (action == 0) {
			sql.append("INSERT INTO ").append(table).append(" (").append(columns[0]);
			for (int i : own)
				sql.append(", ").append(columns[i]);
			if (parent)
				sql.append(", ParentUserCode");
			sql.append(dated ? ", LastModifiedDate) VALUES (?" : ") VALUES (?");
			for (int i = 0; i < own.size() + (parent ? 1 : 0); i++)
				sql.append(", ?");
			sql.append(dated ? ", CURRENT_TIMESTAMP)" : ")");
		} else {
			sql.append("UPDATE ").append(table).append(" SET ").append(columns[0]).append(" = ").append(columns[0]);
			if (dated)
				sql.append(", LastModifiedDate = CURRENT_TIMESTAMP");
			for (int i : own)
				sql.append(", ").append(columns[i]).append(" = ?");
			sql.append(" WHERE ").append(columns[0]).append(" = ?");
		}
		try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
			int n = 1;
			if (action == 0)
				ps.setInt(n++, code);
			for (int i : own)
				ps.setObject(n++, values[i + 1]);
			if (parent)
				ps.setObject(n++, values[user + 1]);
			if (action != 0)
				ps.setInt(n, code);
			if (ps.executeUpdate() != 1)
				return Result.error(1, "No row " + code + " in " + table);
		}
		if (parts.length > 3)
			for (String join : parts[3].split(",")) {
				String joined = join.substring(0, join.indexOf('='));
				StringBuilder merge = new StringBuilder("MERGE INTO ").append(joined).append(" (").append(join.substring(joined.length() + 1));
				List<Integer> its = new ArrayList<Integer>();
				boolean any = false;
				for (int i = 1; i < columns.length; i++)
					if (columns[i].toUpperCase().startsWith(joined + ".")) {
						its.add(i);
						any |= values[i + 1] != null;
					}
				if (!any)
					continue; // the client has no row of that table for this one
				for (int i : its)
					merge.append(", ").append(columns[i].substring(joined.length() + 1));
				boolean joinedDated = columnsOf(joined).contains("LASTMODIFIEDDATE");
				merge.append(joinedDated ? ", LastModifiedDate) KEY (" : ") KEY (").append(join.substring(joined.length() + 1)).append(") VALUES (?");
				for (int i = 0; i < its.size(); i++)
					merge.append(", ?");
				merge.append(joinedDated ? ", CURRENT_TIMESTAMP)" : ")");
				try (PreparedStatement ps = db.prepareStatement(merge.toString())) {
					ps.setInt(1, code);
					for (int i = 0; i < its.size(); i++)
						ps.setObject(i + 2, values[its.get(i) + 1]);
					ps.executeUpdate();
				}
			}
		if (action != 0)
			return Result.ok();
		try (Statement stmt = db.createStatement(); ResultSet rs = stmt.executeQuery("SELECT CAST(" + code + " AS INT)")) {
			return encodeRows(rs);
		}
	}

	/** Adds or replaces a remote procedure. */
	public synchronized void defineProcedure(String name, String sql) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement("MERGE INTO " + PROCEDURE_TABLE + " (Name, SqlText) KEY (Name) VALUES (?, ?)")) {
			ps.setString(1, name);
			ps.setString(2, sql);
			ps.executeUpdate();
		}
	}

	/** Runs SQL against the stand-in's database (tests and tools). */
	public synchronized void execute(String sql) throws SQLException {
		try (Statement stmt = db.createStatement()) {
			stmt.execute(sql);
		}
	}

	public synchronized void close() {
		try {
			db.close();
		} catch (SQLException e) {
		}
	}

	/** The hash the client sends at sign-in: md5 of the UTF-8 password masked with its key. */
	static String hashPassword(String password) {
		try {
			return StringUtils.md5Hex(password.getBytes("UTF-8"), MessageConnection.getCipherKey());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized Account findAccount(String loginName) {
		try (PreparedStatement ps = db.prepareStatement("SELECT Code, UserPassword, Handle FROM Users WHERE UPPER(UserID) = UPPER(?)")) {
			ps.setString(1, loginName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new Account(rs.getInt(1), rs.getString(2), rs.getString(3)) : null;
			}
		} catch (SQLException e) {
			log("findAccount: " + e);
			return null;
		}
	}

	synchronized void recordLogon(int userCode) {
		try (PreparedStatement ps = db.prepareStatement("UPDATE Users SET LastLogonDate = CURRENT_TIMESTAMP, LastLogonRetries = 0 WHERE Code = ?")) {
			ps.setInt(1, userCode);
			ps.executeUpdate();
			addChatContacts(userCode, userCode); // an account made before the stand-in kept the user's own row
		} catch (SQLException e) {
			log("recordLogon: " + e);
		}
	}

	/**
	 * Registration (command 1027). The text is the form NewUserPanel builds, one field per line:
	 * V1, 0, user name, password, password again, secret question, answer, email, first name, last
	 * name, ... Refusals come back as "code-text" lines (8 = user name taken). The account is a free
	 * account: no work-group rows, no licence ids.
	 */
	public synchronized Result register(String text) {
		String[] f = text.split("\r", -1);
		if (f.length < 10 || !"V1".equals(f[0]))
			return Result.error(1, "1-Malformed registration request");
		String userName = f[2].trim();
		String password = f[3];
		if (userName.length() < 5 || password.length() < 5)
			return Result.error(1, "2-User name and password need at least 5 characters");
		if (!password.equals(f[4]))
			return Result.error(1, "3-The passwords do not match");
		if (findAccount(userName) != null)
			return Result.error(1, "8-User name exists");
		try {
			db.setAutoCommit(false);
			int code = nextCode("Users", FIRST_USER_CODE);
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO Users (Code, UserID, UserPassword, AccessLevel, CreatedDate,"
					+ " TotalLogonRetries, LastLogonRetries, BitFlags, UserStatus, Version, ForcePasswordChangePeriod, Handle, SyncEnabled,"
					+ " NumVideo, NumAudio, BroadcastPublicFlag, BroadcastAttendeeFlag, AlertAddress, AlertFlags, LastPasswordChangeDate)"
					+ " VALUES (?, ?, ?, 0, CURRENT_TIMESTAMP, 0, 0, 0, 0, 0, 0, ?, 0, 0, 0, 0, 0, ?, 0, CURRENT_TIMESTAMP)")) {
				ps.setInt(1, code);
				ps.setString(2, userName);
				ps.setString(3, hashPassword(password));
				ps.setString(4, userName);
				ps.setString(5, f[7]);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO UserContact (Code, TableRef, TableRefCode, RecordType, Name, SurName,"
					+ " CreatedDate, LastModifiedDate) VALUES (?, 1, ?, 0, ?, ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)")) {
				ps.setInt(1, nextCode("UserContact", 1));
				ps.setInt(2, code);
				ps.setString(3, f[8]);
				ps.setString(4, f[9]);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO UserSettings (UserCode, LastModifiedDate)"
					+ " VALUES (?, CURRENT_TIMESTAMP)")) {
				ps.setInt(1, code);
				ps.executeUpdate();
			}
			List<Integer> inviters = new ArrayList<Integer>();
			try (PreparedStatement ps = db.prepareStatement("SELECT DISTINCT UserCode FROM StandInInvitations WHERE UPPER(Email) = UPPER(?)")) {
				ps.setString(1, f[7].trim());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						inviters.add(rs.getInt(1));
				}
			}
			for (int inviter : inviters)
				addChatContacts(inviter, code);
			addChatContacts(code, code); // the user's own row, which the folder query (GV_SelectGroups_550) joins
			try (PreparedStatement ps = db.prepareStatement("DELETE FROM StandInInvitations WHERE UPPER(Email) = UPPER(?)")) {
				ps.setString(1, f[7].trim());
				ps.executeUpdate();
			}
			db.commit();
			for (int inviter : inviters)
				contactsChanged.accept(inviter);
			return Result.ok();
		} catch (SQLException e) {
			rollback();
			log("register: " + e);
			return Result.error(1, "1-" + e.getMessage());
		} finally {
			autoCommit();
		}
	}

	private int nextCode(String table, int first) throws SQLException {
		return nextCode(table, "Code", first);
	}

	private int nextCode(String table, String column, int first) throws SQLException {
		try (Statement stmt = db.createStatement(); ResultSet rs = stmt.executeQuery("SELECT MAX(" + column + ") FROM " + table)) {
			rs.next();
			return Math.max(rs.getInt(1) + 1, first);
		}
	}

	/** Command 1024: the text is the new password. */
	public synchronized Result changePassword(int userCode, String password) {
		if (password == null || password.length() < 5)
			return Result.error(1, "The password needs at least 5 characters");
		try (PreparedStatement ps = db.prepareStatement("UPDATE Users SET UserPassword = ?, LastPasswordChangeDate = CURRENT_TIMESTAMP WHERE Code = ?")) {
			ps.setString(1, hashPassword(password));
			ps.setInt(2, userCode);
			return ps.executeUpdate() == 1 ? Result.ok() : Result.error(1, "Unknown user");
		} catch (SQLException e) {
			log("changePassword: " + e);
			return Result.error(1, e.getMessage());
		}
	}

	/**
	 * Message 1026: when the user name and the email match the account, a new password is set and
	 * the notice that would be mailed is written to the folder outbox/ of the data folder.
	 */
	synchronized void resetPassword(String userName, String email) {
		Account account = findAccount(userName);
		if (account == null)
			return;
		try (PreparedStatement ps = db.prepareStatement("SELECT AlertAddress FROM Users WHERE Code = ?")) {
			ps.setInt(1, account.code);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next() || rs.getString(1) == null || !rs.getString(1).trim().equalsIgnoreCase(email.trim()))
					return;
			}
			StringBuilder pw = new StringBuilder();
			for (int i = 0; i < 10; i++)
				pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
			changePassword(account.code, pw.toString());
			File outbox = new File(dir, "outbox");
			outbox.mkdirs();
			try (PrintWriter w = new PrintWriter(new FileWriter(new File(outbox, userName + "-" + System.currentTimeMillis() + ".txt")))) {
				w.println("To: " + email);
				w.println("Subject: Password reset");
				w.println();
				w.println("The password of " + userName + " is now: " + pw);
			}
		} catch (SQLException | IOException e) {
			log("resetPassword: " + e);
		}
	}

	synchronized void keepPendingMessage(int userCode, ClientSession.PendingMessage message) {
		List<ClientSession.PendingMessage> list = pending.get(userCode);
		if (list == null)
			pending.put(userCode, list = new ArrayList<ClientSession.PendingMessage>());
		list.add(message);
	}

	synchronized List<ClientSession.PendingMessage> takePendingMessages(int userCode) {
		List<ClientSession.PendingMessage> list = pending.remove(userCode);
		return list != null ? list : new ArrayList<ClientSession.PendingMessage>();
	}

	/**
	 * "Tell a friend" (message 200 to service 309371; the text is InviteFriendDialog's form: V1, name,
	 * e-mail, friend's name, friend's e-mail, message): the inviter and the account with that e-mail
	 * become each other's chat contacts, now or when an account signs up with it.
	 */
	synchronized void invite(int userCode, String text) {
		String[] f = text.split("\r", -1);
		if (f.length < 5 || !"V1".equals(f[0]) || f[4].trim().length() == 0)
			return;
		String email = f[4].trim();
		try (PreparedStatement ps = db.prepareStatement("SELECT Code FROM Users WHERE UPPER(AlertAddress) = UPPER(?) AND Code <> ?")) {
			ps.setString(1, email);
			ps.setInt(2, userCode);
			List<Integer> friends = new ArrayList<Integer>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					friends.add(rs.getInt(1));
			}
			if (friends.isEmpty()) {
				try (PreparedStatement insert = db.prepareStatement("INSERT INTO StandInInvitations (UserCode, Email) VALUES (?, ?)")) {
					insert.setInt(1, userCode);
					insert.setString(2, email);
					insert.executeUpdate();
				}
				return;
			}
			for (int friend : friends) {
				addChatContacts(userCode, friend);
				contactsChanged.accept(userCode);
				contactsChanged.accept(friend);
			}
		} catch (SQLException e) {
			log("invite: " + e);
		}
	}

	/** A User_ChatContactPermissions row each way (user -> contact, contact -> user) where there is none. */
	private void addChatContacts(int userCode, int contactCode) throws SQLException {
		for (int[] pair : new int[][] { { userCode, contactCode }, { contactCode, userCode } }) {
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO User_ChatContactPermissions (Code, UserCode, ContactUserCode,"
					+ " CreatedDate, LastModifiedDate) SELECT ?, ?, ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP FROM DUAL WHERE NOT EXISTS"
					+ " (SELECT 1 FROM User_ChatContactPermissions WHERE UserCode = ? AND ContactUserCode = ?)")) {
				ps.setInt(1, nextCode("User_ChatContactPermissions", 1));
				ps.setInt(2, pair[0]);
				ps.setInt(3, pair[1]);
				ps.setInt(4, pair[0]);
				ps.setInt(5, pair[1]);
				ps.executeUpdate();
			}
		}
	}

	/** The users who have this user among their chat contacts (watchers: they are told its presence), or the user's own contacts. */
	synchronized List<Integer> findChatContacts(int userCode, boolean watchers) {
		List<Integer> found = new ArrayList<Integer>();
		try (PreparedStatement ps = db.prepareStatement((watchers ? "SELECT UserCode FROM User_ChatContactPermissions WHERE ContactUserCode = ?"
				: "SELECT ContactUserCode FROM User_ChatContactPermissions WHERE UserCode = ?") + " AND UserCode <> ContactUserCode")) {
			ps.setInt(1, userCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					found.add(rs.getInt(1));
			}
		} catch (SQLException e) {
			log("findChatContacts: " + e);
		}
		return found;
	}

	void logClientError(int userCode, String text) {
		append("client-errors.log", "user " + userCode + ": " + text);
	}

	/** A user's file reached the file store: its row gets the server stamp (the file's version stamp). */
	synchronized void fileStored(int userCode, int attachment) {
		try (PreparedStatement ps = db.prepareStatement("UPDATE FileAttachments SET ServerFileVersionStamp = FileVersionStamp,"
				+ " LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?")) {
			ps.setInt(1, attachment);
			ps.setInt(2, userCode);
			ps.executeUpdate();
		} catch (SQLException e) {
			log("fileStored: " + e);
		}
	}

	/** A stored file's name and owner record, or null. */
	synchronized Object[] storedFile(int attachment) {
		try (PreparedStatement ps = db.prepareStatement("SELECT FileName, TableRefCode FROM FileAttachments WHERE Code = ?"
				+ " AND ServerFileVersionStamp IS NOT NULL AND Status < 128")) {
			ps.setInt(1, attachment);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new Object[] {rs.getString(1), rs.getInt(2)} : null;
			}
		} catch (SQLException e) {
			log("storedFile: " + e);
			return null;
		}
	}

	void logServiceMessage(int userCode, int service, int cmd, String text) {
		append("service-messages.log", "user " + userCode + " -> " + service + " cmd " + cmd + ": " + text);
	}

	private void log(String text) {
		append("server.log", text);
	}

	private synchronized void append(String file, String line) {
		try (PrintWriter w = new PrintWriter(new FileWriter(new File(dir, file), true))) {
			w.println(new Date() + " " + line.replace('\r', '|'));
		} catch (IOException e) {
			System.err.println(line);
		}
	}

	/**
	 * Runs a remote procedure. The command text is the procedure name (binary parameters) or the
	 * whole call as text, "NAME (v1,v2,...) ", of which the name is used.
	 */
	public synchronized Result call(String command, byte[] params, int userCode) {
		String name = command.trim();
		int paren = name.indexOf(" (");
		if (paren != -1)
			name = name.substring(0, paren).trim();
		String sql;
		try (PreparedStatement ps = db.prepareStatement("SELECT SqlText FROM " + PROCEDURE_TABLE + " WHERE Name = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					log("Unknown procedure " + name);
					return Result.error(1, "Unknown procedure " + name);
				}
				sql = rs.getString(1);
			}
		} catch (SQLException e) {
			return Result.error(1, e.getMessage());
		}
		try {
			Object[] values = params != null ? decodeParams(params) : new Object[0];
			if (sql.startsWith("UPLOAD "))
				return upload(sql, values);
			try (PreparedStatement set = db.prepareStatement("SET @USERCODE = ?")) {
				set.setInt(1, userCode);
				set.execute();
			}
			Result result = Result.ok();
			for (String statement : sql.split(";\\s*\\n")) {
				try (PreparedStatement ps = db.prepareStatement(statement)) {
					int n = Math.min(values.length, ps.getParameterMetaData().getParameterCount());
					for (int i = 0; i < n; i++)
						ps.setObject(i + 1, values[i]);
					if (ps.execute()) {
						try (ResultSet rs = ps.getResultSet()) {
							result = encodeRows(rs);
						}
					} else {
						result = Result.ok();
					}
				}
			}
			return result;
		} catch (SQLException e) {
			log(name + ": " + e);
			return Result.error(1, e.getMessage());
		}
	}

	/** The parameters as RemoteProcedure.encodeParams writes them. */
	static Object[] decodeParams(byte[] b) throws SQLException {
		int count = ByteCodec.getShort(b, 0);
		Object[] values = new Object[count];
		int p = 2;
		for (int i = 0; i < count; i++) {
			byte type = b[p++];
			switch (type) {
			case ResultSetInterface.DBVT_NULL:
				p++; // the parameter's type
				break;
			case ResultSetInterface.DBVT_BOOL:
				values[i] = Boolean.valueOf(b[p++] != 0);
				break;
			case ResultSetInterface.DBVT_BYTE:
				values[i] = String.valueOf((char) (b[p++] & 0xff));
				break;
			case ResultSetInterface.DBVT_SHORT:
				values[i] = Short.valueOf(ByteCodec.getShort(b, p));
				p += 2;
				break;
			case ResultSetInterface.DBVT_LONG:
				values[i] = Integer.valueOf(ByteCodec.getInt(b, p));
				p += 4;
				break;
			case ResultSetInterface.DBVT_BIGLONG:
				values[i] = Long.valueOf(ByteCodec.getLong(b, p));
				p += 8;
				break;
			case ResultSetInterface.DBVT_SINGLE:
				values[i] = Float.valueOf(ByteCodec.getFloat(b, p));
				p += 4;
				break;
			case ResultSetInterface.DBVT_DOUBLE:
			case ResultSetInterface.DBVT_DECIMAL:
				values[i] = Double.valueOf(ByteCodec.getDouble(b, p));
				p += 8;
				break;
			case ResultSetInterface.DBVT_DATE:
			case ResultSetInterface.DBVT_UTCDATE:
				Date d = ByteCodec.getDate(b, p, type == ResultSetInterface.DBVT_UTCDATE);
				values[i] = d != null ? new Timestamp(d.getTime()) : null;
				p += 16;
				break;
			case ResultSetInterface.DBVT_STRING:
				values[i] = ByteCodec.getString(b, p);
				p += ByteCodec.stringSizeAt(b, p);
				break;
			case ResultSetInterface.DBVT_BINARY:
				byte[] data = ByteCodec.getBytes(b, p);
				values[i] = data;
				p += 4 + data.length;
				break;
			default:
				throw new SQLException("Unknown parameter type " + type);
			}
		}
		return values;
	}

	/** Rows as the client's RemoteRecordSet reads them: per column a type byte and the value. */
	static Result encodeRows(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int columns = md.getColumnCount();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = 0;
		while (rs.next()) {
			for (int c = 1; c <= columns; c++)
				writeValue(out, md.getColumnType(c), rs, c);
			count++;
		}
		return new Result(0, "", columns, count, out.toByteArray());
	}

	private static void writeValue(ByteArrayOutputStream out, int sqlType, ResultSet rs, int c) throws SQLException {
		byte[] b;
		int n;
		switch (sqlType) {
		case Types.BOOLEAN:
		case Types.BIT: {
			boolean v = rs.getBoolean(c);
			if (rs.wasNull())
				break;
			out.write(ResultSetInterface.DBVT_BOOL);
			out.write(v ? 1 : 0);
			return;
		}
		case Types.TINYINT:
		case Types.SMALLINT: {
			short v = rs.getShort(c);
			if (rs.wasNull())
				break;
			b = new byte[3];
			b[0] = ResultSetInterface.DBVT_SHORT;
			ByteCodec.writeShort(b, 1, v);
			out.write(b, 0, 3);
			return;
		}
		case Types.INTEGER: {
			int v = rs.getInt(c);
			if (rs.wasNull())
				break;
			b = new byte[5];
			b[0] = ResultSetInterface.DBVT_LONG;
			ByteCodec.writeInt(b, 1, v);
			out.write(b, 0, 5);
			return;
		}
		case Types.BIGINT: {
			long v = rs.getLong(c);
			if (rs.wasNull())
				break;
			b = new byte[9];
			b[0] = ResultSetInterface.DBVT_BIGLONG;
			ByteCodec.writeLong(b, 1, v);
			out.write(b, 0, 9);
			return;
		}
		case Types.REAL: {
			float v = rs.getFloat(c);
			if (rs.wasNull())
				break;
			b = new byte[5];
			b[0] = ResultSetInterface.DBVT_SINGLE;
			ByteCodec.writeFloat(b, 1, v);
			out.write(b, 0, 5);
			return;
		}
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC: {
			BigDecimal v = rs.getBigDecimal(c);
			if (v == null)
				break;
			b = new byte[9];
			b[0] = sqlType == Types.DECIMAL || sqlType == Types.NUMERIC ? ResultSetInterface.DBVT_DECIMAL : ResultSetInterface.DBVT_DOUBLE;
			ByteCodec.writeDouble(b, 1, v.doubleValue());
			out.write(b, 0, 9);
			return;
		}
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP: {
			Timestamp v = rs.getTimestamp(c);
			if (v == null)
				break;
			b = new byte[17];
			b[0] = ResultSetInterface.DBVT_DATE;
			ByteCodec.writeDate(b, 1, new Date(v.getTime()), false);
			out.write(b, 0, 17);
			return;
		}
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB: {
			byte[] v = rs.getBytes(c);
			if (v == null)
				break;
			b = new byte[5 + v.length];
			b[0] = ResultSetInterface.DBVT_BINARY;
			ByteCodec.writeBytes(b, 1, v);
			out.write(b, 0, b.length);
			return;
		}
		default: {
			String v = rs.getString(c);
			if (v == null)
				break;
			b = new byte[1 + ByteCodec.stringSize(v, false)];
			b[0] = ResultSetInterface.DBVT_STRING;
			n = ByteCodec.writeString(b, 1, v);
			out.write(b, 0, 1 + n);
			return;
		}
		}
		out.write(ResultSetInterface.DBVT_NULL);
	}

	private void rollback() {
		try {
			db.rollback();
		} catch (SQLException e) {
		}
	}

	private void autoCommit() {
		try {
			db.setAutoCommit(true);
		} catch (SQLException e) {
		}
	}
}
