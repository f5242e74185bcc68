package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import com.dorritix.utils.LocaleUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import resources.Messages;

public class FieldsFormTest {

    /**
     * Budget is a number field; Source repeats option code 5; the Days options carry no Uid.
     */
    private static final String TEMPLATE = "<UVCFieldTemplate1.0><Tab Name=\"General\">"
            + "<CustomField Uid=\"Budget\" Title=\"Budget\" Type=\"1\" Width=\"20\" NoPrint=\"1\"/>"
            + "<CustomField Uid=\"Source\" Title=\"Source\" Type=\"8\" Width=\"0\" XLayout=\"1\">"
            + "<ObjectExtract Uid=\"5\" Name=\"Web\"/><ObjectExtract Uid=\"5\" Name=\"Fair\"/></CustomField>"
            + "<CustomField Uid=\"Days\" Title=\"Days\" Type=\"10\">"
            + "<ObjectExtract Name=\"Mon\"/><ObjectExtract Name=\"Tue\"/></CustomField>"
            + "</Tab></UVCFieldTemplate1.0>";

    @BeforeClass
    public static void setUpMessages() {
        if (LocaleUtils.messagesProvider == null)
            LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
    }

    @Test
    public void templateFieldsKeepTypesFlagsAndUniqueOptionCodes() {
        // The unreadable template is skipped, and the three fields come from the valid one.
        List fields = FieldsForm.readTemplateFields(new String[] {"<broken", TEMPLATE}, false);
        assertEquals(3, fields.size());

        FormField budget = FieldsForm.findField(fields, "Budget");
        assertEquals(FieldType.NUMBERFIELD, budget.fieldType);
        assertEquals("Budget", budget.caption);
        // For template fields, value holds the name of the tab the field sits on.
        assertEquals("General", budget.value);
        assertEquals(20, budget.columns);
        assertTrue(budget.required);

        FormField source = FieldsForm.findField(fields, "Source");
        assertTrue(source.readOnly);
        // a repeated option code is moved on by 100
        assertEquals(5, source.options[0].value);
        // The second option code 5 becomes 5 + 100 = 105.
        assertEquals(105, source.options[1].value);

        // check box options without a code get one bit each
        FormField days = FieldsForm.findField(fields, "Days");
        // Each option gets a single distinct bit, so the choices can be combined in one value.
        assertEquals(1, Integer.bitCount(days.options[0].value));
        assertEquals(1, Integer.bitCount(days.options[1].value));
        assertFalse(days.options[0].value == days.options[1].value);

        // With true, captions get a trailing colon.
        assertEquals("Budget:", FieldsForm.findField(
                FieldsForm.readTemplateFields(new String[] {TEMPLATE}, true), "Budget").caption);
        // When no template can be read, the result is null, not an empty list.
        assertNull(FieldsForm.readTemplateFields(new String[] {"<broken"}, false));
    }

    /**
     * Depth-first search that returns the first text field found, or null when there is none.
     */
    private static JTextField firstTextField(java.awt.Container parent) {
        for (java.awt.Component c : parent.getComponents()) {
            if (c instanceof JTextField)
                return (JTextField) c;
            if (c instanceof java.awt.Container) {
                JTextField found = firstTextField((java.awt.Container) c);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void savedDataChangesOnlyEditedFieldsAndKeepsUnknownOnes() {
        JTabbedPane pane = new JTabbedPane();
        FieldsForm form = new FieldsForm(pane, null);
        form.loadTemplatesWithData(new String[] {TEMPLATE},
                "<UVCFields1.0><Field ID=\"Budget\" Value=\"12\"/><Field ID=\"Other\" Value=\"x\"/></UVCFields1.0>");
        assertEquals("General", pane.getTitleAt(0));
        JTextField budget = firstTextField((java.awt.Container) pane.getComponentAt(0));
        assertEquals("12", budget.getText());

        // Saving unedited data does not mark the form as changed.
        form.saveData();
        assertFalse(form.isChanged());

        budget.setText("15");
        String saved = form.saveData();
        assertTrue(form.isChanged());
        assertTrue(saved.contains("ID=\"Budget\" Value=\"15\""));
        // A field the template does not know is written back unchanged.
        assertTrue(saved.contains("ID=\"Other\" Value=\"x\""));

        // an emptied field loses its element, the unknown one stays
        budget.setText("");
        saved = form.saveData();
        assertFalse(saved.contains("Budget"));
        assertTrue(saved.contains("Other"));

        form.resetValues();
        assertEquals("", budget.getText());
        // Empty data loads nothing and returns false.
        assertFalse(form.loadData("", true));
    }
}
