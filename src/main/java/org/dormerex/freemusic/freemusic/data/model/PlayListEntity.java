package org.dormerex.freemusic.freemusic.data.model;

import java.util.ArrayList;
import java.util.List;

import org.dormerex.freemusic.freemusic.player.PlayMode;

/**
 * The songs to play, which of them plays, and the play mode that picks the next one.
 */
public class PlayListEntity {

    private List<SongEntity> songs = new ArrayList<>();
    private int playingIndex = 0;
    private PlayMode playMode = PlayMode.LIST;

    public List<SongEntity> getSongs() {
        return songs;
    }

    public void setSongs(List<SongEntity> songs) {
        this.songs = songs;
    }

    public int getNumOfSongs() {
        return songs.size();
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    /**
     * The song at the playing index, or null when the index holds none.
     */
    public SongEntity getCurrentSong() {
        return prepare() ? songs.get(playingIndex) : null;
    }

    /**
     * True when there is a song to play at the playing index.
     */
    public boolean prepare() {
        return playingIndex >= 0 && playingIndex < songs.size();
    }

    /**
     * Whether a next song exists. A song that ended (fromComplete) in LIST mode has none after the
     * last one; a skip, and every other mode, goes round to the first.
     */
    public boolean hasNext(boolean fromComplete) {
        if (songs.isEmpty()) {
            return false;
        }
        return !(fromComplete && playMode == PlayMode.LIST && playingIndex >= songs.size() - 1);
    }

    public SongEntity next() {
        playingIndex = (playingIndex + 1) % songs.size();
        return getCurrentSong();
    }

    /**
     * Whether a previous song exists: before the first one comes the last.
     */
    public boolean hasLast() {
        return !songs.isEmpty();
    }

    public SongEntity last() {
        playingIndex = (playingIndex - 1 + songs.size()) % songs.size();
        return getCurrentSong();
    }
}
