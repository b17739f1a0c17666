/*
 * The handler the server registers as "RemoteITunes_handler": one method for each remote call of
 * the MIDlet, each run against iTunes' COM object. The searches remember the artist, album and
 * song of the last search, so that an exact search from a result view narrows it.
 */
package ip4.ass4.itunes.server;

import com.jacob.com.Dispatch;

import java.util.Iterator;
import java.util.Vector;

public class RemoteITunesHandler {
    private static final int VOLUME_STEP = 10;

    private Dispatch iTunes;
    private String lastArtist = "";
    private String lastAlbum = "";
    private String lastSong = "";

    public RemoteITunesHandler(Dispatch iTunes) {
        this.iTunes = iTunes;
    }

    public boolean isPlaying() {
        // ITPlayerStatePlaying
        return Dispatch.get(iTunes, "PlayerState").getInt() == 1;
    }

    public boolean play() {
        return command("Play");
    }

    public boolean pause() {
        return command("Pause");
    }

    public boolean stop() {
        return command("Stop");
    }

    public boolean previousTrack() {
        return command("PreviousTrack");
    }

    public boolean nextTrack() {
        return command("NextTrack");
    }

    private boolean command(String name) {
        Dispatch.call(iTunes, name);
        return true;
    }

    public boolean raiseVolume() {
        return changeVolume(VOLUME_STEP);
    }

    public boolean lowerVolume() {
        return changeVolume(-VOLUME_STEP);
    }

    private boolean changeVolume(int step) {
        // iTunes keeps the volume within 0 to 100 itself
        int volume = Dispatch.get(iTunes, "SoundVolume").getInt();
        Dispatch.put(iTunes, "SoundVolume", new Integer(volume + step));
        return true;
    }

    public boolean mute(boolean muted) {
        Dispatch.put(iTunes, "Mute", new Boolean(muted));
        return true;
    }

    public boolean clearLastSearch() {
        lastArtist = "";
        lastAlbum = "";
        lastSong = "";
        return true;
    }

    public Vector searchArtist(String artist, String album, String song, boolean exact, boolean play) {
        return search("Artist", artist, album, song, exact, play);
    }

    public Vector searchAlbum(String artist, String album, String song, boolean exact, boolean play) {
        return search("Album", artist, album, song, exact, play);
    }

    public Vector searchSong(String artist, String album, String song, boolean exact, boolean play) {
        return search("Song", artist, album, song, exact, play);
    }

    private synchronized Vector search(String searchType, String artist, String album, String song,
            boolean exact, boolean play) {
        // a result view sends only the picked entry; the rest comes from the last search
        if (exact) {
            artist = (artist.length() == 0) ? lastArtist : artist;
            album = (album.length() == 0) ? lastAlbum : album;
            song = (song.length() == 0) ? lastSong : song;
        }
        lastArtist = artist;
        lastAlbum = album;
        lastSong = song;

        ITunesSearch search = new ITunesComSearch(iTunes);
        search.doSearch(song);
        search.filter(searchType, artist, album, exact);
        if (play && search.size() > 0) {
            Dispatch.call(search.getPlaylist(), "PlayFirstTrack");
        }
        Vector result = new Vector();
        Iterator iterator = search.searchResult();
        while (iterator.hasNext()) {
            result.addElement(iterator.next());
        }
        return result;
    }
}
