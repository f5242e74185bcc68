package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.chat.InteractiveConnection;
import app.chat.MessageConnection;
import app.chat.RouterClient;
import app.db.RecordSetPool;
import app.message.AckRecord;

import com.dorritix.database.RemoteProcedureInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client's own connection classes against the stand-in server started on a free loopback
 * port: the router step, sign-in (and its refusal), and a remote procedure answered from the
 * stand-in's database.
 */
public class StandInServerTest {
	private StandInServer server;
	private RecordSetPool pool;

	@Before
	public void setUp() throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		server = new StandInServer(0, dir);
		server.start();
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
	}

	@After
	public void tearDown() {
		if (pool != null)
			pool.getSession().disconnect(1, true);
		server.stop();
	}

	private MessageConnection connect() {
		pool = new RecordSetPool(2, 4);
		InteractiveConnection session = pool.getSession();
		session.setServer("127.0.0.1", server.getPort(), false);
		MessageConnection connection = session.getConnectionWithWait(false);
		assertNotNull(connection);
		return connection;
	}

	@Test
	public void routerNamesTheChatServer() throws Exception {
		RouterClient router = new RouterClient();
		router.connect("127.0.0.1", server.getPort(), false);
		assertEquals(0, router.sendRequest("", "", false));
		AckRecord reply = router.getResultHandler();
		assertEquals("127.0.0.1", reply.text);
		assertEquals(server.getPort(), reply.detailA);
		router.disconnect();
	}

	@Test
	public void signInChecksUserAndPassword() {
		MessageConnection connection = connect();
		assertEquals(4, connection.login("tester1", "wrong-pw".toCharArray(), 0));
		assertEquals(4, connection.login("nobody1", "secret1".toCharArray(), 0));
		assertEquals(0, connection.login("tester1", "secret1".toCharArray(), 0));
		assertEquals(1000, connection.getServerInfo().serverCode);
	}

	@Test
	public void procedureReturnsTheStoredRows() throws Exception {
		server.getDatabase().defineProcedure("GV_Test_1", "SELECT Name, Code, CategoryColor FROM Category WHERE UserCode = @USERCODE AND Status = ?2 ORDER BY Code");
		server.getDatabase().execute("INSERT INTO Category (Code, UserCode, Name, CategoryColor, Status) VALUES (7, 1000, 'Work', NULL, 0)");
		server.getDatabase().execute("INSERT INTO Category (Code, UserCode, Name, Status) VALUES (8, 1000, 'Hidden', 1)");
		MessageConnection connection = connect();
		assertEquals(0, connection.login("tester1", "secret1".toCharArray(), 0));

		RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_Test_1", 2, "test");
		proc.setParamValue(0, (short) 0);
		proc.setParamValue(1, (short) 0);
		assertEquals(0, proc.executeQuery(true));
		assertTrue(proc.moveNext());
		assertEquals("Work", proc.getString(0));
		assertEquals(7, proc.getLong(1));
		assertTrue(proc.isFieldNull(2));
		assertFalse(proc.moveNext());
		proc.close();

		RemoteProcedureInterface unknown = pool.getRemoteProcedure("GV_NoSuchProcedure_1", 0, "test");
		assertNotEquals(0, unknown.executeQuery(true));
	}
}
