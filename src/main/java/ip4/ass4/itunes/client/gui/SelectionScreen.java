/*
 * An exclusive list whose entries can be cleared, refilled from a Vector of strings, and read back
 * as the selected label.
 */
package ip4.ass4.itunes.client.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.List;

public class SelectionScreen extends List {

    public SelectionScreen(String s) {
        super(s, EXCLUSIVE);
    }

    public void clear() {
        while (this.size() > 0) {
            // Deleting from the end keeps every remaining index valid while the list shrinks.
            this.delete(this.size() - 1);
        }
    }

    public void add(Vector elements) {
        Enumeration enumeration = elements.elements();
        while (enumeration.hasMoreElements()) {
            // Each element is cast to String, so any non-String element throws ClassCastException.
            this.append((String) enumeration.nextElement(), null);
        }
    }

    public String getSelectedElement() {
        // An empty list gives index -1, and that case returns "".
        return (this.getSelectedIndex() != -1) ? this.getString(this.getSelectedIndex()) : "";
    }

}
