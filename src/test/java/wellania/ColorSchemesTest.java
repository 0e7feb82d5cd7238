/*
 * Checks the events and tick marks of ColorSchemes through a listener that records each callback
 * as text, then compares the record with the expected sequence.
 */
package wellania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ColorSchemesTest {
    @Test
    void theFirstIsSelectedAndOnlyTheChosenItemIsTicked() {
        final List<String> events = new ArrayList<>();
        final ColorSchemes schemes = new ColorSchemes();
        schemes.addListener(new ColorSchemesListener() {
            @Override
            public void optionAdded(ColorScheme option) {
                events.add("added " + option.name);
            }

            @Override
            public void selectionChanged(ColorScheme selected) {
                events.add("selected " + selected.name);
            }
        });
        final ColorScheme first = schemes.register("first", "/first.xml", true);
        final ColorScheme second = schemes.register("second", "/second.xml", true);
        // Registering the first scheme fires its selection right after its addition; the second
        // scheme is only added.
        assertEquals(List.of("added first", "selected first", "added second"), events);
        assertSame(first, schemes.getSelectedScheme());

        // A click on a menu item selects its scheme and unticks the previously selected one.
        second.menuItem.doClick();
        assertSame(second, schemes.getSelectedScheme());
        assertFalse(first.menuItem.isSelected());
        assertTrue(second.menuItem.isSelected());

        // An out-of-range value unticks every item but keeps the selection.
        schemes.select(2);
        assertSame(second, schemes.getSelectedScheme());
        assertFalse(second.menuItem.isSelected());
        // The out-of-range value sends no new selection event, so the last recorded event is still
        // the click's.
        assertEquals("selected second", events.get(events.size() - 1));
    }
}
