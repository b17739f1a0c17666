/*
 * Calls the handler's search methods over XML-RPC with the Apache client, as the MIDlet would, on
 * the sample library. The handler keeps the artist, album and song of its last search across
 * calls. Each test begins with a non-exact search or a clear, so no test relies on the state
 * another test left.
 */
package ip4.ass4.itunes.server;

import static org.junit.Assert.assertEquals;

import itunes.ITunes;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The handler's search rules, called over XML-RPC as the MIDlet calls them, on the iTunes stand-in
 * and its sample library.
 */
public class RemoteITunesHandlerTest {
    private static XmlRpcClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        // A port chosen by the OS is freed and then given to the server.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        RemoteITunesServer.main(new String[] {String.valueOf(port)});
        client = new XmlRpcClient("http://127.0.0.1:" + port + "/RPC2");
    }

    private static Object search(String method, String artist, String album, String song, boolean exact,
            boolean play) throws Exception {
        // The parameters follow the order of the handler's methods: artist, album, song, exact,
        // play.
        Vector params = new Vector(Arrays.asList(new Object[] {artist, album, song, new Boolean(exact),
                new Boolean(play)}));
        return client.execute("RemoteITunes_handler." + method, params);
    }

    @Test
    public void searchIsContainedIgnoringCaseUnlessExact() throws Exception {
        assertEquals(Arrays.asList("The Beatles"), search("searchArtist", "BEAT", "", "", false, false));
        // Exact means equal with case: "beatles" is not "The Beatles", so nothing is returned.
        assertEquals(Arrays.asList(), search("searchArtist", "beatles", "", "", true, false));
        assertEquals(Arrays.asList("The Beatles"), search("searchArtist", "The Beatles", "", "", true, false));
    }

    @Test
    public void exactSearchNarrowsTheLastOneUntilCleared() throws Exception {
        search("searchArtist", "beat", "", "", false, false);
        assertEquals(Arrays.asList("Abbey Road", "Let It Be"),
                search("searchAlbum", "The Beatles", "", "", true, false));
        assertEquals(Arrays.asList("Let It Be", "Get Back"), search("searchSong", "", "Let It Be", "", true, false));
        assertEquals(Arrays.asList("Let It Be"), search("searchAlbum", "", "", "Get Back", true, false));
        client.execute("RemoteITunes_handler.clearLastSearch", new Vector());
        // Once cleared, an exact search with all fields empty matches every track, and the artists
        // come back in library order.
        assertEquals(Arrays.asList("The Beatles", "Miles Davis", "Nina Simone", "Billie Holiday"),
                search("searchArtist", "", "", "", true, false));
    }

    @Test
    public void playPlaysTheMatchesAndStillReturnsThem() throws Exception {
        assertEquals(Arrays.asList("Blue in Green", "Lady Sings the Blues"),
                search("searchSong", "", "", "BLUE", false, true));
        // With play set, the first match is played, so the current track is "Blue in Green" and
        // the player state is 1 (playing).
        assertEquals("Blue in Green", ITunes.running().getCurrentTrack().getName());
        assertEquals(1, ITunes.running().getPlayerState());
    }
}
