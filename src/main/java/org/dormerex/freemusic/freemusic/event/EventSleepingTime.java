package org.dormerex.freemusic.freemusic.event;

/**
 * Posted when the sleep timer has run out and playback was stopped for it.
 */
public class EventSleepingTime {
}
