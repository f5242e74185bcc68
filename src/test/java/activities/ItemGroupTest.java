package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorritix.database.RemoteProcedureInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ItemGroupTest {

    /** Procedure result rows: id, type, flags, name. */
    private static RemoteProcedureInterface rows(final Object[][] rows) {
        // An array so the lambda can advance it. Starting at -1 makes the first moveNext land on
        // row 0.
        final int[] row = {-1};
        return (RemoteProcedureInterface) Proxy.newProxyInstance(RemoteProcedureInterface.class.getClassLoader(),
                new Class[]{RemoteProcedureInterface.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "moveNext":
                            return ++row[0] < rows.length;
                        case "getLong":
                            // The column index is the first argument; the row is the one moveNext
                            // last reached.
                            return ((Number) rows[row[0]][(Integer) args[0]]).intValue();
                        case "getShort":
                            return ((Number) rows[row[0]][(Integer) args[0]]).shortValue();
                        case "getStringNoNull":
                            return (String) rows[row[0]][(Integer) args[0]];
                        default:
                            // Any other call fails, so the test shows loadGroups uses only these
                            // methods.
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void groupsTakeTheStandardNamesOfTheirType() {
        // Columns are id, type, flags, name. Names "x" give way to each type's standard name, and
        // type 2 differs by flags (0 and 5). Type 3 gets its default for an empty name and keeps
        // "Calls".
        List groups = ItemGroup.loadGroups(rows(new Object[][]{
                {11, 1, 0, "x"}, {12, 2, 0, "x"}, {13, 2, 5, "x"}, {14, 100, 1, "x"}, {15, 3, 0, ""}, {16, 3, 0, "Calls"}}));
        List names = new ArrayList();
        for (Object g : groups)
            names.add(((ItemGroup) g).name);
        assertEquals(Arrays.asList("Meetings", "Tasks", "Project Tasks", "Shared Sent Emails", "General Notes", "Calls"), names);
        // Rows keep their order and the id comes from column 0.
        assertEquals(16, ((ItemGroup) groups.get(5)).id);
        // equals matches the loaded group despite the lower-case name and the last argument 99.
        assertTrue(new ItemGroup("calls", 3, 0, 99).equals(groups.get(5)));
    }
}
