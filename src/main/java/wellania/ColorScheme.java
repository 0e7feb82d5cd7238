/*
 * Holds one named editor theme and loads it on demand. apply reads the theme from the classpath or
 * from a file path, depending on the resource flag, and applies it to a syntax text area. Each
 * scheme owns a check-box menu item labelled with its name; the registry ties that item to
 * selection.
 */
package wellania;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;

public class ColorScheme {    
    public final int value;
    public final String name;
    public final String path;
    public final boolean resource;
    public final JCheckBoxMenuItem menuItem;
    
    public ColorScheme(int value, String name, String path, boolean resource) {
        this.value = value;
        this.name = name;
        this.path = path;
        this.resource = resource;
        this.menuItem = new JCheckBoxMenuItem(name);
    }
        
    /**
     * If loading fails, the error is logged and the text area keeps its current theme. A file
     * stream opened here is closed in the finally block whether or not the load succeeded.
     */
    public void apply(RSyntaxTextArea textArea) {
        FileInputStream in = null;

        try {
            Theme theme;
            if (resource) {
                theme = Theme.load(getClass().getResourceAsStream(path));
            } else {
                in = new FileInputStream(path);
                theme = Theme.load(in);
            }    
            
            theme.apply(textArea); 
        } catch (IOException ex) {
            Logger.getLogger(WellaNia.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Logger.getLogger(ColorSchemes.class.getName()).log(Level.SEVERE, null, ex);          
                }
            }
        }
    }
}
