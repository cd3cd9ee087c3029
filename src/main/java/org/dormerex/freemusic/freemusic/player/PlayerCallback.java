package org.dormerex.freemusic.freemusic.player;

/**
 * Told when the player starts loading a song.
 */
public interface PlayerCallback {

    void onPreparing();
}
