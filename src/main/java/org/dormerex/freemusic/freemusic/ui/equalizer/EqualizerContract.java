/*
 * Defines the two sides of the equalizer screen. The view shows loading, errors, presets and a
 * song's saved settings, and the presenter takes the screen's requests. Apart from getReverbNames,
 * each presenter request is answered by one view method, or by showError when it fails.
 */
package org.dormerex.freemusic.freemusic.ui.equalizer;

import java.util.List;

import org.dormerex.freemusic.freemusic.data.model.EqualizerEntity;
import org.dormerex.freemusic.freemusic.data.model.PresetEntity;
import org.dormerex.freemusic.freemusic.ui.base.BasePresenter;

/**
 * The equalizer screen and its presenter.
 */
public interface EqualizerContract {

    interface EqualizerView {

        void showLoading();

        void hideLoading();

        void showError(Throwable error);

        void showPresets(List<PresetEntity> presetEntities);

        /** The song's saved settings, or null when it has none. */
        void showEqualizer(EqualizerEntity entity);

        void showSaveSuccess(EqualizerEntity entity);

        void removePreset(PresetEntity preset);

        void addPreset(PresetEntity preset);

        /**
         * Called only after a rename has been stored. A refused rename goes to showError instead.
         */
        void onPresetChanged(PresetEntity preset);
    }

    interface Presenter extends BasePresenter {

        void loadPresets();

        /** The reverb names in spinner order. */
        String[] getReverbNames();

        void loadEqualizer(int songId);

        /**
         * A name that is already taken ends in showError, not in addPreset.
         */
        void savePreset(PresetEntity preset);

        void renamePreset(PresetEntity preset);

        void deletePreset(PresetEntity preset);

        void saveEqualizer(EqualizerEntity entity);
    }
}
