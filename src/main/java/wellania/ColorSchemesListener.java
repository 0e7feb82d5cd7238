/*
 * Callbacks ColorSchemes fires on registration and on selection changes.
 */
package wellania;

public interface ColorSchemesListener {
    public void optionAdded(ColorScheme option);
    public void selectionChanged(ColorScheme selected);
}
