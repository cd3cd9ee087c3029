/*
 * Holds the four audio effects bound to one audio session (band equalizer, bass boost, virtualizer
 * and reverb preset) and switches or frees them together. The constructor makes all four and gives
 * them one enabled state, callers tune each one through its getter, and release ends them all once
 * the session is done.
 */
package org.dormerex.freemusic.freemusic.audio;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

/**
 * The player's sound effects on one audio session: the band equalizer, bass boost, virtualizer
 * and reverb preset.
 */
public class Equalizer {

    private final android.media.audiofx.Equalizer equalizer;
    private final BassBoost bassBoost;
    private final Virtualizer virtualizer;
    private final PresetReverb presetReverb;

    /**
     * Each effect is attached to audioSessionId at priority 0, and the enabled flag goes through
     * setEnabled so all four start in the same state.
     */
    public Equalizer(Context context, int audioSessionId, boolean enabled) {
        equalizer = new android.media.audiofx.Equalizer(0, audioSessionId);
        bassBoost = new BassBoost(0, audioSessionId);
        virtualizer = new Virtualizer(0, audioSessionId);
        presetReverb = new PresetReverb(0, audioSessionId);
        setEnabled(enabled);
    }

    public android.media.audiofx.Equalizer getEqualizer() {
        return equalizer;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    public PresetReverb getPresetReverb() {
        return presetReverb;
    }

    public void setEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
        bassBoost.setEnabled(enabled);
        virtualizer.setEnabled(enabled);
        presetReverb.setEnabled(enabled);
    }

    /**
     * The getters hand out these same objects, so references that callers keep are released here
     * too.
     */
    public void release() {
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
        presetReverb.release();
    }
}
