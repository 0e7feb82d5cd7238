/*
 * List model of recent files, newest first, capped at MAX_FILES and displayed by file name.
 * addItem moves a file already present (matched by absolute path) to the top, or inserts a new one
 * there and drops the last entry past the cap. appendItem adds to the bottom, does no existence or
 * duplicate check, and ignores files once the list is full.
 */
package wellania;

import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class FileListModel extends AbstractListModel {
    private ArrayList<File> files = new ArrayList<File>();

    private static final int MAX_FILES = 1000;    
    
    public void addItem(File newFile) {             
        if (!newFile.exists()) {
            return;
        }
        
        int numFiles = files.size();
        for (int i = 0; i < numFiles; i++) {
            File existingFile = files.get(i);

            if (newFile.getAbsolutePath().equals(existingFile.getAbsolutePath())) {
                // This shifts rows 0..i-1 down one slot. For example, with [a, b, c] and c added
                // again at i = 2, the list becomes [c, a, b] and rows 0..2 are reported changed.
                for (int j = i; j > 0; j--) {
                    files.set(j, files.get(j - 1));
                }
                files.set(0, newFile);
                fireContentsChanged(this, 0, i);
                return;
            }
        }
        files.add(0, newFile);
        // When the cap is exceeded, the last row falls off. The whole range is then reported as
        // changed, not as a single insertion.
        if (files.size() > MAX_FILES) {
            files.remove(MAX_FILES);
            fireContentsChanged(this, 0, MAX_FILES - 1);
        } else {
            fireIntervalAdded(this, 0, 0);
        }
    }
    
    public void appendItem(File newFile) {
        if (files.size() < MAX_FILES) {
            files.add(newFile);
            int newIndex = files.size() - 1;
            fireIntervalAdded(this, newIndex, newIndex);
        }
    }
    
    @Override
    public int getSize() {        
        return files.size();
    }

    @Override
    public Object getElementAt(int index) {
        return getFileAt(index).getName();
    }
    
    public File getFileAt(int index) {
        return files.get(index);
    }         
}
