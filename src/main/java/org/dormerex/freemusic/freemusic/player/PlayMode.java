package org.dormerex.freemusic.freemusic.player;

/**
 * What follows a song that ends.
 */
public enum PlayMode {
    /** Through the list once: the last song's end stops playback. */
    LIST,
    /** The song repeats. */
    SINGLE,
    /** Through the list, and from its start again after the last song. */
    LOOP
}
