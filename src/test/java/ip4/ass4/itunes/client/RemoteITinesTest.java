package ip4.ass4.itunes.client;

import static org.junit.Assert.assertEquals;

import ip4.ass4.itunes.server.RemoteITunesServer;
import itunes.ITunes;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each job of the MIDlet, run in MicroEmulator against the server and its iTunes stand-in. Exit
 * comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteITinesTest {
    private static int port;
    private static RemoteITines midlet;
    private static Display display;
    private static ITunes iTunes;

    @BeforeClass
    public static void start() throws Exception {
        port = freePort();
        // The server runs in this JVM, so ITunes.running() below returns the same player object
        // that the server's handler drives.
        RemoteITunesServer.main(new String[] {String.valueOf(port)});
        iTunes = ITunes.running();
        // This is set before MicroEmulator starts, so it opens no window.
        System.setProperty("java.awt.headless", "true");
        // With the system class loader the MIDlet is loaded from the test's own classpath, so the
        // cast to RemoteITines below sees the same class.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", RemoteITines.class.getName()});
        midlet = (RemoteITines) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
    }

    /**
     * Binding to port 0 lets the OS pick an unused port; the socket is closed at once, so nothing
     * listens there until a server is started on it.
     */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int free = socket.getLocalPort();
        socket.close();
        return free;
    }

    @Test
    public void job1Connect() throws Exception {
        // The first connect goes to a fresh free port where no server listens; the MIDlet is
        // expected to show the artist view with a single non-empty line.
        Form connect = midlet.getConnectScreen();
        waitFor(connect);
        ((TextField) connect.get(0)).setString("localhost");
        ((TextField) connect.get(1)).setString(String.valueOf(freePort()));
        command(connect, "Connect");
        waitFor(midlet.getArtistViewScreen());
        assertEquals(1, midlet.getArtistViewScreen().size());
        assertEquals(true, midlet.getArtistViewScreen().getString(0).length() > 0);

        // Starting playback before the real connect makes the first control read "Pause", which
        // shows that the MIDlet asked isPlaying.
        iTunes.Play();
        ((TextField) connect.get(1)).setString(String.valueOf(port));
        command(connect, "Connect");
        waitFor(midlet.getControlsScreen());
        assertEquals("Pause", controls().getString(0));
    }

    @Test
    public void job2Playback() throws Exception {
        // Control 0 toggles between pause and play: player state 1 becomes 0 and the label turns
        // to "Play", then the reverse.
        control(0);
        waitFor(0, () -> iTunes.getPlayerState());
        assertEquals("Play", controls().getString(0));
        control(0);
        waitFor(1, () -> iTunes.getPlayerState());
        assertEquals("Pause", controls().getString(0));
        final ITunes.Track track = iTunes.getCurrentTrack();
        control(3);
        // Tracks are compared by identity; each entry is one Track object in the library Vector,
        // so != means the index moved. Previous then wraps back to the same object.
        waitFor(true, () -> iTunes.getCurrentTrack() != track);
        control(2);
        waitFor(track, () -> iTunes.getCurrentTrack());
        control(1);
        waitFor(0, () -> iTunes.getPlayerState());
        assertEquals("Play", controls().getString(0));
    }

    @Test
    public void job3Volume() throws Exception {
        // Volume starts at 50, so +10 gives 60 and -10 returns to 50, inside the 0 to 100 clamp;
        // entry 2 toggles mute, so two presses end unmuted.
        control(4);
        waitFor(midlet.getVolumeScreen());
        int volume = iTunes.getSoundVolume();
        select(midlet.getVolumeScreen(), 0, "Execute");
        waitFor(volume + 10, () -> iTunes.getSoundVolume());
        select(midlet.getVolumeScreen(), 1, "Execute");
        waitFor(volume, () -> iTunes.getSoundVolume());
        select(midlet.getVolumeScreen(), 2, "Execute");
        waitFor(true, () -> iTunes.getMute());
        select(midlet.getVolumeScreen(), 2, "Execute");
        waitFor(false, () -> iTunes.getMute());
        command(midlet.getVolumeScreen(), "Back");
        waitFor(midlet.getControlsScreen());
    }

    @Test
    public void job4Search() throws Exception {
        control(5);
        // Type index 0 searches artists, 1 albums and 2 songs; "BEAT" finds "The Beatles" because
        // a non-exact match ignores case.
        search("BEAT", 0, "View");
        waitFor(list("The Beatles"), midlet.getArtistViewScreen());
        command(midlet.getArtistViewScreen(), "Back");
        search("blue", 1, "View");
        waitFor(list("Kind of Blue", "Pastel Blues", "Lady Sings the Blues"), midlet.getAlbumViewScreen());
        command(midlet.getAlbumViewScreen(), "Back");
        search("blue", 2, "View");
        waitFor(list("Blue in Green", "Lady Sings the Blues"), midlet.getSongViewScreen());
        command(midlet.getSongViewScreen(), "Back");
        search("so what", 2, "Play");
        waitFor(midlet.getControlsScreen());
        waitFor("So What", () -> iTunes.getCurrentTrack().getName());
        control(5);
        command(midlet.getSearchScreen(), "Back");
        waitFor(midlet.getControlsScreen());
    }

    @Test
    public void job5ResultViews() throws Exception {
        control(5);
        // Each result view sends an exact search holding only the picked entry, and the handler
        // fills the rest from its last search. After "Blue in Green" is picked, lastSong stays
        // set, so "View songs" from Miles Davis lists just that song.
        search("davis", 0, "View");
        waitFor(list("Miles Davis"), midlet.getArtistViewScreen());
        select(midlet.getArtistViewScreen(), 0, "View albums");
        waitFor(list("Kind of Blue"), midlet.getAlbumViewScreen());
        select(midlet.getAlbumViewScreen(), 0, "View songs");
        waitFor(list("So What", "Blue in Green", "Freddie Freeloader"), midlet.getSongViewScreen());
        select(midlet.getSongViewScreen(), 1, "View artists");
        waitFor(list("Miles Davis"), midlet.getArtistViewScreen());
        select(midlet.getArtistViewScreen(), 0, "View songs");
        waitFor(list("Blue in Green"), midlet.getSongViewScreen());
        select(midlet.getSongViewScreen(), 0, "View albums");
        waitFor(list("Kind of Blue"), midlet.getAlbumViewScreen());
        select(midlet.getAlbumViewScreen(), 0, "View artists");
        waitFor(list("Miles Davis"), midlet.getArtistViewScreen());
        select(midlet.getArtistViewScreen(), 0, "Play");
        waitFor("Blue in Green", () -> iTunes.getCurrentTrack().getName());

        control(5);
        search("blues", 1, "View");
        waitFor(list("Pastel Blues", "Lady Sings the Blues"), midlet.getAlbumViewScreen());
        // "Play album" plays the first library track of Pastel Blues, so the expected current
        // track is "Sinnerman".
        select(midlet.getAlbumViewScreen(), 0, "Play album");
        waitFor("Sinnerman", () -> iTunes.getCurrentTrack().getName());
        control(5);
        search("good", 2, "View");
        waitFor(list("Feeling Good"), midlet.getSongViewScreen());
        select(midlet.getSongViewScreen(), 0, "Play song");
        waitFor("Feeling Good", () -> iTunes.getCurrentTrack().getName());
    }

    @Test
    public void job6Exit() throws Exception {
        command(midlet.getControlsScreen(), "Exit");
        // After Exit, MicroEmulator no longer reports this MIDlet as current.
        waitFor(true, () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    private static ChoiceGroup controls() {
        return (ChoiceGroup) midlet.getControlsScreen().get(0);
    }

    private static void control(int index) throws Exception {
        waitFor(midlet.getControlsScreen());
        controls().setSelectedIndex(index, true);
        command(midlet.getControlsScreen(), "Execute");
    }

    private static void search(String text, int type, String label) throws Exception {
        waitFor(midlet.getSearchScreen());
        ((TextField) midlet.getSearchScreen().get(0)).setString(text);
        ((ChoiceGroup) midlet.getSearchScreen().get(1)).setSelectedIndex(type, true);
        command(midlet.getSearchScreen(), label);
    }

    private static void select(javax.microedition.lcdui.List screen, int index, String label) throws Exception {
        screen.setSelectedIndex(index, true);
        command(screen, label);
    }

    /**
     * Runs the screen's own listener, as MicroEmulator does when the user picks the command.
     */
    private static void command(Displayable screen, String label) throws Exception {
        // getCommandListener is not public in Displayable, so reflection is used. The Command
        // passed in is new and carries only the label, so this works only if the listener picks
        // its action by the label.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen)).commandAction(new Command(label, Command.OK, 1), screen);
    }

    private static List list(String... entries) {
        return Arrays.asList(entries);
    }

    private static void waitFor(final Displayable screen) throws Exception {
        waitFor(screen, () -> display.getCurrent());
    }

    /**
     * The entries are compared only once the screen is shown. Arrays.asList's equals accepts any
     * List, so the Vector of shown strings compares element by element, in order.
     */
    private static void waitFor(final List expected, final javax.microedition.lcdui.List screen) throws Exception {
        waitFor(screen);
        waitFor(expected, () -> {
            Vector shown = new Vector();
            for (int i = 0; i < screen.size(); i++) {
                shown.addElement(screen.getString(i));
            }
            return shown;
        });
    }

    private static void waitFor(Object expected, Callable actual) throws Exception {
        // The check polls up to 100 times, 50 ms apart, so it waits about five seconds. The final
        // assertEquals then reports the last value seen.
        for (int i = 0; i < 100 && !expected.equals(actual.call()); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, actual.call());
    }
}
