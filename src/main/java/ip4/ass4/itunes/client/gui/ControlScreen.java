/*
 * A form holding one exclusive choice among six playback commands. The int constants are each
 * command's position in that choice, so a caller compares getSelectedCommand's result against
 * them. setPlayPauseText relabels the first entry in place.
 */
package ip4.ass4.itunes.client.gui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

public class ControlScreen extends Form {

    private ChoiceGroup commandCG = null;
    /**
     * These values must stay in step with the order of the commands array in getCommandCG.
     */
    public final static int PLAY_PAUSE = 0;
    public final static int STOP = 1;
    public final static int PREVIOUS = 2;
    public final static int NEXT = 3;
    public final static int VOLUME = 4;
    public final static int SEARCH = 5;

    public ControlScreen(String s) {
        super(s);
        initialize();
    }

    protected void initialize() {
        this.append(getCommandCG());
    }

    /**
     * Returns an initialized instance of commandCG component.
     *
     * @return the initialized component instance
     */
    protected ChoiceGroup getCommandCG() {
        if (commandCG == null) {
            String[] commands = {"Play", "Stop", "Previous", "Next", "Volume", "Search"};
            // EXCLUSIVE lets only one command be selected at a time; no images are given.
            commandCG = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, commands, null);
        }
        return commandCG;
    }


    public void setPlayPauseText(String text) {
        // This swaps only the label at index 0, so PLAY_PAUSE still matches that entry.
        getCommandCG().set(PLAY_PAUSE, text, null);
    }

    /**
     * Returns the index of the selected command.
     *
     * @return the selected command index
     */
    public int getSelectedCommand() {
        return getCommandCG().getSelectedIndex();
    }


}
