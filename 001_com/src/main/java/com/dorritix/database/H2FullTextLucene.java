package com.dorritix.database;

import com.dorritix.services.ThreadPoolInterface;

import org.h2.fulltext.FullTextLucene;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The full-text engine of the local H2 database: H2's Lucene engine, whose FTL_*
 * functions (FTL_CREATE_INDEX, FTL_SEARCH, FTL_REINDEX, FTL_DROP_ALL...) the sync
 * tables and the database manager call.
 */
public class H2FullTextLucene {
	private static final String ENGINE = FullTextLucene.class.getName();

	/**
	 * True when the database holds FTL functions of another engine class, so the functions
	 * must be created again and the indexes rebuilt.
	 */
	public static boolean checkUpgradeFullTextEngine(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(
						"SELECT JAVA_CLASS FROM INFORMATION_SCHEMA.FUNCTION_ALIASES WHERE ALIAS_NAME LIKE 'FTL\\_%'")) {
			while (rs.next()) {
				// One alias of another class is enough to trigger an upgrade. A database with no
				// FTL aliases returns false.
				if (!ENGINE.equals(rs.getString(1)))
					return true;
			}
		}
		return false;
	}

	/**
	 * Creates the FTL functions; on an upgrade the old ones are dropped first and the
	 * indexes are rebuilt by the current engine.
	 */
	public static void initializeFullTextEngine(ThreadPoolInterface threadPool, Connection connection, boolean upgrade)
			throws SQLException {
		if (upgrade) {
			// Names are collected first and dropped only after the result set is closed, so the
			// drops never change rows still being read.
			List<String> aliases = new ArrayList<String>();
			try (Statement statement = connection.createStatement();
					ResultSet rs = statement.executeQuery(
							"SELECT ALIAS_SCHEMA, ALIAS_NAME FROM INFORMATION_SCHEMA.FUNCTION_ALIASES WHERE ALIAS_NAME LIKE 'FTL\\_%'")) {
				while (rs.next())
					aliases.add(rs.getString(1) + "." + rs.getString(2));
			}
			try (Statement statement = connection.createStatement()) {
				for (String alias : aliases)
					statement.execute("DROP ALIAS IF EXISTS " + alias);
			}
		}
		// The old aliases are already gone at this point, so init creates them again for this
		// engine's class. The indexes are then rebuilt with it.
		FullTextLucene.init(connection);
		if (upgrade)
			FullTextLucene.reindex(connection);
	}
}
