/*
 * A phone MIDlet that acts as a remote control for a music player over XML-RPC. A connect screen
 * collects a host and port. After that, a controls screen sends playback commands and leads to
 * volume and search screens, and searches fill result lists of artists, albums and songs. Each
 * screen is built lazily by its getter on first call and keeps a single command listener.
 * Listeners switch screens by storing the target in currentScreen and passing it to display. Every
 * remote call runs on its own new thread, and search methods pick their target screen before that
 * thread starts.
 */
package ip4.ass4.itunes.client;

import ip4.ass4.itunes.client.gui.ConnectScreen;
import ip4.ass4.itunes.client.gui.ControlScreen;
import ip4.ass4.itunes.client.gui.SearchScreen;
import ip4.ass4.itunes.client.gui.SelectionScreen;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.torroza.XmlRpcClient;

/**
 * Screens, client and flags are fields of this single MIDlet instance. The anonymous listeners
 * reach the screens through the getters, so the getters can be called from any callback.
 */
public class RemoteITines extends MIDlet {
    /**
     * The screen most recently chosen. startApp and the background threads show whatever it holds
     * when they run, so it must be set before such a thread is started.
     */
    private Displayable currentScreen = null;

//============================================================================
// SCREENS
//============================================================================
    private ControlScreen controlsScreen = null;
    private ConnectScreen connectScreen = null;
    private SelectionScreen volumeScreen = null;
    private SearchScreen  searchScreen = null;
    private SelectionScreen artistResultScreen = null;
    private SelectionScreen albumViewScreen = null;
    private SelectionScreen songViewScreen = null;
    /**
     * Stays null until conect builds it from the connect screen's host and port. That happens
     * before any screen other than the connect screen is shown, so every later remote call has a
     * client.
     */
    private XmlRpcClient client = null;
    /**
     * A local guess of the mute state. It is flipped before each Mute request and sent as that
     * request's only argument; it starts false and is never read from the server.
     */
    private boolean muted = false;
    /**
     * When true, the next Play/Pause press sends "play". The button flips it, Stop forces it true,
     * and conect sets it from the server's isPlaying answer.
     */
    private boolean paused = false;

    private Display display = null;

    /**
     * Display.getDisplay needs this MIDlet instance, and the connect screen is built here so
     * startApp has a screen to show on first start.
     */
    public RemoteITines() {
        display = Display.getDisplay(this);
        currentScreen = getConnectScreen();
    }

    /**
     * Lazily builds a three-item list with Execute and Back. Execute is dispatched by comparing
     * the selected item text, so the labels added here and the strings compared below must stay
     * identical.
     */
    protected SelectionScreen getVolumeScreen() {
        if (volumeScreen == null) {
            volumeScreen = new SelectionScreen("iTunes volume");
            Vector vc = new Vector();
            vc.addElement("Volume Up");
            vc.addElement("Volume Down");
            vc.addElement("Mute");
            volumeScreen.add(vc);
            volumeScreen.addCommand(new Command("Execute", Command.OK, 1));
            volumeScreen.addCommand(new Command("Back", Command.BACK, 1));
            volumeScreen.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    // Commands are told apart by label, not by object identity, so renaming a
                    // Command label means changing every string compared against it.
                    if (c.getLabel().equals("Execute")){
                        if (getVolumeScreen().getSelectedElement().equals("Volume Up")){
                            executeCommand("raiseVolume");
                        }else if (getVolumeScreen().getSelectedElement().equals("Volume Down")){
                            executeCommand("lowerVolume");
                        }else if (getVolumeScreen().getSelectedElement().equals("Mute")){
                            // Example: the first Mute press flips muted from false to true and
                            // sends mute(TRUE); the next press sends mute(FALSE).
                            Vector args = new Vector();
                            muted = !muted;
                            args.addElement(new Boolean(muted));
                            executeCommand("mute", args);
                        }
                    }else{
                        // Back is the only other command on this screen, and it returns to the
                        // controls screen.
                        currentScreen = getControlsScreen();
                        display.setCurrent(currentScreen);
                    }
                }
            });
        }
        return volumeScreen;
    }

    /**
     * Both Play and View dispatch on the selected category. The search string goes into the slot
     * for that category, the other two slots are empty strings, and exact is false. Play passes
     * play=true, so the controls screen is shown; View passes false, so a result list is shown.
     */
    protected SearchScreen getSearchScreen() {
        if (searchScreen == null) {
            searchScreen = new SearchScreen("iTunes Search");
            searchScreen.addCommand(new Command("Play", Command.OK, 1));
            searchScreen.addCommand(new Command("View", Command.OK, 1));
            searchScreen.addCommand(new Command("Cancel", Command.OK, 1));
            searchScreen.addCommand(new Command("Back", Command.BACK, 1));
            searchScreen.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    if (c.getLabel().equals("Play")){
                        //Play a song/album/artist
                        if (getSearchScreen().getSelectedElement().equals("Artist")){
                            searchArtist(getSearchScreen().getSearchString(), "", "", false, true);
                        }else if (getSearchScreen().getSelectedElement().equals("Album")){
                            searchAlbum("", getSearchScreen().getSearchString(), "", false, true);
                        }else{
                            searchSong("", "", getSearchScreen().getSearchString(), false, true);
                        }
                    }else if (c.getLabel().equals("View")){
                        if (getSearchScreen().getSelectedElement().equals("Artist")){
                            searchArtist(getSearchScreen().getSearchString(), "", "", false, false);
                        }else if (getSearchScreen().getSelectedElement().equals("Album")){
                            searchAlbum("", getSearchScreen().getSearchString(), "", false, false);
                        }else{
                            searchSong("", "", getSearchScreen().getSearchString(), false, false);
                        }
                    }else if (c.getLabel().equals("Back")){
                        currentScreen = getControlsScreen();
                        display.setCurrent(currentScreen);
                    }
                }
            });
        }
        return searchScreen;

    }

    /**
     * The single Execute command acts on whichever control getSelectedCommand reports, compared
     * against the ControlScreen constants.
     */
    protected ControlScreen getControlsScreen() {
        if (controlsScreen == null) {
            controlsScreen = new ControlScreen("iTunes Contols");
            controlsScreen.addCommand(new Command("Execute", Command.OK, 1));
            controlsScreen.addCommand(new Command("Exit", Command.EXIT, 1));
            controlsScreen.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    //exit the application
                    if(c.getLabel().equals("Exit")) {
                        try {
                            // With true, destroyApp calls notifyDestroyed; the catch below ends
                            // the MIDlet directly if it throws.
                            destroyApp(true);
                        } catch (MIDletStateChangeException e) {
                            // We can't stop gracefully, let's terminate...
                            notifyDestroyed();
                            e.printStackTrace();
                        }
                    }else if (getControlsScreen().getSelectedCommand() == ControlScreen.PLAY_PAUSE){
                            // Example: paused is false while playing; a press flips it to true,
                            // sends pause and relabels the button "Play" for the next press.
                            paused = !paused;
                            if (paused){
                                executeCommand("pause");
                                getControlsScreen().setPlayPauseText("Play");
                            }else{
                                executeCommand("play");
                                getControlsScreen().setPlayPauseText("Pause");
                            }

                    }else if (getControlsScreen().getSelectedCommand() == ControlScreen.STOP){
                        // Stop sets paused to true whatever it was before, so the next Play/Pause
                        // press sends play.
                        executeCommand("stop");
                        paused = true;
                        getControlsScreen().setPlayPauseText("Play");
                    }else if (getControlsScreen().getSelectedCommand() == ControlScreen.PREVIOUS){
                        executeCommand("previousTrack");
                    }else if (getControlsScreen().getSelectedCommand() == ControlScreen.NEXT){
                        executeCommand("nextTrack");
                    }else if (getControlsScreen().getSelectedCommand() == ControlScreen.VOLUME){
                        // Volume and Search only switch screens and make no remote call.
                        currentScreen = getVolumeScreen();
                        display.setCurrent(currentScreen);
                    }else if (getControlsScreen().getSelectedCommand() == ControlScreen.SEARCH){
                        currentScreen = getSearchScreen();
                        display.setCurrent(currentScreen);
                    }
                }
            });
        }
        return controlsScreen;
    }

    /**
     * A list of artist names. Back sends clearLastSearch and returns to the search screen. The
     * other commands put the selected name in the artist slot with exact=true.
     */
    protected SelectionScreen getArtistViewScreen() {
        if (artistResultScreen == null) {
            artistResultScreen = new SelectionScreen("iTunes artist view");
            artistResultScreen.addCommand(new Command("Play", Command.OK, 1));
            artistResultScreen.addCommand(new Command("View albums", Command.OK, 1));
            artistResultScreen.addCommand(new Command("View songs", Command.OK, 1));
            artistResultScreen.addCommand(new Command("Cancel", Command.OK, 1));
            artistResultScreen.addCommand(new Command("Back", Command.BACK, 1));
            artistResultScreen.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    if(c.getLabel().equals("Back")) {
                        // clearLastSearch runs on a background thread, and the screen switch does
                        // not wait for it or learn whether it failed.
                        executeCommand("clearLastSearch", new Vector());
                        currentScreen = getSearchScreen();
                        display.setCurrent(currentScreen);
                    }else if (c.getLabel().equals("Play")){
                        searchArtist(getArtistViewScreen().getSelectedElement(), "", "", true, true);
                    }else if (c.getLabel().equals("View albums")){
                        // The selected artist fills the artist slot with play=false, so the album
                        // view is cleared and then filled with that artist's albums.
                        searchAlbum(getArtistViewScreen().getSelectedElement(), "", "", true, false);
                    }else if (c.getLabel().equals("View songs")){
                        searchSong(getArtistViewScreen().getSelectedElement(), "", "", true, false);
                    }
                }
            });
        }
        return artistResultScreen;
    }

    /**
     * Each command puts the selected title in the song slot with exact=true, so View albums and
     * View artists list the albums and artists that match that song.
     */
    protected SelectionScreen getSongViewScreen() {
        if (songViewScreen == null) {
            songViewScreen = new SelectionScreen("iTunes song view");
            songViewScreen.addCommand(new Command("Play song", Command.OK, 1));
            songViewScreen.addCommand(new Command("View albums", Command.OK, 1));
            songViewScreen.addCommand(new Command("View artists", Command.OK, 1));
            songViewScreen.addCommand(new Command("Cancel", Command.OK, 1));
            songViewScreen.addCommand(new Command("Back", Command.BACK, 1));
            songViewScreen.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    if(c.getLabel().equals("Back")) {
                        executeCommand("clearLastSearch", new Vector());
                        currentScreen = getSearchScreen();
                        display.setCurrent(currentScreen);
                    }else if (c.getLabel().equals("Play song")){
                        searchSong("", "", getSongViewScreen().getSelectedElement(), true, true);
                    }else if (c.getLabel().equals("View albums")){
                        searchAlbum("", "", getSongViewScreen().getSelectedElement(), true, false);
                    }else if (c.getLabel().equals("View artists")){
                        searchArtist("", "", getSongViewScreen().getSelectedElement(), true, false);
                    }
                }
            });
        }
        return songViewScreen;
    }

    /**
     * Each command puts the selected album name in the album slot with exact=true; Play album
     * targets the controls screen, and the two views open their lists.
     */
    protected SelectionScreen getAlbumViewScreen() {
        if (albumViewScreen == null) {
            albumViewScreen = new SelectionScreen("iTunes album view");
            albumViewScreen.addCommand(new Command("Play album", Command.OK, 1));
            albumViewScreen.addCommand(new Command("View songs", Command.OK, 1));
            albumViewScreen.addCommand(new Command("View artists", Command.OK, 1));
            albumViewScreen.addCommand(new Command("Cancel", Command.OK, 1));
            albumViewScreen.addCommand(new Command("Back", Command.BACK, 1));
            albumViewScreen.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    if(c.getLabel().equals("Back")) {
                        executeCommand("clearLastSearch", new Vector());
                        currentScreen = getSearchScreen();
                        display.setCurrent(currentScreen);
                    }else if (c.getLabel().equals("Play album")){
                        searchAlbum("", getAlbumViewScreen().getSelectedElement(), "", true, true);
                    }else if (c.getLabel().equals("View songs")){
                        searchSong("", getAlbumViewScreen().getSelectedElement(), "", true, false);
                    }else if (c.getLabel().equals("View artists")){
                        searchArtist("", getAlbumViewScreen().getSelectedElement(), "", true, false);
                    }
                }
            });
        }
        return albumViewScreen;
    }

    /**
     * Every command on this screen calls conect, and Connect is the only one added. Each press
     * builds a new client and replaces the previous one.
     */
    protected ConnectScreen getConnectScreen() {
        if (connectScreen == null) {
            connectScreen = new ConnectScreen("iTunes Connection");
            connectScreen.addCommand(new Command("Connect", Command.OK, 1));
            connectScreen.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    conect();
                }
            });
        }
        return connectScreen;
    }



    /**
     * Fire-and-forget: a new thread per call, the result discarded and errors only printed, so the
     * caller never learns about failure. The name is prefixed, so "stop" becomes
     * "RemoteITunes_handler.stop".
     */
    protected void executeCommand(final String command, final Vector params) {
        new Thread(new Runnable(){
            public void run(){
                try {
                    client.execute("RemoteITunes_handler." + command, params);
                } catch (Exception e) {
                        e.printStackTrace();
                }
            }
        }).start();
    }

    protected void executeCommand(final String command){
        // Commands without arguments still send an empty parameter Vector.
        executeCommand(command, new Vector());
    }

    /**
     * The controls screen is chosen at once but shown only after isPlaying answers, so the connect
     * screen stays visible during the call.
     */
    protected void conect() {
        client = new XmlRpcClient(getConnectScreen().getHost(), getConnectScreen().getPort());
        currentScreen = getControlsScreen();
        new Thread(new Runnable(){
            public void run(){
                try {
                    // The cast assumes a Boolean reply. Any other type throws ClassCastException,
                    // which is handled by the catch below like a network error.
                    Boolean isPlaying = (Boolean) client.execute("RemoteITunes_handler.isPlaying", new Vector());
                    // This only syncs the local paused flag and the button label with the player's
                    // state when connecting. If it is playing, the label becomes "Pause" and
                    // paused becomes false.
                    if (isPlaying.booleanValue()){
                        paused = false;
                        getControlsScreen().setPlayPauseText("Pause");
                    }else{
                        paused = true;
                        getControlsScreen().setPlayPauseText("Play");
                    }
                    display.setCurrent(currentScreen);
                } catch (Exception e) {
                    // On any failure the exception message becomes the only entry of the artist
                    // view screen, which is shown instead of the controls screen.
                    Vector v = new Vector();
                    v.addElement(e.getMessage());
                    currentScreen = getArtistViewScreen();
                    getArtistViewScreen().clear();
                    getArtistViewScreen().add(v);
                    display.setCurrent(currentScreen);
                    e.printStackTrace();
                }
            }
        }).start();
    }




    /**
     * On first start this shows the connect screen; on a later start it shows whichever screen was
     * chosen last.
     */
    protected void startApp() throws MIDletStateChangeException {
        display.setCurrent(currentScreen);
    }

    protected void pauseApp() {
    }

    /**
     * Only an unconditional request calls notifyDestroyed; a conditional one returns without
     * calling it.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (unconditional) {
            notifyDestroyed();
        }
    }

    /**
     * The positional argument list shared by all three searches: artist, album, song, exact, play.
     * XML-RPC parameters are positional, so this order must match the handler. Example:
     * getArgs("X", "", "", true, false) gives ["X", "", "", TRUE, FALSE].
     */
    protected Vector getArgs(String artist, String album, String song, boolean exact, boolean play){
        Vector ret = new Vector();
        ret.addElement(artist);
        ret.addElement(album);
        ret.addElement(song);
        ret.addElement(new Boolean(exact));
        ret.addElement(new Boolean(play));
        return ret;
    }

    /**
     * The target screen is chosen synchronously. For a view, the song list is cleared and becomes
     * the target; for play, the controls screen is the target. The alert is shown first and then
     * gives way to that target, and the thread fetches the results.
     */
    protected void searchSong(final String artist, final String album, final String song, final boolean exact, final boolean play){
        if (!play){
            getSongViewScreen().clear();
            currentScreen = getSongViewScreen();
        }else{
            currentScreen = getControlsScreen();
        }
        display.setCurrent(new Alert("searching, please wait!"), currentScreen);
        new Thread(new Runnable(){
            public void run(){
                try {
                    Vector songs = (Vector)client.execute("RemoteITunes_handler.searchSong", getArgs(artist, album, song, exact, play));
                    // The reply replaces the alert with currentScreen, which was chosen before the
                    // thread started (a shown alert keeps the timeout it had). If the call throws
                    // IllegalArgumentException the alert stays until it is dismissed.
                    display.setCurrent(currentScreen);
                    // The list is filled after it is made current; when play is true, the returned
                    // Vector is not shown.
                    if (!play) getSongViewScreen().add(songs);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    // Any other failure shows an error alert that leads to currentScreen when
                    // dismissed, so a view target opens with its cleared, empty list.
                    display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR), currentScreen);
                }
            }
        }).start();
    }

    /**
     * Follows the same flow as searchSong, but uses the album view screen and the remote
     * searchAlbum method.
     */
    protected void searchAlbum(final String artist, final String album, final String song, final boolean exact, final boolean play){
        if (!play){
            getAlbumViewScreen().clear();
            currentScreen = getAlbumViewScreen();
        }else{
            currentScreen = getControlsScreen();
        }
        display.setCurrent(new Alert("searching, please wait!"), currentScreen);
        new Thread(new Runnable(){
            public void run(){
                try {
                    Vector albums = (Vector)client.execute("RemoteITunes_handler.searchAlbum", getArgs(artist, album, song, exact, play));
                    // Shows the chosen screen before adding items; with play=true the returned
                    // albums are not used.
                    display.setCurrent(currentScreen);
                    if (!play) getAlbumViewScreen().add(albums);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    // Any other failure shows an error alert that returns to the chosen screen.
                    display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR), currentScreen);
                }
            }
        }).start();
    }

    /**
     * Follows the same flow as searchSong, but uses the artist view screen and the remote
     * searchArtist method.
     */
    protected void searchArtist(final String artist, final String album, final String song, final boolean exact, final boolean play){
        if (!play){
            getArtistViewScreen().clear();
            currentScreen = getArtistViewScreen();
        }else{
            currentScreen = getControlsScreen();
        }
        display.setCurrent(new Alert("searching, please wait!"), currentScreen);
        new Thread(new Runnable(){
            public void run(){
                try {
                    Vector artists = (Vector)client.execute("RemoteITunes_handler.searchArtist", getArgs(artist, album, song, exact, play));
                    // Shows the chosen screen before adding items; with play=true the returned
                    // artists are not used.
                    display.setCurrent(currentScreen);
                    if (!play) getArtistViewScreen().add(artists);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    // Any other failure shows an error alert that returns to the chosen screen.
                    display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR), currentScreen);
                }
            }
        }).start();
    }

}
