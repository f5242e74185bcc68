package app.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilterRuleTest {

    /**
     * Only the operator and the value vary; the other constructor arguments stay the same in every
     * case.
     */
    private static FilterRule rule(int operator, String value) {
        return new FilterRule(1, 1, 0, null, operator, value);
    }

    @Test
    public void textOperatorsMatchAndRefuseIgnoringCase() {
        assertTrue(rule(0, "smith").matchesText("Anna Smith"));
        assertFalse(rule(1, "smith").matchesText("Anna Smith"));
        // Case is ignored on both sides, and operator 2 needs the whole text, so "anna" alone
        // fails against "Anna Smith".
        assertTrue(rule(2, "anna smith").matchesText("Anna SMITH"));
        assertFalse(rule(2, "anna").matchesText("Anna Smith"));
        assertTrue(rule(3, "anna").matchesText("Anna Smith"));
        assertTrue(rule(4, "ann").matchesText("Anna Smith"));
        assertFalse(rule(4, "smith").matchesText("Anna Smith"));
        assertTrue(rule(5, "smith").matchesText("Anna Smith"));
        assertFalse(rule(6, "smith").matchesText("Anna Smith"));
        // A null text behaves like an empty one: an empty value still matches it, any other value
        // does not.
        assertTrue(rule(0, "").matchesText(null));
        assertFalse(rule(0, "x").matchesText(null));
    }

    @Test
    public void numberOperatorsCompareWithTheStoredValue() {
        assertTrue(rule(0, "42").matchesInt(42));
        assertTrue(rule(2, "42").matchesInt(43));
        assertFalse(rule(3, "42").matchesInt(43));
        // The unparsable "abc" is taken as -1, so operator 0 holds for -1 and not for 0.
        assertFalse(rule(0, "abc").matchesInt(0));
        assertTrue(rule(0, "abc").matchesInt(-1));
        // The thousands separator is dropped, so "1,000.5" reads as 1000.5: 1001 passes operator 2
        // and fails operator 3.
        assertTrue(rule(2, "1,000.5").matchesDouble(1001));
        assertFalse(rule(3, "1,000.5").matchesDouble(1001));
    }
}
