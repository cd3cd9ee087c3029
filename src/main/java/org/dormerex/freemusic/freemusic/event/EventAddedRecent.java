package org.dormerex.freemusic.freemusic.event;

/**
 * Posted once a played song has been stored as the newest recent one.
 */
public class EventAddedRecent {
}
