package org.dormerex.freemusic.freemusic.data.repository;

import android.database.sqlite.SQLiteConstraintException;

import com.litesuits.orm.LiteOrm;

import java.util.List;
import java.util.concurrent.Callable;

import org.dormerex.freemusic.freemusic.data.database.DatabaseHolder;
import org.dormerex.freemusic.freemusic.data.model.EqualizerEntity;
import org.dormerex.freemusic.freemusic.data.model.PresetEntity;

import rx.Observable;

/**
 * The equalizer presets and each song's saved equalizer settings, kept in the database. Every
 * call works when subscribed, on the subscriber's scheduler.
 */
public class RecentRepository {

    private static final RecentRepository instance = new RecentRepository();

    private RecentRepository() {}

    public static RecentRepository getInstance() {
        return instance;
    }

    /**
     * All presets, in the order stored. An empty table first gets the system presets.
     */
    public Observable<List<PresetEntity>> getPresets() {
        return Observable.fromCallable(new Callable<List<PresetEntity>>() {
            @Override
            public List<PresetEntity> call() {
                LiteOrm database = DatabaseHolder.getDatabase();
                List<PresetEntity> presets = database.query(PresetEntity.class);
                if (presets.isEmpty()) {
                    presets.add(systemPreset("Flat", 16, 16, 16, 16, 16, 0));
                    presets.add(systemPreset("Bass", 26, 22, 16, 14, 14, 600));
                    presets.add(systemPreset("Vocal", 12, 14, 22, 20, 14, 0));
                    presets.add(systemPreset("Treble", 14, 14, 16, 22, 26, 0));
                    for (PresetEntity preset : presets) {
                        database.insert(preset);
                    }
                }
                return presets;
            }
        });
    }

    private static PresetEntity systemPreset(String name, int eq60Hz, int eq230Hz, int eq910Hz,
                                             int eq36Hz, int eq14Hz, int bassBoost) {
        PresetEntity preset = new PresetEntity();
        preset.setName(name);
        preset.setSystem(true);
        preset.setEq60Hz(eq60Hz);
        preset.setEq230Hz(eq230Hz);
        preset.setEq910Hz(eq910Hz);
        preset.setEq36Hz(eq36Hz);
        preset.setEq14Hz(eq14Hz);
        preset.setBassBoost(bassBoost);
        return preset;
    }

    /**
     * Stores a new preset; a name that is taken already fails.
     */
    public Observable<PresetEntity> addPreset(final PresetEntity preset) {
        return Observable.fromCallable(new Callable<PresetEntity>() {
            @Override
            public PresetEntity call() {
                DatabaseHolder.getDatabase().insert(preset);
                return preset;
            }
        });
    }

    /**
     * Stores a stored preset's new name; a name that another preset has fails, and the preset gets
     * its stored name back.
     */
    public Observable<PresetEntity> renamePreset(final PresetEntity preset) {
        return Observable.fromCallable(new Callable<PresetEntity>() {
            @Override
            public PresetEntity call() {
                try {
                    DatabaseHolder.getDatabase().update(preset);
                } catch (SQLiteConstraintException e) {
                    // The refused name gives way to the stored one, so the list shows what is stored.
                    for (PresetEntity stored : DatabaseHolder.getDatabase().query(PresetEntity.class)) {
                        if (stored.getId() == preset.getId()) {
                            preset.setName(stored.getName());
                        }
                    }
                    throw e;
                }
                return preset;
            }
        });
    }

    public Observable<PresetEntity> deletePreset(final PresetEntity preset) {
        return Observable.fromCallable(new Callable<PresetEntity>() {
            @Override
            public PresetEntity call() {
                DatabaseHolder.getDatabase().delete(preset);
                return preset;
            }
        });
    }

    /**
     * The settings saved for the song, or null when it has none.
     */
    public Observable<EqualizerEntity> getEqualizer(final int songId) {
        return Observable.fromCallable(new Callable<EqualizerEntity>() {
            @Override
            public EqualizerEntity call() {
                for (EqualizerEntity entity : DatabaseHolder.getDatabase().query(EqualizerEntity.class)) {
                    if (entity.getSongId() == songId) {
                        return entity;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Stores the settings as the song's only ones, in place of any saved before.
     */
    public Observable<EqualizerEntity> saveEqualizer(final EqualizerEntity entity) {
        return Observable.fromCallable(new Callable<EqualizerEntity>() {
            @Override
            public EqualizerEntity call() {
                DatabaseHolder.getDatabase().save(entity);
                return entity;
            }
        });
    }
}
