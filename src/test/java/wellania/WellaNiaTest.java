/*
 * Prepares scripts/ with two Lua files and themes/ with a copy of the library's dark theme, starts
 * the program through main, then drives its one window through the real menus, buttons and list.
 * The window and its editor sit in static fields shared by all tests, so each test sets the editor
 * text it needs. The theme, find and list tests run on the Swing thread through Walk.onEdt, while
 * the run test waits on the test thread for the background upload.
 */
package wellania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jalleria.Jalleria;
import jalleria.StandIn;

/**
 * The jobs, through the window as main builds it, with scripts/ and themes/ in the working
 * directory.
 */
class WellaNiaTest {
    private static WellaNia window;
    private static RSyntaxTextArea textArea;

    @BeforeAll
    static void openWindow() throws Exception {
        new File("scripts").mkdirs();
        Files.writeString(new File("scripts/first.lua").toPath(), "print('first')");
        Files.writeString(new File("scripts/second.lua").toPath(), "print('second')");
        new File("themes").mkdirs();
        try (InputStream dark = Theme.class.getResourceAsStream("/org/fife/ui/rsyntaxtextarea/themes/dark.xml")) {
            // Copied under the name mine.xml, so it shows in the Theme menu with the dark theme's
            // colours under its own label.
            Files.copy(dark, new File("themes/mine.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        WellaNia.main(new String[0]);
        // main only queues the window's creation with invokeLater; invokeAndWait is queued after
        // it, so the window exists by the time this search runs.
        window = Walk.onEdt(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof WellaNia && frame.isVisible()) {
                    return (WellaNia) frame;
                }
            }
            throw new AssertionError("no window");
        });
        textArea = Walk.all(window, RSyntaxTextArea.class).get(0);
    }

    @Test
    void aThemeFileChosenInTheThemeMenuRecoloursTheEditor() throws Exception {
        final Theme mine;
        try (InputStream in = new FileInputStream("themes/mine.xml")) {
            mine = Theme.load(in);
        }
        Walk.onEdt(() -> {
            // At start the first built-in theme is applied, and its background differs from this
            // one.
            assertFalse(mine.bgColor.equals(textArea.getBackground()));
            Walk.button(window, JCheckBoxMenuItem.class, "mine.xml").doClick();
            assertEquals(mine.bgColor, textArea.getBackground());
            // Every theme item is checked, so only mine.xml may be ticked.
            for (JCheckBoxMenuItem item : Walk.all(window, JCheckBoxMenuItem.class)) {
                assertEquals(item.getText().equals("mine.xml"), item.isSelected(), item.getText());
            }
            return null;
        });
    }

    @Test
    void findFindsTextForwardsAndBackwards() throws Exception {
        Walk.onEdt(() -> {
            // The second local starts at 12: eleven characters of the first line plus the newline.
            textArea.setText("local a = 1\nlocal b = 2");
            textArea.setCaretPosition(0);
            Walk.button(window, JMenuItem.class, "Find...").doClick();
            // The find dialog is built with the window as its owner, so it is found among the
            // owned windows.
            final FindDialog dialog = (FindDialog) window.getOwnedWindows()[0];
            assertTrue(dialog.isVisible());
            Walk.all(dialog, JTextField.class).get(0).setText("local");
            // The first Find Next selects the local at 0, the second the one at 12.
            Walk.button(dialog, JButton.class, "Find Next").doClick();
            Walk.button(dialog, JButton.class, "Find Next").doClick();
            assertEquals(12, textArea.getSelectionStart());
            Walk.button(dialog, JButton.class, "Find Previous").doClick();
            assertEquals(0, textArea.getSelectionStart());
            assertEquals("local", textArea.getSelectedText());
            return null;
        });
    }

    @Test
    void aFileClickedInTheListIsLoaded() throws Exception {
        Walk.onEdt(() -> {
            final JList<?> list = Walk.all(window, JList.class).get(0);
            // scripts/ was listed in sorted order, so second.lua sits at index 1 before the click.
            assertEquals("second.lua", list.getModel().getElementAt(1));
            final Rectangle cell = list.getCellBounds(1, 1);
            final Point centre = new Point((int) cell.getCenterX(), (int) cell.getCenterY());
            // A synthetic click at the cell's centre reaches the list's mouse listener, which
            // loads the file and moves it to the front.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, centre.x, centre.y, 1, false));
            assertEquals("print('second')", textArea.getText());
            assertEquals("second.lua", list.getModel().getElementAt(0));
            return null;
        });
    }

    @Test
    void runWaitsUntilTheGameHasFetchedTheScript() throws Exception {
        // The upload needs the local server; start returns at once if another test class already
        // launched it.
        StandIn.start();
        final JTextField link = Walk.onEdt(() -> {
            textArea.setText("print('run')");
            Walk.button(window, JButton.class, "Run").doClick();
            // The first text field in the window is the read-only link field.
            return Walk.all(window, JTextField.class).get(0);
        });
        String url = "";
        // Polls for up to ten seconds, 100 tries of 100 ms, since the upload runs on its own
        // thread.
        for (int tries = 0; tries < 100 && url.isEmpty(); tries++) {
            Thread.sleep(100);
            url = Walk.onEdt(link::getText);
        }
        assertTrue(window.isRunning());
        // Downloading through the shown link from server 0, the combo box's default, makes the
        // server remove the script, which should end the wait.
        assertEquals("print('run')", Jalleria.downloadScript(Jalleria.getDomainName(0), url));
        // Allows up to five seconds for the wait to notice the removal and for the flag to drop.
        for (int tries = 0; tries < 50 && window.isRunning(); tries++) {
            Thread.sleep(100);
        }
        assertFalse(window.isRunning());
    }
}
