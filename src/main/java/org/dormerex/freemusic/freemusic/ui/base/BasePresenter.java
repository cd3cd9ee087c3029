package org.dormerex.freemusic.freemusic.ui.base;

/**
 * What a screen's presenter is: the screen holds it and hands it the user's requests.
 */
public interface BasePresenter {
}
