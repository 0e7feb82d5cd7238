/*
 * Tests use all to collect components of a type depth-first, root first; button to pick one by its
 * label; and onEdt to run checks on the Swing thread and get a value back.
 */
package wellania;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Reaches a window's components and menu items the way a user sees them, on the Swing thread.
 */
final class Walk {
    static <T> List<T> all(Component root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // A JMenu's items live in its popup, not among its children, so getMenuComponents is what
        // makes items such as Find... reachable from the frame.
        final Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component child : children) {
            found.addAll(all(child, type));
        }
        return found;
    }

    static <T extends AbstractButton> T button(Component root, Class<T> type, String text) {
        // Throws NoSuchElementException when no button of that type has exactly this text.
        return all(root, type).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                // Checked exceptions are wrapped here; invokeAndWait then hands anything thrown,
                // assertion failures included, back to the calling thread inside an
                // InvocationTargetException.
                throw new RuntimeException(ex);
            }
        });
        return result.get();
    }
}
