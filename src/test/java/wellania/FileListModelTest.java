/*
 * Checks FileListModel's ordering and its size limit, using real files made in a JUnit temporary
 * folder so that the existence check in addItem passes.
 */
package wellania;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileListModelTest {
    @TempDir
    Path folder;

    private File file(String name) throws IOException {
        return Files.createFile(folder.resolve(name)).toFile();
    }

    @Test
    void anAddedPathMovesToTheFrontAndAMissingFileIsIgnored() throws IOException {
        final FileListModel model = new FileListModel();
        final File a = file("a.lua");
        model.addItem(a);
        model.addItem(file("b.lua"));
        model.addItem(file("c.lua"));
        model.addItem(new File(folder.toFile(), "missing.lua"));
        // A new File with the same path counts as the same entry: the order goes a; b,a; c,b,a;
        // the missing file is skipped; then a moves back to the front, giving a,c,b.
        model.addItem(new File(a.getPath()));
        assertEquals(3, model.getSize());
        assertEquals("a.lua", model.getElementAt(0));
        assertEquals("c.lua", model.getElementAt(1));
        assertEquals("b.lua", model.getElementAt(2));
    }

    @Test
    void theListHoldsAThousandFiles() throws IOException {
        final FileListModel model = new FileListModel();
        for (int i = 0; i < 1001; i++) {
            // appendItem accepts names that do not exist on disk and stops at 1000 entries, so
            // old1000 is not kept.
            model.appendItem(new File("old" + i + ".lua"));
        }
        assertEquals(1000, model.getSize());
        model.addItem(file("new.lua"));
        assertEquals(1000, model.getSize());
        assertEquals("new.lua", model.getElementAt(0));
        // Adding at the front pushes old999 off the end, leaving old998 last.
        assertEquals("old998.lua", model.getElementAt(999));
    }
}
