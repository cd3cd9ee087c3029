/*
 * Turns each screen request into a repository Observable and subscribes to it through run. The
 * database work runs on the io scheduler, and the result or the error reaches the view on the main
 * thread. Every request except getReverbNames answers through one view method when it succeeds and
 * through showError when it fails. The presenter keeps no state beyond the repository and the view
 * it was built with.
 */
package org.dormerex.freemusic.freemusic.ui.equalizer;

import java.util.List;

import org.dormerex.freemusic.freemusic.FreeMusicApplication;
import org.dormerex.freemusic.freemusic.data.model.EqualizerEntity;
import org.dormerex.freemusic.freemusic.data.model.PresetEntity;
import org.dormerex.freemusic.freemusic.data.repository.RecentRepository;

import remix.myplayer.flashstudio.R;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs the equalizer screen's requests through the repository off the main thread, and answers
 * the screen on the main thread.
 */
public class EqualizerPresenter implements EqualizerContract.Presenter {

    private final RecentRepository repository;
    private final EqualizerContract.EqualizerView view;

    public EqualizerPresenter(RecentRepository repository, EqualizerContract.EqualizerView view) {
        this.repository = repository;
        this.view = view;
    }

    /**
     * subscribeOn moves the repository's callable onto an io thread, and observeOn brings both
     * callbacks back to the main thread, where view calls must run. Passing an error action means
     * a failure reaches showError rather than being raised as an unhandled RxJava error.
     */
    private <T> void run(Observable<T> work, Action1<T> answer) {
        work.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        view.showError(error);
                    }
                });
    }

    @Override
    public void loadPresets() {
        run(repository.getPresets(), new Action1<List<PresetEntity>>() {
            @Override
            public void call(List<PresetEntity> presets) {
                view.showPresets(presets);
            }
        });
    }

    @Override
    public String[] getReverbNames() {
        // Read synchronously from resources through the application context. The array's order is
        // the spinner order that the view relies on.
        return FreeMusicApplication.getContext().getResources().getStringArray(R.array.mp_equalizer_reverb_names);
    }

    @Override
    public void loadEqualizer(int songId) {
        // The repository emits null for a song with no saved settings. RxJava 1 allows null items,
        // so showEqualizer receives the null unchanged.
        run(repository.getEqualizer(songId), new Action1<EqualizerEntity>() {
            @Override
            public void call(EqualizerEntity entity) {
                view.showEqualizer(entity);
            }
        });
    }

    @Override
    public void savePreset(PresetEntity preset) {
        // A duplicate name makes the insert fail, so the view gets showError and addPreset is
        // never called.
        run(repository.addPreset(preset), new Action1<PresetEntity>() {
            @Override
            public void call(PresetEntity saved) {
                view.addPreset(saved);
            }
        });
    }

    @Override
    public void renamePreset(PresetEntity preset) {
        // When the name is refused, the repository first puts the stored name back on this same
        // object and then fails. The view gets showError, and the object it holds already shows
        // the stored name again.
        run(repository.renamePreset(preset), new Action1<PresetEntity>() {
            @Override
            public void call(PresetEntity renamed) {
                view.onPresetChanged(renamed);
            }
        });
    }

    @Override
    public void deletePreset(PresetEntity preset) {
        run(repository.deletePreset(preset), new Action1<PresetEntity>() {
            @Override
            public void call(PresetEntity deleted) {
                view.removePreset(deleted);
            }
        });
    }

    @Override
    public void saveEqualizer(EqualizerEntity entity) {
        run(repository.saveEqualizer(entity), new Action1<EqualizerEntity>() {
            @Override
            public void call(EqualizerEntity saved) {
                view.showSaveSuccess(saved);
            }
        });
    }
}
