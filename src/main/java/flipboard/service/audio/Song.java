/*
 * A value of its four constructor arguments. item is null for a song built from a bare url, and
 * toString leaves item out because the string appears in log messages.
 */
package flipboard.service.audio;

import flipboard.model.FeedItem;

/**
 * A song the media player plays: its stream url, the title and artist to show, and the item it
 * came from, if any.
 */
public class Song {
    public final String url;
    public final String title;
    public final String artist;
    public final FeedItem item;

    public Song(String url, String title, String artist, FeedItem item) {
        this.url = url;
        this.title = title;
        this.artist = artist;
        this.item = item;
    }

    @Override
    public String toString() {
        return "Song[" + url + ", " + title + ", " + artist + "]";
    }
}
