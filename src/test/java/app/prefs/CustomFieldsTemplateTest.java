package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.attachments.UserPreferencesQuery;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.database.ResultSetInterface;

import org.junit.After;
import org.junit.Test;

import server.SignedInClient;

/**
 * Custom fields: the contact template saved by the Custom Fields page's OK
 * (TemplateSaveTask, GV_UserCustomFieldsTemplate_320) is what the next sign-in reads back (the
 * template query of UserPreferencesQuery, GV_SelectUserCustomFieldsTemplates_800); a second save
 * replaces it.
 */
public class CustomFieldsTemplateTest {
	private SignedInClient client;

	@After
	public void tearDown() {
		if (client != null)
			client.close();
	}

	@Test(timeout = 120000)
	public void savedTemplateIsReadBack() throws Exception {
		client = new SignedInClient();
		AbstractApplication app = client.signIn();
		// Module 0 is the contact module, whose template is read back below. The change listener
		// is ignored.
		CustomFieldsPanel panel = new CustomFieldsPanel(0, app, (type, data) -> {});
		for (String xml : new String[] {"<UVCFieldTemplate1.0><Tab Name=\"A\"></Tab></UVCFieldTemplate1.0>",
				"<UVCFieldTemplate1.0><Tab Name=\"Details\"></Tab></UVCFieldTemplate1.0>"}) {
			panel.templateXml = xml;
			// Each save gets its own wait flag, as each doOk would.
			panel.saveWaitObj = new com.dorritix.WaitableFlag();
			// run() executes on the test thread, so each save finishes before the next one starts.
			new TemplateSaveTask(panel).run(); // as doOk starts it
		}

		ResultSetInterface rs = new UserPreferencesQuery(2, 0, app).getResult();
		assertNotNull(rs);
		int rows = 0;
		while (rs.moveNext()) {
			rows++;
			assertEquals(0, rs.getShort(0)); // the contact module's template
			assertEquals("<UVCFieldTemplate1.0><Tab Name=\"Details\"></Tab></UVCFieldTemplate1.0>", rs.getString(1));
		}
		rs.close();
		// Exactly one row means the second save replaced the first instead of adding a row.
		assertEquals(1, rows);
	}
}
