package org.dormerex.freemusic.freemusic.audio;

/**
 * Applies the equalizer screen's controls to the player's effects.
 */
public class EqualizerUtil {

    /** A band slider runs 0..32; its middle leaves the band flat. */
    private static final int FLAT_PROGRESS = 16;

    private EqualizerUtil() {}

    /**
     * Sets the band that holds the frequency to the level that the slider's progress stands for:
     * 0 is the device's lowest level, 16 is 0 mB and 32 the highest level.
     */
    public static void setBandLevel(Equalizer equalizer, int centerMilliHz, int progress) {
        android.media.audiofx.Equalizer effect = equalizer.getEqualizer();
        short[] range = effect.getBandLevelRange();
        int limit = progress < FLAT_PROGRESS ? -range[0] : range[1];
        effect.setBandLevel(effect.getBand(centerMilliHz),
                (short) ((progress - FLAT_PROGRESS) * limit / FLAT_PROGRESS));
    }

    /**
     * Turns all the effects off.
     */
    public static void disable(Equalizer equalizer) {
        equalizer.setEnabled(false);
    }
}
