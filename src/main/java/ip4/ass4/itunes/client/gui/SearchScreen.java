/*
 * A form that gathers a free-text query and a search category. A text field sits above an
 * exclusive Artist/Album/Song choice, and each is built lazily by its getter. getSearchString
 * returns the typed text, and getSelectedElement returns the label of the chosen category.
 */
package ip4.ass4.itunes.client.gui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SearchScreen extends Form {

    private TextField searchStringTF = null;
    private ChoiceGroup searchTypesCG = null;

    public SearchScreen(String s) {
        super(s);
        initialize();
    }


    protected void initialize() {
        this.append(getSearchStringTF());
        this.append(getSearchTypesCG());
    }

    /**
     * Returns an initialized instance of searchTypesCG component.
     *
     * @return the initialized component instance
     */
    protected ChoiceGroup getSearchTypesCG() {
        if (searchTypesCG == null) {
            // getSelectedElement returns these labels word for word, so callers receive exactly
            // "Artist", "Album" or "Song".
            String[] commands = {"Artist", "Album", "Song"};
            searchTypesCG = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, commands, null);
        }
        return searchTypesCG;
    }

    /**
     * Returns an initialized instance of searchStringTF component.
     *
     * @return the initialized component instance
     */
    protected TextField getSearchStringTF() {
        if (searchStringTF == null) {
            // Any characters are allowed, up to 200, and the field starts empty.
            searchStringTF = new TextField(null, "", 200, TextField.ANY);
        }
        return searchStringTF;
    }

    public String getSearchString() {
        return getSearchStringTF().getString();
    }

    public String getSelectedElement() {
        // An exclusive group with items always has one selected, so the index passed to getString
        // is valid.
        return getSearchTypesCG().getString(getSearchTypesCG().getSelectedIndex());
    }
}
