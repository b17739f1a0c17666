/*
 * Stand-in for iTunes (a Windows program, driven through COM): a small in-memory player whose
 * library is read from a tab-separated file of name, artist and album, by default
 * stubs/library.tsv, else the file named by the system property itunes.library. Its members carry
 * the COM names the server uses; each change is printed to the console.
 */
package itunes;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class ITunes {
    private static ITunes running = null;

    private Playlist library = new Playlist();
    private Playlist playing = library;
    private int index = 0;
    // ITPlayerState: 0 stopped (or paused), 1 playing
    private int state = 0;
    private int volume = 50;
    private boolean mute = false;

    public static synchronized ITunes running() {
        if (running == null) {
            running = new ITunes(System.getProperty("itunes.library", "stubs/library.tsv"));
        }
        return running;
    }

    private ITunes(String file) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split("\t");
                if (fields.length == 3) {
                    library.AddTrack(new Track(fields[0], fields[1], fields[2]));
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("iTunes library " + file + ": " + e);
        }
    }

    public synchronized int getPlayerState() {
        return state;
    }

    public synchronized Track getCurrentTrack() {
        return (Track) playing.tracks.elementAt(index);
    }

    public synchronized void Play() {
        state = 1;
        System.out.println("iTunes: playing " + getCurrentTrack());
    }

    public synchronized void Pause() {
        state = 0;
        System.out.println("iTunes: paused");
    }

    public synchronized void Stop() {
        state = 0;
        System.out.println("iTunes: stopped");
    }

    public synchronized void PreviousTrack() {
        index = (index + playing.tracks.size() - 1) % playing.tracks.size();
        System.out.println("iTunes: track " + getCurrentTrack());
    }

    public synchronized void NextTrack() {
        index = (index + 1) % playing.tracks.size();
        System.out.println("iTunes: track " + getCurrentTrack());
    }

    public synchronized int getSoundVolume() {
        return volume;
    }

    public synchronized void setSoundVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        System.out.println("iTunes: volume " + this.volume);
    }

    public synchronized boolean getMute() {
        return mute;
    }

    public synchronized void setMute(boolean mute) {
        this.mute = mute;
        System.out.println("iTunes: mute " + (mute ? "on" : "off"));
    }

    public Playlist getLibraryPlaylist() {
        return library;
    }

    /**
     * The name argument is ignored, and the new playlist is not added anywhere. iTunes instead
     * creates a playlist with that name.
     */
    public Playlist CreatePlaylist(String name) {
        return new Playlist();
    }

    /**
     * A playlist, and also the track collection that its Tracks and Search give.
     */
    public class Playlist {
        private Vector tracks = new Vector();

        public Playlist getTracks() {
            return this;
        }

        public int getCount() {
            return tracks.size();
        }

        public Track Item(int oneBasedIndex) {
            return (Track) tracks.elementAt(oneBasedIndex - 1);
        }

        /**
         * Tracks whose name holds the text, ignoring case; none gives null, as in iTunes.
         */
        public Playlist Search(String text, int searchFields) {
            // The searchFields argument is ignored, so only track names are matched. iTunes
            // searches the fields it is given.
            Playlist found = new Playlist();
            for (int i = 0; i < tracks.size(); i++) {
                if (Item(i + 1).getName().toLowerCase().indexOf(text.toLowerCase()) >= 0) {
                    found.AddTrack(Item(i + 1));
                }
            }
            return (found.getCount() == 0) ? null : found;
        }

        public void AddTrack(Track track) {
            tracks.addElement(track);
        }

        public void PlayFirstTrack() {
            synchronized (ITunes.this) {
                playing = this;
                index = 0;
                Play();
            }
        }
    }

    public static class Track {
        private String name;
        private String artist;
        private String album;

        Track(String name, String artist, String album) {
            this.name = name;
            this.artist = artist;
            this.album = album;
        }

        public String getName() {
            return name;
        }

        public String getArtist() {
            return artist;
        }

        public String getAlbum() {
            return album;
        }

        public String toString() {
            return name + " - " + artist + " (" + album + ")";
        }
    }
}
