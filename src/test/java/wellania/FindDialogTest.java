/*
 * Drives FindDialog without showing it, by setting its first text field and its check boxes
 * directly and then calling find.
 */
package wellania;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;

class FindDialogTest {
    private final RSyntaxTextArea textArea = new RSyntaxTextArea();
    private final FindDialog dialog = new FindDialog(new JFrame(), false, textArea);

    /** Searches text forwards from offset 0 and gives the start of the match. */
    private int find(String text, String searchFor, String... options) {
        textArea.setText(text);
        textArea.setCaretPosition(0);
        Walk.all(dialog, JTextField.class).get(0).setText(searchFor);
        for (JCheckBox box : Walk.all(dialog, JCheckBox.class)) {
            // Each box is ticked only when its label is among the options, so no option is left
            // over from an earlier call.
            box.setSelected(Arrays.asList(options).contains(box.getText()));
        }
        dialog.find(true);
        return textArea.getSelectionStart();
    }

    @Test
    void theOptionsShapeTheSearch() {
        assertEquals(0, find("Lua lua", "lua"));
        // By default the search ignores case and stops at Lua at 0; with Match case it skips to
        // the lowercase word at 4.
        assertEquals(4, find("Lua lua", "lua", "Match case"));
        // Whole word skips locals and finds local at 7; the pattern b\d+ matches b22 at 3.
        assertEquals(7, find("locals local", "local", "Match whole word only"));
        assertEquals(3, find("a1 b22", "b\\d+", "Regular expression"));
    }
}
