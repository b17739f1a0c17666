/*
 * ITunesSearch over iTunes' COM object model, reached through JACOB. doSearch collects the
 * library's tracks for a song name, filter keeps those whose artist and album match, and the
 * distinct values of the searched field (Artist, Album or Song) are the result.
 */
package ip4.ass4.itunes.server;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ITunesComSearch implements ITunesSearch {
    // ITPlaylistSearchFieldSongNames
    private static final int SEARCH_SONG_NAMES = 5;

    private Dispatch iTunes;
    private String name = "";
    private Vector tracks = new Vector();
    private Vector results = new Vector();

    public ITunesComSearch(Dispatch iTunes) {
        this.iTunes = iTunes;
    }

    public int doSearch(String name) {
        this.name = name;
        Dispatch library = Dispatch.get(iTunes, "LibraryPlaylist").toDispatch();
        Variant found = (name.length() == 0) ? Dispatch.get(library, "Tracks")
                : Dispatch.call(library, "Search", name, new Integer(SEARCH_SONG_NAMES));
        tracks.removeAllElements();
        // Search gives nothing when no track matches
        if (!found.isNull()) {
            Dispatch collection = found.toDispatch();
            int count = Dispatch.get(collection, "Count").getInt();
            for (int i = 1; i <= count; i++) {
                tracks.addElement(Dispatch.call(collection, "Item", new Integer(i)).toDispatch());
            }
        }
        return tracks.size();
    }

    public int size() {
        return results.size();
    }

    public Iterator searchResult() {
        return results.iterator();
    }

    public Dispatch getPlaylist() {
        Dispatch playlist = Dispatch.call(iTunes, "CreatePlaylist", "RemoteITunes").toDispatch();
        Enumeration enumeration = tracks.elements();
        while (enumeration.hasMoreElements()) {
            Dispatch.call(playlist, "AddTrack", enumeration.nextElement());
        }
        return playlist;
    }

    public void filter(String searchType, String artist, String album) {
        filter(searchType, artist, album, false);
    }

    public void filter(String searchType, String artist, String album, boolean strict) {
        // the search screen's labels; a song's field is its Name
        String field = searchType.equals("Song") ? "Name" : searchType;
        Vector kept = new Vector();
        results.removeAllElements();
        Enumeration enumeration = tracks.elements();
        while (enumeration.hasMoreElements()) {
            Dispatch track = (Dispatch) enumeration.nextElement();
            if (matches(artist, track, "Artist", strict) && matches(album, track, "Album", strict)
                    && (!strict || matches(name, track, "Name", true))) {
                kept.addElement(track);
                String value = Dispatch.get(track, field).getString();
                if (!results.contains(value)) {
                    results.addElement(value);
                }
            }
        }
        tracks = kept;
    }

    /**
     * An empty value matches all; strict wants it equal, else contained, ignoring case.
     */
    private static boolean matches(String value, Dispatch track, String field, boolean strict) {
        String actual = Dispatch.get(track, field).getString();
        return value.length() == 0 || (strict ? actual.equals(value)
                : actual.toLowerCase().indexOf(value.toLowerCase()) >= 0);
    }
}
