package org.dormerex.freemusic.freemusic.event;

/**
 * Posted as a song loads: false once its loading has been started, true once it plays.
 */
public class EventProgressBar {

    public final boolean prepared;

    public EventProgressBar(boolean prepared) {
        this.prepared = prepared;
    }
}
