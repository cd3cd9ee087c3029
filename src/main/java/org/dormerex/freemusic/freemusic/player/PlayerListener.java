package org.dormerex.freemusic.freemusic.player;

import org.dormerex.freemusic.freemusic.data.model.SongEntity;

/**
 * Told of the player's state and of each switch between songs.
 */
public interface PlayerListener {

    void onPlayStateChanged(boolean isPlaying);

    void onSwitchPrevious(SongEntity song);

    void onSwitchNext(SongEntity song);

    /** A song ended: the song that plays now, or null when playback stopped. */
    void onComplete(SongEntity song);
}
