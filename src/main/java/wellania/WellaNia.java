/*
 * Builds a Swing editor window for Lua scripts and connects its parts. The file list on the left
 * is filled once from the sorted contents of scripts/. After that, each open, save or list click
 * hands the file to FileListModel.addItem, which puts it first. Themes reach the editor through
 * callbacks: ColorSchemes tells this window about each added scheme, which becomes a Theme menu
 * item, and about each selection, which is applied to the text area. Run and Download talk to
 * Jalleria on background threads and pass results back to the Swing thread with invokeLater, while
 * the volatile running flag is shared by Stop, the upload thread and isRunning.
 */
package wellania;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

import jalleria.Jalleria;

/**
 * The main window: the Lua editor, the list of script files, the Theme menu, the find dialog and
 * the bar that hands the script to the game through Jalleria.
 */
public class WellaNia extends javax.swing.JFrame implements ColorSchemesListener {
    /**
     * Names of theme XML files inside RSyntaxTextArea's jar; each is registered below by its
     * resource path, and default comes first, so it is the scheme selected at start-up.
     */
    private static final String[] BUILT_IN_THEMES = {"default", "dark", "eclipse", "idea", "monokai", "vs"};
    
    private final RSyntaxTextArea textArea = new RSyntaxTextArea(30, 80);
    private final FileListModel fileListModel = new FileListModel();
    private final JMenu themeMenu = new JMenu("Theme");
    /**
     * Only the selected index is passed to Jalleria.getDomainName, so index 0 is the server used
     * unless the user picks another.
     */
    private final JComboBox<String> serverComboBox = new JComboBox<>(new String[]{"OpenShift", "Cloud9"});
    private final JTextField linkField = new JTextField(40);
    /**
     * Written by the Swing thread (Run, Stop) and by the upload thread, and read through isRunning
     * from other threads, hence volatile.
     */
    private volatile boolean running = false;
    
    public WellaNia() {
        super("WellaNia");
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_LUA);
        add(new RTextScrollPane(textArea), BorderLayout.CENTER);
        
        final JList<Object> fileList = new JList<>(fileListModel);
        // listFiles gives null when scripts/ is absent or unreadable, which leaves the list empty
        // instead of failing; the filter keeps plain files only.
        final File[] scripts = new File("scripts").listFiles(File::isFile);
        if (scripts != null) {
            Arrays.sort(scripts);
            for (File script : scripts) {
                // appendItem keeps the sorted order at start-up, whereas addItem would put each
                // file first.
                fileListModel.appendItem(script);
            }
        }
        // A click, not a selection change: adding a file shifts the selection without a click.
        fileList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex gives the nearest cell, so a click below the last entry still
                // loads the last file; it is -1 only for an empty list.
                final int index = fileList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    load(fileListModel.getFileAt(index));
                }
            }
        });
        add(new JScrollPane(fileList), BorderLayout.WEST);
        
        final JButton runButton = new JButton("Run");
        final JButton stopButton = new JButton("Stop");
        linkField.setEditable(false);
        final JPanel jalleriaBar = new JPanel();
        jalleriaBar.add(serverComboBox);
        jalleriaBar.add(runButton);
        jalleriaBar.add(stopButton);
        jalleriaBar.add(linkField);
        add(jalleriaBar, BorderLayout.SOUTH);
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runScript();
            }
        });
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only clears the flag; nothing here interrupts the upload thread.
                running = false;
            }
        });
        
        final JMenu fileMenu = new JMenu("File");
        fileMenu.add(new JMenuItem("Open...")).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser chooser = new JFileChooser();
                if (chooser.showOpenDialog(WellaNia.this) == JFileChooser.APPROVE_OPTION) {
                    load(chooser.getSelectedFile());
                }
            }
        });
        fileMenu.add(new JMenuItem("Save...")).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser chooser = new JFileChooser();
                if (chooser.showSaveDialog(WellaNia.this) == JFileChooser.APPROVE_OPTION) {
                    save(chooser.getSelectedFile());
                }
            }
        });
        fileMenu.add(new JMenuItem("Download...")).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // showInputDialog gives null when the dialog is cancelled, so only a confirmed
                // entry, even an empty one, is downloaded.
                final String link = JOptionPane.showInputDialog(WellaNia.this, "Link:");
                if (link != null) {
                    download(link);
                }
            }
        });
        
        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        final JMenu editMenu = new JMenu("Edit");
        final JMenuItem findItem = editMenu.add(new JMenuItem("Find..."));
        findItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
        menuBar.add(editMenu);
        menuBar.add(themeMenu);
        setJMenuBar(menuBar);
        
        final ColorSchemes colorSchemes = new ColorSchemes();
        // The listener has to be added before any register call: each registration's optionAdded
        // fills the Theme menu, and the first registration's selection is what colours the editor
        // through selectionChanged.
        colorSchemes.addListener(this);
        for (String name : BUILT_IN_THEMES) {
            // Built-ins are given as classpath resource paths inside the RSyntaxTextArea jar, and
            // themes/ files as file-system paths; the third argument differs between the two
            // kinds.
            colorSchemes.register(name, "/org/fife/ui/rsyntaxtextarea/themes/" + name + ".xml", true);
        }
        // Files in themes/ ending in .xml are added after the built-ins, sorted, and listed under
        // their file name, for example mine.xml.
        final File[] themes = new File("themes").listFiles((dir, name) -> name.endsWith(".xml"));
        if (themes != null) {
            Arrays.sort(themes);
            for (File theme : themes) {
                colorSchemes.register(theme.getName(), theme.getPath(), false);
            }
        }
        
        pack();
        setLocationRelativeTo(null);
        // Made after the window has its size and place, since the dialog centres itself on them.
        final FindDialog findDialog = new FindDialog(this, false, textArea);
        findItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                findDialog.setVisible(true);
            }
        });
    }
    
    public boolean isRunning() {
        return running;
    }
    
    @Override
    public void optionAdded(ColorScheme option) {
        // Each scheme brings its own menu item, so the Theme menu follows the order of
        // registration.
        themeMenu.add(option.menuItem);
    }
    
    @Override
    public void selectionChanged(ColorScheme selected) {
        selected.apply(textArea);
    }
    
    /**
     * Reads the whole file with the platform's default charset before touching the editor, so a
     * failed read leaves both the text and the list as they were; moving the caret to 0 shows the
     * top of the file.
     */
    private void load(File file) {
        try {
            textArea.setText(new String(Files.readAllBytes(file.toPath())));
            textArea.setCaretPosition(0);
            fileListModel.addItem(file);
        } catch (IOException ex) {
            showError("Could not read " + file + ": " + ex);
        }
    }
    
    private void save(File file) {
        try {
            // Uses the platform's default charset, matching load, and overwrites an existing file;
            // the list changes only after the write succeeds.
            Files.write(file.toPath(), textArea.getText().getBytes());
            fileListModel.addItem(file);
        } catch (IOException ex) {
            showError("Could not write " + file + ": " + ex);
        }
    }
    
    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "WellaNia", JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Uploads the script off the Swing thread, shows its link, then waits until the game has
     * fetched it, Stop is pressed or the wait times out.
     */
    private void runScript() {
        running = true;
        // The server and the text are read here on the Swing thread before the worker starts, and
        // the link field is cleared so an old link is not taken for the new one.
        final String domain = Jalleria.getDomainName(serverComboBox.getSelectedIndex());
        final String script = textArea.getText();
        linkField.setText("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result holds the script id at index 0, used to wait for its removal, and the
                // link at index 1, shown to the user; null means the upload failed.
                final String[] uploaded = Jalleria.uploadScript(domain, script);
                if (uploaded == null) {
                    SwingUtilities.invokeLater(() -> showError("The script could not be uploaded."));
                } else {
                    SwingUtilities.invokeLater(() -> linkField.setText(uploaded[1]));
                    Jalleria.waitUntilRemoved(domain, uploaded[0], WellaNia.this);
                }
                // Reached on both paths, so a failed upload also ends the running state.
                running = false;
            }
        }).start();
    }
    
    private void download(final String link) {
        // The server is taken at the moment of the request; the text is replaced only on the Swing
        // thread, and a failed download leaves the editor untouched.
        final String domain = Jalleria.getDomainName(serverComboBox.getSelectedIndex());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String script = Jalleria.downloadScript(domain, link);
                SwingUtilities.invokeLater(() -> {
                    if (script == null) {
                        showError("The script could not be downloaded.");
                    } else {
                        textArea.setText(script);
                    }
                });
            }
        }).start();
    }
    
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The window is built and shown on the Swing thread, as Swing requires.
                new WellaNia().setVisible(true);
            }
        });
    }
}
