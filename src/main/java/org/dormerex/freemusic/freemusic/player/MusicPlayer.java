package org.dormerex.freemusic.freemusic.player;

import org.dormerex.freemusic.freemusic.data.model.PlayListEntity;
import org.dormerex.freemusic.freemusic.data.model.SongEntity;

/**
 * What the rest of the app asks of a player.
 */
public interface MusicPlayer {

    /** Resumes a paused song, or loads and starts the play list's current one. */
    boolean play();

    /** Plays the song at index of list; false, with nothing changed, for a null list or bad index. */
    boolean playAt(PlayListEntity list, int index);

    boolean playPrevious();

    boolean playNext();

    boolean pause();

    boolean isPlaying();

    int getCurrentPosition();

    SongEntity getCurrentSong();

    boolean seekTo(int msec);

    void setPlayMode(PlayMode playMode);

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);
}
