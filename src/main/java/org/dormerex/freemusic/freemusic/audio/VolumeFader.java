/*
 * A plain holder of the audio focus and ducking state: each field has a getter and a setter, and
 * no setter checks or changes another field, so the code that writes these values must keep them
 * consistent with each other.
 */
package org.dormerex.freemusic.freemusic.audio;

/**
 * The audio focus and ducking state: the music stream volume steps from the current volume toward
 * the target, and goes back to the original volume once the focus returns.
 */
public class VolumeFader {

    /**
     * Both flags start false and every int starts at 0 until its setter is called.
     */
    private boolean hasAudioFocus;
    private boolean ducked;
    private int targetVolume;
    /**
     * Volumes and steps are stored exactly as given, with no range check, so a negative or
     * out-of-range value is kept as it is.
     */
    private int currentVolume;
    private int originalVolume;
    private int stepDown;
    private int stepUp;

    public boolean hasAudioFocus() {
        return hasAudioFocus;
    }

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }

    public boolean isDucked() {
        return ducked;
    }

    public void setDucked(boolean ducked) {
        this.ducked = ducked;
    }

    public int getTargetVolume() {
        return targetVolume;
    }

    public void setTargetVolume(int targetVolume) {
        this.targetVolume = targetVolume;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    public int getOriginalVolume() {
        return originalVolume;
    }

    public void setOriginalVolume(int originalVolume) {
        this.originalVolume = originalVolume;
    }

    public int getStepDown() {
        return stepDown;
    }

    public void setStepDown(int stepDown) {
        this.stepDown = stepDown;
    }

    public int getStepUp() {
        return stepUp;
    }

    public void setStepUp(int stepUp) {
        this.stepUp = stepUp;
    }
}
