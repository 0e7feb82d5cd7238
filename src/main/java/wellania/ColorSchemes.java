/*
 * Keeps color schemes in registration order, so each scheme's value equals its list index and
 * fromValue can look it up directly. register wires the scheme's menu item to select it, tells
 * listeners about the new option, and selects the first scheme registered. select ticks the
 * matching menu item, unticks the rest, records the choice and notifies listeners.
 */
package wellania;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;

public class ColorSchemes {                
    private LinkedList<ColorSchemesListener> listeners = new LinkedList<ColorSchemesListener>();
    private ArrayList<ColorScheme> schemes = new ArrayList<ColorScheme>();
    private int nextId = 0;
    private ColorScheme selectedScheme = null;
    
    public void addListener(ColorSchemesListener listener) {
        listeners.add(listener);
    }
    
    /**
     * An index outside 0..getCount()-1 makes the list throw rather than return null.
     */
    public ColorScheme fromValue(int value) {
        return schemes.get(value);
    }
    
    public int getCount() {
        return schemes.size();
    }
    
    public ColorScheme getSelectedScheme() {
        return selectedScheme;
    }
    
    public ColorScheme register(String name, final String path, final boolean resource) {
        // Ids start at 0 and only grow, and nothing here removes schemes, so value always matches
        // the scheme's position in the list.
        final int value = nextId++;
        final ColorScheme scheme = new ColorScheme(value, name, path, resource);        
        schemes.add(scheme);
        scheme.menuItem.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    select(value);
                }
            });
        // Listeners hear optionAdded before any selection, so for the first scheme they receive
        // optionAdded and then selectionChanged with it.
        fireOptionAdded(scheme);
        if (value == 0) {
            select(0);        
        }
        return scheme;
    }
    
    /**
     * A value with no matching index unticks every item but leaves selectedScheme unchanged.
     * Listeners are still notified, with that previous scheme, or null if nothing was ever
     * selected.
     */
    public void select(int value) {
        int numSchemes = schemes.size();
        for (int index = 0; index < numSchemes; index++) {
            ColorScheme scheme = schemes.get(index);
            boolean isSelected = (index == value);
            scheme.menuItem.setSelected(isSelected);
            if (isSelected) {
                selectedScheme = scheme;
            }
        }
        fireSelectionChanged(selectedScheme);
    }
        
    private void fireOptionAdded(ColorScheme scheme) {
        for (ColorSchemesListener listener : listeners) {
            listener.optionAdded(scheme); 
        }
    }
    
    private void fireSelectionChanged(ColorScheme scheme) {
        for (ColorSchemesListener listener : listeners) {
            listener.selectionChanged(scheme);
        } 
    }
}
