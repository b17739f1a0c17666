/*
 * Server-side search contract: doSearch runs a query by name, results are counted and iterated,
 * filter narrows them, and getPlaylist returns a Dispatch handle.
 */
package ip4.ass4.itunes.server;

import com.jacob.com.Dispatch;

import java.util.Iterator;

public interface ITunesSearch {
    int doSearch(String name);

    int size();

    Iterator searchResult();

    Dispatch getPlaylist();

    void filter(String searchType, String artist, String album);

    void filter(String searchType, String artist, String album, boolean strict);
}
